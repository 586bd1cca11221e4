/*
 * Shows a mixed list of MiMultiInputItem and MiDoubleInputItem rows in a RecyclerView.
 * getItemViewType maps the item class to 1 or 2, and onCreateViewHolder builds the holder for that
 * type. onBindViewHolder then casts both item and holder by the same type, so the two switches
 * must stay in step. Each holder receives the activity and the answer listener given here.
 */
package com.jalroza.agrinet.module.mi.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalroza.agrinet.R;
import com.jalroza.agrinet.module.mi.listener.OnAnswerChangedListener;
import com.jalroza.agrinet.module.mi.model.MiDoubleInputItem;
import com.jalroza.agrinet.module.mi.model.MiMultiInputItem;
import com.jalroza.agrinet.module.mi.viewholder.MiDoubleInpViewHolder;
import com.jalroza.agrinet.module.mi.viewholder.MiMulInpViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MiRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned by the adapter: setItems copies into it, so the caller's list can change afterwards
     * without affecting rows.
     */
    private List<Object> items;
	private Activity activity;
    private OnAnswerChangedListener listener;

    public MiRecyclerAdapter(Activity activity, OnAnswerChangedListener listener) {
        this.activity = activity;
        this.listener = listener;
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any other class maps to -1, which has no case in either switch, so setItems takes only
        // these two classes.
        if (items.get(position) instanceof MiMultiInputItem)
            return 1;
        else if (items.get(position) instanceof MiDoubleInputItem) {
            return 2;
        } else
            return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case 1:
                MiMultiInputItem multiInputItem = (MiMultiInputItem) items.get(position);
                ((MiMulInpViewHolder) holder).bind(multiInputItem, position);
                break;
            case 2:
                MiDoubleInputItem doubleInputItem = (MiDoubleInputItem) items.get(position);
                ((MiDoubleInpViewHolder) holder).bind(doubleInputItem, position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case 1:
                // Both types inflate the same layout, which must therefore hold webView,
                // multipleItemRowLayout and mulOptionsLayout for either holder's binding.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.demo_survey_item_mul_row, parent, false);
                holder = new MiMulInpViewHolder(activity, view, listener);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.demo_survey_item_mul_row, parent, false);
                holder = new MiDoubleInpViewHolder(activity, view, listener);
                break;
        }
        return holder;
    }

    public void setItems(List<Object> items) {
        this.items.clear();
        this.items.addAll(items);
        // Refreshes every row, since no finer change information is tracked.
        notifyDataSetChanged();
    }
}
