/*
 * Model node that create builds from the parser's current tag, copying its attributes and
 * attaching the node to the parent.
 */
package theme_engine.model;

import org.xmlpull.v1.XmlPullParser;

public class DValueInterpolator extends Theme3dModel{
		
	private DValueInterpolator(){}

	public static DValueInterpolator create(XmlPullParser xpp,Theme3dModel parent){
		DValueInterpolator model=new DValueInterpolator();
		
		model.init(xpp, model, parent);
		
		return model;
	}
	

}
