/*
 * Keeps static lists of URLs and ImageViews so that clearImageView can release the image of every
 * registered view in one pass; null arguments are ignored.
 */
package com.miui.virtualsim.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.ArrayList;

public class RecycleViewUtil {
    public static ArrayList<String> urls = new ArrayList<String>();
    public static ArrayList<ImageView> imageViews = new ArrayList<ImageView>();

    public static void addUrl(String url) {
        if (url != null) {
            urls.add(url);
        }
    }

    public static void addImageView(ImageView imageView) {
        if (imageView != null) {
            imageViews.add(imageView);
        }
    }

    /**
     * Clears each image and detaches its drawable's callback before emptying the list; the urls
     * list is left unchanged.
     */
    public static void clearImageView() {
        for (ImageView imageView : imageViews) {
            Drawable d = imageView.getDrawable();
            imageView.setImageBitmap(null);
            if (d != null) {
                d.setCallback(null);
            }
        }
        imageViews.clear();
    }
}
