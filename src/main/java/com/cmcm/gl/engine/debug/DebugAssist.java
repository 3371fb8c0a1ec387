/*
 * Holds no state; the constructor ignores the Engine it receives.
 */
package com.cmcm.gl.engine.debug;

import com.cmcm.gl.engine.Engine;

public class DebugAssist {

    public DebugAssist(Engine engine) {
    }

}
