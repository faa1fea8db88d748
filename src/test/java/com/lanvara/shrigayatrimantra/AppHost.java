package com.lanvara.shrigayatrimantra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** Starts the app as a device would; the app's static state is reset first (it outlives a test). */
final class AppHost {
    static final int TRACK_MS = 14000;

    static ActivityController<MPA> start() {
        MA.shown1 = MA.shown2 = MA.shown3 = false;
        ChantFragment.trackNumber = 1;
        ChantFragment.trackIndex = 0;
        ChantFragment.elapsedOffset = 0;
        ChantFragment.isPlaying = ChantFragment.bellRinging = false;
        RepeatMantraFragment.repeatCount = 11;
        RepeatMantraFragment.clickCount = 0;
        RepeatMantraFragment.infiniteRepeat = false;
        MPA.repeatIndex = 0;
        MPA.elevenFlag = false;
        MPA.twentyOneFlag = MPA.twentyEightFlag = MPA.fiftyOneFlag = MPA.oneHundredEightFlag = MPA.repeatFlag = true;
        ImageSwitchFragment.intervalMillis = 5000;
        ImageSwitchFragment.wallpaperIndex = 0;
        DeviceWallpaper.wallpaper = null;
        // Every media source reports 14000 ms. That fixes the track length, the session total in
        // the progress text and the bell's loop length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        ActivityController<MPA> controller = Robolectric.buildActivity(MPA.class).setup();
        // EMULATE makes a call in a wrong player state act as on a device instead of failing the
        // test.
        shadowOf(ChantFragment.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Advances the main looper 2.5 s, so work posted at start-up has run before a test acts.
        run(2500);
        return controller;
    }

    /** One of MPA's private fields (its players, its interstitials). */
    static java.lang.reflect.Field field(String name) throws Exception {
        // getDeclaredField finds only fields declared in MPA itself, not in its superclasses.
        java.lang.reflect.Field field = MPA.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** One of MPA's own players (private fields: the bells, conch and background music). */
    static MediaPlayer player(MPA app, String name) throws Exception {
        return (MediaPlayer) field(name).get(app);
    }

    /** Puts in one of MPA's interstitials an ad that fails to show, as a spent or refused ad does. */
    static void failToShow(MPA app, String name) throws Exception {
        field(name).set(app, new InterstitialAd() {
            FullScreenContentCallback callback;

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                this.callback = callback;
            }

            @Override
            public void show(Activity activity) {
                // Posted, so the failure arrives on a later looper turn, after show() has
                // returned.
                new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToShowFullScreenContent(new AdError()));
            }
        });
    }

    static void run(long millis) {
        // idleFor moves the fake clock forward and runs every task that falls due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
