/*
 * Checks the Bible reading features. Today's reading pairs an Old Testament and a New Testament
 * text in one ReadingType, while each favourite reading is a single Reading marked "O" or "N".
 * Intents started from the main screen and the reading screens are captured, and their ReadingData
 * extras are compared with what the screens show, speak and share.
 */
package com.mivetor.bibledaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

public class ReadingTest extends ServiceTest {

    @Test
    public void todaysReadingShowsBothTextsExpandsEachAndSaves() throws Exception {
        Main2Activity main = launch();
        shadowOf(main).clickMenuItem(R.id.mnuTodaysReading);
        Intent online = started(ReadingMainActivity.class);
        assertEquals("TodaysReading", online.getStringExtra("Mode"));
        ReadingType reading = (ReadingType) online.getSerializableExtra("ReadingData");

        // The intent the menu started is replayed into ReadingMainActivity, which must show the
        // old and new texts in separate views.
        ReadingMainActivity screen = open(ReadingMainActivity.class, online);
        assertEquals(reading.strBibleReadingOldText, ((TextView) screen.findViewById(R.id.txtOldReadingText)).getText().toString());
        assertEquals(reading.strBibleReadingNewText, ((TextView) screen.findViewById(R.id.txtNewReadingText)).getText().toString());
        // Each expand button opens ReadingSpecificMainActivity on a single Reading. btnExpand
        // gives type "O" with the old text, and btnNewExpand gives type "N" with the new text.
        screen.findViewById(R.id.btnExpand).performClick();
        Reading old = (Reading) started(ReadingSpecificMainActivity.class).getSerializableExtra("ReadingData");
        assertEquals("O", old.strReadingType);
        assertEquals(reading.strBibleReadingOldText, old.strReadingText);
        screen.findViewById(R.id.btnNewExpand).performClick();
        Reading fresh = (Reading) started(ReadingSpecificMainActivity.class).getSerializableExtra("ReadingData");
        assertEquals("N", fresh.strReadingType);
        assertEquals(reading.strBibleReadingNewText, fresh.strReadingText);

        // Here the action button saves at once, with no menu choice, unlike the psalm and quote
        // screens.
        screen.findViewById(R.id.btnAction).performClick();
        toast("Readings have been saved for viewing later.");
        // A second request for today's reading must yield the same reading id and new text as the
        // one just saved.
        shadowOf(main).clickMenuItem(R.id.mnuTodaysReading);
        Intent saved = started(ReadingMainActivity.class);
        assertEquals("TodaysReading", saved.getStringExtra("Mode"));
        assertEquals(reading.iBibleReadingID, ((ReadingType) saved.getSerializableExtra("ReadingData")).iBibleReadingID);
        assertEquals(reading.strBibleReadingNewText, ((ReadingType) saved.getSerializableExtra("ReadingData")).strBibleReadingNewText);
    }

    @Test
    public void favouriteReadingsListAndTheReadingMenuFavoursReadsAloudAndShares() throws Exception {
        Main2Activity main = launch();
        SQLiteDatabase db = database();
        // Reading 2 is stored as Old Testament and reading 3 as New Testament. The list must
        // return them in that order, with the Isaiah passage first.
        db.execSQL("insert into ReadingFavourites (BibleReadingID, ReadingType) values (2, 'O'), (3, 'N')");
        db.close();
        shadowOf(main).clickMenuItem(R.id.mnuFavouriteReadings);
        Intent list = started(ReadingList.class);
        assertEquals("GetNewReadingsbyFavourites", list.getStringExtra("Mode"));
        ArrayList<Reading> readings = (ArrayList<Reading>) list.getSerializableExtra("ReadingData");
        assertEquals(2, readings.size());
        assertTrue(readings.get(0).strReadingText.startsWith("Isaiah 40:28-31."));
        assertEquals("N", readings.get(1).strReadingType);

        ReadingList screen = open(ReadingList.class, list);
        ListView rows = screen.getListView();
        assertEquals("Old Testament :", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.txtPsalmItemLabel)).getText().toString());
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnExpand).performClick();
        ReadingSpecificMainActivity reading = open(ReadingSpecificMainActivity.class, started(ReadingSpecificMainActivity.class));
        assertEquals("Old Testament Reading", reading.getTitle().toString());

        // The "O" favourite for reading 2 was inserted above, so adding it again is refused.
        reading.findViewById(R.id.btnAction).performClick();
        choose("Add to Favourites");
        toast("Reading already exists in the Favourites list");

        ShadowTextToSpeech speech = shadowOf(reading.ttlSpeech);
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        reading.findViewById(R.id.btnAction).performClick();
        choose("Read Aloud");
        String spoken = speech.getLastSpokenText();
        // Read Aloud puts a testament header first and speaks the text with every digit and
        // question mark removed, so "Isaiah 40:28-31." becomes "Isaiah :-.". The (?s) flag lets
        // the check span the blank line after the header.
        assertTrue(spoken, spoken.startsWith("This is reading from Old Testament\n\nIsaiah :-. Hast thou not known hast thou not heard,"));
        assertFalse(spoken, spoken.matches("(?s).*[0-9?].*"));

        reading.findViewById(R.id.btnAction).performClick();
        choose("Share");
        // Share, by contrast, starts with the reading text unaltered, numbers included.
        assertTrue(shared().getStringExtra(Intent.EXTRA_TEXT).startsWith(readings.get(0).strReadingText));
    }
}
