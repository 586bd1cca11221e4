package com.jalroza.agrinet.module.comments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;

import com.jalroza.agrinet.R;

public class NewCommentsActivity_ViewBinding implements Unbinder {
    public NewCommentsActivity_ViewBinding(final NewCommentsActivity target, View source) {
        target.etNewComments = butterknife.b.c_2.c(source, R.id.etNewComments, "field 'etNewComments'", EditText.class);
        View view = butterknife.b.c_2.b(source, R.id.btnSubmit, "field 'btnSubmit' and method 'btnSubmitClicked'");
        target.btnSubmit = butterknife.b.c_2.a(view, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
        view.setOnClickListener(new butterknife.b.b_2() {
            public void a(View clicked) {
                target.btnSubmitClicked();
            }
        });
    }
}
