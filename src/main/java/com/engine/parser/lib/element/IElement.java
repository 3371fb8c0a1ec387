/*
 * Lets an element collect scene objects and later release them.
 */
package com.engine.parser.lib.element;

import com.engine.parser.lib.widget.SceneObject;

public interface IElement {
    public void addObject(SceneObject object);
    public void recycle();
}
