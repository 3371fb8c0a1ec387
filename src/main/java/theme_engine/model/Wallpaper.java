package theme_engine.model;

import org.xmlpull.v1.XmlPullParser;

public class Wallpaper extends Theme3dModel{
	private Wallpaper(){}
	
	/**
	 * Reads the current tag's attributes; parent must be non-null.
	 */
	public static Wallpaper create(XmlPullParser xpp,Theme3dModel parent){
		Wallpaper model=new Wallpaper();
		
		model.init(xpp, model, parent);
		
		return model;
	}

}
