/*
 * Node filled from the current tag by create. Its parent must still be non-null.
 */
package theme_engine.model;

import org.xmlpull.v1.XmlPullParser;

public class Theme extends Theme3dModel{
	private Theme(){}
	
	public static Theme create(XmlPullParser xpp,Theme3dModel parent){
		Theme model=new Theme();
		
		model.init(xpp, model, parent);
		
		return model;
	}
	
	
}
