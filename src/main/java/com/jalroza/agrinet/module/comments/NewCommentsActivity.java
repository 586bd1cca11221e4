/*
 * Screen for typing a new comment or editing an existing one. A caller opens it with start,
 * passing an operation type and, for edits, the current text. On submit, the typed text and the
 * same operation type go back to the caller's onActivityResult as RESULT_OK. Leaving without
 * submitting returns RESULT_CANCELED with no data.
 */
package com.jalroza.agrinet.module.comments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalroza.agrinet.R;
import com.jalroza.agrinet.utils.AppInfoUtils;

public class NewCommentsActivity extends androidx.appcompat.app.AppCompatActivity {

    @BindView(R.id.etNewComments)
    EditText etNewComments;
    @BindView(R.id.btnSubmit)
    Button btnSubmit;

    private String operationType, existingComment;

    public NewCommentsActivity() {
    }

    public static void start(Activity context, String operationType, String comment) {
        Intent intent = new Intent(context, NewCommentsActivity.class);
        intent.putExtra("tntprmtag", operationType);
        intent.putExtra("intpcomstr", comment);
        // The request code lets the calling activity match this result in onActivityResult.
        context.startActivityForResult(intent, AppInfoUtils.newCommentRequestCode);
    }

    @OnClick
    void btnSubmitClicked() {
        // Trimmed, so whitespace-only input counts as empty and is rejected with an error on the
        // field.
        String newComment = etNewComments.getText().toString().trim();
        if (TextUtils.isEmpty(newComment)) {
            etNewComments.setError(getString(R.string.enter_com));
            return;
        }
        Bundle bundle = new Bundle();
        // The operation type is sent back unchanged so the caller can tell an edit from a new
        // comment.
        bundle.putString("op_tag", operationType);
        bundle.putString("new_com", newComment);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_comments);
        // Must follow setContentView, since binding looks the views up in the inflated layout.
        ButterKnife.bind(this);

        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.comments);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        if (intent != null) {
            operationType = intent.getExtras().getString("tntprmtag");
            existingComment = intent.getExtras().getString("intpcomstr");
        }

        // Prefill only when editing; the match on "Edit" ignores case.
        if (operationType != null && operationType.equalsIgnoreCase("Edit")) {
            if (existingComment != null && !TextUtils.isEmpty(existingComment)) {
                etNewComments.setText(existingComment);
            }
        }

    }
}
