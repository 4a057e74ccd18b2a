/*
 * Walks the wallpaper path end to end against the local web service. The Wallpapers menu item
 * fetches the categories, a category row opens its gallery, a gallery cell opens the full-screen
 * picture, and that screen's button sets the wallpaper, which WallpaperManagerShadow keeps. A
 * second full-screen screen, given a picture the service cannot find, checks the failure toast and
 * that no dialog stays open. Each step waits for background work with Device.settle and checks the
 * intent the app starts.
 */
package com.mivetor.bibledaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Device;
import standin.WallpaperManagerShadow;

public class WallpaperTest extends ServiceTest {

    @Test
    public void categoriesGalleryFullScreenAndSetWallpaper() throws Exception {
        Main2Activity main = launch();
        shadowOf(main).clickMenuItem(R.id.mnuWallpapers);
        Intent categories = started(category.class);
        List<String> names = new ArrayList<>();
        // Each category's count is the number of picture files the service lists in its folder, so
        // two per category are expected.
        for (CategoryObject c : (ArrayList<CategoryObject>) categories.getSerializableExtra("CategoryList")) {
            names.add(c.strCategory + " " + c.iCount);
        }
        assertEquals(List.of("Bible Verses 2", "Jesus 2", "Mother Mary 2"), names);

        category list = open(category.class, categories);
        // The category screen must show the AppCompat action bar.
        assertTrue(list.findViewById(androidx.appcompat.R.id.action_bar).isShown());
        ListView rows = list.getListView();
        assertEquals("Jesus", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.txtCategoryName)).getText().toString());
        // Row 1 is Jesus; clicking it must open the gallery with that name as Type.
        shadowOf(rows).performItemClick(1);
        Intent gallery = started(GalleryMainActivity.class);
        assertEquals("Jesus", gallery.getStringExtra("Type"));

        GalleryMainActivity grid = open(GalleryMainActivity.class, gallery);
        GridView cells = grid.findViewById(R.id.grid_view);
        // The gallery's adapter is set only after its list loads in the background, so settle
        // waits both for the adapter and for its two pictures.
        assertTrue(Device.settle(() -> cells.getAdapter() != null && cells.getAdapter().getCount() == 2));
        ImageView cell = (ImageView) cells.getAdapter().getView(1, null, cells);
        // Gallery cells are laid out square.
        assertEquals(cell.getLayoutParams().width, cell.getLayoutParams().height);
        cell.performClick();
        Intent full = started(FullScreenViewActivity.class);
        assertEquals(1, full.getIntExtra("position", -1));
        assertEquals("Jesus", full.getStringExtra("Type"));
        // The service sorts the file names, so 2.png comes second, at position 1.
        assertTrue(full.getStringArrayListExtra("FilePaths").get(1).endsWith("/Images/Wallpapers/Jesus/2.png"));

        FullScreenViewActivity screen = open(FullScreenViewActivity.class, full);
        ImageView picture = screen.findViewById(R.id.imgDisplay);
        assertTrue(Device.settle(() -> picture.getDrawable() != null));
        screen.findViewById(R.id.btnSetWallPaper).performClick();
        // The success toast must appear, and then the shadow must hold the bitmap that was passed
        // to setBitmap.
        assertTrue(Device.settle(() -> "Wallpaper Set Successfully!!".equals(ShadowToast.getTextOfLatestToast())));
        assertNotNull(((WallpaperManagerShadow) Shadow.extract(WallpaperManager.getInstance(app))).getWallpaper());

        // A picture that fails to load, then the set-wallpaper button.
        ArrayList<String> missing = new ArrayList<>(List.of(full.getStringArrayListExtra("FilePaths").get(1).replace("2.png", "9.png")));
        // The list holds only one path, to 9.png, which the service answers with 404, so position
        // is reset to 0, the only entry.
        FullScreenViewActivity failed = open(FullScreenViewActivity.class, new Intent(full).putExtra("position", 0).putStringArrayListExtra("FilePaths", missing));
        failed.findViewById(R.id.btnSetWallPaper).performClick();
        assertTrue(Device.settle(() -> "Setting Wallpaper Failed!!".equals(ShadowToast.getTextOfLatestToast())));
        // After the failure, the latest dialog must be closed rather than left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
