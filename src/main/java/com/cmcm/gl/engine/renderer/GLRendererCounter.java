/*
 * Gathers per-frame rendering statistics while debug mode is on and shows them in an on-screen
 * TextView and, in detail mode, as a grid of drawn texture thumbnails. The renderer calls start()
 * to zero the counters, startDraw() before GL drawing, the on* hooks as work happens, and then
 * end(). startUI() and endUI() bracket the UI pass and fill the text view. All state is static and
 * shared, and start() wipes it each frame. Volume-down presses cycle DEBUG_INFO_MODE, which picks
 * the outputs that appear.
 */
package com.cmcm.gl.engine.renderer;

import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.gl.engine.Engine;
import com.cmcm.gl.engine.buffer.FrameBufferManager;
import com.cmcm.gl.engine.command.assist.AssistBitmap;
import com.cmcm.gl.engine.command.assist.AssistColorShape;
import com.cmcm.gl.engine.texture.TextureManager;
import com.cmcm.gl.engine.utils.ElementPool;
import com.cmcm.gl.engine.utils.EngineDebug;

import java.util.ArrayList;

public class GLRendererCounter{
	/**
	 * Both times are in milliseconds and are set in end(): the total is measured from start() and
	 * the draw time from startDraw().
	 */
	public static long DEBUG_TEXT_TOTAL_TIME;
	public static long DEBUG_TEXT_DRAW_TIME;
	
	private static long START_TIME;
	private static long START_DRAW_TIME;
	
	/**
	 * Gates almost every hook below, so counting costs nothing until enableDebugMode() runs.
	 */
	private static boolean DEBUG_MODE = false;
	/**
	 * PAINT_VIEW gates countView and the view part of log(), PAINT_COMMAND gates countGL and the
	 * command part, and PAINT_BUFFER adds FrameBufferManager output to the detail text.
	 */
	private static boolean PAINT_VIEW = false;
	private static boolean PAINT_COMMAND = false;
	private static boolean PAINT_BUFFER = true;
	
	/**
	 * Each of these per-frame counters is zeroed by reset() at every start().
	 */
	public static int COUNT_RENDERNODE = 0;
	public static int COUNT_GL_DRAW_ELEMENT = 0;
	public static int COUNT_UPDATE_BITMAP = 0;
	public static int COUNT_DRAW_3DOBJECT = 0;
	public static int COUNT_CLIP = 0;
	public static int COUNT_CAL_MATRIX = 0;
	public static int COUNT_CAL_VIEW_ITEM_MATRIX = 0;
	public static int COUNT_CAL_SLEF_MATRIX = 0;
	public static int COUNT_CAL_DISPLAYAREA = 0;
	public static int COUNT_DOUBLE_SIDE_ELEMENT = 0;
	public static int COUNT_COMBINECLIP_ELEMENT = 0;
	
	/**
	 * reset() never touches these, and getGCInfo only reads them.
	 */
	public static int COUNT_ELEMENT_DISPLAY = 0;
	public static int COUNT_ELEMENT_MODEL_CONTEXT = 0;
	public static int COUNT_ELEMENT_NINE_PATCH_CONTEXT = 0;
	public static int COUNT_ELEMENT_CLIP_CONTEXT = 0;
	public static int COUNT_ELEMENT_COMMAND_CONTEXT = 0;
	public static int COUNT_ELEMENT_RENDER_NODE_CONTEXT = 0;
	
	/**
	 * Each list holds one pooled CounterItem per distinct name, and reset() returns all of them to
	 * the pool.
	 */
	private static ArrayList<CounterItem> mViewList = new ArrayList<CounterItem>();
	private static ArrayList<CounterItem> mGLList = new ArrayList<CounterItem>();
	
	/**
	 * Texture ids are added by onDrawTexture only in detail mode and drained by end() after their
	 * thumbnails are drawn.
	 */
	private static ArrayList<Integer> mSaveTextureIdList = new ArrayList<Integer>();
	private static ArrayList<Integer> mSaveTextureIdList2 = new ArrayList<Integer>();
	
