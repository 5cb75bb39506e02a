/*
 * Shared launch and wait helpers for the tests, and a start() that runs the screen once from
 * system properties. Every caller keeps the same order: startApi, savePrefs, gallery, open, then
 * settle or waitUntil before looking at the screen, and stop at the end so the port is free again.
 * settle covers the AsyncTask calls that reach the web API. waitUntil polls for Picasso's photo,
 * which arrives through the main looper.
 */
package com.solroren.tattoowallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as the host would: the web API stand-in, the preferences that the rest of the app
 * saves (-DColor, -DRegisterId), then Detailpage with the extras that the gallery passes (-DId,
 * -DisFav, -DPosition, -DPhoto, -DArraySize). Prints the header and writes target/screenshot.png.
 * Run it with `mvn test -Dtest=Start`. The tests open Detailpage through the same calls.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        WebApiStub api = startApi();
        try {
            // Unset properties give null, which leaves both preferences unsaved.
            savePrefs(System.getProperty("Color"), System.getProperty("RegisterId"));
            Intent intent = gallery(System.getProperty("Id", "1"), System.getProperty("Position", "0"),
                    System.getProperty("Photo", api.photoUrl("1")), System.getProperty("ArraySize", "3"));
            // Only this start sets isFav; gallery leaves it out.
            intent.putExtra("isFav", System.getProperty("isFav", "0"));
            Detailpage page = open(intent);
            waitUntil(() -> hasPhoto(page.images.get(0)));
            // Picasso fades the photo in.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println(page.txtHeader.getText());
            View screen = page.getWindow().getDecorView();
            // The decor view has its size after setup, so the shot covers the whole window.
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            // Done in finally, so the port is freed even when the screen fails to open.
            api.stop();
        }
    }

    /** Starts the web API stand-in on the port that COMMON_URL names. */
    static WebApiStub startApi() throws Exception {
        // The server binds to the host and port parsed from COMMON_URL, so that port must be free
        // when this runs.
        return new WebApiStub(RuntimeEnvironment.getApplication().getString(R.string.COMMON_URL));
    }

    /** Saves the theme colour and the user id as the rest of the app does; null saves none. */
    static void savePrefs(String color, String registerId) {
        // putString with null removes the key, so a null value also clears what an earlier call
        // saved; commit writes it before the screen opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit()
                .putString("Color", color).putString("RegisterId", registerId).commit();
    }

    /** The Intent with which the gallery opens a photo. */
    static Intent gallery(String id, String position, String photo, String arraySize) {
        // Every extra is a String, the numbers too, and any of them may be null.
        return new Intent(RuntimeEnvironment.getApplication(), Detailpage.class).putExtra("Id", id)
                .putExtra("Position", position).putExtra("Photo", photo).putExtra("ArraySize", arraySize);
    }

    /** Launches Detailpage as Android would and lets its web API calls finish. */
    static Detailpage open(Intent intent) throws InterruptedException {
        // setup takes the activity through create, start, resume and visible, so its views have a
        // layout.
        Detailpage page = Robolectric.buildActivity(Detailpage.class, intent).setup().get();
        settle();
        return page;
    }

    /** Waits until the AsyncTasks queued so far have run, then delivers their results. */
    static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // AsyncTask's default executor runs tasks one at a time in order, so this count-down runs
        // only after every task queued before it; tasks queued later are not waited for.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the background work did not finish");
        }
        // Results posted back to the main thread, such as onPostExecute, run only when the paused
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (Picasso works on its own threads). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the looper clock by 50 ms and sleeps 20 ms of real time, so 500
        // rounds give Picasso's threads about 10 s.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 500) {
                throw new AssertionError("waited 10 s in vain");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Picasso shows a photo in a drawable of its own; the placeholder is a plain BitmapDrawable. */
    static boolean hasPhoto(ImageView view) {
        // A null drawable gives false, since instanceof fails on null.
        return view.getDrawable() instanceof BitmapDrawable && view.getDrawable().getClass() != BitmapDrawable.class;
    }
}
