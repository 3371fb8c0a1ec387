/*
 * Node that create fills from the tag and attaches to the parent. Its default constructor is
 * public.
 */
package theme_engine.model;

import org.xmlpull.v1.XmlPullParser;

public class ImageSwitch extends Theme3dModel{
	
	public static ImageSwitch create(XmlPullParser xpp,Theme3dModel parent){
		ImageSwitch model=new ImageSwitch();
		
		model.init(xpp, model, parent);
		
		return model;
	}


}
