/*
 * Builds engine widgets from parsed theme model nodes and registers them with an element. Each
 * creator reads string attributes from the model's attribute map and parses the numbers it needs.
 * It then constructs the widget with the theme proxy and applies the remaining attributes through
 * the widget's static parse method. Finally it calls init with a name and adds the widget to the
 * given IElement. createGroup recurses over child models, so a whole subtree ends up registered on
 * one element. The interpolator and timer creators take no proxy or element and only return the
 * parsed helper.
 */
package com.engine.parser.lib;

import com.cmcm.gl.engine.c3dengine.core.CanvasInfo;
import com.engine.parser.lib.element.IElement;
import com.engine.parser.lib.utils.DValueInterpolator;
import com.engine.parser.lib.utils.Timer;
import com.engine.parser.lib.utils.ValueInterpolator;
import com.engine.parser.lib.utils.WaveInterpolator;
import com.engine.parser.lib.widget.Group;
import com.engine.parser.lib.widget.ImageSwitch;
import com.engine.parser.lib.widget.ModelDAE;
import com.engine.parser.lib.widget.Particle2D;
import com.engine.parser.lib.widget.ParticlePoint;
import com.engine.parser.lib.widget.SceneObject;
import com.engine.parser.lib.widget.TextureSceneObject;
import com.engine.parser.lib.widget.WaterRipple;

import java.util.Map;

import theme_engine.model.Image;
import theme_engine.model.LightTail;
import theme_engine.model.Model;
import theme_engine.model.ParticleEmitter;
import theme_engine.model.Sphere;
import theme_engine.model.Theme3dModel;

public class ThemeFactory {

    /**
     * Attribute keys looked up in the model attribute maps by the creators below; they are matched
     * exactly, so spelling and case must agree with the parsed theme.
     */
    public static final String RECTANGLE_ATTR_SEGSW = "segsW";

    public static final String RECTANGLE_ATTR_SEGSH = "segsH";

    public static final String SPHERE_ATTR_RADIUS = "radius";

    public static final String SPHERE_ATTR_COLUMNS = "columns";

    public static final String SPHERE_ATTR_ROWS = "rows";

    public static final String SCENEOBJECT_ATTR_TYPE = "type";

    public static final String SCENEOBJECT_ATTR_WIDTH = "width";

    public static final String SCENEOBJECT_ATTR_HEIGHT = "height";

    public static final String SCENEOBJECT_ATTR_RZ = "rotationz";

    public static final String SCENEOBJECT_ATTR_MODELTYPE = "modelType";

    public static final String SCENEOBJECT_ATTR_MODELFILE = "modelfile";

    public static final String SCENEOBJECT_ATTR_MODEL_ANIMATION_MODE = "animationMode";

    public static final String WALLPAPER_FUNC_INIT = "init";

    public static final String WALLPAPER_FUNC_ONDRAWSTART = "onDrawStart";

    public static final String WALLPAPER_FUNC_ONDRAW = "onDraw";

    public static final String WALLPAPER_FUNC_DRAWWALLPAPER = "drawWallpaper";

    public static final String WALLPAPER_FUNC_ONDESKTOPEFFECTSTART = "onDesktopEffectStart";

    public static final String WALLPAPER_FUNC_ONDESKTOPEFFECTEND = "onDesktopEffectEnd";

    public static final String WALLPAPER_FUNC_ONSENSORCHANGED = "onSensorChanged";

    public static final String WALLPAPER_FUNC_ONICONSTARTDRAG = "onIconStartDrag";

    public static final String WALLPAPER_FUNC_ONICONENDDRAG = "onIconEndDrag";

