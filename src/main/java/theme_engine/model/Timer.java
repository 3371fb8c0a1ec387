package theme_engine.model;

import org.xmlpull.v1.XmlPullParser;

public class Timer extends Theme3dModel{
	
	private Timer(){}

	/**
	 * Reads the current tag's attributes; parent must be non-null.
	 */
	public static Timer create(XmlPullParser xpp,Theme3dModel parent){
		Timer model=new Timer();
		
		model.init(xpp, model, parent);
		
		return model;
	}
}
