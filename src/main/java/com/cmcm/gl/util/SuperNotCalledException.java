/*
 * Unchecked Android runtime exception that only carries the message it is given.
 */
package com.cmcm.gl.util;

import android.util.AndroidRuntimeException;

public final class SuperNotCalledException extends AndroidRuntimeException {
	public SuperNotCalledException(String msg) {
        super(msg);
    }
}
