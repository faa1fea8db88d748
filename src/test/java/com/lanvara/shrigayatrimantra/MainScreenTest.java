/*
 * Checks the main screen's extras after AppHost.start: the opening state, the lamp, the temple
 * bell, the bell and conch icons, the flower shower, phone calls, Back, and coming back. Views are
 * checked by visibility, by the drawable resource they were built from and by their running
 * animation. Players are read from ChantFragment's statics or, for MPA's private ones, by
 * reflection through AppHost. Each player reports the 14000 ms length AppHost sets.
 */
package com.lanvara.shrigayatrimantra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The main screen: start, lamp, bells, conch, flowers, phone calls, Back and return. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    ActivityController<MPA> controller;
    MPA app;

    @Before
    public void start() {
        controller = AppHost.start();
        app = controller.get();
    }

    /**
     * Resource id the view's background drawable was created from; it tells which image a button
     * or icon shows.
     */
    static int drawn(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    /**
     * The pager opens on the Home page, the wallpaper starts at wall01, and a banner ad view sits
     * in its container.
     */
    @Test
    public void startOpensHomeOverTheWallpaperWithIntroBannerAndNotification() {
        ViewPager pager = app.findViewById(R.id.pager);
        assertEquals("Home", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        assertEquals(R.drawable.wall01, drawn(MPA.wallpaperImage));
        for (int id : new int[]{R.id.bellicon, R.id.bellicon1, R.id.shankhicon, R.id.flowericon}) {
            assertEquals(View.VISIBLE, app.findViewById(id).getVisibility());
        }
        assertTrue(((FrameLayout) app.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);
        // Notification id 1 carries the app name and text, and tapping it opens MPA.
        Notification notification = shadowOf(notifications()).getNotification(1);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.str_nct), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MPA.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void lampShowsCirclingFlameAndGoesAway() {
        View lampIcon = app.findViewById(R.id.lamp_icon);
        lampIcon.performClick();
        assertEquals(View.VISIBLE, MPA.lampButton.getVisibility());
        assertEquals(View.VISIBLE, MPA.flameButton.getVisibility());
        assertEquals(View.INVISIBLE, app.findViewById(R.id.flame_icon).getVisibility());
        assertEquals(R.drawable.img_lamp2, drawn(lampIcon));
        CircularMotionAnimation orbit = (CircularMotionAnimation) MPA.lampFlameLayout.getAnimation();
        // The flame circles at 0.3 of the screen width. At a quarter, half and three quarters of a
        // turn it sits left of, above and right of its start, within one pixel.
        float radius = Resources.getSystem().getDisplayMetrics().widthPixels * 0.3f;
        float[][] points = {{0.25f, -radius, 0}, {0.5f, 0, -radius}, {0.75f, radius, 0}};
        for (float[] point : points) {
            Transformation moved = new Transformation();
            orbit.applyTransformation(point[0], moved);
            float[] matrix = new float[9];
            moved.getMatrix().getValues(matrix);
            assertEquals(point[1], matrix[Matrix.MTRANS_X], 1);
            assertEquals(point[2], matrix[Matrix.MTRANS_Y], 1);
        }
        // The flame's background changes within 100 ms, so its frames are running.
        int frame = drawn(MPA.flameButton);
        AppHost.run(100);
        assertNotEquals(frame, drawn(MPA.flameButton));
        lampIcon.performClick();
        assertEquals(View.INVISIBLE, MPA.lampButton.getVisibility());
        assertEquals(View.INVISIBLE, MPA.flameButton.getVisibility());
        // A second tap hides lamp and flame, removes the orbit animation and restores the lamp
        // icon.
        assertNull(MPA.lampFlameLayout.getAnimation());
        assertEquals(R.drawable.img_lamp, drawn(lampIcon));
    }

    @Test
    public void templeBellSwingsAndLoopsUntilTappedAgain() {
        View bell = app.findViewById(R.id.btnBell);
        bell.performClick();
        assertEquals(View.VISIBLE, MPA.bellImage.getVisibility());
        assertNotNull(MPA.bellImage.getAnimation());
        assertEquals(R.drawable.img_s_bell_p, drawn(bell));
        // Running past the track's 14000 ms length shows the bell sound loops while the bell is
        // on.
        AppHost.run(AppHost.TRACK_MS + 500);
        assertTrue(ChantFragment.bellPlayer.isPlaying());
        bell.performClick();
        assertEquals(View.INVISIBLE, MPA.bellImage.getVisibility());
        assertFalse(ChantFragment.bellPlayer.isPlaying());
        assertEquals(R.drawable.img_s_bell, drawn(bell));
    }

    @Test
    public void bellAndConchIconsAnimateAndSound() throws Exception {
        String[] players = {"bellPlayer", "bellPlayer2", "conchPlayer"};
        int[] icons = {R.id.bellicon, R.id.bellicon1, R.id.shankhicon};
        for (int i = 0; i < icons.length; i++) {
            View icon = app.findViewById(icons[i]);
            // Each icon enters with an animation, and a tap replaces it with a new one and starts
            // that icon's own player.
            Animation slideIn = icon.getAnimation();
            icon.performClick();
            assertNotSame(slideIn, icon.getAnimation());
            assertTrue(players[i], AppHost.player(app, players[i]).isPlaying());
        }
    }

    @Test
    public void flowerShowerFallsClearsAndTakesTheNextFlower() {
        View icon = app.findViewById(R.id.flowericon);
        icon.performClick();
        // Only the even ids fl0 to fl50 are checked, and each one falls with the first flower
        // image.
        for (int i = 0; i <= 50; i += 2) {
            View flower = app.findViewById(app.getResources().getIdentifier("fl" + i, "id", app.getPackageName()));
            assertEquals(View.VISIBLE, flower.getVisibility());
            assertEquals(R.drawable.fl01, drawn(flower));
            assertNotNull(flower.getAnimation());
        }
        // The second tap clears the shower and moves the icon to the next flower, which the third
        // tap's shower then uses.
        icon.performClick();
        assertEquals(View.INVISIBLE, app.findViewById(R.id.fl0).getVisibility());
        assertEquals(R.drawable.fl02, drawn(icon));
        icon.performClick();
        assertEquals(R.drawable.fl02, drawn(app.findViewById(R.id.fl50)));
    }

    @Test
    public void phoneCallPausesAllAudioAndIdleResumesIt() {
        ChantFragment.playButton.performClick();
        app.findViewById(R.id.btnBell).performClick();
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // Ringing and off-hook each pause the chant and the bell, and idle starts both again.
        for (int state : new int[]{TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK}) {
            shadowOf(telephony).setCallState(state);
            assertFalse(ChantFragment.mediaPlayer.isPlaying());
            assertFalse(ChantFragment.bellPlayer.isPlaying());
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
            assertTrue(ChantFragment.mediaPlayer.isPlaying());
            assertTrue(ChantFragment.bellPlayer.isPlaying());
        }
    }

    @Test
    public void backStopsSoundsResetsStateAndCancelsTheNotification() {
        ChantFragment.playButton.performClick();
        app.findViewById(R.id.btnBell).performClick();
        // After a repeat choice, Back stops every sound, clears the bell flag and puts the repeat
        // count at 11 and repeatIndex at 0. It also clears all notifications and finishes with the
        // slide-out exit animation.
        RepeatMantraFragment.repeatButton2.performClick();
        app.onBackPressed();
        assertFalse(ChantFragment.mediaPlayer.isPlaying());
        assertFalse(ChantFragment.bellPlayer.isPlaying());
        assertFalse(ChantFragment.bellRinging);
        assertEquals(11, RepeatMantraFragment.repeatCount);
        assertEquals(0, MPA.repeatIndex);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertTrue(app.isFinishing());
        assertEquals(R.anim.s_right_out, shadowOf(app).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void returningResumesChantAndBellThatWereOn() {
        ChantFragment.playButton.performClick();
        app.findViewById(R.id.btnBell).performClick();
        controller.pause().stop();
        // The players are paused by hand while MPA is stopped, so only the return path can have
        // them playing again.
        ChantFragment.mediaPlayer.pause();
        ChantFragment.bellPlayer.pause();
        controller.restart().resume();
        assertTrue(ChantFragment.mediaPlayer.isPlaying());
        assertTrue(ChantFragment.bellPlayer.isPlaying());
    }
}
