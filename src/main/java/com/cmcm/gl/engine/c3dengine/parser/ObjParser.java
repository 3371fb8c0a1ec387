/*
 * Reads Wavefront OBJ text into ParseObjectData entries and builds an Object3dContainer from them.
 * parse() walks the text line by line. It appends positions, texture coordinates and normals to
 * mVertices, mTexCoords and mNormals, and attaches faces to the current ParseObjectData; each o
 * line after the first starts a new entry. getParsedObject() has to follow parse(): it turns every
 * entry, in file order, into a child of a new container and then calls cleanup(). create() chains
 * both steps and returns only the first child.
 */
package com.cmcm.gl.engine.c3dengine.parser;

import android.content.Context;

import com.cmcm.gl.engine.c3dengine.primitives.Object3d;
import com.cmcm.gl.engine.c3dengine.primitives.Object3dContainer;
import com.cmcm.gl.engine.vos.Number3d;
import com.cmcm.gl.engine.vos.Uv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.StringTokenizer;

public class ObjParser extends AParser implements IParser
{
	private String TAG = "ObjParser";
	
	/**
	 * Keywords compared against the first token of each line; lines starting with anything else
	 * are ignored.
	 */
	private final String VERTEX = "v";
	private final String FACE = "f";
	private final String TEXCOORD = "vt";
	private final String NORMAL = "vn";
	private final String OBJECT = "o";
	

	public ObjParser(Context context, int resourceID)
	{
		super(context, resourceID);
	}
	
	/**
	 * parse() always adds one entry before reading, so child 0 exists even for an empty resource.
	 * Any later o objects are dropped together with the container, and the returned object is
	 * detached from it.
	 */
	public static Object3d create(Context context, int resourceID)
	{
		 ObjParser op = new ObjParser(context, resourceID);
		 op.parse();
		 
		 Object3d obj = op.getParsedObject().getChildAt(0);
		 obj.removeFromParent();
		 return obj;
	}
	
	public void parse()
	{
		this.parse(mResources.openRawResource(mResourceID));
	}
	
	public void parse(InputStream fileIn)
	{
		Calendar.getInstance().getTimeInMillis();
		
        StringTokenizer parts;
        BufferedReader buffer = new BufferedReader(new InputStreamReader(fileIn));
        String line;
        
        // This entry exists before any line is read, so vertices and faces that come before the
        // first o line still have an owner.
        mObjectData = new ParseObjectData(mVertices, mTexCoords, mNormals);
        mParseObjects.add(mObjectData);
        
        try
        {
        	while ((line = buffer.readLine()) != null)
        	{
        		// Splitting only on single spaces means tab-separated fields stay joined in one
        		// token.
        		parts = new StringTokenizer(line, " ");
            	int numTokens = parts.countTokens();
    			if (numTokens == 0)
    				continue;
    			
    			String type = parts.nextToken();
    				
        		if(type.equals(VERTEX))
        		{
        			Number3d vertex = new Number3d();
        			// A v line with fewer than three numbers throws NoSuchElementException, which
        			// is not caught by the IOException handler below.
        			vertex.x = Float.parseFloat(parts.nextToken());
        			vertex.y = Float.parseFloat(parts.nextToken());
        			vertex.z = Float.parseFloat(parts.nextToken());
        			mVertices.add(vertex);
        		}
        		else if(type.equals(FACE))
        		{
    				// numTokens counts the leading f, so 4 means a triangle and 5 a quad. Faces
    				// with any other corner count are skipped without error.
    				if (numTokens == 4)
    				{
    					++mObjectData.numFaces;
    					ObjFace face = new ObjFace(line, 3);
    					mObjectData.faces.add(face);
    				}
    				else if (numTokens == 5)
    				{
    					// a quad counts as two triangles
    					mObjectData.numFaces += 2;
    					ObjFace face = new ObjFace(line, 4);
    					mObjectData.faces.add(face);
    				}
        		}
        		else if(type.equals(TEXCOORD))
        		{
        			Uv texCoord = new Uv();
        			texCoord.u = Float.parseFloat(parts.nextToken());
        			// The v coordinate is negated, so 0.25 in the file is stored as -0.25.
        			texCoord.v = Float.parseFloat(parts.nextToken()) * -1;
        			mTexCoords.add(texCoord);
        		}
        		else if(type.equals(NORMAL))
        		{
        			Number3d normal = new Number3d();
        			normal.x = Float.parseFloat(parts.nextToken());
        			normal.y = Float.parseFloat(parts.nextToken());
        			normal.z = Float.parseFloat(parts.nextToken());
        			mNormals.add(normal);
        		}
        		else if(type.equals(OBJECT))
        		{
        			String name = "";
        			if (parts.hasMoreTokens())
        				name = parts.nextToken();
        			
        			// The first o line only names the entry created before the loop; every later o
        			// line opens a new entry built over the same three list fields.
        			if(mFirstObject)
        			{
        				mObjectData.name = name;
        	        	mFirstObject = false;
        			}
        			else
        			{
        				mObjectData = new ParseObjectData(mVertices, mTexCoords, mNormals);
        				mObjectData.name = name;
        				mParseObjects.add(mObjectData);
        			}
        		}
        	}
        }
        catch (IOException ex)
        {
        	ex.printStackTrace();
        }
        finally
        {
    		try{
    			// The caller's stream is closed here whether reading finished or threw.
    			fileIn.close();
    		}catch(IOException e){
    			e.printStackTrace();
    		}
        }
        
        Calendar.getInstance().getTimeInMillis();
	}
	
