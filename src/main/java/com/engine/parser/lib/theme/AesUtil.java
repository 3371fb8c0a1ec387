/*
 * decryptFile only closes the stream it is given, ignores any IOException from close, and always
 * returns false; the caller must not use in afterwards.
 */
package com.engine.parser.lib.theme;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decrypts the theme archive (assets/theme.cmt). Its key is not part of this program, and
 * ThemeConfigUtil passes placeholders, so there is no decoder here: decryptFile reports failure
 * and writes nothing, and parseCMTConfigs takes its failure path. Themes are read from unpacked
 * theme folders instead (ThemeConfigUtil.parseCMTThemeConfigs).
 */
public class AesUtil {

    public static boolean decryptFile(InputStream in, String outFilePath, String key, String iv) {
        try {
            in.close();
        } catch (IOException e) {
        }
        return false;
    }
}
