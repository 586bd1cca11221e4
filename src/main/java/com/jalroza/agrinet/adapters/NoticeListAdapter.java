/*
 * Displays QuizQuestion records as a selectable notice list. The given list is used directly and
 * is handed back by getItems. toggleSelection keeps a separate selection list, which getView reads
 * to choose each row's container background and title colour.
 */
package com.jalroza.agrinet.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalroza.agrinet.R;
import com.jalroza.agrinet.model.QuizQuestion;
import com.jalroza.agrinet.utils.DateUtils;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.SharedPrefUtils;

import java.util.ArrayList;

/**
 * Shows QuizQuestion records as notices: the id, the title, the dateTime string as the date,
 * and the read flag as the read marker.
 */
public class NoticeListAdapter extends BaseAdapter {
    Activity activity;
    ArrayList<QuizQuestion> items, selectedItems;
    /**
     * Public and starts at 0. Nothing in this class changes it.
     */
    public int selectedPosition = 0;

    public NoticeListAdapter(Activity activity, ArrayList<QuizQuestion> items) {
        this.activity = activity;
        this.items = items;
        this.selectedItems = new ArrayList<>();
        String readNotices = SharedPrefUtils.getReadNotices(activity);
        String[] readNoticeArray = readNotices.split("-");
    }

    public ArrayList<QuizQuestion> getItems(){
        return items;
    }

    public ArrayList<QuizQuestion> getSelectedItems(){
        return selectedItems;
    }

    /**
     * A null argument clears the selection. Otherwise membership uses equals, so QuizQuestion's
     * equals decides whether two records count as the same notice. Nothing is redrawn here, so
     * call notifyDataSetChanged afterwards.
     */
    public void toggleSelection(QuizQuestion notice){
        if(notice == null){
            selectedItems.clear();
            return;
        }

        if(selectedItems.contains(notice)){
            selectedItems.remove(notice);
        }else{
            selectedItems.add(notice);
        }
    }

    class ViewHolder {
        TextView    idView;
        TextView    titleView;
        TextView    dateView;
        TextView    readView;
        LinearLayout container;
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
            view                = LayoutInflater.from(activity).inflate(R.layout.list_item_notices, null);
            holder              = new ViewHolder();
            holder.idView       = view.findViewById(R.id.noticeID);
            holder.titleView    = view.findViewById(R.id.tvNotice);
            holder.dateView     = view.findViewById(R.id.tvDateTime);
            holder.readView     = view.findViewById(R.id.tvNoticeRead);
            holder.container    = view.findViewById(R.id.main_ll);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // An error while filling a row is reported and swallowed, so one bad record leaves its row
        // partly filled instead of failing the list. The background reset after this block still
        // runs.
        try{
            String id           = "" + items.get(i).getId();
            holder.idView.setText(id);
            holder.titleView.setText(items.get(i).getTitle());
            holder.dateView.setText(DateUtils.formatDate(items.get(i).getDateTime(), DateUtils.INPUT_FORMAT, DateUtils.OUTPUT_FORMAT));

            // An unread row hides the marker with GONE, so it takes no space.
            if(items.get(i).getRead())
                holder.readView.setVisibility(View.VISIBLE);
            else
                holder.readView.setVisibility(View.GONE);

            // Selected rows change the container background, and unselected rows clear it and set the
            // title colour. The row's own background is reset to bg_list_item for every row below.
            if(selectedItems.contains(items.get(i))){
                holder.container.setBackgroundColor(androidx.core.content.ContextCompat.getColor(activity, R.color.selected));
            }else{
                holder.container.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                holder.titleView.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.colorPrimaryDark));
            }
        }catch (Exception ex){
            ex.printStackTrace();
            ErrorReporter.reportError(ex);
        }
        view.setBackground(activity.getResources().getDrawable(R.drawable.bg_list_item));
        // Cancels any animation left on a recycled row view.
        view.clearAnimation();

        return view;
    }
}
