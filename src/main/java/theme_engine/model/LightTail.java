/*
 * Node that create fills from the current tag's attributes and adds as a child of the parent.
 */
package theme_engine.model;

import org.xmlpull.v1.XmlPullParser;

public class LightTail extends Theme3dModel{
	
	private LightTail(){}

	public static LightTail create(XmlPullParser xpp,Theme3dModel parent){
		LightTail model=new LightTail();
		
		model.init(xpp, model, parent);
		
		return model;
	}


}
