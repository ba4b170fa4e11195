/*
 * Builds translate animations from a flat int array read in groups of four: start x, start y, end
 * x, end y. The array constructor stores the array and its length. createAnimations then walks the
 * array four entries at a time and picks a straight or a parabolic path for each group at random.
 * The parabolic class also reads the factory's own positions field, so it expects a factory built
 * with that array.
 */
package com.android.carl.carllib.util;

import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import java.util.Random;

public class AnimationFactory {
    Random random = new Random();

    int []positions;
    int count;

    class LinearAnimation extends TranslateAnimation {
        protected int startX;
        int startY;
        protected int endX;
        int endY;
        int deltaX, deltaY;
        public LinearAnimation(int []pos, int seq) {
            super(TranslateAnimation.ABSOLUTE, pos[seq + 0], TranslateAnimation.ABSOLUTE, pos[seq + 2],
                    TranslateAnimation.ABSOLUTE, pos[seq + 1], TranslateAnimation.ABSOLUTE, pos[seq + 3]);
            startX = pos[seq + 0];
            startY = pos[seq + 1];
            endX = pos[seq + 2];
            endY = pos[seq + 3];
            deltaX = endX - startX;
            deltaY = endY - startY;
        }

        /**
         * Offsets the view by delta times (1 - interpolatedTime), so it starts displaced by the
         * full delta and settles at zero offset. Example: startX 0, endX 100 at interpolatedTime
         * 0.25 gives x = 75.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float x = 0;
            float y = 0;
            float ratio = 1 - interpolatedTime;

            if (deltaX != 0) {
                x = (deltaX) * ratio;
            }

            if (deltaY != 0) {
                y = (deltaY) * ratio;
            }
            t.getMatrix().setTranslate(x , y);
        }
    }

    /**
     * Follows y = curvature * x * x while x shrinks from deltaX to 0, so the path starts at offset
     * (deltaX, deltaY) and ends at zero offset.
     */
    class ParabolicAnimation extends TranslateAnimation {
        float curvature;
        protected int startX;
        int startY;
        protected int endX;
        int endY;

        public ParabolicAnimation(int []pos, int seq) {
            super(TranslateAnimation.ABSOLUTE, pos[seq + 0], TranslateAnimation.ABSOLUTE, pos[seq + 2],
                    TranslateAnimation.ABSOLUTE, pos[seq + 1], TranslateAnimation.ABSOLUTE, pos[seq + 3]);
            startX = pos[seq + 0];
            startY = pos[seq + 1];
            endX = pos[seq + 2];
            endY = pos[seq + 3];
            int rangeX = positions[seq + 2] - positions[seq + 0];
            float rangeY = positions[seq + 3] - positions[seq + 1];
            // Example: rangeX 100, rangeY 50 gives curvature 50 / 100 / 100 = 0.005.
            curvature = rangeY / (float) rangeX / (float) rangeX;//2次函数系数
            deltaX = endX - startX;
        }

        /**
         * The field initializer runs before the constructor body, so the value assigned in the
         * constructor is the one kept.
         */
        int deltaX = 0;
        /**
         * Both offsets are truncated to whole pixels. Continuing the example, at time 0.5 x = 50
         * and y = (int) (0.005 * 2500) = 12, and at time 0 x = 100 and y = 50, the full deltaY.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float x = 0, y = 0;
            float ratio = 1 - interpolatedTime;
            if (deltaX != 0) {
                x = (int) (deltaX * ratio);
            }

            y = (int) (curvature * x * x);
            t.getMatrix().setTranslate(x, y);
        }
    }

    /**
     * Leaves positions null and count 0, so createAnimations returns an empty array because its
     * loop never runs.
     */
    public AnimationFactory() {

    }

    /**
     * count is the number of ints, not of animations.
     */
    public AnimationFactory(int []pos) {
        PackageAuthorizer.getInstance().checkAuthorized();
        count = pos.length;
        positions = pos;
    }

    /**
     * rand x in range [start, end]
     * @param start
     * @param end
     * @return x
     */
    public static int randomInRange(int start, int end) {
        double r = Math.random();
        int delta = 0;
        int low = 0;
        // Uses the lower bound as the base, so reversed bounds work. Example: start 2, end 5 gives
        // (int) (r * 3 + 2) with r in [0, 1), that is 2, 3 or 4.
        if (end >= start) {//[start, end]之间随机
            delta = end - start;
            low = start;
        } else {//[end, start]之间随机
            delta = start - end;
            low = end;
        }

        return (int) (r * delta + low);
    }

    /**
     * Returns -1 below 0.3333, end + 1 above 0.6666, and otherwise scales the range by that middle
     * r, which lands about a third to two thirds across. Example: start 0, end 9, r 0.5 gives 4.
     */
    public static int randomStep(int start, int end) {
        int offset = 0;
        double r = Math.random();
        if (r < 0.3333) {
            offset =  -1;
        } else if (r > 0.6666) {
            offset = 1 + end;
        } else {
            if (end >= start) {
                offset = (int) (r * (end - start) + start);
            } else {
                offset = (int) (r * (start - end) + end);
            }
        }

        return offset;
    }

    public static int randomNeighbor(int start, int end) {
        int offset = 0;
        double r = Math.random();
        if (r < 0.5) {
            offset = start - 1;
        } else {
            offset = end + 1;
        }

        return offset;
    }

    private TranslateAnimation createParabolic(int seq) {
        return new ParabolicAnimation(positions, seq);
    }

    private TranslateAnimation createLinear(int seq) {
        return new LinearAnimation(positions, seq);
    }

    /**
     * i is the start index of a group. r in [0.49, 0.65) gives a parabolic animation, about 16% of
     * calls, and any other r gives a linear one.
     */
    private TranslateAnimation createRandomAnimation(int i, Random random) {
        //we have 4 params
        TagLogger.logError(this, "get an i "+i);
        TranslateAnimation ania = null;
        double r = random.nextDouble();
        if (r < 0.49) {
            ania = createLinear(i);
        } else if (r < 0.65) {
            ania = createParabolic(i);
        } else {
            ania = createLinear(i);
        }

        return ania;
    }

    @Deprecated
    public TranslateAnimation[] createAnimations() {
        // One animation per group of four ints. Example: count 12 gives 3 animations, at indices
        // 0, 4 and 8.
        int size = count >> 2;//divided by 4

        TranslateAnimation []animationArray = new TranslateAnimation[size];

        int j = 0;
        Random r = new Random();
        for (int i=0; i<count;) {
            animationArray[j++] = createRandomAnimation(i, r);
            i += 4;
        }

        return animationArray;
    }
}
