/*
 * Records the image and clip rectangles drawn so far and tests new ones against them, giving one
 * of three results. op and opSimple copy their arguments into rectangles taken from a static pool
 * shared by every instance, so callers may reuse the rectangles they pass in. setEmpty hands all
 * stored rectangles back to that pool and resets the clip level.
 */
package com.cmcm.gl.engine.graphics;

import android.graphics.RectF;

import com.cmcm.gl.engine.utils.ElementPool;

import java.util.ArrayList;

/**
 * Represent all the clip area of a certain moment.
 * 
 */
public class ClipRegion {
	private static RectPool RECTPOOL=new RectPool();
	
	public static final int RESULT_PASS = 0;
	public static final int RESULT_INTERSECTS = 1;
	public static final int RESULT_CLIP = 2;
	
	private ArrayList<RectF> clipList;
	private ArrayList<RectF> imageList;
	private int clipLevel;
	
	public ClipRegion() {
		// Starts at 1, the same value setEmpty restores.
		clipLevel = 1;
		clipList=new ArrayList<RectF>();
		imageList=new ArrayList<RectF>();
	}
	
	public ArrayList<RectF> getClipRects() {
		return clipList;
	}

	public void setClipLevel(int level) {
		clipLevel = level;
	}

	public int getClipLevel() {
		return clipLevel;
	}

	public void op(RectF image, RectF clip) {
		RectF temp=RECTPOOL.acquire();
		temp.set(image);
		imageList.add(temp);
		
		temp=RECTPOOL.acquire();
		temp.set(clip);
		clipList.add(temp);
	}

	/**
	 * Stores only the clip, so the clip and image lists can differ in length.
	 */
	public void opSimple(RectF clip) {
		RectF temp=RECTPOOL.acquire();
		temp.set(clip);
		clipList.add(temp);
	}

	public boolean intersectsSimple(RectF image) {
		for (int i = 0; i < clipList.size(); i++) {
			RectF region = clipList.get(i);
			if (region.intersects(image.left, image.top, image.right, image.bottom)) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Stored clips are checked before stored images, and the first stored clip that meets either
	 * argument decides the result. For a stored clip (0,0,10,10), an image (5,5,20,20) and a clip
	 * (15,15,20,20), only the image overlaps, giving RESULT_INTERSECTS. Rectangles that only share
	 * an edge do not count as meeting.
	 */
	public int intersects(RectF image, RectF clip) {
		for (int i = 0; i < clipList.size(); i++) {
			RectF region = clipList.get(i);
			if (region.intersects(clip.left, clip.top, clip.right, clip.bottom)) {
				return RESULT_CLIP;
			}

			else if (region.intersects(image.left, image.top, image.right, image.bottom)) {
				return RESULT_INTERSECTS;
			}
		}

		for (int i = 0; i < imageList.size(); i++) {
			RectF region = imageList.get(i);
			if (region.intersects(clip.left, clip.top, clip.right, clip.bottom)) {
				return RESULT_INTERSECTS;
			}
		}

		return RESULT_PASS;
	}

	public void setEmpty() {
		clipLevel = 1;
		for(int i=0;i<clipList.size();i++) {
			RectF temp=clipList.get(i);
			temp.setEmpty();
			RECTPOOL.release(temp);
		}
		clipList.clear();
		
		for(int i=0;i<imageList.size();i++) {
			RectF temp=imageList.get(i);
			temp.setEmpty();
			RECTPOOL.release(temp);
		}
		imageList.clear();
	}
	
	static class RectPool extends ElementPool<RectF> {

		@Override
		public RectF createElement() {
			return new RectF();
		}
		
	}
}
