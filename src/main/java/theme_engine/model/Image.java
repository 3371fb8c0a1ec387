/*
 * Image node built by create from the current tag's attributes and linked under the parent.
 */
package theme_engine.model;

import org.xmlpull.v1.XmlPullParser;

public class Image extends Theme3dModel{
	
	private Image(){}

	public static Image create(XmlPullParser xpp,Theme3dModel parent){
		Image model=new Image();
		
		model.init(xpp, model, parent);
		
		return model;
	}

}
