/*
 * getFileMD5String opens the file, passes the stream to getStreamMD5 and always closes it.
 * getStreamMD5 feeds the stream to an MD5 digest in 8 KB chunks and formats the 16-byte result.
 */
package com.telbenex.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits; null when the data can't be read.
 */
public class MD5Util {

    public static String getFileMD5String(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return getStreamMD5(in);
        } catch (IOException e) {
            // A missing or unreadable file gives null rather than an exception.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Reads in to its end; the caller closes it.
     */
    public static String getStreamMD5(InputStream in) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Only the bytes actually read are fed in, since the last chunk may be short.
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // The & 0xff turns a negative byte such as -1 into 255, so it prints as ff and not
                // as a sign-extended value.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to support MD5, so this path is not expected to be
            // taken.
            return null;
        }
    }
}
