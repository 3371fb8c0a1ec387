/*
 * Turns a module name and alternating key/value strings into one query-style string. It reports
 * that string through the infoc instance that MainApplication registers in onCreate. The static
 * onClick routes every call through one shared instance of the UserBehaviorLog interface.
 */
package com.telbenex.launcher.theme.base.userbehavior;

import com.cm.kinfoc.base.InfocCommonBase;
import com.telbenex.base.userbehavior.UserBehaviorLog;

/**
 * The app's behaviour events: onClick forms one event of a module and hands it to the log, which
 * reports it through infoc as one row of the module's table.
 */
public class UserBehaviorManagerNew implements UserBehaviorLog {

    private static final UserBehaviorLog sLog = new UserBehaviorManagerNew();

    /**
     * keyValues: key, value, key, value, ...
     */
    public static void onClick(boolean isClick, String module, String... keyValues) {
        sLog.log(isClick, module, keyValues);
    }

    /**
     * Sends "key=value&key=value" to the registered infoc instance; nothing is sent before one is
     * registered.
     */
    @Override
    public void log(boolean isClick, String logModule, String[] logKeys) {
        InfocCommonBase infoc = InfocCommonBase.getInstance();
        if (infoc == null) {
            return;
        }
        StringBuilder data = new StringBuilder();
        // Pairs are read two at a time, and an odd trailing key has no value and is dropped:
        // ("a","1","b") gives "a=1". Keys and values are appended as they are, unescaped.
        for (int i = 0; i + 1 < logKeys.length; i += 2) {
            if (data.length() > 0) {
                data.append('&');
            }
            data.append(logKeys[i]).append('=').append(logKeys[i + 1]);
        }
        infoc.reportData(logModule, data.toString());
    }
}
