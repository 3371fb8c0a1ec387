package theme_engine.model;

import org.xmlpull.v1.XmlPullParser;

public class WaveInterpolator extends Theme3dModel{

	
	private WaveInterpolator(){}

	/**
	 * Reads the current tag's attributes; parent must be non-null.
	 */
	public static WaveInterpolator create(XmlPullParser xpp,Theme3dModel parent){
		WaveInterpolator model=new WaveInterpolator();
		
		model.init(xpp, model, parent);
		
		return model;
	}


}
