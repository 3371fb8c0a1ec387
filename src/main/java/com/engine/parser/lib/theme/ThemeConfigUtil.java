/*
 * Reads a theme's launcher configuration into a SparseArray keyed by theme type: icons under ICON,
 * mixed settings under MIX and, for CMT folders, the extraction path under TEMP_PATH. There are
 * three sources: XML resources of an installed theme package, plain XML files in a DIY directory,
 * and a CMT folder that parseCMTConfigs(Context, ...) fills by decrypting and unzipping an asset.
 * Two template parsers, ThemeAppXMLParser and ThemeLocalXMLParser, walk everything under the root
 * element and pass each start tag to an onParse that fills the shared result field created in
 * onStartParse. Callers read values back through getTagInfo and the getTheme* converters, which
 * accept both raw values and tag-info objects. getStyleableResources must run before the resource
 * parsers, because they take their attribute indices from its map.
 */
package com.engine.parser.lib.theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.Xml;

import com.engine.parser.lib.Theme3DSdk;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import theme_engine.Theme3dModelParser;
import theme_engine.model.Theme3dModel;

/***
 * Description: 主题包解析数据
 */
public class ThemeConfigUtil {

    /**
     * Root tag names. Each parser's onStartParse accepts a document only when its first start tag
     * matches the expected one; otherwise no result is created and execute returns null.
     */
    private static final String TAG_THEME_INFO_FIRST_ELEMENT = "themeInfo";
    private static final String TAG_ICONS_FIRST_ELEMENT = "themeIcons";
    private static final String TAG_THEME_CONFIGS_FIRST_ELEMENT = "themeConfigs";
    private static final String TAG_MODEL = "model";

    private static final String TAG_PREVIEW = "preview";
    private static final String TAG_INFO = "info";
    private static final String TAG_PIC = "pic";
    private static final String TAG_AUDIO = "audio";

    private static final String TAG_ICONS = "icons";
    private static final String TAG_ICON = "icon";

    /**
     * Keys looked up in the map from getStyleableResources. Each maps to an attribute's index
     * inside a TypedArray built from the matching styleable int[] array.
     */
    private static final String ATTR_ICON_TYPE = "Icons_icon_type";
    private static final String ATTR_ICON_NAME = "Icons_icon_name";
    private static final String ATTR_ICON = "Icons_icon";

    /**
     * config_drawable values are read as resource ids. config_value is read as text and turned
     * into a Float, Boolean or Integer depending on the model name.
     */
    private static final String ATTR_CONFIG_NAME = "ThemeConfigs_config_name";
    private static final String ATTR_CONFIG_DRAWABLE = "ThemeConfigs_config_drawable";
    private static final String ATTR_CONFIG_VALUE = "ThemeConfigs_config_value";

    private static final String ATTR_NAME = "name";
    private static final String ATTR_VERSION_NAME = "versionName";
    private static final String ATTR_SRC = "src";

    private static final String ATTR_AUTHOR = "author";
    /**
     * Passed to ThemeLocalParserCallback as valueName. parseCMTConfig and parseDIYConfig use it as
     * the attribute to read, so audio entries read config_audio instead of config_drawable.
     */
    private static final String TYPE_CONFIG_DRAWABLE = "config_drawable";
    private static final String TYPE_CONFIG_AUDIO = "config_audio";

    /**
     * Names of styleable int[] arrays in the reflected map. getStyleableName maps a root tag to
     * one of these so ThemeAppXMLParser can call obtainStyledAttributes with it.
     */
    private static final String ATTR_LAUNCHER_CONFIGS = "ThemeConfigs";
    private static final String ATTR_STYLEABLE_THEMES = "ThemeInfo";
    private static final String ATTR_STYLEABLE_ICONS = "Icons";


    /**
     * Base file names. The resource parsers look them up as xml resource names; the local parsers
     * append ".xml" under res/xml (DIY) or theme (CMT).
     */
    public static final String ICON_CONFIG_FILE = "app_theme_icons";
    public static final String LAUNCHER_CONFIGS_FILE = "launcher_theme_config";
    public static final String THEME_INFO_FILE = "theme_info";

    /**
     * CMT_FOLDER_PREFIX lets generateNoIconGroupThemeConfig choose between CMT and DIY tag info.
     * THEME_CMT_FILE is both the asset name and the name of the temporary decrypted archive
     * written into the CMT folder.
     */
    public static final String THEME_CMT_FOLDER = "cmt";
    public static final String CMT_FOLDER_PREFIX = "CMT_";
    public static final String THEME_CMT_FILE = "theme.cmt";

    public static final String TAG = "ThemeConfigUtil";

    /**
     * getIdentifier returns 0 when nothing matches. getXml(0) then throws inside execute, the
     * exception is swallowed, and the parse ends before onStartParse, so the result stays null.
     */
    public static int getXmlResId(Resources themeResources, String themePkgName, String xmlName) {
        return themeResources.getIdentifier(xmlName, "xml", themePkgName);
    }

