/*
 * Exercises Detailpage's save, offline save, download and share actions against WebApiStub, each
 * test starting from a screen whose first photo has loaded. share() opens the panel and taps one
 * button, panels() counts the panels left in the dialog layout, and install() makes an app count
 * as present. Share reports go to the web API and are counted there per photo.
 */
package com.solroren.tattoowallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** Saving the photo, the share panel, and the public calls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest {
    WebApiStub api;
    Detailpage page;

    @Before
    public void openWithPhoto() throws Exception {
        // A fresh server per test, so view and share counts start at zero; stopApi frees the port
        // again.
        api = Start.startApi();
        // The theme colour and user id; the panel test compares the buttons against this colour.
        Start.savePrefs("#9e1cb4", "7");
        page = Start.open(Start.gallery("1", "0", api.photoUrl("1"), "3"));
        // Picasso loads on its own threads, so each test waits for the real photo before acting.
        Start.waitUntil(() -> Start.hasPhoto(page.images.get(0)));
        // Clears the Intents started while opening, so getNextStartedActivity in share() returns
        // one from the tapped button.
        shadowOf(page).clearNextStartedActivities();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /** Opens the share panel and taps one of its buttons; returns what that started. */
    private Intent share(int button) throws Exception {
        page.btnShare.performClick();
        page.findViewById(button).performClick();
        // Lets the AsyncTask that reports the share finish, so api.shares counts it.
        Start.settle();
        // Null when the tap started nothing, as when the app it needs is refused.
        return shadowOf(page).getNextStartedActivity();
    }

    private int panels() {
        // Each opening of the share panel adds a child here and the buttons that close it remove
        // it, so the count tells whether a tap kept the panel.
        return ((android.view.ViewGroup) page.findViewById(R.id.rl_infodialog)).getChildCount();
    }

    private void install(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        // From here the package manager resolves this Intent to packageName, so the code under
        // test sees that app as installed.
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void saveToGalleryInsertsThePhoto() throws Exception {
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Bytes written to the Uri with id 1 land in saved; the test counts on the inserted image
        // getting that id.
        shadowOf(page.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);
        // Out of Picasso's memory cache, the photo is saved once it has loaded again.
        Picasso.with(page).invalidate(api.photoUrl("1"));
        page.buttonGallery.performClick();
        Start.waitUntil(() -> ShadowToast.getLatestToast() != null);
        String name = shadowOf(page.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        // The display name is Image- followed by one to four digits.
        assertTrue(name, name.matches("Image-\\d{1,4}\\.jpg"));
        Bitmap photo = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        // 120 pixels is photo 1's width, so the saved bytes are that photo.
        assertEquals(120, photo.getWidth());
        assertEquals("Image is saved in your photo gallery successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveOfflineWritesAJpegOrSaysNothing() throws Exception {
        // A file in the folder's place makes the write fail.
        File folder = new File(Environment.getExternalStorageDirectory(), "Wallpaper");
        folder.createNewFile();
        page.btnDownload.performClick();
        // The failed save shows no toast at all.
        assertNull(ShadowToast.getLatestToast());
        folder.delete();
        // With the cache emptied, the save has to wait for Picasso, so the toast below marks the
        // end of the save.
        Picasso.with(page).invalidate(api.photoUrl("1"));
        page.btnDownload.performClick();
        Start.waitUntil(() -> ShadowToast.getLatestToast() != null);
        File[] files = folder.listFiles();
        // Only one file exists: the failed try wrote none.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("Image-\\d{1,4}\\.jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.decodeFile(files[0].getPath(), options);
        // Saved as JPEG although the photo is served as PNG, so it is encoded again.
        assertEquals("image/jpeg", options.outMimeType);
        // 160 is photo 1's height.
        assertEquals(160, options.outHeight);
        assertEquals("Image is saved successfully for offline use.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharePanelTakesTheThemeAndExitClosesIt() {
        page.btnShare.performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_infodialog).getVisibility());
        Button facebook = (Button) page.findViewById(R.id.btnFacebook);
        Button exit = (Button) page.findViewById(R.id.btnExit);
        // The panel's buttons take the saved theme colour, this one as its background fill and
        // Exit as its text colour.
        assertEquals(Color.parseColor("#9e1cb4"), ((GradientDrawable) facebook.getBackground()).getColor().getDefaultColor());
        assertEquals(Color.parseColor("#9e1cb4"), exit.getCurrentTextColor());
        exit.performClick();
        // Exit removes the panel it closes.
        assertEquals(0, panels());
        // Opening and closing the panel reports no share.
        assertEquals(0, api.shares("1"));
    }

    @Test
    public void facebookOpensItsAppElseTheSharerAndKeepsThePanel() throws Exception {
        Intent sharer = share(R.id.btnFacebook);
        // With no app resolving the send Intent, the button opens the web sharer for the photo's
        // URL instead.
        assertEquals(Intent.ACTION_VIEW, sharer.getAction());
        assertEquals(Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + api.photoUrl("1")), sharer.getData());
        install(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.facebook.katana");
        Intent app = share(R.id.btnFacebook);
        assertEquals("com.facebook.katana", app.getPackage());
        assertEquals(api.photoUrl("1"), app.getStringExtra(Intent.EXTRA_TEXT));
        // Both taps left their panel open, unlike the other share buttons.
        assertEquals(2, panels());
        // Each tap is reported, whichever way it shared.
        assertEquals(2, api.shares("1"));
    }

    @Test
    public void emailOpensGmailElseAChooser() throws Exception {
        // By default Robolectric records any started Intent without resolving it, so the Gmail
        // compose Intent counts as started.
        Intent gmail = share(R.id.btnEmail);
        assertEquals("com.google.android.gm.ComposeActivityGmail", gmail.getComponent().getClassName());
        assertEquals(api.photoUrl("1"), gmail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(0, panels());
        // From here an Intent that no activity resolves fails to start, so the email button falls
        // back to a chooser.
        shadowOf(page.getApplication()).checkActivities(true);
        // Only the chooser resolves, so starting it succeeds.
        install(new Intent(Intent.ACTION_CHOOSER), "android");
        Intent chooser = share(R.id.btnEmail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an email Intent of type message/rfc822.
        assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertEquals(0, panels());
        // One report per tap, whether Gmail or the chooser opened.
        assertEquals(2, api.shares("1"));
    }

    @Test
    public void messageSendsThePhotoUrl() throws Exception {
        Intent sms = share(R.id.btnMessage);
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        // The body is the fixed text and the photo URL, taken as they stand.
        assertEquals("Wallpeapar template\n" + api.photoUrl("1"), sms.getStringExtra("sms_body"));
        assertEquals(0, panels());
        // A single tap reports once.
        assertEquals(1, api.shares("1"));
    }

    @Test
    public void twitterOpensItsAppElseSaysItIsMissing() throws Exception {
        // Started without checking whether the app exists.
        assertEquals("com.twitter.android", share(R.id.btnTwitter).getPackage());
        shadowOf(page.getApplication()).checkActivities(true);
        // Once unresolved Intents fail, nothing starts and a toast says so.
        assertNull(share(R.id.btnTwitter));
        assertEquals("Twitter not install", ShadowToast.getTextOfLatestToast());
        assertEquals(0, panels());
        // Both taps are reported, the one that failed included.
        assertEquals(2, api.shares("1"));
    }

    @Test
    public void downloadFileQueuesTheDownload() {
        // Robolectric's Request refuses a folder of one's own from SDK 29 on, as Android does with
        // scoped storage; this app targets SDK 23 and keeps legacy storage, where Android makes it.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            // Queues photo 2's URL with DownloadManager.
            page.downloadFile(api.photoUrl("2"));
        } finally {
            // Restored in finally, because the static field outlives this test.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        DownloadManager manager = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);
        // Robolectric's DownloadManager keeps the queued requests instead of fetching them.
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(Uri.parse(api.photoUrl("2")), shadowOf(request).getUri());
        // The file name is fixed, whatever the URL names.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Wallpaper/fileName.jpg"));
    }

    @Test
    public void localBitmapUriIsAPngOfTheViewOrNull() {
        // Writes the view's current picture to a file and returns that file's Uri.
        Uri uri = page.getLocalBitmapUri(page.images.get(0));
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.decodeFile(uri.getPath(), options);
        assertEquals("image/png", options.outMimeType);
        // The PNG is 120 wide, like photo 1.
        assertEquals(120, options.outWidth);
        // A view without a picture gives null.
        assertNull(page.getLocalBitmapUri(new ImageView(page)));
    }
}
