package com.cmcm.gl.engine.c3dengine.particle;

/**
 * Each axis speed can be set as a fixed value, as a whole description, or piece by piece through
 * its base, random range and reverse flag.
 */
public interface IParticleEmitter
{  
    public void setSpeedX(float speed);
    public void setSpeedY(float speed);
    public void setSpeedZ(float speed);
    
    public void setSpeedX(Particle.SpeedDescription desc);
    public void setSpeedY(Particle.SpeedDescription desc);
    public void setSpeedZ(Particle.SpeedDescription desc);
   
    /**
    *  Each particle has a base speed plus a random range, optionally reversed.
    */
    public void setSpeedParamX(float speed, float range, boolean reverse);
    public void setSpeedParamY(float speed, float range, boolean reverse);
    public void setSpeedParamZ(float speed, float range, boolean reverse);
    
    /**
     * These set only the random range and keep the base speed and reverse flag.
     */
    public void setSpeedRangeX(float speed);
    public void setSpeedRangeY(float speed);
    public void setSpeedRangeZ(float speed);
    
    /**
     * When reverse is set, each particle's speed on that axis may be negated.
     */
    public void setSpeedReverseX(boolean reverse);
    public void setSpeedReverseY(boolean reverse);
    public void setSpeedReverseZ(boolean reverse);
    
    public void setCreateSpeed(int createSpeed);
    
    /**
    Duration of particle  
    */
    public void setParticleDuration(int lifeTIme);
    
    /**
    Colors of particle  
    */
    public void setParticleColor(int[] colors);
    
    /**
    Colors of particle from a resource  
    */
    public void setParticleColorResource(int resId);

    
    /**
     * use a circle bitmap as particle's texture;
     */
	void enableDefaultParticleShape();
}
