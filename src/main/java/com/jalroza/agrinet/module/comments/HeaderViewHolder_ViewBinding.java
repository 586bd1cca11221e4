/*
 * Binds the header row's views and routes clicks on headerLayout to onClickHeaderLayout.
 */
package com.jalroza.agrinet.module.comments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalroza.agrinet.R;

public class HeaderViewHolder_ViewBinding implements Unbinder {
    public HeaderViewHolder_ViewBinding(final HeaderViewHolder target, View source) {
        target.tvCommentHint = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tvCommentHint, "field 'tvCommentHint'", TextView.class);
        // The layout is found once as a plain View, then cast for the field and given the click
        // listener.
        View view = butterknife.internal.Utils.findRequiredView(source, R.id.headerLayout, "field 'headerLayout' and method 'onClickHeaderLayout'");
        target.headerLayout = butterknife.internal.Utils.castView(view, R.id.headerLayout, "field 'headerLayout'", LinearLayout.class);
        // DebouncingOnClickListener drops a repeat click that arrives before the first one is
        // handled, so a quick double tap reports one header click.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onClickHeaderLayout();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
