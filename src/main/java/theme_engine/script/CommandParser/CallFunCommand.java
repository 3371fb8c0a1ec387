/*
 * Parses a CallFunc tag into model, action and target. At run time it asks the environment's
 * CallFunListener to run another Function on a copied variable map, then copies one value back.
 * Because the callee works on a copy, its changes to other variables stay with it.
 */
package theme_engine.script.CommandParser;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import theme_engine.IContants;

/**
 * &lt;CallFunc model action target/&gt;: runs Function action of model (the own model when none)
 * in a new environment that starts with a copy of every variable visible here. The callee hands a
 * value back by setting "result", which is then stored in target.
 */
public class CallFunCommand extends Command {

	private static final String RESULT="result";

	private String mModel;
	private String mAction;
	private String mTarget;

	private CallFunCommand(int index){
		super(index);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Command> T create(XmlPullParser xpp,int index){
		CallFunCommand command=new CallFunCommand(index);
		command.mModel=xpp.getAttributeValue(null, IContants.KEY_ATTR_MODEL);
		command.mAction=xpp.getAttributeValue(null, IContants.KEY_ATTR_ACTION);
		command.mTarget=xpp.getAttributeValue(null, IContants.KEY_ATTR_TARGET);
		return (T) command;
	}

	@Override
	public int execute(CommandExec exec){
		Map<String, ParameterObject> parameters=exec.copyVisible();
		// Cleared so that a "result" already visible here cannot pass for one the callee set. For
		// example, if result is 5 here and the callee sets nothing, target stays unchanged.
		parameters.remove(RESULT);
		// exec.getModel() is read at run time, so a call with no model attribute goes to the model
		// whose Function is running.
		boolean called=exec.getCallFunListener().onCallfun(mModel!=null?mModel:exec.getModel(), mAction, parameters);
		// Nothing is stored when the Function was not found, no target was given, or the callee
		// left result unset or null.
		if(called&&mTarget!=null&&parameters.get(RESULT)!=null){
			exec.assign(mTarget, parameters.get(RESULT));
		}
		return mIndex+1;
	}
}
