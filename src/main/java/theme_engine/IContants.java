/*
 * String keys for the theme XML: names of scene object tags, names of script element tags, and
 * names of attributes read from those tags. The parser compares tag names with equals and reads
 * attributes by these names, so any value it uses must match the XML text exactly, including case.
 */
package theme_engine;

public interface IContants {
    // Model define
    public static final String KEY_OBJECT_MODEL = "Model";
    /**
     * The parser also uses the text of a model tag as a simple class name under
     * theme_engine.model, so a value that serves as a model tag must match such a class name
     * exactly.
     */
    public static final String KEY_OBJECT_GROUP = "Group";
    public static final String KEY_OBJECT_SPHERE = "Sphere";
    public static final String KEY_OBJECT_WALLPAPER = "Wallpaper";
    public static final String KEY_OBJECT_THEME = "Theme";
    public static final String KEY_OBJECT_IMAGE = "Image";
    public static final String KEY_OBJECT_ELEMENTEFFECTCORE = "ElementEffectCore";
    public static final String KEY_OBJECT_LIGHTTAIL = "LightTail";
    public static final String KEY_OBJECT_IMAGESWITCH = "ImageSwitch";
    public static final String KEY_OBJECT_INTERPOLATOR = "ValueInterpolator";
    public static final String KEY_OBJECT_DINTERPOLATOR = "DValueInterpolator";
    public static final String KEY_OBJECT_WAVEINTERPOLATOR = "WaveInterpolator";
    public static final String KEY_OBJECT_PARTICLE2D = "Particle2D";
    public static final String KEY_OBJECT_PARTICLEEMITTER = "ParticleEmitter";
    public static final String KEY_OBJECT_PARTICLEPOINT = "ParticlePoint";
    public static final String KEY_OBJECT_TIMER = "Timer";
    public static final String KEY_OBJECT_WATERRIPPLE = "WaterRipple";

    // Script define
    public static final String KEY_SCRIPT = "Script";
    /**
     * A Function element starts a fresh command list, and its end tag registers those commands
     * with the script engine under the owning model's name and the action attribute.
     */
    public static final String KEY_SCRIPT_FUNCTION = "Function";
    /**
     * A GlobalVar element is handled at its start tag; its name, type and value attributes become
     * one global parameter in the engine.
     */
    public static final String KEY_SCRIPT_GLOBALVAR = "GlobalVar";
    public static final String KEY_SCRIPT_VAR = "Var";
    public static final String KEY_SCRIPT_METHOD = "Method";
    public static final String KEY_SCRIPT_CALLMETHOD = "CallMethod";
    public static final String KEY_SCRIPT_CALLFUNC = "CallFunc";
    /**
     * The conditional keys are upper-case, unlike the other script tags, and only tags written
     * exactly this way match.
     */
    public static final String KEY_SCRIPT_IF = "IF";
    public static final String KEY_SCRIPT_ELSEIF = "ELSEIF";
    public static final String KEY_SCRIPT_ELSE = "ELSE";
    public static final String KEY_SCRIPT_ENDIF = "ENDIF";
    public static final String KEY_SCRIPT_COMMAND = "Command";

    // Key for attribute
    public static final String KEY_ATTR_MODEL = "model";
    /**
     * type and value together build the ParameterObject for a global variable.
     */
    public static final String KEY_ATTR_TYPE = "type";
    public static final String KEY_ATTR_ARGS_TYPE = "argsType";
    public static final String KEY_ATTR_ARGS = "args";
    public static final String KEY_ATTR_NAME = "name";
    public static final String KEY_ATTR_VALUE = "value";
    /**
     * Read from a Function tag as the action name under which its commands are registered.
     */
    public static final String KEY_ATTR_ACTION = "action";
    public static final String KEY_ATTR_TARGET = "target";
    public static final String KEY_ATTR_METHOD = "method";
    public static final String KEY_ATTR_JUDGE = "judge";
}
