/*
 * Runs the command lists of a theme script. Register stores each function's commands, keyed by
 * owner name and then by function name. newCommandEnvIsolate creates an executor and returns an
 * int id for it, and callers use that id for addParameter, call, getReuslt, containsVar and
 * remove. During a call, the executor calls back onCallfun to run another registered function in a
 * new executor that gets its own parameter map. Host functions are reached through the shared
 * FunctionDispatch.
 */
package theme_engine.script;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import theme_engine.script.CommandParser.Command;
import theme_engine.script.CommandParser.CommandExec;
import theme_engine.script.CommandParser.DebugCommandExec;
import theme_engine.script.CommandParser.Optimal;
import theme_engine.script.CommandParser.ParameterObject;

public final class ScriptEngine implements CommandExec.CallFunListener{

	private static String TAG="ScriptEngine";
	private static String RESULT="result";
	/**
	 * Owner name, then function name, then that function's command list.
	 */
	private Map<String, Map<String, List<Command>>> mFunctions=new HashMap<String, Map<String, List<Command>>>();
	/**
	 * Executors keyed by the id returned from newCommandEnvIsolate.
	 */
	private Map<Integer, CommandExec> mExpEnvs=new HashMap<Integer, CommandExec>();
	private Map<String, ParameterObject> mGlobalParameters=new HashMap<String, ParameterObject>();
	private FunctionDispatch mFunctionDispatch=new FunctionDispatch();
	/**
	 * Read only when an executor is created, so setDebug affects executors made after it, not
	 * earlier ones.
	 */
	private boolean mIsDebug;
	
	public void setDebug(boolean isDebug){
		this.mIsDebug=isDebug;
	}
	
	public int newCommandEnvIsolate(){
		CommandExec commandExec;
		if(mIsDebug){
			commandExec=new DebugCommandExec(mFunctionDispatch, this);
		}else{
			commandExec=new CommandExec(mFunctionDispatch, this);
		}
		// The id is the executor's hashCode and is put into mExpEnvs under that value.
		int isolate=commandExec.hashCode();
		mExpEnvs.put(isolate, commandExec);
		return isolate;
	}
	
	/**
	 * After this, earlier ids no longer find an executor, so call returns false for them.
	 */
	public void uninit(){
		mFunctions.clear();
		mExpEnvs.clear();
		mGlobalParameters.clear();
		mFunctionDispatch.clear();
	}
	
	public void remove(int isolate){
		if(mExpEnvs.containsKey(isolate)){
			mExpEnvs.remove(isolate);
		}
	}

	/**
	 * Jump targets are resolved in the list before it is stored. Registering the same name and fun
	 * again replaces the list.
	 */
	public void register(String name,String fun,List<Command> commands){
		//find jump target;
		Optimal.optimalJump(commands);
		
		Map<String, List<Command>> funcs = mFunctions.get(name);
		if(funcs==null){
			funcs=new HashMap<String, List<Command>>();
		}
		
		funcs.put(fun, commands);
		mFunctions.put(name, funcs);
	}
	
	/**
	 * Handed to the executor on each call, so a value added later is seen by later calls in every
	 * isolate.
	 */
	public void addGlobalParameter(String name,ParameterObject value){
		mGlobalParameters.put(name, value);
	}
	
	public void addParameter(int isolate,String name,ParameterObject value){
		CommandExec exec = mExpEnvs.get(isolate);
		if(exec!=null){
			exec.set(name, value);
		}
	}
	
	/**
	 * Returns false, without running anything, if the name, the function or the isolate is
	 * unknown, or if the list is empty.
	 */
	public boolean call(int isolate,String name,String fun){
		boolean ret=false;
		Map<String, List<Command>> funcs = mFunctions.get(name);
		if(funcs!=null){
			List<Command> commands = funcs.get(fun);
			if(commands!=null&&!commands.isEmpty()){
				CommandExec exec = mExpEnvs.get(isolate);
				if(exec!=null){
					exec.register(name, fun, commands);
					// The globals are registered after the function and before it is run.
					exec.registerGlobalParameters(mGlobalParameters);
					exec.call();
					ret=true;
				}
			}
		}
		return ret;
	}
	
	public boolean hasFunction(String name,String fun){
		boolean ret=false;
		Map<String, List<Command>> funcs = mFunctions.get(name);
		if(funcs!=null){
			List<Command> commands = funcs.get(fun);
			if(commands!=null&&!commands.isEmpty()){
				ret=true;
			}
		}
		return ret;
	}
	
	
	
	/**
	 * The isolate must exist and not have been removed, because the executor is used without a
	 * null check.
	 */
	public float getReuslt(int isolate,String name){
		CommandExec exec=mExpEnvs.get(isolate);
		return exec.getFloatResult(name);
	}
	
	public boolean containsVar(int isolate,String var){
		 return mExpEnvs.get(isolate).containsVar(var);
	}

	@Override
	public boolean onCallfun(String name, String func, Map<String, ParameterObject> parameterObjectMap) {
		CommandExec commandExec;
		if(mIsDebug){
			commandExec=new DebugCommandExec(mFunctionDispatch, this,parameterObjectMap);
		}else{
			commandExec=new CommandExec(mFunctionDispatch, this,parameterObjectMap);
		}
		boolean ret=false;
		Map<String, List<Command>> funcs = mFunctions.get(name);
		if(funcs!=null){
			List<Command> commands = funcs.get(func);
			if(commands!=null&&!commands.isEmpty()){
				commandExec.register(name, func, commands);
				commandExec.call();
				ret=true;
			}
		}
		return ret;
	}

	/**
	 * Callers register their IFunction handlers here, and the same dispatcher is given to every
	 * executor.
	 */
	public FunctionDispatch getDispatch() {
		return mFunctionDispatch;
	}
}
