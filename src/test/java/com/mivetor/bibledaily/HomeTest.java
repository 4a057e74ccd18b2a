package com.mivetor.bibledaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.Device;

public class HomeTest extends ServiceTest {
    private ServiceController<NotifyService> service;

    private TextView quote(Main2Activity main) {
        return main.findViewById(R.id.txtQuoteText);
    }

    @Test
    public void startCreatesTheTablesSchedulesTheAlarmAndShowsHome() throws Exception {
        Main2Activity main = launch();
        assertTrue(main.getSupportActionBar().isShowing());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frHome) instanceof HomeFragment);

        SQLiteDatabase db = database();
        Cursor tables = db.rawQuery("select name from sqlite_master where type = 'table' and name not like 'android%' order by name", null);
        List<String> names = new ArrayList<>();
        while (tables.moveToNext()) {
            names.add(tables.getString(0));
        }
        tables.close();
        db.close();
        assertEquals(Arrays.asList("PsalmFavourites", "QuoteFavourites", "ReadingFavourites", "StoryFavourites", "TodayDevotional",
                "TodayPsalm", "TodayQuote", "TodayReading", "TodayStory"), names);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void homeQuoteComesOnlineWhenANetworkComesThenFromTodayQuote() throws Exception {
        Device.network(false);
        Main2Activity main = launch();
        assertTrue(quote(main).getText().toString().contains("No network found"));

        Device.network(true);
        assertTrue(Device.settle(() -> !quote(main).getText().toString().contains("No network found")));
        String online = quote(main).getText().toString();
        assertTrue(online, online.matches(".*\\(.+ \\d+:\\d+\\)"));
        main.findViewById(R.id.fab).performClick();
        Intent opened = started(QuoteMainActivity.class);
        assertEquals("TodaysQuote", opened.getStringExtra("Mode"));
        assertEquals(online, ((Quotes) opened.getSerializableExtra("QuoteData")).strQuoteText);

        ContentValues row = new ContentValues();
        row.put("QuoteID", 99);
        row.put("PsalmText", "Saved quote");
        row.put("GeneralQuote", 1);
        row.put("DayMonth", PsalmTest.today());
        SQLiteDatabase db = database();
        db.insert("TodayQuote", null, row);
        db.close();
        Main2Activity again = launch();
        assertEquals("Saved quote", quote(again).getText().toString());
        again.findViewById(R.id.fab).performClick();
        assertEquals(99, ((Quotes) started(QuoteMainActivity.class).getSerializableExtra("QuoteData")).iQuotesID);
    }

    @Test
    public void bannersShowWhileAdsAreNotRemovedAndHideOnceTheyAre() throws Exception {
        Main2Activity main = launch();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.reAdview).getVisibility());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("InAppRemovedAds", "1").commit();
        Main2Activity removed = launch();
        assertEquals(View.GONE, removed.findViewById(R.id.reAdview).getVisibility());
        PsalmMainActivity psalm = open(PsalmMainActivity.class, new Intent(app, PsalmMainActivity.class)
                .putExtra("PsalmData", new Psalms(1, "Blessed is the man", "1")).putExtra("Mode", "TodaysPsalm"));
        assertEquals(View.GONE, psalm.findViewById(R.id.reAdview).getVisibility());
    }

    @Test
    public void settingsChangeTheFontAndTheNotificationMode() throws Exception {
        shadowOf(launch()).clickMenuItem(R.id.mnuSettings);
        AboutPrefsActivity settings = open(AboutPrefsActivity.class, started(AboutPrefsActivity.class));
        assertEquals("Version 4.2", settings.findPreference("AppName").getSummary().toString());
        ((ListPreference) settings.findPreference("FontType")).setValue("4");
        ((ListPreference) settings.findPreference("FontSize")).setValue("20");
        ((ListPreference) settings.findPreference("ModeType")).setValue("3");

        Main2Activity main = launch();
        Typeface mono = Typeface.createFromAsset(app.getAssets(), "fonts/mono.ttf");
        assertEquals(shadowOf(mono).getFontDescription().getFamilyName(), shadowOf(quote(main).getTypeface()).getFontDescription().getFamilyName());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, app.getResources().getDisplayMetrics()), quote(main).getTextSize(), 0.01);

        Notification notification = dailyNotification();
        assertTrue(Arrays.equals(new long[]{1000, 1000, 1000, 1000, 1000}, notification.vibrate));
    }

    private static void textSizes(View view, List<Float> sizes) {
        if (view instanceof TextView) {
            sizes.add(((TextView) view).getTextSize());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            textSizes(((ViewGroup) view).getChildAt(i), sizes);
        }
    }

    @Test
    public void onALargeScreenEveryTextOfTheSettingsTakesTheLargeTheme() {
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-mdpi");
        AboutPrefsActivity settings = open(AboutPrefsActivity.class, new Intent());
        List<Float> sizes = new ArrayList<>();
        textSizes(settings.getWindow().getDecorView(), sizes);
        float large = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, settings.getResources().getDisplayMetrics());
        assertEquals(Collections.nCopies(sizes.size(), large), sizes);
    }

    /** The daily alarm's broadcast and the service it starts; the one notification it posts. */
    private Notification dailyNotification() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        alarm.operation.send();
        idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NotifyService.class.getName(), start.getComponent().getClassName());
        service = Robolectric.buildService(NotifyService.class, start).create().startCommand(0, 1);
        List<Notification> posted = notifications().getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void dailyNotificationFollowsModeTypeOpensHomeAndStopsOnItsBroadcast() throws Exception {
        launch();
        Notification silent = dailyNotification();
        assertEquals("Today's Quote", silent.extras.getString(Notification.EXTRA_TITLE));
        assertNull(silent.vibrate);
        assertNull(silent.sound);
        Intent tap = shadowOf(silent.contentIntent).getSavedIntent();
        assertEquals(Main2Activity.class.getName(), tap.getComponent().getClassName());

        app.sendBroadcast(new Intent(NotifyService.ACTION).putExtra(NotifyService.STOP_SERVICE_BROADCAST_KEY, NotifyService.RQS_STOP_SERVICE));
        idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(0, notifications().size());
        service.destroy();

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ModeType", "4").commit();
        assertTrue(dailyNotification().sound != null);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ModeType", "1").commit();
        Robolectric.buildService(NotifyService.class).create().startCommand(0, 2);
        assertEquals(0, notifications().size());
    }
}
