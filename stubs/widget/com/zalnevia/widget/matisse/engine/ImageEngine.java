// Stand-in for the maker's widget library (com.zalnevia.widget): what loads an image for the
// image picker.
package com.zalnevia.widget.matisse.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {
    void loadImage(Context context, ImageView imageView, Uri uri);
}
