/*
 * Builds a tree of Theme3dModel objects and script functions from a theme XML file, using a pull
 * parser. The public parser opens the file and passes the stream to the private parser, which
 * walks the events. Tags in the model key set create model instances by reflection and descend
 * into them; all other tags go to script handling, which registers global variables and per-action
 * command lists with the shared ScriptEngine. A TempObject holds the current parent and
 * grandparent plus the names of the function being collected. A virtual root is installed at
 * document start, and its first child is returned at document end.
 */
package theme_engine;

import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import theme_engine.model.Theme3dModel;
import theme_engine.model.VirtualRoot;
import theme_engine.script.CommandParser.Command;
import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.ScriptEngine;

public class Theme3dModelParser extends AbsParserDelegate {

    private static String TAG = "Theme3dModelParser";
    private static boolean DEBUG = false;

    /**
     * Parsing cursor. parentModel is where new tags attach and grandparentModel is restored on the
     * end tag; the two name fields carry the owner and the action of the Function in progress.
     */
    private class TempObject {
        public TempObject(Theme3dModel root) {
            parentModel = root;
        }
        Theme3dModel parentModel = null;
        Theme3dModel grandparentModel = null;
        String modelNameTemp = null;
        String actionNameTemp = null;
    }

    public Theme3dModelParser(ScriptEngine engine) {
        super(engine);
    }

    /**
     * Maps a command tag to the nested class name used under CommandParser, through the inherited
     * map.
     */
    private String xmlTagToClassName(String xmlTag) {
        return (String) TAG_CLASS_MAP.get(xmlTag);
    }

    public static interface ParserListener {
        public void onParseStart();

        public void onParseEnd();

        public void onModelParseStart(Theme3dModel model);

        public void onModelParseEnd(Theme3dModel model);
    }

    /**
     * Installing a VirtualRoot as the parent lets the top-level model be created through the same
     * create(xpp, parent) path as nested ones.
     */
    private Theme3dModel onDocumentStart(TempObject temp, ParserListener listener) {
        VirtualRoot virtualRoot = new VirtualRoot();
        temp.grandparentModel = temp.parentModel;
        temp.parentModel = virtualRoot;

        if (listener != null)
            listener.onParseStart();

        return virtualRoot;
    }

    private Theme3dModel onDocumentEnd(TempObject temp, ParserListener listener) {
        Theme3dModel virtualRoot = temp.parentModel;
        // Only the first top-level model is returned, and setParent(null) detaches it from the
        // virtual root.
        Theme3dModel actual = virtualRoot.getChildren().get(0);
        actual.setParent(null);

        if (listener != null)
            listener.onParseEnd();

        return actual;
    }

    private void onModelStartTag(XmlPullParser xpp, TempObject temp, ParserListener listener)
            throws Exception {
        // For example, a tag named Group calls theme_engine.model.Group.create(xpp, parent). The
        // invoke passes a null receiver, so create must be a public static method taking
        // (XmlPullParser, Theme3dModel).
        Class<?> cls = Class.forName("theme_engine.model." + xpp.getName());
        Method method = cls.getMethod("create", XmlPullParser.class, Theme3dModel.class);
        Theme3dModel model = (Theme3dModel) method.invoke(null, xpp, temp.parentModel);

        if (listener != null)
            listener.onModelParseStart(model);

        // Descends one level: the new model receives nested tags, and the old parent is kept for
        // the matching end tag.
        temp.grandparentModel = temp.parentModel;
        temp.parentModel = model;
    }

    private void onModelEndTag(ParserListener listener, TempObject temp) {
        Theme3dModel current = temp.parentModel;

        if (listener != null)
            listener.onModelParseEnd(current);

        // Climbs one level. TempObject keeps only two levels, so the new grandparent is read back
        // from the restored parent's own parent link.
        temp.parentModel = temp.grandparentModel;
        temp.grandparentModel = temp.parentModel.getParent();
    }

