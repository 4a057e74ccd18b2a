/*
 * Drives the Bible story screens end to end against the local web service that ServiceTest starts.
 * It fetches today's story, saves it with its picture for offline use, adds it to favourites,
 * reads it aloud, shares it and translates it. Each step goes through the app's own menus and
 * buttons, then checks the intents the app starts, the toasts it shows and the text it puts on
 * screen. Device.settle waits for the background work in between. The first test keeps acting on
 * its first story screen after opening others, so the menu actions there apply to the story
 * fetched online.
 */
package com.mivetor.bibledaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import standin.Device;

public class StoryTest extends ServiceTest {

    /**
     * Reads the story text as displayed, which after a translation is the translated text rather
     * than the Story object's own.
     */
    private static String text(StoryMainActivity screen) {
        return ((TextView) screen.findViewById(R.id.txtExpandStoryText)).getText().toString();
    }

    private static String readAloud(StoryMainActivity screen) {
        // The shadow keeps the init listener the screen registered. Calling it with SUCCESS
        // reports the engine ready, as a device does once speech starts up, before Read Aloud is
        // chosen.
        ShadowTextToSpeech speech = shadowOf(screen.ttlSpeech);
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        screen.findViewById(R.id.btnAction).performClick();
        choose("Read Aloud");
        // The shadow records the text passed to speak, so the spoken sentence can be compared
        // without any audio.
        return speech.getLastSpokenText();
    }

