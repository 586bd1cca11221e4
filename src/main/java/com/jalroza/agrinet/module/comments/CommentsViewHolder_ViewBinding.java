/*
 * Binds CommentsViewHolder's view fields to the row layout; ButterKnife.bind finds this class by
 * the holder's name and calls its constructor.
 */
package com.jalroza.agrinet.module.comments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalroza.agrinet.R;

public class CommentsViewHolder_ViewBinding implements Unbinder {
    public CommentsViewHolder_ViewBinding(CommentsViewHolder target, View source) {
        // Each lookup throws if the id is missing from the row or the view has another type; the
        // quoted text names the field in that error.
        target.tvName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
        target.tvComment = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tvComment, "field 'tvComment'", TextView.class);
        target.commentsItemRowLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.commentsItemRowLayout, "field 'commentsItemRowLayout'", LinearLayout.class);
        target.tvDateTime = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tvDateTime, "field 'tvDateTime'", TextView.class);
        target.ivEditDelete = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ivEditDelete, "field 'ivEditDelete'", ImageView.class);
    }

    @Override
    public void unbind() {
    }
}
