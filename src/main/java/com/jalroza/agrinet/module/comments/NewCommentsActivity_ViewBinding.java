/*
 * Binds the comment box and submit button, and sends debounced submit clicks to btnSubmitClicked.
 */
package com.jalroza.agrinet.module.comments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;

import com.jalroza.agrinet.R;

public class NewCommentsActivity_ViewBinding implements Unbinder {
    public NewCommentsActivity_ViewBinding(final NewCommentsActivity target, View source) {
        // Throws if the layout lacks the id or holds another view type.
        target.etNewComments = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.etNewComments, "field 'etNewComments'", EditText.class);
        View view = butterknife.internal.Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'btnSubmitClicked'");
        target.btnSubmit = butterknife.internal.Utils.castView(view, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
        // Debouncing drops a second tap that arrives before the first is handled, so a quick
        // double tap submits once.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.btnSubmitClicked();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
