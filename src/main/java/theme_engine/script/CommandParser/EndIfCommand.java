/*
 * Gives jumps out of an IF chain a landing point; running it just moves on to the next command.
 */
package theme_engine.script.CommandParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * &lt;ENDIF/&gt;: closes an IF block; it does nothing itself.
 */
public class EndIfCommand extends Command {

	private EndIfCommand(int index){
		super(index);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Command> T create(XmlPullParser xpp,int index){
		return (T) new EndIfCommand(index);
	}

	@Override
	public int execute(CommandExec exec){
		return mIndex+1;
	}
}
