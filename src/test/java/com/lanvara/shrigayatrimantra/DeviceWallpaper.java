/*
 * Stands in for WallpaperManager in tests: setBitmap keeps the bitmap where tests can read it, and
 * the sizing calls do nothing.
 */
package com.lanvara.shrigayatrimantra;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's wallpaper service (Robolectric's own shadow needs an API 36 class). */
@Implements(WallpaperManager.class)
public class DeviceWallpaper {
    /**
     * Last bitmap set; AppHost.start clears it to null.
     */
    static Bitmap wallpaper;

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        wallpaper = bitmap;
    }

    @Implementation
    protected void suggestDesiredDimensions(int width, int height) {
    }

    @Implementation
    protected void setWallpaperOffsetSteps(float xStep, float yStep) {
    }
}
