/*
 * Contract for recording one behavior event, flagged as a click or not, under a module.
 */
package com.telbenex.base.userbehavior;

public interface UserBehaviorLog {
    public void log(boolean isClick, String logModule, String[] logKeys);
}
