/*
 * Parses a CallMethod tag once into trimmed argument and type lists. At run time it turns each
 * argument into a ParameterObject and hands the call to the environment's
 * FunctionDispatch.execFunc. Subclasses can read more attributes by overriding readAttributes and
 * choose the model per call by overriding getModel.
 */
package theme_engine.script.CommandParser;

import org.xmlpull.v1.XmlPullParser;

import theme_engine.IContants;

/**
 * &lt;CallMethod model method args argsType target/&gt;: calls a Java object registered under
 * model. args is a comma list; each entry is a variable name or a literal of the matching
 * argsType entry (float when none). A non-null result is stored in target.
 */
public class CallMethodCommand extends Command {

	protected String mModel;
	private String mMethod;
	private String[] mArgs;
	private String[] mArgsType;
	private String mTarget;

	protected CallMethodCommand(int index){
		super(index);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Command> T create(XmlPullParser xpp,int index){
		CallMethodCommand command=new CallMethodCommand(index);
		command.readAttributes(xpp);
		return (T) command;
	}

	protected void readAttributes(XmlPullParser xpp){
		mModel=xpp.getAttributeValue(null, IContants.KEY_ATTR_MODEL);
		mMethod=xpp.getAttributeValue(null, IContants.KEY_ATTR_METHOD);
		mArgs=split(xpp.getAttributeValue(null, IContants.KEY_ATTR_ARGS));
		mArgsType=split(xpp.getAttributeValue(null, IContants.KEY_ATTR_ARGS_TYPE));
		mTarget=xpp.getAttributeValue(null, IContants.KEY_ATTR_TARGET);
	}

	private static String[] split(String list){
		// A missing or blank list gives an empty array, so execute loops zero times and the method
		// gets no arguments.
		if(list==null||list.trim().length()==0){
			return new String[0];
		}
		// For example, " x , 2 " gives {"x","2"}, while "a,,b" keeps an empty "" entry in the
		// middle.
		String[] items=list.split(",");
		for(int i=0;i<items.length;i++){
			items[i]=items[i].trim();
		}
		return items;
	}

	/**
	 * The hook subclasses override to choose the model per call; here it is the attribute as
	 * written, which may be null.
	 */
	protected String getModel(CommandExec exec){
		return mModel;
	}

	@Override
	public int execute(CommandExec exec){
		ParameterObject[] args=new ParameterObject[mArgs.length];
		for(int i=0;i<mArgs.length;i++){
			// A variable of that name is passed as the same object, not a copy, and wins over
			// reading the text as a literal.
			ParameterObject variable=exec.get(mArgs[i]);
			// Otherwise the text becomes a literal typed by the argsType entry at the same
			// position. When argsType is shorter, the type is null: args "a,2" with argsType "int"
			// gives the second literal a null type.
			args[i]=variable!=null?variable:new ParameterObject(i<mArgsType.length?mArgsType[i]:null, mArgs[i]);
		}
		ParameterObject result=exec.getDispatch().execFunc(getModel(exec), mMethod, args);
		if(mTarget!=null&&result!=null){
			exec.assign(mTarget, result);
		}
		return mIndex+1;
	}
}
