/*
 * Manages a pool of Particle3DClick bursts as children of one container, so each start call plays
 * a burst at a given point. Speed, color and texture settings are held here and copied into a
 * burst only when it is first created. start reuses a finished burst when one exists and otherwise
 * makes a new one. enableDefaultParticleShape supplies a white circle texture that the particle
 * shader tints with each vertex color.
 */
package com.cmcm.gl.engine.c3dengine.particle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import com.cmcm.gl.engine.c3dengine.api.CEngine;
import com.cmcm.gl.engine.c3dengine.primitives.Object3dContainer;
import com.cmcm.gl.engine.c3dengine.utils.Utils;
import com.cmcm.gl.engine.texture.NullBitmapTexture;

import java.util.ArrayList;

public class Particle3DClickContainer extends Object3dContainer {

    /**
     * Only grows; finished bursts stay both here and as children so they can be reused.
     */
    private ArrayList<Particle3DClick> mParticle3DClicks = new ArrayList<Particle3DClick>();

    protected int[] mColors = new int[]{0xffffffff};

    /**
     * Descriptions passed to each new burst's speed setters.
     */
    Particle.SpeedDescription mSpeedX = new Particle.SpeedDescription();
    Particle.SpeedDescription mSpeedY = new Particle.SpeedDescription();
    Particle.SpeedDescription mSpeedZ = new Particle.SpeedDescription();

    /**
     * Particle count and size given to every burst this container creates.
     */
    private final int mCount;

    private final float mSize;

    public Particle3DClickContainer(int count,float size) {
        mCount = count;
        mSize = size;
    }

    /**
     * The scan keeps the last finished burst in the list, not the first.
     */
    public void start(float x,float y) {
        Particle3DClick target = null;
        int max;
        max = mParticle3DClicks.size();
        for (int i=0;i<max;i++) {
            Particle3DClick particle = mParticle3DClicks.get(i);
            if (!particle.isAlive()) {
                target = particle;
            }
        }
        // When no burst has finished, a new one is built from the current settings and added both
        // to the pool and to the scene as a child.
        if (target == null) {
            target =  new Particle3DClick(mCount,mSize);
            if (texture() != null) {
                target.texture(texture());
            }
            target.setSpeedX(mSpeedX);
            target.setSpeedY(mSpeedY);
            target.setSpeedZ(mSpeedZ);
            target.setParticleColor(mColors);
            mParticle3DClicks.add(target);
            addChild(target);
        }

        // reset starts the burst at its local origin, and the burst's position puts that origin at
        // the given point; z is left as it was.
        target.reset();
        target.position().x = x;
        target.position().y = y;
    }

    /**
     * Writes into the description object that later bursts receive; the Y and Z variants below
     * work the same way.
     */
    public void setSpeedParamX(float speed,float range,boolean reverse){
        mSpeedX.speed = speed;
        mSpeedX.range = range;
        mSpeedX.reverse = reverse;
    }

    public void setSpeedParamY(float speed,float range,boolean reverse){
        mSpeedY.speed = speed;
        mSpeedY.range = range;
        mSpeedY.reverse = reverse;
    }

    public void setSpeedParamZ(float speed,float range,boolean reverse){
        mSpeedZ.speed = speed;
        mSpeedZ.range = range;
        mSpeedZ.reverse = reverse;
    }

    /**
     * Only bursts created after this call receive the new palette.
     */
    public void setParticleColor(int[] colors){
        mColors = colors;
    }

    public void enableDefaultParticleShape(){
        texture(new NullBitmapTexture(getCircleBitmap()));
    }

    /**
     * Draws an anti-aliased opaque white circle of radius 16 that fills a 32 x 32 bitmap; the
     * other pixels stay transparent.
     */
    private Bitmap getCircleBitmap() {
        Bitmap b = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(0xffffffff);
        canvas.drawCircle(16, 16, 16, p);
        return b;
    }

    public void setParticleColorResource(int resoucecId) {
        setParticleColor(getBitmapColorArray(Utils.makeBitmapFromResourceId(CEngine.getContext(), resoucecId)));
    }

    /**
     * Same sampling as Particle3DBase.getBitmapColorArray: the inner 4 x 4 points of a 6 x 6 grid
     * give 16 colors, or null when the bitmap is missing or recycled.
     */
    protected int[] getBitmapColorArray(Bitmap bitmap){

        int[] colors = null;

        if(bitmap !=null && !bitmap.isRecycled()){

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            final int numOfW = 6;
            final int numOfH = 6;

            final int spaceX = w/numOfW;
            final int spaceY = h/numOfH;

            //minus boundary pixel
            final int numOfActualW = numOfW-2;
            final int numOfActualH = numOfH-2;

            colors = new int[numOfActualW*numOfActualH];

            int count = 0;

            for(int i=0;i<numOfActualW;i++){
                for(int j=0;j<numOfActualH;j++){
                    int x = (i+1)*spaceX;
                    int y = (j+1)*spaceY;
                    colors[count] = bitmap.getPixel(x,y);
                    count++;
                }
            }
        }
        return colors;
    }

}
