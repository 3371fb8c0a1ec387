/*
 * Supplies the engine's easing curves as shared EasingMethod instances, each mapping progress t,
 * normally 0 to 1, to eased progress. The nested classes group the curves by family and the
 * constants expose one instance of each; EASE_OUT is what Tween.to applies when no ease is given.
 * The Back curves and BACK_EASE_IN2 return values outside 0 to 1, and the Expo curves do not land
 * exactly on their end points.
 */
package com.cmcm.gl.engine.c3dengine.tween;

public class Easing {

    public static final EasingMethod CIRC_EASE_OUT = new Circ.easeOut();

    public static final EasingMethod CIRC_EASE_IN = new Circ.easeIn();

    public static final EasingMethod CIRC_EASE_IN_OUT = new Circ.easeInOut();

    public static final EasingMethod BACK_EASE_IN = new Back.easeIn();
    public static final EasingMethod BACK_EASE_IN2 = new Back.easeIn2();

    public static final EasingMethod BACK_EASE_OUT = new Back.easeOut();

    public static final EasingMethod BACK_EASE_IN_OUT = new Back.easeInOut();

    public static final EasingMethod ELASTIC_EASE_OUT = new Elastic.easeOut();

    public static final EasingMethod LINEAR_EASE_IN = new Linear.easeIn();
    public static final EasingMethod LINEAR_EASE_OUT = new Linear.easeOut();
    public static final EasingMethod LINEAR_EASE_IN_OUT = new Linear.easeInOut();
    public static final EasingMethod LINEAR_EASE_NONE = new Linear.easeNone();

    public static final EasingMethod EXPO_EASE_IN_OUT = new Expo.easeInOut();
    public static final EasingMethod EXPO_EASE_IN = new Expo.easeIn();
    public static final EasingMethod EXPO_EASE_OUT = new Expo.easeOut();

    /**
     * Quadratic ease-out, 1 - (1 - t)^2: t = 0.5 gives 0.75.
     */
    public static final EasingMethod EASE_OUT = new easeOut();

    public static class easeOut implements EasingMethod {

        @Override
        public float Calculate(float t) {
            t = 1.0f - t;

            return 1f - t * t;
        }
    }

    public static class Expo {

        public static class easeInOut implements EasingMethod {

            @Override
            public float Calculate(float t) {
                t *= 2;
                // Doubling t splits the curve at the midpoint into two exponential halves scaled
                // by 0.5; t = 0.5 reaches the second branch and gives exactly 0.5.
                return (t < 1) ? (float) (0.5 * Math.pow(2, 10 * (t - 1))) : (float) (0.5 * (2 - Math.pow(2, -10 * (t - 1))));
            }
        }

        public static class easeIn implements EasingMethod {

            @Override
            public float Calculate(float t) {
                // At t = 1 this gives 0.999, and at t = 0 about -0.000023, since 2^-10 is about
                // 0.000977 before 0.001 is subtracted.
                return (float) (Math.pow(2, 10 * (t - 1)) - 0.001);
            }
        }

        public static class easeOut implements EasingMethod {

            @Override
            public float Calculate(float t) {
                // t = 1 gives 1 - 2^-10, about 0.999, so the curve ends just below 1.
                return (float) (1 - Math.pow(2, -10 * t));
            }
        }

    }

    public static class Circ {
        public static class easeInOut implements EasingMethod {

            @Override
            public float Calculate(float t) {
                // Two quarter circles joined at t = 0.5; the second branch subtracts 2 from the
                // doubled t, so t = 1 gives 0.5 * (sqrt(1) + 1) = 1.
                return ((t *= 2) < 1) ? (float) (-0.5 * (Math.sqrt(1 - t * t) - 1)) : (float) (0.5 * (Math.sqrt(1 - (t -= 2) * t) + 1));
            }
        }

        public static class easeOut implements EasingMethod {

