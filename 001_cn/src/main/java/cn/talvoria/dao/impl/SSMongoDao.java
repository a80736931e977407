/*
 * Stores StorageSpace records as documents of the StorageSpace collection in the FileMetadata
 * database, using the MongoDbFactory passed to setFactory before any other call. Records are
 * listed by the integer value of a StorageType, with or without paging, or listed by owner. They
 * are fetched, replaced or removed by their string id, which is turned into an ObjectId for each
 * query. Every read copies the same seven fields onto a new StorageSpace, and insertData and
 * updateData write the six non-id fields from one. A field added to StorageSpace therefore has to
 * be handled in each of these places.
 */
package cn.talvoria.dao.impl;

import cn.talvoria.StorageType;
import cn.talvoria.dao.SSDao;
import cn.talvoria.po.StorageSpace;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.MongoDbFactory;

public class SSMongoDao implements SSDao {
	/**
	 * Stays null until setFactory runs, and each method dereferences it.
	 */
	private MongoDbFactory factory = null;

	public void setFactory(MongoDbFactory factory) {
		this.factory = factory;
	}

	@Override
	public List<StorageSpace> getDatas(StorageType storageType) {
		List<StorageSpace> list = new ArrayList<StorageSpace>();
		DBCollection dbcollection = factory.getDb("FileMetadata")
				.getCollection(StorageSpace.class.getSimpleName());
		DBObject obj = null;
		DBObject objQuery = new BasicDBObject();
		objQuery.put("storageType", storageType.getValue());
		// No paging here: all records of the type end up in the list, which is empty rather than
		// null when nothing matches.
		DBCursor cur = dbcollection.find(objQuery);
		while (cur.hasNext()) {
			obj = cur.next();
			StorageSpace r = new StorageSpace();
			// The casts need exact stored types: spaceSize, logicUsedSize and limitSize must be
			// Longs and storageType an Integer, or ClassCastException is thrown.
			r.setStorageId(obj.get("_id").toString());
			r.setSpaceSize((Long) obj.get("spaceSize"));
			r.setOwner((String) obj.get("owner"));
			r.setCreateDate((Date) obj.get("createDate"));
			r.setStorageType((Integer) obj.get("storageType"));
			r.setLogicUsedSize((Long) obj.get("logicUsedSize"));
			r.setLimitSize((Long) obj.get("limitSize"));
			list.add(r);
		}
		return list;
	}

	@Override
	public StorageSpace getData(String storageId) {
		DBObject obj = null;
		DBCollection dbcollection = factory.getDb("FileMetadata")
				.getCollection(StorageSpace.class.getSimpleName());
		DBObject objQuery = new BasicDBObject();
		// new ObjectId throws IllegalArgumentException when storageId is not a valid 24-character
		// hex id, so a malformed id fails before any query; a valid id that matches nothing
		// returns null.
		objQuery.put("_id", new ObjectId(storageId));
		obj = dbcollection.findOne(objQuery);
		StorageSpace r = null;
		if (obj != null) {
			r = new StorageSpace();
			r.setStorageId(obj.get("_id").toString());
			r.setSpaceSize((Long) obj.get("spaceSize"));
			r.setOwner((String) obj.get("owner"));
			r.setCreateDate((Date) obj.get("createDate"));
			r.setStorageType((Integer) obj.get("storageType"));
			r.setLogicUsedSize((Long) obj.get("logicUsedSize"));
			r.setLimitSize((Long) obj.get("limitSize"));
		}
		return r;
	}

	@Override
	public List<StorageSpace> getDatas(
			int start, int num, StorageType storageType) {
		List<StorageSpace> list = new ArrayList<StorageSpace>();
		DBCollection dbcollection = factory.getDb("FileMetadata")
				.getCollection(StorageSpace.class.getSimpleName());
		DBCursor cur = null;
		DBObject objQuery = new BasicDBObject();
		objQuery.put("storageType", storageType.getValue());
		// start counts pages of num records: start 3 with num 5 skips 15 and returns up to 5. A
		// num of 0 makes the skip zero and the limit unbounded, so every match comes back.
		cur = dbcollection.find(objQuery).skip(start * num).limit(num);
		DBObject obj = null;
		while (cur.hasNext()) {
			obj = cur.next();
			StorageSpace r = new StorageSpace();
			r.setStorageId(obj.get("_id").toString());
			r.setSpaceSize((Long) obj.get("spaceSize"));
			r.setOwner((String) obj.get("owner"));
			r.setCreateDate((Date) obj.get("createDate"));
			r.setStorageType((Integer) obj.get("storageType"));
			r.setLogicUsedSize((Long) obj.get("logicUsedSize"));
			r.setLimitSize((Long) obj.get("limitSize"));
			list.add(r);
		}
		return list;
	}