	/**
	 * Created once on the first enable and kept across later disable and enable calls.
	 */
	private static TextView mDebugTextView;
	private static FrameLayout.LayoutParams mDebugTextViewLP;
	/**
	 * toggleDebugMode steps through these values in numeric order and wraps from CLIP_AREA back to
	 * NONE.
	 */
	public static final int  DEBUG_INFO_MODE_NONE = 0;
	public static final int  DEBUG_INFO_MODE_DETAIL = 1;
	public static final int  DEBUG_INFO_MODE_DETAIL2 = 2;
	public static final int  DEBUG_INFO_MODE_FPS = 3;
	public static final int  DEBUG_INFO_MODE_CLIP_AREA = 4;
	public static int  DEBUG_INFO_MODE = DEBUG_INFO_MODE_NONE;
	
	public static boolean isDebugMode(){
		return DEBUG_MODE;
	}
	
	/**
	 * Only builds the text view; it is attached to the root later, when toggleDebugMode reaches a
	 * text mode.
	 */
	public static void enableDebugMode(){
		if(!DEBUG_MODE){
			DEBUG_MODE = true;
			if (mDebugTextView == null) {
				mDebugTextView = new TextView(Engine.getInstance().getContext());
				mDebugTextViewLP = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				mDebugTextViewLP.bottomMargin = 250;
				mDebugTextViewLP.gravity = Gravity.BOTTOM;
				
				mDebugTextView.setText("Debug Test");
				mDebugTextView.setSingleLine(false);
				mDebugTextView.setBackgroundColor(0xcc000000);
				mDebugTextView.setTextSize(7);
			}
		}
	}
	
	/**
	 * Detaches the overlay but leaves DEBUG_INFO_MODE as it is, so after a re-enable the view
	 * stays hidden until the next key press.
	 */
	public static void disableDebugMode(){
		if(DEBUG_MODE){
			DEBUG_MODE = false;
			removeDebugInfoView();
		}
	}
	

	/**
	 * Ignored unless debug mode is on and the key is volume down. For example, mode 3 goes to 4
	 * and the view is removed, then 4 wraps to 0 and it stays removed, then 0 goes to 1 and it is
	 * attached.
	 */
	public static void toggleDebugMode(int keycode) {		
		if(DEBUG_MODE){
			if (keycode == KeyEvent.KEYCODE_VOLUME_DOWN ) {
				DEBUG_INFO_MODE ++;
				if(DEBUG_INFO_MODE > DEBUG_INFO_MODE_CLIP_AREA){
					DEBUG_INFO_MODE = DEBUG_INFO_MODE_NONE;
				}
				
				if(DEBUG_INFO_MODE == DEBUG_INFO_MODE_CLIP_AREA || DEBUG_INFO_MODE == DEBUG_INFO_MODE_NONE){
					removeDebugInfoView();
				}else{
					addDebugTextview();
				}
			}
		}
	}
	
	/**
	 * Removing first keeps addView from throwing when the view already has a parent. The root view
	 * must be a FrameLayout or the cast fails.
	 */
	private static void addDebugTextview() {
		removeDebugInfoView();
		FrameLayout f = (FrameLayout) Engine.getInstance().getRootView();
		f.addView(mDebugTextView, mDebugTextViewLP);
	}
	

	private static void removeDebugInfoView() {
		if (mDebugTextView != null) {
			if(mDebugTextView.getParent() != null){
				FrameLayout f = (FrameLayout) mDebugTextView.getParent();
				f.removeView(mDebugTextView);
			}
		}
	}
	
	/**
	 * Clears the previous frame's counters and lists before stamping the frame start.
	 */
	public static void start(){
		if(DEBUG_MODE){
			reset();
			START_TIME = System.currentTimeMillis();
		}
	}
	
	public static void startDraw(){
		if(DEBUG_MODE){
			START_DRAW_TIME = System.currentTimeMillis();
		}
	}
	
