/*
 * Sphere node filled by create from the current tag's attributes and attached under the parent.
 */
package theme_engine.model;

import org.xmlpull.v1.XmlPullParser;

public class Sphere extends Theme3dModel{
	private Sphere(){}

	public static Sphere create(XmlPullParser xpp,Theme3dModel parent){
		Sphere model=new Sphere();
		
		model.init(xpp, model, parent);
		
		return model;
	}
	

}
