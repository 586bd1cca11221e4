package com.jalroza.agrinet.module.comments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalroza.agrinet.R;

public class HeaderViewHolder_ViewBinding implements Unbinder {
    public HeaderViewHolder_ViewBinding(final HeaderViewHolder target, View source) {
        target.tvCommentHint = butterknife.b.c_2.c(source, R.id.tvCommentHint, "field 'tvCommentHint'", TextView.class);
        View view = butterknife.b.c_2.b(source, R.id.headerLayout, "field 'headerLayout' and method 'onClickHeaderLayout'");
        target.headerLayout = butterknife.b.c_2.a(view, R.id.headerLayout, "field 'headerLayout'", LinearLayout.class);
        view.setOnClickListener(new butterknife.b.b_2() {
            public void a(View clicked) {
                target.onClickHeaderLayout();
            }
        });
    }
}
