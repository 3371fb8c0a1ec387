/*
 * An ELSEIF has two entries: execute when the branch above finished, and enter when a false test
 * jumped here. Reading the judge and testing it come from IFCommand.
 */
package theme_engine.script.CommandParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * &lt;ELSEIF judge/&gt;: reached in order, the branch above ran, so it jumps past the ENDIF;
 * reached from a false IF, it tests its own judge.
 */
public class ElseIfCommand extends IFCommand {

	Command mEndJump;

	private ElseIfCommand(int index){
		super(index);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Command> T create(XmlPullParser xpp,int index){
		ElseIfCommand command=new ElseIfCommand(index);
		command.readJudge(xpp);
		return (T) command;
	}

	@Override
	public int execute(CommandExec exec){
		// Same jump as ELSE: an ENDIF at 9 gives 10, and a missing ENDIF ends the Function.
		return mEndJump!=null?mEndJump.getIndex()+1:Integer.MAX_VALUE;
	}

	@Override
	protected int enter(CommandExec exec){
		// Returns whatever IFCommand.test gives for this command's judge.
		return test(exec);
	}
}
