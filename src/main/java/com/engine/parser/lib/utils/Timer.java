/*
 * Runs the script function "task" of a theme model at a fixed period. parseAttrFromModel reads the
 * model name and the delay and period in milliseconds, and setScriptEngine and setProxy must both
 * be called before "start". dispatch("start") and dispatch("stop") switch scheduling on and off.
 * Each tick fires on the java.util.Timer thread but only posts the script call to the GL thread
 * through the proxy, where it runs in this timer's own command isolate. The inherited public
 * scheduling, cancel and purge methods throw, so start and stop call the superclass versions
 * directly.
 */
package com.engine.parser.lib.utils;

import android.text.TextUtils;

import com.engine.parser.lib.Theme3DProxy;

import java.util.Date;
import java.util.TimerTask;

import theme_engine.model.Theme3dModel;
import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.IFunction;
import theme_engine.script.ScriptEngine;

public final class Timer extends java.util.Timer implements IFunction {
	private ScriptEngine scriptEngine;
	private String model;
	private long delay;
	private long period;
	private boolean started = false;
	private int mIsolate;
	private Theme3DProxy mTheme3DProxy;

    private static final String FUNC_TIMER_START = "start";
    private static final String FUNC_TIMER_STOP = "stop";
    private static final String ATTR_DELAY = "delay";
    private static final String ATTR_PERIOD = "period";

	public void setScriptEngine(ScriptEngine engine) {
		this.scriptEngine = engine;
		// Allocates a separate command environment that every task call of this timer uses.
		mIsolate = scriptEngine.newCommandEnvIsolate();
	}

	public void setProxy(Theme3DProxy proxy) {
		mTheme3DProxy = proxy;
	}

	private TimerTask task;

	private void start() {
		task = new TimerTask() {
			@Override
			public void run() {
				mTheme3DProxy.postGLThread(new Runnable() {
					@Override
					public void run() {
						scriptEngine.call(mIsolate, model, "task");
					}
				});
			}
		};
		// super bypasses the overridden schedule, which throws. java.util.Timer rejects a negative
		// delay and a period of 0, so the model must give a positive period. A fresh TimerTask is
		// made on each start because a cancelled task cannot be scheduled again.
		super.schedule(task, delay, period);
	}

	/**
	 * release TimerTask
	 */
	private void stop() {
		// Cancelling only the task, and then purging, keeps the timer thread alive so a later
		// start can schedule again.
		if (task != null) {
			task.cancel();
		}
		super.purge();
	}

	@Override
	public ParameterObject dispatch(String method, ParameterObject... params) {
        if (FUNC_TIMER_START.equals(method)) {
            // The started flag turns a repeated start, or a stop while stopped, into a no-op.
            if (!started) {
                started = true;
                start();
            }
        } else if (FUNC_TIMER_STOP.equals(method)) {
            if (started) {
                stop();
                started = false;
            }
        }
		return null;
	}

	public static Timer parseAttrFromModel(Timer timer, Theme3dModel model) {
		timer.model = model.getName();
		String string = model.getAttrs().get(ATTR_DELAY);
		if (!TextUtils.isEmpty(string)) {
			timer.delay = Long.parseLong(string);
		}
		string = model.getAttrs().get(ATTR_PERIOD);
		if (!TextUtils.isEmpty(string)) {
			timer.period = Long.parseLong(string);
		}
		return timer;
	}

	private void wrongCall() {
		throw new RuntimeException("com.telbenex.launcher.theme.lib.utils.Timer not support this method");
	}

    /***************************************************************************************
     * override below functions to check wrong call
     ***************************************************************************************/
	@Override
	public void cancel() {
		wrongCall();
	}

	@Override
	public int purge() {
		wrongCall();
		return 0;
	}

	@Override
	public void schedule(TimerTask task, Date when) {
		wrongCall();
	}

	@Override
	public void schedule(TimerTask task, long delay) {
		wrongCall();
	}

	@Override
	public void schedule(TimerTask task, long delay, long period) {
		wrongCall();
	}

	@Override
	public void schedule(TimerTask task, Date when, long period) {
		wrongCall();
	}

	@Override
	public void scheduleAtFixedRate(TimerTask task, long delay, long period) {
		wrongCall();
	}

	@Override
	public void scheduleAtFixedRate(TimerTask task, Date when, long period) {
		wrongCall();
	}
}
