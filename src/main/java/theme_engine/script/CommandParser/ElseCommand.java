/*
 * Marks the start of an IF chain's last branch; its only state is the ENDIF it jumps past.
 */
package theme_engine.script.CommandParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * &lt;ELSE/&gt;: reached in order, the branch above ran, so it jumps past the ENDIF.
 */
public class ElseCommand extends Command {

	Command mEndJump;

	private ElseCommand(int index){
		super(index);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Command> T create(XmlPullParser xpp,int index){
		return (T) new ElseCommand(index);
	}

	@Override
	public int execute(CommandExec exec){
		// For example, an ENDIF at 9 sends control to 10. With no ENDIF linked, MAX_VALUE ends the
		// Function.
		return mEndJump!=null?mEndJump.getIndex()+1:Integer.MAX_VALUE;
	}
}
