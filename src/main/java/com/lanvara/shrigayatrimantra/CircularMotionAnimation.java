/*
 * Moves a view around a circle of the given radius, centred on the view's own laid-out centre.
 * initialize records that centre before the animation runs, then applyTransformation turns each
 * interpolated time into an angle and translates the view by that point's offset from the centre.
 * The last offset is kept for the frame at time zero.
 */
package com.lanvara.shrigayatrimantra;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CircularMotionAnimation extends Animation{
    private float radius, centerX, centerY;
    private View targetView;
    private float offsetX, offsetY;
    public CircularMotionAnimation(View view, float animationRadius){
        targetView = view;
        radius = animationRadius;
    }
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        if(interpolatedTime == 0){
            transformation.getMatrix().setTranslate(offsetX, offsetY);
            return;
        }
        float startAngle = 90, endAngle = 360;
        // The angle makes one full turn from 90 degrees. At t = 0.25 it is (90 + 90) % 360 = 180,
        // so dx = -radius and dy is about 0; as t nears 1 it returns towards 90, giving dx = 0 and
        // dy = radius.
        float currentAngle = (startAngle + (endAngle * interpolatedTime)) % 360;
        float angleRad = (float) Math.toRadians(currentAngle);
        float newX = (float) (centerX + (radius * Math.cos(angleRad)));
        float newY = (float) (centerY + (radius * Math.sin(angleRad)));
        // The transformation is applied afresh each frame, so it takes the whole offset from the
        // view's own centre to the point on the circle.
        float dx = newX - centerX;
        float dy = newY - centerY;
        offsetX = dx;
        offsetY = dy;
        transformation.getMatrix().setTranslate(dx, dy);
    }
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        // width/2 is integer division, so an odd width of 101 gives 50.
        float halfWidth = width/2;
        float halfHeight = height/2;
        centerX = targetView.getLeft() + halfWidth;
        centerY = targetView.getTop() + halfHeight;
    }
    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
