/*
 * Fixed lookup tables of tag names for a theme description, held in static fields that any
 * subclass can read. One set lists the element names of the display model, and a second lists the
 * script command names. A map links each command name to the simple name of the class that handles
 * it. All three are filled once, in the static block, when the class is first initialized.
 */
package theme_engine.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import theme_engine.IContants;

public abstract class ContantsInit implements IContants{
	
	
	/**
	 * Seventeen model tag names; each one equals the simple name of a Theme3dModel subclass in
	 * this package. It is a raw Set, so it holds plain Strings.
	 */
	protected static final Set MODEL_KEY_SET=new HashSet();
	/**
	 * It is final but not initialized here, so the static block must assign it exactly once.
	 */
	protected static final Set COMMAND_KEY_SET;
	/**
	 * Maps each command tag to a class name stored as a String, not as a Class object.
	 */
	protected static final HashMap TAG_CLASS_MAP;	
	
	static{
		//////////model元素//////////////
		MODEL_KEY_SET.add("Theme");
		MODEL_KEY_SET.add("Wallpaper");
		MODEL_KEY_SET.add("Model");
		MODEL_KEY_SET.add("ElementEffectCore");
		MODEL_KEY_SET.add("Sphere");
		MODEL_KEY_SET.add("LightTail");
		MODEL_KEY_SET.add("Group");
		MODEL_KEY_SET.add("Image");
		MODEL_KEY_SET.add("ImageSwitch");
		MODEL_KEY_SET.add("Particle2D");
		MODEL_KEY_SET.add("ValueInterpolator");
		MODEL_KEY_SET.add("DValueInterpolator");
		MODEL_KEY_SET.add("WaveInterpolator");
		MODEL_KEY_SET.add("ParticleEmitter");
		MODEL_KEY_SET.add("ParticlePoint");
		MODEL_KEY_SET.add("WaterRipple");
		MODEL_KEY_SET.add("Timer");
		
		
		//////////command元素/////////////
		
		COMMAND_KEY_SET=new HashSet();
		
		// Like the model tags, these names are case-sensitive: "IF" and "If" would not match.
		COMMAND_KEY_SET.add("Var");
		COMMAND_KEY_SET.add("Command");
		COMMAND_KEY_SET.add("CallMethod");
		COMMAND_KEY_SET.add("CallFunc");
		
		COMMAND_KEY_SET.add("Method");
		
		
		//command control
		COMMAND_KEY_SET.add("IF");
		// The branch tags ELSE, ELSEIF and ENDIF sit beside IF as separate commands, with no
		// nesting structure.
		COMMAND_KEY_SET.add("ELSE");
		COMMAND_KEY_SET.add("ELSEIF");
		COMMAND_KEY_SET.add("ENDIF");
		
		
		// It has the same nine keys as COMMAND_KEY_SET, so a tag found in the set also has a class
		// name here.
		TAG_CLASS_MAP=new HashMap();
		
		TAG_CLASS_MAP.put("Var", "VarCommand");
		TAG_CLASS_MAP.put("Command", "ExpCommand");
		TAG_CLASS_MAP.put("CallMethod", "CallMethodCommand");
		TAG_CLASS_MAP.put("CallFunc", "CallFunCommand");
		
		TAG_CLASS_MAP.put("Method", "MethodCommand");
		
		TAG_CLASS_MAP.put("IF", "IFCommand");
		TAG_CLASS_MAP.put("ELSE", "ElseCommand");
		TAG_CLASS_MAP.put("ELSEIF", "ElseIfCommand");
		TAG_CLASS_MAP.put("ENDIF", "EndIfCommand");
		
		
		
		
		
		
	}
	

}
