/*
 * Assigns the three view fields of a MiMulInpViewHolder by looking up their ids in source.
 * ButterKnife's findRequiredViewAsType throws if a view is missing or of another type, naming the
 * field in the message.
 */
package com.jalroza.agrinet.module.mi.viewholder;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalroza.agrinet.R;

public class MiMulInpViewHolder_ViewBinding implements Unbinder {
    public MiMulInpViewHolder_ViewBinding(MiMulInpViewHolder target, View source) {
        target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
        target.multipleItemRowLayout = Utils.findRequiredViewAsType(source, R.id.multipleItemRowLayout, "field 'multipleItemRowLayout'", LinearLayout.class);
        target.mulOptionsLayout = Utils.findRequiredViewAsType(source, R.id.mulOptionsLayout, "field 'mulOptionsLayout'", LinearLayout.class);
    }

    /**
     * Nothing is cleared, so the holder keeps its view references.
     */
    @Override
    public void unbind() {
    }
}
