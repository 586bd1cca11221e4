/*
 * A dialog that shows a loading animation and a message on a transparent window, with the
 * animation started and stopped together with the dialog itself.
 */
package com.jalroza.agrinet.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.jalroza.agrinet.R;
import com.wang.avi.AVLoadingIndicatorView;

public class LoadingDialog extends Dialog {
    private AVLoadingIndicatorView loadingIndicator;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context);

        // Clearing the window background leaves only the layout's own drawing visible; getWindow
        // can return null, hence the check.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        setContentView(R.layout.loading_dialog_layout);

        loadingIndicator = findViewById(R.id.avi);
        messageView = findViewById(R.id.message);
        loadingIndicator.setVisibility(View.VISIBLE);

    }

    /**
     * Factory for the usual case; passing cancelable as false keeps the back key from closing the
     * dialog.
     */
    public static LoadingDialog create(Context context, String message, boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * Returns this so calls can be chained after the constructor or create.
     */
    public LoadingDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        loadingIndicator.hide();
    }

    @Override
    public void show() {
        super.show();
        loadingIndicator.show();
    }

}
