/*
 * Collects string keys and int codes shared by theme code: intent extra names, the DIY config file
 * and its keys, and resource keys for theme parts. It also holds icon names for weather, shortcut
 * bar, alert widget, search widget, menu and page indicator assets, names of 3D models and
 * textures, and int codes for icon and theme types. Everything is a compile-time constant, and it
 * is the string values, not the field names, that must match names stored elsewhere.
 */
package com.engine.parser.lib.theme;

public class ThemeConstants {
    public static final String THEME_BASE_PACKAGE = "com.telbenex.launcher.theme.base";
    /**
     * Most extra values repeat the field name without the EXTRA_ prefix, but EXTRA_PACKAGE maps to
     * "PACKAGE_NAME", so use the constants rather than rebuilding the strings.
     */
    public static final String EXTRA_FROM_DIY_THEME = "FROM_DIY_THEME";
    public static final String EXTRA_EXIT_AFTER_APPLY_THEME = "EXIT_AFTER_APPLY_THEME";
    public static final String EXTRA_IS_USING_ONLINE_WALLPAPER = "IS_USING_ONLINE_WALLPAPER"; 
    public static final String EXTRA_PACKAGE = "PACKAGE_NAME";
    public static final String DONOT_SHOW_LAUNCHER = "DONOT_SHOW_LAUNCHER";
    public static final String EXTRA_NO_ICON_GROUP = "NO_ICON_GROUP";

    /**
     * DIY
     */
    public static interface DiyConfig {
        /**
         * A config file name plus two keys inside it; the key values are camelCase strings whose
         * spelling does not follow the field names.
         */
        public static final String FILE_NAME = "diy.config";
        public static final String CONFIG_IS_LOACAL_DIY = "isLocalDiy";
        public static final String CONFIG_IS_USING_ONLINE_WALLPAPER = "isUsingOnLineWallpaper";
    }

    /**
     * Theme resource keys
     */
    public static interface MODEL {
        public static final String THEME_DIY_VERSION = "CMLAUNCHER_THEME_VERSION";
        public static final String PAGE_INDICATOR = "pageindicator";
        public static final String WALLPAPER = "wallpaper";
        public static final String ICONHIGHLIGHT = "iconhighlight";
        public static final String CLEANBG = "clean_bg";
        public static final String CLEANSCALE = "clean_scale";
        public static final String SOUNDS = "sounds";
        public static final String FOLDER_MIDDLE = "folder_middle";
        public static final String FOLDER_SECONDTOP = "folder_secondtop";
        public static final String FOLDER_BG = "folder_bg";
        public static final String FOLDER_OFFSETY = "folder_offsety";
        public static final String MENU = "menu";
        public static final String SEARCH_WIDGET = "search";
        public static final String WEATHER = "weather";
        public static final String SHORTCUT_BAR = "shortcutbar";
        public static final String THEME_3D_MODEL = "3d_model";
        public static final String THEME_LIVE_IMAGES = "live_images";
        public static final String ALERT_WIDGET_WEATHER = "alert_widget_weather";
        public static final String SINGLE_BG = "single_bg";
        public static final String ICONBG = "iconbg";
        public static final String ICONBG_LIST = "iconbg_list";
        public static final String FOLDER_PADDING = "folder_padding";

        public static final String ICONMASK = "iconmask";
        public static final String CHANGEWP_BG = "changewp_bg";
        public static final String CHANGEWP_ARROW = "changewp_arrow";
        public static final String CHANGEWP_COLOR = "changewp_color";
        public static final String FOLDER = "folder";
        public static final String SINGLE_WALLPAPER = "single_wallpaper";
        /**
         * The values of TEXTURE_CHARTLET and OVERLAY_COLOR end in "_new", which the field names do
         * not show.
         */
        public static final String TEXTURE_CHARTLET = "texture_chartlet_new";
        public static final String SCREEN_EFFECT = "screen_effect";
        public static final String OVERLAY_COLOR = "overlay_color_new";
        public static final String ICON_CROP_PADDING = "icon_crop_padding";

    }

    public static interface ThemeWeatherIconName {
        public static final String ICON_NAME_QING_NIGHT_UPGRADE = "qing_night_upgrade";
        public static final String ICON_NAME_QING_UPGRADE = "qing_upgrade";
        public static final String ICON_NAME_YU_UPGRADE = "yu_upgrade";
        public static final String ICON_NAME_FENG_UPGRADE = "feng_upgrade";
        /**
         * This value has no "_upgrade" suffix, unlike the other weather names in this group.
         */
        public static final String ICON_NAME_JUFENG_UPGRADE = "jufeng";
        public static final String ICON_NAME_LEIYU_UPGRADE = "leiyu_upgrade";
        public static final String ICON_NAME_DUOYUN_NIGHT_UPGRADE = "duoyun_night_upgrade";
        public static final String ICON_NAME_WU_NIGHT_UPGRADE = "wu_night_upgrade";
        public static final String ICON_NAME_YUJIAXUE_UPGRADE = "yujiaxue_upgrade";
        public static final String ICON_NAME_YIN_UPGRADE = "yin_upgrade";
        public static final String ICON_NAME_XUE_UPGRADE = "xue_upgrade";
        public static final String ICON_NAME_DUOYUN_UPGRADE = "duoyun_upgrade";
        public static final String ICON_NAME_WU_UPGRADE = "wu_upgrade";
        /**
         * Same string as ThemeSearchWidgetIconName.ICON_NAME_BACKGROUND, so the string alone
         * cannot tell the two apart.
         */
        public static final String ICON_NAME_BACKGROUND = "background";
    }

