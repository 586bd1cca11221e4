/*
 * Backs a chapter list that can be filtered by text and lets the caller mark entries as selected.
 * The adapter works on the shared AppState.chapterTitles list itself, so filter and remove change
 * that list in place. allItems is a copy taken at construction, and every filter rebuilds from it.
 * selectedItems changes only through toggleSelection and is read in getView to colour rows.
 */
package com.jalroza.agrinet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalroza.agrinet.R;
import com.jalroza.agrinet.utils.AppState;

import java.util.ArrayList;

/**
 * Adapter over AppState.chapterTitles, whose entries look like "key<~>value". It shows the value as
 * the name and the key as the id, and colours selected entries red.
 */
public class ChapterListAdapter extends BaseAdapter {
    private Context context;
    /**
     * items is the same object as AppState.chapterTitles. allItems is a shallow clone made once,
     * so titles added to AppState.chapterTitles afterwards are not in it and are dropped by the
     * next filter.
     */
    private ArrayList<String> items, allItems, selectedItems;
    
    public ChapterListAdapter(Context context) {
        this.context = context;
        this.items = AppState.chapterTitles;
        this.allItems = (ArrayList<String>) items.clone();
        this.selectedItems = new ArrayList<>();
    }
    
    /**
     * Matching is a case-insensitive substring test on the whole "key<~>value" string, so a query
     * can hit the key as well as the name. For example, "so" keeps "12<~>Soil types", and an empty
     * query restores every entry.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase();
        items.clear();

        if(charText.length()==0){
            items.addAll(allItems);
        }else{
            for(String value: allItems){
                if(value.toLowerCase().contains(charText)){
                    items.add(value);
                }
            }
        }
        notifyDataSetChanged();
    }

    public String getKey(String data){
        return data.split("<~>")[0];
    }

    public String getValue(String data){
        // Takes the text after the first "<~>". An entry with no separator splits into one part,
        // so index 1 throws ArrayIndexOutOfBoundsException.
        return data.split("<~>")[1];
    }

    public void remove(String item){
        // Removes the entry from both lists so it stays gone after the next filter. Only the first
        // equal string is removed from each list.
        items.remove(item);
        allItems.remove(item);
    }

    public ArrayList<String> getItems(){
        return items;
    }

    public ArrayList<String> getSelectedItems(){
        return selectedItems;
    }

    public void toggleSelection(String item){
        // A null argument clears every selection. Otherwise the string is added or removed by
        // equals. The adapter is not notified, so the caller must refresh the list to recolour
        // rows.
        if(item == null){
            selectedItems.clear();
            return;
        }

        if(selectedItems.contains(item)){
            selectedItems.remove(item);
        }else{
            selectedItems.add(item);
        }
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
            view = LayoutInflater.from(context).inflate(R.layout.list_item_chapters, null);
            holder.nameView = view.findViewById(R.id.tvName);
            holder.idView = view.findViewById(R.id.chapterServerID);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Colour and text are both set on every call, so a recycled row that last showed a
        // selected entry does not stay red.
        if(selectedItems.contains(items.get(i))){
            holder.nameView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.red));
        } else {
            holder.nameView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorPrimaryDark));
        }

        holder.idView.setText(getKey(items.get(i)));
        holder.nameView.setText(getValue(items.get(i)));

        return view;
    }

    class ViewHolder {
        TextView nameView;
        TextView idView;
    }
}
