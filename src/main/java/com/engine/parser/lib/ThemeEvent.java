/*
 * Turns per-frame polling of EffectInfoManager into listener callbacks. onEffectDraw runs at most
 * once per renderer frame. It pushes sensor data, fires a pending click, and compares the touch,
 * icon-drag and effect-running flags with their last seen values, so listeners hear only
 * transitions, plus a move on each touched frame. Scripts can query the drag state through
 * dispatch. Sensor listeners are not stored here but are handed to Sensor.
 */
package com.engine.parser.lib;

import com.cmcm.gl.engine.renderer.GLRenderer;
import com.engine.parser.lib.sensor.Sensor;
import com.engine.parser.lib.theme.EffectInfoManager;

import java.util.ArrayList;

import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.IFunction;

public class ThemeEvent implements IFunction {
	private static final String FUNC_ISICONDRAGING = "isIconDraging";

	public static abstract class OnIconDragListener {
		public abstract void onIconStartDrag();

		public abstract void onIconEndDrag();
	}

	public static abstract class OnDesktopEffectListener {
		public abstract void onDesktopEffectStart();

		public abstract void onDesktopEffectEnd();
	}

	public static abstract class OnClickListener {
		public abstract void onClick(float x, float y);
	}

	public static abstract class OnTouchListener {
		public abstract void onTouchDown(float x, float y);

		public abstract void onTouchMove(float x, float y);

		public abstract void onTouchUp(float x, float y);
	}

	public static abstract class OnSensorChangedListener {
		/**
		 * The sensor type, written by addOnSensorChangedListener from its type argument before the
		 * listener is passed to the sensor.
		 */
		public int type;

		public abstract void onSensorChanged(float[] values);
	}

	private boolean isDragIconMode = false;
	private boolean isTouched = false;
	private boolean isDesktopEffectRunning = false;

	private ArrayList<OnIconDragListener> mIconDragListeners;
	private ArrayList<OnDesktopEffectListener> mDesktopEffectListeners;
	private ArrayList<OnClickListener> mClickListeners;
	private ArrayList<OnTouchListener> mTouchListeners;
	private Sensor mSensor;

	/**
	 * The last frame number handled. Because it starts at 0, a first call made during renderer
	 * frame 0 is skipped.
	 */
	private int mCurrentFrame = 0;

	public ThemeEvent(Sensor sensor) {
		mSensor = sensor;
		mIconDragListeners = new ArrayList<OnIconDragListener>();
		mDesktopEffectListeners = new ArrayList<OnDesktopEffectListener>();
		mClickListeners = new ArrayList<OnClickListener>();
		mTouchListeners = new ArrayList<OnTouchListener>();
	}

	public void onEffectDraw() {
		// Repeated calls within one renderer frame return here, so each frame is processed only
		// once.
		int currentFrame = GLRenderer.getFrame();
		if (currentFrame == mCurrentFrame) {
			return;
		}
		mCurrentFrame = currentFrame;

		mSensor.notifyGL();

		if (EffectInfoManager.isClicked()) {
			// The click flag is cleared before the position is read, so each click reaches
			// listeners once.
			EffectInfoManager.resetClickEventState();
			float[] touchPoint = EffectInfoManager.getClickPosition();
			notifClick(touchPoint[0], touchPoint[1]);
		}

		// The first touched frame sends down. Each later touched frame sends move, even if the
		// point is unchanged. The first untouched frame sends up with the manager's current
		// coordinates.
		if (EffectInfoManager.isTouched()) {
			if (!isTouched) {
				isTouched = true;
				onTouchDown();
			} else {
				onTouchMove();
			}
		} else {
			if (isTouched) {
				isTouched = false;
				onTouchUp();
			}
		}

		// These flags fire only on change. For example, dragging for three frames gives one start,
		// then one end on the first frame the flag is off.
		if (EffectInfoManager.isIconDraging()) {
			if (!isDragIconMode) {
				isDragIconMode = true;
				onIconStartDrag();
			}
		} else {
			if (isDragIconMode) {
				isDragIconMode = false;
				onIconEndDrag();
			}
		}

		if (EffectInfoManager.isEffectRunning()) {
			if (!isDesktopEffectRunning) {
				isDesktopEffectRunning = true;
				onDesktopEffectStart();
			}
		} else {
			if (isDesktopEffectRunning) {
				isDesktopEffectRunning = false;
				onDesktopEffectEnd();
			}
		}
	}

