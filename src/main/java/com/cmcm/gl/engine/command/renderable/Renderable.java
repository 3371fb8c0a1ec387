/*
 * Two-step draw contract: prepareDraw takes the view's render properties, and applyDraw gets only
 * the state and context.
 */
package com.cmcm.gl.engine.command.renderable;

import com.cmcm.gl.engine.command.context.RenderContext;
import com.cmcm.gl.engine.view.RenderProperties;

public interface Renderable {
    void prepareDraw(int state, RenderContext context, RenderProperties properties);

    void applyDraw(int state, RenderContext context);
}
