package theme_engine.model;

/**
 * The parent of a document's top-level model while the parser builds the tree. It has no parent
 * and no attributes, and is not a model tag.
 */
public class VirtualRoot extends Theme3dModel{
	
}