    @Test
    public void todaysAndFavouriteStoriesAndTheStoryMenu() throws Exception {
        // Saving the story writes its picture to external storage, so the permission is granted up
        // front.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Main2Activity main = launch();
        shadowOf(main).clickMenuItem(R.id.mnuTodaysStory);
        Intent online = started(StoryMainActivity.class);
        assertEquals("TodaysStory", online.getStringExtra("Mode"));
        Story story = (Story) online.getSerializableExtra("StoryData");
        String host = PreferenceManager.getDefaultSharedPreferences(app).getString("Host", "");
        assertTrue(story.strImage, story.strImage.startsWith(host + "Images/AllBibleStoryImages/"));

        StoryMainActivity screen = open(StoryMainActivity.class, online);
        assertEquals("Book : " + story.strBookName, ((TextView) screen.findViewById(R.id.txtBookName)).getText().toString());
        assertEquals(story.strTitle, ((TextView) screen.findViewById(R.id.txtExpandStoryTitle)).getText().toString());
        assertEquals(story.strStoryText, text(screen));
        ImageView picture = screen.findViewById(R.id.imgStory);
        // The picture arrives in the background; settle idles the main looper for up to 20 seconds
        // until the drawable is set.
        assertTrue(Device.settle(() -> picture.getDrawable() != null));

        screen.findViewById(R.id.btnAction).performClick();
        choose("Save as Today's Story");
        toast("Story has been saved for viewing later.");
        // The saved file keeps the URL's last part: for .../Images/AllBibleStoryImages/story3.png
        // it is story3.png under StoryTodayImage. A non-zero length shows bytes were written, not
        // just an empty file created.
        String file = story.strImage.replace(host + "Images/AllBibleStoryImages/", "");
        File saved = new File(Environment.getExternalStorageDirectory(), "StoryTodayImage/" + file);
        assertTrue(saved.length() > 0);
        shadowOf(main).clickMenuItem(R.id.mnuTodaysStory);
        // While connected, asking for today's story again still yields the online URL, not the
        // saved file.
        assertTrue(((Story) started(StoryMainActivity.class).getSerializableExtra("StoryData")).strImage.startsWith(host));
        // With the network off, the same menu item must fall back to the saved story, whose
        // picture is the local file path.
        Device.network(false);
        shadowOf(main).clickMenuItem(R.id.mnuTodaysStory);
        Intent offline = started(StoryMainActivity.class);
        assertEquals(saved.getPath(), ((Story) offline.getSerializableExtra("StoryData")).strImage);
        StoryMainActivity savedScreen = open(StoryMainActivity.class, offline);
        assertEquals(story.strStoryText, text(savedScreen));
        ImageView savedPicture = savedScreen.findViewById(R.id.imgStory);
        assertTrue(Device.settle(() -> savedPicture.getDrawable() != null));
        // A new screen opened on the offline intent after the network returns must still show the
        // picture from the saved path.
        Device.network(true);
        ImageView recreatedPicture = open(StoryMainActivity.class, offline).findViewById(R.id.imgStory);
        assertTrue("the saved picture, once the network is back", Device.settle(() -> recreatedPicture.getDrawable() != null));

        // screen is still the online screen from the start, so favourites, read-aloud and share
        // act on the fetched story.
        screen.findViewById(R.id.btnAction).performClick();
        choose("Add to Favourites");
        toast("Story is entered in the Favourites list.");
        // Read aloud speaks a fixed lead-in, the title, a blank line and the text, in that order.
        assertEquals("The title of the story is " + story.strTitle + "\n\n" + story.strStoryText, readAloud(screen));
        screen.findViewById(R.id.btnAction).performClick();
        choose("Share");
        assertTrue(shared().getStringExtra(Intent.EXTRA_TEXT).startsWith("The title of the story is " + story.strTitle));

        shadowOf(main).clickMenuItem(R.id.mnuFavouriteStories);
        Intent list = started(StoryList.class);
        assertEquals("GetNewStoriesbyFavourites", list.getStringExtra("Mode"));
        // Each Robolectric test starts with fresh app data, so the favourites hold only the story
        // added above and exactly one entry is expected.
        ArrayList<Story> stories = (ArrayList<Story>) list.getSerializableExtra("StoryData");
        assertEquals(1, stories.size());
        assertEquals(story.iBibleStoryID, stories.get(0).iBibleStoryID);
        ListView rows = open(StoryList.class, list).getListView();
        assertEquals(story.strTitle, ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.txtExpandStoryLabel)).getText().toString());
        // getView with a null convertView builds a new row on each call; this second row is bound
        // to the same story, so its expand button opens it.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnExpand).performClick();
        Intent opened = started(StoryMainActivity.class);
        assertEquals("GetNewStoriesbyFavourites", opened.getStringExtra("Mode"));
        assertEquals(story.strTitle, ((Story) opened.getSerializableExtra("StoryData")).strTitle);
    }

    @Test
    public void aStoryIsTranslatedIntoTheChosenLanguageAndAnEmptyAnswerIsReported() throws Exception {
        // The Story is built here and opened in favourites mode, so the screen shows it as given
        // without fetching today's story.
        Story story = new Story(3, "Jonah", "Jonah and the Great Fish", "God sent Jonah to the city of Nineveh.", "story3.png");
        StoryMainActivity screen = open(StoryMainActivity.class, new Intent(app, StoryMainActivity.class)
                .putExtra("StoryData", story).putExtra("Mode", "GetNewStoriesbyFavourites"));
        screen.findViewById(R.id.btnTranslate).performClick();
        choose("French");
        // The local service answers a translation with the text prefixed by the target language in
        // brackets, e.g. [fr] God sent Jonah..., so the prefix shows which language arrived.
        assertTrue(Device.settle(() -> text(screen).startsWith("[fr] ")));
        screen.findViewById(R.id.btnTranslate).performClick();
        choose("German");
        assertTrue(Device.settle(() -> text(screen).startsWith("[de] ")));
        // The German text is the original with a single prefix, not [de] [fr] ..., so the second
        // translation starts from the untranslated story rather than from the French text on
        // screen.
        assertEquals("[de] " + story.strStoryText, text(screen));
        String speech = "[de] The title of the story is " + story.strTitle + "\n\n" + story.strStoryText;
        // Read aloud then speaks the translated sentence: one language prefix ahead of the whole
        // lead-in, title and text.
        assertEquals(speech, readAloud(screen));
        screen.findViewById(R.id.btnAction).performClick();
        choose("Share");
        // Sharing sends that same translated sentence, followed by a line that begins with App
        // Name.
        assertTrue(shared().getStringExtra(Intent.EXTRA_TEXT).startsWith(speech + "\n App Name"));

        // A story without text: its translation is empty, that of the title is not.
        StoryMainActivity untold = open(StoryMainActivity.class, new Intent(app, StoryMainActivity.class)
                .putExtra("StoryData", new Story(4, "Ruth", "Ruth and Naomi", "", "story1.png")).putExtra("Mode", "GetNewStoriesbyFavourites"));
        // The service answers empty text with an empty translation, which the screen must report
        // with the toast below.
        untold.findViewById(R.id.btnTranslate).performClick();
        choose("French");
        toast("No Response from server. Please try again later.");
        // After the failure, the latest dialog must be dismissed rather than left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
