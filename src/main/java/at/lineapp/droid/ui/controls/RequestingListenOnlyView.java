/*
 * Splits the view along its bottom-left to top-right diagonal into two translucent black
 * triangles, outlines the view and the diagonal in white, and places one bitmap in the upper-left
 * triangle and another in the lower-right. Bitmaps that are missing or recycled are requested from
 * ImageHandler during drawing. onBitmapLoaded stores them by key and schedules a redraw.
 * handleClickEvent tells whether a touch falls in the lower-right triangle, using the vertices
 * stored by the latest draw.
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

import at.lineapp.droid.ui.client.actions.BackgroundImageUiAction;
import at.lineapp.droid.utils.images.ImageHandler;

public class RequestingListenOnlyView extends View implements ImageHandler.IOnBitmapLoadedHandler {
    private Paint acceptTriangleColor;
    private Paint denyTriangleColor;
    private Point bottomLeft;
    private Point topRight;
    private Point bottomRight;
    private float area;
    private Paint borderPaint;
    private Rect border;
    private Bitmap listenOnly;
    private Bitmap perma;

    public RequestingListenOnlyView(Context context) {
        super(context);
        initialize();
    }

    public RequestingListenOnlyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public RequestingListenOnlyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        acceptTriangleColor = new Paint();
        acceptTriangleColor.setStyle(Paint.Style.FILL);
        acceptTriangleColor.setColor(Color.argb(180, 0x00, 0x00, 0x00));

        denyTriangleColor = new Paint();
        denyTriangleColor.setStyle(Paint.Style.FILL);
        denyTriangleColor.setColor(Color.argb(180, 0x00, 0x00, 0x00));

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3);
        borderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // The view is not measured yet at this point, so width and height are 0; onDraw sets the
        // right and bottom edges from the canvas size before drawing.
        border = new Rect(1,1, this.getWidth(), this.getHeight());
    }

    /**
     * bottomLeft, topRight and bottomRight are set only by acceptTrianglePath during onDraw, so
     * this test relies on the view having been drawn at its current size.
     */
    public Boolean handleClickEvent(float x, float y) {
        //area of the accept triangle
        area = this.getWidth() * this.getHeight() / 2;

        // barycentric test whether the point lies inside the accept triangle
        float s = (1/(2*area))*(bottomLeft.y*bottomRight.x - bottomLeft.x*bottomRight.y + (bottomRight.y - bottomLeft.y)*x + (bottomLeft.x - bottomRight.x)*y);
        float t = (1/(2*area))*(bottomLeft.x*topRight.y - bottomLeft.y*topRight.x + (bottomLeft.y - topRight.y)*x + (topRight.x - bottomLeft.x)*y);

        // For a 200 by 100 view the vertices are (0,101), (201,0) and (201,101). The point
        // (190,90) gives s ≈ 0.111, t ≈ 0.849 and 1-s-t ≈ 0.040, all positive, so it returns true.
        // The point (10,10) gives t ≈ -0.864, so it returns false.
        if (s > 0 && t > 0 && (1-s-t) > 0)
            return true;
        else
            return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The deny triangle is painted first, and the accept path then fills the lower-right half
        // with vertices one pixel beyond the edges.
        canvas.drawPath(denyTrianglePath(), denyTriangleColor);
        canvas.drawPath(acceptTrianglePath(), acceptTriangleColor);

        border.right = canvas.getWidth();
        border.bottom = canvas.getHeight();

        try {
            //draw bitmap listenOnly
            if (listenOnly != null && !listenOnly.isRecycled()) {
                // The icon fills the square from an eighth to half of the height, for example 12
                // to 50 px on a 100 px tall view, which keeps it inside the upper-left triangle.
                canvas.drawBitmap(
                        listenOnly,
                        new Rect(0, 0, listenOnly.getWidth() - 1, listenOnly.getHeight() - 1),
                        new Rect(this.getHeight() / 8, this.getHeight() / 8, this.getHeight() / 2, this.getHeight() / 2),
                        null
                );
            }
            else {
                // Until the bitmap arrives, each draw issues another load request with this view
                // as the handler.
                ImageHandler.getImageHandler().loadBitmapAsync(
                        BackgroundImageUiAction.PTT_INCOMING.getKey(),
                        BackgroundImageUiAction.PTT_INCOMING.getValue(),
                        this
                );
            }

            // The second bitmap is placed in the lower-right corner; for a 200 by 100 view it
            // spans x 150 to 188 and y 50 to 87.
            if (perma != null && !perma.isRecycled()) {
                //draw perma
                canvas.drawBitmap(
                        perma,
                        new Rect(0, 0, perma.getWidth() - 1, perma.getHeight() - 1),
                        new Rect(this.getWidth() - this.getHeight() / 2, this.getHeight() / 2,
                                this.getWidth() - this.getHeight() / 8, this.getHeight() * 7 / 8),
                        null
                );
            }
            else {
                ImageHandler.getImageHandler().loadBitmapAsync(
                        BackgroundImageUiAction.PERMA.getKey(),
                        BackgroundImageUiAction.PERMA.getValue(),
                        this
                );
            }

        }
        catch (Exception ex) { }

        //draw border
        canvas.drawRect(border, borderPaint);
        // The diagonal runs along the shared edge of the two triangles.
        canvas.drawLine(0, canvas.getHeight(), canvas.getWidth(), 0, borderPaint);
    }

    private Path acceptTrianglePath() {
        /* bottom left, top right, bottom right */
        bottomLeft = new Point(0, this.getHeight() + 1);
        topRight = new Point(this.getWidth() + 1, 0);
        bottomRight = new Point(this.getWidth() + 1, this.getHeight() + 1);

        Path path = new Path();
        path.moveTo(bottomLeft.x, bottomLeft.y);
        path.lineTo(topRight.x, topRight.y);
        path.lineTo(bottomRight.x, bottomRight.y);

        return path;
    }

    private Path denyTrianglePath() {
        /* top left, bottom left, top right */
        Point topLeft = new Point(0, 0);
        Point bottomLeft = new Point(0, this.getHeight() - 1);
        Point topRight = new Point(this.getWidth() - 1, 0);

        Path path = new Path();
        path.moveTo(topLeft.x, topLeft.y);
        path.lineTo(bottomLeft.x, bottomLeft.y);
        path.lineTo(topRight.x, topRight.y);

        return path;
    }

    @Override
    public void onBitmapLoaded(String key, Bitmap bitmap) {
        // Keys are matched against the same keys passed to loadBitmapAsync; any other key only
        // triggers a redraw.
        if (BackgroundImageUiAction.PTT_INCOMING.getKey().equals(key)) {
            listenOnly = bitmap;
        }
        else if (BackgroundImageUiAction.PERMA.getKey().equals(key)) {
            perma = bitmap;
        }

        // postInvalidate rather than invalidate allows this callback to run off the UI thread.
        postInvalidate();
    }
}
