/*
 * Exercises the psalm features under Robolectric, from the main screen's menu down to the
 * single-psalm screen. Each test clicks a menu item, takes the intent it started through
 * started(), and reads its Mode string and its PsalmData extra, which holds one Psalms or an
 * ArrayList of them. PsalmList and PsalmMainActivity are then opened on such intents to check
 * rows, labels and the action menu. SQLite tables are seeded or read through database() between
 * steps, and each handle is closed before the next screen action.
 */
package com.mivetor.bibledaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

public class PsalmTest extends ServiceTest {

    /**
     * Builds the DayMonth key that today's rows are stored under: day of month, a dash, then the
     * month. Calendar.MONTH counts from 0, hence the +1, and neither part is zero-padded, so 5
     * March gives "5-3".
     */
    static String today() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.DATE) + "-" + (c.get(Calendar.MONTH) + 1);
    }

    @Test
    public void psalmScreenShowsItsPsalmUnderItsActionBar() {
        // The screen is opened on a hand-built Psalms rather than through a menu, so the
        // assertions pin how the fields are rendered: 23 becomes "Psalm 23" and "1-6" becomes
        // "Verses : 1-6".
        PsalmMainActivity screen = open(PsalmMainActivity.class, new Intent(app, PsalmMainActivity.class)
                .putExtra("PsalmData", new Psalms(23, "The LORD is my shepherd; I shall not want.", "1-6"))
                .putExtra("Mode", "GetPsalmsbyNumber"));
        assertTrue(screen.findViewById(androidx.appcompat.R.id.action_bar).isShown());
        assertEquals("Psalm 23", ((TextView) screen.findViewById(R.id.txtPsalmNumber)).getText().toString());
        assertEquals("Verses : 1-6", ((TextView) screen.findViewById(R.id.txtExpandTestamentLabel)).getText().toString());
        assertEquals("The LORD is my shepherd; I shall not want.", ((TextView) screen.findViewById(R.id.txtExpandReadingText)).getText().toString());
    }

    @Test
    public void todaysPsalmComesFromTheServiceThenFromTodayPsalm() throws Exception {
        // The first click comes before any row for today exists, so the psalm comes from the
        // service; its text varies, so only non-emptiness is checked.
        Main2Activity main = launch();
        shadowOf(main).clickMenuItem(R.id.mnuTodaysPsalm);
        Intent online = started(PsalmMainActivity.class);
        assertEquals("TodaysPsalm", online.getStringExtra("Mode"));
        Psalms psalm = (Psalms) online.getSerializableExtra("PsalmData");
        assertTrue(psalm.strPsalmText.length() > 0);

        // A row keyed with today()'s DayMonth should take over the next click, and the number 150
        // ties the result to this row.
        ContentValues row = new ContentValues();
        row.put("PsalmNumber", 150);
        row.put("PsalmText", "Praise ye the LORD.");
        row.put("VERSES", "1");
        row.put("DayMonth", today());
        SQLiteDatabase db = database();
        db.insert("TodayPsalm", null, row);
        db.close();
        shadowOf(main).clickMenuItem(R.id.mnuTodaysPsalm);
        Intent saved = started(PsalmMainActivity.class);
        assertEquals("TodaysPsalm", saved.getStringExtra("Mode"));
        assertEquals(150, ((Psalms) saved.getSerializableExtra("PsalmData")).iPsalmNumber);
    }

    /**
     * Reduces a list intent's PsalmData to psalm numbers in list order, so assertions check order
     * as well as membership. A missing extra makes the loop throw NullPointerException.
     */
    private List<Integer> listed(Intent list) {
        List<Integer> numbers = new ArrayList<>();
        for (Psalms p : (ArrayList<Psalms>) list.getSerializableExtra("PsalmData")) {
            numbers.add(p.iPsalmNumber);
        }
        return numbers;
    }

    @Test
    public void everyPsalmSearchListsTheServicesPsalmsAndARowOpensOne() throws Exception {
        Main2Activity main = launch();
        shadowOf(main).clickMenuItem(R.id.mnuPsalmsfromBook);
        choose("Book I (Psalms 1-41)");
        Intent list = started(PsalmList.class);
        assertEquals("PsalmsfromBook", list.getStringExtra("Mode"));
        assertEquals(Arrays.asList(1, 23), listed(list));

        // The captured list intent is replayed into a real PsalmList. getView(1, ...) builds the
        // second row straight from the adapter, which is psalm 23 given the order just asserted.
        PsalmList screen = open(PsalmList.class, list);
        ListView rows = screen.getListView();
        TextView label = rows.getAdapter().getView(1, null, rows).findViewById(R.id.txtPsalmItemLabel);
        assertEquals("Psalm 23", label.getText().toString());
        // A fresh row view is built for the click; its expand button must open that row's psalm
        // and pass the list's Mode on unchanged.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.btnExpand).performClick();
        Intent opened = started(PsalmMainActivity.class);
        assertEquals(23, ((Psalms) opened.getSerializableExtra("PsalmData")).iPsalmNumber);
        assertEquals("PsalmsfromBook", opened.getStringExtra("Mode"));

        shadowOf(main).clickMenuItem(R.id.mnuPsalmsfromCategory);
        choose("Comfort");
        assertEquals(Arrays.asList(23, 121), listed(started(PsalmList.class)));

        shadowOf(main).clickMenuItem(R.id.mnuPsalmsfromSpecialOccasion);
        choose("Travel");
        assertEquals(Arrays.asList(121), listed(started(PsalmList.class)));

        shadowOf(main).clickMenuItem(R.id.mnuPsalmsbyNumber);
        // The by-number search asks through an AlertDialog whose view is an EditText, and the
        // typed number is submitted with the positive button.
        AlertDialog number = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(number).getView()).setText("117");
        number.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent byNumber = started(PsalmList.class);
        assertEquals("GetPsalmsbyNumber", byNumber.getStringExtra("Mode"));
        assertEquals(Arrays.asList(117), listed(byNumber));

        shadowOf(main).clickMenuItem(R.id.mnuPsalmsbySpeech);
        Intent listen = shadowOf(app).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
        // Recognition is faked by handing the main screen a result with two phrases. Only psalm 23
        // is expected, so the second phrase must not add psalm 1, even though it names it.
        shadowOf(main).receiveResult(listen, android.app.Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("beside the still waters", "psalm 1"))));
        assertEquals(Arrays.asList(23), listed(started(PsalmList.class)));

        SQLiteDatabase db = database();
        // The rows are inserted as 134 then 1 but must come back as 1, 134, ordered by psalm
        // number rather than by insertion.
        db.execSQL("insert into PsalmFavourites (PsalmNumber) values (134), (1)");
        db.close();
        shadowOf(main).clickMenuItem(R.id.mnuFavouritePsalms);
        Intent favourites = started(PsalmList.class);
        assertEquals("GetPsalmsbyFavourites", favourites.getStringExtra("Mode"));
        assertEquals(Arrays.asList(1, 134), listed(favourites));
    }

    @Test
    public void psalmMenuSavesFavoursReadsAloudAndShares() throws Exception {
        Psalms psalm = new Psalms(121, "I will lift up mine eyes unto the hills, from whence cometh my help.", "1-8");
        PsalmMainActivity screen = open(PsalmMainActivity.class, new Intent(app, PsalmMainActivity.class)
                .putExtra("PsalmData", psalm).putExtra("Mode", "TodaysPsalm"));
        // launch() runs after the screen is built but before its first menu action, which writes
        // to those tables.
        launch(); // the tables
        screen.findViewById(R.id.btnAction).performClick();
        choose("Save as Today's Psalm");
        toast("Psalm 121 has been saved for viewing later.");
        SQLiteDatabase db = database();
        // The saved row is found by today's key, and its PsalmNumber and VERSES must hold the
        // psalm's number and verse range as given.
        Cursor saved = db.rawQuery("select PsalmNumber, VERSES from TodayPsalm where DayMonth = ?", new String[]{today()});
        assertTrue(saved.moveToFirst());
        assertEquals(121, saved.getInt(0));
        assertEquals("1-8", saved.getString(1));
        saved.close();
        db.close();

        screen.findViewById(R.id.btnAction).performClick();
        choose("Add to Favourites");
        toast("Psalm 121 is entered in the Favourites list.");
        screen.findViewById(R.id.btnAction).performClick();
        choose("Add to Favourites");
        toast("Psalm already exists in the Favourites list");

        ShadowTextToSpeech speech = shadowOf(screen.ttlSpeech);
        // The init listener is fired with SUCCESS by hand before Read Aloud. The last spoken text
        // must then equal the whole psalm text.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        screen.findViewById(R.id.btnAction).performClick();
        choose("Read Aloud");
        assertEquals(psalm.strPsalmText, speech.getLastSpokenText());

        screen.findViewById(R.id.btnAction).performClick();
        choose("Share");
        Intent share = shared();
        // Share must begin EXTRA_TEXT with the psalm text and a newline; whatever follows is left
        // unchecked.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(psalm.strPsalmText + "\n"));
    }
}
