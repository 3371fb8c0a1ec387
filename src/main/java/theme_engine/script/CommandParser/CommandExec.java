/*
 * Holds one script environment: local variables, a shared global map, the FunctionDispatch for
 * Java calls and a CallFunListener for calls to other Functions. register picks a Function, and
 * call steps through its commands by the positions they return. Commands read and write variables
 * through get, assign and copyVisible.
 */
package theme_engine.script.CommandParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.util.Log;

import theme_engine.script.FunctionDispatch;

/**
 * One command environment (an isolate): its variables last between calls. A name is looked up
 * here first, then among the globals. The identity hashCode is the isolate id.
 */
public class CommandExec {

	private static String TAG="CommandExec";

	public interface CallFunListener {
		/**
		 * Runs Function func of model name with parameterObjectMap as its variables; false when
		 * there is no such Function.
		 */
		public boolean onCallfun(String name,String func,Map<String, ParameterObject> parameterObjectMap);
	}

	private FunctionDispatch mDispatch;
	private CallFunListener mCallFunListener;
	private Map<String, ParameterObject> mParameters;
	/**
	 * Starts as an empty private map, so lookups before registerGlobalParameters find no globals.
	 */
	private Map<String, ParameterObject> mGlobalParameters=new HashMap<String, ParameterObject>();
	private String mModel;
	private String mAction;
	private List<Command> mCommands;

	public CommandExec(FunctionDispatch dispatch,CallFunListener listener){
		this(dispatch, listener, new HashMap<String, ParameterObject>());
	}

	/**
	 * parameters is used as the live variable table, so the caller sees what the script sets.
	 */
	public CommandExec(FunctionDispatch dispatch,CallFunListener listener,Map<String, ParameterObject> parameters){
		mDispatch=dispatch;
		mCallFunListener=listener;
		mParameters=parameters;
	}

	public void set(String name,ParameterObject value){
		mParameters.put(name, value);
	}

	/**
	 * Selects the Function the next call() runs; the variables are kept.
	 */
	public void register(String model,String action,List<Command> commands){
		mModel=model;
		mAction=action;
		mCommands=commands;
	}

	/**
	 * The map is kept by reference, so globals set later are seen.
	 */
	public void registerGlobalParameters(Map<String, ParameterObject> globalParameters){
		mGlobalParameters=globalParameters;
	}

	/**
	 * Runs the registered Function. A failing command is logged and the next one runs. The list
	 * and position stay local, because a command may call back into this environment.
	 */
	public void call(){
		List<Command> commands=mCommands;
		String model=mModel;
		String action=mAction;
		// With nothing registered, call does nothing.
		if(commands==null){
			return;
		}
		int position=0;
		// Ends once a position reaches or passes the end; Integer.MAX_VALUE from an ELSE with no
		// linked ENDIF also stops it.
		while(position<commands.size()){
			// A nested call may have registered another Function meanwhile.
			mModel=model;
			mAction=action;
			Command command=commands.get(position);
			try{
				position=execute(command);
			}catch(Exception e){
				Log.e(TAG, model+"."+action+" command "+position+" ("+command.getClass().getSimpleName()+") failed", e);
				// Moving on to the next command keeps one failure, such as an unknown variable,
				// from aborting the Function. A jump command that fails falls through to the
				// command after it.
				position++;
			}
		}
	}

	protected int execute(Command command){
		return command.execute(this);
	}

	/**
	 * The variable (local, then global), or null.
	 */
	public ParameterObject get(String name){
		ParameterObject value=mParameters.get(name);
		// A local holding null counts as missing, so a global of the same name shows through.
		return value!=null?value:mGlobalParameters.get(name);
	}

	/**
	 * Writes a global when the name is only global; else writes a local.
	 */
	public void assign(String name,ParameterObject value){
		// For example, with a global score and no local score, assign("score", v) updates the
		// shared map, and every environment sharing it sees v. In every other case the local is
		// created or replaced.
		if(!mParameters.containsKey(name)&&mGlobalParameters.containsKey(name)){
			mGlobalParameters.put(name, value);
		}else{
			mParameters.put(name, value);
		}
	}

	/**
	 * Every visible variable, the locals over the globals.
	 */
	public Map<String, ParameterObject> copyVisible(){
		// A new map with the globals first and the locals put over them, so a local hides a global
		// of the same name. Changes to the copy touch neither map.
		Map<String, ParameterObject> copy=new HashMap<String, ParameterObject>(mGlobalParameters);
		copy.putAll(mParameters);
		return copy;
	}

	/**
	 * 0 when the variable does not exist.
	 */
	public float getFloatResult(String name){
		ParameterObject value=get(name);
		// mFValue is read whatever kind of value the variable holds.
		return value!=null?value.mFValue:0;
	}

	public boolean containsVar(String name){
		return mParameters.containsKey(name)||mGlobalParameters.containsKey(name);
	}

	public FunctionDispatch getDispatch(){
		return mDispatch;
	}

	public CallFunListener getCallFunListener(){
		return mCallFunListener;
	}

	public String getModel(){
		return mModel;
	}

	public String getAction(){
		return mAction;
	}
}
