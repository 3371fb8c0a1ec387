package theme_engine.model;

import org.xmlpull.v1.XmlPullParser;

public class ValueInterpolator extends Theme3dModel{

	private ValueInterpolator(){}

	/**
	 * Reads the current tag's attributes; parent must be non-null.
	 */
	public static ValueInterpolator create(XmlPullParser xpp,Theme3dModel parent){
		ValueInterpolator model=new ValueInterpolator();
		
		model.init(xpp, model, parent);
		
		return model;
	}
	
}
