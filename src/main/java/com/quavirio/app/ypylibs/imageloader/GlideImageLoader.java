/*
 * Static helpers that load an image link into an ImageView through Glide. The same placeholder
 * resource is shown while loading and when loading fails, and the second form also applies a
 * circular crop.
 */
package com.quavirio.app.ypylibs.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import unnamed.CircleTransformation;

public final class GlideImageLoader {
    private GlideImageLoader() {
    }

    public static void displayImage(Context context, ImageView imageView, String url, int placeholder) {
        // Glide.with(context) ties the request to that context's lifecycle.
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    public static void displayImage(Context context, ImageView imageView, String url,
                                    CircleTransformation transformation, int placeholder) {
        Glide.with(context).load(url).transform(transformation)
                .placeholder(placeholder).error(placeholder).into(imageView);
    }
}
