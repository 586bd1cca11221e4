/*
 * Fills one comment row from a Comment and shows the edit/delete icon only on the signed-in
 * author's unapproved comments. The current user id is read once when the holder is built and is
 * reused by every bind. Icon taps go to CommentsListener.onEditDelete with the comment and its
 * position at click time.
 */
package com.jalroza.agrinet.module.comments;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalroza.agrinet.R;
import com.jalroza.agrinet.utils.DateUtils;
import com.jalroza.agrinet.utils.SharedPrefUtils;

public class CommentsViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.tvName)
    TextView tvName;

    @BindView(R.id.tvDateTime)
    TextView tvDateTime;

    @BindView(R.id.tvComment)
    TextView tvComment;

    @BindView(R.id.commentsItemRowLayout)
    LinearLayout commentsItemRowLayout;

    @BindView(R.id.ivEditDelete)
    ImageView ivEditDelete;
    private CommentsListener listener;

    private Context context;

    private String currentUserId;

    public CommentsViewHolder(Context context, View itemView, CommentsListener listener) {
        super(itemView);
        this.listener = listener;
        this.context = context;
        // Read once here; a recycled holder keeps this value for every comment it later shows.
        currentUserId = SharedPrefUtils.getUserLoginId(context);
        ButterKnife.bind(this, itemView);
    }

    public void bind(Comment comment) {
        // An empty field leaves the view's current text as it is.
        if (!TextUtils.isEmpty(comment.getUserName()))
            tvName.setText(comment.getUserName());

        if (!TextUtils.isEmpty(comment.getEntryDate())) {
            String dateTime = comment.getEntryDate();
            try {
                // If the conversion throws, the raw EntryDate string is shown instead.
                dateTime = DateUtils.convertDate(comment.getEntryDate(), DateUtils.INPUT_FORMAT, DateUtils.OUTPUT_FORMAT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            tvDateTime.setText(dateTime);
        }
        if (!TextUtils.isEmpty(comment.getEvaluationValue())) {
            tvComment.setText(comment.getEvaluationValue());
            tvComment.setTypeface(com.jalroza.agrinet.utils.fonts.FontCache.getInstance(context).getTypeface("RobotoCondensed-Regular.ttf"));
        }

        // only the author may edit or delete a comment that is not yet approved
        if (!TextUtils.isEmpty(comment.getApproved()) && comment.getApproved().equalsIgnoreCase("No")
                && comment.getUserId().equalsIgnoreCase(currentUserId)) {
            ivEditDelete.setVisibility(View.VISIBLE);
        } else {
            ivEditDelete.setVisibility(View.GONE);
        }

        // Set again on each bind so the click carries the comment shown now, not one from an
        // earlier bind.
        ivEditDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time, so rows inserted above this one since
                // binding are reflected.
                listener.onEditDelete(comment, getAdapterPosition());
            }
        });

        // Runs after setText so URL spans are added to the current text; the movement method makes
        // those spans respond to taps.
        Linkify.addLinks(tvComment, Linkify.WEB_URLS);
        tvComment.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
