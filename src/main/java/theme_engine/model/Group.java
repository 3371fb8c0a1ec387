/*
 * A node that create fills from the current tag and attaches under the given parent.
 */
package theme_engine.model;

import org.xmlpull.v1.XmlPullParser;

public class Group extends Theme3dModel{

	private Group(){}

	public static Group create(XmlPullParser xpp,Theme3dModel parent){
		Group model=new Group();
		
		model.init(xpp, model, parent);
		
		return model;
	}
}
