/*
 * Draws a pull-to-refresh spinner: a trimmed arc with an optional arrow head on top of a shadowed
 * disc, shifted by a vertical offset. While the user pulls, setProgress turns the pull amount into
 * arc trim, arrow scale, rotation and alpha on the inner ProgressState. start then plays
 * endAnimation to collapse the pulled arc, and that animation hands off to the endlessly repeating
 * cycleAnimation; both run on the host view. ProgressState holds every drawing value, plus the
 * "original" snapshots the animations interpolate from, and reports each change through callback
 * so this drawable redraws. draw translates by the offset, paints the shadow, rotates the canvas
 * by the cycle rotation and lets ProgressState paint the arc.
 */
package com.android.carl.carllib.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.android.carl.carllib.util.refresh.Refreshable;

import java.util.ArrayList;

/**
 * Spinning arc progress drawable with an arrow head and a shadowed circle behind it.
 */

public class CircularProgressDrawable extends BaseProgressDrawable implements Animatable {
    /**
     * Used for cycleAnimation so that time inside a cycle passes evenly, and the shaping comes
     * from the two half interpolators below.
     */
    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    /**
     * END_INTERPOLATOR moves the start trim only in the second half of a cycle, and
     * START_INTERPOLATOR moves the end trim only in the first half, so the arc first grows and
     * then shrinks.
     */
    private static final Interpolator END_INTERPOLATOR = new SecondHalfInterpolator();
    private static final Interpolator START_INTERPOLATOR = new FirstHalfInterpolator();
    private static final Interpolator MATERIAL_INTERPOLATOR = new AccelerateDecelerateInterpolator();
    private final ProgressState state;
    private final ArrayList<Animation> animations = new ArrayList<>();
    /**
     * Forwards every invalidation or scheduling request from ProgressState to this drawable's own
     * callback, so changing a value on the state redraws the host.
     */
    private final Callback callback = new Callback() {
        @Override
        public void invalidateDrawable(Drawable d) {
            invalidateSelf();
        }

        @Override
        public void scheduleDrawable(Drawable d, Runnable what, long when) {
            scheduleSelf(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable d, Runnable what) {
            unscheduleSelf(what);
        }
    };
    /**
     * Default one-color palette, so nextColor has a nonzero length to divide by until
     * setColorSchemeColors replaces it.
     */
    private final int[] colors = new int[]{0xFF000000};
    private Animation endAnimation;
    private Animation cycleAnimation;

    private Resources resources;
    private View view;

    /**
     * Vertical translation applied in draw; negative values move the spinner above its bounds.
     */
    private int offset;
    /**
     * Canvas rotation in degrees around the bounds center, set by cycleAnimation; separate from
     * ProgressState.rotation, which is in fractions of a turn.
     */
    private float rotation;
    private int size;

    private ShapeDrawable shadowDrawable;
    private int shadowSize;
    private int shadowRadius;
    /**
     * Count of completed cycles, wrapping 0..4, used to step the canvas rotation by 144 degrees
     * per cycle.
     */
    private float groupRotation;
    /**
     * Box size in pixels from applySize, used only to compute the stroke inset.
     */
    private double width;
    private double height;
    boolean running;

    public CircularProgressDrawable(Context context, Refreshable refreshable) {
        super(context, refreshable);
        // The refreshable must also be a View, or this cast throws; all animations are started on
        // this view.
        view = (View) refreshable;
        resources = context.getResources();
        state = new ProgressState(callback);
        state.setColors(colors);
        // setSize must run after resources and state are assigned, because applySize reads both.
        setSize(1);
        setupAnimations();
        setupShadow();
        setBackgroundColor(0xFFFAFAFA);
        // size is a 40dp square; offset starts one size above the top, minus half the gap between
        // the final offset and size. For example, density 2 gives size 80, and getFinalOffset 200
        // gives offset = -80 - (200 - 80) / 2 = -140.
        size = dpToPx(40);
        offset = -size - ((getRefreshable().getFinalOffset() - size) / 2);
    }

    /**
     * Scales the dp inputs by density, resets the color to the first one and recomputes the stroke
     * inset; updateInset comes last because it reads the stroke width and radius just set.
     */
    private void applySize(double width, double height, double centerRadius, double strokeWidth,
                           float arrowWidth, float arrowHeight) {
        final ProgressState state = this.state;
        final float density = resources.getDisplayMetrics().density;
        this.width = width * density;
        this.height = height * density;
        state.setStrokeWidth((float) strokeWidth * density);
        state.setCenterRadius(centerRadius * density);
        state.setColorIndex(0);
        state.setArrowDimensions(arrowWidth * density, arrowHeight * density);
        state.updateInset((int) this.width, (int) this.height);
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources()
                .getDisplayMetrics());
    }

