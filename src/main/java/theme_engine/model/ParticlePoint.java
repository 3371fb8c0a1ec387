/*
 * Node that create builds from the parser's current tag, then attaches to the parent through init.
 */
package theme_engine.model;

import org.xmlpull.v1.XmlPullParser;

public class ParticlePoint extends Theme3dModel{

	
	private ParticlePoint(){}

	public static ParticlePoint create(XmlPullParser xpp,Theme3dModel parent){
		ParticlePoint model=new ParticlePoint();
		
		model.init(xpp, model, parent);
		
		return model;
	}
	

}
