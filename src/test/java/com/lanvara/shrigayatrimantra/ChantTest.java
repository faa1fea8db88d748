/*
 * Drives the chant screen as a user would, by taps on ChantFragment's play button and the stop and
 * mini buttons, and by fake time on the main looper. It then reads the lyric lines and progress
 * text that ChantFragment writes into both lyrics panels. Each test starts from AppHost.start, so
 * timings count from a fresh session with a 14000 ms track.
 */
package com.lanvara.shrigayatrimantra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Chant (play, lyric marks, progress, pause, stop, end of a session, ∞) and the mini button. */
@RunWith(RobolectricTestRunner.class)
public class ChantTest {
    /**
     * The two colours a lyric line can have: LIT for the line being sung, DIM for the rest.
     */
    static final int LIT = Color.parseColor("#ff9f000f");
    static final int DIM = Color.parseColor("#bf000000");

    MPA app;

    @Before
    public void start() {
        app = AppHost.start().get();
    }

    static void assertLines(String one, int oneColor, String two, int twoColor, TextView lineOne, TextView lineTwo) {
        assertEquals(one, lineOne.getText().toString());
        assertEquals(oneColor, lineOne.getCurrentTextColor());
        assertEquals(two, lineTwo.getText().toString());
        assertEquals(twoColor, lineTwo.getCurrentTextColor());
    }

    void assertBothPages(int first, boolean firstLit, boolean secondCouplet) {
        int[] hindi = secondCouplet ? new int[]{R.string.ch3, R.string.ch4} : new int[]{R.string.ch1, R.string.ch2};
        int[] english = secondCouplet ? new int[]{R.string.ce3, R.string.ce4} : new int[]{R.string.ce1, R.string.ce2};
        // The second line's colour mirrors the first, so with first 1 exactly one line is lit,
        // while first 0 expects both dim, the state after stop.
        int one = firstLit ? LIT : DIM, two = first == 0 ? DIM : (firstLit ? DIM : LIT);
        assertLines(app.getString(hindi[0]), one, app.getString(hindi[1]), two, PrimaryLyricsPanel.lineOne, PrimaryLyricsPanel.lineTwo);
        assertLines(app.getString(english[0]), one, app.getString(english[1]), two, SecondaryLyricsPanel.lineOne, SecondaryLyricsPanel.lineTwo);
    }

    @Test
    public void playLightsTheLinesInTimeOnBothPagesAndCountsPlays() {
        ChantFragment.playButton.performClick();
        assertEquals(R.drawable.btn_pause, shadowOf(ChantFragment.playButton.getBackground()).getCreatedFromResId());
        // The switches come strictly after 3000, 7000 and 10400 ms, as the test below checks. So
        // 1500 falls in the first span and lights the first couplet's first line, and the later
        // runs land at 4500, 7500 and 11500 ms, one in each following span.
        AppHost.run(1500);
        assertBothPages(1, true, false);
        assertEquals(View.VISIBLE, PrimaryLyricsPanel.progressText.getVisibility());
        // 02:34 is the whole session: 11 plays of the 14000 ms track make 154 s. 1 / 11 is the
        // play number over the repeat count.
        assertEquals("1 / 11 \t\t\t\t 00:01 / 02:34", PrimaryLyricsPanel.progressText.getText().toString());
        assertEquals(PrimaryLyricsPanel.progressText.getText().toString(), SecondaryLyricsPanel.progressText.getText().toString());
        AppHost.run(3000);
        assertBothPages(1, false, false);
        AppHost.run(3000);
        assertBothPages(1, true, true);
        AppHost.run(4000);
        assertBothPages(1, false, true);
        // At 14500 ms the first play has ended and the second has started, so the play number and
        // track index have both moved on by one.
        AppHost.run(3000);
        assertEquals(2, ChantFragment.trackNumber);
        assertEquals(1, ChantFragment.trackIndex);
        assertTrue(ChantFragment.mediaPlayer.isPlaying());
        assertTrue(PrimaryLyricsPanel.progressText.getText().toString().startsWith("2 / 11 \t\t\t\t 00:"));

        ChantFragment.playButton.performClick();
        assertFalse(ChantFragment.mediaPlayer.isPlaying());
        assertEquals(R.drawable.btn_play, shadowOf(ChantFragment.playButton.getBackground()).getCreatedFromResId());
        ChantFragment.playButton.performClick();
        assertTrue(ChantFragment.mediaPlayer.isPlaying());

        // Stop rewinds everything: both lines dim on the first couplet, progress and mini button
        // hidden, play number back to 1.
        app.findViewById(R.id.btnStop).performClick();
        assertFalse(ChantFragment.mediaPlayer.isPlaying());
        assertBothPages(0, false, false);
        assertEquals(View.INVISIBLE, SecondaryLyricsPanel.progressText.getVisibility());
        assertEquals(View.INVISIBLE, app.findViewById(R.id.btnMini).getVisibility());
        assertEquals(1, ChantFragment.trackNumber);
    }

