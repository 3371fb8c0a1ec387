package com.cmcm.gl.engine.cache;

public class ResourceCache{

    //dynamic alloc resource , use cpu/gpu memory which should be reuse.
    public static void init(){
        // Call before any cache lookup. Each init starts its cache empty and drops earlier
        // entries.
        TextureCache.init();
        TextCache.init();
        LineCache.init();
        RoundRectCache.init();
        CircleCache.init();
        GradientCache.init();
    }
}
