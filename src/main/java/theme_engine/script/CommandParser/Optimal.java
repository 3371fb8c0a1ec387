/*
 * Called once with a Function's whole command list. It only sets jump fields on the markers and
 * returns nothing, so it must run before those commands execute. A stray ELSEIF, ELSE or ENDIF is
 * logged and skipped.
 */
package theme_engine.script.CommandParser;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import android.util.Log;

/**
 * Links the flat IF/ELSEIF/ELSE/ENDIF markers of one Function into blocks, with a stack for
 * nesting: each IF and ELSEIF gets the next marker of its block as its false jump, and each
 * ELSEIF and ELSE gets the block's ENDIF. A block left open runs to the end of the Function.
 */
public class Optimal {

	private static String TAG="Optimal";

	public static void optimalJump(List<Command> commands){
		// The markers seen so far of every open block, innermost last.
		Deque<List<Command>> blocks=new ArrayDeque<List<Command>>();
		for(Command command:commands){
			// Tested before IFCommand, so an ELSEIF that is also an IFCommand joins the open block
			// instead of opening a new one.
			if(command instanceof ElseIfCommand||command instanceof ElseCommand){
				List<Command> block=blocks.peek();
				if(block==null){
					Log.w(TAG, command.getClass().getSimpleName()+" "+command.getIndex()+" has no IF");
					continue;
				}
				// Only a latest marker that is an IFCommand takes this one as its false jump; e.g.
				// IF 1, ELSE 4, ENDIF 7: IF 1 jumps to ELSE 4, and ELSE 4 gets ENDIF 7 as its end.
				Command last=block.get(block.size()-1);
				if(last instanceof IFCommand){
					((IFCommand) last).mFalseJump=command;
				}
				block.add(command);
			}else if(command instanceof IFCommand){
				List<Command> block=new ArrayList<Command>();
				block.add(command);
				blocks.push(block);
			}else if(command instanceof EndIfCommand){
				// push and poll both work at the deque's head, so this closes the innermost open
				// block.
				List<Command> block=blocks.poll();
				if(block==null){
					Log.w(TAG, "ENDIF "+command.getIndex()+" has no IF");
					continue;
				}
				Command last=block.get(block.size()-1);
				if(last instanceof IFCommand){
					((IFCommand) last).mFalseJump=command;
				}
				for(Command marker:block){
					if(marker instanceof ElseIfCommand){
						((ElseIfCommand) marker).mEndJump=command;
					}else if(marker instanceof ElseCommand){
						((ElseCommand) marker).mEndJump=command;
					}
				}
			}
		}
		// Open blocks are dropped here, and their last IF keeps a null false jump.
		if(!blocks.isEmpty()){
			Log.w(TAG, blocks.size()+" IF without ENDIF");
		}
	}
}