    /**
     * Picks a bare widget by the model's runtime type (Image, Model, Sphere or LightTail), reading
     * only the values its constructor needs. The caller applies every other attribute. It returns
     * null when no branch matches, which includes a Model whose modelType is neither "OBJ" nor
     * "DAE".
     */
    public static SceneObject createObject3dContainer(Theme3DProxy manager, Theme3dModel model) {
        SceneObject sceneObject = null;

        if (model instanceof Image) {
            int segsW = 1, segsH = 1;
            // width and height are required: Float.parseFloat throws NullPointerException when the
            // key is absent and NumberFormatException when the text is not a number.
            float width = Float.parseFloat(model.getAttrs().get(SCENEOBJECT_ATTR_WIDTH));
            float height = Float.parseFloat(model.getAttrs().get(SCENEOBJECT_ATTR_HEIGHT));

            // segsW and segsH default to 1 and are replaced only when the key is present, e.g.
            // {segsW:"4"} gives segsW 4 and segsH 1.
            if (model.getAttrs().containsKey(RECTANGLE_ATTR_SEGSW)) {
                segsW = Integer.parseInt(model.getAttrs().get(RECTANGLE_ATTR_SEGSW));
            }
            if (model.getAttrs().containsKey(RECTANGLE_ATTR_SEGSH)) {
                segsH = Integer.parseInt(model.getAttrs().get(RECTANGLE_ATTR_SEGSH));
            }

            sceneObject = new com.engine.parser.lib.widget.Image(manager, width, height);

        } else if (model instanceof Model) {
            String modelType = model.getAttrs().get(SCENEOBJECT_ATTR_MODELTYPE);
            String modelFile = model.getAttrs().get(SCENEOBJECT_ATTR_MODELFILE);

            // The comparison is case-sensitive, so "obj" matches neither branch and leaves
            // sceneObject null.
            if (modelType.equals("OBJ")) {
                sceneObject = new com.engine.parser.lib.widget.Model(manager, modelFile);
            } else if (modelType.equals("DAE")) {

                // Map.get returns null when animationMode is absent, so a DAE model without it
                // passes null through.
                String animationName = model.getAttrs().get(SCENEOBJECT_ATTR_MODEL_ANIMATION_MODE);
                sceneObject = new ModelDAE(manager, modelFile, animationName);
            }
        } else if (model instanceof Sphere) {
            // All three sphere attributes are required; a missing key or non-numeric text throws
            // while parsing.
            float radius = Float.valueOf(model.getAttrs().get(SPHERE_ATTR_RADIUS));
            int columns = Integer.valueOf(model.getAttrs().get(SPHERE_ATTR_COLUMNS));
            int rows = Integer.valueOf(model.getAttrs().get(SPHERE_ATTR_ROWS));
            sceneObject = new com.engine.parser.lib.widget.Sphere(manager, radius, columns, rows);
        } else if (model instanceof LightTail) {
            sceneObject = new com.engine.parser.lib.widget.LightTail(manager, 0, "");
        }
        return sceneObject;
    }

    /**
     * Builds a leaf widget, applies its texture before the generic attributes, then calls init and
     * registers it. The name passed to init comes from the "name" attribute, not from
     * model.getName() as in the other creators.
     */
    public static SceneObject createSceneObject(Theme3DProxy manager, Theme3dModel model, IElement element) {
        Map<String, String> attrs = model.getAttrs();
        SceneObject object = createObject3dContainer(manager, model);

        // Only texture-capable widgets receive the "texture" attribute; other widget types ignore
        // it.
        if (object instanceof TextureSceneObject) {
            TextureSceneObject textureObject = (TextureSceneObject) object;
            textureObject.setTexture(attrs.get("texture"));
        }

        SceneObject.parseObjectFromAttrs(attrs, object);
        object.init(attrs.get("name"));
        element.addObject(object);

        return object;
    }

    /**
     * init runs before the children are built. Each child is registered on the element before its
     * parent group, so the objects arrive in post-order. For group G whose children are leaf A
     * then group H (holding B), the element receives A, B, H, G.
     */
    public static Group createGroup(Theme3DProxy manager, Theme3dModel model, IElement element) {
        Group group = new Group(manager);
        group.init(model.getName());

        // A null child list yields an empty group that is still parsed and registered.
        if (model.getChildren() != null) {
            for (Theme3dModel child : model.getChildren()) {
                SceneObject object;
                if (child instanceof theme_engine.model.Group) {
                    object = createGroup(manager, child, element);

                } else if (child instanceof ParticleEmitter) {
                    object = createParticleEmitter(manager, child, element);
                } else {
                    object = createSceneObject(manager, child, element);
                }
                group.addChild(object);
            }
        }

        // The group's own attributes are applied only after all children are attached.
        SceneObject.parseObjectFromAttrs(model.getAttrs(), group);
        element.addObject(group);
        return group;
    }

    /**
     * Creates a new ValueInterpolator
     * 
     * @param model
     */
    public static ValueInterpolator createValueInterpolator(Theme3dModel model) {
        // Each of the four helper creators starts from a fresh instance and returns whatever the
        // type's static parseAttrFromModel returns for it.
        ValueInterpolator vi = new ValueInterpolator();
        return ValueInterpolator.parseAttrFromModel(vi, model);
    }

    public static DValueInterpolator createDValueInterpolator(Theme3dModel model) {
        DValueInterpolator vi = new DValueInterpolator();
        return DValueInterpolator.parseAttrFromModel(vi, model);
    }

    public static WaveInterpolator createWaveInterpolator(Theme3dModel model) {
        WaveInterpolator vi = new WaveInterpolator();
        return WaveInterpolator.parseAttrFromModel(vi, model);
    }

    public static Timer createTimer(Theme3dModel model) {
        Timer timer = new Timer();
        return Timer.parseAttrFromModel(timer, model);
    }

