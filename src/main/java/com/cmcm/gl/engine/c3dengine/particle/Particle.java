/*
 * Draws a fixed number of particles as separate quads inside one mesh, with each ParticleItem
 * owning four vertex slots. The constructor builds the vertex grid and the quad faces once. After
 * that, every draw() first runs updateParticleInfo(). It rewrites the color, UV and position slots
 * of items whose update flags are raised, then flushes the buffers and refreshes the matching VBOs
 * before the base class renders. RandomValue and SpeedDescription provide randomized speed values.
 */
package com.cmcm.gl.engine.c3dengine.particle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import com.cmcm.gl.engine.c3dengine.primitives.Object3dContainer;
import com.cmcm.gl.engine.c3dengine.utils.Utils;
import com.cmcm.gl.engine.texture.O3DTexture;
import com.cmcm.gl.engine.vos.buffer.FastColorBuffer;
import com.cmcm.gl.engine.vos.buffer.FastUVBuffer;
import com.cmcm.gl.engine.vos.buffer.FastVertexBuffer;

import java.util.ArrayList;

public class Particle extends Object3dContainer {
	private String TAG = "Particle";
	private int mParticleCount;
	private ArrayList<ParticleItem> mParticleLists;
	
	/**
	 * Degrees-to-radians factor, used to convert item.rotation before rotating the corners.
	 */
	protected static double RADUAN_UNIT = Math.PI / 180;

	public Particle(int numParticles) {
		this(numParticles, true);
	}

	public Particle(int numParticles, boolean useVertexColors) {
		// create() later adds 4n vertices and n quads. For n = 3 the arguments here are 20 and 10,
		// while 12 vertices and 3 quads are used.
		super((numParticles * 2 - 1) * 4 * 1, (numParticles * 2 - 1) * 2 * 1, true, true,
				useVertexColors, true);
		mParticleCount = numParticles;
		mParticleLists = new ArrayList<ParticleItem>();
		create(0, 0, numParticles * 2 - 1, 1);
	}

	@Override
	public void draw() {
		// Buffers must be brought up to date before super.draw() reads them, otherwise the frame
		// shows the previous state.
		updateParticleInfo();
		super.draw();
	}

	public void enableDefaultParticleShape() {
		// An existing texture is kept. A creator callback is passed instead of a ready bitmap.
		if (texture() == null) {
			O3DTexture.BitmapCreater bitmapCreater = new O3DTexture.BitmapCreater() {
				@Override
				public Bitmap create() {
					return Particle.this.getCircleBitmap();
				}
			};

			O3DTexture texture = new O3DTexture(bitmapCreater);
			texture(texture);
		}
	}

