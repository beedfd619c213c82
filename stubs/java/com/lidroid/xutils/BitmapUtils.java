/*
 * Stand-in for xUtils 2's BitmapUtils (no registry serves xUtils): the constructor and the two cache settings.
 */
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {

    private boolean diskCacheEnabled = true;
    private boolean memoryCacheEnabled = true;

    public BitmapUtils(Context context) {
        // Nothing is displayed through it by the app, so no cache is set up.
    }

    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
        return this;
    }

    public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
        return this;
    }
}
