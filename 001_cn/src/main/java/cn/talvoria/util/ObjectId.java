package cn.talvoria.util;

/**
 * Id generator for the MyBatis DAOs: the same 24-character hex ids that MongoDB gives its
 * documents.
 */
public class ObjectId {

	public static org.bson.types.ObjectId get() {
		return org.bson.types.ObjectId.get();
	}
}
