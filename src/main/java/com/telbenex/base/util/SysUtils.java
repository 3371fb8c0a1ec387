package com.telbenex.base.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SysUtils {

    /**
     * MemTotal of /proc/meminfo, in kB; 0 when it can't be read.
     */
    public static long amountOfPhysicalMemoryKB() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    return Long.parseLong(line.replaceAll("\\D+", ""));
                }
            }
        } catch (IOException e) {
        } catch (NumberFormatException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return 0;
    }
}
