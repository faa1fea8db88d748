/*
 * Taps the main screen's wallpaper and works through the options dialog: settings, the five set-as
 * tools and the permission flow in front of them. Robolectric's shadows stand in for the device.
 * ShadowDialog finds the open dialog, ShadowContentResolver records MediaStore inserts, and
 * granted permissions and started intents are read back from the shadows, while Contacts plays the
 * contacts provider. Most helpers run the looper 100 ms after a tap, because with a network the
 * options dialog opens only after the posted interstitial callbacks have run.
 */
package com.lanvara.shrigayatrimantra;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Wallpaper tap, options dialog, settings, the five set-as tools and their permissions. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * The five permissions the tools ask for together, in the order the request must list them.
     */
    static final String[] PERMS = {Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    /** The device's contacts: one contact, Asha (id 7); keeps the last update. */
    public static class Contacts extends ContentProvider {
        /**
         * Values of the last update, null until one arrives; the cancelled-pick test relies on
         * that.
         */
        ContentValues updated;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores uri and selection and always answers with the one contact row, id 7 with a phone
         * number, so any lookup of the picked contact finds it.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            c.addRow(new Object[]{7, "Asha", 1});
            return c;
        }
        /**
         * Keeps the values and reports one row changed.
         */
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { updated = v; return 1; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    }

    /**
     * The 100 ms lets the posted interstitial callbacks run, so the options dialog is up when it
     * is read.
     */
    static Dialog tapWallpaper(MPA app) {
        app.findViewById(R.id.ivWallMP).performClick();
        AppHost.run(100);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Taps one option in the options dialog and returns whatever dialog that opened, the set-as
     * confirmation for the tools.
     */
    static Dialog open(MPA app, int option) {
        tapWallpaper(app).findViewById(option).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Grants the permissions before any tap, so the tools go straight to their confirmation
     * dialog.
     */
    static MPA startWithPermissions() {
        MPA app = AppHost.start().get();
        shadowOf(app.getApplication()).grantPermissions(PERMS);
        return app;
    }

    /** The tone is the new MediaStore audio item, added with the track's name, its folder and flag. */
    static Uri assertToneIsNewMediaItem(MPA app, int type, String folder, String flag) {
        // Insert statements keep their order, so the last one is the tone just written.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        ShadowContentResolver.InsertStatement row = inserts.get(inserts.size() - 1);
        Uri tone = RingtoneManager.getActualDefaultRingtoneUri(app, type);
        assertEquals(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), row.getUri());
        // The default tone's uri without its id must be the insert's collection uri, which ties
        // the setting to that new row.
        assertEquals(row.getUri(), ContentUris.removeId(tone));
        assertEquals("Gayatri Mantra.mp3", row.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals(folder, row.getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(row.getContentValues().getAsBoolean(flag));
        return tone;
    }

    @Test
    public void wallpaperTapShowsTheInterstitialThenTheOptionsWithTheChantPaused() {
        MPA app = AppHost.start().get();
        ChantFragment.playButton.performClick();
        assertTrue(ChantFragment.mediaPlayer.isPlaying());
        // The first tap pauses the chant and shows no dialog yet. The options appear only after
        // the looper runs, once the interstitial has been shown and MA.shown1 set.
        app.findViewById(R.id.ivWallMP).performClick();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertFalse(ChantFragment.mediaPlayer.isPlaying());
        AppHost.run(100);
        assertTrue(MA.shown1);
        Dialog touch = ShadowDialog.getLatestDialog();
        assertTrue(touch.isShowing());
        for (int id : new int[]{R.id.btnset, R.id.btnsrt, R.id.btnal, R.id.btncr, R.id.btnnt, R.id.btnswall, R.id.btncan}) {
            assertEquals(View.VISIBLE, touch.findViewById(id).getVisibility());
        }
        assertFalse(ChantFragment.mediaPlayer.isPlaying());
        // Cancel closes the options and starts the paused chant again.
        touch.findViewById(R.id.btncan).performClick();
        assertFalse(touch.isShowing());
        assertTrue(ChantFragment.mediaPlayer.isPlaying());
    }

    @Test
    public void wallpaperTapOpensTheOptionsWhenTheInterstitialFailsToShow() throws Exception {
        MPA app = AppHost.start().get();
        // Even when the ad fails to show, its failure callback still leads to the options dialog.
        AppHost.failToShow(app, "adInterstitialSecondary");
        app.findViewById(R.id.ivWallMP).performClick();
        AppHost.run(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void settingsPlayTheChosenMusicAndSetTheRepeatCount() throws Exception {
        ActivityController<MPA> controller = AppHost.start();
        MPA app = controller.get();
        Dialog settings = open(app, R.id.btnset);
        Spinner music = settings.findViewById(R.id.bgm);
        // Positions 1 and 2 of the music spinner start different background players, and picking
        // one stops the other. Position 4 of the repeat spinner gives 108 and moves the indicator
        // from the first repeat button to the fourth.
        music.setSelection(1);
        AppHost.run(100);
        assertTrue(AppHost.player(app, "rainPlayer").isPlaying());
        music.setSelection(2);
        AppHost.run(100);
        assertTrue(AppHost.player(app, "sruthiPlayer").isPlaying());
        assertFalse(AppHost.player(app, "rainPlayer").isPlaying());
        ((Spinner) settings.findViewById(R.id.rpl)).setSelection(4);
        AppHost.run(100);
        assertEquals(108, RepeatMantraFragment.repeatCount);
        assertEquals("108", RepeatMantraFragment.repeatButton4.getText().toString());
        assertEquals(View.VISIBLE, RepeatMantraFragment.indicatorView4.getVisibility());
        assertEquals(View.INVISIBLE, RepeatMantraFragment.indicatorView1.getVisibility());
        settings.findViewById(R.id.btndone).performClick();
        assertFalse(settings.isShowing());
        // MPA keeps the music and repeat choices in statics that outlive the test; leaving resets them.
        controller.pause().stop().destroy();
    }

    @Test
    public void ringtoneAsksForPermissionsFirstThenBecomesTheDefaultRingtone() {
        MPA app = AppHost.start().get();
        Dialog touch = tapWallpaper(app);
        touch.findViewById(R.id.btnsrt).performClick();
        // Without permissions the first tap only requests all five, with request code 2, and the
        // options dialog stays open.
        ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(PERMS, request.requestedPermissions);
        assertSame(touch, ShadowDialog.getLatestDialog());

        shadowOf(app.getApplication()).grantPermissions(PERMS);
        // A fresh int array is all zeros, which is PERMISSION_GRANTED for each entry.
        app.onRequestPermissionsResult(2, PERMS, new int[PERMS.length]);
        // The same tap now closes the options and opens the set-as confirmation.
        touch.findViewById(R.id.btnsrt).performClick();
        Dialog setAs = ShadowDialog.getLatestDialog();
        assertFalse(touch.isShowing());
        assertEquals(app.getString(R.string.set_as_ttl), ((TextView) setAs.findViewById(R.id.tvSetAs)).getText().toString());
        setAs.findViewById(R.id.btnyes).performClick();
        assertEquals("Ringtone has been set!", ShadowToast.getTextOfLatestToast());
        assertToneIsNewMediaItem(app, RingtoneManager.TYPE_RINGTONE, Environment.DIRECTORY_RINGTONES, MediaStore.Audio.Media.IS_RINGTONE);
        assertFalse(setAs.isShowing());
    }

    @Test
    public void alarmToneIsSetAndTheAlarmClockOpens() {
        MPA app = startWithPermissions();
        Dialog setAs = open(app, R.id.btnal);
        setAs.findViewById(R.id.btnyes).performClick();
        assertEquals("Alarm tone has been set!", ShadowToast.getTextOfLatestToast());
        assertToneIsNewMediaItem(app, RingtoneManager.TYPE_ALARM, Environment.DIRECTORY_ALARMS, MediaStore.Audio.Media.IS_ALARM);
        assertFalse(setAs.isShowing());
        // After the alarm tone is set, the alarm clock's set-alarm screen is started.
        Intent alarm = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlarmClock.ACTION_SET_ALARM, alarm.getAction());
    }

    @Test
    public void contactRingtoneIsWrittenToThePickedContact() {
        MPA app = startWithPermissions();
        // Registers Contacts under the contacts authority, so the app's contact queries and
        // updates reach it.
        Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Dialog setAs = open(app, R.id.btncr);
        setAs.findViewById(R.id.btnyes).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
        // The pick goes out for a result with request code 4. The result below returns contact 7,
        // whose name from the query shows in the toast and whose row gets the tone's media uri.
        assertEquals(4, pick.requestCode);
        shadowOf(app).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        String tone = contacts.updated.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE);
        assertTrue(tone, tone.startsWith("content://media/"));
        assertEquals("Ringtone assigned to: Asha", ShadowToast.getTextOfLatestToast());
        assertFalse(setAs.isShowing());
    }

    /**
     * The pick result arrives while MPA is stopped, as it would behind the contact picker, and MPA
     * is restarted afterwards.
     */
    @Test
    public void slideshowKeepsItsIntervalAfterAContactPick() {
        ActivityController<MPA> controller = AppHost.start();
        MPA app = controller.get();
        shadowOf(app.getApplication()).grantPermissions(PERMS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        open(app, R.id.btncr).findViewById(R.id.btnyes).performClick();
        controller.pause().stop();
        shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        controller.restart().resume();
        int shown = ImageSwitchFragment.wallpaperIndex;
        // With the 5000 ms interval AppHost sets, 19000 ms holds three full steps. Exactly three
        // advances show the interval is still 5000 ms after the return; a shorter interval or a
        // second timer would count more.
        AppHost.run(19000);
        assertEquals(shown + 3, ImageSwitchFragment.wallpaperIndex);
    }

    @Test
    public void notificationToneIsSetInRingtoneManagerAndSettings() {
        MPA app = startWithPermissions();
        Dialog setAs = open(app, R.id.btnnt);
        setAs.findViewById(R.id.btnyes).performClick();
        assertEquals("Notification tone has been set!", ShadowToast.getTextOfLatestToast());
        Uri tone = assertToneIsNewMediaItem(app, RingtoneManager.TYPE_NOTIFICATION,
                Environment.DIRECTORY_NOTIFICATIONS, MediaStore.Audio.Media.IS_NOTIFICATION);
        // A notification tone goes to RingtoneManager and also to the system NOTIFICATION_SOUND
        // setting, as the same uri string.
        assertEquals(tone.toString(), Settings.System.getString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
        assertFalse(setAs.isShowing());
    }

    /**
     * NATIVE graphics mode decodes real pixels, which the centre-pixel comparison needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wallpaperIsTheSlideshowImageAtDisplaySize() {
        MPA app = AppHost.start().get();
        // AppHost.start already ran 2500 ms, so the clock is at 5500 ms: one 5000 ms step, index
        // 1.
        AppHost.run(3000);
        assertEquals(1, ImageSwitchFragment.wallpaperIndex);
        Dialog setAs = open(app, R.id.btnswall);
        setAs.findViewById(R.id.btnyes).performClick();
        Point size = new Point();
        app.getWindowManager().getDefaultDisplay().getSize(size);
        Bitmap wallpaper = DeviceWallpaper.wallpaper;
        assertEquals(size.x, wallpaper.getWidth());
        assertEquals(size.y, wallpaper.getHeight());
        Bitmap image = BitmapFactory.decodeResource(app.getResources(),
                ImageSwitchFragment.wallpaperIds[ImageSwitchFragment.wallpaperIndex]);
        // The wallpaper is the current slideshow image scaled to the display size, so their centre
        // pixels match.
        assertEquals(image.getPixel(image.getWidth() / 2, image.getHeight() / 2), wallpaper.getPixel(size.x / 2, size.y / 2));
        assertEquals("Wallpaper has been set successfully.", ShadowToast.getTextOfLatestToast());
        assertFalse(setAs.isShowing());
    }

    @Test
    public void permissionsRefusedForGoodOfferTheAppSettings() {
        MPA app = AppHost.start().get();
        tapWallpaper(app).findViewById(R.id.btnsrt).performClick();
        int[] denied = new int[PERMS.length];
        java.util.Arrays.fill(denied, PERMISSION_DENIED);
        // All permissions are denied while no rationale is to be shown, so the app offers its own
        // dialog whose button opens this package's details in system settings.
        app.onRequestPermissionsResult(2, PERMS, denied);
        Dialog naa = ShadowDialog.getLatestDialog();
        assertTrue(naa.isShowing());
        naa.findViewById(R.id.btnS).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.lanvara.shrigayatrimantra"), settings.getData());
    }

    @Test
    public void tapsUnderASecondApartAreIgnoredAndTheInterstitialIsNotShownTwice() {
        MPA app = AppHost.start().get();
        View wallpaper = app.findViewById(R.id.ivWallMP);
        long firstTap = SystemClock.elapsedRealtime();
        tapWallpaper(app).findViewById(R.id.btncan).performClick();
        // tapWallpaper already ran 100 ms, so this brings the clock to exactly 900 ms after the
        // first tap. The tap that follows is ignored and no second dialog appears.
        AppHost.run(firstTap + 900 - SystemClock.elapsedRealtime());
        wallpaper.performClick();
        AppHost.run(100);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // At 1000 ms the tap counts, and the options open at once with no looper run, because
        // MA.shown1 is already set.
        wallpaper.performClick();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anOrdinaryRefusalOnlyToasts() {
        MPA app = AppHost.start().get();
        // With a rationale to be shown for each permission, a refusal only toasts and leaves the
        // options dialog open.
        for (String p : PERMS) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        Dialog touch = tapWallpaper(app);
        touch.findViewById(R.id.btnsrt).performClick();
        int[] denied = new int[PERMS.length];
        java.util.Arrays.fill(denied, PERMISSION_DENIED);
        app.onRequestPermissionsResult(2, PERMS, denied);
        assertEquals("Permission denied, Please accept all permission for use it!", ShadowToast.getTextOfLatestToast());
        assertSame(touch, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aCancelledContactPickKeepsTheDialogAndWritesNothing() {
        MPA app = startWithPermissions();
        Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Dialog setAs = open(app, R.id.btncr);
        setAs.findViewById(R.id.btnyes).performClick();
        // A cancelled pick with no data leaves the set-as dialog open and writes nothing to the
        // contact.
        shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(setAs.isShowing());
        assertNull(contacts.updated);
    }

    @Test
    public void offlineTheOptionsOpenAtOnceAndTheNativeAdSlotIsGone() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, the tap opens the options at once without an interstitial, so
        // MA.shown1 stays false. The set-wallpaper dialog then hides its native ad slot.
        shadowOf(cm).setActiveNetworkInfo(null);
        MPA app = AppHost.start().get();
        app.findViewById(R.id.ivWallMP).performClick();
        Dialog touch = ShadowDialog.getLatestDialog();
        assertTrue(touch.isShowing());
        assertFalse(MA.shown1);
        touch.findViewById(R.id.btnswall).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.fl_adplaceholder).getVisibility());
    }
}
