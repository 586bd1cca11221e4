package com.jalroza.agrinet.module.comments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class HeaderViewHolder extends RecyclerView.c0 {

    @BindView
    LinearLayout headerLayout;

    @BindView
    TextView tvCommentHint;

    private CommentsListener listener;

    public HeaderViewHolder(View itemView, CommentsListener listener) {
        super(itemView);
        this.listener = listener;
        ButterKnife.b(this, itemView);
    }

    public void bind(HeaderItem headerItem) {

    }

    @OnClick
    void onClickHeaderLayout() {
        listener.onHeaderClicked();
    }
}
