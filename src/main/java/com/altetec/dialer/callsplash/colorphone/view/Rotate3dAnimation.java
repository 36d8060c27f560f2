/*
 * Animates a view turning in 3D about one axis between two angles around a fixed pivot point,
 * while a depth offset slides along Z. Each frame builds the transform with a graphics Camera that
 * is created in initialize. applyTransformation therefore relies on the Animation framework
 * calling initialize first.
 */
package com.altetec.dialer.callsplash.colorphone.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation
        extends Animation
{
    /**
     * These are compared with equals against the stored axis; any other value, null included,
     * rotates about Z.
     */
    public static final Byte AXIS_X = Byte.valueOf((byte) 0);
    public static final Byte AXIS_Y = Byte.valueOf((byte) 1);
    public static final Byte AXIS_Z = Byte.valueOf((byte) 2);
    private Camera camera;
    private final float depthZ;
    private final float fromDegrees;
    private final float pivotX;
    private final float pivotY;
    private final boolean reverse;
    private final float toDegrees;
    private Byte axis;

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY, float depthZ, Byte axis, boolean reverse)
    {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.depthZ = depthZ;
        this.axis = axis;
        this.reverse = reverse;
    }

    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        // The angle is a linear blend by interpolated time, so 0 to 90 degrees at 0.5 gives 45.
        float degrees = this.fromDegrees + (this.toDegrees - this.fromDegrees) * interpolatedTime;
        float centerX = this.pivotX;
        float centerY = this.pivotY;
        Camera camera = this.camera;
        Matrix matrix = t.getMatrix();
        camera.save();
        // Reverse pushes the view from 0 out to depthZ; otherwise it comes from depthZ back to 0.
        if (this.reverse) {
            camera.translate(0.0F, 0.0F, this.depthZ * interpolatedTime);
        } else {
            camera.translate(0.0F, 0.0F, this.depthZ * (1.0F - interpolatedTime));
        }
        if (AXIS_X.equals(this.axis)) {
            camera.rotateX(degrees);
        } else if (AXIS_Y.equals(this.axis)) {
            camera.rotateY(degrees);
        } else {
            camera.rotateZ(degrees);
        }
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the pivot to the origin before the camera matrix and back afterwards makes the
        // rotation turn about (pivotX, pivotY) instead of the top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        this.camera = new Camera();
    }
}