	public static void end(){
		if(DEBUG_MODE){
			DEBUG_TEXT_TOTAL_TIME = System.currentTimeMillis() - START_TIME;
			// Both durations end at the same moment, so the total time includes the draw time.
			DEBUG_TEXT_DRAW_TIME = System.currentTimeMillis() - START_DRAW_TIME;
			log();
			
			// Thumbnail grid with 15 per row, each 40 px square. With 20 ids, ver = 20/15 = 1, and
			// the remainder of 5 raises it to 2, so h = 40*2 + 40 = 120 and the backing rect spans
			// y = 100 to 220, 640 px wide.
			if(DEBUG_INFO_MODE == DEBUG_INFO_MODE_DETAIL){
				int LEFT = 0;
				int PADDING = 20;
				int TOP = 100;
				int dalText_Height = 40;
				int picture_item_pading = dalText_Height;
				
				int hor = 15;
				int size = mSaveTextureIdList.size();
				int ver = size / hor;
				if(size%hor != 0){
					ver ++;
				}
				float right = 640;
				float h = picture_item_pading*ver + (PADDING * 2);
				AssistColorShape.drawDebugRect(0xdd000000, 0, TOP, right, TOP+h );
				
				for(int y=0;y<ver;y++){
					for(int x=0;x<hor;x++){
						int index = y*hor+x;
						// Stops the last, partial row once every id has been placed.
						if(index > size-1){
							break;
						}
						int textureId = mSaveTextureIdList.get(index);
						// Column x sits at x*40 + 20 and row y at y*40 + 120, matching the padding
						// inside the backing rect.
						int l = LEFT + (x*picture_item_pading);
						int t = (y*picture_item_pading);
						AssistBitmap.drawTexture(textureId, picture_item_pading, picture_item_pading, l + PADDING, t + TOP + PADDING);
					}
				}
				// Emptied so the next frame's grid shows only that frame's textures.
				mSaveTextureIdList.clear();
			}
		}
	}
	
	public static void onClip(){
		if(DEBUG_MODE){
			COUNT_CLIP ++;
		}
	}
	
	public static void onDraw3DObject(){
		if(DEBUG_MODE){
			COUNT_DRAW_3DOBJECT ++;
		}
	}
	
	public static void onCalDisplayArea(){
		if(DEBUG_MODE){
			COUNT_CAL_DISPLAYAREA ++;
		}
	}
	
	public static void onEnableDoubleSideRenderer(){
		if(DEBUG_MODE){
			COUNT_DOUBLE_SIDE_ELEMENT ++;
		}
	}
	
	/**
	 * Records a zero size in the command log when no size is known.
	 */
	public static void onDrawGLElement(String type){
		if(DEBUG_MODE){
			countGL(type,0,0);
			COUNT_GL_DRAW_ELEMENT ++;
		}
	}
	
	public static void onDrawGLElement(String type,int w,int h){
		if(DEBUG_MODE){
			countGL(type,w,h);
			COUNT_GL_DRAW_ELEMENT ++;
		}
	}
	
	/**
	 * A texture draw is also counted as a GL element draw, so it appears in both outputs.
	 */
	public static void onDrawTexture(String type,int textureId,int w,int h){
		if(DEBUG_MODE){
			if(DEBUG_INFO_MODE == DEBUG_INFO_MODE_DETAIL){
				mSaveTextureIdList.add(textureId);
			}
			onDrawGLElement(type,w,h);
		}
	}
	
	/**
	 * Unlike the other hooks, these four count whether or not debug mode is on.
	 */
	public static void  onCalMatrix(){
		COUNT_CAL_MATRIX ++;
	}
	
	public static void  onCalViewItemMatrix(){
		COUNT_CAL_VIEW_ITEM_MATRIX ++;
	}
	
	public static void  onCalSlefMatrix(){
		COUNT_CAL_SLEF_MATRIX ++;
	}
	
	public static void  onUploadBitmap(){
		COUNT_UPDATE_BITMAP ++;
	}
	