    /**
     * maximum, survivalDuration and size are optional and default to zero. For example,
     * {maximum:"50"} builds an emitter with 50, 0 and 0f.
     */
    public static com.engine.parser.lib.widget.ParticleEmitter createParticleEmitter(Theme3DProxy manager, Theme3dModel model,
            IElement element) {
        Map<String, String> attrs = model.getAttrs();

        int maximum = 0;
        int survivalDuration = 0;
        float size = 0f;

        if (attrs.containsKey("maximum")) {
            maximum = Integer.parseInt(attrs.get("maximum"));
        }
        if (attrs.containsKey("survivalDuration")) {
            survivalDuration = Integer.parseInt(attrs.get("survivalDuration"));
        }
        if (attrs.containsKey("size")) {
            size = Float.parseFloat(attrs.get("size"));
        }

        com.engine.parser.lib.widget.ParticleEmitter particleEmitter = new com.engine.parser.lib.widget.ParticleEmitter(manager, maximum, survivalDuration,
                size);

        com.engine.parser.lib.widget.ParticleEmitter.parseObjectFromAttrs(attrs, particleEmitter);

        // Here the emitter is registered on the element before init runs, the same order
        // createParticlePoint uses.
        element.addObject(particleEmitter);
        particleEmitter.init(model.getName());
        return particleEmitter;
    }

    /**
     * count defaults to 0. size goes through convertSize, so it may carry the density suffix.
     * duration is applied only when present and otherwise leaves whatever ParticlePoint sets
     * itself.
     */
    public static ParticlePoint createParticlePoint(Theme3DProxy manager, Theme3dModel model, IElement element) {
        Map<String, String> attrs = model.getAttrs();

        int count = 0;

        float size = 0f;

        if (attrs.containsKey("count")) {
            count = Integer.parseInt(attrs.get("count"));
        }

        if (attrs.containsKey("size")) {
            size = convertSize(attrs.get("size"));
        }

        ParticlePoint particlePoint = new ParticlePoint(manager, count, size);

        if (attrs.containsKey("duration")) {
            int duration = Integer.parseInt(attrs.get("duration"));
            particlePoint.setParticleDuration(duration);
        }

        // The generic attributes are parsed with the TextureSceneObject parser, after the duration
        // has been set.
        TextureSceneObject.parseObjectFromAttrs(attrs, particlePoint);

        element.addObject(particlePoint);
        particlePoint.init(model.getName());
        return particlePoint;
    }

    /**
     * Every occurrence of "xxhdpi" is removed and the rest is parsed and scaled by
     * CanvasInfo.xxhdpi. For example, "12xxhdpi" becomes 12f passed to CanvasInfo.xxhdpi, while
     * "3.5" is returned as 3.5f. A null argument throws at contains.
     */
    public static float convertSize(String size) {
        float ret = 0;
        if (size.contains("xxhdpi")) {
            float xxhdpigap = Float.parseFloat(size.replace("xxhdpi", ""));

            ret = CanvasInfo.xxhdpi(xxhdpigap);
        } else {
            ret = Float.parseFloat(size);
        }
        return ret;
    }

    /**
     * The ImageSwitch parser also receives the proxy. The order is: register on the element, then
     * init with the model name, then appendInit.
     */
    public static ImageSwitch createImageSwitch(Theme3DProxy manager, Theme3dModel model, IElement element) {
        Map<String, String> attrs = model.getAttrs();
        ImageSwitch imageSwitch = new ImageSwitch(manager);
        ImageSwitch.parseImageSwitchFromAttrs(manager, attrs, imageSwitch);
        element.addObject(imageSwitch);
        imageSwitch.init(model.getName());
        imageSwitch.appendInit();
        return imageSwitch;
    }
    
    public static Particle2D createParticle2D(Theme3DProxy manager, Theme3dModel model, IElement element){
        Map<String, String> attrs = model.getAttrs();
        // "halo" is the fallback type when the model has no "type" attribute.
        String type = "halo";
        if(attrs.containsKey("type")){
            type = attrs.get("type");
        }
        
        
        Particle2D particle2D = new Particle2D(manager, type);
        Particle2D.parseObjectFromAttrs(attrs, particle2D);
        element.addObject(particle2D);
        particle2D.init(model.getName());
        
        return particle2D;
    }

    /**
     * Unlike the other creators, the ripple is initialised before it is added to the element.
     */
    public static WaterRipple createWaterRipple(Theme3DProxy manager, Theme3dModel model, IElement element) {
        Map<String, String> attrs = model.getAttrs();
        
        WaterRipple waterRipple = new WaterRipple(manager);
        WaterRipple.parseObjectFromAttrs(attrs, waterRipple);
        
        waterRipple.init(model.getName());
        element.addObject(waterRipple);
        return waterRipple;
    }
}
