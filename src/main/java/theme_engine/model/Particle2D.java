/*
 * Node that create fills from the tag and links under the parent. Its constructor is public.
 */
package theme_engine.model;

import org.xmlpull.v1.XmlPullParser;

public class Particle2D extends Theme3dModel{
	
	public static Particle2D create(XmlPullParser xpp,Theme3dModel parent){
		Particle2D model=new Particle2D();
		
		model.init(xpp, model, parent);
		
		return model;
	}

}
