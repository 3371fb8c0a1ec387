/*
 * A host object that handles all of its named functions in dispatch.
 */
package theme_engine.script;

import theme_engine.script.CommandParser.ParameterObject;

public interface IFunction {
	public ParameterObject dispatch(String functionName,ParameterObject... args);
}
