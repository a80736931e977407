/*
 * Converts VersionRecord objects to and from Mongo documents and reads, inserts, replaces and
 * deletes them. The document's ObjectId is carried in the record's id as a string. insertData
 * writes that id back so that updateData and removeData can later address the same document. The
 * boolean last field marks the newest version, and getLastData looks records up by it.
 */
package cc.netcall.versionUpdate.dao;

import cc.netcall.versionUpdate.po.VersionRecord;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.MongoDbFactory;
import org.springframework.stereotype.Repository;

/**
 * Stores VersionRecord documents in the FileMetadata database, in a collection named after the
 * class's simple name.
 */
@Repository
public class VersionFileDao {

	@Autowired
	private MongoDbFactory factory;

	/**
	 * Resolves database and collection on every call; the collection name follows VersionRecord's
	 * simple class name.
	 */
	private DBCollection collection() {
		return factory.getDb("FileMetadata").getCollection(VersionRecord.class.getSimpleName());
	}

	/**
	 * The ObjectId becomes its string form; a last field that is missing or not Boolean true reads
	 * as false.
	 */
	private VersionRecord toRecord(DBObject obj) {
		VersionRecord r = new VersionRecord();
		r.setId(obj.get("_id").toString());
		r.setFileName((String) obj.get("fileName"));
		r.setVersionNumber((String) obj.get("versionNumber"));
		r.setDownloadurl((String) obj.get("downloadurl"));
		r.setUpdateTime((Date) obj.get("updateTime"));
		r.setLast(Boolean.TRUE.equals(obj.get("last")));
		return r;
	}

	/**
	 * Omits _id so that an insert assigns one and a replacement keeps the stored one.
	 */
	private DBObject toObject(VersionRecord vr) {
		DBObject obj = new BasicDBObject();
		obj.put("fileName", vr.getFileName());
		obj.put("versionNumber", vr.getVersionNumber());
		obj.put("downloadurl", vr.getDownloadurl());
		obj.put("updateTime", vr.getUpdateTime());
		obj.put("last", vr.isLast());
		return obj;
	}

	public VersionRecord getLastData() {
		// The newest version is the record whose last flag is true; null before any upload.
		DBObject objQuery = new BasicDBObject();
		objQuery.put("last", true);
		DBObject obj = collection().findOne(objQuery);
		return obj == null ? null : toRecord(obj);
	}
	
	/**
	 * Loads all records, flagged or not, into memory in server order.
	 */
	public List<VersionRecord> getAllData() {
		List<VersionRecord> list = new ArrayList<VersionRecord>();
		DBCursor cur = collection().find();
		while (cur.hasNext()) {
			list.add(toRecord(cur.next()));
		}
		return list;
	}
	
	/**
	 * The driver adds _id to obj during insert; copying it back lets this same object be updated
	 * or removed later.
	 */
	public void insertData(VersionRecord vr) {
		DBObject obj = toObject(vr);
		collection().insert(obj);
		vr.setId(obj.get("_id").toString());
	}
	
	/**
	 * vr must carry an id in ObjectId form, as set by insertData or toRecord; any other string
	 * makes new ObjectId throw IllegalArgumentException.
	 */
	public void updateData(VersionRecord vr) {
		DBObject objQuery = new BasicDBObject();
		objQuery.put("_id", new ObjectId(vr.getId()));
		// A plain document replaces the stored one and keeps its _id.
		collection().findAndModify(objQuery, toObject(vr));
	}
	
	/**
	 * Removes at most one document, the one whose _id matches.
	 */
	public void removeData(String id) {
		DBObject objQuery = new BasicDBObject();
		objQuery.put("_id", new ObjectId(id));
		collection().findAndRemove(objQuery);
	}
	
}