	public boolean isIconDraging() {
		return isDragIconMode;
	}

	private void onTouchDown() {
		notifyTouchDown();
	}

	private void onTouchUp() {
		notifyTouchUp();
	}

	private void onTouchMove() {
		notifyTouchMove();
	}

	private void onIconStartDrag() {
		notifyIconStartDrag();
	}

	private void onIconEndDrag() {
		notifyIconEndDrag();
	}

	private void onDesktopEffectStart() {
		notifyDesktopEffectStart();
	}

	private void onDesktopEffectEnd() {
		notifyDesktopEffectEnd();
	}

	private void notifyIconStartDrag() {
		// The size is re-read on each pass, so a listener added during notification is also called
		// in the same loop.
		for (int i = 0; i < mIconDragListeners.size(); ++i) {
			mIconDragListeners.get(i).onIconStartDrag();
		}
	}

	private void notifyIconEndDrag() {
		for (int i = 0; i < mIconDragListeners.size(); ++i) {
			mIconDragListeners.get(i).onIconEndDrag();
		}
	}

	private void notifyDesktopEffectStart() {
		for (int i = 0; i < mDesktopEffectListeners.size(); ++i) {
			mDesktopEffectListeners.get(i).onDesktopEffectStart();
		}
	}

	private void notifyDesktopEffectEnd() {
		for (int i = 0; i < mDesktopEffectListeners.size(); ++i) {
			mDesktopEffectListeners.get(i).onDesktopEffectEnd();
		}
	}

	private void notifClick(float x, float y) {
		for (int i = 0; i < mClickListeners.size(); ++i) {
			mClickListeners.get(i).onClick(x, y);
		}
	}

	private void notifyTouchDown() {
		for (int i = 0; i < mTouchListeners.size(); ++i) {
			mTouchListeners.get(i).onTouchDown(EffectInfoManager.touchX(),
					EffectInfoManager.touchY());
		}
	}

	private void notifyTouchUp() {
		for (int i = 0; i < mTouchListeners.size(); ++i) {
			mTouchListeners.get(i).onTouchUp(EffectInfoManager.touchX(),
					EffectInfoManager.touchY());
		}
	}

	private void notifyTouchMove() {
		for (int i = 0; i < mTouchListeners.size(); ++i) {
			mTouchListeners.get(i).onTouchMove(EffectInfoManager.touchX(),
					EffectInfoManager.touchY());
		}
	}

	public void addOnTouchListener(OnTouchListener listener) {
		mTouchListeners.add(listener);
	}

	public void addOnClickListener(OnClickListener listener) {
		mClickListeners.add(listener);
	}

	public void addOnIconDragListener(OnIconDragListener listener) {
		mIconDragListeners.add(listener);
	}

	public void addDesktopEffectListener(OnDesktopEffectListener listener) {
		mDesktopEffectListeners.add(listener);
	}

	/**
	 * The listener is not kept in this class. The sensor receives it with type set, which
	 * overwrites any earlier type.
	 */
	public void addOnSensorChangedListener(OnSensorChangedListener listener,
			int type) {
		listener.type = type;
		mSensor.start(listener);
	}

	/**
	 * Only "isIconDraging" is answered, with the tracked drag state. Any other name yields null.
	 */
	@Override
	public ParameterObject dispatch(String functionName,
			ParameterObject... parms) {
		ParameterObject out = null;
		if (FUNC_ISICONDRAGING.equals(functionName)) {
			out = new ParameterObject(this.isIconDraging());
		}
		return out;
	}

	/**
	 * Empties the icon-drag and desktop-effect listener lists, while click and touch listeners
	 * stay registered.
	 */
	public void destory() {
		mIconDragListeners.clear();
		mDesktopEffectListeners.clear();
	}

}
