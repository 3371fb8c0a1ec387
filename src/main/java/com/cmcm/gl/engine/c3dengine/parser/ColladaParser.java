/*
 * Parses a COLLADA document with the platform DOM parser in three passes: it indexes every element
 * that has an id, turns each mesh's triangles and polylist lists into faces, then collects the
 * matrix animations. All faces go into one ParseObjectData whose lists are the parser's file-wide
 * ones, so indices from different meshes are shifted to stay apart. Calls go parse, then
 * optionally setAnimationMode, then getParsedObject, which builds the object and clears
 * everything, animations included.
 */
package com.cmcm.gl.engine.c3dengine.parser;

import android.content.Context;

import com.cmcm.gl.engine.c3dengine.primitives.AnimationObject3dContainer;
import com.cmcm.gl.engine.c3dengine.primitives.Object3dContainer;
import com.cmcm.gl.engine.vos.Number3d;
import com.cmcm.gl.engine.vos.Uv;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads COLLADA 1.4 (.dae) text: the triangles and polylists of every mesh, with their VERTEX,
 * NORMAL and TEXCOORD inputs, and the animations whose output is one float4x4 node matrix per
 * frame. All meshes become one object; it replays the frames of the animation picked with
 * setAnimationMode, and stands still when none is picked.
 */
public class ColladaParser extends AParser
{
	/**
	 * Holds every element that has an id. It is filled before meshes and animations are read,
	 * because their source attributes point at ids anywhere in the document.
	 */
	private HashMap<String, Element> mElements = new HashMap<String, Element>();
	private ArrayList<ParserAnimationData> mAnimations = new ArrayList<ParserAnimationData>();
	private ParserAnimationData mAnimation;

	public ColladaParser(Context context, int resourceID)
	{
		super(context, resourceID);
	}

