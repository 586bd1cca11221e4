/*
 * Turns touches on a RecyclerView into item click and long-press callbacks. A GestureDetector
 * classifies each gesture. onInterceptTouchEvent reports a click when the detector sees a single
 * tap, and the detector's onLongPress reports long presses itself. Both find the child under the
 * touch point and pass its adapter position.
 */
package com.jalroza.agrinet.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerItemTouchListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;

        gestureDetector = new GestureDetector(context,new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child=recyclerView.findChildViewUnder(e.getX(),e.getY());
                if(child!=null && listener!=null){
                    listener.onItemLongClick(child,recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child=recyclerView.findChildViewUnder(e.getX(),e.getY());
        // Because && stops early, the detector is fed only while a child is under the touch and a
        // listener is set. Returning false leaves every event to the RecyclerView and its
        // children, so scrolling keeps working.
        if(child!=null && listener!=null && gestureDetector.onTouchEvent(e)){
            listener.onItemClick(child,recyclerView.getChildAdapterPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
