package com.mivetor.bibledaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListAdapter;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppTestRunner;
import standin.Device;

/** Runs each test with the web service stand-in in-process and a connected network, as the app is used. */
@RunWith(AppTestRunner.class)
public abstract class ServiceTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void startWebService() throws Exception {
        server = Device.webService(0);
        Device.network(true);
    }

    @After
    public void stopWebService() {
        server.stop(0);
    }

    protected Main2Activity launch() {
        return Robolectric.buildActivity(Main2Activity.class).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen the app starts, once its background work is done. */
    protected Intent started(Class<?> screen) throws InterruptedException {
        assertTrue("nothing started; toast: " + ShadowToast.getTextOfLatestToast(),
                Device.settle(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the app shares: the intent inside the chooser it starts. */
    protected Intent shared() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share;
    }

    /** Waits until the background work is done and a toast says the text. */
    protected static void toast(String text) throws InterruptedException {
        Device.settle(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Chooses the item of the latest list dialog (a context menu or a choice) whose text is given. */
    protected static void choose(String item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        ListAdapter items = dialog.getListView().getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            texts.add(String.valueOf(items.getItem(i)));
        }
        assertTrue(item + " not in " + texts, texts.contains(item));
        shadowOf(dialog).clickOnItem(texts.indexOf(item));
    }

    protected SQLiteDatabase database() {
        return app.openOrCreateDatabase("BibleDaily", 0, null);
    }
}