	@Override
	public List<StorageSpace> getDatas(String owner) {
		List<StorageSpace> list = new ArrayList<StorageSpace>();
		DBCollection dbcollection = factory.getDb("FileMetadata")
				.getCollection(StorageSpace.class.getSimpleName());
		DBCursor cur = null;
		DBObject objQuery = new BasicDBObject();
		// Matches owner exactly with no storage-type filter, so the owner's spaces of every type
		// are returned. A null owner matches documents whose owner is null or absent.
		objQuery.put("owner", owner);
		cur = dbcollection.find(objQuery);
		DBObject obj = null;
		while (cur.hasNext()) {
			obj = cur.next();
			StorageSpace r = new StorageSpace();
			r.setStorageId(obj.get("_id").toString());
			r.setSpaceSize((Long) obj.get("spaceSize"));
			r.setOwner((String) obj.get("owner"));
			r.setCreateDate((Date) obj.get("createDate"));
			r.setStorageType((Integer) obj.get("storageType"));
			r.setLogicUsedSize((Long) obj.get("logicUsedSize"));
			r.setLimitSize((Long) obj.get("limitSize"));
			list.add(r);
		}
		return list;
	}

	@Override
	public StorageSpace insertData(StorageSpace storageSpace) {
		DBObject obj = new BasicDBObject();
		obj.put("spaceSize", storageSpace.getSpaceSize());
		obj.put("owner", storageSpace.getOwner());
		obj.put("createDate", storageSpace.getCreateDate());
		// The type is stored as its integer value so that the storageType filters above can match
		// it.
		obj.put("storageType", storageSpace.getStorageType().getValue());
		obj.put("logicUsedSize", storageSpace.getLogicUsedSize());
		obj.put("limitSize", storageSpace.getLimitSize());
		DBCollection coll = factory.getDb("FileMetadata").getCollection(
				StorageSpace.class.getSimpleName());
		if (coll == null) {
			factory.getDb("FileMetadata").createCollection(
					StorageSpace.class.getSimpleName(), obj);
		} else {
			coll.insert(obj);
		}
		// insert puts the generated _id on obj, and it is copied back so the returned object
		// carries its new id.
		storageSpace.setStorageId(obj.get("_id").toString());
		return storageSpace;
	}

	@Override
	public StorageSpace updateData(StorageSpace storageSpace) {
		// Builds the replacement from the same six fields insertData writes, and leaves the id to
		// the query.
		DBObject obj = new BasicDBObject();
		obj.put("spaceSize", storageSpace.getSpaceSize());
		obj.put("owner", storageSpace.getOwner());
		obj.put("createDate", storageSpace.getCreateDate());
		obj.put("storageType", storageSpace.getStorageType().getValue());
		obj.put("logicUsedSize", storageSpace.getLogicUsedSize());
		obj.put("limitSize", storageSpace.getLimitSize());
		DBCollection coll = factory.getDb("FileMetadata").getCollection(
				StorageSpace.class.getSimpleName());
		DBObject objQuery = new BasicDBObject();
		objQuery.put("_id", new ObjectId(storageSpace.getStorageId()));
		// A plain document replaces the matched one wholesale and keeps its _id, so fields not set
		// on storageSpace are dropped. When no document has this id, nothing is inserted and null is
		// returned.
		obj = coll.findAndModify(objQuery, obj);
		// findAndModify returns the document as it was before the replacement, so a non-null
		// result only shows that a match existed. The caller's object, not the stored one, is what
		// gets returned.
		if (obj == null) {
			return null;
		} else {
			return storageSpace;
		}
	}

	@Override
	public void removeData(String storageId) {
		DBCollection dbcollection = factory.getDb("FileMetadata")
				.getCollection(StorageSpace.class.getSimpleName());
		DBObject objQuery = new BasicDBObject();
		objQuery.put("_id", new ObjectId(storageId));
		// Removes at most one document, the one with this id. A valid id that matches nothing is
		// ignored, and a malformed one throws from the ObjectId constructor.
		dbcollection.findAndRemove(objQuery);
	}
}