	/**
	 * Writes one EngineDebug line per distinct view or command name when the matching PAINT flag
	 * is set.
	 */
	private static void log(){
		if(PAINT_VIEW){
			for(int i=0;i<mViewList.size();i++){
	    		CounterItem item  = mViewList.get(i);
	    		EngineDebug.log("GLRendererCounter", "---Type View:"+item.name+"  times:"+item.times);
	    	}
		}
		
		if(PAINT_COMMAND){
			for(int i=0;i<mGLList.size();i++){
	    		CounterItem item  = mGLList.get(i);
	    		EngineDebug.log("GLRendererCounter", "---Type Command:"+item.name+"  times:"+item.times+"  log:"+item.log);
	    	}	
		}
	}
	
	/**
	 * Linear search by name: a repeat bumps times, and a first sighting takes a pooled item
	 * starting at 1.
	 */
	private static void countView(String name){
		if(PAINT_VIEW){
			boolean find = false;
			for(int i=0;i<mViewList.size();i++){
	    		CounterItem item  = mViewList.get(i);
				if(item.name.equals(name)){
					item.times ++;
					find = true;
					break;
				}
	    	}
	    	
			if(!find){
				CounterItem item = CounterItem.acquire();
				item.name = name;
				item.times = 1;
				mViewList.add(item);
			}
		}
	}
	
	/**
	 * Each call also appends its size to the item's log, so two "X" draws of 10x20 and 30x40 leave
	 * times 2 and log "w:10 h:20   w:30 h:40   ".
	 */
	private static void countGL(String name,int w,int h){
		if(PAINT_COMMAND){
			boolean find = false;
			for(int i=0;i<mGLList.size();i++){
	    		CounterItem item  = mGLList.get(i);
				if(item.name.equals(name)){
					item.times ++;
					find = true;
					item.log += "w:"+w+" h:"+h+"   ";
					break;
				}
	    	}
	    	
			if(!find){
				CounterItem item = CounterItem.acquire();
				item.name = name;
				item.times = 1;
				item.log= "w:"+w+" h:"+h+"   ";

				mGLList.add(item);
			}
		}
	}
	
	/**
	 * Items go back to the pool before the lists are cleared, so later frames reuse them instead
	 * of allocating.
	 */
	private static void reset(){
		COUNT_CAL_DISPLAYAREA = 0;
	    COUNT_RENDERNODE = 0;
		GLRendererCounter.COUNT_GL_DRAW_ELEMENT = 0;
		GLRendererCounter.COUNT_UPDATE_BITMAP = 0;
		GLRendererCounter.COUNT_DRAW_3DOBJECT = 0;
		
		GLRendererCounter.COUNT_CLIP = 0;
		GLRendererCounter.COUNT_COMBINECLIP_ELEMENT = 0;
		GLRendererCounter.COUNT_DOUBLE_SIDE_ELEMENT = 0;
		
		GLRendererCounter.COUNT_CAL_MATRIX = 0;
		GLRendererCounter.COUNT_CAL_VIEW_ITEM_MATRIX = 0;
		GLRendererCounter.COUNT_CAL_SLEF_MATRIX = 0;
		
		for(int i=0;i<mViewList.size();i++){
    		CounterItem item  = mViewList.get(i);
    		CounterItem.release(item);
    	}
		
		for(int i=0;i<mGLList.size();i++){
    		CounterItem item  = mGLList.get(i);
    		CounterItem.release(item);
    	}		
		
		mViewList.clear();
		mGLList.clear();
	}
	
	/**
	 * Mutable tally of one name. Instances come from and return to a shared pool, so fields must
	 * be set after acquire().
	 */
	static class CounterItem{
		public String name;
		public int times;
		public String log;
		
		private static TypePool pool = new TypePool();
		public static CounterItem acquire(){
			return pool.acquire();
		}
		
		public static void release(CounterItem element){
			pool.release(element);
		}
		