    /**
     * Builds a 40dp ShadowOval whose paint casts a drop shadow 1.75dp downward. shadowRadius
     * (3.5dp, truncated) also widens the gradient ring in ShadowOval.draw. At density 2: radius 7,
     * dy 3.5 cast to 3 px, diameter 80.
     */
    private void setupShadow() {
        final float density = getContext().getResources().getDisplayMetrics().density;
        final float shadowDx = 0 * density;         // shadow x offset
        final float shadowDy = 1.75f * density;     // shadow y offset
        final float radius = 3.5f * density;        // radius of the gradient.
        shadowRadius = (int) radius;
        final ShadowOval oval = new ShadowOval(shadowRadius, (int) (20.0f * density * 2));
        shadowDrawable = new ShapeDrawable(oval);
        shadowDrawable.getPaint()
                .setShadowLayer(shadowRadius, (int) shadowDx, (int) shadowDy, 0x1E000000);
        shadowSize = shadowRadius;
        shadowDrawable.getPaint().setColor(0xFFE0FFFF);
    }

    private void setupAnimations() {
        final ProgressState state = this.state;
        Animation endAnimation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // Next whole turn above the current rotation, in steps of 0.8: rotationOriginal
                // 0.475 gives floor(0.59) + 1 = 1, so the arc spins on toward a full turn while it
                // collapses.
                final float targetRotation = ((float) (Math.floor(state.getRotationOriginal() / 0.8f) + 1));
                // The start trim slides from its stored value to the stored end trim, so the arc
                // has zero length at interpolatedTime 1.
                final float startTrim = state.getStartTrimOriginal() + (state.getEndTrimOriginal() - state.getStartTrimOriginal()) * interpolatedTime;
                state.setStartTrim(startTrim);

                final float rotation = state.getRotationOriginal() + (targetRotation - state.getRotationOriginal()) * interpolatedTime;
                state.setRotation(rotation);

                // The arrow shrinks from full size to nothing over the same span.
                final float arrowScale = 1f - interpolatedTime;
                state.setArrowScale(arrowScale);

                ViewCompat.postInvalidateOnAnimation(view);
            }
        };
        endAnimation.setInterpolator(MATERIAL_INTERPOLATOR);
        endAnimation.setDuration(666L);
        endAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Advances the color and snapshots the collapsed arc, so cycleAnimation
                // interpolates from this state.
                state.nextColor();
                state.storeOriginals();
                // After firing the first animation, we want to enter the second animation
                // in the cycle.
                state.setShowArrow(false);
                view.startAnimation(cycleAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        Animation cycleAnimation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // Stroke width divided by the circumference, then passed through toRadians, and
                // subtracted from the end-trim growth. With stroke 5 and radius 17.5: 5 / 109.96 ≈
                // 0.0455, which becomes about 0.00079.
                final float minProgressArc = (float) Math.toRadians(
                        state.getStrokeWidth() / (2 * Math.PI * state.getCenterRadius()));
                final float startTrimEnd = state.getEndTrimOriginal();
                final float startTrim = state.getStartTrimOriginal();
                final float rotation = state.getRotationOriginal();
                // The end trim advances in the first half of the cycle and the start trim in the
                // second, each by about 0.8 of a turn. At t = 0.5 the end trim has fully advanced
                // while the start trim has not yet moved, which is the longest arc.
                final float endTrim = startTrimEnd + (0.8f - minProgressArc) * START_INTERPOLATOR.getInterpolation(interpolatedTime);
                state.setEndTrim(endTrim);
                final float startTrimA = startTrim + (0.8f * END_INTERPOLATOR.getInterpolation(interpolatedTime));
                state.setStartTrim(startTrimA);
                // The whole arc also turns a quarter turn per cycle.
                final float rotationA = rotation + (0.25f * interpolatedTime);
                state.setRotation(rotationA);

                // 144 degrees within the cycle plus 144 (720 / 5) per completed cycle, so five
                // cycles add up to two full turns before groupRotation wraps. For example,
                // groupRotation 2 at t = 0.5 gives 72 + 288 = 360.
                final float groupRotation = (144.0f * interpolatedTime) + (720.0f * (CircularProgressDrawable.this.groupRotation / 5.0f));
                setRotation(groupRotation);
                ViewCompat.postInvalidateOnAnimation(view);
            }
        };
        // Repeats until the view's animation is cleared, as stop does.
        cycleAnimation.setRepeatCount(Animation.INFINITE);
        cycleAnimation.setRepeatMode(Animation.RESTART);
        cycleAnimation.setInterpolator(LINEAR_INTERPOLATOR);
        cycleAnimation.setDuration(1333L);
        cycleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Each fresh start of the cycle restarts the 144-degree stepping from zero.
                groupRotation = 0f;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // advance to the next color and carry the arc over into the next loop
                state.storeOriginals();
                state.nextColor();
                state.setStartTrim(state.getEndTrim());
                // Wraps after five repeats, keeping the count in 0..4.
                groupRotation = (groupRotation + 1) % 5.0f;
            }
        });

        this.endAnimation = endAnimation;
        this.cycleAnimation = cycleAnimation;
        // Both animations are listed so isRunning can check each of them.
        animations.add(endAnimation);
        animations.add(cycleAnimation);
    }

    /**
     * Returns the amount of vertical offset to apply to the drawable.
     */
    @Override
    public int getOffset() {
        return offset;
    }

    /**
     * @param arrowScale Set the scale of the arrowhead for the spinner.
     */
    public void setArrowScale(float arrowScale) {
        state.setArrowScale(arrowScale);
    }

    /**
     * Sets the start and end trim of the arc.
     */
    public void setTrim(float start, float end) {
        state.setStartTrim(start);
        state.setEndTrim(end);
    }

    /**
     * 0 selects the 56dp large layout; any other value selects the 40dp default.
     */
    public void setSize(int size) {
        if (size == 0) {
            applySize(56.0, 56.0, 12.5,
                    3.0,
                    12.0f, 6.0f);
        } else {
            applySize(40.0, 40.0, 8.75, 2.5,
                    10.0f, 5.0f);
        }
    }

    /**
     * @param show Set to false to hide the visibility of the arrow.
     */
    public void setShowArrow(boolean show) {
        state.setShowArrow(show);
    }

    @Override
    public void setColorSchemeColors(int... colors) {
        state.setColors(colors);
        // Set the color to the start color to begin
        state.setColorIndex(0);
    }

    public void startAnimating() {
        cycleAnimation.reset();
        view.startAnimation(cycleAnimation);
        running = true;
    }

    /**
     * @param rotation Set the rotation of the arc, in fractions of a full turn.
     */
    public void setRotationOffset(float rotation) {
        state.setRotation(rotation);
    }

    public void setBackgroundColor(int color) {
        state.setBackgroundColor(color);
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public void setProgress(float pulledProgress) {
        // Pulls below 40% change nothing. Above that, progress is rescaled to 0..1 over the
        // remaining 60%. For example, pulledProgress 0.7 gives progress 0.5, alpha 127, end trim
        // 0.4, arrow scale 0.5 and rotation (-0.25 + 0.2 + 1) * 0.5 = 0.475 turn.
        if(pulledProgress<0.4f){
            return;
        }
        float progress = (pulledProgress-0.4f)/0.6f;
        setAlpha((int) (progress * 255));
        setShowArrow(true);
        // The end trim stops growing at 0.8 of a turn once progress reaches 1.
        setTrim(0f, Math.min(0.8f, progress * 0.8f));
        setArrowScale(Math.min(1f, progress));
        float rotation = (-0.25f+0.4f * progress + progress * 2) * 0.5f;
        setRotationOffset(rotation);
    }

    @Override
    public void offsetVertical(int offset) {
        // Offsets add up on top of the current one.
        this.offset += offset;
        invalidateSelf();
    }

    void setRotation(float rotation) {
        this.rotation = rotation;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        // Stored only on ProgressState, where draw2 uses it to fade the background circle; the arc
        // paint alpha is not changed.
        state.setAlpha2(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        state.setColorFilter2(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
    }

    @Override
    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        int w = right - left;
        // Ignores the requested width and height and uses a size-by-size square centered at half
        // the width, keeping top. For example, (0, 0, 1080, h) with size 80 gives (500, 0, 580,
        // 80).
        super.setBounds(w / 2 - size / 2, top, w / 2 + size / 2, top + size);
    }

    @Override
    public void draw(Canvas c) {
        final Rect bounds = getBounds();
        // Saving here lets restoreToCount undo the translate, this rotate and the extra rotate
        // done inside drawArrow.
        int saveCount = c.save();
        c.translate(0, offset);
        // The shadow is drawn before the rotate, so it does not spin.
        shadowDrawable.draw(c);
        c.rotate(rotation, bounds.exactCenterX(), bounds.exactCenterY());
        state.draw2(c, bounds);
        c.restoreToCount(saveCount);
    }

    @Override
    public int getAlpha() {
        return state.getAlpha2();
    }

    @Override
    public boolean isRunning() {
        // True while either animation has started and not ended; because cycleAnimation repeats,
        // this stays true until the view's animation is cleared.
        final ArrayList<Animation> animations = this.animations;
        final int N = animations.size();
        for (int i = 0; i < N; i++) {
            final Animation animation = animations.get(i);
            if (animation.hasStarted() && !animation.hasEnded()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void start() {
        // Snapshots the current trim. If the pull left a visible arc, endAnimation collapses it
        // first and its end listener starts the cycle; otherwise the state is reset to an empty
        // arc and the cycle starts at once.
        cycleAnimation.reset();
        state.storeOriginals();
        // Already showing some part of the ring
        if (state.getEndTrim() != state.getStartTrim()) {
            view.startAnimation(endAnimation);
        } else {
            state.setColorIndex(0);
            state.resetOriginals();
            view.startAnimation(cycleAnimation);
        }
    }

    @Override
    public void stop() {
        // Clearing the view's animation cancels whichever phase is running, then the arc, color
        // and canvas rotation go back to their initial values.
        view.clearAnimation();
        setRotation(0f);
        state.setShowArrow(false);
        state.setColorIndex(0);
        state.resetOriginals();
        running = false;
    }

    /**
     * Runs the whole accelerate-decelerate curve over the first half of the time, then holds at 1;
     * input 0.25 maps to curve(0.5) = 0.5.
     */
    private static class FirstHalfInterpolator extends AccelerateDecelerateInterpolator {

        @Override
        public float getInterpolation(float input) {
            return super.getInterpolation(Math.min(1, input * 2));
        }
    }

    /**
     * Stays at 0 until halfway, then runs the whole curve; input 0.75 maps to curve(0.5) = 0.5.
     */
    private static class SecondHalfInterpolator extends AccelerateDecelerateInterpolator {

        @Override
        public float getInterpolation(float input) {
            return super.getInterpolation(Math.max(0, (input - 0.5f) * 2));
        }
    }

    /**
     * Drawing state for the arc. Trims and rotation are fractions of a turn, multiplied by 360 in
     * draw2. The *Original fields are snapshots taken by storeOriginals that the animations
     * interpolate from.
     */
    private static class ProgressState {

        private final RectF arcBounds = new RectF();
        private final Paint arcPaint = new Paint();
        private final Paint arrowPaint = new Paint();
        private final Drawable.Callback callback;
        private final Paint circlePaint = new Paint();
        private int alpha;
        private float startTrim = 0f;
        private float endTrim = 0f;
        private float rotation = 0f;
        private float strokeWidth = 5f;
        /**
         * Distance from the bounds edge to the center of the arc stroke, set by updateInset.
         */
        private float strokeInset = 2.5f;

        private int[] colors;
        // mutable variables for the circle drawable
        private int colorIndex;
        private float startTrimOriginal;
        private float endTrimOriginal;
        private float rotationOriginal;
        private double centerRadius;
        private boolean showArrow;
        private Path arrowPath;
        private int arrowWidth;
        private int arrowHeight;
        private float arrowScale;
        private int backgroundColor;

        public ProgressState(Callback callback) {
            this.callback = callback;
            // A SQUARE cap extends each arc end by half the stroke width.
            arcPaint.setStrokeCap(Paint.Cap.SQUARE);
            arcPaint.setAntiAlias(true);
            arcPaint.setStyle(Paint.Style.STROKE);

            arrowPaint.setStyle(Paint.Style.FILL);
            arrowPaint.setAntiAlias(true);
        }

        /**
         * Builds the triangle at angle 0 on the arc radius, then rotates the canvas to 5 degrees
         * short of the arc's end. This rotation is not undone here; the caller's restoreToCount
         * undoes it, and the background circle drawn afterwards is centered, so it is unaffected.
         */
        private void drawArrow(Canvas c, float startAngle, float sweepAngle, Rect bounds) {
            if (!showArrow) {
                return;
            }

            if (arrowPath == null) {
                arrowPath = new Path();
                arrowPath.setFillType(Path.FillType.EVEN_ODD);
            } else {
                arrowPath.reset();
            }

            // Adjust the position of the triangle so that it is inset as
            // much as the arc, but also centered on the arc.
            float inset = (int) strokeInset / 2 * arrowScale;
            // The inset above truncates strokeInset to an int and halves it with integer division
            // before scaling: 22.5 becomes 22 / 2 = 11, times arrowScale. x and y are the point at
            // angle 0 on the arc radius.
            float x = (float) (centerRadius * Math.cos(0) + bounds.exactCenterX());
            float y = (float) (centerRadius * Math.sin(0) + bounds.exactCenterY());

            arrowPath.moveTo(0, 0);
            arrowPath.lineTo(arrowWidth * arrowScale, 0);
            arrowPath.lineTo((arrowWidth * arrowScale / 2), (arrowHeight
                    * arrowScale));

            arrowPath.offset(x - inset, y);//箭头起点经过偏移
            arrowPath.close();
            // draw a triangle
            arrowPaint.setColor(colors[colorIndex]);
            c.rotate(startAngle + sweepAngle - 5.0f, bounds.exactCenterX(),
                    bounds.exactCenterY());
            c.drawPath(arrowPath, arrowPaint);
        }

        private void invalidateSelf2() {
            // null is passed as the drawable; the outer callback ignores its argument.
            callback.invalidateDrawable(null);
        }

        public void nextColor() {
            // Wraps to the first color; an empty colors array would make this modulo throw
            // ArithmeticException.
            colorIndex = (colorIndex + 1) % colors.length;
        }

        public void setCenterRadius(double centerRadius) {
            this.centerRadius = centerRadius;
        }

        public void setStrokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            arcPaint.setStrokeWidth(strokeWidth);
            invalidateSelf2();
        }

        public void setArrowDimensions(float width, float height) {
            arrowWidth = (int) width;
            arrowHeight = (int) height;
        }

        public void setBackgroundColor(int color) {
            backgroundColor = color;
        }

        /**
         * Picks the inset so that the arc's radius equals centerRadius: an 80 px box with radius
         * 17.5 gives 40 - 17.5 = 22.5. Without a radius it falls back to half the stroke, rounded
         * up.
         */
        public void updateInset(int width, int height) {
            final float minEdge = Math.min(width, height);
            float insetWidth;
            if (centerRadius <= 0 || minEdge < 0) {
                insetWidth = (float) Math.ceil(strokeWidth / 2.0f);
            } else {
                insetWidth = (float) (minEdge / 2.0f - centerRadius);
            }
            strokeInset = insetWidth;
        }

        public void draw2(Canvas canvas, Rect bounds) {
            final RectF arcBounds = this.arcBounds;
            arcBounds.set(bounds);
            arcBounds.inset(strokeInset, strokeInset);

            // Trims and rotation in turns become degrees; for example, start 0, end 0.4 and
            // rotation 0.475 give 171 to 315, a sweep of 144.
            final float startAngle = (startTrim + rotation) * 360;
            final float endAngle = (endTrim + rotation) * 360;
            float sweepAngle = endAngle - startAngle;

            arcPaint.setColor(colors[colorIndex]);
            canvas.drawArc(arcBounds, startAngle, sweepAngle, false, arcPaint);

            drawArrow(canvas, startAngle, sweepAngle, bounds);

            // Draw the inner circle
            if (alpha < 255) {
                circlePaint.setColor(backgroundColor);
                circlePaint.setAlpha(255 - alpha);
                canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 2,
                        circlePaint);
            }
        }

        public void setColorFilter2(ColorFilter filter) {
            arcPaint.setColorFilter(filter);
            invalidateSelf2();
        }

        public void setShowArrow(boolean show) {
            // Only invalidates when the value actually changes.
            if (showArrow != show) {
                showArrow = show;
                invalidateSelf2();
            }
        }

        /**
         * Keeps the caller's array reference and resets the index, so the index stays within the
         * new palette's range.
         */
        public void setColors(int[] colors) {
            this.colors = colors;
            // if colors are reset, make sure to reset the color index as well
            setColorIndex(0);
        }

        public int getAlpha2() {
            return alpha;
        }

        public void setAlpha2(int alpha) {
            this.alpha = alpha;
        }

        public void setStartTrim(float start) {
            startTrim = start;
            invalidateSelf2();
        }

        public void setColorIndex(int index) {
            colorIndex = index;
        }

        public float getStrokeWidth() {
            return strokeWidth;
        }

        public void setEndTrim(float end) {
            endTrim = end;
            invalidateSelf2();
        }

        public float getStartTrim() {
            return startTrim;
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
            invalidateSelf2();
        }

        public float getStartTrimOriginal() {
            return startTrimOriginal;
        }

        public void setArrowScale(float scale) {
            if (scale != arrowScale) {
                arrowScale = scale;
                invalidateSelf2();
            }
        }

        public float getEndTrimOriginal() {
            return endTrimOriginal;
        }

        public float getEndTrim() {
            return endTrim;
        }

        public double getCenterRadius() {
            return centerRadius;
        }

        public float getRotationOriginal() {
            return rotationOriginal;
        }

        /**
         * Snapshots the current trim and rotation as the base for the next interpolation.
         */
        public void storeOriginals() {
            startTrimOriginal = startTrim;
            endTrimOriginal = endTrim;
            rotationOriginal = rotation;
        }

        /**
         * Clears the snapshots and the live values to an empty, unrotated arc, invalidating
         * through each setter.
         */
        public void resetOriginals() {
            startTrimOriginal = 0;
            endTrimOriginal = 0;
            rotationOriginal = 0;
            setStartTrim(0);
            setEndTrim(0);
            setRotation(0);
        }
    }

    /**
     * Centers on the drawable's bounds rather than on the shape's own bounds. The outer circle
     * uses the gradient paint with radius diameter/2 + shadowRadius; the inner one uses the
     * ShapeDrawable paint, which carries the fill color and shadow layer from setupShadow.
     */
    private class ShadowOval extends OvalShape {
        private RadialGradient gradient;
        private Paint shadowPaint;
        private int diameter;
        private int shadowRadius;

        public ShadowOval(int shadowRadius, int diameter) {
            super();
            this.shadowRadius = shadowRadius;
            this.diameter = diameter;
            shadowPaint = new Paint();
            // The gradient is centered at (diameter/2, diameter/2) and fades from translucent
            // black to transparent over shadowRadius, with CLAMP beyond it.
            gradient = new RadialGradient(this.diameter / 2, this.diameter / 2,
                    this.shadowRadius, new int[]{0x3D000000, Color.TRANSPARENT}, null,
                    Shader.TileMode.CLAMP);
            shadowPaint.setShader(gradient);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            final int viewWidth = CircularProgressDrawable.this.getBounds().centerX();
            final int viewHeight = CircularProgressDrawable.this.getBounds().centerY();

            canvas.drawCircle(viewWidth, viewHeight, (float) (diameter / 2
                    + shadowRadius), shadowPaint);
            canvas.drawCircle(viewWidth, viewHeight, (float) (diameter / 2), paint);
        }
    }
}
