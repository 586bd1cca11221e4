/*
 * Feeds a RecyclerView of global search results, where each GlobalSearchModel carries a content
 * type, id and name. The constructor copies the given models into the adapter's own list, so later
 * changes to the caller's list do not appear here. For each row, onBindViewHolder maps the content
 * type to a label and checks AppState.chapterIds to mark chapters as available. It writes the id
 * and the type name into two text views next to the title.
 */
package com.jalroza.agrinet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalroza.agrinet.R;
import com.jalroza.agrinet.content.ContentType;
import com.jalroza.agrinet.model.GlobalSearchModel;
import com.jalroza.agrinet.utils.AppState;

import java.util.ArrayList;
import java.util.List;

public class GlobalSearchAdapter extends RecyclerView.Adapter<GlobalSearchAdapter.ViewHolder> {
    Context context;
    /**
     * The adapter's own list, filled once by the constructor and read by getItemCount and
     * onBindViewHolder.
     */
    private List<GlobalSearchModel> items = new ArrayList<>();

    public GlobalSearchAdapter(Context context, List<GlobalSearchModel> items){
        this.context = context;
        this.items.clear();
        // Copies the element references only, so the model objects are shared with the caller. A
        // null list throws NullPointerException.
        this.items.addAll(items);
    }

    /**
     * Looks up all six views once per inflated row, so binding does no view lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView descriptionView;
        TextView contentIdView;
        TextView contentTypeView;
        ImageView iconView;
        ImageView availableIcon;

        ViewHolder(View v) {
            super(v);
            titleView           = v.findViewById(R.id.tvTitle);
            descriptionView     = v.findViewById(R.id.tvDescription);
            contentIdView       = v.findViewById(R.id.contentID);
            contentTypeView     = v.findViewById(R.id.contentType);
            iconView            = v.findViewById(R.id.ivIcon);
            availableIcon       = v.findViewById(R.id.ivIsLocallyAvailable);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GlobalSearchModel model = items.get(position);
        String title = "", description = "";

        // Only chapters can show the availability icon, and iconView is set only for available
        // chapters; other rows show none. A type outside these three gets an empty description
        // and keeps its previous icon visibility.
        holder.iconView.setImageDrawable(null);
        if(model.getContentType() == ContentType.CHAPTER) {
            description = "Chapter";
            // A null chapterIds counts as not available.
            if(AppState.chapterIds != null && AppState.chapterIds.contains(model.getContentId())) {
                holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_book));
                holder.availableIcon.setVisibility(View.VISIBLE);
            } else {
                holder.availableIcon.setVisibility(View.INVISIBLE);
            }
        } else if(model.getContentType() == ContentType.NOTICE) {
            description = "Notice";
            holder.availableIcon.setVisibility(View.INVISIBLE);
        } else if(model.getContentType() == ContentType.SURVEY) {
            description = "Survey";
            holder.availableIcon.setVisibility(View.INVISIBLE);
        }

        title = model.getName();
        holder.titleView.setText(title);
        holder.descriptionView.setText(description);
        holder.contentIdView.setText("" + model.getContentId());
        // name() throws NullPointerException for a model with no content type. The == comparisons
        // above do not.
        holder.contentTypeView.setText(model.getContentType().name());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so the RecyclerView adds the view itself while the
        // layout params still come from the parent.
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.list_item_global_search, parent, false);
        return new ViewHolder(view);
    }
}
