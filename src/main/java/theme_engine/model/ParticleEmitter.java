/*
 * Emitter node that create fills from the current tag's attributes and then adds as a child of its
 * parent.
 */
package theme_engine.model;

import org.xmlpull.v1.XmlPullParser;

public class ParticleEmitter extends Theme3dModel{
	
	
	private ParticleEmitter(){}

	public static ParticleEmitter create(XmlPullParser xpp,Theme3dModel parent){
		ParticleEmitter model=new ParticleEmitter();
		
		model.init(xpp, model, parent);
		
		return model;
	}

}
