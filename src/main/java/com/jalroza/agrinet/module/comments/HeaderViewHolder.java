/*
 * Holder for the header row; its only job is turning a tap on the header into
 * CommentsListener.onHeaderClicked.
 */
package com.jalroza.agrinet.module.comments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalroza.agrinet.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.headerLayout)
    LinearLayout headerLayout;

    @BindView(R.id.tvCommentHint)
    TextView tvCommentHint;

    private CommentsListener listener;

    public HeaderViewHolder(View itemView, CommentsListener listener) {
        super(itemView);
        this.listener = listener;
        ButterKnife.bind(this, itemView);
    }

    public void bind(HeaderItem headerItem) {

    }

    /**
     * Wired to headerLayout's click by HeaderViewHolder_ViewBinding, so it only fires once
     * ButterKnife.bind has run in the constructor.
     */
    @OnClick
    void onClickHeaderLayout() {
        listener.onHeaderClicked();
    }
}
