package pl.droidsonroids.gif.a;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Receives the drawn surface and bound changes of a GIF drawable; implementations see each frame
 * through onDraw and should follow size changes through onBoundsChange.
 */
public interface a_2 {

    /**
     * Notifies of new drawn surface
     *
     * @param canvas canvas
     * @param paint paint
     * @param surface surface
     */
    void onDraw(Canvas canvas, Paint paint, Bitmap surface);

    /**
     * Notifies about bounds change
     * @param bounds new bounds
     */
    void onBoundsChange(Rect bounds);
}
