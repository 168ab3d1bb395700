/*
 * Checks that CircularImageView fixes its corner radii at the first draw and keeps them, while its
 * clip path is rebuilt to match the view's current bounds.
 */
package com.elvalio.itelmobiledialer.customview;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CircularImageViewTest {

    @Test
    public void radiiComeFromTheSizeAtTheFirstDrawAndTheClipFollowsTheSize() {
        CircularImageView view = new CircularImageView(RuntimeEnvironment.getApplication());
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));

        // At 288 by 200, the first draw is expected to set the radii to 50 and 100.
        view.layout(0, 0, 288, 200);
        view.draw(canvas);
        assertEquals(50f, view.cornerRadiusX, 0.001f);
        assertEquals(100f, view.cornerRadiusY, 0.001f);

        // The view shrinks to 100 by 100 before a second draw, yet the radii must stay at their
        // first-draw values.
        view.layout(0, 0, 100, 100);
        view.draw(canvas);
        assertEquals(50f, view.cornerRadiusX, 0.001f);
        assertEquals(100f, view.cornerRadiusY, 0.001f);
        RectF clip = new RectF();
        // Passing true asks for the exact bounds of the path, so the clip must cover the full new
        // 100 by 100 box.
        view.clipPath.computeBounds(clip, true);
        assertEquals(new RectF(0, 0, 100, 100), clip);
    }
}
