package theme_engine.model;

import org.xmlpull.v1.XmlPullParser;

public class WaterRipple extends Theme3dModel{

	/**
	 * Links under parent, which must be non-null, or init throws.
	 */
	public static WaterRipple create(XmlPullParser xpp,Theme3dModel parent){
		WaterRipple model=new WaterRipple();
		
		model.init(xpp, model, parent);
		
		return model;
	}
}