	public Object3dContainer getParsedObject()
	{
		Object3dContainer obj = new Object3dContainer(0, 0);
		
		// Children keep the order in which the entries were added to mParseObjects, so the first o
		// object becomes child 0.
		int ll = mParseObjects.size();
		for(int i = 0; i < ll; ++i)
		{
			ParseObjectData o = mParseObjects.get(i);
			obj.addChild(o.getParsedObject());
		}
		
		cleanup();
		return obj;
	}
	
	private class ObjFace extends ParseObjectFace
	{
		/**
		 * The index layout is read from the first corner only and then applied to every corner of
		 * the face.
		 */
		public ObjFace(String line, int faceLength)
		{
			this.faceLength = faceLength;
			// "1//3" becomes "1/3", and doubleBar remembers that the second number is a normal
			// index, not a texture index.
			boolean doubleBar = line.indexOf("//") > -1 ? true : false;
			if(doubleBar) line = line.replace("//", "/");
			StringTokenizer parts = new StringTokenizer(line);
			parts.nextToken();
			StringTokenizer subParts = new StringTokenizer(parts.nextToken(), "/");
			int partLength = subParts.countTokens();
			
			// One part is v only, two parts are v/vt (or v/vn when doubleBar is set), and three
			// parts are v/vt/vn.
			hasuv = (partLength >= 2 && !doubleBar);
			hasn = (partLength == 3 || (partLength == 2 && doubleBar));
			
			v = new int[faceLength];
			if(hasuv) uv = new int[faceLength];
			if(hasn) n = new int[faceLength];
			
			// Corner 1 reuses the subParts already split above; later corners split the next
			// token. Example: "f 1/2/3 4/5/6 7/8/9" gives v {0,3,6}, uv {1,4,7} and n {2,5,8}.
			for(int i = 1; i < faceLength+1; i++)
			{
				if(i > 1) subParts = new StringTokenizer(parts.nextToken(), "/");
				// Indices in the file start at 1 and are shifted to 0-based. Parsing as short
				// makes any index above 32767 throw NumberFormatException.
				v[i-1] = (short) (Short.parseShort(subParts.nextToken()) - 1);
				if(hasuv) uv[i-1] = (short) (Short.parseShort(subParts.nextToken()) - 1);
				if(hasn) n[i-1] = (short) (Short.parseShort(subParts.nextToken()) - 1);
			}
		}
	}
}
