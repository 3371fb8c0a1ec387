/*
 * A CallMethodCommand built from its tag's attributes that changes only the model: the tag's own
 * model when given, else the one the CommandExec reports.
 */
package theme_engine.script.CommandParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * &lt;Method method args argsType target/&gt;: a CallMethod on the model that owns the running
 * Function, unless model is given.
 */
public class MethodCommand extends CallMethodCommand {

	private MethodCommand(int index){
		super(index);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Command> T create(XmlPullParser xpp,int index){
		MethodCommand command=new MethodCommand(index);
		command.readAttributes(xpp);
		return (T) command;
	}

	@Override
	protected String getModel(CommandExec exec){
		return mModel!=null?mModel:exec.getModel();
	}
}
