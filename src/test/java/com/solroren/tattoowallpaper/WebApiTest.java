/*
 * Checks the calls Detailpage makes to WebApiStub on opening and on a heart tap, and the heart
 * tint that follows. The heart is grey when the like check says not liked, the theme colour when
 * it says liked, and black after a tap with no theme saved.
 */
package com.solroren.tattoowallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** What Detailpage reports to the web API and how the heart follows its answers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebApiTest {

    @Test
    public void viewsAreReportedAndALikeTurnsTheHeartToTheTheme() throws Exception {
        WebApiStub api = Start.startApi();
        try {
            Start.savePrefs("#48b14c", "7");
            Detailpage page = Start.open(Start.gallery("2", "1", api.photoUrl("2"), "3"));
            // Opening reports one view of the photo.
            assertEquals(1, api.views("2"));
            // The like check answered False, as user 7 had not liked photo 2.
            assertEquals("False", page.StatusImageLikeorNot);
            assertEquals(Util.changeImageColor(page.btnFavorite), page.btnFavorite.getColorFilter());
            page.btnFavorite.performClick();
            Start.settle();
            // The tap sent a like for this photo and user.
            assertTrue(api.liked("2", "7"));
            Detailpage again = Start.open(Start.gallery("2", "1", api.photoUrl("2"), "3"));
            // A second opening counts a second view, and the check now answers True.
            assertEquals(2, api.views("2"));
            assertEquals(new PorterDuffColorFilter(Color.parseColor("#48b14c"), PorterDuff.Mode.SRC_IN),
                    again.btnFavorite.getColorFilter());
        } finally {
            api.stop();
        }
    }

    @Test
    public void aTapBeforeTheCheckAnswersSendsTheLike() throws Exception {
        // The web API is down while the screen opens, so the check never answers.
        Start.savePrefs(null, "8");
        Detailpage page = Start.open(Start.gallery("3", "2", null, "3"));
        // No answer came, so the status field was never set.
        assertEquals(null, page.StatusImageLikeorNot);
        WebApiStub api = Start.startApi();
        try {
            page.btnFavorite.performClick();
            Start.settle();
            // Without a theme colour, the liked heart turns black.
            assertEquals(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN), page.btnFavorite.getColorFilter());
            assertTrue(api.liked("3", "8"));
            // The like is stored under the saved user id only.
            assertFalse(api.liked("3", "7"));
        } finally {
            api.stop();
        }
    }
}