    private void onScriptStartTag(XmlPullParser xpp, TempObject temp, List<Command> commandsTemp)
            throws Exception {
        if (COMMAND_KEY_SET.contains(xpp.getName())) {
            // Each create receives the command's index in the current list; for example, the third
            // command of a Function gets 2.
            Class<?> cls = Class.forName("theme_engine.script.CommandParser." + xmlTagToClassName(xpp.getName()));
            Method method = cls.getMethod("create", XmlPullParser.class, int.class);
            Command command = (Command) method.invoke(null, xpp, commandsTemp.size());
            commandsTemp.add(command);
        } else if (KEY_SCRIPT.equals(xpp.getName())) {
            // A Script tag takes its owner from the enclosing model, so each Function inside it
            // registers under that model's name.
            temp.modelNameTemp = temp.parentModel.getName();
            if (DEBUG)
                Log.d(TAG, "set model name:" + temp.modelNameTemp);
        } else if (KEY_SCRIPT_GLOBALVAR.equals(xpp.getName())) {
            String name = xpp.getAttributeValue(null, KEY_ATTR_NAME);
            ParameterObject param = new ParameterObject(xpp.getAttributeValue(null, KEY_ATTR_TYPE),
                    xpp.getAttributeValue(null, KEY_ATTR_VALUE));
            if (DEBUG)
                Log.d(TAG, "engine add global (name:" + name + " ,type:" + xpp.getAttributeValue(null, KEY_ATTR_TYPE)
                        + " ,value:" + xpp.getAttributeValue(null, KEY_ATTR_VALUE) + ")");
            mEngine.addGlobalParameter(name, param);
        } else if (KEY_SCRIPT_FUNCTION.equals(xpp.getName())) {
            // Starting a Function drops any commands buffered earlier, including commands read
            // outside a Function.
            commandsTemp.clear();
            temp.actionNameTemp = xpp.getAttributeValue(null, KEY_ATTR_ACTION);
        }
    }

    private void onScriptEndTag(XmlPullParser xpp, TempObject temp, List<Command> commandsTemp) {

        if (KEY_SCRIPT_FUNCTION.equals(xpp.getName())) {
            // The list is copied because commandsTemp is reused and cleared by the next Function.
            List<Command> commands = new ArrayList<Command>();
            commands.addAll(commandsTemp);

            if (DEBUG)
                Log.d(TAG, "engine register (name:" + temp.modelNameTemp + " ,action:" + temp.actionNameTemp
                        + " ,command count:" + commands.size() + ")");

            mEngine.register(temp.modelNameTemp, temp.actionNameTemp, commands);
        }
    }

    public Theme3dModel parser(String cmtPath, ParserListener listener) {
        Theme3dModel modelInfo = null;

        // The XML always sits at this fixed path under the given directory; if the file is
        // missing, null is returned and the listener is never called.
        String configXMLFile = cmtPath + "/theme/launcher_theme_3d_model.xml";
        File file = new File(configXMLFile);
        if (file.exists()) {
            InputStream is = null;
            try {
                is = new FileInputStream(file);
                modelInfo = parser(is, listener);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return modelInfo;
    }

    private Theme3dModel parser(InputStream in, ParserListener listener) throws Exception {
        XmlPullParser xpp = Xml.newPullParser();
        xpp.setInput(in, "UTF-8");
        int eventType = xpp.getEventType();
        // Starts with no parent; the START_DOCUMENT event, which is reported before the first
        // next(), then installs the virtual root.
        TempObject temp = new TempObject(null);

        // Buffer for the commands of the Function currently being read.
        List<Command> commandsTemp = new ArrayList<Command>();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {

                case XmlPullParser.START_DOCUMENT:
                    onDocumentStart(temp, listener);
                    break;

                case XmlPullParser.START_TAG:
                    // Model tags build the scene tree; every other tag goes to script handling,
                    // which ignores names it does not match.
                    if (MODEL_KEY_SET.contains(xpp.getName())) {
                        onModelStartTag(xpp, temp, listener);
                    } else {
                        onScriptStartTag(xpp, temp, commandsTemp);
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if (MODEL_KEY_SET.contains(xpp.getName())) {
                        onModelEndTag(listener, temp);
                    } else {
                        onScriptEndTag(xpp, temp, commandsTemp);
                    }
                    break;

                default:
                    break;
            }
            eventType = xpp.next();
        }

        return onDocumentEnd(temp, listener);
    }
}