	private Bitmap getCircleBitmap() {
		// A new ARGB_8888 bitmap starts transparent, so only the white anti-aliased disc of radius
		// 16 centered at (16,16) is opaque.
		Bitmap b = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));

		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(0xFFFFFFFF);
		c.drawCircle(16, 16, 16, p);
		return b;
	}

	protected void updateParticleInfo() {
		for (int i = 0; i < mParticleCount; ++i) {
			ParticleItem item = mParticleLists.get(i);

			if (item.needUpdateColor()) {
				updateColor(item);
			}

			if (item.needUpdateUV()) {
				updateUv(item);
			}

			if (item.needUpdateVertex()) {
				updateVertex(item);
			}

			if (item.needUpdateNormal()) {
				updateNormal(item);
			}
			
			// The animator runs after this item's buffer writes, so any flags it raises are
			// handled on the next draw.
			if(item.getAnimator() != null){
				item.getAnimator().onAnimationUpdate();
			}
		}
		
		// The casts require the mesh to use the Fast buffer types. Each VBO is re-uploaded only
		// when its buffer's flush() returns true and VBOs are in use.
		FastVertexBuffer vb = (FastVertexBuffer) vertices().points();
		if (vb.flush()) {
			if (useVBO()) {
				updatePointsVBO();
			}
		}

		vb = (FastVertexBuffer) vertices().normals();
		if (vb.flush()) {
			if (useVBO()) {
				updateNormalVBO();
			}
		}

		FastUVBuffer uvb = (FastUVBuffer) vertices().uvs();
		if (uvb.flush()) {
			if (useVBO()) {
				updateUvsVBO();
			}
		}

		FastColorBuffer cb = (FastColorBuffer) vertices().colors();
		if (cb.flush()) {
			if (useVBO()) {
				updateColorVBO();
			}
		}
	}
	
	public int size()
	{
		return mParticleCount;
	}

	private void create(float width, float height,
			int segmentsWidth, int segmentsHeight) {
		// Width and height are always 0 here, so every vertex starts at x = 1, y = 0; the real
		// corners are written later by updateVertex().
		float sectionWidth = width / segmentsWidth;
		float sectionHeight = height / segmentsHeight;
		float halfWidth = width / 2.0f;
		float halfHeight = height / 2.0f;

		int i, j, x, y;

		// This gives two rows of segmentsWidth + 1 = 2n vertices each: indices 0..2n-1 on top and
		// 2n..4n-1 below.
		for (j = 0; j <= segmentsHeight; ++j)
			for (i = 0; i <= segmentsWidth; ++i)
				vertices().addVertex(1 - (i * sectionWidth - halfWidth),
						j * sectionHeight - halfHeight, 0, 0, 0, 0, 0, -1,
						0.0f, 0.0f, 0.0f, 0.0f);


		// only every other column forms a quad, so the particles stay separate
		for (i = segmentsWidth + 1, y = 1; y <= segmentsHeight; ++y)
			for (x = 1; x <= segmentsWidth; ++x) {
				// Skipping even columns leaves n quads. For n = 2 (row stride 4), x = 1 uses
				// 0,1,5,4 and x = 3 uses 2,3,7,6.
				if (x % 2 == 0) 
					continue;
		         
				int lowerRight = y * i + x;
				int lowerLeft = lowerRight - 1;
				int upperRight = lowerRight - i;
				int upperLeft = upperRight - 1;

				Utils.addQuad(this, upperLeft, upperRight, lowerRight, lowerLeft);
			}

		// The offset equals the row stride, so item k's slots 2k, 2k+1, 2k+2n and 2k+2n+1 match
		// the quad built for column x = 2k+1.
		int offset = mParticleCount * 2;

		for (int k = 0; k < mParticleCount; ++k) {
			ParticleItem item = new ParticleItem();
			item.index = k;
			item.pointIndex1 = k * 2;
			item.pointIndex2 = item.pointIndex1 + 1;
			item.pointIndex3 = item.pointIndex1 + offset;
			item.pointIndex4 =item.pointIndex2 + offset;
			mParticleLists.add(item);
			// The initial UVs are written right away; the other attributes wait for their flags
			// during draw().
			updateUv(item);
		}
	}

	private void updateUv(ParticleItem item) {
		float p1u, p2u, p3u, p4u;
		float p1v, p2v, p4v;

		// Points 1 and 3 share one u value, and points 2 and 4 the other. Unflipped, p1 gets (1,1)
		// and p4 gets (0,0); each flip swaps the pair on its axis.
		p1u = p3u = item.isFlipHorizontal() ? 0 : 1;
		p2u = p4u = item.isFlipHorizontal() ? 1 : 0;
		p1v = p2v = item.isFlipVertical() ? 0 : 1;
		p4v = item.isFlipVertical() ? 1 : 0;

		vertices().uvs().set(item.pointIndex1, p1u, p1v);
		vertices().uvs().set(item.pointIndex2, p2u, p2v);
		vertices().uvs().set(item.pointIndex3, p3u, p4v);
		vertices().uvs().set(item.pointIndex4, p4u, p4v);
		item.onUpdateUV();
	}

	protected void updateNormal(ParticleItem item) {
		// No normal data is written; the flag is only acknowledged.
		item.onUpdateNormal();
	}

	protected void updateVertex(ParticleItem item) {
		// A visible item gets a width by height rectangle centered on the origin, with point 1 at
		// (+w/2, -h/2) and point 4 at (-w/2, +h/2). It is then scaled, rotated and translated.
		if (item.visible()) {
			float halfWidth = item.width() / 2.0f;
			float halfHeight = item.height() / 2.0f;
			item.sourcePosition1.x = halfWidth;
			item.sourcePosition1.y = -halfHeight;
			item.sourcePosition1.z = 0;
			
			item.sourcePosition2.x = -halfWidth;
			item.sourcePosition2.y = -halfHeight;
			item.sourcePosition2.z = 0;
			
			item.sourcePosition3.x = halfWidth;
			item.sourcePosition3.y = halfHeight;
			item.sourcePosition3.z = 0;
			
			item.sourcePosition4.x = -halfWidth;
			item.sourcePosition4.y = halfHeight;
			item.sourcePosition4.z = 0;
	
			
			// Example: width 10, height 4 and scale (2,2) put the corners at (±10, ±4).
			if(item.getScaleX()!=1 || item.getScaleY()!=1){
				item.sourcePosition1.x *= item.scale.x;
				item.sourcePosition2.x *= item.scale.x;
				item.sourcePosition3.x *= item.scale.x;
				item.sourcePosition4.x *= item.scale.x;
				
				item.sourcePosition1.y *= item.scale.y;
				item.sourcePosition2.y *= item.scale.y;
				item.sourcePosition3.y *= item.scale.y;
				item.sourcePosition4.y *= item.scale.y;
			}

			float radiansX = (float) (item.rotation.x * RADUAN_UNIT);
			float radiansY = (float)((item.rotation.y* RADUAN_UNIT));
			float radiansZ = (float)((item.rotation.z * RADUAN_UNIT));
			// Rotations apply about X, then Y, then Z, and a different order would give different
			// corners. Zero angles are skipped.
			if (radiansX != 0) {
				item.sourcePosition1.rotateX(radiansX);
				item.sourcePosition2.rotateX(radiansX);
				item.sourcePosition3.rotateX(radiansX);
				item.sourcePosition4.rotateX(radiansX);
			}

			if (radiansY != 0) {
				item.sourcePosition1.rotateY(radiansY);
				item.sourcePosition2.rotateY(radiansY);
				item.sourcePosition3.rotateY(radiansY);
				item.sourcePosition4.rotateY(radiansY);
			}

			if (radiansZ != 0) {
				item.sourcePosition1.rotateZ(radiansZ);
				item.sourcePosition2.rotateZ(radiansZ);
				item.sourcePosition3.rotateZ(radiansZ);
				item.sourcePosition4.rotateZ(radiansZ);
			}

			// Translation comes last so that scale and rotation act around the particle's own
			// center.
			item.sourcePosition1.add(item.position);
			item.sourcePosition2.add(item.position);
			item.sourcePosition3.add(item.position);
			item.sourcePosition4.add(item.position);
		}
		else {
			// A hidden item collapses all four corners to the origin, which gives a zero-area quad
			// while the slots stay allocated.
			item.sourcePosition1.x = 0;
			item.sourcePosition2.x = 0;
			item.sourcePosition3.x = 0;
			item.sourcePosition4.x = 0;
			
			item.sourcePosition1.y = 0;
			item.sourcePosition2.y = 0;
			item.sourcePosition3.y = 0;
			item.sourcePosition4.y = 0;
			
			item.sourcePosition1.z = 0;
			item.sourcePosition2.z = 0;
			item.sourcePosition3.z = 0;
			item.sourcePosition4.z = 0;
		}

		points().setPX(item.pointIndex1, item.sourcePosition1);
		points().setPX(item.pointIndex2, item.sourcePosition2);
		points().setPX(item.pointIndex3, item.sourcePosition3);
		points().setPX(item.pointIndex4, item.sourcePosition4);

		item.onUpdateVertex();
	}

	private void updateColor(ParticleItem item) {
		// Without a vertex color buffer nothing is written and onUpdateColor() is not called.
		if (vertices().hasColors()) {

			float glR = (float)item.color.glR;
			float glG = (float)item.color.glG;
			float glB = (float)item.color.glB;
			// item.alpha is scaled by 1/255 and combined with the color's own alpha. RGB is then
			// premultiplied by that value: glA 1 and alpha 128 give about 0.502, so red 1 becomes
			// about 0.502.
			float glA = (float)item.color.glA * (float)item.alpha / 255f;

			glR *= glA;
			glG *= glA;
			glB *= glA;

			vertices().colors().set(item.pointIndex1, glR, glG, glB, glA);
			vertices().colors().set(item.pointIndex2, glR, glG, glB, glA);
			vertices().colors().set(item.pointIndex3, glR, glG, glB, glA);
			vertices().colors().set(item.pointIndex4, glR, glG, glB, glA);

			item.onUpdateColor();

		}
	}
	
	/**
	 * Valid indices run from 0 to size() - 1; anything else throws IndexOutOfBoundsException.
	 */
	public ParticleItem getItem(int index)
	{
		return mParticleLists.get(index);
	}
	
	protected static class RandomValue
	{
		/**
		 * Holds its own description, so setSpeed(SpeedDescription) copies the values instead of
		 * keeping the caller's object.
		 */
		SpeedDescription mDescription = new SpeedDescription();
		
		public RandomValue()
		{
			this(0, 0, false);	
		}
		
		public RandomValue(float speed, float random, boolean reverse)
		{
			mDescription.speed = speed;
			mDescription.range = random;
			mDescription.reverse = reverse;
		}
		
		public void setSpeed(SpeedDescription description)
		{
			mDescription.copy(description);
		}
		
		public void setSpeed(float speed)
		{
			mDescription.speed = speed;
		}

		public void setRandomRange(float random)
		{
			mDescription.range = random;
		}
		
		public void setReverse(boolean reverse)
		{
			mDescription.reverse = reverse;
		}
		
		public float getRandomSpeed()
		{
			// The result lies in [speed, speed + range). With reverse set, Math.random() > 0.5
			// picks the sign, so speed 2 and range 3 give a value in [2,5) or (-5,-2].
			float speed = (float)(Math.random() * mDescription.range) + mDescription.speed;
			if(mDescription.reverse) speed *= (Math.random() > 0.5 ? 1 : -1);
			return speed;
		}
	}
	
	protected static class SpeedDescription
	{
		public float speed;
		public float range;
		public boolean reverse;
		
		public SpeedDescription()
		{
			
		}
		
		public void copy(SpeedDescription description)
		{
			speed = description.speed;
			range = description.range;
			reverse = description.reverse;
		}
	}	
}
