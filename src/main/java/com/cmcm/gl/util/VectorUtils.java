/*
 * Plane-geometry helpers that give the direction in degrees and the length of the vector from a
 * first point to a second.
 */
package com.cmcm.gl.util;

public class VectorUtils {

	/**
	 * The result lies in (-180, 180]. For (0,0) to (0,-1), acos(0) gives 90, which is negated to
	 * -90 because y<0. A zero-length vector gives 0.
	 */
	public static float calAngle(float px1, float py1, float px2, float py2) 
	{  
		float x = px2 - px1;
		float y = py2 - py1;
		float angle;
	    double xie = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
	    double cosAngle = x / xie;
	    if (xie == 0) {
			angle = 0;
		} else {
			double rad = Math.acos(cosAngle);
			angle = (float) (180 / (Math.PI / rad));
			
			if (y < 0) 
			{
				angle = -angle;
			} 
			else 
			{
				if (y == 0 && x < 0) 
				{
					angle = 180;
				}
			}
		}
	    return angle;  
	};
	
	public static float calDistance(float px1,float py1, float px2, float py2)
	{
		return (float) Math.sqrt(Math.pow(px2-px1, 2) + Math.pow(py2 - py1, 2));
	}
}
