/*
 * Reads the target and value attributes once. Each run evaluates the value with Expression in the
 * current environment and stores a new variable through assign, so a target that exists only as a
 * global updates the global.
 */
package theme_engine.script.CommandParser;

import org.xmlpull.v1.XmlPullParser;

import theme_engine.IContants;

/**
 * &lt;Command target value/&gt;: target = the value expression (see Expression).
 */
public class ExpCommand extends Command {

	private String mTarget;
	private String mValue;

	private ExpCommand(int index){
		super(index);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Command> T create(XmlPullParser xpp,int index){
		ExpCommand command=new ExpCommand(index);
		command.mTarget=xpp.getAttributeValue(null, IContants.KEY_ATTR_TARGET);
		command.mValue=xpp.getAttributeValue(null, IContants.KEY_ATTR_VALUE);
		return (T) command;
	}

	@Override
	public int execute(CommandExec exec){
		// Throws on an unknown variable or bad text; CommandExec.call then logs it, and target
		// keeps its old value.
		float value=Expression.evaluate(mValue, exec);
		ParameterObject result=new ParameterObject(value);
		// A comparison can be handed on as a flag.
		result.mBValue=value!=0;
		exec.assign(mTarget, result);
		return mIndex+1;
	}
}