            @Override
            public float Calculate(float t) {
                // Quarter circle sqrt(1 - (t - 1)^2): t = 0.5 gives about 0.866.
                return (float) Math.sqrt(1 - (t -= 1) * t);
            }
        }

        public static class easeIn implements EasingMethod {

            @Override
            public float Calculate(float t) {
                return (float) (-(Math.sqrt(1 - t * t) - 1));
            }
        }
    }

    public static class Back {

        /**
         * Default overshoot copied into each Back instance when it is built; larger values
         * overshoot further.
         */
        private static float speed = 1.70158f;

        public static class easeInOut implements EasingMethod {

            private float s = speed;
            /**
             * The in-out variant scales the overshoot by 1.525, about 2.595 with the default.
             */
            private float s2 = speed * 1.525f;

            public easeInOut() {
            }

            public easeInOut(float speed) {
                s = speed;
                s2 = speed * 1.525f;
            }

            @Override
            public float Calculate(float t) {
                return ((t *= 2) < 1) ? (float) (t * 0.5 * t * (((s2) + 1) * t - s2)) : (float) (0.5 * ((t -= 2) * t * (((s2) + 1) * t + s2) + 2));
            }
        }

        public static class easeOut implements EasingMethod {

            private float s = speed;

            public easeOut() {
            }

            public easeOut(float speed) {
                s = speed;
            }

            @Override
            public float Calculate(float t) {
                // Mirror of easeIn that passes 1 before settling: t = 0.5 gives about 1.088.
                return ((t -= 1) * t * (((s) + 1) * t + s) + 1);
            }
        }

        public static class easeIn implements EasingMethod {

            private float s = speed;

            public easeIn() {
            }

            public easeIn(float speed) {
                s = speed;
            }

            @Override
            public float Calculate(float t) {
                // Dips below 0 before rising: t = 0.5 gives 0.25 * (2.70158 * 0.5 - 1.70158),
                // about -0.088.
                return t * t * (((s) + 1) * t - s);
            }
        }

        public static class easeIn2 implements EasingMethod {

            private static final double STARTANGLE = Math.PI;

            private static final double TOTALANGLE = Math.PI * 3 / 2;


            @Override
            public float Calculate(float t) {
                // Sweeps sine over three quarter turns starting at PI: 0 at t = 0, -1 at t = 1/3,
                // 0 again at t = 2/3 and 1 at t = 1.
                double angle = STARTANGLE + TOTALANGLE * t;
                return (float) (Math.sin(angle));
            }
        }

    }

    public static class Elastic {

        public static class easeOut implements EasingMethod {

            @Override
            public float Calculate(float t) {
                // a and p start at 0, so the else branch below always runs: amplitude 1, period
                // 0.3 and phase s = 0.075.
                float a = 0;
                float p = 0;
                float s;

                if (t == 0) {
                    return 0;
                }
                if ((t /= 1) == 1) {
                    return 1;
                }
                if (p == 0) {
                    p = 0.3f;
                }
                if (a != 0 && !(a < 1)) {
                    s = p / (float) Math.PI * 2 * (float) Math.asin(1 / a);
                } else {
                    a = 1;
                    s = p / 4;
                }
                // A decaying sine around 1; the endpoints t = 0 and t = 1 already returned exactly
                // 0 and 1 above.
                return (float) (a * Math.pow(2, -10 * t) * Math.sin((t - s) * Math.PI * 2 / p) + 1);
            }
        }
    }

    /**
     * All four variants return t unchanged.
     */
    public static class Linear {

        public static class easeInOut implements EasingMethod {

            @Override
            public float Calculate(float t) {
                return t;
            }
        }

        public static class easeOut implements EasingMethod {

            @Override
            public float Calculate(float t) {
                return t;
            }
        }

        public static class easeIn implements EasingMethod {

            @Override
            public float Calculate(float t) {
                return t;
            }
        }

        public static class easeNone implements EasingMethod {

            @Override
            public float Calculate(float t) {
                return t;
            }
        }
    }

}