    /**
     * Pausing right after the start lets seeks alone set the position. At each mark the display
     * must still match one ms before and change one ms after, so each switch happens strictly past
     * its mark.
     */
    @Test
    public void lyricMarksAreStrictBounds() {
        ChantFragment.playButton.performClick();
        AppHost.run(100);
        ChantFragment.playButton.performClick();
        for (int mark : new int[]{3000, 7000, 10400}) {
            String before = seekAndRead(mark - 1);
            assertEquals("at " + mark, before, seekAndRead(mark));
            assertFalse("after " + mark, before.equals(seekAndRead(mark + 1)));
        }
    }

    /**
     * Seeks, lets the looper run 50 ms for the display to update, and folds line one's text and
     * both colours into one string for comparison.
     */
    static String seekAndRead(int position) {
        ChantFragment.mediaPlayer.seekTo(position);
        AppHost.run(50);
        return PrimaryLyricsPanel.lineOne.getText() + "/" + PrimaryLyricsPanel.lineOne.getCurrentTextColor()
                + "/" + PrimaryLyricsPanel.lineTwo.getCurrentTextColor();
    }

    @Test
    public void sessionEndsAfterRepeatCountPlays() {
        // A one-second track keeps the session short. Plays start at 0, 1000 … 10000 ms, so at
        // 10500 the eleventh is running and at 11500 the session of 11 is over.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ChantFragment.playButton.performClick();
        AppHost.run(10500);
        assertEquals(11, ChantFragment.trackNumber);
        assertTrue(ChantFragment.mediaPlayer.isPlaying());
        AppHost.run(1000);
        assertFalse(ChantFragment.mediaPlayer.isPlaying());
        assertFalse(ChantFragment.isPlaying);
        assertEquals(1, ChantFragment.trackNumber);
        assertEquals(R.drawable.btn_play, shadowOf(ChantFragment.playButton.getBackground()).getCreatedFromResId());
        assertEquals(app.getString(R.string.ce1), SecondaryLyricsPanel.lineOne.getText().toString());
        assertEquals(View.INVISIBLE, PrimaryLyricsPanel.progressText.getVisibility());
    }

    @Test
    public void infiniteModeKeepsPlayingAndWrapsTheTrackIndex() {
        // Three taps on the fourth repeat button switch to ∞, and the progress text then shows no
        // total after the play number.
        for (int i = 0; i < 3; i++) {
            RepeatMantraFragment.repeatButton4.performClick();
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ChantFragment.playButton.performClick();
        // 12500 ms of one-second plays puts the 13th play on, and by then the track index has
        // wrapped back to 0. The clock starting 00:1 shows total elapsed time rather than the
        // position within a one-second play.
        AppHost.run(12500);
        assertEquals(13, ChantFragment.trackNumber);
        assertEquals(0, ChantFragment.trackIndex);
        assertTrue(ChantFragment.mediaPlayer.isPlaying());
        assertTrue(PrimaryLyricsPanel.progressText.getText().toString().startsWith("13 \t\t\t\t 00:1"));
    }

    @Test
    public void miniGoesHomeWhileTheChantGoesOn() {
        ChantFragment.playButton.performClick();
        View mini = app.findViewById(R.id.btnMini);
        assertEquals(View.VISIBLE, mini.getVisibility());
        mini.performClick();
        // The mini button starts the home screen, and 3000 ms later the chant is still playing.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        AppHost.run(3000);
        assertTrue(ChantFragment.mediaPlayer.isPlaying());
    }
}
