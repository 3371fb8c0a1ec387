/*
 * Model node made by create, which copies the tag's attributes and then adds the node as a child
 * of the parent.
 */
package theme_engine.model;

import org.xmlpull.v1.XmlPullParser;

public class ElementEffectCore extends Theme3dModel{

	private ElementEffectCore(){}

	public static ElementEffectCore create(XmlPullParser xpp,Theme3dModel parent){
		ElementEffectCore model=new ElementEffectCore();
		
		model.init(xpp, model, parent);
		
		return model;
	}
	

}
