/*
 * Records a custom GraphicsCommander as a deferred canvas op and runs it when the recorded ops are
 * rendered. Each draw call fills a pooled CommandRenderContext with the canvas size, the
 * commander, optional params and a copy of the current canvas matrix. It then queues a pooled
 * RenderCommand whose renderable is one shared RRendererCommand. At render time prepareDraw runs
 * first: it combines matrices, decides whether anything is drawn and sets up clipping. applyDraw
 * then only hands the context to the commander between startDraw and endDraw.
 */
package com.cmcm.gl.engine.command.assist;

import android.opengl.Matrix;

import com.cmcm.gl.engine.command.context.CommandRenderContext;
import com.cmcm.gl.engine.command.context.RenderContext;
import com.cmcm.gl.engine.command.context.StandardRenderContext;
import com.cmcm.gl.engine.command.node.RenderCommand;
import com.cmcm.gl.engine.command.renderable.ModelRenderable;
import com.cmcm.gl.engine.shader.utils.ShaderUtils;
import com.cmcm.gl.engine.snapshot.Snapshot;
import com.cmcm.gl.engine.view.RenderProperties;
import com.cmcm.gl.graphics.GraphicsCommander;
import com.cmcm.gl.graphics.IGraphicsCommandParams;
import com.cmcm.gl.graphics.O3DCommander;
import com.cmcm.gl.view.GLES20RecordingCanvas;

public class AssistCommand {
    public static final String TAG = "AssistColorShape";
    /**
     * One renderable instance is assigned to every queued command, so any per-draw value belongs
     * on the context rather than here.
     */
    private static RRendererCommand mRRendererCommand = new RRendererCommand();

    public static void draw(GLES20RecordingCanvas canvas, GraphicsCommander command){
        CommandRenderContext context = CommandRenderContext.acquire();
        initParam(canvas, context, command);
        context.command = command;
        // Copies the 16 floats of the matrix at the top of the canvas stack, so later transforms
        // or restores on the canvas do not change this op.
        System.arraycopy(canvas.getCanvasMatrix().matrix, canvas.getCanvasMatrix().topIndex, context.matrix, 0, 16);
        RenderCommand cmd = RenderCommand.acquire();
        cmd.context = context;
        cmd.renderable = mRRendererCommand;
        canvas.addOp(cmd);
    }

    /**
     * Same as the two-argument draw, but also stores params on the context for the commander to
     * read when it draws.
     */
    public static void draw(GLES20RecordingCanvas canvas, GraphicsCommander comand, IGraphicsCommandParams params){
        CommandRenderContext context = CommandRenderContext.acquire();
        initParam(canvas, context, comand);
        context.command = comand;
        context.params = params;
        System.arraycopy(canvas.getCanvasMatrix().matrix, canvas.getCanvasMatrix().topIndex, context.matrix, 0, 16);
        RenderCommand cmd = RenderCommand.acquire();
        cmd.context = context;
        cmd.renderable = mRRendererCommand;
        canvas.addOp(cmd);
    }

    /**
     * Sizes the context to the canvas. For an O3DCommander that forces clipping, both dimensions
     * grow by one, e.g. a 99x49 canvas yields a 100x50 area for the clip rect built in
     * prepareDraw.
     */
    private static void initParam(GLES20RecordingCanvas canvas, CommandRenderContext context, GraphicsCommander command){
        context.width = canvas.getWidth();
        context.height = canvas.getHeight();
        if(command instanceof O3DCommander){
            O3DCommander o = (O3DCommander) command;
            if(o.forceClip()){
                context.width += 1f;
                context.height += 1f;
            }
        }
    }
    static class RRendererCommand extends ModelRenderable {
        @Override
        public void prepareResource(StandardRenderContext context) {
        }

        @Override
        public void prepareDraw(int flags, RenderContext context, RenderProperties properties) {
            CommandRenderContext ctx = (CommandRenderContext) context;
            ctx.calAlpha = properties.calAlpha;
            // A zero combined alpha turns rendering off, so applyDraw skips this op entirely.
            if(ctx.calAlpha == 0){
                context.allowRenderer = false;
                return;
            }
            context.allowRenderer = true;
            // calMatrix = view matrix × recorded canvas matrix; this is the final transform the
            // commander draws with.
            Matrix.multiplyMM(ctx.calMatrix, 0, properties.matrix, 0, ctx.matrix, 0);
            if(ctx.command instanceof O3DCommander){
                O3DCommander o = (O3DCommander) ctx.command;
                if(o.forceClip()){
                    // The clip origin comes from the translation of the recorded matrix, scaled
                    // and offset into display space, with ty negated for y. E.g. tx 10,
                    // globalScaleX 2 and displayPoint x 5 give x 25, and a width of 100 puts the
                    // right edge at 225.
                    float x = ctx.matrix[12] * properties.displayArea.globalScaleX + properties.displayArea.displayPoint[0];
                    float y = -ctx.matrix[13] * properties.displayArea.globalScaleY + properties.displayArea.displayPoint[1];
                    ctx.clipRect.set(x, y, x + ctx.width * properties.displayArea.globalScaleX, y + ctx.height * properties.displayArea.globalScaleY);
                    ctx.sourceRect.set(ctx.clipRect);
                    ctx.needClip = true;
                    Snapshot.clip(ctx);
                }
            }
            ctx.onContextPrepare();
            if(properties.skipOverstepDecide){
                ctx.calDoubleSideEnabled = true;//can see outside of display
            }else{
                ctx.calDoubleSideEnabled = false;//only can see inside of display
            }
        }

        @Override
        public void applyDraw(int flags, RenderContext context) {
            CommandRenderContext ctx = (CommandRenderContext) context;
            // startDraw and endDraw bracket the commander's own GL calls. The error checks before
            // and after report any GL error under this class's tag.
            if(ctx.allowRenderer) {
                startDraw(ctx);
                ShaderUtils.debugCheckGlError(TAG);
                ctx.command.draw(ctx);
                ShaderUtils.debugCheckGlError(TAG);
                endDraw(ctx);
            }
        }
    }
}
