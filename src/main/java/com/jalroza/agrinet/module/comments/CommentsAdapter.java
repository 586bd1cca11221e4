/*
 * Feeds a RecyclerView from one mixed list holding an optional header row followed by comments.
 * Each item's class picks its view type (1 for header, 2 for comment), which selects the layout
 * and holder in onCreateViewHolder and the cast in onBindViewHolder. The mutators keep the header
 * at index 0 and refresh the whole list after each change. The listener is passed to every holder,
 * so row taps come back to the caller.
 */
package com.jalroza.agrinet.module.comments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalroza.agrinet.R;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Holds HeaderItem and Comment objects; indexes here are the RecyclerView positions.
     */
    private List<Object> items;
    private CommentsListener listener;

    public CommentsAdapter(Context context, CommentsListener listener) {
        this.context = context;
        this.listener = listener;
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof HeaderItem) {
            return 1;
        } else if (items.get(position) instanceof Comment) {
            return 2;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This is the type fixed when the holder was created, and it matches the class of the item
        // at this position.
        int viewType = holder.getItemViewType();

        switch (viewType) {
            case 1:
                HeaderItem headerItem = (HeaderItem) items.get(position);
                ((HeaderViewHolder) holder).bind(headerItem);

                break;
            case 2:
                Comment comment = (Comment) items.get(position);
                ((CommentsViewHolder) holder).bind(comment);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;

        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_item_row, parent, false);
                holder = new HeaderViewHolder(view, listener);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comments_item_row, parent, false);
                holder = new CommentsViewHolder(context, view, listener);
                break;
        }
        return holder;
    }

    public void addHeader(HeaderItem headerItem) {
        items.add(0, headerItem);
        notifyDataSetChanged();
    }

    // new comments go right below the header, if there is one
    public void addComment(Comment comment) {
        // Example: [Header, A, B] becomes [Header, C, A, B]; with no header, C goes to index 0.
        items.add(items.size() > 0 && items.get(0) instanceof HeaderItem ? 1 : 0, comment);
        notifyDataSetChanged();
    }

    public void removeComment(Comment comment, int pos) {
        // Comment does not override equals, so only the same instance that was added is found and
        // removed.
        if (items.contains(comment))
            items.remove(comment);
        notifyDataSetChanged();
    }

    public void addComments(List<Comment> comments) {
        // Appends after any header and existing comments, in the list's order.
        items.addAll(comments);
        notifyDataSetChanged();
    }

    public void updateComment(Comment comment, int pos) {
        // pos must be a valid index or get throws; the item is replaced in place.
        if (items.get(pos) != null)
            items.set(pos, comment);
        notifyDataSetChanged();
    }
}