    /**
     * 获取配置信息
     */
    public static HashMap<String, Object> parseThemeConfigs(Context themeContext, HashMap<String, Object> styleableResources) {

        // Stays null for a null context, and also when the resource is missing or its root is not
        // themeConfigs, because execute returns null in those cases.
        HashMap<String, Object> result = null;
        if (themeContext == null) {

        } else {
            final String themePkgName = themeContext.getPackageName();

            // The anonymous parser's result field becomes the returned map. Model tags set
            // currentModelName and later nested tags are grouped under that name, so tag order in
            // the document matters.
            result = new ThemeAppXMLParser<HashMap<String, Object>>() {

                // Name of the last model tag seen. It persists across onParse calls so that child
                // tags are credited to their enclosing model, and it is null before the first
                // model.
                String currentModelName;

                @Override
                public boolean onStartParse(String firsrTag) {
                    boolean parse = false;
                    if (TAG_THEME_CONFIGS_FIRST_ELEMENT.equals(firsrTag)) {
                        result = new HashMap<>();
                        parse = true;
                    }
                    return parse;
                }

                @Override
                public void onParse(TypedArray a, String tag) {


                    //start parse
                    if (TAG_MODEL.equals(tag)) {

                        // The index comes from the reflected styleable constant, so the attribute
                        // is found by position in the styleable array, not by name.
                        int attrConfigName = getStyleableIndex(styleableResources, ATTR_CONFIG_NAME);
                        currentModelName = a.getString(attrConfigName);

                        //壁纸
                        if ("wallpaper".equals(currentModelName)) {

                            int wallpaperBgIndex = getStyleableIndex(styleableResources, ATTR_CONFIG_DRAWABLE);
                            // Set resource ids are positive. With the -1 default and the > 0
                            // check, a model without a drawable attribute adds no key, rather than
                            // storing -1.
                            int wallpaperBgId = a.getResourceId(wallpaperBgIndex, -1);
                            if (wallpaperBgId > 0) {
                                result.put("wallpaper", wallpaperBgId);
                            }

                        } else if ("iconbg".equals(currentModelName)) {//图标背景
                            int iconBgIndex = getStyleableIndex(styleableResources, ATTR_CONFIG_DRAWABLE);
                            int iconBgId = a.getResourceId(iconBgIndex, -1);
                            if (iconBgId > 0) {
                                result.put("iconbg", iconBgId);
                            }

                        } else if ("iconmask".equals(currentModelName)) {//图标蒙版
                            int iconmaskIndex = getStyleableIndex(styleableResources, ATTR_CONFIG_DRAWABLE);
                            int iconmaskId = a.getResourceId(iconmaskIndex, -1);
                            if (iconmaskId > 0) {
                                result.put("iconmask", iconmaskId);
                            }
                        } else if ("iconhighlight".equals(currentModelName)) {//图标高光
                            int hilightIndex = getStyleableIndex(styleableResources, ATTR_CONFIG_DRAWABLE);
                            int shadeId = a.getResourceId(hilightIndex, -1);
                            if (shadeId > 0) {
                                result.put("iconhighlight", shadeId);
                            }
                        } else if ("folder".equals(currentModelName)) {//文件夹
                            int folderIndex = getStyleableIndex(styleableResources, ATTR_CONFIG_DRAWABLE);
                            int folderId = a.getResourceId(folderIndex, -1);
                            if (folderId > 0) {
                                result.put("folder", folderId);
                            }
                        } else if ("clean_bg".equals(currentModelName)) {//清理背景
                            int bgIndex = getStyleableIndex(styleableResources, ATTR_CONFIG_DRAWABLE);
                            int bgId = a.getResourceId(bgIndex, -1);
                            if (bgId > 0) {
                                result.put("clean_bg", bgId);
                            }
                        } else if ("clean_scale".equals(currentModelName)) {//清理scale
                            int valueIndex = getStyleableIndex(styleableResources, ATTR_CONFIG_VALUE);
                            String strScale = a.getString(valueIndex);
                            // Starts at 1 so that unparsable text still stores a usable scale. For
                            // example, "abc" stores 1.0f, "0.8" stores 0.8f, and "-2" or "0" fails
                            // the > 0 check and stores nothing.
                            float scale = 1;
                            try {
                                scale = Float.valueOf(strScale);
                            } catch (NumberFormatException e) {

                            }
                            if (scale > 0) {
                                result.put("clean_scale", scale);
                            }

                        } else if ("changewp_arrow".equals(currentModelName)) {//切换壁纸箭头
                            int arrowIndex = getStyleableIndex(styleableResources, ATTR_CONFIG_DRAWABLE);
                            int arrowId = a.getResourceId(arrowIndex, -1);
                            if (arrowId > 0) {
                                result.put("changewp_arrow", arrowId);
                            }

                        } else if ("changewp_bg".equals(currentModelName)) {//切换壁纸背景
                            int bgIndex = getStyleableIndex(styleableResources, ATTR_CONFIG_DRAWABLE);
                            int bgId = a.getResourceId(bgIndex, -1);
                            if (bgId > 0) {
                                result.put("changewp_bg", bgId);
                            }

                        } else if ("changewp_color".equals(currentModelName)) {//切换壁纸颜色
                            int colorIndex = getStyleableIndex(styleableResources, ATTR_CONFIG_DRAWABLE);
                            int colorId = a.getResourceId(colorIndex, -1);
                            if (colorId > 0) {
                                result.put("changewp_color", colorId);
                            }

                        } else if ("folder_middle".equals(currentModelName)) {
                            // Unlike clean_scale there is no default, so unparsable text skips the
                            // key entirely. For example, "12.5" stores 12.5f and "x" stores
                            // nothing.
                            int middleIndex = getStyleableIndex(styleableResources, ATTR_CONFIG_VALUE);
                            try {
                                String strMiddle = a.getString(middleIndex);
                                result.put("folder_middle", Float.valueOf(strMiddle));
                            } catch (NumberFormatException e) {
                            }
                        } else if ("folder_padding".equals(currentModelName)) {
                            int paddingIndex = getStyleableIndex(styleableResources, ATTR_CONFIG_VALUE);
                            try {
                                String strPadding = a.getString(paddingIndex);
                                result.put("folder_padding", Float.valueOf(strPadding));
                            } catch (NumberFormatException e) {
                            }
                        } else if ("folder_secondtop".equals(currentModelName)) {
                            int secondIndex = getStyleableIndex(styleableResources, ATTR_CONFIG_VALUE);
                            try {
                                String strValue = a.getString(secondIndex);
                                result.put("folder_secondtop", Float.valueOf(strValue));
                            } catch (NumberFormatException e) {
                            }
                        } else if ("folder_offsety".equals(currentModelName)) {
                            int offsetY = getStyleableIndex(styleableResources, ATTR_CONFIG_VALUE);
                            try {
                                String strValue = a.getString(offsetY);
                                result.put("folder_offsety", Float.valueOf(strValue));
                            } catch (NumberFormatException e) {
                            }
                        } else if ("icon_crop_padding".equals(currentModelName)) {//图标剪切padding
                            int cropPaddingIndex = getStyleableIndex(styleableResources, ATTR_CONFIG_VALUE);
                            String crop = a.getString(cropPaddingIndex);
                            // Boolean.valueOf gives true only for "true" in any letter case; any
                            // other text, null included, gives false. The key is therefore always
                            // present once this model appears.
                            result.put("icon_crop_padding", Boolean.valueOf(crop));

                        } else if ("single_bg".equals(currentModelName)) {//纯色背景
                            int singleBgIndex = getStyleableIndex(styleableResources, ATTR_CONFIG_VALUE);
                            String strSingleBg = a.getString(singleBgIndex);
                            result.put("single_bg", Boolean.valueOf(strSingleBg));

                        } else if ("folder_bg".equals(currentModelName)) {//文件夹背景
                            int folderBgIndex = getStyleableIndex(styleableResources, ATTR_CONFIG_DRAWABLE);
                            int folderBgId = a.getResourceId(folderBgIndex, -1);
                            if (folderBgId > 0) {
                                result.put("folder_bg", folderBgId);
                            }
                        } else if ("overlay_color_new".equals(currentModelName)) {

                            // Decimal text is stored as an Integer, for example "255" becomes 255,
                            // and empty or missing text adds no key.
                            int colorNewIndex = getStyleableIndex(styleableResources, ATTR_CONFIG_VALUE);
                            String strValue = a.getString(colorNewIndex);
                            if (!TextUtils.isEmpty(strValue)) {
                                result.put("overlay_color_new", Integer.parseInt(strValue));
                            }

                        } else if ("texture_chartlet_new".equals(currentModelName)) {
                            int chartletIndex = getStyleableIndex(styleableResources, ATTR_CONFIG_DRAWABLE);
                            int texture_chartlet = a.getResourceId(chartletIndex, -1);
                            if (texture_chartlet > 0) {
                                result.put("texture_chartlet_new", texture_chartlet);
                            }
                        }
                    } else { //子类数据源

                        // Non-model tags are read through the config name and drawable attributes.
                        // parseConfigIcon returns null unless both a name and a positive drawable
                        // id are present.
                        ThemeIcon icon = parseConfigIcon(styleableResources, a);
                        // Only children of the weather and iconbg_list models are kept here;
                        // children of any other model are dropped.
                        if ("weather".equals(currentModelName)) {
                            if (TAG_ICON.equals(tag) && icon != null) {
                                // The map is created on the first weather child. Icons are keyed
                                // by name, so a later icon with the same name replaces the earlier
                                // one.
                                HashMap<String, ThemeIcon> dataMap = (HashMap<String, ThemeIcon>) result.get("weather");
                                if (dataMap == null) {
                                    dataMap = new HashMap<>();
                                    result.put("weather", dataMap);
                                }
                                dataMap.put(icon.name, icon);
                            }
                        }  //多选图标
                        else if ("iconbg_list".equals(currentModelName)) {
                            // Unlike weather there is no null check here, so the list can hold
                            // null entries for icons lacking a name or drawable. Order and
                            // duplicates are kept.
                            if (TAG_ICON.equals(tag)) {
                                List<ThemeIcon> dataList = (List<ThemeIcon>) result.get("iconbg_list");
                                if (dataList == null) {
                                    dataList = new ArrayList<>();
                                    result.put("iconbg_list", dataList);
                                }
                                dataList.add(icon);
                            }
                        }
                    }
                }

                @Override
                public void onEndParse() {

                }

            }.execute(themeContext, themePkgName, LAUNCHER_CONFIGS_FILE, styleableResources);
        }

        return result;
    }

