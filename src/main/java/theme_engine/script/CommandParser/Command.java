/*
 * The base of every script command. Each command holds its position in its Function's list, and
 * CommandExec.call follows the positions execute returns. enter is the second entry point, used
 * when a jump lands on a block marker.
 */
package theme_engine.script.CommandParser;

/**
 * One command of a Function. Commands only move forward: execute returns the position of the
 * next command to run.
 */
public abstract class Command {

	/**
	 * Position in the Function's list; jump targets are computed from it, so it must match the
	 * list order.
	 */
	protected int mIndex;

	protected Command(int index){
		mIndex=index;
	}

	public int getIndex(){
		return mIndex;
	}

	/**
	 * Runs the command in exec and returns the position of the next command.
	 */
	public abstract int execute(CommandExec exec);

	/**
	 * Where to go on when a false IF or ELSEIF jumps here. Only ELSEIF tests anything; the other
	 * block markers go on with the command after them.
	 */
	protected int enter(CommandExec exec){
		return mIndex+1;
	}
}
