/*
 * Reads the name, type and value text when parsed. On each run it stores a freshly parsed
 * ParameterObject under that name in the CommandExec, then goes on to the next command.
 */
package theme_engine.script.CommandParser;

import org.xmlpull.v1.XmlPullParser;

import theme_engine.IContants;

/**
 * &lt;Var name type value/&gt;: (re)declares a variable of this environment, parsed like a
 * GlobalVar.
 */
public class VarCommand extends Command {

	private String mName;
	private String mType;
	private String mValue;

	private VarCommand(int index){
		super(index);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Command> T create(XmlPullParser xpp,int index){
		VarCommand command=new VarCommand(index);
		command.mName=xpp.getAttributeValue(null, IContants.KEY_ATTR_NAME);
		command.mType=xpp.getAttributeValue(null, IContants.KEY_ATTR_TYPE);
		command.mValue=xpp.getAttributeValue(null, IContants.KEY_ATTR_VALUE);
		return (T) command;
	}

	@Override
	public int execute(CommandExec exec){
		// Parsing happens here, so a malformed number throws NumberFormatException only when the
		// command runs.
		exec.set(mName, new ParameterObject(mType, mValue));
		return mIndex+1;
	}
}
