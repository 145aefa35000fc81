/*
 * Interpolates a ProgressCircle's angle from the value it had when this animation was built to a
 * target angle, redrawing the circle on every frame.
 */
package de.obrator.easytheory.Classes;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a ProgressCircle from its current angle to a new one.
 */
public class CircleAnimation extends Animation {

    private final ProgressCircle circle;
    private final float oldAngle;
    private final float newAngle;

    public CircleAnimation(ProgressCircle circle, int newAngle) {
        this.circle = circle;
        // The start angle is read here at construction, not when the animation starts.
        this.oldAngle = circle.getAngle();
        this.newAngle = newAngle;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // From 90 to 270 degrees at interpolatedTime 0.5, the angle is 90 + 180 * 0.5 = 180.
        circle.setAngle(oldAngle + (newAngle - oldAngle) * interpolatedTime);
        circle.invalidate();
    }
}
