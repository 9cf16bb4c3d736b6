/*
 * Looks up the home layout's views once after inflating and keeps them in final fields, so callers
 * reach them without their own findViewById calls.
 */
package com.quamelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelia.R;

// What Android's view binding would make from layout activity_home, written by hand.
public final class ActivityHomeBinding {
    public final FrameLayout mainLayout;
    public final ImageView bgImage;
    public final ListView listView;
    public final WebView bannerWebView;
    public final TextView txtVersion;

    private ActivityHomeBinding(FrameLayout root) {
        mainLayout = root;
        bgImage = root.findViewById(R.id.bgImage);
        listView = root.findViewById(R.id.listView);
        bannerWebView = root.findViewById(R.id.bannerWebView);
        txtVersion = root.findViewById(R.id.txtVersion);
    }

    public static ActivityHomeBinding inflate(LayoutInflater inflater) {
        // The root of activity_home must be a FrameLayout, or the cast throws. With a null parent,
        // no layout params are applied from a parent, and the caller still has to put getRoot() on
        // screen.
        return new ActivityHomeBinding((FrameLayout) inflater.inflate(R.layout.activity_home, null, false));
    }

    public View getRoot() {
        return mainLayout;
    }
}
