/*
 * Opens Detailpage through Start's helpers against a fresh WebApiStub and checks what the screen
 * shows. That covers the header text and colour, the icon tints, the permission request and its
 * answer, Back, and the TouchImageView's pinch and drag. Touches go through the ViewPager as a
 * finger's would, so the image's claim on the touch stream is exercised too.
 */
package com.solroren.tattoowallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Opening the screen, its permission request, Back, and the zoomable photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenTest {
    WebApiStub api;

    @Before
    public void startApi() throws Exception {
        api = Start.startApi();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    private static int background(RelativeLayout layout) {
        // Holds only while the header's background is a plain colour; any other drawable fails the
        // cast.
        return ((ColorDrawable) layout.getBackground()).getColor();
    }

    @Test
    public void opensWithHeaderPhotoAndTintedIcons() throws Exception {
        Start.savePrefs("#1294f6", "7");
        Detailpage page = Start.open(Start.gallery("1", "2", api.photoUrl("1"), "10"));
        // The header shows the position plus one, then the array size: "2" of "10" gives "3 of
        // 10".
        assertEquals("3 of 10", page.txtHeader.getText().toString());
        assertEquals(Color.parseColor("#1294f6"), background(page.relHeader));
        // The storage permission is asked for on opening.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        // Both icons start with the plain grey tint; the filters are compared by value.
        assertEquals(Util.changeImageColor(page.btnDownload), page.btnDownload.getColorFilter());
        assertEquals(Util.changeImageColor(page.btnFavorite), page.btnFavorite.getColorFilter());
        ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
        Start.waitUntil(() -> Start.hasPhoto(page.images.get(0)));
        // The first ImageView of the list is the pager's first child.
        assertEquals(page.images.get(0), pager.getChildAt(0));
        // 120 is photo 1's width.
        assertEquals(120, page.images.get(0).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void withoutThemeOrNumericPositionKeepsLayoutColourFirstPlaceAndBlackShare() throws Exception {
        // No saved preferences, and a position that is not a number.
        Detailpage page = Start.open(Start.gallery("1", "second", api.photoUrl("1"), "10"));
        // A position that fails to parse falls back to the first place.
        assertEquals("1 of 10", page.txtHeader.getText().toString());
        // Without a theme colour the header keeps its layout colour.
        assertEquals(Color.parseColor("#383737"), background(page.relHeader));
        page.btnShare.performClick();
        Button facebook = (Button) page.findViewById(R.id.btnFacebook);
        // Without a theme colour the share buttons are filled black.
        assertEquals(Color.BLACK, ((GradientDrawable) facebook.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void deniedOrInterruptedPermissionShowsToast() throws Exception {
        Detailpage page = Start.open(Start.gallery("1", "0", api.photoUrl("1"), "3"));
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A grant shows no toast.
        page.onRequestPermissionsResult(112, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(null, ShadowToast.getLatestToast());
        page.onRequestPermissionsResult(112, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The app was not allowed to write to your storage."));
        // Reset, so the next check sees only the toast that the empty result brings.
        ShadowToast.reset();
        // An empty result array, which Android delivers when the request is interrupted, is
        // treated like a denial.
        page.onRequestPermissionsResult(112, asked, new int[0]);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The app was not allowed to write to your storage."));
    }

    @Test
    public void backFinishes() throws Exception {
        Detailpage page = Start.open(Start.gallery("1", "0", api.photoUrl("1"), "3"));
        page.btnBack.performClick();
        assertTrue(page.isFinishing());
    }

    private static MotionEvent touch(int action, float... xy) {
        // Coordinates come in x, y pairs, one pair per pointer; pointer i gets id i.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Example: touch(ACTION_MOVE, -40, y, 360, y) gives a two-pointer move with the fingers
        // 400 pixels apart.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private static float[] matrix(TouchImageView view) {
        float[] m = new float[9];
        view.getImageMatrix().getValues(m);
        return m;
    }

    @Test
    public void pinchZoomsUpToEightTimesAndDragStaysInside() throws Exception {
        Detailpage page = Start.open(Start.gallery("1", "0", api.photoUrl("1"), "3"));
        TouchImageView view = (TouchImageView) page.images.get(0);
        ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
        Start.waitUntil(() -> Start.hasPhoto(view));
        // The fitted scale, which the zoom factors below multiply.
        float fit = matrix(view)[Matrix.MSCALE_X];
        float y = view.getHeight() / 2f;
        // Sent through the pager, so the image must claim the stream itself or the pager may take
        // the horizontal moves.
        pager.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, y));
        // POINTER_DOWN with index 1: a second finger lands 200 pixels from the first.
        pager.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, y, 260, y));
        pager.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -40, y, 360, y));
        pager.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -240, y, 560, y));
        // Android's ScaleGestureDetector begins the gesture on the first move with a factor of 1,
        // so only the span going from 400 to 800 pixels scales, giving 2x.
        assertEquals(2 * fit, matrix(view)[Matrix.MSCALE_X], 0.001f);
        // Spans of 1600 and 3200 pixels double the zoom to 4x and then 8x; the 6400 and 12800
        // spans are cut by the 8x limit set on this view.
        for (int spread = 800; spread <= 6400; spread *= 2) {
            pager.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 160 - spread, y, 160 + spread, y));
        }
        assertEquals(8 * fit, matrix(view)[Matrix.MSCALE_X], 0.001f);
        // The second finger lifts; the first carries on alone until it lifts too.
        pager.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, y, 160, y));
        pager.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 160, y));
        // A drag far to the right and down stops with the image's top left corner at the view's.
        pager.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        pager.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 5100, 5100));
        // fixTrans kept the left and top edges from moving into the view.
        assertEquals(0, matrix(view)[Matrix.MTRANS_X], 0.001f);
        assertEquals(0, matrix(view)[Matrix.MTRANS_Y], 0.001f);
        // Far to the left and up, the bottom right corner meets the view's.
        pager.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -9900, -9900));
        // At 8x the 120 by 160 photo spans 120 x 8 x fit pixels, so its left edge sits that width
        // minus the view's width to the left.
        assertEquals(view.getWidth() - 120 * 8 * fit, matrix(view)[Matrix.MTRANS_X], 0.01f);
        assertEquals(view.getHeight() - 160 * 8 * fit, matrix(view)[Matrix.MTRANS_Y], 0.01f);
    }
}
