/*
 * Turns two or three ARGB colours and an angle into a flat array of per-vertex RGBA floats for a
 * gradient. The two-colour constructor fills four vertices and the three-colour one fills six.
 * Each constructor picks which input colour goes to which vertex from the angle, then hands the
 * Color4 values to the matching setParams overload. That overload writes them in vertex order and
 * records pointSize and angle. init does nothing.
 */
package com.cmcm.gl.engine.cache;

import android.graphics.Shader;

import com.cmcm.gl.engine.vos.Color4;

public class GradientCache{

    /**
     * Empty: the class holds no static state to reset.
     */
    public static void init(){
    }

    public static class GradientDescription{
        /**
         * Per-vertex colours, four floats per vertex in R, G, B, A order; the length equals
         * pointSize.
         */
        public float[] glColors;
        public float angle;

        public Shader shader;
        /**
         * Either POINT_SIZE_16 or POINT_SIZE_24, depending on which constructor ran.
         */
        public int pointSize;

        public static final int POINT_SIZE_16 = 16;//4*4
        public static final int POINT_SIZE_24 = 24;//4*6

        public GradientDescription(int startColor ,int endColor){
            // Angle 0 matches none of the special cases, so this gets the default mapping.
            this(startColor,endColor,0);
        }

        public GradientDescription(int startColor ,int endColor,float angle){
            Color4 startColor4 = new Color4(startColor);
            Color4 endColor4 = new Color4(endColor);

            // Default for any angle other than 90, 180 or 270, such as 0 or 45: vertices 1 and 3
            // take the end colour and 2 and 4 the start colour. In the 1-2/3-4 layout below, that
            // puts start on the right and end on the left.
            Color4 gradient1Color = endColor4, gradient2Color = startColor4, gradient3Color = endColor4, gradient4Color = startColor4;
            // Angles are compared exactly, so 90.0001 falls through to the default; at 90 the top
            // pair gets start and the bottom pair end.
            if(angle == 90){
                gradient1Color = startColor4;
                gradient2Color = startColor4;

                gradient3Color = endColor4;
                gradient4Color = endColor4;
            }else if(angle == 180){
                // 180 puts start on the left column (1, 3) and end on the right (2, 4).
                gradient1Color = startColor4;
                gradient2Color = endColor4;

                gradient3Color = startColor4;
                gradient4Color = endColor4;
            }else if(angle == 270){
                // 270 is the reverse of 90: end on top, start at the bottom.
                gradient1Color = endColor4;
                gradient2Color = endColor4;

                gradient3Color = startColor4;
                gradient4Color = startColor4;
            }

            setParams(gradient1Color,gradient2Color,gradient3Color,gradient4Color,angle);
        }

        public GradientDescription(int startColor ,int centerColor ,int endColor,float angle){
            Color4 startColor4 = new Color4(startColor);
            Color4 centerColor4 = new Color4(centerColor);
            Color4 endColor4 = new Color4(endColor);

            // Default three-colour order for any other angle: vertices 1 to 6 receive end, center,
            // start, end, center, start.
            Color4 gradient1Color = endColor4, gradient2Color = centerColor4, gradient3Color = startColor4;
            Color4 gradient4Color = endColor4, gradient5Color = centerColor4, gradient6Color = startColor4;
            // At 90 the consecutive pairs (1,2), (3,4) and (5,6) get start, center and end,
            // matching the three-row layout drawn in setParams.
            if(angle == 90){
                gradient1Color = startColor4;
                gradient2Color = startColor4;

                gradient3Color = centerColor4;
                gradient4Color = centerColor4;

                gradient5Color = endColor4;
                gradient6Color = endColor4;
            }else if(angle == 180){
                // At 180 the triple start, center, end is written twice, for vertices 1-3 and 4-6,
                // rather than by pairs.
                gradient1Color = startColor4;
                gradient2Color = centerColor4;
                gradient3Color = endColor4;

                gradient4Color = startColor4;
                gradient5Color = centerColor4;
                gradient6Color = endColor4;
            }else if(angle == 270){
                // 270 reverses 90: the pairs get end, center and start from first to last.
                gradient1Color = endColor4;
                gradient2Color = endColor4;

                gradient3Color = centerColor4;
                gradient4Color = centerColor4;

                gradient5Color = startColor4;
                gradient6Color = startColor4;
            }

            setParams(gradient1Color,gradient2Color,gradient3Color,gradient4Color,gradient5Color,gradient6Color,angle);

        }

        /**
         * Writes four vertices in 1, 2, 3, 4 order, each taking four consecutive slots, so vertex
         * n starts at index 4*(n-1); e.g. vertex 3's red lands at index 8.
         */
        private void setParams(Color4 gradient1Color,Color4 gradient2Color,Color4 gradient3Color,Color4 gradient4Color,float angle){
            this.pointSize = POINT_SIZE_16;
            this.angle = angle;
            glColors = new float[POINT_SIZE_16];

            int index = 0;
            /*
            * 1----2
            * |    |
            * 3----4
            */
            glColors[index++] = gradient1Color.glR;
            glColors[index++] = gradient1Color.glG;
            glColors[index++] = gradient1Color.glB;
            glColors[index++] = gradient1Color.glA;

            glColors[index++] = gradient2Color.glR;
            glColors[index++] = gradient2Color.glG;
            glColors[index++] = gradient2Color.glB;
            glColors[index++] = gradient2Color.glA;

            glColors[index++] = gradient3Color.glR;
            glColors[index++] = gradient3Color.glG;
            glColors[index++] = gradient3Color.glB;
            glColors[index++] = gradient3Color.glA;

            glColors[index++] = gradient4Color.glR;
            glColors[index++] = gradient4Color.glG;
            glColors[index++] = gradient4Color.glB;
            glColors[index++] = gradient4Color.glA;

        }

        /**
         * Same packing for six vertices; vertex 6's alpha fills the last slot, index 23.
         */
        private void setParams(Color4 gradient1Color,Color4 gradient2Color,Color4 gradient3Color
                ,Color4 gradient4Color,Color4 gradient5Color,Color4 gradient6Color,float angle){
            this.pointSize = POINT_SIZE_24;
            this.angle = angle;
            glColors = new float[POINT_SIZE_24];

            int index = 0;
            /*
            * 1----2
            * |    |
            * 3----4
            * |    |
            * 5----6
            */
            glColors[index++] = gradient1Color.glR;
            glColors[index++] = gradient1Color.glG;
            glColors[index++] = gradient1Color.glB;
            glColors[index++] = gradient1Color.glA;

            glColors[index++] = gradient2Color.glR;
            glColors[index++] = gradient2Color.glG;
            glColors[index++] = gradient2Color.glB;
            glColors[index++] = gradient2Color.glA;

            glColors[index++] = gradient3Color.glR;
            glColors[index++] = gradient3Color.glG;
            glColors[index++] = gradient3Color.glB;
            glColors[index++] = gradient3Color.glA;

            glColors[index++] = gradient4Color.glR;
            glColors[index++] = gradient4Color.glG;
            glColors[index++] = gradient4Color.glB;
            glColors[index++] = gradient4Color.glA;

            glColors[index++] = gradient5Color.glR;
            glColors[index++] = gradient5Color.glG;
            glColors[index++] = gradient5Color.glB;
            glColors[index++] = gradient5Color.glA;

            glColors[index++] = gradient6Color.glR;
            glColors[index++] = gradient6Color.glG;
            glColors[index++] = gradient6Color.glB;
            glColors[index++] = gradient6Color.glA;
        }
    }
}