    /**
     * 获取Icons值
     */
    public static SparseArray<HashMap<String, ThemeIcon>> parseIcons(Context themeContext, HashMap<String, Object> styleableResources) {

        // Null for a null context, a missing resource, a root other than themeIcons, or a missing
        // Icons styleable.
        SparseArray<HashMap<String, ThemeIcon>> result = null;
        if (themeContext == null) {

        } else {

            String themePkgName = themeContext.getPackageName();

            // Builds the icons file into a map from numeric type, taken from the enclosing icons
            // tag, to a map from icon name to icon.
            result = new ThemeAppXMLParser<SparseArray<HashMap<String, ThemeIcon>>>() {

                // -1 means no icons tag has been seen yet, or its type attribute was absent
                // (getInt's default). Icon tags are ignored while it is -1.
                private int currentType = -1;

                @Override
                public boolean onStartParse(String firstTag) {
                    boolean parse = false;
                    if (TAG_ICONS_FIRST_ELEMENT.equals(firstTag)) {
                        result = new SparseArray<>();
                        parse = true;
                    }
                    return parse;
                }

                @Override
                public void onParse(TypedArray a, String tag) {

                    if (TAG_ICONS.equals(tag)) {
                        int attrTypeIndex = getStyleableIndex(styleableResources, ATTR_ICON_TYPE);
                        currentType = a.getInt(attrTypeIndex, -1);
                    } else if (TAG_ICON.equals(tag) && currentType != -1) {
                        ThemeIcon themeIcon = parseIcon(styleableResources, a);
                        if (themeIcon != null) {
                            themeIcon.type = currentType;
                            // For example, <icons type="2"> followed by <icon name="camera" .../>
                            // ends up at result.get(2).get("camera"). A repeated name within a
                            // type replaces the earlier icon.
                            HashMap<String, ThemeIcon> dataMap = result.get(themeIcon.type);
                            if (dataMap == null) {
                                dataMap = new HashMap<>();
                                result.put(themeIcon.type, dataMap);
                            }
                            dataMap.put(themeIcon.name, themeIcon);
                        }
                    }
                }

                @Override
                public void onEndParse() {

                }
            }.execute(themeContext, themePkgName, ICON_CONFIG_FILE, styleableResources);

        }
        return result;
    }


    /**
     * Skips prolog events up to the first start tag and returns its name. The parser is left on
     * the root, so getDepth() there is the depth at which both execute loops stop. A document with
     * no element throws.
     */
    private static final String beginDocument(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        int type;
        while ((type = parser.next()) != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
            ;
        }

        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        return parser.getName();
    }