		/**
		 * Supplies fresh items when the pool has none spare. log starts null and is set by countGL
		 * before use.
		 */
		static class TypePool extends ElementPool<CounterItem>{
			@Override
			public CounterItem createElement() {
				CounterItem element = new CounterItem();
				element.name = "";
				element.times = 0;
				return element;
			}
		};
	}
	
	private static long START_UI_TIME;
	public static void startUI(){
		if(DEBUG_MODE){
			START_UI_TIME = System.currentTimeMillis();
		}
	}
	
	/**
	 * Both detail modes add the framebuffer and texture logs, FPS mode leaves them out, and NONE
	 * and CLIP_AREA leave the text unchanged. mDebugTextView exists here because DEBUG_MODE can
	 * only be true after enableDebugMode.
	 */
	public static void endUI(){
		if(DEBUG_MODE){
			if(DEBUG_INFO_MODE == DEBUG_INFO_MODE_DETAIL || DEBUG_INFO_MODE == DEBUG_INFO_MODE_DETAIL2){
				String text = "=========== CMEngine version: " + Engine.VERSIONNAME + " ===========";
				
				text += getPreformanceInfo();
				text += getCountStr();
				text += getGCInfo();
				
				if(PAINT_BUFFER){
					text += FrameBufferManager.log();
				}
		        text += TextureManager.log();
		        
				mDebugTextView.setText(text);
			
			}else if(DEBUG_INFO_MODE == DEBUG_INFO_MODE_FPS){
				String text = "=========== CMEngine version: " + Engine.VERSIONNAME + " ===========";
				
				text += getPreformanceInfo();
				text += getCountStr();
				text += getGCInfo();
				mDebugTextView.setText(text);
			}
		}
	}
	
	public static String getPreformanceInfo(){
		String text = "--performance--";
		text += "\n";
		
		// uiTime is measured up to this call, so it covers the UI pass since startUI().
		long time = System.currentTimeMillis() - START_UI_TIME;
		text += "  fps:"+GLRenderer.FPS+"  totalTime:"+DEBUG_TEXT_TOTAL_TIME + "  glTime:"+DEBUG_TEXT_DRAW_TIME +"  uiTime:"+time;			
		text += "\n";
		
		return text;
	}
	
	/**
	 * Reports the COUNT_ELEMENT_* values that other code keeps current.
	 */
	public static String getGCInfo(){
		String text = "--gc--";
		text += "\n";
		text += "  displayList:"+COUNT_ELEMENT_DISPLAY +"  modelContext:"
				+COUNT_ELEMENT_MODEL_CONTEXT+"  npContext:"+COUNT_ELEMENT_NINE_PATCH_CONTEXT
				+"  clipContext:"+COUNT_ELEMENT_CLIP_CONTEXT+"  commandContext:"+COUNT_ELEMENT_COMMAND_CONTEXT
				+"  rnContext:" + COUNT_ELEMENT_RENDER_NODE_CONTEXT;
		text += "\n";
		
		return text;
	}
	
	/**
	 * Builds two lines, one for draw and matrix counters and one for clip counters, from the
	 * values gathered since start().
	 */
	private static String getCountStr(){
		String text = "--draw--";
		text += "\n";
		text += "  draw counter";
		text += " rn: " + COUNT_RENDERNODE+"  draw: " +COUNT_GL_DRAW_ELEMENT + "  3dobj: "+ COUNT_DRAW_3DOBJECT + "  area: "+ COUNT_CAL_DISPLAYAREA + "  2side: "+COUNT_DOUBLE_SIDE_ELEMENT+ "  "
		+  " matrix: " +COUNT_CAL_MATRIX + "  smatrix: " +COUNT_CAL_SLEF_MATRIX + "  vmatrix: " +COUNT_CAL_VIEW_ITEM_MATRIX +" ";
		text += "\n";
		text += "  clip: " +COUNT_CLIP + "  cclip: " +COUNT_COMBINECLIP_ELEMENT +" ";
		text += "\n";
		
		return text;
	}
	
}
