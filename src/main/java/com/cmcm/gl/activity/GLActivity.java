package com.cmcm.gl.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.cmcm.gl.engine.Engine;
import com.cmcm.gl.view.GLView;

/**
 * Hosts the shared Engine. Its root view becomes the content view, and lifecycle and key events
 * are forwarded to it. The engine is destroyed with the last open GLActivity.
 */
public class GLActivity extends Activity {
	private static int sOpenActivities = 0;
	private Engine mEngine;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEngine = Engine.init(this, false);
        sOpenActivities++;
        setContentView(mEngine.getRootView());
    }

    public void enableDebugger(){
    	mEngine.enableDebugger();
    }
    
    public void setContentView(GLView view) {
    	mEngine.setContentView(view);
    }
    
    @Override
    protected void onResume() {
    	// The engine pauses and resumes its render view before the framework callback runs.
    	mEngine.onResume();
    	super.onResume();
    };
    
    @Override
    protected void onPause() {
    	mEngine.onPause();
    	super.onPause();
    };
    
    @Override
    protected void onStop() {
    	super.onStop();
    	mEngine.onStop();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	mEngine.onStart();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (--sOpenActivities == 0) {
    		mEngine.onDestroy();
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Returns the framework's result, so keys the activity does not use reach the system.
    	// Each key code is also passed to the debug toggle.
    	boolean handled = super.onKeyDown(keyCode, event);
    	mEngine.toggleDebugMode(keyCode);
    	return handled;
    }
    
    public View getRootView() {
    	return mEngine.getRootView();
    }
}
