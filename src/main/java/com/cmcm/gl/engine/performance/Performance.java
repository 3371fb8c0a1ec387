/*
 * Holds one system performance level, defaulting to high; isHightSystemPerformance is true only
 * when the level equals PERFORMANCE_HEIGHT, so any other value set counts as not high.
 */
package com.cmcm.gl.engine.performance;

public class Performance {
	
	//系统性能等级
	public static final int PERFORMANCE_STANDARD	= 0;
	public static final int PERFORMANCE_HEIGHT	= 1;

	private int mSystemPerformanceLeve = PERFORMANCE_HEIGHT;
	
	public void setSystemPerformanceLeve(int leve){
		mSystemPerformanceLeve = leve;
	}
	
	public boolean isHightSystemPerformance(){
		return this.mSystemPerformanceLeve == PERFORMANCE_HEIGHT;
	}
}
