// Stand-in for the maker's widget library (com.zalnevia.widget): an ImageEngine that loads with
// Glide.
package com.zalnevia.widget.matisse.engine.impl;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalnevia.widget.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
    @Override
    public void loadImage(Context context, ImageView imageView, Uri uri) {
        Glide.with(context).load(uri).into(imageView);
    }
}
