/*
 * Collects the faces of one model object and expands them into an Object3d. Each triangle of each
 * face gets three new points, copied by the face's indices from the shared vertex, texture
 * coordinate and normal lists, plus one face entry pointing at them. The lists are held, not
 * copied, so they must still hold the file's data when the object is built.
 */
package com.cmcm.gl.engine.c3dengine.parser;

import com.cmcm.gl.engine.c3dengine.primitives.Object3d;
import com.cmcm.gl.engine.c3dengine.primitives.Object3dContainer;
import com.cmcm.gl.engine.vos.Number3d;
import com.cmcm.gl.engine.vos.Uv;

import java.util.ArrayList;

/**
 * One named object of a model file: its faces, which index the vertex, texture coordinate and
 * normal lists shared by the whole file.
 */
public class ParseObjectData
{
	public String name;
	/**
	 * Counts triangles, not faces: a parser adds faceLength - 2 for each face, and the object is
	 * sized from this count.
	 */
	public int numFaces;
	public ArrayList<ParseObjectFace> faces = new ArrayList<ParseObjectFace>();

	private ArrayList<Number3d> mVertices;
	private ArrayList<Uv> mTexCoords;
	private ArrayList<Number3d> mNormals;

	public ParseObjectData(ArrayList<Number3d> vertices, ArrayList<Uv> texCoords, ArrayList<Number3d> normals)
	{
		mVertices = vertices;
		mTexCoords = texCoords;
		mNormals = normals;
	}

	/**
	 * Every triangle gets its own three vertices, in the order the file gives them; a quad
	 * a, b, c, d becomes a, b, c and a, c, d. Missing texture coordinates or normals are 0.
	 */
	public Object3d getParsedObject()
	{
		Object3dContainer obj = new Object3dContainer(numFaces * 3, numFaces, true, true, false);
		obj.name(name);
		addFaces(obj);
		return obj;
	}

	/**
	 * Appends the faces, as getParsedObject does, to an object sized for them.
	 */
	void addFaces(Object3d obj)
	{
		int ll = faces.size();
		for (int i = 0; i < ll; i++)
		{
			ParseObjectFace face = faces.get(i);
			for (int t = 2; t < face.faceLength; t++)
			{
				// The index of the first of the three new points; points and the face entry's
				// indices are shorts.
				short index = (short) obj.points().size();
				// Fan order: corners 0, t-1 and t, so a pentagon a to e gives abc, acd and ade.
				addVertex(obj, face, 0);
				addVertex(obj, face, t - 1);
				addVertex(obj, face, t);
				obj.faces().add(index, (short) (index + 1), (short) (index + 2));
			}
		}
	}

	private void addVertex(Object3d obj, ParseObjectFace face, int corner)
	{
		Number3d position = mVertices.get(face.v[corner]);
		Uv texCoord = face.hasuv ? mTexCoords.get(face.uv[corner]) : null;
		Number3d normal = face.hasn ? mNormals.get(face.n[corner]) : null;
		// The colour is always opaque white (1, 1, 1, 1).
		obj.vertices().addVertex(position.x, position.y, position.z,
				texCoord != null ? texCoord.u : 0, texCoord != null ? texCoord.v : 0,
				normal != null ? normal.x : 0, normal != null ? normal.y : 0, normal != null ? normal.z : 0,
				1, 1, 1, 1);
	}
}
