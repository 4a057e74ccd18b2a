package com.mivetor.bibledaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

public class DevotionalTest extends ServiceTest {

    @Test
    public void todaysDevotionalSwitchesExpandsReadsAloudSavesAndShares() throws Exception {
        Main2Activity main = launch();
        shadowOf(main).clickMenuItem(R.id.mnuTodaysDevotional);
        Intent online = started(DevotionalMainActivity.class);
        Devotional devotional = (Devotional) online.getSerializableExtra("DevotionalData");

        DevotionalMainActivity screen = open(DevotionalMainActivity.class, online);
        assertEquals(devotional.strDevotionalMorningReadingTitle, ((TextView) screen.findViewById(R.id.txtMorningReadingLabel)).getText().toString());
        assertEquals(devotional.strDevotionalEveningText, ((TextView) screen.findViewById(R.id.txtEveningDevotional)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlMorning).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rlEvening).getVisibility());
        screen.findViewById(R.id.rdEvening).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.rlMorning).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlEvening).getVisibility());

        screen.findViewById(R.id.btnExpand3).performClick();
        ExpandDevotionalActivity expanded = open(ExpandDevotionalActivity.class, started(ExpandDevotionalActivity.class));
        assertEquals(devotional.strDevotionalEveningText, ((TextView) expanded.findViewById(R.id.txtExpandReadingText)).getText().toString());
        ShadowTextToSpeech speech = shadowOf(expanded.ttlSpeech);
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        expanded.findViewById(R.id.iSpeech).performClick();
        assertEquals(devotional.strDevotionalEveningText, speech.getLastSpokenText());

        screen.findViewById(R.id.btnAction).performClick();
        choose("Save as Today's Devotional");
        toast("Devotional has been saved for viewing later.");
        screen.findViewById(R.id.btnAction).performClick();
        choose("Share");
        Intent share = shared();
        assertEquals("Evening Devotional for Today from Daily Bible Scriptures App", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(devotional.strDevotionalEveningText));

        SQLiteDatabase db = database();
        db.execSQL("update TodayDevotional set DevotionalEveningText = 'Saved evening'");
        db.close();
        shadowOf(main).clickMenuItem(R.id.mnuTodaysDevotional);
        Devotional saved = (Devotional) started(DevotionalMainActivity.class).getSerializableExtra("DevotionalData");
        assertEquals(devotional.iDevotionalID, saved.iDevotionalID);
        assertEquals("Saved evening", saved.strDevotionalEveningText);
    }
}
