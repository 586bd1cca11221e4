/*
 * Feeds a ListView of ScoreRecord results, rendering each record's chapter title, received and
 * total marks, average, best score and date. The list passed in becomes the live display list and
 * is filtered in place from a copy made at construction; notifyDataSetChanged then makes the view
 * redraw. Marks are not stored but derived for each row: the mark per question is multiplied by
 * the record's count and by its total, and each product is rounded to two places by MathUtils.
 */
package com.jalroza.agrinet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalroza.agrinet.R;
import com.jalroza.agrinet.model.ScoreRecord;
import com.jalroza.agrinet.utils.MathUtils;

import java.util.ArrayList;

public class ResultListAdapter extends BaseAdapter {
    Context context;
    ArrayList<ScoreRecord> items;
    ArrayList<ScoreRecord> allItems;


    public ResultListAdapter(Context context, ArrayList<ScoreRecord> items) {
        this.context = context;
        this.items = items;
        // This shallow copy of the initial records is the only filter source and never changes
        // after this line.
        this.allItems = (ArrayList<ScoreRecord>) items.clone();
    }

    /**
     * A record is kept when the lowercased query appears anywhere in its chapter title, category,
     * sub-category or date-time text. For example, "bio" keeps a record whose category is
     * "Biology". An empty query restores all records, and a null field on any record throws during
     * the scan.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase();
        items.clear();
        if (charText.length() == 0) {
            items.addAll(allItems);
        } else {
            for (ScoreRecord record : allItems) {
                if (record.getChapterTitle().toLowerCase().contains(charText)
                        || record.getCategory().toLowerCase().contains(charText)
                        || record.getSubCategory().toLowerCase().contains(charText)
                        || record.getDateTime().toLowerCase().contains(charText)) {
                    items.add(record);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class ResultViewHolder {
        TextView tvChapterTitle;
        TextView tvMarkReceived;
        TextView tvMarkTotal;
        TextView tvAverage;
        TextView tvBest;
        TextView tvDateTime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResultViewHolder viewHolder;
        // When a view is recycled, its six TextViews come back from the holder in its tag instead
        // of being looked up again.
        if (convertView == null) {
            viewHolder = new ResultViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_results, null);
            viewHolder.tvChapterTitle = convertView.findViewById(R.id.tvChapterTitle);
            viewHolder.tvMarkReceived = convertView.findViewById(R.id.tvMarkReceived);
            viewHolder.tvMarkTotal = convertView.findViewById(R.id.tvMarkTotal);
            viewHolder.tvAverage = convertView.findViewById(R.id.tvAverage);
            viewHolder.tvBest = convertView.findViewById(R.id.tvBest);
            viewHolder.tvDateTime = convertView.findViewById(R.id.tvDateTime);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ResultViewHolder) convertView.getTag();
        }

        ScoreRecord scoreRecord = items.get(position);
        viewHolder.tvChapterTitle.setText(scoreRecord.getChapterTitle());

        // Example: 0.5 marks per question with a count of 7 gives 3.5 received; with a total of
        // 10, the next calculation gives 5.0.
        double markReceived = scoreRecord.getMarkPerQuestion() * scoreRecord.getCount();
        viewHolder.tvMarkReceived.setText("" + MathUtils.roundTo(markReceived, MathUtils.DecimalPlaces.TWO));

        double markTotal = scoreRecord.getMarkPerQuestion() * scoreRecord.getTotal();
        viewHolder.tvMarkTotal.setText("" + MathUtils.roundTo(markTotal, MathUtils.DecimalPlaces.TWO));


        // Zero or negative values show as N/A. Positive values are printed with Java's default
        // number-to-string conversion, without the rounding applied to the marks.
        viewHolder.tvAverage.setText("Average: " + (scoreRecord.getAverage() > 0 ? scoreRecord.getAverage() : "N/A"));

        viewHolder.tvBest.setText("Best: " + (scoreRecord.getBest() > 0 ? scoreRecord.getBest() : "N/A"));

        viewHolder.tvDateTime.setText(scoreRecord.getDateTime());

        return convertView;
    }
}
