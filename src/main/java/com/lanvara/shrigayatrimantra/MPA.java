/*
 * Runs the main chant screen. It holds a ViewPager of pages, bell, conch and flower-shower
 * buttons, and looping background sounds. A wallpaper tap opens a touch menu that saves the
 * current mantra track as a ringtone, alarm, notification or contact tone, or sets the current
 * slideshow image as the wallpaper. Control goes from that tap through an optional interstitial ad
 * to the touch dialog, then through the runtime and write-settings permission checks, to a set-as
 * dialog whose Yes button copies the raw audio into MediaStore. Playback state is shared through
 * static fields here and in ChantFragment, RepeatMantraFragment and ImageSwitchFragment. So each
 * dialog pauses the slideshow, banner and sounds when it opens and restarts them when it closes.
 */
package com.lanvara.shrigayatrimantra;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.VideoController;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Activity that owns the chant screen, its ads, its dialogs and the five MediaPlayers it creates
 * in onCreate. It also resets the static repeat and background-music state on back and on destroy,
 * so the next launch starts at 11 repeats with no background music.
 */
public class MPA extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Filled only by setWallpaper from the display size and used as the target size of the scaled
     * wallpaper bitmap. Both stay 0 until that method has read the display.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Colour of the PagerTabStrip indicator under the selected page title, applied once in
     * onCreate.
     */
    int indicatorColor = Color.rgb(126, 57, 34);
    /**
     * SystemClock.elapsedRealtime() of the last wallpaper tap that was accepted. A tap within 1000
     * ms of it is ignored, and ignored taps do not move this value.
     */
    private long lastClickTime = 0;

    FrameLayout adContainer;
    private com.google.android.gms.ads.AdView bannerAd;
    /**
     * Interstitial shared by openLeaScreen and openLhaScreen. It is null when no ad has loaded,
     * when loading failed, or after it has been shown or has failed to show, so callers read null
     * as "open the screen directly".
     */
    private InterstitialAd adInterstitialPrimary;
    /**
     * Interstitial shown only before the touch dialog, in showAdThenTouchDialog. It is set to null
     * after use and not reloaded in this class.
     */
    private InterstitialAd adInterstitialSecondary;
    /**
     * The native ad now shown in the set-as dialog. The load callback destroys the previous one
     * before replacing it, and onDestroy destroys whichever is left.
     */
    private com.google.android.gms.ads.nativead.NativeAd nativeAd;
    private FrameLayout nativeAdContainer;

    /**
     * Each dialog is rebuilt on every show and held in a field so its button listeners, and
     * onActivityResult for the contact path, can dismiss it later.
     */
    private Dialog permissionDeniedDialog, setAsDialog, touchDialog, settingsDialog;

    private Button bellIcon, bellIcon2;
    private Animation bellAnim, bellAnim2;
    private Animation bellSlideAnim, bellSlideAnim2;

    private Button shankhIcon;
    private Animation shankhAnim;
    /**
     * conchPlayer, bellPlayer and bellPlayer2 are created in onCreate and released in onDestroy.
     * The two bell icons each get their own player, so each starts its own copy of the bell sound.
     */
    private MediaPlayer conchPlayer, bellPlayer, bellPlayer2;

    private Button flowerIcon;
    private Animation flowerRotateAnim;
    /**
     * Both arrays hold 51 slots that match the layout ids fl0 to fl50. Every flower loop runs i
     * from 0 to 50 inclusive, which stays inside them.
     */
    private Animation[] flowerAnims = new Animation[51];
    private Button[] flowerButtons = new Button[51];
    private RelativeLayout flowerArea;
    /**
     * Horizontal and vertical travel in pixels for the falling flowers, taken from the flower area
     * minus one icon. They are recomputed only when flowerAnimCount is even, which with 51
     * increments per shower is every other shower.
     */
    private int flowerSpanX, flowerSpanY;
    /**
     * Both are the _50sdp dimension in pixels and are taken off the flower area size, so a flower
     * moved the full span still fits inside the area.
     */
    private float iconWidth, iconHeight;
    /**
     * Incremented once per flower in each shower, 51 per call, so its parity flips after each
     * shower: 0 before the first, 51 before the second, 102 before the third.
     */
    private int flowerAnimCount;
    /**
     * Toggle for the flower icon: false means the next tap starts a shower, true means the next
     * tap clears the flowers.
     */
    private boolean flowerOpen = false;
    /**
     * Picks drawable fl01 to fl06 for values 0 to 5. The click handler advances it after each
     * shower and wraps 6 back to 0, so resetFlowers already shows the next style on the icon.
     */
    private int flowerStyle = 0;
    int spareIndex = 0;
    private boolean flowerSpinning = false;

    /**
     * Static handles to views of this activity, assigned in onCreate. Being static, they keep
     * pointing at the last created instance's views until onCreate runs again.
     */
    public static ImageView bellImage;
    public static LinearLayout lampFlameLayout;
    public static Button lampButton, flameButton;
    public static ImageView wallpaperImage;
    /**
     * Set in startIntroAnimations to post the delayed intro slide-in. Because the activity is
     * created on the main thread, the Handler is bound to the main looper.
     */
    private Handler handler;

    /**
     * Requested together with request code 2 by the ringtone, alarm, contact and notification
     * buttons on API 23 and up. All five must be granted before any of those four options goes on.
     * The wallpaper option skips this check.
     */
    private static final String[] requiredPermissions = {
            android.Manifest.permission.WRITE_CONTACTS,
            android.Manifest.permission.READ_CONTACTS,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Which touch-dialog option is in progress: 1 ringtone, 2 alarm tone, 3 contact ringtone, 4
     * notification tone, 5 wallpaper. It is static and set before the permission checks, so it
     * still holds its value when the user taps again after granting permissions.
     */
    private static int setAsType;

    ViewPager pager;

    private NotificationManager notificationManager;
    private TelephonyManager telephonyManager;
    private Configuration configuration;
    /**
     * Set in onCreate to a dark red and to black. The highlightRepeat methods give the selected
     * repeat button activeColor and the other three inactiveColor.
     */
    private int activeColor, inactiveColor;

    private Spinner bgmSpinner;
    private String selectedBgm;
    /**
     * 0 for none, 1 for rain, 2 for shruti. Every resume block reads it to restart the matching
     * loop. It is static so the settings spinner can restore it, and back and destroy reset it to
     * 0.
     */
    private static int bgmIndex;
    private Spinner repeatSpinner;
    private String selectedRepeat;
    /**
     * Settings-spinner position of the repeat choice: 0 for 11, 1 for 21, 2 for 28, 3 for 51, 4
     * for 108, 5 for infinite. It is restored into the spinner each time the settings dialog
     * opens.
     */
    static int repeatIndex;
    /**
     * Each flag is true while its option is not the active choice. Picking an option whose flag is
     * true resets progress and makes it active. elevenFlag starts false, matching repeatIndex 0,
     * which already stands for 11 repeats.
     */
    static boolean twentyOneFlag = true, twentyEightFlag = true, fiftyOneFlag = true, oneHundredEightFlag = true, repeatFlag = true, elevenFlag;

    /**
     * Parallel to mantraNames. Both are indexed by ChantFragment.trackIndex to pick the raw track
     * to save and its output file name.
     */
    private int[] mantraRawIds = {
            R.raw.g_mantra,
            R.raw.g_mantra2
    };
    /**
     * Both entries are the same text, so either track is written to the same .mp3 name. A later
     * save replaces the earlier file in that folder.
     */
    private String[] mantraNames = {
            "Gayatri Mantra",
            "Gayatri Mantra"
    };

//    Background Music
    private MediaPlayer rainPlayer;
    /**
     * rainPlayer and sruthiPlayer are restarted from their completion listeners in onCreate, so
     * each plays in a loop until it is paused or stopped.
     */
    private MediaPlayer sruthiPlayer;
    private boolean rainPlaying = false;
    private boolean sruthiPlaying = false;
    /**
     * Built once in onCreate and reused for the banner and both interstitial loads, so any load
     * made before onCreate has built it would pass null.
     */
    private com.google.android.gms.ads.AdRequest adRequest;

    /**
     * Every permission must be PackageManager.PERMISSION_GRANTED. An empty list counts as granted.
     */
    private boolean hasPermissions(Context context, String... permissions) {
        // Checking stops at the first permission that is not granted and returns false without
        // checking the rest.
        for (String i : permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, i) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private boolean isNetworkAvailable() {
        // Reports false when there is no ConnectivityManager or no active network. Ads are loaded
        // only when this reports true.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            isConnected = info != null && info.isConnected();
        }
        return isConnected;
    }

    private void loadBannerAd() {
        // The size has to be set on the AdView before loadAd. The AdView was created in onCreate
        // without one.
        com.google.android.gms.ads.AdSize adSize = buildAdSize();
        bannerAd.setAdSize(adSize);
        bannerAd.loadAd(adRequest);
    }

    private com.google.android.gms.ads.AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts pixels to density-independent units for the adaptive banner width. For example,
        // 1080 px at density 2.625 gives 411.4, truncated to 411.
        int adWidth = (int) (widthPixels / density);
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadInterstitialAdPrimary() {
        // The callbacks only store or clear the field. Nothing is shown here; openLeaScreen and
        // openLhaScreen decide when to show it.
        InterstitialAd.load(this, getResources().getString(R.string.interstitial_ad_id2), adRequest, new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError interstitialAdError) {
                adInterstitialPrimary = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                adInterstitialPrimary = interstitialAd;
            }
        });
    }

    private void loadInterstitialAdSecondary() {
        // Same pattern as the primary load but with its own ad unit string. The result is used
        // only by showAdThenTouchDialog.
        InterstitialAd.load(this, getResources().getString(R.string.interstitial_ad_id3), adRequest, new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError interstitialAdError) {
                adInterstitialSecondary = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                adInterstitialSecondary = interstitialAd;
            }
        });
    }

    private void requestWriteSettingsPermission() {
        // Below API 23, or when the app can already write system settings, this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                Toast.makeText(this, "Please enable this permission for " + getApplicationInfo().loadLabel(getPackageManager()), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                // Request code 3 comes back to onActivityResult, which only shows a toast. The
                // user has to tap the option again to go on.
                startActivityForResult(intent, 3);
            }
        }
    }

    private void showSettingsDialog() {
        // Full-screen and not cancellable, so only the Done button closes it. Background music
        // keeps playing while it is open, so a new background choice can be heard at once.
        settingsDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        // FEATURE_NO_TITLE has to be requested before setContentView.
        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        settingsDialog.setContentView(R.layout.dlg_set);
        settingsDialog.setTitle("");
        settingsDialog.setCanceledOnTouchOutside(false);
        settingsDialog.setCancelable(false);
        settingsDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        settingsDialog.show();

        try {
//          Background Music
            bgmSpinner = settingsDialog.findViewById(R.id.bgm);
            // The saved choice is restored before the listener is attached. The listener then
            // works from the item text, not from this index.
            bgmSpinner.setSelection(bgmIndex);
            bgmSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The item text must match "None", "Rain" or "Shruti" exactly. Any other entry
                    // changes nothing.
                    selectedBgm = parent.getItemAtPosition(position).toString();
                    if (selectedBgm.equals("None")) {
                        if (rainPlayer != null && rainPlayer.isPlaying()) {
                            rainPlayer.pause();
                            rainPlaying = false;
                        }
                        if (sruthiPlayer != null && sruthiPlayer.isPlaying()) {
                            sruthiPlayer.pause();
                            sruthiPlaying = false;
                        }
                        bgmIndex = 0;
                    }
                    else if (selectedBgm.equals("Rain")) {
                        // The other loop is paused first, so at most one background loop plays at
                        // a time.
                        if (sruthiPlayer != null && sruthiPlayer.isPlaying()) {
                            sruthiPlayer.pause();
                            sruthiPlaying = false;
                        }
                        if (rainPlayer != null) {
                            rainPlayer.start();
                        }
                        // The flag and index are set even when the player is null. The resume
                        // blocks check for null again before starting it.
                        rainPlaying = true;
                        bgmIndex = 1;
                    }
                    else if (selectedBgm.equals("Shruti")) {
                        if (rainPlayer != null && rainPlayer.isPlaying()) {
                            rainPlayer.pause();
                            rainPlaying = false;
                        }
                        if (sruthiPlayer != null) {
                            sruthiPlayer.start();
                        }
                        sruthiPlaying = true;
                        bgmIndex = 2;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
//            Repeat Mantra
            repeatSpinner = settingsDialog.findViewById(R.id.rpl);
            // The saved repeat position is restored first. The flags then keep a re-report of the
            // same item from resetting progress.
            repeatSpinner.setSelection(repeatIndex);
            repeatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedRepeat = parent.getItemAtPosition(position).toString();
                    // Each branch writes the repeat count every time. Progress is reset, and the
                    // highlight and panel changed, only when that option's flag is true, meaning
                    // the choice actually changed.
                    if (selectedRepeat.equals("11 times")) {
                        RepeatMantraFragment.infiniteRepeat = false;
                        RepeatMantraFragment.repeatCount = 11;
                        if (elevenFlag) {
                            // Going back to track number 1 with a zero elapsed offset makes
                            // ChantFragment count the new target from its first repetition.
                            ChantFragment.trackNumber = 1;
                            ChantFragment.elapsedOffset = 0;
                            repeatIndex = 0;
                            elevenFlag = false;
                            twentyOneFlag = true;
                            twentyEightFlag = true;
                            fiftyOneFlag = true;
                            oneHundredEightFlag = true;
                            repeatFlag = true;
                            highlightRepeat11();
                            showPanel11();
                            RepeatMantraFragment.repeatButton1.setText("11");
                        }
                    }
                    else if (selectedRepeat.equals("21 times")) {
                        RepeatMantraFragment.infiniteRepeat = false;
                        RepeatMantraFragment.repeatCount = 21;
                        if (twentyOneFlag) {
                            ChantFragment.trackNumber = 1;
                            ChantFragment.elapsedOffset = 0;
                            repeatIndex = 1;
                            elevenFlag = true;
                            twentyOneFlag = false;
                            twentyEightFlag = true;
                            fiftyOneFlag = true;
                            oneHundredEightFlag = true;
                            repeatFlag = true;
                            highlightRepeat21();
                            showPanel21();
                            RepeatMantraFragment.repeatButton2.setText("21");
                        }
                    }
                    else if (selectedRepeat.equals("28 times")) {
                        RepeatMantraFragment.infiniteRepeat = false;
                        RepeatMantraFragment.repeatCount = 28;
                        if (twentyEightFlag) {
                            ChantFragment.trackNumber = 1;
                            ChantFragment.elapsedOffset = 0;
                            repeatIndex = 2;
                            elevenFlag = true;
                            twentyOneFlag = true;
                            twentyEightFlag = false;
                            fiftyOneFlag = true;
                            oneHundredEightFlag = true;
                            repeatFlag = true;
                            highlightRepeat28();
                            showPanel28();
                            RepeatMantraFragment.repeatButton3.setText("28");
                        }
                    }
                    else if (selectedRepeat.equals("51 times")) {
                        RepeatMantraFragment.infiniteRepeat = false;
                        RepeatMantraFragment.repeatCount = 51;
                        if (fiftyOneFlag) {
                            ChantFragment.trackNumber = 1;
                            ChantFragment.elapsedOffset = 0;
                            repeatIndex = 3;
                            elevenFlag = true;
                            twentyOneFlag = true;
                            twentyEightFlag = true;
                            fiftyOneFlag = false;
                            oneHundredEightFlag = true;
                            repeatFlag = true;
                            highlightRepeat51();
                            showPanelRepeat();
                            RepeatMantraFragment.repeatButton4.setText("51");
                            // 51, 108 and infinite all share the fourth repeat button and panel.
                            // clickCount 1, 2 or 0 tells them apart, and the button label shows
                            // the choice.
                            RepeatMantraFragment.clickCount = 1;
                        }
                    }
                    else if (selectedRepeat.equals("108 times")) {
                        RepeatMantraFragment.infiniteRepeat = false;
                        RepeatMantraFragment.repeatCount = 108;
                        if (oneHundredEightFlag) {
                            ChantFragment.trackNumber = 1;
                            ChantFragment.elapsedOffset = 0;
                            repeatIndex = 4;
                            elevenFlag = true;
                            twentyOneFlag = true;
                            twentyEightFlag = true;
                            fiftyOneFlag = true;
                            oneHundredEightFlag = false;
                            repeatFlag = true;
                            // 108 uses the same highlight as 51 because it shares the fourth
                            // button.
                            highlightRepeat51();
                            showPanelRepeat();
                            RepeatMantraFragment.repeatButton4.setText("108");
                            RepeatMantraFragment.clickCount = 2;
                        }
                    }
                    else if (selectedRepeat.equals("Repeat \u221E")) {
                        // repeatCount is left at its last value here. infiniteRepeat alone marks
                        // the endless mode.
                        RepeatMantraFragment.infiniteRepeat = true;
                        if (repeatFlag) {
                            ChantFragment.trackNumber = 1;
                            ChantFragment.elapsedOffset = 0;
                            repeatIndex = 5;
                            elevenFlag = true;
                            twentyOneFlag = true;
                            twentyEightFlag = true;
                            fiftyOneFlag = true;
                            oneHundredEightFlag = true;
                            repeatFlag = false;
                            highlightRepeat51();
                            showPanelRepeat();
                            RepeatMantraFragment.repeatButton4.setText("\u221E");
                            RepeatMantraFragment.clickCount = 0;
                        }
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

//        Done
        settingsDialog.findViewById(R.id.btndone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    settingsDialog.dismiss();
                    // The slideshow task was removed when the touch dialog opened. Posting it
                    // again with the normal interval restarts the image cycle one interval from
                    // now.
                    ImageSwitchFragment.handler.postDelayed(ImageSwitchFragment.slideshowTask, ImageSwitchFragment.intervalMillis);
                    if (bannerAd != null) {
                        bannerAd.resume();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void showPermissionDeniedDialog() {
        // Cancellable, unlike the other dialogs. The close icon only dismisses it, and the
        // settings button opens this app's system details screen first.
        permissionDeniedDialog = new Dialog(this);
        permissionDeniedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissionDeniedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        permissionDeniedDialog.setContentView(R.layout.dlg_naa);
        permissionDeniedDialog.setTitle("");
        permissionDeniedDialog.setCanceledOnTouchOutside(true);
        permissionDeniedDialog.setCancelable(true);
        permissionDeniedDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        permissionDeniedDialog.show();

        ImageView ivCan = permissionDeniedDialog.findViewById(R.id.ivC);
        ivCan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    permissionDeniedDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        permissionDeniedDialog.findViewById(R.id.btnS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    openAppSettings();
                    permissionDeniedDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Pauses rather than stops, and leaves bgmIndex and the ChantFragment playing flags as they
     * are, so every resume block can restart exactly what was playing. The bell and conch players
     * of this activity are not touched.
     */
    private void pauseAllMusic() {
//        Background Music
        if (rainPlayer != null && rainPlayer.isPlaying()) {
            rainPlayer.pause();
        }
        if (sruthiPlayer != null && sruthiPlayer.isPlaying()) {
            sruthiPlayer.pause();
        }

//        Mantra Sound
        if (ChantFragment.mediaPlayer != null && ChantFragment.mediaPlayer.isPlaying()) {
            ChantFragment.mediaPlayer.pause();
        }
        if (ChantFragment.bellPlayer != null && ChantFragment.bellPlayer.isPlaying()) {
            ChantFragment.bellPlayer.pause();
        }
    }
    /**
     * A ringing or off-hook call pauses every sound. A return to idle restarts the background loop
     * picked by bgmIndex and resumes chant and bell only if their ChantFragment flags are still
     * true.
     */
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            try {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    pauseAllMusic();
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    if (bgmIndex != 0) {
                        if (bgmIndex == 1 && rainPlayer != null) {
                            rainPlayer.start();
                        } else if (bgmIndex == 2 && sruthiPlayer != null) {
                            sruthiPlayer.start();
                        }
                    }
                    if (ChantFragment.isPlaying && ChantFragment.mediaPlayer != null) {
                        ChantFragment.mediaPlayer.start();
                    }
                    if (ChantFragment.bellRinging && ChantFragment.bellPlayer != null) {
                        ChantFragment.bellPlayer.start();
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    pauseAllMusic();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Binds each asset view to the NativeAdView and fills it, hiding assets the ad does not
     * supply.
     */
    private void populateNativeAdView(com.google.android.gms.ads.nativead.NativeAd nativeAd, NativeAdView adView) {
        try {
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            // Missing body, call to action, price, store, rating and advertiser are made
            // INVISIBLE, which keeps their layout space. A missing icon is made GONE, which frees
            // it.
            if (nativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }

            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }

            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }

            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }

            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
            // The ad is attached only after every asset view is registered and filled.
            adView.setNativeAd(nativeAd);
            new VideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        } catch (NullPointerException e) {
            // A missing view id in the ad layout ends up here, leaving the ad partly bound and not
            // attached.
            e.printStackTrace();
        }
    }

    /**
     * NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS open the settings screen as its own task that
     * does not stay in history or recents. Any failure to start it is only logged.
     */
    private void openAppSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses the banner and shows the confirm dialog for the option in setAsType. Each Yes branch
     * restarts the slideshow, banner and sounds except the contact path, which finishes in
     * onActivityResult.
     */
    private void showSetAsDialog() {
        try {
            if (bannerAd != null)
                bannerAd.pause();
            setAsDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            setAsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setAsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setAsDialog.setContentView(R.layout.dlg_set_as);
            setAsDialog.setTitle("");
            setAsDialog.setCanceledOnTouchOutside(false);
            setAsDialog.setCancelable(false);
            setAsDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            setAsDialog.show();
//      Native Ad
            nativeAdContainer = setAsDialog.findViewById(R.id.fl_adplaceholder);
            // The native ad area is shown and loaded only when a network is available. Otherwise
            // it is removed from the layout.
            if (isNetworkAvailable()) {
                nativeAdContainer.setVisibility(View.VISIBLE);
                loadNativeAd();
            } else {
                nativeAdContainer.setVisibility(View.GONE);
            }
            TextView tvSetAs = setAsDialog.findViewById(R.id.tvSetAs);
            // Values outside 1 to 5 leave the title text from the layout. The alarm title alone is
            // set to start gravity.
            if (setAsType == 1) {
                tvSetAs.setText(getResources().getString(R.string.set_as_ttl));
            } else if (setAsType == 2) {
                tvSetAs.setGravity(Gravity.START);
                tvSetAs.setText(getResources().getString(R.string.set_as_ttl2));
            } else if (setAsType == 3) {
                tvSetAs.setText(getResources().getString(R.string.set_as_ttl3));
            } else if (setAsType == 4) {
                tvSetAs.setText(getResources().getString(R.string.set_as_ttl4));
            } else if (setAsType == 5) {
                tvSetAs.setText(getResources().getString(R.string.set_as_ttl5));
            }
            // No cancels the option and restores everything paused before the touch dialog: the
            // slideshow, the banner, the selected background loop, and chant and bell if they were
            // playing.
            setAsDialog.findViewById(R.id.btnno).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        setAsDialog.dismiss();
                        ImageSwitchFragment.handler.postDelayed(ImageSwitchFragment.slideshowTask, ImageSwitchFragment.intervalMillis);
                        if (bannerAd != null) {
                            bannerAd.resume();
                        }
//                      Background Music
                        if (bgmIndex != 0) {
                            if (bgmIndex == 1 && rainPlayer != null) {
                                rainPlayer.start();
                            } else if (bgmIndex == 2 && sruthiPlayer != null) {
                                sruthiPlayer.start();
                            }
                        }
                        if (ChantFragment.isPlaying && ChantFragment.mediaPlayer != null) {
                            ChantFragment.mediaPlayer.start();
                        }
                        if (ChantFragment.bellRinging && ChantFragment.bellPlayer != null) {
                            ChantFragment.bellPlayer.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Yes does the chosen action with the current ChantFragment track. For options 1, 2
            // and 4 the toast appears only when saving returned true, but the dialog closes either
            // way.
            setAsDialog.findViewById(R.id.btnyes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (setAsType == 1) {
                            // The argument is the current track's raw id. The save method reads
                            // the same id from mantraRawIds itself.
                            if (saveAsRingtone(mantraRawIds[ChantFragment.trackIndex])) {
                                Toast.makeText(getApplicationContext(), "Ringtone has been set!", Toast.LENGTH_SHORT).show();
                            }
                            setAsDialog.dismiss();
                            ImageSwitchFragment.handler.postDelayed(ImageSwitchFragment.slideshowTask, ImageSwitchFragment.intervalMillis);
                            if (bannerAd != null)
                                bannerAd.resume();
//                          Background Music
                            if (bgmIndex != 0) {
                                if (bgmIndex == 1 && rainPlayer != null) {
                                    rainPlayer.start();
                                } else if (bgmIndex == 2 && sruthiPlayer != null) {
                                    sruthiPlayer.start();
                                }
                            }
                            if (ChantFragment.isPlaying && ChantFragment.mediaPlayer != null) {
                                ChantFragment.mediaPlayer.start();
                            }
                            if (ChantFragment.bellRinging && ChantFragment.bellPlayer != null) {
                                ChantFragment.bellPlayer.start();
                            }
                        } else if (setAsType == 2) {
                            // On KitKat and up, the alarm path also opens the system alarm screen
                            // after saving, so the user can create an alarm with the new tone.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                if (saveAsAlarmTone(mantraRawIds[ChantFragment.trackIndex])) {
                                    Toast.makeText(getApplicationContext(), "Alarm tone has been set!", Toast.LENGTH_SHORT).show();
                                }
                                setAsDialog.dismiss();
                                //  Background Music
                                if (bgmIndex != 0) {
                                    if (bgmIndex == 1 && rainPlayer != null) {
                                        rainPlayer.start();
                                    } else if (bgmIndex == 2 && sruthiPlayer != null) {
                                        sruthiPlayer.start();
                                    }
                                }
                                if (ChantFragment.isPlaying && ChantFragment.mediaPlayer != null) {
                                    ChantFragment.mediaPlayer.start();
                                }
                                if (ChantFragment.bellRinging && ChantFragment.bellPlayer != null) {
                                    ChantFragment.bellPlayer.start();
                                }
                                try {
                                    Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
                                    // The activity is started from the application context, which
                                    // is not an activity, so Android requires
                                    // FLAG_ACTIVITY_NEW_TASK.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getApplicationContext().startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                if (saveAsAlarmTone(mantraRawIds[ChantFragment.trackIndex])) {
                                    Toast.makeText(getApplicationContext(), "Alarm tone has been set!", Toast.LENGTH_SHORT).show();
                                }
                                setAsDialog.dismiss();
                                ImageSwitchFragment.handler.postDelayed(ImageSwitchFragment.slideshowTask, ImageSwitchFragment.intervalMillis);
                                if (bannerAd != null)
                                    bannerAd.resume();
//                          Background Music
                                if (bgmIndex != 0) {
                                    if (bgmIndex == 1 && rainPlayer != null) {
                                        rainPlayer.start();
                                    } else if (bgmIndex == 2 && sruthiPlayer != null) {
                                        sruthiPlayer.start();
                                    }
                                }
                                if (ChantFragment.isPlaying && ChantFragment.mediaPlayer != null) {
                                    ChantFragment.mediaPlayer.start();
                                }
                                if (ChantFragment.bellRinging && ChantFragment.bellPlayer != null) {
                                    ChantFragment.bellPlayer.start();
                                }
                            }
                        } else if (setAsType == 3) {
                            // The contact path leaves the set-as dialog open. onActivityResult
                            // with request code 4 dismisses it after assigning the tone.
                            pickContact();
                        } else if (setAsType == 4) {
                            if (saveAsNotificationTone(mantraRawIds[ChantFragment.trackIndex])) {
                                Toast.makeText(getApplicationContext(), "Notification tone has been set!", Toast.LENGTH_SHORT).show();
                            }
                            setAsDialog.dismiss();
                            ImageSwitchFragment.handler.postDelayed(ImageSwitchFragment.slideshowTask, ImageSwitchFragment.intervalMillis);
                            if (bannerAd != null)
                                bannerAd.resume();
//                          Background Music
                            if (bgmIndex != 0) {
                                if (bgmIndex == 1 && rainPlayer != null) {
                                    rainPlayer.start();
                                } else if (bgmIndex == 2 && sruthiPlayer != null) {
                                    sruthiPlayer.start();
                                }
                            }
                            if (ChantFragment.isPlaying && ChantFragment.mediaPlayer != null) {
                                ChantFragment.mediaPlayer.start();
                            }
                            if (ChantFragment.bellRinging && ChantFragment.bellPlayer != null) {
                                ChantFragment.bellPlayer.start();
                            }
                        } else if (setAsType == 5) {
                            // Wallpaper needs no permission check and no file copy. The image is
                            // scaled and set straight away.
                            setWallpaper();
                            setAsDialog.dismiss();
                            ImageSwitchFragment.handler.postDelayed(ImageSwitchFragment.slideshowTask, ImageSwitchFragment.intervalMillis);
                            if (bannerAd != null)
                                bannerAd.resume();
//                          Background Music
                            if (bgmIndex != 0) {
                                if (bgmIndex == 1 && rainPlayer != null) {
                                    rainPlayer.start();
                                } else if (bgmIndex == 2 && sruthiPlayer != null) {
                                    sruthiPlayer.start();
                                }
                            }
                            if (ChantFragment.isPlaying && ChantFragment.mediaPlayer != null) {
                                ChantFragment.mediaPlayer.start();
                            }
                            if (ChantFragment.bellRinging && ChantFragment.bellPlayer != null) {
                                ChantFragment.bellPlayer.start();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void loadNativeAd() {
        // Loads into nativeAdContainer, which showSetAsDialog has to assign before the load
        // completes.
        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(this, getResources().getString(R.string.native_ad_id));
        builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd ad) {
                // The old native ad is destroyed before the new one is stored, so only one is held
                // at a time.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = ad;
                NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_native, null);
                populateNativeAdView(nativeAd, adView);
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(adView);
            }
        });
        com.google.android.gms.ads.AdLoader adLoader = builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }
        }).build();
        // This load uses a newly built request rather than the shared adRequest. A failure leaves
        // the container visible but empty.
        adLoader.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    /**
     * Runs on a wallpaper tap. It pauses the banner, slideshow and sounds, shows the secondary
     * interstitial once if it is ready, and then opens the touch dialog.
     */
    private void showAdThenTouchDialog() {
        try {
            if (bannerAd != null)
                bannerAd.pause();
            ImageSwitchFragment.handler.removeCallbacks(ImageSwitchFragment.slideshowTask);
            // This call clears every pending message on the slideshow handler, not only the
            // slideshow task, so nothing advances the image while the dialogs are open.
            ImageSwitchFragment.handler.removeCallbacksAndMessages(null);
            pauseAllMusic();
            // MA.shown1 is set true on dismissal below. Once it is true, this code opens the touch
            // dialog without showing an ad.
            if (adInterstitialSecondary != null && !MA.shown1) {
                adInterstitialSecondary.show(this);
                adInterstitialSecondary.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        Log.d("TAG", "The ad failed to show.");
                        adInterstitialSecondary = null;
                        // When the ad cannot be shown, the dialog still opens, so the user's tap
                        // is not lost.
                        showTouchDialog();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d("TAG", "The ad was shown.");
                    }

                    // Once the ad has shown, the dialog opens only from this callback, so it
                    // appears after the interstitial has closed.
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        adInterstitialSecondary = null;
                        MA.shown1 = true;
                        showTouchDialog();
                    }
                });
            } else {
                // No ad is ready or it was already shown, so the dialog opens at once.
                showTouchDialog();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full-screen menu of the set-as options. The settings and cancel buttons resume sound. The
     * four tone options need permissions first; wallpaper goes straight to the confirm dialog.
     */
    private void showTouchDialog() {
        touchDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        touchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        touchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        touchDialog.setContentView(R.layout.dlg_touch);
        touchDialog.setTitle("");
        touchDialog.setCanceledOnTouchOutside(false);
        touchDialog.setCancelable(false);
        touchDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        touchDialog.show();

//      Set As Gayatri Mantra Settings
        touchDialog.findViewById(R.id.btnset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Sounds resume before settings opens so background choices can be heard, but
                    // the slideshow and banner stay paused until the settings Done button.
                    touchDialog.dismiss();
//                  Background Music
                    if (bgmIndex != 0) {
                        if (bgmIndex == 1 && rainPlayer != null) {
                            rainPlayer.start();
                        } else if (bgmIndex == 2 && sruthiPlayer != null) {
                            sruthiPlayer.start();
                        }
                    }
                    if (ChantFragment.isPlaying && ChantFragment.mediaPlayer != null) {
                        ChantFragment.mediaPlayer.start();
                    }
                    if (ChantFragment.bellRinging && ChantFragment.bellPlayer != null) {
                        ChantFragment.bellPlayer.start();
                    }
                    showSettingsDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

//        Set As Ringtone
        touchDialog.findViewById(R.id.btnsrt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // setAsType is stored before the checks. If permissions are requested, the
                    // touch dialog stays open and the user taps this option again once they are
                    // granted.
                    setAsType = 1;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!hasPermissions(MPA.this, requiredPermissions)) {
                            // The result comes back to onRequestPermissionsResult with request
                            // code 2. If everything is granted, it goes on to ask for the
                            // write-settings permission.
                            androidx.core.app.ActivityCompat.requestPermissions(MPA.this, requiredPermissions, 2);
                        } else if (Settings.System.canWrite(MPA.this)) {
                            touchDialog.dismiss();
                            showSetAsDialog();
                        } else {
                            requestWriteSettingsPermission();
                        }
                    } else {
                        touchDialog.dismiss();
                        showSetAsDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

//        Set As Alarm Tone
        touchDialog.findViewById(R.id.btnal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    setAsType = 2;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!hasPermissions(MPA.this, requiredPermissions)) {
                            androidx.core.app.ActivityCompat.requestPermissions(MPA.this, requiredPermissions, 2);
                        } else if (Settings.System.canWrite(MPA.this)) {
                            touchDialog.dismiss();
                            showSetAsDialog();
                        } else {
                            requestWriteSettingsPermission();
                        }
                    } else {
                        touchDialog.dismiss();
                        showSetAsDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

//        Set As Contact Ringtone
        touchDialog.findViewById(R.id.btncr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    setAsType = 3;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!hasPermissions(MPA.this, requiredPermissions)) {
                            androidx.core.app.ActivityCompat.requestPermissions(MPA.this, requiredPermissions, 2);
                        } else if (Settings.System.canWrite(MPA.this)) {
                            touchDialog.dismiss();
                            showSetAsDialog();
                        } else {
                            requestWriteSettingsPermission();
                        }
                    } else {
                        touchDialog.dismiss();
                        showSetAsDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

//        Set As Notification Tone
        touchDialog.findViewById(R.id.btnnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    setAsType = 4;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!hasPermissions(MPA.this, requiredPermissions)) {
                            androidx.core.app.ActivityCompat.requestPermissions(MPA.this, requiredPermissions, 2);
                        } else if (Settings.System.canWrite(MPA.this)) {
                            touchDialog.dismiss();
                            showSetAsDialog();
                        } else {
                            requestWriteSettingsPermission();
                        }
                    } else {
                        touchDialog.dismiss();
                        showSetAsDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

//        Set As Wallpaper
        touchDialog.findViewById(R.id.btnswall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Wallpaper skips the permission checks that the other options make.
                    setAsType = 5;
                    touchDialog.dismiss();
                    showSetAsDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        touchDialog.findViewById(R.id.btncan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Cancel undoes everything showAdThenTouchDialog paused: sounds, then
                    // slideshow, then banner.
                    touchDialog.dismiss();
//                  Background Music
                    if (bgmIndex != 0) {
                        if (bgmIndex == 1 && rainPlayer != null) {
                            rainPlayer.start();
                        } else if (bgmIndex == 2 && sruthiPlayer != null) {
                            sruthiPlayer.start();
                        }
                    }
                    if (ChantFragment.isPlaying && ChantFragment.mediaPlayer != null) {
                        ChantFragment.mediaPlayer.start();
                    }
                    if (ChantFragment.bellRinging && ChantFragment.bellPlayer != null) {
                        ChantFragment.bellPlayer.start();
                    }
                    ImageSwitchFragment.handler.postDelayed(ImageSwitchFragment.slideshowTask, ImageSwitchFragment.intervalMillis);
                    if (bannerAd != null) {
                        bannerAd.resume();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Slides the two bells, conch and flower icons in from the screen edges 2 s after creation.
     * Left icons start one icon width to the left and right icons one width to the right.
     */
    private void startIntroAnimations() {
        try {
            handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // A negative x offset starts the bell one _50sdp width left of its layout spot
                    // and moves it to zero offset over 500 ms.
                    bellSlideAnim = new TranslateAnimation(-getResources().getDimension(R.dimen._50sdp), 0, 0, 0);
                    bellSlideAnim.setDuration(500);
                    bellSlideAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                    bellIcon.startAnimation(bellSlideAnim);
                    bellSlideAnim.setFillEnabled(true);
                    bellSlideAnim.setFillAfter(true);

                    bellSlideAnim2 = new TranslateAnimation(getResources().getDimension(R.dimen._50sdp), 0, 0, 0);
                    bellSlideAnim2.setDuration(500);
                    bellSlideAnim2.setInterpolator(new AccelerateDecelerateInterpolator());
                    bellIcon2.startAnimation(bellSlideAnim2);
                    bellSlideAnim2.setFillEnabled(true);
                    bellSlideAnim2.setFillAfter(true);

                    TranslateAnimation shankhSlide = new TranslateAnimation(-getResources().getDimension(R.dimen._48sdp), 0, 0, 0);
                    shankhSlide.setDuration(500);
                    shankhSlide.setInterpolator(new AccelerateDecelerateInterpolator());
                    shankhIcon.startAnimation(shankhSlide);
                    shankhSlide.setFillEnabled(true);
                    shankhSlide.setFillAfter(true);

                    TranslateAnimation flowerSlide = new TranslateAnimation(getResources().getDimension(R.dimen._50sdp), 0, 0, 0);
                    flowerSlide.setDuration(500);
                    flowerSlide.setInterpolator(new AccelerateDecelerateInterpolator());
                    flowerIcon.startAnimation(flowerSlide);
                    flowerSlide.setFillEnabled(true);
                    flowerSlide.setFillAfter(true);

                    // Visibility is switched on in the same run as the animations start, so the
                    // icons first appear at their off-edge start points.
                    bellIcon.setVisibility(View.VISIBLE);
                    bellIcon2.setVisibility(View.VISIBLE);
                    shankhIcon.setVisibility(View.VISIBLE);
                    flowerIcon.setVisibility(View.VISIBLE);
                }
            };
            // The delay is 2000 ms after onCreate.
            handler.postDelayed(runnable, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts one shower: sets every flower to the current style, then gives each animated flower a
     * 3.5 s straight drop whose depth depends on its horizontal slot.
     */
    private void animateFlowerSpread() {
        try {
            for (int i = 0; i <= 50; i++) {
                if (flowerStyle == 0) {
                    flowerButtons[i].setBackgroundResource(R.drawable.fl01);
                } else if (flowerStyle == 1) {
                    flowerButtons[i].setBackgroundResource(R.drawable.fl02);
                } else if (flowerStyle == 2) {
                    flowerButtons[i].setBackgroundResource(R.drawable.fl03);
                } else if (flowerStyle == 3) {
                    flowerButtons[i].setBackgroundResource(R.drawable.fl04);
                } else if (flowerStyle == 4) {
                    flowerButtons[i].setBackgroundResource(R.drawable.fl05);
                } else if (flowerStyle == 5) {
                    flowerButtons[i].setBackgroundResource(R.drawable.fl06);
                }
            }
            // The spans are measured from the laid-out flower area. Their parity rule means the
            // first shower measures, the second reuses the values, and the third measures again.
            if (flowerAnimCount % 2 == 0) {
                // For example, an area 1080 px wide and 1600 px tall with 138 px icons gives
                // flowerSpanX 942 and flowerSpanY 1600 - 138 - 50 = 1412.
                flowerSpanX = (int) (flowerArea.getWidth() - iconWidth);
                flowerSpanY = (int) (flowerArea.getHeight() - iconHeight - 50);
            }
            // Each flower falls to a point on a parabola spanning the flower area
            for (int i = 0; i <= 50; i++) {
                flowerAnimCount++;
                // This block animates indices 0 to 15 and 35 to 50. The even-index block below
                // then redoes the even ones there with the same values, and gives the even indices
                // 16 to 34 their only animation. Odd indices 17 to 33 are left hidden.
                if (i < 16 || i > 34) {
                    // Spreads the flowers evenly: slot i sits at i/50 of the horizontal span.
                    int x1 = (i * flowerSpanX / 50);
                    // Integer arithmetic, so each step truncates. The intermediate product
                    // 4*flowerSpanY*dx*dx is taken in a long: with flowerSpanY 2000 and dx 720 it
                    // is 4,147,200,000, past an int. A zero flowerSpanX would divide by zero here, and
                    // the enclosing catch would swallow that.
                    int y1 = (int) (4L * flowerSpanY * (x1 - (flowerSpanX / 2)) * (x1 - (flowerSpanX / 2)) / (flowerSpanX * flowerSpanX));
                    // Turns the parabola so the centre slot falls farthest and the edge slots not
                    // at all. With flowerSpanX 1000 and flowerSpanY 1500: i=0 gives y1 0, i=10
                    // gives x1 200 and y1 1500 - 540 = 960, and i=25 gives x1 500 and y1 1500.
                    y1 = -y1 + flowerSpanY;
                    // Absolute values: x stays at x1 for the whole move while y goes from 0 to y1,
                    // so each flower drops straight down from its slot.
                    flowerAnims[i] = new TranslateAnimation(Animation.ABSOLUTE, x1, Animation.ABSOLUTE, x1, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, y1);
                    flowerAnims[i].setDuration(3500);
                    flowerButtons[i].startAnimation(flowerAnims[i]);
                    flowerAnims[i].setFillAfter(true);
                    flowerButtons[i].setVisibility(View.VISIBLE);
                }
                // Same formula and values as above, applied to every even index.
                if (i % 2 == 0) {
                    int x1 = (i * flowerSpanX / 50);
                    int y1 = (int) (4L * flowerSpanY * (x1 - (flowerSpanX / 2)) * (x1 - (flowerSpanX / 2)) / (flowerSpanX * flowerSpanX));
                    y1 = -y1 + flowerSpanY;
                    flowerAnims[i] = new TranslateAnimation(Animation.ABSOLUTE, x1, Animation.ABSOLUTE, x1, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, y1);
                    flowerAnims[i].setDuration(3500);
                    flowerButtons[i].startAnimation(flowerAnims[i]);
                    flowerAnims[i].setFillAfter(true);
                    flowerButtons[i].setVisibility(View.VISIBLE);
                }
            }
            if (!flowerSpinning);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every flower animation and hides all 51 flowers. It then shows the current
     * flowerStyle on the icon, which by now is the style the next shower will use.
     */
    private void resetFlowers() {
        try {
            for (int i = 0; i <= 50; i++) {
                flowerButtons[i].clearAnimation();
                flowerButtons[i].setVisibility(View.INVISIBLE);
            }
            if (flowerStyle == 0) {
                flowerIcon.setBackgroundResource(R.drawable.fl01);
            } else if (flowerStyle == 1) {
                flowerIcon.setBackgroundResource(R.drawable.fl02);
            } else if (flowerStyle == 2) {
                flowerIcon.setBackgroundResource(R.drawable.fl03);
            } else if (flowerStyle == 3) {
                flowerIcon.setBackgroundResource(R.drawable.fl04);
            } else if (flowerStyle == 4) {
                flowerIcon.setBackgroundResource(R.drawable.fl05);
            } else if (flowerStyle == 5) {
                flowerIcon.setBackgroundResource(R.drawable.fl06);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps layout ids fl0 to fl50 onto the array in order. An id missing from the layout leaves a
     * null slot, and the flower loops' catch blocks absorb the resulting exception.
     */
    private void bindFlowerButtons() {
        try {
            flowerButtons[0] = findViewById(R.id.fl0);
            flowerButtons[1] = findViewById(R.id.fl1);
            flowerButtons[2] = findViewById(R.id.fl2);
            flowerButtons[3] = findViewById(R.id.fl3);
            flowerButtons[4] = findViewById(R.id.fl4);
            flowerButtons[5] = findViewById(R.id.fl5);
            flowerButtons[6] = findViewById(R.id.fl6);
            flowerButtons[7] = findViewById(R.id.fl7);
            flowerButtons[8] = findViewById(R.id.fl8);
            flowerButtons[9] = findViewById(R.id.fl9);
            flowerButtons[10] = findViewById(R.id.fl10);
            flowerButtons[11] = findViewById(R.id.fl11);
            flowerButtons[12] = findViewById(R.id.fl12);
            flowerButtons[13] = findViewById(R.id.fl13);
            flowerButtons[14] = findViewById(R.id.fl14);
            flowerButtons[15] = findViewById(R.id.fl15);
            flowerButtons[16] = findViewById(R.id.fl16);
            flowerButtons[17] = findViewById(R.id.fl17);
            flowerButtons[18] = findViewById(R.id.fl18);
            flowerButtons[19] = findViewById(R.id.fl19);
            flowerButtons[20] = findViewById(R.id.fl20);
            flowerButtons[21] = findViewById(R.id.fl21);
            flowerButtons[22] = findViewById(R.id.fl22);
            flowerButtons[23] = findViewById(R.id.fl23);
            flowerButtons[24] = findViewById(R.id.fl24);
            flowerButtons[25] = findViewById(R.id.fl25);
            flowerButtons[26] = findViewById(R.id.fl26);
            flowerButtons[27] = findViewById(R.id.fl27);
            flowerButtons[28] = findViewById(R.id.fl28);
            flowerButtons[29] = findViewById(R.id.fl29);
            flowerButtons[30] = findViewById(R.id.fl30);
            flowerButtons[31] = findViewById(R.id.fl31);
            flowerButtons[32] = findViewById(R.id.fl32);
            flowerButtons[33] = findViewById(R.id.fl33);
            flowerButtons[34] = findViewById(R.id.fl34);
            flowerButtons[35] = findViewById(R.id.fl35);
            flowerButtons[36] = findViewById(R.id.fl36);
            flowerButtons[37] = findViewById(R.id.fl37);
            flowerButtons[38] = findViewById(R.id.fl38);
            flowerButtons[39] = findViewById(R.id.fl39);
            flowerButtons[40] = findViewById(R.id.fl40);
            flowerButtons[41] = findViewById(R.id.fl41);
            flowerButtons[42] = findViewById(R.id.fl42);
            flowerButtons[43] = findViewById(R.id.fl43);
            flowerButtons[44] = findViewById(R.id.fl44);
            flowerButtons[45] = findViewById(R.id.fl45);
            flowerButtons[46] = findViewById(R.id.fl46);
            flowerButtons[47] = findViewById(R.id.fl47);
            flowerButtons[48] = findViewById(R.id.fl48);
            flowerButtons[49] = findViewById(R.id.fl49);
            flowerButtons[50] = findViewById(R.id.fl50);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels notification id 1, the one posted by showPlaybackNotification. If that method never
     * assigned the manager, the exception is only logged.
     */
    private void cancelNotification() {
        try {
            notificationManager.cancel(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts notification id 1 with the app name and a text, whose tap brings this activity back.
     */
    private void showPlaybackNotification() {
        try {
            androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.str_nct))
                    .setDefaults(32);
            // SINGLE_TOP together with CLEAR_TOP brings back the running instance of this activity
            // and removes any activities above it, instead of creating a new copy.
            Intent notificationIntent = new Intent(this, getClass());
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 1, so the
            // notification always carries this intent.
            PendingIntent intent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(intent);
            // The manager is stored here. cancelNotification relies on this method having run
            // first.
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // getNotification is used only on systems older than Jelly Bean; newer ones use build.
            notificationManager.notify(1, Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? builder.build() : builder.getNotification());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the LEA screen, showing the primary interstitial first if it is ready and MA.shown3 is
     * false. Sounds are paused while the ad shows and restarted just before the new screen starts.
     */
    public void openLeaScreen() {
        try {
            if (bannerAd != null) {
                bannerAd.pause();
            }
            pauseAllMusic();
            // MA.shown3 is set true on dismissal, so after one showing this path no longer shows
            // the primary ad.
            if (adInterstitialPrimary != null && !MA.shown3) {
                adInterstitialPrimary.show(this);
                adInterstitialPrimary.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        Log.d("TAG", "The ad failed to show.");
                        // The spent ad is dropped, so the screen opens as when no ad is ready.
                        adInterstitialPrimary = null;
                        // Calling itself with the field now null takes the no-ad branch: it
                        // reloads the ad if needed, restarts sounds and opens the screen. For
                        // example, a show failure still ends with LEA open.
                        openLeaScreen();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d("TAG", "The ad was shown.");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // The shared ad is spent. It is reloaded only when the LHA path has not
                        // yet used it, so that screen can still show one.
                        adInterstitialPrimary = null;
                        MA.shown3 = true;
                        if (!MA.shown2 && isNetworkAvailable()) {
                            if (adInterstitialPrimary == null) {
                                loadInterstitialAdPrimary();
                            }
                        }
                        if (bgmIndex != 0) {
                            if (bgmIndex == 1 && rainPlayer != null) {
                                rainPlayer.start();
                            } else if (bgmIndex == 2 && sruthiPlayer != null) {
                                sruthiPlayer.start();
                            }
                        }
                        if (ChantFragment.isPlaying && ChantFragment.mediaPlayer != null) {
                            ChantFragment.mediaPlayer.start();
                        }
                        if (ChantFragment.bellRinging && ChantFragment.bellPlayer != null) {
                            ChantFragment.bellPlayer.start();
                        }
                        // Once the ad has shown, the next screen is started only from the
                        // dismissal callback, after the ad is gone.
                        Intent intent = new Intent(MPA.this, LEA.class);
                        startActivity(intent);
                    }
                });
            } else {
                // The no-ad branch preloads the shared ad while either screen still has its
                // showing left, so a later tap can show it.
                if ((!MA.shown2 || !MA.shown3) && isNetworkAvailable()) {
                    if (adInterstitialPrimary == null) {
                        loadInterstitialAdPrimary();
                    }
                }
                if (bgmIndex != 0) {
                    if (bgmIndex == 1 && rainPlayer != null) {
                        rainPlayer.start();
                    } else if (bgmIndex == 2 && sruthiPlayer != null) {
                        sruthiPlayer.start();
                    }
                }
                if (ChantFragment.isPlaying && ChantFragment.mediaPlayer != null) {
                    ChantFragment.mediaPlayer.start();
                }
                if (ChantFragment.bellRinging && ChantFragment.bellPlayer != null) {
                    ChantFragment.bellPlayer.start();
                }
                // Sounds are restarted before the new activity starts. This activity's onPause
                // pauses only the banner, not the players.
                Intent intent = new Intent(this, LEA.class);
                startActivity(intent);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as openLeaScreen for the LHA screen, gated on MA.shown2 and setting it on
     * dismissal.
     */
    public void openLhaScreen() {
        try {
            if (bannerAd != null) {
                bannerAd.pause();
            }
            pauseAllMusic();
            // MA.shown2 gates this screen's ad. The LEA screen uses MA.shown3 for the same shared
            // ad.
            if (adInterstitialPrimary != null && !MA.shown2) {
                adInterstitialPrimary.show(this);
                adInterstitialPrimary.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        Log.d("TAG", "The ad failed to show.");
                        // The spent ad is dropped, so the screen opens as when no ad is ready.
                        adInterstitialPrimary = null;
                        openLhaScreen();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d("TAG", "The ad was shown.");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        adInterstitialPrimary = null;
                        MA.shown2 = true;
                        // The ad is reloaded only while the LEA screen still has its showing left.
                        if (!MA.shown3 && isNetworkAvailable()) {
                            if (adInterstitialPrimary == null) {
                                loadInterstitialAdPrimary();
                            }
                        }
                        if (bgmIndex != 0) {
                            if (bgmIndex == 1 && rainPlayer != null) {
                                rainPlayer.start();
                            } else if (bgmIndex == 2 && sruthiPlayer != null) {
                                sruthiPlayer.start();
                            }
                        }
                        if (ChantFragment.isPlaying && ChantFragment.mediaPlayer != null) {
                            ChantFragment.mediaPlayer.start();
                        }
                        if (ChantFragment.bellRinging && ChantFragment.bellPlayer != null) {
                            ChantFragment.bellPlayer.start();
                        }
                        Intent intent = new Intent(MPA.this, LHA.class);
                        startActivity(intent);
                    }
                });
            } else {
                if ((!MA.shown2 || !MA.shown3) && isNetworkAvailable()) {
                    if (adInterstitialPrimary == null) {
                        loadInterstitialAdPrimary();
                    }
                }
                if (bgmIndex != 0) {
                    if (bgmIndex == 1 && rainPlayer != null) {
                        rainPlayer.start();
                    } else if (bgmIndex == 2 && sruthiPlayer != null) {
                        sruthiPlayer.start();
                    }
                }
                if (ChantFragment.isPlaying && ChantFragment.mediaPlayer != null) {
                    ChantFragment.mediaPlayer.start();
                }
                if (ChantFragment.bellRinging && ChantFragment.bellPlayer != null) {
                    ChantFragment.bellPlayer.start();
                }
                Intent intent = new Intent(this, LHA.class);
                startActivity(intent);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the current track into this app's external Ringtones folder, registers it in
     * MediaStore and sets it as the default ringtone. Returns false only for read, write or copy
     * failures; a failure to set the default is only logged and still returns true.
     */
    public boolean saveAsRingtone(int raw_id) {
        int rid = mantraRawIds[ChantFragment.trackIndex];
        // The raw id comes from the current ChantFragment track, not from the argument.
        InputStream fIn = getBaseContext().getResources().openRawResource(rid);
        byte[] buffer;
        try {
            // The whole buffer is sized from available() and filled by a single read call.
            int size = fIn.available();
            buffer = new byte[size];
            fIn.read(buffer);
            fIn.close();
        } catch (IOException e) {
            return false;
        }
        String outputName = mantraNames[ChantFragment.trackIndex] + ".mp3";

        // getExternalFilesDir gives this app's own folder on external storage.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_RINGTONES), outputName);
        String path = file.getPath();
        try {
            // FileOutputStream truncates an existing file, so a second save replaces the content
            // of the earlier copy.
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(path);
            fos.write(buffer);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        }

        // Asks the media scanner to index the new file.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(path));
        sendBroadcast(intent);
        ContentValues values = new ContentValues();

        // From Android 10 the row is placed by RELATIVE_PATH and filled through a stream. Older
        // systems point the row at the file with the DATA column and mark it as non-music.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, outputName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        } else {
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, outputName);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, outputName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");

            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        }

        Uri newUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Inserts a new row in the primary external audio collection. Its content is copied
            // from the private file below.
            newUri = getContentResolver().insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);

            try {
                // The MediaStore item gets the file's bytes through the resolver stream. Any
                // failure in this copy returns false before the ringtone is set.
                OutputStream os = getContentResolver().openOutputStream(newUri);
                try {
                    // The copy reads the whole private file back into one array sized from its
                    // length.
                    int size = (int) file.length();
                    byte[] bytes = new byte[size];

                    try {
                        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                        bis.read(bytes, 0, bytes.length);
                        bis.close();
                        os.write(bytes);
                        os.close();
                        os.flush();
                    } catch (IOException e) {
                        return false;
                    }

                } catch (Exception e) {
                    return false;
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (Throwable localThrowable) {
                        }
                    }
                }
            } catch (Exception e) {
                return false;
            }

            try {
                // TYPE_RINGTONE sets the phone's default ringtone to the new item. This needs the
                // write-settings permission the touch dialog checked.
                RingtoneManager.setActualDefaultRingtoneUri(MPA.this, RingtoneManager.TYPE_RINGTONE, newUri);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            if (uri != null) {
                // Any row already pointing at the same file path is deleted first, so the insert
                // below does not add a second row for that file.
                getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            }
            // An exception thrown by this insert is not caught here and reaches the catch block of
            // the calling click listener.
            Uri insertedUri = getContentResolver().insert(uri, values);
            try {
                RingtoneManager.setActualDefaultRingtoneUri(MPA.this, RingtoneManager.TYPE_RINGTONE, insertedUri);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // Returns true once the file and MediaStore steps are done, whether or not setting the
        // default succeeded.
        return true;
    }

    /**
     * Same steps as saveAsRingtone, but into the Alarms folder with IS_ALARM set on both the old
     * and new storage paths, and the default set as TYPE_ALARM.
     */
    private boolean saveAsAlarmTone(int raw_id) {
        int rid = mantraRawIds[ChantFragment.trackIndex];
        InputStream fIn = getBaseContext().getResources().openRawResource(rid);
        byte[] buffer = null;
        try {
            int size = fIn.available();
            buffer = new byte[size];
            fIn.read(buffer);
            fIn.close();
        } catch (IOException e) {
            return false;
        }
        String outputName = mantraNames[ChantFragment.trackIndex] + ".mp3";

        File file = new File(getExternalFilesDir(Environment.DIRECTORY_ALARMS), outputName);
        String path = file.getPath();
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(path);
            fos.write(buffer);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(path));
        sendBroadcast(intent);
        ContentValues values = new ContentValues();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, outputName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_ALARMS);
        } else {
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, outputName);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, outputName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        }

        // Put after the branch, so the alarm marker goes into the row on every Android version.
        values.put(MediaStore.Audio.Media.IS_ALARM, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri newUri = getContentResolver().insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
            try {
                OutputStream os = getContentResolver().openOutputStream(newUri);
                try {
                    int size = (int) file.length();
                    byte[] bytes = new byte[size];
                    try {
                        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                        bis.read(bytes, 0, bytes.length);
                        bis.close();
                        os.write(bytes);
                        os.close();
                        os.flush();
                    } catch (IOException e) {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (Throwable localThrowable) {
                        }
                    }
                }
            } catch (Exception e) {
                return false;
            }
            try {
                // Sets the system default alarm sound to the new item.
                RingtoneManager.setActualDefaultRingtoneUri(MPA.this, RingtoneManager.TYPE_ALARM, newUri);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            if (uri != null) {
                getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            }
            Uri insertedUri = getContentResolver().insert(uri, values);
            try {
                RingtoneManager.setActualDefaultRingtoneUri(MPA.this, RingtoneManager.TYPE_ALARM, insertedUri);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Same steps as saveAsRingtone, but into the Notifications folder with IS_NOTIFICATION. Both
     * TYPE_NOTIFICATION and the NOTIFICATION_SOUND system setting are set to the new item.
     */
    private boolean saveAsNotificationTone(int raw_id) {
        int rid = mantraRawIds[ChantFragment.trackIndex];
        InputStream fIn = getBaseContext().getResources().openRawResource(rid);
        byte[] buffer = null;
        try {
            int size = fIn.available();
            buffer = new byte[size];
            fIn.read(buffer);
            fIn.close();
        } catch (IOException e) {
            return false;
        }
        String outputName = mantraNames[ChantFragment.trackIndex] + ".mp3";

        File file = new File(getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS), outputName);
        String path = file.getPath();

        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(path);
            fos.write(buffer);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(path));
        sendBroadcast(intent);
        ContentValues values = new ContentValues();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, outputName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_NOTIFICATIONS);
        } else {
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, outputName);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, outputName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        }

        // Put after the branch, so the notification marker goes into the row on every Android
        // version.
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri newUri = getContentResolver().insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
            try {
                OutputStream os = getContentResolver().openOutputStream(newUri);
                try {
                    int size = (int) file.length();
                    byte[] bytes = new byte[size];
                    try {
                        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                        bis.read(bytes, 0, bytes.length);
                        bis.close();
                        os.write(bytes);
                        os.close();
                        os.flush();
                    } catch (IOException e) {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (Throwable localThrowable) {
                        }
                    }
                }
            } catch (Exception e) {
                return false;
            }
            try {
                RingtoneManager.setActualDefaultRingtoneUri(MPA.this, RingtoneManager.TYPE_NOTIFICATION, newUri);
                // The NOTIFICATION_SOUND setting is written as well as the RingtoneManager
                // default, with the same URI string.
                Settings.System.putString(getContentResolver(), Settings.System.NOTIFICATION_SOUND, newUri.toString());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            if (uri != null) {
                getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            }
            Uri insertedUri = getContentResolver().insert(uri, values);
            try {
                RingtoneManager.setActualDefaultRingtoneUri(MPA.this, RingtoneManager.TYPE_NOTIFICATION, insertedUri);
                Settings.System.putString(getContentResolver(), Settings.System.NOTIFICATION_SOUND, insertedUri.toString());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Opens the system contact picker. The chosen contact comes back to onActivityResult with
     * request code 4.
     */
    private void pickContact() {
        try {
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(contactPickerIntent, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles two results. Code 3 returns from the write-settings screen; code 4 returns from the
     * contact picker and gives the current track to that contact as a custom ringtone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // The code 3 path only tells the user whether the permission is now on. The option has
            // to be tapped again.
            if (requestCode == 3) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(this)) {
                        Toast.makeText(this, "System settings changed, Please click again for use it!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "Please enable system settings for use it!", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (requestCode == 4) {
                // A cancelled pick does nothing, and the set-as dialog stays open.
                if (resultCode == RESULT_OK) {
                    InputStream fIn = getBaseContext().getResources().openRawResource(mantraRawIds[ChantFragment.trackIndex]);
                    byte[] buffer = null;
                    try {
                        int size = fIn.available();
                        buffer = new byte[size];
                        fIn.read(buffer);
                        fIn.close();
                    } catch (IOException e) {
                        return;
                    }
                    String outputName = mantraNames[ChantFragment.trackIndex] + ".mp3";

                    // Same copy and MediaStore registration as saveAsRingtone, but failures here
                    // return early without a message. The device default ringtone is not changed;
                    // the URI goes only to the contact.
                    File file = new File(getExternalFilesDir(Environment.DIRECTORY_RINGTONES), outputName);
                    String path = file.getPath();
                    try {
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        FileOutputStream fos = new FileOutputStream(path);
                        fos.write(buffer);
                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        return;
                    } catch (IOException e) {
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(path));
                    sendBroadcast(intent);
                    ContentValues values = new ContentValues();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, outputName);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    } else {
                        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                        values.put(MediaStore.MediaColumns.TITLE, outputName);
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, outputName);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    }

                    Uri newUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // On the Android 10 path a copy failure is only logged, and newUri is
                        // still used below.
                        newUri = getContentResolver().insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);

                        try {
                            OutputStream os = getContentResolver().openOutputStream(newUri);
                            try {
                                int size = (int) file.length();
                                byte[] bytes = new byte[size];

                                try {
                                    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                                    bis.read(bytes, 0, bytes.length);
                                    bis.close();
                                    os.write(bytes);
                                    os.close();
                                    os.flush();

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } finally {
                                if (os != null) {
                                    try {
                                        os.close();
                                    } catch (Throwable localThrowable) {
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                        if (uri != null) {
                            getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
                        }
                        newUri = getContentResolver().insert(uri, values);
                    }
                    try {
                        // The picked contact URI is queried for its id and display name. The name
                        // is shown in the toast and the id builds the contact URI to update.
                        Uri contactData = data.getData();
                        String lastPathSegment = contactData.getLastPathSegment();
                        String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER};
                        Cursor cursor = getContentResolver().query(contactData, projection, null, null, null);
                        // If the query returns no rows or null, the exception is caught below and
                        // the dialog stays open.
                        cursor.moveToFirst();
                        int idIdx = cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
                        int nameIdx = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
                        String id = cursor.getString(idIdx);
                        String name = cursor.getString(nameIdx);
                        // The row to update is found again by appending the contact id to the
                        // Contacts URI.
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
                        cursor.close();
                        ContentValues contactValues = new ContentValues();
                        contactValues.put(ContactsContract.Data.RAW_CONTACT_ID, lastPathSegment);
                        // CUSTOM_RINGTONE holds the MediaStore URI as a string, so the contact
                        // rings with the saved track.
                        contactValues.put(ContactsContract.Data.CUSTOM_RINGTONE, newUri.toString());
                        getContentResolver().update(uri, contactValues, null, null);
                        Toast.makeText(this, "Ringtone assigned to: " + name, Toast.LENGTH_LONG).show();
                        // Only here does the contact path close the set-as dialog and restart the
                        // slideshow, banner and sounds.
                        setAsDialog.dismiss();
                        ImageSwitchFragment.handler.postDelayed(ImageSwitchFragment.slideshowTask, ImageSwitchFragment.intervalMillis);
                        if (bannerAd != null) {
                            bannerAd.resume();
                        }
//                      Background Music
                        if (bgmIndex != 0) {
                            if (bgmIndex == 1 && rainPlayer != null) {
                                rainPlayer.start();
                            } else if (bgmIndex == 2 && sruthiPlayer != null) {
                                sruthiPlayer.start();
                            }
                        }
                        if (ChantFragment.isPlaying && ChantFragment.mediaPlayer != null) {
                            ChantFragment.mediaPlayer.start();
                        }
                        if (ChantFragment.bellRinging && ChantFragment.bellPlayer != null) {
                            ChantFragment.bellPlayer.start();
                        }
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the current slideshow image as the system wallpaper, scaled to the display size.
     */
    private void setWallpaper() {
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            try {
                display.getSize(size);
                screenWidth = size.x;
                screenHeight = size.y;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The image is the one the ImageSwitchFragment slideshow is showing, picked by its
            // static wallpaperIndex.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ImageSwitchFragment.wallpaperIds[ImageSwitchFragment.wallpaperIndex]);
            // A width or height of 0, when the display size could not be read, makes
            // createScaledBitmap throw. The outer catch absorbs it and no wallpaper is set.
            bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight, true);
            // One offset step on each axis and a desired size equal to the screen ask the launcher
            // for a wallpaper exactly one screen wide, with no scrolling.
            wallpaperManager.setWallpaperOffsetSteps(1, 1);
            wallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight);
            try {
                wallpaperManager.setBitmap(bitmap);
                Toast.makeText(this, "Wallpaper has been set successfully.", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The four highlight methods give one repeat button activeColor and the rest inactiveColor.
     * 51, 108 and infinite all use the fourth button.
     */
    private void highlightRepeat11() {
        RepeatMantraFragment.repeatButton1.setTextColor(activeColor);
        RepeatMantraFragment.repeatButton2.setTextColor(inactiveColor);
        RepeatMantraFragment.repeatButton3.setTextColor(inactiveColor);
        RepeatMantraFragment.repeatButton4.setTextColor(inactiveColor);
    }

    private void highlightRepeat21() {
        RepeatMantraFragment.repeatButton1.setTextColor(inactiveColor);
        RepeatMantraFragment.repeatButton2.setTextColor(activeColor);
        RepeatMantraFragment.repeatButton3.setTextColor(inactiveColor);
        RepeatMantraFragment.repeatButton4.setTextColor(inactiveColor);
    }

    private void highlightRepeat28() {
        RepeatMantraFragment.repeatButton1.setTextColor(inactiveColor);
        RepeatMantraFragment.repeatButton2.setTextColor(inactiveColor);
        RepeatMantraFragment.repeatButton3.setTextColor(activeColor);
        RepeatMantraFragment.repeatButton4.setTextColor(inactiveColor);
    }

    private void highlightRepeat51() {
        RepeatMantraFragment.repeatButton1.setTextColor(inactiveColor);
        RepeatMantraFragment.repeatButton2.setTextColor(inactiveColor);
        RepeatMantraFragment.repeatButton3.setTextColor(inactiveColor);
        RepeatMantraFragment.repeatButton4.setTextColor(activeColor);
    }

    /**
     * The four showPanel methods make one indicator view visible and the other three INVISIBLE.
     * The choices 51, 108 and infinite all use the fourth.
     */
    private void showPanel11() {
        RepeatMantraFragment.indicatorView1.setVisibility(View.VISIBLE);
        RepeatMantraFragment.indicatorView2.setVisibility(View.INVISIBLE);
        RepeatMantraFragment.indicatorView3.setVisibility(View.INVISIBLE);
        RepeatMantraFragment.indicatorView4.setVisibility(View.INVISIBLE);
    }

    private void showPanel21() {
        RepeatMantraFragment.indicatorView1.setVisibility(View.INVISIBLE);
        RepeatMantraFragment.indicatorView2.setVisibility(View.VISIBLE);
        RepeatMantraFragment.indicatorView3.setVisibility(View.INVISIBLE);
        RepeatMantraFragment.indicatorView4.setVisibility(View.INVISIBLE);
    }

    private void showPanel28() {
        RepeatMantraFragment.indicatorView1.setVisibility(View.INVISIBLE);
        RepeatMantraFragment.indicatorView2.setVisibility(View.INVISIBLE);
        RepeatMantraFragment.indicatorView3.setVisibility(View.VISIBLE);
        RepeatMantraFragment.indicatorView4.setVisibility(View.INVISIBLE);
    }

    private void showPanelRepeat() {
        RepeatMantraFragment.indicatorView1.setVisibility(View.INVISIBLE);
        RepeatMantraFragment.indicatorView2.setVisibility(View.INVISIBLE);
        RepeatMantraFragment.indicatorView3.setVisibility(View.INVISIBLE);
        RepeatMantraFragment.indicatorView4.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the screen: pager, banner and interstitial loads, view handles, players, call
     * listener, intro animation, notification and click handlers. The whole body sits in one try,
     * so a failure part-way leaves later setup undone and only logs it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            configuration = getResources().getConfiguration();
            setContentView(R.layout.amp);
            pager = findViewById(R.id.pager);
            // getSupportFragmentManager() is the fragment manager handed to the adapter. Five pages stay alive (1 shown +
            // 4 offscreen), and page 2 opens first.
            PagerAdapter adapter = new LyricsPagerAdapter(getSupportFragmentManager());
            pager.setAdapter(adapter);
            pager.setCurrentItem(2);
            pager.setOffscreenPageLimit(4);
            PagerTabStrip pagerTabStrip = findViewById(R.id.pager_title_strip);
            pagerTabStrip.setDrawFullUnderline(true);
            pagerTabStrip.setTabIndicatorColor(indicatorColor);

//          Ad Mob Banner Ad
            adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            // The AdView is created in code and put in an emptied container, so only one banner
            // sits there.
            adContainer = findViewById(R.id.ad_view_container);
            bannerAd = new com.google.android.gms.ads.AdView(this);
            bannerAd.setAdUnitId(getString(R.string.ad_unit_id));
            adContainer.removeAllViews();
            adContainer.addView(bannerAd);
            // No ads are requested when offline at creation. The interstitials are loaded only
            // while their MA flags say a showing is still left.
            if (isNetworkAvailable()) {
                loadBannerAd();
                if (!MA.shown2 || !MA.shown3) {
                    loadInterstitialAdPrimary();
                }
                if (!MA.shown1) {
                    loadInterstitialAdSecondary();
                }
            }

            Resources r = getResources();
            flowerArea = findViewById(R.id.image);
            flowerIcon = findViewById(R.id.flowericon);
            // The icon size in pixels is taken from the dimension resource. animateFlowerSpread
            // subtracts it from the flower area to size the spans.
            iconWidth = r.getDimension(R.dimen._50sdp);
            iconHeight = r.getDimension(R.dimen._50sdp);
            shankhIcon = findViewById(R.id.shankhicon);
            bellIcon = findViewById(R.id.bellicon);
            bellIcon2 = findViewById(R.id.bellicon1);
            bellImage = findViewById(R.id.ivBell);
            lampFlameLayout = findViewById(R.id.ll_lampflame);
            lampButton = findViewById(R.id.lamp);
            flameButton = findViewById(R.id.flame);
            wallpaperImage = findViewById(R.id.ivWallMP);
            bindFlowerButtons();
            // MediaPlayer.create returns null on failure. The click handlers null-check each
            // player before starting it.
            conchPlayer = MediaPlayer.create(this, R.raw.conch_sound);
            bellPlayer = MediaPlayer.create(this, R.raw.bell);
            bellPlayer2 = MediaPlayer.create(this, R.raw.bell);
//          Background Music
            rainPlayer = MediaPlayer.create(this, R.raw.rain);
            sruthiPlayer = MediaPlayer.create(this, R.raw.sruthi);
            activeColor = Color.parseColor("#9f000f");
            inactiveColor = Color.parseColor("#000000");
            telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // Call-state events reach phoneStateListener from here on, until back or destroy
                // registers LISTEN_NONE.
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
            // The intro runs 2 s after creation. The ongoing notification is posted at once.
            startIntroAnimations();
            showPlaybackNotification();

//            Background Music
            rainPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Restarting on completion loops the sound. A paused or stopped player does
                    // not complete, so pausing ends the loop.
                    if (rainPlayer != null) {
                        rainPlayer.start();
                    }
                }
            });
            sruthiPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (sruthiPlayer != null) {
                        sruthiPlayer.start();
                    }
                }
            });

//          Wallpaper
            wallpaperImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Taps within 1000 ms of the last accepted one are dropped. For example,
                        // taps at 5000 ms and 5600 ms open once, and a tap at 6100 ms opens again
                        // because 1100 ms have passed.
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        showAdThenTouchDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            bellAnim = AnimationUtils.loadAnimation(this, R.anim.bell_anim);
            bellIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        bellIcon.startAnimation(bellAnim);
                        // Each bell click replays the swing animation and starts that bell's own
                        // player.
                        if (bellPlayer != null) {
                            bellPlayer.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            bellAnim2 = AnimationUtils.loadAnimation(this, R.anim.bell_anim);
            bellIcon2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        bellIcon2.startAnimation(bellAnim2);
                        if (bellPlayer2 != null) {
                            bellPlayer2.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            shankhAnim = AnimationUtils.loadAnimation(this, R.anim.shankh_flower_anim);
            shankhIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        shankhIcon.startAnimation(shankhAnim);
                        if (conchPlayer != null) {
                            conchPlayer.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            flowerRotateAnim = AnimationUtils.loadAnimation(this, R.anim.shankh_flower_anim);
            flowerIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The first tap spins the icon and starts the shower, then moves
                        // flowerStyle on, wrapping 5 to 0. The next tap hides the flowers and
                        // shows the new style on the icon.
                        if (!flowerOpen) {
                            flowerIcon.startAnimation(flowerRotateAnim);
                            flowerOpen = true;
                            animateFlowerSpread();
                            flowerStyle++;
                            if (flowerStyle == 6) {
                                flowerStyle = 0;
                            }
                        } else {
                            flowerOpen = false;
                            resetFlowers();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the banner is paused here. The sounds are handled by the dialogs, the call listener and
     * back.
     */
    @Override
    protected void onPause() {
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
    }

    /**
     * Stops every sound and resets the shared static state to its start values: 11 repeats, no
     * background music, first track, zero offset. It also unregisters the call listener and clears
     * the notification before leaving with the custom transition.
     */
    @Override
    public void onBackPressed() {
        if (bannerAd != null) {
            bannerAd.pause();
        }
        if (bellPlayer != null && bellPlayer.isPlaying()) {
            bellPlayer.stop();
        }
        if (bellPlayer2 != null && bellPlayer2.isPlaying()) {
            bellPlayer2.stop();
        }
        if (conchPlayer != null && conchPlayer.isPlaying()) {
            conchPlayer.stop();
        }
//      Mantra Sound
        if (ChantFragment.mediaPlayer != null && ChantFragment.mediaPlayer.isPlaying()) {
            ChantFragment.mediaPlayer.stop();
        }
        // bellImage is static, so it is cleared and hidden here before leaving.
        bellImage.clearAnimation();
        bellImage.setVisibility(View.INVISIBLE);
        if (ChantFragment.bellPlayer != null && ChantFragment.bellPlayer.isPlaying()) {
            ChantFragment.bellPlayer.pause();
        }
        ChantFragment.bellButton.setBackgroundResource(R.drawable.img_s_bell);
        ChantFragment.bellRinging = false;
        ImageSwitchFragment.handler.removeCallbacks(ImageSwitchFragment.slideshowTask);
        ImageSwitchFragment.handler.removeCallbacksAndMessages(null);
        // The same reset appears in onDestroy, so the static state is back at its start values
        // however the activity ends.
        RepeatMantraFragment.repeatCount = 11;
        ChantFragment.isPlaying = false;
//            Background Music
        if (rainPlayer != null && rainPlayer.isPlaying()) {
            rainPlayer.stop();
        }
        if (sruthiPlayer != null && sruthiPlayer.isPlaying()) {
            sruthiPlayer.stop();
        }
        bgmIndex = 0;
        repeatIndex = 0;
        elevenFlag = false;
        twentyOneFlag = true;
        twentyEightFlag = true;
        fiftyOneFlag = true;
        oneHundredEightFlag = true;
        repeatFlag = true;
        RepeatMantraFragment.infiniteRepeat = false;
        ChantFragment.trackNumber = 1;
        ChantFragment.elapsedOffset = 0;
        // Stops call-state events before the activity leaves, so a later call does not restart
        // sounds here.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        cancelNotification();
        super.onBackPressed();
        // The custom slide transition is applied after super.onBackPressed, which has started the
        // finish.
        this.overridePendingTransition(R.anim.s_left_in, R.anim.s_right_out);
    }

    /**
     * Resumes the banner, plus chant and bell if their ChantFragment flags are still set. The
     * background loop is not restarted here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
        if (ChantFragment.isPlaying && ChantFragment.mediaPlayer != null) {
            ChantFragment.mediaPlayer.start();
        }
        if (ChantFragment.bellRinging && ChantFragment.bellPlayer != null) {
            ChantFragment.bellPlayer.start();
        }
    }

    /**
     * Repeats the static reset from onBackPressed, destroys both ad objects and releases the five
     * players this activity created. ChantFragment's player is only stopped here, not released.
     */
    @Override
    public void onDestroy() {
        RepeatMantraFragment.repeatCount = 11;
        ChantFragment.isPlaying = false;
//            Background Music
        if (rainPlayer != null && rainPlayer.isPlaying()) {
            rainPlayer.stop();
        }
        if (sruthiPlayer != null && sruthiPlayer.isPlaying()) {
            sruthiPlayer.stop();
        }
        if (ChantFragment.mediaPlayer != null && ChantFragment.mediaPlayer.isPlaying()) {
            ChantFragment.mediaPlayer.stop();
        }
        bgmIndex = 0;
        repeatIndex = 0;
        rainPlaying = false;
        sruthiPlaying = false;
        elevenFlag = false;
        twentyOneFlag = true;
        twentyEightFlag = true;
        fiftyOneFlag = true;
        oneHundredEightFlag = true;
        repeatFlag = true;
        RepeatMantraFragment.infiniteRepeat = false;
        ChantFragment.trackNumber = 1;
        ChantFragment.elapsedOffset = 0;
        ChantFragment.isPlaying = false;
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        cancelNotification();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // Each player is released once here, after which it cannot be used.
        for (MediaPlayer player : new MediaPlayer[]{conchPlayer, bellPlayer, bellPlayer2, rainPlayer, sruthiPlayer}) {
            if (player != null) {
                player.release();
            }
        }
        super.onDestroy();
    }

    /**
     * Handles the result of the contact, storage and phone-state request made by the tone options,
     * which uses code 2.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            boolean isAllAccepted = true;
            boolean shouldShow = false;
            // An empty result array, as when the request is interrupted, skips this loop and
            // leaves isAllAccepted true.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // A denial that no longer offers a rationale, as after "don't ask again",
                    // leads to the dialog that opens app settings. Other denials only show a
                    // toast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[i])) {
                        shouldShow = true;
                    } else {
                        Toast.makeText(this, "Permission denied, Please accept all permission for use it!", Toast.LENGTH_LONG).show();
                    }
                    isAllAccepted = false;
                }
            }
            if (shouldShow) {
                showPermissionDeniedDialog();
            }
            // With every permission granted, the next step is the write-settings permission. The
            // user then taps the option again.
            if (isAllAccepted) {
                requestWriteSettingsPermission();
            }
        }
    }
}