    public static interface ThemeShortcutBarIconName {
        public static final String ICON_NAME_DATA = "data";
        public static final String ICON_NAME_WIFI = "wifi";
        public static final String ICON_NAME_TORCH = "torch";
        public static final String ICON_NAME_ALL = "all";
        public static final String ICON_NAME_MORE = "more";
    }

    public static interface ThemeAlertWidgetIconName {
        /**
         * All alert widget names share the prefix "alert_clock_widget_"; the water names are
         * numbered 0 to 2.
         */
        public static final String ICON_NAME_SHIP = "alert_clock_widget_ship";
        public static final String ICON_NAME_WATER_0 = "alert_clock_widget_water_0";
        public static final String ICON_NAME_WATER_1 = "alert_clock_widget_water_1";
        public static final String ICON_NAME_WATER_2 = "alert_clock_widget_water_2";
        public static final String ICON_NAME_LIGHTHOUSE_DAY = "alert_clock_widget_lighthouse_day";
        public static final String ICON_NAME_LIGHTHOUSE_NIGHT = "alert_clock_widget_lighthouse_night";
    }

    public static interface ThemeSearchWidgetIconName {
        public static final String ICON_NAME_BALLOON_BACKGROUND = "balloon_background";
        public static final String ICON_NAME_BACKGROUND = "background";
        public static final String ICON_NAME_BUTTON = "button";
    }

    /**
     * Menu icon names
     */
    public static interface ThemeMenuIconName {
        /**
         * Each value is the lowercase form of the field name after ICON_NAME_.
         */
        public static final String ICON_NAME_SET_WALLPAPER = "set_wallpaper";
        public static final String ICON_NAME_ADD_WIDGET = "add_widget";
        public static final String ICON_NAME_NEW_FOLDER = "new_folder";
        public static final String ICON_NAME_DESKTOP_SETTING = "desktop_setting";
        public static final String ICON_NAME_SYS_SETTING = "sys_setting";
        public static final String ICON_NAME_FEEDBACK = "feedback";
        public static final String ICON_NAME_SCORE = "score";
    }

    /**
     * Theme PageIndicator IconName
     */
    public static interface ThemePageIndicatorIconName {
        /**
         * The base names add, current and default come with suffixed variants: add has "_white",
         * "_black" and "_inverse", while current and default have "_inverse".
         */
        public static final String ICON_NAME_ADD= "add";
        public static final String ICON_NAME_ADD_WHITE= "add_white";
        public static final String ICON_NAME_ADD_BLACK= "add_black";
        public static final String ICON_NAME_ADD_INVERSE= "add_inverse";
        public static final String ICON_NAME_CURRENT = "current";
        public static final String ICON_NAME_CURRENT_INVERSE = "current_inverse";
        public static final String ICON_NAME_DEFAULT = "default";
        public static final String ICON_NAME_DEFAULT_INVERSE = "default_inverse";
    }

    /**
     * Theme 3D Models
     */
    public static interface Theme3DModel {
        // model
        public static final String MODEL_LIGHT_RAY = "model_light_ray";
        /**
         * Model names begin with "model_" and texture names end in "_texture".
         */
        public static final String MODEL_WALL = "model_wall";
        public static final String MODEL_DOCK = "model_dock";

        // texture
        public static final String LIGHT_RAY_TEXTURE = "light_ray_texture";
        /**
         * The value "inner_texture" does not follow the field name; the value is what has to
         * match.
         */
        public static final String INSIDE_BALL_TEXTURE = "inner_texture";
        public static final String OUTSIDE_BALL_TEXTURE = "outer_ball_texture";
        public static final String WALL_TEXTURE = "wall_texture";
        public static final String DOCK_TEXTURE = "dock_texture";
        public static final String EARTH_TEXTURE = "earth_texture";
        public static final String DOCK_BOTTOM_TEXTURE = "dock_bottom_texture";
        public static final String LIGHT_BG_TEXTURE = "light_bg_texture";
        public static final String LIGHT_TAIL_TEXTURE = "light_tail_texture";
    }

    public static interface IconType {
        /**
         * Three distinct codes 0, 1 and 2; an int left at its default of 0 compares equal to
         * SYSTEM_ICON.
         */
        public static final int SYSTEM_ICON = 0;        
        
        public static final int NORMAL_ICON = 1; 
        
        public static final int CUSTOM_ICON = 2; 
    }
    
    public static interface ThemeType {
        /**
         * Codes start at 1, so an int left at 0 matches no theme type.
         */
        public static final int ICON = 1;
        public static final int MIX = 2;
        public static final int TEMP_PATH = 3;
        public static final int THEME_3D_MODEL = 4;
    }
}
