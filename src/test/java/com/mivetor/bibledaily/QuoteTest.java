/*
 * Checks the quote features the way PsalmTest checks psalms. Menu clicks on the main screen are
 * captured as intents whose Mode and QuoteData extras are asserted. QuoteList and
 * QuoteMainActivity are then opened on such intents to check rows and the action menu, while
 * favourites and today's quote are seeded or read in SQLite through database().
 */
package com.mivetor.bibledaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

public class QuoteTest extends ServiceTest {

    /**
     * Maps a list intent's QuoteData to quote ids in list order. It is static because it uses no
     * test state.
     */
    private static List<Integer> listed(Intent list) {
        List<Integer> ids = new ArrayList<>();
        for (Quotes q : (ArrayList<Quotes>) list.getSerializableExtra("QuoteData")) {
            ids.add(q.iQuotesID);
        }
        return ids;
    }

    @Test
    public void everyQuoteSearchListsTheServicesQuotesAndARowOpensOne() throws Exception {
        Main2Activity main = launch();
        shadowOf(main).clickMenuItem(R.id.mnuQuotesfromCategory);
        choose("Love");
        Intent list = started(QuoteList.class);
        assertEquals("QuotesfromCategory", list.getStringExtra("Mode"));
        assertEquals(Arrays.asList(7, 8), listed(list));

        QuoteList screen = open(QuoteList.class, list);
        ListView rows = screen.getListView();
        // Row 1 is quote 8. Its text view, which shares its id with the psalm rows, shows the
        // quote followed by its reference in parentheses.
        assertEquals("Charity suffereth long, and is kind. (1 Corinthians 13:4)",
                ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.txtPsalmItemText)).getText().toString());
        // The expand button passes both the row's quote and the list's Mode on to
        // QuoteMainActivity.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.btnExpand).performClick();
        Intent opened = started(QuoteMainActivity.class);
        assertEquals(8, ((Quotes) opened.getSerializableExtra("QuoteData")).iQuotesID);
        assertEquals("QuotesfromCategory", opened.getStringExtra("Mode"));

        shadowOf(main).clickMenuItem(R.id.mnuQuotesbySpeech);
        Intent listen = shadowOf(app).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
        shadowOf(main).receiveResult(listen, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("renew their strength"))));
        Intent bySpeech = started(QuoteList.class);
        assertEquals("GetNewQuotesbySpeech", bySpeech.getStringExtra("Mode"));
        assertEquals(Arrays.asList(9), listed(bySpeech));

        SQLiteDatabase db = database();
        // The two favourites differ in GeneralQuote, 1 and 0, and both must be listed, so that
        // flag does not filter the favourites list.
        db.execSQL("insert into QuoteFavourites (QuoteID, GeneralQuote) values (5, 1), (7, 0)");
        db.close();
        shadowOf(main).clickMenuItem(R.id.mnuFavouriteQuotes);
        Intent favourites = started(QuoteList.class);
        assertEquals("GetQuotesbyFavourites", favourites.getStringExtra("Mode"));
        assertEquals(Arrays.asList(5, 7), listed(favourites));
    }

    @Test
    public void quoteMenuSavesFavoursReadsAloudAndShares() throws Exception {
        launch();
        Quotes quote = new Quotes(4, "The LORD is my light and my salvation; whom shall I fear? (Psalm 27:1)", 1);
        // The QuoteType extra "1" goes alongside a Quotes whose third argument is also 1, and the
        // favourites row checked below must carry GeneralQuote 1.
        QuoteMainActivity screen = open(QuoteMainActivity.class, new Intent(app, QuoteMainActivity.class)
                .putExtra("QuoteData", quote).putExtra("QuoteType", "1").putExtra("Mode", "TodaysQuote"));
        assertEquals(quote.strQuoteText, ((TextView) screen.findViewById(R.id.txtExpandReadingText)).getText().toString());
        screen.findViewById(R.id.btnAction).performClick();
        choose("Save as Today's Quote");
        toast("Quote has been saved for viewing later.");
        SQLiteDatabase db = database();
        // TodayQuote keeps the quote text in a column named PsalmText, keyed by the same DayMonth
        // format that today() builds.
        Cursor saved = db.rawQuery("select QuoteID, PsalmText from TodayQuote where DayMonth = ?", new String[]{PsalmTest.today()});
        assertTrue(saved.moveToFirst());
        assertEquals(4, saved.getInt(0));
        assertEquals(quote.strQuoteText, saved.getString(1));
        saved.close();

        screen.findViewById(R.id.btnAction).performClick();
        choose("Add to Favourites");
        toast("Quote is entered in the Favourites list.");
        Cursor favourite = db.rawQuery("select QuoteID, GeneralQuote from QuoteFavourites", null);
        assertTrue(favourite.moveToFirst());
        assertEquals(4, favourite.getInt(0));
        assertEquals(1, favourite.getInt(1));
        favourite.close();
        db.close();
        // QuoteFavourites already holds quote 4 as a general quote, so a second add must be
        // refused.
        screen.findViewById(R.id.btnAction).performClick();
        choose("Add to Favourites");
        toast("Quote already exists in the Favourites list");

        ShadowTextToSpeech speech = shadowOf(screen.ttlSpeech);
        // Init is fired by hand, and Read Aloud must then speak the quote text unchanged,
        // reference included.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        screen.findViewById(R.id.btnAction).performClick();
        choose("Read Aloud");
        assertEquals(quote.strQuoteText, speech.getLastSpokenText());

        screen.findViewById(R.id.btnAction).performClick();
        choose("Share");
        assertTrue(shared().getStringExtra(Intent.EXTRA_TEXT).startsWith(quote.strQuoteText + "\n"));
    }
}
