/*
 * An ImageView that clips its drawing to a rounded rectangle covering the whole view. Each onDraw
 * rebuilds the clip path from the current size and the two corner radii, then lets ImageView draw
 * inside that clip.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class CircularImageView extends ImageView {

    /**
     * Zero means unset. The first draw with a nonzero size replaces it with a size-based value,
     * and later draws reuse that value.
     */
    float cornerRadiusX = 0;
    float cornerRadiusY = 0;

    Path clipPath;
    RectF bounds;

    public CircularImageView(Context context) {
        super(context);

        clipPath = new Path();
        bounds = new RectF();

    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        clipPath = new Path();
        bounds = new RectF();
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        clipPath = new Path();
        bounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        bounds.left = 0;
        bounds.top = 0;
        bounds.right = this.getWidth();
        bounds.bottom = this.getHeight();

        Log.d("Image height and width", this.getHeight()+" "+this.getWidth());

        // For example, a view 200 high and 288 wide gets cornerRadiusX 50 (200 × 0.25) and
        // cornerRadiusY about 100 (288 × 0.3472222). If the height is 0 at that draw, the radius
        // stays 0 and is worked out again on the next draw.
        if (cornerRadiusX == 0) {
            cornerRadiusX = this.getHeight()*0.25f;
        }

        if (cornerRadiusY == 0) {
            cornerRadiusY = this.getWidth()*0.3472222f;
        }

        // reset drops the previous rectangle; without it, each draw would add another one to the
        // same path.
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadiusX, cornerRadiusY, Path.Direction.CW);

        // The clip has to be set before super.onDraw so that the image ImageView draws is cut to
        // the rounded shape.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);

    }

}
