/*
 * Draws a control split along its bottom-left to top-right diagonal into a translucent red
 * upper-left triangle and a translucent green lower-right triangle, with a cross icon in the
 * upper-left and a mode-dependent check mark icon in the lower-right, and reports whether a touch
 * falls in the green half. onDraw rebuilds both triangle paths from the current size, which also
 * stores the corner points that handleClickEvent reads, so a hit test needs at least one draw
 * first. Missing icons are requested from ImageHandler on each draw until onBitmapLoaded stores
 * them and posts a redraw.
 */
package at.lineapp.droid.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import at.lineapp.droid.R;
import at.lineapp.droid.ui.client.actions.BackgroundImageUiAction;
import at.lineapp.droid.utils.images.ImageHandler;

public class RequestingPermanentView extends View implements ImageHandler.IOnBitmapLoadedHandler {
    /**
     * Half the view's pixel area, recomputed on every hit test; it scales the barycentric sums of
     * handleClickEvent.
     */
    private float area;
    /**
     * Corners of the accept triangle, written only by acceptTrianglePath during drawing and read
     * by handleClickEvent; null until the first draw.
     */
    private Point topRight, bottomRight, bottomLeft;
    private Paint denyTriangleColor, acceptTriangleColor;
    private Bitmap cross, checkMark;
    /**
     * Selects which check mark image key is loaded, accepted in onBitmapLoaded and released.
     */
    private boolean listenOnly;

    public RequestingPermanentView(Context context) {
        super(context);
        initialize();
    }

    public RequestingPermanentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public RequestingPermanentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public void setListenOnlyEnabled(boolean enable) {
        // The old bitmap is released under the key of the current mode, so this must run before
        // listenOnly changes; clearing checkMark then makes the next draw request the other mode's
        // image.
        if( checkMark != null ) {
            // free old check mark
            ImageHandler.getImageHandler().releaseBitmap(listenOnly ? "state_ptt_outgoing" : "state_perma", checkMark);
        }
        checkMark = null;
        listenOnly = enable;
        initialize();
        invalidate();
    }

    private void initialize() {
        acceptTriangleColor = new Paint();
        acceptTriangleColor.setStyle(Paint.Style.FILL);

        acceptTriangleColor.setColor(Color.argb(127, 0, 255, 0));
        denyTriangleColor = new Paint();
        denyTriangleColor.setStyle(Paint.Style.FILL);

        denyTriangleColor.setColor(Color.argb(127, 255, 0, 0));
    }

    /**
     * Calculate if click is inside the accept triangle or not
     * @param x X value of touch position
     * @param y Y value of touch position
     * @return true if the touch is inside the accept triangle
     */
    public Boolean handleClickEvent(float x, float y) {
        // Integer arithmetic happens before the float assignment, e.g. 200 by 100 gives 10000, and
        // an odd product loses its half.
        area = getWidth() * getHeight() / 2;
        // s and t are barycentric weights against bottomLeft, bottomRight and topRight. For a 200
        // by 100 view, s = 1 - y/100 and t = (100x + 200y - 20000)/20000; touch (150,80) gives s
        // 0.2, t 0.55 and remainder 0.25, all positive, so true, while (50,20) gives t -0.55 and
        // false.
        float s = (1 / (2 * area)) * (bottomLeft.y * bottomRight.x - bottomLeft.x * bottomRight.y +
                (bottomRight.y - bottomLeft.y) * x +
                (bottomLeft.x - bottomRight.x) * y);
        float t = (1 / (2 * area)) * (bottomLeft.x * topRight.y - bottomLeft.y * topRight.x +
                (bottomLeft.y - topRight.y) * x +
                (topRight.x - bottomLeft.x) * y);

        // Strict comparisons, so a touch exactly on an edge or on the diagonal counts as outside.
        if (s > 0 && t > 0 && (1 - s - t) > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Deny is painted first and accept over it; the two only share the diagonal.
        canvas.drawPath(denyTrianglePath(), denyTriangleColor);
        canvas.drawPath(acceptTrianglePath(), acceptTriangleColor);

        try {
            if (cross != null && !cross.isRecycled()) {
                // The cross goes into a square from height/8 to height/2 on both axes, e.g.
                // (10,10) to (40,40) for height 80.
                canvas.drawBitmap(cross,
                        new Rect(0, 0, cross.getWidth() - 1, cross.getHeight() - 1),
                        new Rect(getHeight() / 8, getHeight() / 8, getHeight() / 2, getHeight() / 2), null);
            }
            else {
                // With no bitmap yet, or a recycled one, a load is requested; the result arrives
                // through onBitmapLoaded.
                ImageHandler.getImageHandler().loadBitmapAsync("circle_cross", R.drawable.circledcross, this);
            }

            if (checkMark != null && !checkMark.isRecycled()) {
                // Mirrors the cross box into the lower-right corner: for height 80, x runs from
                // width-40 to width-10 and y from 40 to 70.
                canvas.drawBitmap(checkMark,
                    new Rect(0, 0, checkMark.getWidth() - 1, checkMark.getHeight() - 1),
                    new Rect(getWidth() - getHeight() / 2, getHeight() / 2, getWidth() - getHeight() / 8, getHeight() * 7 / 8), null);
            }
            else {
                if (listenOnly)
                    ImageHandler.getImageHandler().loadBitmapAsync("state_ptt_outgoing", BackgroundImageUiAction.PTT_OUTGOING.getValue(), this);
                else
                    ImageHandler.getImageHandler().loadBitmapAsync("state_perma", BackgroundImageUiAction.PERMA.getValue(), this);
            }
        }
        catch (Exception ex) {
            // drawing errors are ignored
        }
    }

    /**
     * Get Path of accept triangle
     * @return accept triangle
     */
    private Path acceptTrianglePath() {
        bottomLeft = new Point(0, getHeight());
        topRight = new Point(getWidth(), 0);
        bottomRight = new Point(getWidth(), getHeight());

        Path acceptPath = new Path();
        acceptPath.moveTo(bottomLeft.x, bottomLeft.y);
        acceptPath.lineTo(topRight.x, topRight.y);
        acceptPath.lineTo(bottomRight.x, bottomRight.y);

        return acceptPath;
    }

    /**
     * Get Path of deny triangle
     * @return deny triangle
     */
    private Path denyTrianglePath() {
        Point topLeft = new Point(0, 0);
        Point bottomLeft = new Point(0, getHeight());
        Point topRight = new Point(getWidth(), 0);

        Path denyPath = new Path();
        denyPath.moveTo(topLeft.x, topLeft.y);
        denyPath.lineTo(bottomLeft.x, bottomLeft.y);
        denyPath.lineTo(topRight.x, topRight.y);

        return denyPath;
    }

    @Override
    public void onBitmapLoaded(String key, Bitmap bitmap) {
        // A mode key lands in checkMark only while its mode is on, so a load for the previous mode
        // is dropped. Other keys are ignored but still cause a redraw. postInvalidate lets this
        // callback arrive from any thread.
        switch ( key ) {
            case "circle_cross":
                this.cross = bitmap;
                break;
            case "state_ptt_outgoing":
                if (listenOnly)
                    this.checkMark = bitmap;
                break;
            case "state_perma":
                if (!listenOnly)
                    this.checkMark = bitmap;
                break;
            default:
                break;
        }
        postInvalidate();
    }
}
