/*
 * Checks rules shared by several screens, each driven along the same path. An intent is built by a
 * helper, the screen is opened or taken through a pause and resume, and then an action-menu entry
 * is chosen. Outcomes are read back from SQLite row counts, the latest toast, the text handed to
 * the shadowed TextToSpeech, the interstitial counter in default shared preferences, and the
 * activities started.
 */
package com.mivetor.bibledaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the screens rest on, across the screens that each carry their own copy of them. */
public class RulesTest extends ServiceTest {

    /**
     * Opens and closes its own handle on each call so a count can sit between screen actions. The
     * table name is concatenated into the SQL, so only the fixed names in this file are passed.
     */
    private int count(String table) {
        SQLiteDatabase db = database();
        Cursor c = db.rawQuery("select count(*) from " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    private void insertOtherDay(String table) {
        // Picks a day other than today: "1-1", or "2-1" when today is 1 January. Only DayMonth is
        // set, which leaves one stale row for the save checks.
        String other = PsalmTest.today().equals("1-1") ? "2-1" : "1-1";
        SQLiteDatabase db = database();
        db.execSQL("insert into " + table + " (DayMonth) values (?)", new Object[]{other});
        db.close();
    }

    private static void menu(Activity screen, String item) {
        screen.findViewById(R.id.btnAction).performClick();
        choose(item);
    }

    private static Intent psalm(String text) {
        return new Intent().putExtra("PsalmData", new Psalms(1, text, "1-6")).putExtra("Mode", "TodaysPsalm");
    }

    private static Intent quote(int id, int generalQuote, String text) {
        return new Intent().putExtra("QuoteData", new Quotes(id, text, generalQuote)).putExtra("Mode", "TodaysQuote");
    }

    private static Intent story(String text) {
        return new Intent().putExtra("StoryData", new Story(1, "Genesis", "Noah and the Ark", text, "story1.png")).putExtra("Mode", "TodaysStory");
    }

    private static Intent reading(String type) {
        return new Intent().putExtra("ReadingData", new Reading(2, "Micah 6:8", type)).putExtra("Mode", "GetNewReadingsbyFavourites");
    }

    @Test
    public void savingTodayInsertsWhenTodayHasNoRowAndOtherwiseLeavesASingleRow() throws Exception {
        launch();
        PsalmMainActivity psalm = open(PsalmMainActivity.class, psalm("Blessed is the man"));
        QuoteMainActivity quote = open(QuoteMainActivity.class, quote(2, 1, "I can do all things"));
        DevotionalMainActivity devotional = open(DevotionalMainActivity.class, new Intent()
                .putExtra("DevotionalData", new Devotional(1, "a", "b", "c", "d", "e", "f")));
        ReadingMainActivity reading = open(ReadingMainActivity.class, new Intent()
                .putExtra("ReadingData", new ReadingType(1, "Genesis", "John")).putExtra("Mode", "TodaysReading"));
        // Each entry holds a table, a screen and a menu label. A null label marks the reading
        // screen, whose action button saves with no menu.
        Object[][] saves = {{"TodayPsalm", psalm, "Save as Today's Psalm"}, {"TodayQuote", quote, "Save as Today's Quote"},
                {"TodayDevotional", devotional, "Save as Today's Devotional"}, {"TodayReading", reading, null}};
        for (Object[] save : saves) {
            insertOtherDay((String) save[0]);
            // Traced through: the stale row makes 1. The first save finds no row for today and
            // inserts, giving 2. The second save finds today's row and leaves a single row in the
            // table, giving 1.
            for (int expected : new int[]{2, 1}) {
                if (save[2] == null) {
                    reading.findViewById(R.id.btnAction).performClick();
                } else {
                    menu((Activity) save[1], (String) save[2]);
                }
                assertEquals((String) save[0], expected, count((String) save[0]));
            }
        }

        // Stories keep another rule: the second save is refused with its own toast, so the stale
        // row and today's row both stay and the count is 2.
        insertOtherDay("TodayStory");
        StoryMainActivity story = open(StoryMainActivity.class, story("God told Noah to build an ark."));
        menu(story, "Save as Today's Story");
        toast("Story has been saved for viewing later.");
        menu(story, "Save as Today's Story");
        toast("Story has been saved already.");
        assertEquals(2, count("TodayStory"));
    }

    @Test
    public void favouritesNeverHoldADuplicate() throws Exception {
        launch();
        // Quote 7 is added once as a general quote and once not. Each second add is refused, yet
        // the two flags make two distinct rows.
        for (Intent intent : new Intent[]{quote(7, 0, "Beloved, let us love one another"), quote(7, 1, "Beloved, let us love one another")}) {
            QuoteMainActivity screen = open(QuoteMainActivity.class, intent);
            menu(screen, "Add to Favourites");
            menu(screen, "Add to Favourites");
            toast("Quote already exists in the Favourites list");
        }
        assertEquals(2, count("QuoteFavourites"));

        // Likewise, reading 2 becomes a favourite once as "O" and once as "N", two rows in all.
        for (String type : new String[]{"O", "N"}) {
            ReadingSpecificMainActivity screen = open(ReadingSpecificMainActivity.class, reading(type));
            menu(screen, "Add to Favourites");
            toast("Reading is entered in the Favourites list.");
            menu(screen, "Add to Favourites");
            toast("Reading already exists in the Favourites list");
        }
        assertEquals(2, count("ReadingFavourites"));

        StoryMainActivity story = open(StoryMainActivity.class, story("God told Noah to build an ark."));
        menu(story, "Add to Favourites");
        menu(story, "Add to Favourites");
        toast("Story already exists in the Favourites list");
        assertEquals(1, count("StoryFavourites"));
    }

    /**
     * Checks that a long utterance was split: at least three pieces, joined back into the exact
     * text. Each piece after the first must start with a space, and each piece but the last must
     * be at least 3900 characters long. So the cuts fall just before a space, and the space
     * travels with the next piece.
     */
    private static void assertSpokenInPieces(String text, TextToSpeech engine) {
        List<String> pieces = shadowOf(engine).getSpokenTextList();
        assertTrue(pieces.size() >= 3);
        assertEquals(text, String.join("", pieces));
        for (int i = 0; i < pieces.size(); i++) {
            if (i > 0) {
                assertTrue(pieces.get(i).startsWith(" "));
            }
            if (i < pieces.size() - 1) {
                assertTrue(pieces.get(i).length() >= 3900);
            }
        }
    }

    @Test
    public void longTextIsReadAloudInPiecesCutAtSpacesInOrderWithNothingLost() throws Exception {
        StringBuilder words = new StringBuilder("Begin");
        // Appends words until the text reaches 9000 characters: " and the LORD spoke" when i is a
        // multiple of 7, otherwise " word", plus "s" when i is a multiple of 5. So i = 0 adds "
        // and the LORD spokes", and single spaces run throughout for the splitter to cut at.
        for (int i = 0; words.length() < 9000; i++) {
            words.append(i % 7 == 0 ? " and the LORD spoke" : " word").append(i % 5 == 0 ? "s" : "");
        }
        String text = words.toString();

        PsalmMainActivity psalm = open(PsalmMainActivity.class, psalm(text));
        QuoteMainActivity quote = open(QuoteMainActivity.class, quote(1, 1, text));
        StoryMainActivity story = open(StoryMainActivity.class, story(text));
        for (Activity screen : new Activity[]{psalm, quote, story}) {
            menu(screen, "Read Aloud");
        }
        assertSpokenInPieces(text, psalm.ttlSpeech);
        assertSpokenInPieces(text, quote.ttlSpeech);
        // The story and reading headers count toward the text that is split.
        assertSpokenInPieces("The title of the story is Noah and the Ark\n\n" + text, story.ttlSpeech);

        ReadingSpecificMainActivity longReading = open(ReadingSpecificMainActivity.class, new Intent()
                .putExtra("ReadingData", new Reading(2, text, "N")).putExtra("Mode", "GetNewReadingsbyFavourites"));
        menu(longReading, "Read Aloud");
        assertSpokenInPieces("This is reading from New Testament\n\n" + text, longReading.ttlSpeech);

        ExpandDevotionalActivity devotional = open(ExpandDevotionalActivity.class, new Intent().putExtra("TextData", text));
        // This screen takes its text as TextData and speaks from its iSpeech button rather than an
        // action menu.
        devotional.findViewById(R.id.iSpeech).performClick();
        assertSpokenInPieces(text, devotional.ttlSpeech);
    }

    @Test
    public void aTextWithNoSpaceAfterTheCutIsReadAloudToItsEnd() throws Exception {
        // Spoken texts of exactly 3900 characters: no space follows the first cut.
        String words = "and God remembered Noah ".repeat(200);
        String title = "The title of the story is Noah and the Ark\n\n";
        // The title is 44 characters, so the story text is cut to 3856 and the spoken whole is
        // exactly 3900, which must be spoken in full.
        String storyText = words.substring(0, 3900 - title.length());
        StoryMainActivity story = open(StoryMainActivity.class, story(storyText));
        menu(story, "Read Aloud");
        assertEquals(title + storyText, String.join("", shadowOf(story.ttlSpeech).getSpokenTextList()));

        String header = "This is reading from New Testament\n\n";
        // The header is 36 characters, so 3864 characters of reading text again make 3900 in all.
        String readingText = words.substring(0, 3900 - header.length());
        ReadingSpecificMainActivity reading = open(ReadingSpecificMainActivity.class, new Intent()
                .putExtra("ReadingData", new Reading(2, readingText, "N")).putExtra("Mode", "GetNewReadingsbyFavourites"));
        menu(reading, "Read Aloud");
        assertEquals(header + readingText, String.join("", shadowOf(reading.ttlSpeech).getSpokenTextList()));
    }

    /**
     * setup() creates, starts, resumes and shows the activity. pause() then resume() stand for
     * leaving the screen and coming back.
     */
    private static <T extends Activity> T leftAndResumed(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().pause().resume().get();
    }

    @Test
    public void readAloudStillSpeaksOnceTheScreenIsLeftAndResumed() throws Exception {
        // No init listener is fired in this test, yet speech after the pause and resume must still
        // reach the engine.
        PsalmMainActivity psalm = leftAndResumed(PsalmMainActivity.class, psalm("Blessed is the man"));
        menu(psalm, "Read Aloud");
        assertEquals("Blessed is the man", shadowOf(psalm.ttlSpeech).getLastSpokenText());
        QuoteMainActivity quote = leftAndResumed(QuoteMainActivity.class, quote(1, 1, "I can do all things"));
        menu(quote, "Read Aloud");
        assertEquals("I can do all things", shadowOf(quote.ttlSpeech).getLastSpokenText());
        StoryMainActivity story = leftAndResumed(StoryMainActivity.class, story("God told Noah to build an ark."));
        menu(story, "Read Aloud");
        assertEquals("The title of the story is Noah and the Ark\n\nGod told Noah to build an ark.", shadowOf(story.ttlSpeech).getLastSpokenText());
        ReadingSpecificMainActivity reading = leftAndResumed(ReadingSpecificMainActivity.class, reading("O"));
        menu(reading, "Read Aloud");
        // The reading text "Micah 6:8" loses its digits and is spoken as "Micah :" after the Old
        // Testament header.
        assertEquals("This is reading from Old Testament\n\nMicah :", shadowOf(reading.ttlSpeech).getLastSpokenText());
        ExpandDevotionalActivity devotional = leftAndResumed(ExpandDevotionalActivity.class, new Intent().putExtra("TextData", "The LORD is my shepherd"));
        devotional.findViewById(R.id.iSpeech).performClick();
        assertEquals("The LORD is my shepherd", shadowOf(devotional.ttlSpeech).getLastSpokenText());
    }

    @Test
    public void aListWhoseSetupFailsShowsItsToastAndOutlivesPauseAndResume() {
        String[] names = {"Psalm", "Quote", "Reading", "Story"};
        List<Class<? extends Activity>> lists = List.of(PsalmList.class, QuoteList.class, ReadingList.class, StoryList.class);
        for (int i = 0; i < names.length; i++) {
            // Opened without its extras, the list's setup fails.
            leftAndResumed(lists.get(i), new Intent());
            assertEquals("Error Showing " + names[i] + " List.", ShadowToast.getTextOfLatestToast());
        }
    }

    private int counter() {
        // The counter defaults to 0 when absent. It persists across opens within a test, so each
        // openAndClick continues from the previous count.
        return PreferenceManager.getDefaultSharedPreferences(app).getInt("InterstitialAdCounter", 0);
    }

    private void setCounter(int value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("InterstitialAdCounter", value).commit();
    }

    /** Opens the screen, lets its interstitial load and clicks its action button: an interstitial shown closes and reloads. */
    private int openAndClick(Class<? extends Activity> screen, Intent intent) {
        Activity activity = open(screen, intent);
        // The two idle() calls bracket the click, so queued work settles both before the click and
        // before the counter is read.
        idle();
        activity.findViewById(R.id.btnAction).performClick();
        idle();
        return counter();
    }

    @Test
    public void theInterstitialShowsOnTheFirstOpeningAndThenOnceACycle() throws Exception {
        assertEquals("shown at 0, then loaded twice", 2, openAndClick(PsalmMainActivity.class, psalm("Blessed")));
        setCounter(5);
        assertEquals("not shown at 5", 6, openAndClick(PsalmMainActivity.class, psalm("Blessed")));
        assertEquals("shown at 6, the count wraps to 1", 2, openAndClick(PsalmMainActivity.class, psalm("Blessed")));

        // Quotes run another cycle. At 6 the ad shows and the count climbs to 8 rather than
        // wrapping, and only opening at 10 wraps it to 1.
        setCounter(5);
        assertEquals(6, openAndClick(QuoteMainActivity.class, quote(1, 1, "quote")));
        assertEquals("shown at 6", 8, openAndClick(QuoteMainActivity.class, quote(1, 1, "quote")));
        setCounter(9);
        assertEquals(10, openAndClick(QuoteMainActivity.class, quote(1, 1, "quote")));
        assertEquals("the quote count wraps after 10", 1, openAndClick(QuoteMainActivity.class, quote(1, 1, "quote")));
    }

    @Test
    public void anEmptyAnswerFromTheServiceGivesTheNoResponseToast() throws Exception {
        Main2Activity main = launch();
        SQLiteDatabase db = database();
        // Id 99 is seeded into each favourites table, and each list fetch must then end in the
        // no-response toast.
        db.execSQL("insert into PsalmFavourites (PsalmNumber) values (99)");
        db.execSQL("insert into QuoteFavourites (QuoteID, GeneralQuote) values (99, 1)");
        db.execSQL("insert into StoryFavourites (BibleStoryID) values (99)");
        db.execSQL("insert into ReadingFavourites (BibleReadingID, ReadingType) values (99, 'O')");
        db.close();
        int[] unknownIds = {R.id.mnuFavouritePsalms, R.id.mnuFavouriteQuotes, R.id.mnuFavouriteStories, R.id.mnuFavouriteReadings};
        for (int entry : unknownIds) {
            noResponse(() -> shadowOf(main).clickMenuItem(entry));
        }
        // The gallery screen is expected to fetch on opening, so just opening it must give the
        // same toast.
        noResponse(() -> open(GalleryMainActivity.class, new Intent().putExtra("Type", "Nature")));

        // A service that answers with no JSON at all.
        String domainUrl = PreferenceManager.getDefaultSharedPreferences(app).getString("DomainUrl", "");
        // The altered DomainUrl stays in preferences for the rest of the test, so each of today's
        // entries and the wallpapers entry below request under it. An empty string is the fallback
        // when none is stored.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DomainUrl", domainUrl + "Missing/").commit();
        int[] todays = {R.id.mnuTodaysPsalm, R.id.mnuTodaysReading, R.id.mnuTodaysStory, R.id.mnuTodaysDevotional, R.id.mnuWallpapers};
        for (int entry : todays) {
            noResponse(() -> shadowOf(main).clickMenuItem(entry));
        }
    }

    private void noResponse(Runnable action) throws InterruptedException {
        // Toasts are reset first so one left from an earlier step cannot satisfy the check.
        // Afterwards the latest dialog must be closed and nothing may have started;
        // getNextStartedActivity removes what it returns, so each call sees only new starts.
        ShadowToast.reset();
        action.run();
        toast("No Response from server. Please try again later.");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anEmptyCriterionOrNoFavouritesFetchesNothing() throws Exception {
        Main2Activity main = launch();
        shadowOf(main).clickMenuItem(R.id.mnuPsalmsbyNumber);
        AlertDialog number = ShadowAlertDialog.getLatestAlertDialog();
        // The number dialog is confirmed empty, which must give a prompt toast instead of a fetch.
        number.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Please enter a Psalm number.", ShadowToast.getTextOfLatestToast());

        int[] entries = {R.id.mnuFavouritePsalms, R.id.mnuFavouriteQuotes, R.id.mnuFavouriteReadings, R.id.mnuFavouriteStories};
        String[] toasts = {"No Favourite Psalms saved yet.", "No Favourite Quotes saved yet.", "No Favourite Readings saved yet.",
                "No Favourite Stories saved yet."};
        for (int i = 0; i < entries.length; i++) {
            shadowOf(main).clickMenuItem(entries[i]);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // The number dialog is still the latest dialog, so none of the empty-favourites paths
        // opened a dialog. After idle(), nothing was started either.
        assertSame("no progress dialog", number, ShadowDialog.getLatestDialog());
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
