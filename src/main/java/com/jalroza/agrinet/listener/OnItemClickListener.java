/*
 * Callbacks that receive the touched child view and its adapter position from
 * RecyclerItemTouchListener.
 */
package com.jalroza.agrinet.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
    void onItemLongClick(View view, int position);
}
