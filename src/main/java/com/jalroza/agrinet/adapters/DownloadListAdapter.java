/*
 * Lists downloadable MediaItems with text filtering, an availability icon, and tracking of the row
 * the user picked. The list passed in is used as is and is rewritten by filter, while allItems is
 * a shallow snapshot taken in the constructor. getView also stores in selectedPosition the index
 * of the row whose id equals AppState.selectedContentId when the selected type is a chapter. That
 * index is known only once that row has been drawn.
 */
package com.jalroza.agrinet.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalroza.agrinet.R;
import com.jalroza.agrinet.content.ContentType;
import com.jalroza.agrinet.model.MediaItem;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.DateUtils;
import com.jalroza.agrinet.utils.SystemUtils;

import java.util.ArrayList;

/**
 * Lists MediaItems. The title is shown as the name, category and sub-category as the category,
 * validFrom as the date, and version as the version.
 */
public class DownloadListAdapter extends BaseAdapter {
    Activity activity;
    ArrayList<MediaItem> items, allItems;
    /**
     * Starts at 0 and is updated only from getView, so it stays 0 until the matching row is drawn.
     */
    public int selectedPosition = 0;

    public DownloadListAdapter(Activity activity, ArrayList<MediaItem> items) {
        this.activity = activity;
        this.items = items;
        // Snapshot taken once, so items added to the caller's list afterwards are lost on the next
        // filter.
        this.allItems = (ArrayList<MediaItem>) items.clone();
    }

    /**
     * An empty query restores the full snapshot. The caller's list changes too, because items is
     * that same object.
     */
    public void filter(String charText){
        charText = charText.toLowerCase();
        items.clear();

        if(charText.length()==0){
            items.addAll(allItems);
        }else{
            for(MediaItem item: allItems){
                // Matches title, category or sub-category case-insensitively. A null in any of these
                // that gets checked throws NullPointerException.
                if(item.getTitle().toLowerCase().contains(charText) ||
                   item.getCategory().toLowerCase().contains(charText) ||
                   item.getSubCategory().toLowerCase().contains(charText))
                    items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView chapterIdView;
        ImageView availableIcon;
        TextView nameView;
        TextView dateView;
        TextView categoryView;
        TextView versionView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.list_item_downloads, null);
            holder.chapterIdView    = view.findViewById(R.id.updateChapterID);
            holder.nameView         = view.findViewById(R.id.tvName);
            holder.dateView         = view.findViewById(R.id.tvUpdateDate);
            holder.categoryView     = view.findViewById(R.id.tvUpdateCatSubCat);
            holder.availableIcon    = view.findViewById(R.id.ivIsLocallyAvailable);
            holder.versionView      = view.findViewById(R.id.updateChapterVersion);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The int id is turned into a String first, because setText(int) would look up a string
        // resource instead.
        String id = "" + items.get(i).getId();
        holder.chapterIdView.setText(id);
        holder.nameView.setText(items.get(i).getTitle());
        holder.nameView.setSelected(true);
        holder.dateView.setText(DateUtils.formatDate(items.get(i).getValidFrom(), DateUtils.INPUT_FORMAT, DateUtils.OUTPUT_FORMAT));
        String catSubCat = items.get(i).getCategory() + " -> " + items.get(i).getSubCategory();
        holder.categoryView.setText(catSubCat);
        String version = "" + items.get(i).getVersion();
        holder.versionView.setText(version);

        int currentChapterID = items.get(i).getId();

        // The icon shows when the item is enabled or its id is in AppState.chapterIds. The second
        // check can only turn the icon on, never off. For example, a disabled item with id 5 still
        // shows the icon when chapterIds contains 5.
        if(items.get(i).getEnabled()){
            holder.availableIcon.setVisibility(View.VISIBLE);
        }else{
            holder.availableIcon.setVisibility(View.INVISIBLE);
        }

        if(AppState.chapterIds != null && AppState.chapterIds.contains(currentChapterID))
            holder.availableIcon.setVisibility(View.VISIBLE);

        SystemUtils.logInfo("current: " + items.get(i).getId() + ", user selected gs: " + AppState.selectedContentId);
        // Type and id must both match. The last matching row drawn wins, and the value is not
        // reset when no drawn row matches.
        if(AppState.selectedContentType == ContentType.CHAPTER && AppState.selectedContentId == currentChapterID){
            selectedPosition = i;
        }
        return view;
    }
}
