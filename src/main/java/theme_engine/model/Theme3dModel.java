/*
 * Base of the theme tree nodes: a name, a map of every attribute on the tag, the list of children
 * and a link to the parent. Each subclass's create method builds an instance and calls init while
 * the parser sits on that node's start tag. Init copies the attributes and links the node both
 * ways, so building a tree in document order gives children in the same order as the tags.
 */
package theme_engine.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import theme_engine.IContants;

public abstract class Theme3dModel implements IContants {

	private String mName;
	/**
	 * Also holds the name attribute, because the loop copies every attribute including that one.
	 */
	private Map<String, String> mAttrs=new HashMap<String, String>();
	private List<Theme3dModel> mChildren=new ArrayList<Theme3dModel>();
	private Theme3dModel mParent;
	
	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}
	
	public void putAttr(String key,String value){
		mAttrs.put(key, value);
	}

	public Map<String, String> getAttrs() {
		return mAttrs;
	}

	public List<Theme3dModel> getChildren() {
		return mChildren;
	}

	protected void addChild(Theme3dModel model) {
		this.mChildren.add(model);
	}
	
	public void setParent(Theme3dModel model){
		this.mParent=model;
	}
	
	public Theme3dModel getParent(){
		return this.mParent;
	}

	private void fillNameAndAttrs(XmlPullParser xpp,Theme3dModel model){
		// XmlPullParser returns null when the tag has no name attribute, so mName can be null.
		model.setName(xpp.getAttributeValue(null, "name"));
		// This returns -1 when the parser is not on a start tag, in which case no attributes are
		// copied.
		int count=xpp.getAttributeCount();
		
		for(int i=0;i<count;i++){
			model.putAttr(xpp.getAttributeName(i), xpp.getAttributeValue(i));
		}
	}
	
	/**
	 * The parent must be non-null, because it calls parent.addChild, so every node needs an
	 * existing parent.
	 */
	protected void init(XmlPullParser xpp,Theme3dModel model,Theme3dModel parent){
		model.fillNameAndAttrs(xpp, model);
		model.setParent(parent);
		parent.addChild(model);
	}

	/**
	 * For example, a Sphere named "ball" gives "Sphere(name:ball)", and one with no name gives
	 * "Sphere(name:null)".
	 */
	public String getIdentity() {
		return this.getClass().getSimpleName()+"(name:"+getName()+")";
	}
}
