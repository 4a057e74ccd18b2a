// The host's part: the device's wallpaper service. Robolectric 4.18.1's own shadow of WallpaperManager
// names a class that SDK 35 lacks and fails to load, so this plain one takes its place: it keeps the
// wallpaper that is set. Named in src/test/resources/robolectric.properties.
package standin;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {
    private Bitmap wallpaper;

    @Implementation
    protected void suggestDesiredDimensions(int minimumWidth, int minimumHeight) {
    }

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        wallpaper = bitmap;
    }

    public Bitmap getWallpaper() {
        return wallpaper;
    }
}
