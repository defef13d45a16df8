// A small working replacement for the Banner library's image loader (not served by any registry reached here).
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /**
     * The library's createImageView hook is absent here.
     */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
