/*
 * Shows an edit/delete/close popup for one comment and reports the choice back to the hosting
 * activity. newInstance packs the comment and its list position into the fragment arguments, and
 * onAttach captures the activity as the CommentActionListener. onCreateDialog then unpacks the
 * arguments, builds an AlertDialog around the popup_comment_options layout and wires each button.
 * Edit and Delete close the popup first and then call the listener with the comment and position
 * stored at creation, so the listener must be set by attach before any click.
 */
package com.jalroza.agrinet.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalroza.agrinet.R;
import com.jalroza.agrinet.module.comments.Comment;
import com.jalroza.agrinet.module.comments.CommentActionListener;

public class CommentOptionsDialog extends DialogFragment {
    private CommentActionListener listener;

    /**
     * Values go into the arguments Bundle rather than fields so the framework can rebuild the
     * fragment with the same comment and position. putSerializable requires Comment to be
     * Serializable.
     */
    public static CommentOptionsDialog newInstance(Comment commentsItem, int position) {
        CommentOptionsDialog fragment = new CommentOptionsDialog();

        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putSerializable("commentsItem", commentsItem);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement CommentActionListener fails here at attach time rather
        // than later at the first button click.
        try {
            listener = (CommentActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnArticleSelectedListener");
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.popup_comment_options, null);

        final Button btnEdit = view.findViewById(R.id.btnEdit);
        Button btnDelete = view.findViewById(R.id.btnDelete);
        Button btnClose = view.findViewById(R.id.btnClose);

        // Both values come from the arguments set in newInstance; a fragment created any other way
        // has no arguments and fails here.
        final int position = getArguments().getInt("position");
        final Comment comment = (Comment) getArguments().getSerializable("commentsItem");

        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity(), R.style.NewDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        builder.setView(view);
        final AlertDialog alertDialog = builder.create();

        // Dismissing before calling the listener means the popup is already closed when the host
        // reacts to the edit.
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                listener.onEdit(comment, position);
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                listener.onDelete(comment, position);
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // A tap outside the popup does not dismiss it.
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }
}
