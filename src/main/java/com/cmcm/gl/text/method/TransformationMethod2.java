/*
 * Adds one boolean setter, setLengthChangesAllowed, to the TransformationMethod contract.
 */
package com.cmcm.gl.text.method;

public interface TransformationMethod2 extends TransformationMethod {
    void setLengthChangesAllowed(boolean allowed);
}
