/*
 * Builds an IF command from its parsed tag and, when run, returns the index of the next command:
 * its own index plus one when the judge evaluates to non-zero, else whatever its false-jump
 * marker's enter returns.
 */
package theme_engine.script.CommandParser;

import org.xmlpull.v1.XmlPullParser;

import android.util.Log;

import theme_engine.IContants;

/**
 * &lt;IF judge/&gt;: runs on when judge holds, else jumps to the block's next ELSEIF, ELSE or
 * ENDIF (set by Optimal; none means the end of the Function). A judge that fails counts as false.
 */
public class IFCommand extends Command {

	private static String TAG="IFCommand";

	private String mJudge;
	/**
	 * Package-private so Optimal can link it; it stays null until then.
	 */
	Command mFalseJump;

	protected IFCommand(int index){
		super(index);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Command> T create(XmlPullParser xpp,int index){
		IFCommand command=new IFCommand(index);
		command.readJudge(xpp);
		return (T) command;
	}

	protected void readJudge(XmlPullParser xpp){
		mJudge=xpp.getAttributeValue(null, IContants.KEY_ATTR_JUDGE);
	}

	protected int test(CommandExec exec){
		boolean holds;
		try{
			holds=Expression.evaluate(mJudge, exec)!=0;
		}catch(RuntimeException e){
			Log.e(TAG, "judge \""+mJudge+"\" failed", e);
			holds=false;
		}
		if(holds){
			return mIndex+1;
		}
		// Integer.MAX_VALUE lies past every list index, which is how an unlinked IF runs to the
		// Function's end.
		return mFalseJump!=null?mFalseJump.enter(exec):Integer.MAX_VALUE;
	}

	@Override
	public int execute(CommandExec exec){
		return test(exec);
	}
}
