/*
 * A node built by create from the parser's current tag and attached under the parent.
 */
package theme_engine.model;

import org.xmlpull.v1.XmlPullParser;

public class Model extends Theme3dModel{
	
	private Model(){}

	public static Model create(XmlPullParser xpp,Theme3dModel parent){
		Model model=new Model();
		
		model.init(xpp, model, parent);
		
		return model;
	}

}
