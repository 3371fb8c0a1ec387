/*
 * Exercises ThemeConfigUtil's readers against real folders: the unpacked sample theme, a
 * hand-written DIY resource tree in a temporary folder, and the installed-theme path through the
 * application context. Each parser returns a SparseArray keyed by small integers. Key 1 holds
 * icons grouped by type and then by name, key 2 a name-to-value config map, and key 3 the theme's
 * root path. Missing input yields null, and the CMT archive reader is shown to write nothing into
 * the folder it is given.
 */
package com.engine.parser.lib.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.engine.parser.lib.Theme3DSdk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeConfigUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsAnUnpackedThemeFolder() {
        Application app = RuntimeEnvironment.getApplication();
        File sample = new File("src/main/assets/theme_sample");
        // Built with no resource callback; parsing hands the sample's 3D model to this SDK, and
        // buildEffect below consumes it.
        Theme3DSdk sdk = new Theme3DSdk(app, null);
        SparseArray<Object> configs = ThemeConfigUtil.parseCMTThemeConfigs(sample, sdk);

        // Key 3 holds the absolute path of the parsed folder.
        assertEquals(sample.getAbsolutePath(), configs.get(3));
        // icons by type, then by name
        assertTrue(new File(((ThemeCMTTagInfo) ((SparseArray<HashMap<String, Object>>) configs.get(1)).get(0).get("wallpaper"))
                .getDrawablePath()).exists());
        // A live wallpaper image resolves by bare name to theme/live_images/<name>.png under the
        // root. An unknown name gives null, not a path to a missing file.
        String orange = ThemeConfigUtil.getLiveWallpaperImagePath(configs, "sample_orange");
        assertEquals(new File(sample, "theme/live_images/sample_orange.png").getAbsolutePath(), orange);
        assertNull(ThemeConfigUtil.getImageFilePath("live_images", "missing", configs));
        // drawn for density 320: Robolectric's mdpi halves the 16 pixels
        Bitmap particle = ThemeConfigUtil.getThemeBitmap(app, "3d_model", "particle", 320, configs);
        // The source is 16 pixels wide. At Robolectric's default mdpi (160), asking for density
        // 320 scales by 160/320, giving 8.
        assertEquals(8, particle.getWidth());
        // the model went to the SDK, so it builds
        assertTrue(sdk.buildEffect(false));
        sdk.destory();

        // A folder that doesn't exist gives null; a null SDK is accepted.
        assertNull(ThemeConfigUtil.parseCMTThemeConfigs(new File(folder.getRoot(), "missing"), null));
        // the encrypted archive: none in the app's assets, so nothing is parsed or written
        assertNull(ThemeConfigUtil.parseCMTConfigs(app, folder.getRoot(), null));
        assertEquals(0, folder.getRoot().list().length);
    }

    @Test
    public void readsDiyFoldersAndInstalledThemes() throws Exception {
        // Lays out the res/xml files a DIY folder uses. The attributes sit in an arbitrary
        // namespace URI and are still read.
        File xml = new File(folder.getRoot(), "res/xml");
        xml.mkdirs();
        Files.write(new File(xml, "app_theme_icons.xml").toPath(), ("<themeIcons xmlns:a=\"urn:a\">"
                + "<icons a:type=\"2\"><icon a:icon_name=\"dialer\" a:icon=\"@drawable/dialer\"/></icons></themeIcons>")
                .getBytes(StandardCharsets.UTF_8));
        // A model element with no value opens a group that the following elements fill: bg1 goes
        // into iconbg_list and click into sounds.
        Files.write(new File(xml, "launcher_theme_config.xml").toPath(), ("<themeConfigs xmlns:a=\"urn:a\">"
                + "<model a:config_name=\"single_bg\" a:config_value=\"true\"/>"
                + "<model a:config_name=\"wallpaper\" a:config_drawable=\"@drawable/wall\"/>"
                + "<model a:config_name=\"iconbg_list\"/><icon a:config_name=\"bg1\" a:config_drawable=\"@drawable/bg1\"/>"
                + "<model a:config_name=\"sounds\"/><audio a:config_name=\"click\" a:config_audio=\"@raw/harbor_click\"/>"
                + "</themeConfigs>").getBytes(StandardCharsets.UTF_8));
        SparseArray<Object> configs = ThemeConfigUtil.parseAllThemeDIYConfig(folder.getRoot().getPath());

        ThemeDIYTagInfo dialer = (ThemeDIYTagInfo) ((SparseArray<HashMap<String, ThemeIcon>>) configs.get(1)).get(2).get("dialer");
        // DIY drawable references become res/drawable-xhdpi/<name>.png, relative to the folder
        // rather than absolute.
        assertEquals("res/drawable-xhdpi/dialer.png", dialer.getDrawablePath());
        HashMap<String, Object> mix = (HashMap<String, Object>) configs.get(2);
        // The string "true" from config_value reads back as a boolean config.
        assertTrue(ThemeConfigUtil.getThemeBooleanConfig(mix.get("single_bg")));
        assertEquals("res/drawable-xhdpi/wall.png", ((ThemeDIYTagInfo) mix.get("wallpaper")).getDrawablePath());
        assertEquals("bg1", ((List<ThemeIcon>) mix.get("iconbg_list")).get(0).name);
        ThemeAudio click = ((ThemeSounds) mix.get("sounds")).getAudioList().get(0);
        assertEquals("click", click.getName());
        // Audio references keep their raw @raw/ form, unlike drawables.
        assertEquals("@raw/harbor_click", click.getAudio());
        // DIY configs carry no root path under key 3.
        assertNull(configs.get(3));

        // a folder with no icon groups gets only its wallpaper
        HashMap<String, Object> unpacked = (HashMap<String, Object>) ThemeConfigUtil.generateNoIconGroupThemeConfig("/t/CMT_x").get(2);
        assertEquals("/t/CMT_x/theme/wallpaper/wallpaper_background.jpg", ((ThemeCMTTagInfo) unpacked.get("wallpaper")).getDrawablePath());
        HashMap<String, Object> diy = (HashMap<String, Object>) ThemeConfigUtil.generateNoIconGroupThemeConfig("/t/x").get(2);
        assertEquals("res/raw/wallpaper_background.png", ((ThemeDIYTagInfo) diy.get("wallpaper")).getRawPath());

        // An installed theme is read through its package's R$styleable and xml resources; the
        // app carries neither, so its own context yields an empty result.
        SparseArray<Object> installed = ThemeConfigUtil.parseAllThemeConfigs(RuntimeEnvironment.getApplication());
        assertNotNull(installed);
        assertEquals(0, installed.size());
        // A null context gives null rather than an empty array.
        assertNull(ThemeConfigUtil.parseAllThemeConfigs(null));
    }
}
