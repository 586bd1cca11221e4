/*
 * Callback for an edited option, receiving the whole item and its adapter position.
 */
package com.jalroza.agrinet.module.mi.listener;

import com.jalroza.agrinet.module.mi.model.MiMultiInputItem;

public interface OnAnswerChangedListener {
    public void onAnswerChanged(MiMultiInputItem multiInputItem, int index);
}