	/**
	 * A file that can't be read leaves what was read before it; the stream is always closed.
	 */
	public void parse(InputStream fileIn)
	{
		// Each call starts a new ParseObjectData over the same shared lists; getParsedObject uses
		// only the latest one.
		mObjectData = new ParseObjectData(mVertices, mTexCoords, mNormals);
		mParseObjects.add(mObjectData);
		try
		{
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fileIn);
			// getElementsByTagName("*") walks the whole tree in document order.
			NodeList all = document.getElementsByTagName("*");
			for (int i = 0; i < all.getLength(); i++)
			{
				Element element = (Element) all.item(i);
				if (element.hasAttribute("id"))
					mElements.put(element.getAttribute("id"), element);
			}
			NodeList meshes = document.getElementsByTagName("mesh");
			for (int i = 0; i < meshes.getLength(); i++)
			{
				parseMesh((Element) meshes.item(i));
			}
			NodeList animations = document.getElementsByTagName("animation");
			for (int i = 0; i < animations.getLength(); i++)
			{
				parseAnimation((Element) animations.item(i));
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				fileIn.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Picks the animation by its name (or id when it has no name). An unknown name or null leaves
	 * the object standing still.
	 */
	public void setAnimationMode(String name)
	{
		// When several animations share a name, the first match wins; the name is matched exactly.
		mAnimation = null;
		for (ParserAnimationData animation : mAnimations)
		{
			if (mAnimation == null && animation.aniName.equals(name))
				mAnimation = animation;
		}
	}

	/**
	 * The faces are laid out as ParseObjectData lays them out; then cleanup() runs.
	 */
	public Object3dContainer getParsedObject()
	{
		// parse must have run first, because mObjectData is only set there. The object gets one
		// point per triangle corner, numFaces times three, and the chosen animation's frames, or
		// null frames when none is picked.
		AnimationObject3dContainer obj = new AnimationObject3dContainer(mObjectData.numFaces * 3, mObjectData.numFaces,
				mAnimation != null ? mAnimation.frameMatrixDatas : null);
		mObjectData.addFaces(obj);
		// Because everything is cleared here, setAnimationMode has to be called before this, and
		// another object needs a new parse.
		mElements.clear();
		mAnimations.clear();
		mAnimation = null;
		cleanup();
		return obj;
	}

	/**
	 * The sources a primitive reads are appended to the file-wide lists for that primitive, and
	 * its indices are shifted by where they start.
	 */
	private void parseMesh(Element mesh)
	{
		String[] primitives = {"triangles", "polylist"};
		for (String primitive : primitives)
		{
			NodeList lists = mesh.getElementsByTagName(primitive);
			for (int l = 0; l < lists.getLength(); l++)
			{
				Element list = (Element) lists.item(l);
				// -1 marks an input the list doesn't have. stride is the number of indices per
				// corner in p, the highest offset plus one: VERTEX 0, NORMAL 1 and TEXCOORD 2 give
				// a stride of 3.
				int vertexOffset = -1, normalOffset = -1, uvOffset = -1, stride = 0;
				// These are the list sizes before this list's sources are appended. The list's
				// indices start at 0 within its own sources, so they are added to these sizes.
				int vertexBase = mVertices.size(), normalBase = mNormals.size(), uvBase = mTexCoords.size();
				NodeList inputs = list.getElementsByTagName("input");
				for (int i = 0; i < inputs.getLength(); i++)
				{
					Element input = (Element) inputs.item(i);
					String semantic = input.getAttribute("semantic");
					int offset = Integer.parseInt(input.getAttribute("offset"));
					stride = Math.max(stride, offset + 1);
					Element source = reference(input.getAttribute("source"));
					if (semantic.equals("VERTEX"))
					{
						vertexOffset = offset;
						// A VERTEX input points at a vertices element, whose own POSITION input
						// names the float source.
						NodeList positions = source.getElementsByTagName("input");
						for (int p = 0; p < positions.getLength(); p++)
						{
							Element position = (Element) positions.item(p);
							if (position.getAttribute("semantic").equals("POSITION"))
								addNumbers(floats(reference(position.getAttribute("source"))), mVertices);
						}
					}
					else if (semantic.equals("NORMAL"))
					{
						normalOffset = offset;
						addNumbers(floats(source), mNormals);
					}
					else if (semantic.equals("TEXCOORD") && uvOffset == -1)
					{
						uvOffset = offset;
						float[] values = floats(source);
						// With a stride of 3 (u, v, w), every third value is skipped, so only u
						// and v are kept.
						int uvStride = accessorStride(source, 2);
						for (int k = 0; k + 1 < values.length; k += uvStride)
						{
							Uv uv = new Uv();
							uv.u = values[k];
							// COLLADA counts v from the bottom, the textures from the top
							uv.v = 1 - values[k + 1];
							mTexCoords.add(uv);
						}
					}
				}
				int[] indices = ints(list.getElementsByTagName("p"));
				int[] counts = ints(list.getElementsByTagName("vcount"));
				// Triangles carry no vcount, so their count comes from p: 18 indices with a stride
				// of 3 make 2 triangles. A polylist has one vcount entry per polygon.
				int polygons = primitive.equals("triangles") ? indices.length / (3 * stride) : counts.length;
				int at = 0;
				for (int f = 0; f < polygons; f++)
				{
					ParseObjectFace face = new ParseObjectFace();
					face.faceLength = primitive.equals("triangles") ? 3 : counts[f];
					face.hasn = normalOffset != -1;
					face.hasuv = uvOffset != -1;
					face.v = new int[face.faceLength];
					face.n = new int[face.faceLength];
					face.uv = new int[face.faceLength];
					// at steps by stride for each corner, so it points at the first index of that
					// corner's group; the offsets pick the indices inside the group.
					for (int c = 0; c < face.faceLength; c++, at += stride)
					{
						face.v[c] = vertexBase + indices[at + vertexOffset];
						if (face.hasn)
							face.n[c] = normalBase + indices[at + normalOffset];
						if (face.hasuv)
							face.uv[c] = uvBase + indices[at + uvOffset];
					}
					mObjectData.faces.add(face);
					// A polygon of n corners adds n - 2 triangles, so a quad adds 2 and a pentagon
					// adds 3. This is the count the object is sized by.
					mObjectData.numFaces += face.faceLength - 2;
				}
			}
		}
	}

	/**
	 * Only a channel whose sampler's OUTPUT holds 16 values per key is kept: COLLADA writes
	 * matrices row by row, android.opengl.Matrix reads them column by column.
	 */
	private void parseAnimation(Element animation)
	{
		// Only direct children are looked at. Nested animation elements are visited on their own,
		// because parse's document-wide list contains them too.
		for (Node node = animation.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (!node.getNodeName().equals("channel"))
				continue;
			Element sampler = reference(((Element) node).getAttribute("source"));
			NodeList inputs = sampler.getElementsByTagName("input");
			for (int i = 0; i < inputs.getLength(); i++)
			{
				Element input = (Element) inputs.item(i);
				Element source = reference(input.getAttribute("source"));
				// Other semantics are passed over, and so are samplers of other sizes, such as one
				// float per key.
				if (!input.getAttribute("semantic").equals("OUTPUT") || accessorStride(source, 1) != 16)
					continue;
				float[] values = floats(source);
				ArrayList<float[]> frames = new ArrayList<float[]>();
				// A partial matrix left at the end is dropped.
				for (int k = 0; k + 16 <= values.length; k += 16)
				{
					float[] matrix = new float[16];
					for (int m = 0; m < 16; m++)
						matrix[(m % 4) * 4 + m / 4] = values[k + m];
					frames.add(matrix);
				}
				String name = animation.hasAttribute("name") ? animation.getAttribute("name") : animation.getAttribute("id");
				// Each kept channel becomes its own entry under the animation's name. An animation
				// with several matrix channels therefore adds several entries, and
				// setAnimationMode picks the first of them.
				mAnimations.add(new ParserAnimationData(name, frames));
			}
		}
	}

	private Element reference(String url)
	{
		// Drops the first character, the # of a COLLADA local reference, so "#mesh-pos" looks up
		// the id "mesh-pos"; an unknown id gives null.
		return mElements.get(url.substring(1));
	}

	private static int accessorStride(Element source, int defaultStride)
	{
		// Only the first accessor of the source is read.
		NodeList accessors = source.getElementsByTagName("accessor");
		if (accessors.getLength() == 0 || !((Element) accessors.item(0)).hasAttribute("stride"))
			return defaultStride;
		return Integer.parseInt(((Element) accessors.item(0)).getAttribute("stride"));
	}

	private static void addNumbers(float[] values, ArrayList<Number3d> list)
	{
		// Stops at the last full triple, so one or two trailing values are dropped; no accessor
		// stride is consulted.
		for (int i = 0; i + 2 < values.length; i += 3)
		{
			Number3d number = new Number3d();
			number.x = values[i];
			number.y = values[i + 1];
			number.z = values[i + 2];
			list.add(number);
		}
	}

	private static float[] floats(Element source)
	{
		String[] parts = words(source.getElementsByTagName("float_array"));
		float[] values = new float[parts.length];
		for (int i = 0; i < parts.length; i++)
			values[i] = Float.parseFloat(parts[i]);
		return values;
	}

	private static int[] ints(NodeList nodes)
	{
		String[] parts = words(nodes);
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			values[i] = Integer.parseInt(parts[i]);
		return values;
	}

	/**
	 * The words of all the given elements' text, in order (triangles may carry several p).
	 */
	private static String[] words(NodeList nodes)
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < nodes.getLength(); i++)
			text.append(' ').append(nodes.item(i).getTextContent());
		String trimmed = text.toString().trim();
		// An empty text gives no words rather than one empty word, which the number parsers would
		// reject.
		return trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
	}
}
