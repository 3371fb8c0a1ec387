/*
 * Culls and clips one element before it is drawn. It folds the element's alpha into the inherited
 * alpha and projects the element's matrix translation and size into display coordinates. It
 * returns false when the result is fully transparent or lies entirely outside the display
 * rectangle. When the element only partly overlaps, it sets needClip and clips the snapshot.
 */
package com.cmcm.gl.engine.command.assist.utils;

import com.cmcm.gl.engine.command.context.StandardRenderContext;
import com.cmcm.gl.engine.snapshot.Snapshot;
import com.cmcm.gl.engine.view.RenderProperties;

public class AssistElementFilter {

    public static boolean filteElementStart(StandardRenderContext context, RenderProperties properties) {
        boolean success = true;
        context.needClip = false;
        context.calAlpha = properties.calAlpha * context.alpha;

        if (context.calAlpha == 0) {
            return false;
        }

        if (properties.skipOverstepDecide) {
            return true;
        }

        float left = context.matrix[12] * properties.displayArea.globalScaleX + properties.displayArea.displayPoint[0];
        // GL y grows upward, so the translation is negated for the downward display axis. For
        // example, matrix[12] of 10, a global scale of 2 and a display x of 5 give left = 25.
        float top = -context.matrix[13] * properties.displayArea.globalScaleY + properties.displayArea.displayPoint[1];
        float right = context.width * properties.displayArea.globalScaleX + left;
        float bottom = context.height * properties.displayArea.globalScaleY + top;

        context.clipRect.set(left, top, right, bottom);
        context.sourceRect.set(context.clipRect);
        boolean rectContain = properties.displayArea.displayRect.contains(context.clipRect);
        if (!rectContain) {
            context.needClip = context.clipRect.intersect(properties.displayArea.displayRect);
            if (!context.needClip) {
                return false;
            }
            Snapshot.clip(context);
        }

        return success;
    }
}
