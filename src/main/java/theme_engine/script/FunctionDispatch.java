/*
 * Routes script calls to host objects. Each IFunction is registered under a name, and execFunc
 * passes the function name and arguments to it.
 */
package theme_engine.script;

import java.util.HashMap;
import java.util.Map;

import theme_engine.script.CommandParser.ParameterObject;

public final class FunctionDispatch {

	private Map<String, IFunction> mFuncMaps=new HashMap<String, IFunction>();
	
	/**
	 * Registering a name that is already present replaces the earlier handler.
	 */
	public void regiestFunction(String name,IFunction function){
		mFuncMaps.put(name, function);
	}
	
	public void clear(){
		mFuncMaps.clear();
	}
	
	public ParameterObject execFunc(String name,String functionName,ParameterObject[] args ){
		IFunction iFunction = mFuncMaps.get(name);
		// Returns null when no handler has that name.
		return iFunction==null?null:iFunction.dispatch(functionName, args);
	}
}
