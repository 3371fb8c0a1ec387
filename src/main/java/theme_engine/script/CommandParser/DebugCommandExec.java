/*
 * Wraps each command the base loop runs with a debug line giving the Function, the command's
 * position and class, and the position it returned.
 */
package theme_engine.script.CommandParser;

import java.util.Map;

import android.util.Log;

import theme_engine.script.FunctionDispatch;

/**
 * A CommandExec that logs every command it runs and where it goes on.
 */
public class DebugCommandExec extends CommandExec {

	private static String TAG="DebugCommandExec";

	public DebugCommandExec(FunctionDispatch dispatch,CallFunListener listener){
		super(dispatch, listener);
	}

	public DebugCommandExec(FunctionDispatch dispatch,CallFunListener listener,Map<String, ParameterObject> parameters){
		super(dispatch, listener, parameters);
	}

	@Override
	protected int execute(Command command){
		// Read before the command runs, because a nested call may register another Function and
		// change getModel and getAction.
		String function=getModel()+"."+getAction();
		int next=super.execute(command);
		// A command that throws is not logged here; the base call logs it as an error instead.
		Log.d(TAG, function+" #"+command.getIndex()+" "+command.getClass().getSimpleName()+" -> "+next);
		return next;
	}
}
