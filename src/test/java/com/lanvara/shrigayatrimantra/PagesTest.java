/*
 * Drives the started main activity through its Repeat and Image Switching pages and its lyric
 * lines, then checks what shows: button text and colour, indicator views, the wallpaper resource,
 * the progress line, started activities and playback. Time moves only through AppHost.run, so each
 * timed effect is checked at a chosen moment instead of by waiting. Fragment and panel views are
 * read as static fields, so every test relies on start() having just built a fresh activity. The
 * time formatter is checked on its own.
 */
package com.lanvara.shrigayatrimantra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Repeat and Image Switching pages, the lyric pages' screens, and the time format. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * Text colour a repeat button takes while selected; the unselected ones stay black.
     */
    static final int ACTIVE = Color.parseColor("#9f000f");

    MPA app;

    @Before
    public void start() {
        // Runs before every test, so the static views read below belong to this activity.
        app = AppHost.start().get();
    }

    /**
     * Resource id of the drawable now on the wallpaper image, as reported by MainScreenTest.drawn.
     */
    int wallpaper() {
        return MainScreenTest.drawn(MPA.wallpaperImage);
    }

    @Test
    public void repeatPageSetsTheCountTheChantUses() {
        RepeatMantraFragment.repeatButton2.performClick();
        assertEquals(ACTIVE, RepeatMantraFragment.repeatButton2.getCurrentTextColor());
        assertEquals(Color.BLACK, RepeatMantraFragment.repeatButton1.getCurrentTextColor());
        assertEquals(View.VISIBLE, app.findViewById(R.id.v6).getVisibility());
        assertEquals(View.INVISIBLE, app.findViewById(R.id.v5).getVisibility());
        ChantFragment.playButton.performClick();
        // After 1.5 s of play the elapsed time reads 00:01 and the count reads 1 of 21.
        AppHost.run(1500);
        assertEquals("1 / 21 \t\t\t\t 00:01 / 04:54", PrimaryLyricsPanel.progressText.getText().toString());
    }

    @Test
    public void fourthRepeatButtonCycles51Then108ThenInfinity() {
        Button fourth = RepeatMantraFragment.repeatButton4;
        // The fourth click wraps back to 51; the infinite step keeps the count at 108 but moves
        // the index to 5 and sets the infinite flag.
        String[] texts = {"51", "108", "\u221E", "51"};
        int[] counts = {51, 108, 108, 51};
        int[] indexes = {3, 4, 5, 3};
        for (int i = 0; i < texts.length; i++) {
            fourth.performClick();
            assertEquals(texts[i], fourth.getText().toString());
            assertEquals(counts[i], RepeatMantraFragment.repeatCount);
            assertEquals(indexes[i], MPA.repeatIndex);
            assertEquals(i == 2, RepeatMantraFragment.infiniteRepeat);
            assertEquals(ACTIVE, fourth.getCurrentTextColor());
            assertEquals(View.VISIBLE, app.findViewById(R.id.v8).getVisibility());
        }
    }

    @Test
    public void imagePageStepsTheWallpaperAtTheChosenInterval() {
        app.findViewById(R.id.btn_imageswitch1).performClick();
        assertEquals(View.VISIBLE, app.findViewById(R.id.v1).getVisibility());
        assertEquals(View.INVISIBLE, app.findViewById(R.id.v3).getVisibility());
        AppHost.run(1000);
        // With a one-second interval the wallpaper moves one step per second: wall02, then wall03.
        assertEquals(R.drawable.wall02, wallpaper());
        AppHost.run(1000);
        assertEquals(R.drawable.wall03, wallpaper());
    }

    @Test
    public void fourthImageButtonCycles10Then15Then20ThenPaused() {
        Button fourth = app.findViewById(R.id.btn_imageswitch4);
        String[] texts = {"10", "15", "20"};
        for (int i = 0; i < texts.length; i++) {
            fourth.performClick();
            assertEquals(texts[i], fourth.getText().toString());
            // The interval grows 5000 ms per click: 10000, 15000, then 20000.
            assertEquals(10000 + 5000 * i, ImageSwitchFragment.intervalMillis);
            int shown = wallpaper();
            // Checking 100 ms before the interval and again at it pins the change to that exact
            // moment.
            AppHost.run(ImageSwitchFragment.intervalMillis - 100);
            assertEquals(shown, wallpaper());
            AppHost.run(100);
            assertFalse(shown == wallpaper());
        }
        fourth.performClick();
        assertEquals("||", fourth.getText().toString());
        int shown = wallpaper();
        // While paused ("||") a full minute passes with no change; the next click restarts at 10.
        AppHost.run(60000);
        assertEquals(shown, wallpaper());
        fourth.performClick();
        assertEquals("10", fourth.getText().toString());
    }

    @Test
    public void lyricPagesOpenTheirScreensAfterAnInterstitialShownOnceEach() {
        ChantFragment.playButton.performClick();
        TextView[] lines = {SecondaryLyricsPanel.lineOne, PrimaryLyricsPanel.lineTwo, SecondaryLyricsPanel.lineTwo};
        Class<?>[] screens = {LEA.class, LHA.class, LEA.class};
        for (int i = 0; i < lines.length; i++) {
            lines[i].performClick();
            // On the first two lines an interstitial is shown, so playback pauses and no screen
            // starts until 100 ms of looper time has run; the third line's interstitial was
            // already shown, so its screen opens at once.
            if (i < 2) {
                assertFalse(ChantFragment.mediaPlayer.isPlaying());
                assertNull(shadowOf(app).peekNextStartedActivity());
                AppHost.run(100);
            }
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertTrue(ChantFragment.mediaPlayer.isPlaying());
        }
        // Both interstitials must be recorded as shown.
        assertTrue(MA.shown2 && MA.shown3);
    }

    @Test
    public void lyricPagesOpenTheirScreensWhenTheInterstitialFailsToShow() throws Exception {
        ChantFragment.playButton.performClick();
        TextView[] lines = {SecondaryLyricsPanel.lineOne, PrimaryLyricsPanel.lineTwo};
        Class<?>[] screens = {LEA.class, LHA.class};
        for (int i = 0; i < lines.length; i++) {
            // Before each click the interstitial is made to fail; the screen still opens and the
            // chant resumes after 100 ms.
            AppHost.failToShow(app, "adInterstitialPrimary");
            lines[i].performClick();
            AppHost.run(100);
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertTrue(ChantFragment.mediaPlayer.isPlaying());
        }
    }

    @Test
    public void timeShowsHoursOnlyWhenThereAreAnyAndPadsToTwoDigits() {
        TimeFormatter formatter = new TimeFormatter();
        // 2555000 ms is 2555 s, that is 42 min 35 s; 3785000 ms is 3785 s, that is 1 h 3 min 5 s,
        // the only case where an hour field appears, and it is not padded.
        assertEquals("00:05", formatter.formatDuration(5000));
        assertEquals("42:35", formatter.formatDuration(2555000));
        assertEquals("1:03:05", formatter.formatDuration(3785000));
    }
}