    /**
     * 解析icon
     */
    private static ThemeIcon parseIcon(HashMap<String, Object> styleableResources, TypedArray a) {
        // Returns null when the name is empty or the drawable id is 0, which is getResourceId's
        // default when the attribute is absent, so callers must check for null.
        int iconNameIndex = getStyleableIndex(styleableResources, ATTR_ICON_NAME);
        String iconName = null;
        try {
            iconName = a.getString(iconNameIndex);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        int iconIndex = getStyleableIndex(styleableResources, ATTR_ICON);
        int iconId = a.getResourceId(iconIndex, 0);

        return (!TextUtils.isEmpty(iconName) && iconId > 0) ? new ThemeIcon(iconName, iconId) : null;
    }


    /**
     * 解析config icon
     */

    private static ThemeIcon parseConfigIcon(HashMap<String, Object> styleableResources, TypedArray a) {
        // Same as parseIcon but reads the config name and drawable attributes; used for children
        // nested inside themeConfigs models.
        int iconNameIndex = getStyleableIndex(styleableResources, ATTR_CONFIG_NAME);
        String iconName = null;
        try {
            iconName = a.getString(iconNameIndex);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        int iconIndex = getStyleableIndex(styleableResources, ATTR_CONFIG_DRAWABLE);
        int iconId = a.getResourceId(iconIndex, 0);

        return (!TextUtils.isEmpty(iconName) && iconId > 0) ? new ThemeIcon(iconName, iconId) : null;
    }


    /**
     * Loads the styleable class through the theme context's class loader and copies every public
     * field by name. Integer fields hold attribute indices and int[] fields hold styleable arrays.
     * Any failure leaves an empty or partial map; lookups then return -1 or null, and
     * ThemeAppXMLParser returns an empty result.
     */
    public static HashMap<String, Object> getStyleableResources(Context context) {
        HashMap<String, Object> styleableResources = new HashMap<>();
        try {
            //R.styleable类名
            String CLASS_NAME = "com.telbenex.launcher.theme.base.R$styleable";
            Class<?> cls = context.getClassLoader().loadClass(CLASS_NAME);
            Field[] fields = cls.getFields();
            Field field;
            for (int i = 0; i < fields.length; i++) {
                field = fields[i];
                styleableResources.put(field.getName(), field.get(null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return styleableResources;
    }

    /**
     * Returns the Integer stored under key, or -1 when the map is null, the key is absent, or the
     * value is not an Integer (for example an int[] array).
     */
    public static int getStyleableIndex(HashMap<String, Object> styleableResources, String key) {
        if (styleableResources != null) {
            Object value = styleableResources.get(key);
            if (value instanceof Integer) {
                return (int) value;
            }
        }
        return -1;
    }

    /**
     * Counterpart of getStyleableIndex for int[] styleable arrays. It returns null otherwise, and
     * execute then returns before reading any child tag.
     */
    public static int[] getStyleableArray(HashMap<String, Object> styleableResources, String key) {
        if (styleableResources != null) {
            Object value = styleableResources.get(key);
            if (value instanceof int[]) {
                return (int[]) value;
            }
        }
        return null;
    }

    /**
     * 获取styleable names
     */
    public static String getStyleableName(String parentTagName) {
        // Only the icons and themeConfigs roots have a styleable. themeInfo or any other root
        // gives null, and ThemeAppXMLParser then returns null.
        if (TAG_ICONS_FIRST_ELEMENT.equals(parentTagName)) {
            return ATTR_STYLEABLE_ICONS;
        } else if (TAG_THEME_CONFIGS_FIRST_ELEMENT.equals(parentTagName)) {
            return ATTR_LAUNCHER_CONFIGS;
        }
        return null;
    }


    /**
     * Lets one local parser serve both the DIY and CMT layouts: the parser decides the structure
     * and the callback builds the item. valueName names the attribute to read and nameSpace is the
     * one captured from the first attribute seen.
     */
    private interface ThemeLocalParserCallback<T> {
        T parseItem(XmlPullParser parser, String valueName, String nameSpace);
    }

    /**
     * Template for parsing a plain XML file. onStartParse decides acceptance and creates result,
     * and onParse receives every start tag below the root. execute never calls onEndParse.
     */
    public static abstract class ThemeLocalXMLParser<R> {

        public R result;

        /**
         * Returns null when the file is missing or the root is rejected. Any exception during
         * parsing is swallowed and the partly filled result is returned.
         */
        public R execute(String localFilePath) {
            try {
                File file = new File(localFilePath);
                if (!file.exists()) {
                    return null;
                }

                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new FileInputStream(file), "UTF-8");

                String parentTagName = beginDocument(parser);
                // The stop depth is the root's depth, so parsing ends at the root's end tag. Start
                // tags at every nesting level reach onParse as one flat sequence, and subclasses
                // track nesting through fields such as currentModelName.
                int innerDepth = parser.getDepth();
                boolean startParse = onStartParse(parser, parentTagName);
                if (startParse) {
                    while (true) {
                        int eventType = parser.next();
                        if ((eventType == XmlPullParser.END_TAG && parser.getDepth() <= innerDepth) ||
                                eventType == XmlPullParser.END_DOCUMENT) {
                            break;
                        }

                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                onParse(parser, parser.getName());
                                break;
                        }
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
            }
            return result;
        }


        /**
         * 根据第一个元素判断是否继续解析
         */
        public abstract boolean onStartParse(XmlPullParser parser, String firstTag);

        public abstract void onParse(XmlPullParser parser, String tag);

        public abstract void onEndParse();

    }


    /**
     * Resource-backed variant. Attributes are read through obtainStyledAttributes with the
     * styleable array, so references come back as resolved resource ids.
     */
    public static abstract class ThemeAppXMLParser<R> {

        public R result;

        public R execute(Context themeContext, String themePkgName, String xmlName, HashMap<String, Object> styleableResources) {
            try {
                Resources themeResources = themeContext.getResources();
                int resId = getXmlResId(themeResources, themePkgName, xmlName);
                XmlResourceParser parser = themeResources.getXml(resId);

                // The attribute set wraps this same parser and always reflects the current tag.
                // That is why obtainStyledAttributes is called inside the loop, once per start
                // tag.
                AttributeSet attrSet = Xml.asAttributeSet(parser);

                // 解析xml
                String parentTagName = beginDocument(parser);
                int innerDepth = parser.getDepth();
                String styleableName = getStyleableName(parentTagName);


                // onStartParse runs before the styleable check, so result already exists. A
                // missing styleable array then makes execute return that empty result rather than
                // null.
                boolean startParse = onStartParse(parentTagName);
                if (!startParse || styleableName == null) {
                    return null;
                }

                int[] styleable = getStyleableArray(styleableResources, styleableName);
                if (styleable == null) {
                    return result;
                }

                while (true) {
                    int eventType = parser.next();
                    if ((eventType == XmlPullParser.END_TAG && parser.getDepth() <= innerDepth) ||
                            eventType == XmlPullParser.END_DOCUMENT) {
                        break;
                    }

                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            // The TypedArray is recycled right after onParse returns, so onParse
                            // must not keep a reference to it.
                            TypedArray a = themeContext.obtainStyledAttributes(attrSet, styleable);
                            onParse(a, parser.getName());
                            a.recycle();
                            break;
                    }
                }
            } catch (Exception e) {
            }
            return result;
        }


        /**
         * 根据第一个元素判断是否继续解析
         */
        public abstract boolean onStartParse(String firstTag);

        public abstract void onParse(TypedArray a, String tag);

        public abstract void onEndParse();
    }

    /**
     * 解析diy配置文件源数据
     */
    public static SparseArray<HashMap<String, ThemeIcon>> parseDIYIcons(String iconXMLFile) {
        // DIY icons: each icon tag becomes a ThemeDIYTagInfo holding the raw attribute strings,
        // grouped by type and name by ThemeLocalIconParser.
        ThemeLocalIconParser themeLocalIconParser = new ThemeLocalIconParser();
        themeLocalIconParser.setThemeLocalParseCallback(new ThemeLocalParserCallback<ThemeIcon>() {
            @Override
            public ThemeIcon parseItem(XmlPullParser parser, String valueName, String nameSpace) {
                return parseDIYIcon(nameSpace, parser);
            }
        });
        return themeLocalIconParser.execute(iconXMLFile);
    }


    /**
     * DIY configs: parseDIYConfig reads single_bg from config_value and every other model from the
     * attribute named by valueName.
     */
    public static HashMap<String, Object> parseDIYConfigs(String configXMLFile) {
        ThemeLocalConfigParser themeLocalConfigParser = new ThemeLocalConfigParser();
        themeLocalConfigParser.setThemeLocalParserCallback(new ThemeLocalParserCallback<ThemeIcon>() {
            @Override
            public ThemeIcon parseItem(XmlPullParser parser, String valueName, String nameSpace) {
                return parseDIYConfig(valueName, nameSpace, parser);
            }
        });
        return themeLocalConfigParser.execute(configXMLFile);
    }

    /**
     * Reads the icon_name and icon attributes in the namespace captured from the first attribute
     * of an icons tag.
     */
    private static ThemeDIYTagInfo parseDIYIcon(String nameSpace, XmlPullParser parser) {
        return new ThemeDIYTagInfo(parser.getAttributeValue(nameSpace, "icon_name"), parser.getAttributeValue(nameSpace, "icon"));
    }

    private static ThemeCMTTagInfo parseCMTIcon(String themeDirPath, String nameSpace, XmlPullParser parser) {
        return new ThemeCMTTagInfo(themeDirPath, parser.getAttributeValue(nameSpace, "icon_name"), parser.getAttributeValue(nameSpace, "icon"));
    }

    /**
     * A model with no config_name throws here. execute catches that and returns whatever has been
     * collected so far.
     */
    private static ThemeDIYTagInfo parseDIYConfig(String type, String nameSpace, XmlPullParser parser) {
        String configName = parser.getAttributeValue(nameSpace, "config_name");
        if (configName.equals("single_bg")) {
            return new ThemeDIYTagInfo(configName, parser.getAttributeValue(nameSpace, "config_value"));
        } else {
            return new ThemeDIYTagInfo(configName, parser.getAttributeValue(nameSpace, type));

        }
    }

    // 获取cmt图片,返回类型ThemeCMTTagInfo类型
    private static ThemeCMTTagInfo parseCMTConfig(String themeDirPath, String type, String nameSpace, XmlPullParser parser) {
        String configName = parser.getAttributeValue(nameSpace, "config_name");
        String drawableConfig = parser.getAttributeValue(nameSpace, type);
        if (drawableConfig == null) {
            return new ThemeCMTTagInfo(themeDirPath, configName, parser.getAttributeValue(nameSpace, "config_value"));
        } else {
            return new ThemeCMTTagInfo(themeDirPath, configName, drawableConfig);

        }

    }


    /**
     * 解析cmt配置文件源数据
     * key - value
     * 1 : SparseArray<HashMap<String, ThemeIcon>>
     * 2 : HashMap<String,Object>
     * 3 : cmt解压后路径
     * <p/>
     * attention sparseArray可能为null
     */
    public static SparseArray<Object> parseCMTThemeConfigs(File themeCMTFolder, Theme3DSdk theme3DSdk) {
        // Returns null for a null, missing or non-directory folder; otherwise returns an array
        // that may be empty.
        SparseArray<Object> sparseArray = null;
        if (themeCMTFolder == null || !themeCMTFolder.exists() || !themeCMTFolder.isDirectory()) {
            return sparseArray;
        }
        sparseArray = new SparseArray<>();

        String themeCMTFolderPath = themeCMTFolder.getAbsolutePath();
        /**ICON*/
        SparseArray<HashMap<String, ThemeIcon>> iconsMap = parseCMTIcons(themeCMTFolderPath);
        if (iconsMap != null && iconsMap.size() > 0) {
            //1 : SparseArray<HashMap<String, ThemeIcon>>
            sparseArray.put(ThemeConstants.ThemeType.ICON, iconsMap);
        }

        /**MIX*/
        HashMap<String, Object> themeMap = parseCMTConfigs(themeCMTFolderPath);
        if (themeMap != null && themeMap.size() > 0) {
            //2 : HashMap<String,Object>
            sparseArray.put(ThemeConstants.ThemeType.MIX, themeMap);
        }
        /**3D themeAnim*/
        if (theme3DSdk != null) {
            // The 3D model is parsed from the same folder and handed to the sdk as a side effect.
            // It is not stored in the array and does not affect whether TEMP_PATH is added.
            Theme3dModelParser theme3dModelParser = new Theme3dModelParser(theme3DSdk.getScriptEngine());
            Theme3dModel model = theme3dModelParser.parser(themeCMTFolderPath, null);
            theme3DSdk.setTheme3dModel(model);
        }
        //3: cmt解压后路径
        if (sparseArray.size() > 0) {
            sparseArray.put(ThemeConstants.ThemeType.TEMP_PATH, themeCMTFolderPath);
        }
        return sparseArray;
    }

    public static SparseArray<Object> parseAllThemeConfigs(Context themeContext) {
        SparseArray<Object> sparseArray = null;
        if (themeContext == null) {
            return sparseArray;
        }

        // The styleable map is loaded once and shared by both resource parsers.
        HashMap<String, Object> styleableResources = getStyleableResources(themeContext);

        // Unlike the CMT variant, TEMP_PATH is never added. MIX values here are raw Integer,
        // Float, Boolean, List or HashMap objects rather than tag-info objects.
        sparseArray = new SparseArray<>();
        SparseArray<HashMap<String, ThemeIcon>> iconsMap = parseIcons(themeContext, styleableResources);
        if (iconsMap != null && iconsMap.size() > 0) {
            //1 : SparseArray<HashMap<String, ThemeIcon>>
            sparseArray.put(ThemeConstants.ThemeType.ICON, iconsMap);
        }

        HashMap<String, Object> themeMap = parseThemeConfigs(themeContext, styleableResources);
        if (themeMap != null && themeMap.size() > 0) {
            //2 : HashMap<String,Object>
            sparseArray.put(ThemeConstants.ThemeType.MIX, themeMap);
        }

        return sparseArray;
    }

    /**
     * 解析diy模式下基础数据
     */
    public static SparseArray<Object> parseAllThemeDIYConfig(String themeDirPath) {
        SparseArray<Object> sparseArray = null;
        if (themeDirPath == null) {
            return sparseArray;
        }

        sparseArray = new SparseArray<>();

        // DIY layout: files sit under res/xml of the theme directory. A missing file makes execute
        // return null, and that type is simply left out.
        String iconXMLFile = themeDirPath + "/res/xml/" + ICON_CONFIG_FILE + ".xml";
        SparseArray<HashMap<String, ThemeIcon>> iconsMap = parseDIYIcons(iconXMLFile);
        if (iconsMap != null && iconsMap.size() > 0) {
            //1 : SparseArray<HashMap<String, ThemeIcon>>
            sparseArray.put(ThemeConstants.ThemeType.ICON, iconsMap);
        }


        String configXMLFile = themeDirPath + "/res/xml/" + LAUNCHER_CONFIGS_FILE + ".xml";
        HashMap<String, Object> themeMap = parseDIYConfigs(configXMLFile);
        if (themeMap != null && themeMap.size() > 0) {
            //2 : HashMap<String,Object>
            sparseArray.put(ThemeConstants.ThemeType.MIX, themeMap);
        }

        return sparseArray;
    }

    /**
     * 生成无图标组的主题源数据
     */
    public static SparseArray<Object> generateNoIconGroupThemeConfig(String themeDirPath) {
        // Builds a MIX map holding only a wallpaper entry. For example, a folder named "CMT_x"
        // gives a ThemeCMTTagInfo with the relative path "wallpaper/wallpaper_background.jpg",
        // while any other name gives a DIY raw reference.
        SparseArray<Object> result;
        if (themeDirPath == null) {
            result = null;
        } else {
            result = new SparseArray<>();
            HashMap<String, Object> mix = new HashMap<>();
            ThemeIcon iconTag = null;
            File themeDir = new File(themeDirPath);
            if (themeDir.getName().startsWith(CMT_FOLDER_PREFIX)) {
                iconTag = new ThemeCMTTagInfo(themeDirPath, "wallpaper", "wallpaper/wallpaper_background.jpg");
            } else {
                iconTag = new ThemeDIYTagInfo("wallpaper", "@raw/wallpaper_background");
            }

            mix.put("wallpaper", iconTag);

            result.put(ThemeConstants.ThemeType.MIX, mix);
        }

        return result;
    }

    /**
     * 获取diy的raw图 或者assets文件
     */
    public static InputStream getDIYRawInputStream(String fileAbsolutePath) {
        // Null for a null path or a missing file; otherwise a new stream that the caller must
        // close.
        if (fileAbsolutePath == null) return null;
        File file = new File(fileAbsolutePath);
        if (file.exists()) {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static SparseArray<HashMap<String, ThemeIcon>> parseCMTIcons(final String themeDirPath) {
        // CMT layout reads from the theme folder. The callback captures themeDirPath so that each
        // tag-info can resolve its file path later.
        String iconXMLFile = themeDirPath + "/theme/" + ICON_CONFIG_FILE + ".xml";
        ThemeLocalIconParser themeLocalIconParser = new ThemeLocalIconParser();
        themeLocalIconParser.setThemeLocalParseCallback(new ThemeLocalParserCallback<ThemeIcon>() {
            @Override
            public ThemeIcon parseItem(XmlPullParser parser, String valueName, String nameSpace) {
                return parseCMTIcon(themeDirPath, nameSpace, parser);
            }
        });
        return themeLocalIconParser.execute(iconXMLFile);
    }

    public static HashMap<String, Object> parseCMTConfigs(final String themeDirPath) {
        // The callback returns parseCMTConfig's ThemeCMTTagInfo; ThemeLocalConfigParser then
        // decides where each item is stored.
        String configXMLFile = themeDirPath + "/theme/" + LAUNCHER_CONFIGS_FILE + ".xml";
        ThemeLocalConfigParser themeLocalConfigParser = new ThemeLocalConfigParser();
        themeLocalConfigParser.setThemeLocalParserCallback(new ThemeLocalParserCallback<Object>() {
            @Override
            public Object parseItem(XmlPullParser parser, String valueName, String nameSpace) {
                return parseCMTConfig(themeDirPath, valueName, nameSpace, parser);
            }
        });
        return themeLocalConfigParser.execute(configXMLFile);
    }

    /**
     * 获取图片
     */
    public static Bitmap getThemeBitmapById(Context themeContext, int id) {

        // Null for a null context, a non-positive id, or any decode failure, out-of-memory
        // included, because Throwable is caught.
        Bitmap bitmap = null;
        try {
            if (themeContext != null && id > 0) {
                bitmap = BitmapFactory.decodeResource(themeContext.getResources(), id);
            }
        } catch (Throwable e) {

        }

        return bitmap;
    }

    public static InputStream getRawInputStream(Context themeContext, int id) {
        InputStream result = null;
        // Unlike getThemeBitmapById, nothing is caught, so an unknown id throws
        // Resources.NotFoundException to the caller.
        if (themeContext != null && id > 0) {
            result = themeContext.getResources().openRawResource(id);
        }
        return result;
    }

    /**
     * Accepts the raw Floats stored by the resource parser and tag-info text from the local
     * parsers. For example, 1.5f gives 1.5 and a tag value of "0.8" gives 0.8f. Unparsable text
     * throws NumberFormatException, and null or any other type throws Exception.
     */
    public static float getThemeFloat(Object value) throws Exception {
        float result;
        if (value instanceof Float) {
            result = (Float) value;
        } else if (value instanceof ThemeCMTTagInfo) {
            result = Float.parseFloat(((ThemeCMTTagInfo) value).value);
        } else if (value instanceof ThemeDIYTagInfo) {
            result = Float.parseFloat(((ThemeDIYTagInfo) value).value);
        } else {
            throw new Exception("can not getThemeFloat from:" + value);
        }
        return result;
    }


    /**
     * Tag-info values must be exactly lowercase "true" or "false"; "TRUE" throws. The resource
     * path has already converted its values through Boolean.valueOf.
     */
    public static boolean getThemeBooleanConfig(Object value) throws Exception {
        boolean result;
        if (value instanceof Boolean) {
            result = (Boolean) value;
        } else if (value instanceof ThemeCMTTagInfo) {
            if ("false".equals(((ThemeCMTTagInfo) value).value)) {
                result = false;
            } else if ("true".equals(((ThemeCMTTagInfo) value).value)) {
                result = true;
            } else {
                throw new Exception("can not getThemeBoolean from:" + value);
            }
        } else if (value instanceof ThemeDIYTagInfo) {
            if ("false".equals(((ThemeDIYTagInfo) value).value)) {
                result = false;
            } else if ("true".equals(((ThemeDIYTagInfo) value).value)) {
                result = true;
            } else {
                throw new Exception("can not getThemeBoolean from:" + value);
            }
        } else {
            throw new Exception("can not getThemeBoolean from:" + value);
        }
        return result;
    }


    /**
     * Tag-info values are returned as stored and may be null; other non-String inputs throw.
     */
    public static String getThemeStringConfig(Object value) throws Exception {
        String result;
        if (value instanceof String) {
            result = (String) value;
        } else if (value instanceof ThemeCMTTagInfo) {
            result = ((ThemeCMTTagInfo) value).value;
        } else if (value instanceof ThemeDIYTagInfo) {
            result = ((ThemeDIYTagInfo) value).value;
        } else {
            throw new Exception("can not getThemeString from:" + value);
        }
        return result;
    }

    /**
     * 解密、解压assets里的theme.cmt并解析
     */
    public static SparseArray<Object> parseCMTConfigs(Context themeContext, File themeCMTFolder, Theme3DSdk theme3DSdk) {
        // Opens the theme.cmt asset, decrypts it into the folder, unzips it there, deletes the
        // decrypted archive whatever the unzip result, and then parses. Returns null when the
        // asset is absent or decryption or unzip fails.
        SparseArray<Object> cmt = null;

        InputStream cmtInputStream;
        try {
            cmtInputStream = themeContext.getAssets().open(THEME_CMT_FILE);
        } catch (IOException e) {
            return cmt;
        }

        final String cmtFilePath = themeCMTFolder.getAbsolutePath() + "/" + THEME_CMT_FILE;
        boolean decryptFileSuccess = AesUtil.decryptFile(cmtInputStream, cmtFilePath, "YOUR_AES_KEY", "YOUR_AES_IV");
        if (decryptFileSuccess) {
            boolean bSuccess = unZipFile(cmtFilePath, themeCMTFolder.getAbsolutePath());
            // Deleting before parsing leaves only the extracted files in the folder, and
            // parseCMTThemeConfigs reads only those.
            new File(cmtFilePath).delete();
            if (bSuccess) {
                cmt = parseCMTThemeConfigs(themeCMTFolder, theme3DSdk);
            }
        }
        return cmt;
    }

    public static Bitmap getThemeBitmap(Context themeContext, String group, String key, int targetDensity, SparseArray<Object> themeConfigs) {
        Bitmap result = null;

        // Looks up group then key inside MIX. Only CMT entries are decoded; DIY entries and
        // missing keys give null.
        Object tagValue = getTagInfoFromMIX(group, key, themeConfigs);


        if (tagValue instanceof ThemeCMTTagInfo) {
            result = getThemeCMTBitmap(themeContext, (ThemeCMTTagInfo) tagValue, targetDensity);
        } else if (tagValue instanceof ThemeDIYTagInfo) {
            result = null;
        }
        return result;
    }

    /**
     * 根据cmt标签信息读取图片
     */
    public static Bitmap getThemeCMTBitmap(Context themeContext, ThemeCMTTagInfo themeCMTTagInfo, int targetDensity) {
        // getDrawablePath resolves the tag's value against the theme folder the tag-info was built
        // with.
        String targetPath = themeCMTTagInfo.getDrawablePath();
        return createBitmap(themeContext, targetPath, targetDensity);
    }

    /**
     * 从diy目录下读取图片
     */
    public static Bitmap getThemeDIYBitmap(Context themeContext, ThemeDIYTagInfo themeDIYTagInfo, int targetDensity, String diyThemePath) {
        // For DIY the caller supplies the theme root, and the tag's relative drawable path is
        // joined to it with the platform separator.
        String targetPath = diyThemePath + File.separator + themeDIYTagInfo.getDrawablePath();
        return createBitmap(themeContext, targetPath, targetDensity);
    }


    private static Bitmap createBitmap(Context themeContext, String targetPath, int targetDensity) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inDensity is the density the image was authored for and inTargetDensity the screen's, so
        // BitmapFactory scales the result. For example, a 120 px image authored at 240 dpi decodes
        // to 240 px on a 480 dpi screen.
        options.inDensity = targetDensity;
        options.inTargetDensity = themeContext.getResources().getDisplayMetrics().densityDpi;
        Bitmap bitmap = null;
        try {
            // decodeFile returns null for a missing or undecodable file, and out-of-memory also
            // yields null here.
            bitmap = BitmapFactory.decodeFile(targetPath, options);
        } catch (OutOfMemoryError e) {

        }
        return bitmap;
    }

    /**
     * 获取动态壁纸图片路径
     *
     * @param animeKey      动画名
     */
    public static String getLiveWallpaperImagePath(SparseArray<Object> cmtSourceData, String animeKey) {
        // Live wallpaper frames are kept in the live_images group of MIX, keyed by animation name.
        return getImageFilePath("live_images", animeKey, cmtSourceData);
    }


    public static String getImageFilePath(String group, String key, SparseArray<Object> themeConfigs) {

        String imagePath = null;

        // Expects CMT source data: any non-null entry is cast to ThemeCMTTagInfo.
        Object tagObject = getTagInfoFromMIX(group, key, themeConfigs);
        if (tagObject != null) {
            ThemeCMTTagInfo themeCMTTagInfo = (ThemeCMTTagInfo) tagObject;
            imagePath = themeCMTTagInfo.getDrawablePath();
        }
        return imagePath;
    }


    public static Object getTagInfoFromMIX(String group, String key, SparseArray<Object> themeConfigs) {
        return getTagInfo(group, key, themeConfigs, ThemeConstants.ThemeType.MIX);
    }

    /**
     * 通用获取方法
     *
     * @param type          1 ：icons 2 mix
     */
    public static Object getTagInfo(String group, String key, SparseArray<Object> themeConfigs, int type) {
        // Two-level lookup: themeConfigs.get(type) must be a HashMap, its group entry another
        // HashMap, and then key is read. Any other shape returns null. themeConfigs must not be
        // null.
        Object tagValue = null;
        Object tempObject = themeConfigs.get(type);
        if (tempObject instanceof HashMap) {
            HashMap<String, Object> hashMap = (HashMap<String, Object>) tempObject;
            tempObject = hashMap.get(group);
            if (tempObject instanceof HashMap) {
                hashMap = (HashMap<String, Object>) tempObject;
                tagValue = hashMap.get(key);
            }
        }

        return tagValue;
    }


    /* ***************************************************
     * 参数说明
     * zipFilePath：要解压的文件
     * targetFolderPath：解压目标目录
     * ***************************************************/
    public static boolean unZipFile(String zipFilePath, String targetFolderPath) {
        // Returns true only when every entry is handled without an exception. On failure, files
        // written so far remain in the folder.
        boolean result = false;
        try {
            // A plain file at the target path is deleted and a missing directory is created. An
            // existing directory is kept, so extraction overwrites in place.
            File targetFolder = createFile(targetFolderPath);
            String absolutePath = targetFolder.getAbsolutePath();
            absolutePath = absolutePath + File.separator;
            // The trailing separator keeps a sibling such as "/x/cmt2/..." from matching the base
            // "/x/cmt/".
            String canonicalBase = targetFolder.getCanonicalPath() + File.separator;

            ZipFile zfile = new ZipFile(zipFilePath);
            Enumeration zList = zfile.entries();
            ZipEntry ze = null;
            byte[] buf = new byte[1024];
            while (zList.hasMoreElements()) {
                ze = (ZipEntry) zList.nextElement();
                // Entries whose resolved location falls outside the target folder, for example
                // "../a.png", are skipped without failing the unzip.
                if (!new File(absolutePath + ze.getName()).getCanonicalPath().startsWith(canonicalBase)) {
                    continue;
                }
                // Directory entries only create directories. File entries get their parents from
                // getRealFileName, so archives without explicit directory entries still extract.
                if (ze.isDirectory()) {
                    String dirstr = absolutePath + ze.getName();
                    File f = new File(dirstr);
                    f.mkdirs();
                    continue;
                }
                File file = getRealFileName(absolutePath, ze.getName());
                OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
                InputStream is = new BufferedInputStream(zfile.getInputStream(ze));
                int readLen = 0;
                // Copies in 1 KB chunks until read returns -1, then closes both streams before the
                // next entry.
                while ((readLen = is.read(buf, 0, 1024)) != -1) {
                    os.write(buf, 0, readLen);
                }
                is.close();
                os.close();
            }
            result = true;
            zfile.close();

        } catch (Exception e) {
        }
        return result;
    }

    private static File createFile(String file) {
        File fileObject = new File(file);
        if (fileObject.isFile()) {
            fileObject.delete();
        } else if (!fileObject.exists()) {
            fileObject.mkdirs();
        }
        return fileObject;
    }

    /**
     * Splits the entry name on "/" and re-decodes each segment's ISO-8859-1 bytes as GB2312, then
     * creates the parent directories and returns the file for the last segment. For example,
     * "theme/icons/a.png" creates baseDir/theme/icons and returns baseDir/theme/icons/a.png.
     */
    private static File getRealFileName(String baseDir, String absFileName){
        String[] dirs = absFileName.split("/");
        File ret = new File(baseDir);
        if (dirs.length >= 1) {
            String substr = null;
            for (int i = 0; i < dirs.length - 1; i++) {
                substr = dirs[i];
                try {
                    substr = new String(substr.getBytes("8859_1"), "GB2312");
                } catch (UnsupportedEncodingException e) {
                }
                ret = new File(ret, substr);

            }
            if (!ret.exists())
                ret.mkdirs();
            substr = dirs[dirs.length - 1];
            try {
                substr = new String(substr.getBytes("8859_1"), "GB2312");
            } catch (UnsupportedEncodingException e) {
            }
            ret = new File(ret, substr);
        }
        return ret;
    }


    /**
     * Local counterpart of parseIcons. The type comes from the first attribute of each icons tag,
     * and items are built by the callback.
     */
    public static class ThemeLocalIconParser extends ThemeLocalXMLParser<SparseArray<HashMap<String, ThemeIcon>>> {

        private int currentType = -1;

        /**
         * Captured once and used for every later attribute lookup, so all attributes must share
         * that namespace.
         */
        private String nameSpace;//namespace

        private ThemeLocalParserCallback<ThemeIcon> mThemeLocalParserCallback;

        @Override
        public boolean onStartParse(XmlPullParser parser, String firstTag) {
            boolean parse = false;
            if (TAG_ICONS_FIRST_ELEMENT.equals(firstTag)) {
                result = new SparseArray<>();
                parse = true;
            }
            return parse;
        }

        @Override
        public void onParse(XmlPullParser parser, String tag) {

            if (TAG_ICONS.equals(tag)) {
                if (nameSpace == null) {
                    nameSpace = parser.getAttributeNamespace(0);
                }

                // The type is the value of the first attribute, whatever its name, so it must be
                // written first; for example, a first attribute of "3" makes the following icons
                // type 3. Non-numeric text throws and execute ends the parse.
                currentType = Integer.parseInt(parser.getAttributeValue(0));

            } else if (TAG_ICON.equals(tag) && currentType != -1) {

                ThemeIcon themeIcon = null;
                if (mThemeLocalParserCallback != null) {
                    themeIcon = mThemeLocalParserCallback.parseItem(parser, TYPE_CONFIG_DRAWABLE, nameSpace);
                }

                // Items are null when no callback is set, and they are skipped.
                if (themeIcon != null) {
                    themeIcon.type = currentType;
                    HashMap<String, ThemeIcon> dataMap = result.get(themeIcon.type);
                    if (dataMap == null) {
                        dataMap = new HashMap<>();
                        result.put(themeIcon.type, dataMap);
                    }
                    dataMap.put(themeIcon.name, themeIcon);

                }
            }
        }

        @Override
        public void onEndParse() {

        }

        public void setThemeLocalParseCallback(ThemeLocalParserCallback<ThemeIcon> callBack) {
            this.mThemeLocalParserCallback = callBack;
        }
    }

    /**
     * Model tags are stored directly as tag-info or open a nested container. The tags that follow
     * attach to the current model through currentModelName.
     */
    public static class ThemeLocalConfigParser extends ThemeLocalXMLParser<HashMap<String, Object>> {

        private String currentModelName;

        private ThemeLocalParserCallback<ThemeIcon> mThemeLocalParserCallback;

        private String nameSpace;//namespace

        @Override
        public boolean onStartParse(XmlPullParser parser, String firstTag) {
            boolean parse = false;
            if (TAG_THEME_CONFIGS_FIRST_ELEMENT.equals(firstTag)) {
                result = new HashMap<>();
                parse = true;
            }
            return parse;
        }

        @Override
        public void onParse(XmlPullParser parser, String tag) {

            //start parse
            if (TAG_MODEL.equals(tag)) {
                ThemeIcon themeConfig = null;

                // Taken from the first attribute of the first model tag and reused for every later
                // item.
                if (nameSpace == null) {
                    nameSpace = parser.getAttributeNamespace(0);
                }

                if (mThemeLocalParserCallback != null) {
                    themeConfig = mThemeLocalParserCallback.parseItem(parser, TYPE_CONFIG_DRAWABLE, nameSpace);
                }

                if (themeConfig != null) {

                    currentModelName = themeConfig.name;

                    //嵌套功能数据不直接存入
                    if (themeConfig.name != null && (
                            "weather".equals(themeConfig.name)
                                    || "menu".equals(themeConfig.name)
                                    || "pageindicator".equals(themeConfig.name)
                                    || "alert_widget_weather".equals(themeConfig.name)
                                    || "shortcutbar".equals(themeConfig.name)
                                    || "search".equals(themeConfig.name)
                                    || "iconbg_list".equals(themeConfig.name)
                                    || "sounds".equals(themeConfig.name)
                                    || "3d_model".equals(themeConfig.name)
                                    || "live_images".equals(themeConfig.name)
                    )) {

                    } else {
                        result.put(themeConfig.name, themeConfig);
                    }


                    // The ThemeSounds container is created when the sounds model tag itself is
                    // read, taking its tone sequence from the model's value for CMT. It is created
                    // only once, so a repeated sounds model keeps the first one.
                    if (themeConfig.name != null && "sounds".equals(themeConfig.name)) {
                        ThemeSounds value = (ThemeSounds) result.get(themeConfig.name);
                        if (value == null) {
                            ThemeSounds themeSounds = new ThemeSounds();
                            themeSounds.setName(themeConfig.name);
                            if (themeConfig instanceof ThemeCMTTagInfo) {
                                themeSounds.setToneSequence(((ThemeCMTTagInfo) themeConfig).value);
                            }
                            result.put(themeConfig.name, themeSounds);
                        }
                    }
                }
            } else if (("weather".equals(currentModelName) ||
                    "menu".equals(currentModelName) ||
                    "pageindicator".equals(currentModelName) ||
                    "shortcutbar".equals(currentModelName) ||
                    "alert_widget_weather".equals(currentModelName) ||
                    "search".equals(currentModelName) ||
                    "live_images".equals(currentModelName)) && TAG_ICON.equals(tag)) {

                ThemeIcon themeIcon = null;
                if (mThemeLocalParserCallback != null) {
                    themeIcon = mThemeLocalParserCallback.parseItem(parser, TYPE_CONFIG_DRAWABLE, nameSpace);
                }
                HashMap<String, ThemeIcon> dataMap = (HashMap<String, ThemeIcon>) result.get(currentModelName);
                if (dataMap == null) {
                    dataMap = new HashMap<>();
                    result.put(currentModelName, dataMap);
                }
                dataMap.put(themeIcon.name, themeIcon);
            } else if ("iconbg_list".equals(currentModelName) && TAG_ICON.equals(tag)) {//多选图标
                ThemeIcon themeIcon = null;
                if (mThemeLocalParserCallback != null) {
                    themeIcon = mThemeLocalParserCallback.parseItem(parser, TYPE_CONFIG_DRAWABLE, nameSpace);
                }
                // The list keeps document order and duplicates.
                List<ThemeIcon> dataList = (List<ThemeIcon>) result.get("iconbg_list");
                if (dataList == null) {
                    dataList = new ArrayList<>();
                    result.put("iconbg_list", dataList);
                }
                dataList.add(themeIcon);
            } else if ("sounds".equals(currentModelName) && TAG_AUDIO.equals(tag)) {
                ThemeIcon themeIcon = null;
                if (mThemeLocalParserCallback != null) {
                    themeIcon = mThemeLocalParserCallback.parseItem(parser, TYPE_CONFIG_AUDIO, nameSpace);
                }
                ThemeSounds themeSounds = (ThemeSounds) result.get(currentModelName);

                // Makes sure the container exists before audio is appended, in case no sounds
                // model tag has created it yet.
                if (themeSounds == null) {
                    themeSounds = new ThemeSounds();
                    themeSounds.setName(currentModelName);
                    if (themeIcon instanceof ThemeCMTTagInfo) {
                        themeSounds.setToneSequence(((ThemeCMTTagInfo) themeIcon).value);
                    }

                    result.put(currentModelName, themeSounds);
                }

                // Each audio item becomes a ThemeAudio holding its name, raw value and resolved
                // path, appended in document order.
                if (themeIcon instanceof ThemeCMTTagInfo) {
                    ThemeAudio themeAudio = new ThemeAudio(themeIcon.name, ((ThemeCMTTagInfo) themeIcon).value, ((ThemeCMTTagInfo) themeIcon).getDrawablePath());
                    themeSounds.getAudioList().add(themeAudio);
                } else if (themeIcon instanceof ThemeDIYTagInfo) {
                    ThemeAudio themeAudio = new ThemeAudio(themeIcon.name, ((ThemeDIYTagInfo) themeIcon).value, ((ThemeDIYTagInfo) themeIcon).getDrawablePath());
                    themeSounds.getAudioList().add(themeAudio);
                }
            } else if ("3d_model".equals(currentModelName)) {
                ThemeIcon themeIcon = null;
                if (mThemeLocalParserCallback != null) {
                    themeIcon = mThemeLocalParserCallback.parseItem(parser, TYPE_CONFIG_DRAWABLE, nameSpace);
                }
                HashMap<String, ThemeIcon> dataMap = (HashMap<String, ThemeIcon>) result.get(currentModelName);
                if (dataMap == null) {
                    dataMap = new HashMap<>();
                    result.put("3d_model", dataMap);
                }
                dataMap.put(themeIcon.name, themeIcon);
            } else {
                ThemeIcon themeConfig = null;

                if (mThemeLocalParserCallback != null) {
                    themeConfig = mThemeLocalParserCallback.parseItem(parser, TYPE_CONFIG_DRAWABLE, nameSpace);
                }

                Object model = result.get(currentModelName);
                HashMap<String, ThemeIcon> dataMap;
                if (model instanceof HashMap && model != null) {
                    dataMap = (HashMap<String, ThemeIcon>) model;
                } else {
                    dataMap = new HashMap<>();
                    result.put(currentModelName, dataMap);
                }
                dataMap.put(themeConfig.name, themeConfig);
            }

        }

        @Override
        public void onEndParse() {

        }

        /**
         * The raw parameter type lets both the DIY ThemeIcon callbacks and the CMT Object callback
         * be set.
         */
        public void setThemeLocalParserCallback(ThemeLocalParserCallback themeLocalParserCallback) {
            this.mThemeLocalParserCallback = themeLocalParserCallback;
        }

        @Override
        public HashMap<String, Object> execute(String localFilePath) {
            return super.execute(localFilePath);
        }
    }
}
