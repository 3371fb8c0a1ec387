/*
 * Drives a cross-fading picture background. The CrossFadeRectangleContainer target owns the
 * current and next animations, and this class picks a transform for them and starts it. Scripts
 * reach preSwitch through dispatch, and doSwitch starts whatever preSwitch prepared, so preSwitch
 * must come first. On the first drawn frame, onDrawStart either calls the script's onPreSwitch
 * hook and switches, or, when there is no hook and the shared picture queue holds two or more
 * pictures, prepares a standstill transform itself and switches.
 */
package com.engine.parser.lib.widget;

import com.engine.parser.lib.Theme3DProxy;
import com.engine.parser.lib.widget.livewallpaper.background.CrossFadeRectangleContainer;
import com.engine.parser.lib.widget.livewallpaper.background.TransformFactory;
import com.engine.parser.lib.widget.livewallpaper.background.transform.ITransform;
import com.engine.parser.lib.widget.livewallpaper.background.transform.StandstillTransform;

import java.util.Map;

import theme_engine.script.CommandParser.ParameterObject;

public class ImageSwitch extends SceneObject {
    private final CrossFadeRectangleContainer mCorssFadeRectangle;
    /**
     * Stays true until the first onDrawStart has run. While it is true, preSwitch and doSwitch
     * work on the current animation; afterwards they work on the next one.
     */
    private boolean mFirst = true;

    public static final String ATTR_SCR = "src";
    /**
     * Set only by appendInit, and only when the script module defines onPreSwitch; otherwise null.
     */
    public PrepareSwitchListener mSwitchListener;
    public static final String METHOD_PRESWITCH = "preSwitch";
    public static final String METHOD_GETTRANSFORMSIZE = "getTransformsSize";

    public static abstract class PrepareSwitchListener{
        public abstract void onPrepareSwitch(); // 准备就绪后，ImageSwitch会立即调用doSwitch()
    }


    /**
     * Passing this to preSwitch selects StandstillTransform instead of asking TransformFactory.
     */
    static public final int TRANSFORM_DEFAULT_NO = -1;

    public ImageSwitch(Theme3DProxy themeProxy) {
        super(themeProxy,new CrossFadeRectangleContainer());
        mCorssFadeRectangle = (CrossFadeRectangleContainer) mTarget;
        mCorssFadeRectangle.setImageSwitch(this);
    }

    /**
     * Must run before the first draw. Otherwise onDrawStart finds no listener and falls back to
     * the automatic standstill switch, and mFirst is cleared.
     */
    public void appendInit(){
        if(mEngine.hasFunction(mModelName,"onPreSwitch")){
            mSwitchListener = new PrepareSwitchListener() {

                @Override
                public void onPrepareSwitch() {
                    mEngine.call(mIsolate,mModelName,"onPreSwitch");
                }
            };
        }
    }

    public void preSwitch(int transformType){
        ITransform transform;
        if(transformType == TRANSFORM_DEFAULT_NO){
            transform = new StandstillTransform();
        }else{
            transform = TransformFactory.createTransform(transformType);
        }
        if(mFirst){//还没有切换过图片，所以要直接替换curAnim的动画效果
            mCorssFadeRectangle.prepareCurAnim(transform);
        }else{
            mCorssFadeRectangle.prepareNextAnim(transform);
        }
    }
    public void doSwitch(){
        if(mFirst){//还没有切换过图片，所以要直接替换curAnim的动画效果
            mCorssFadeRectangle.startCurAnim();
        }else{
            mCorssFadeRectangle.startNextAnim();
        }
    }

    @Override
    public void onDrawStart(){
        super.onDrawStart();
        if(mFirst){
            mCorssFadeRectangle.initChangeNextTexture();
            if(mSwitchListener!=null){
                mSwitchListener.onPrepareSwitch();
                this.doSwitch();
            }else if(TransformFactory.getInstance().getPicsSize()>1){
                this.preSwitch(-1);
                this.doSwitch();
            }
            // Cleared even when no switch happened, so every later preSwitch or doSwitch targets
            // the next animation.
            mFirst = false;
        }

        mCorssFadeRectangle.onDrawStart();
    }

    @Override
    public ParameterObject dispatch(String method, ParameterObject... vParameterList) {
        if(METHOD_PRESWITCH.equals(method)){
            // The float argument is truncated to an int, so 2.7 selects transform 2 and -1.0
            // selects standstill. The call also falls through to super.dispatch, and that result
            // is returned.
            preSwitch((int) vParameterList[0].mFValue);
        }else if(METHOD_GETTRANSFORMSIZE.equals(method)){
            // Reports how many transforms the factory has as a float, and returns without calling
            // super.dispatch.
            return new ParameterObject((float) TransformFactory.transforms.length);
        }
        return super.dispatch(method, vParameterList);
    }
    public static ImageSwitch parseImageSwitchFromAttrs(Theme3DProxy themeProxy, Map<String, String> attrsMap,ImageSwitch object) {
        if(object!=null && attrsMap!=null){
            if(attrsMap.containsKey(ATTR_SCR)){
                // "src" is a comma-separated list, for example "a.jpg,b.jpg" gives two entries.
                // Each entry is replaced in place by its live-wallpaper image path, untrimmed, and
                // the whole list is queued in the shared TransformFactory instance.
                String[] srcs = attrsMap.get(ATTR_SCR).split(",");
                for (int i = 0; i < srcs.length; i++) {
                    String srcPath = srcs[i];
                    srcs[i] = themeProxy.getLiveWallpaperImagePath(srcPath);
                }
                TransformFactory.getInstance().buildPicsQueue(srcs);
            }
            SceneObject.parseObjectFromAttrs(attrsMap, object);
        }
        return object;
    }
}
