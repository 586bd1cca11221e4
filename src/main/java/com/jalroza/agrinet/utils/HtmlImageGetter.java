/*
 * Resolves the two image names used in app HTML into bundled drawables for Html rendering; any
 * other source returns null.
 */
package com.jalroza.agrinet.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.jalroza.agrinet.R;

public class HtmlImageGetter implements Html.ImageGetter {
    private Context context;

    public HtmlImageGetter(Context context) {
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        int id;
        if (source.equals("ic_book.png")) {
            id = R.drawable.ic_book;
        } else if (source.equals("ic_people.png")) {
            id = R.drawable.ic_people;
        } else {
            return null;
        }

        Drawable drawable = context.getResources().getDrawable(id);
        // A drawable's bounds start empty, so without setting them to its intrinsic size the image
        // would draw nothing.
        drawable.setBounds(0, 0, drawable
                .getIntrinsicWidth(), drawable
                .getIntrinsicHeight());
        return drawable;
    }
}
