/*
 * Reads and writes PhysicalFile records as documents of the PhysicalFile collection in the
 * FileMetadata database, reaching Mongo through the MongoDbFactory passed to setFactory, which
 * must run before any other method. Every query filters on the integer value of a StorageType, and
 * single-record lookup and removal add md5 to that filter. Each read copies the same nine document
 * fields onto a new PhysicalFile, turning _id into its string form. insertData writes the eight
 * non-id fields and then passes the generated id back to the caller.
 */
package cn.talvoria.dao.impl;

import cn.talvoria.StorageType;
import cn.talvoria.dao.PFDao;
import cn.talvoria.po.PhysicalFile;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.data.mongodb.MongoDbFactory;

public class PFMongoDao implements PFDao {
	/**
	 * Stays null until setFactory is called, and every method dereferences it, so using the DAO
	 * earlier throws NullPointerException.
	 */
	private MongoDbFactory factory = null;

	public void setFactory(MongoDbFactory factory) {
		this.factory = factory;
	}

	@Override
	public List<PhysicalFile> getData(StorageType storageType) {
		List<PhysicalFile> list = new ArrayList<PhysicalFile>();
		// Returns every matching record with no paging, so the whole result set is loaded into the
		// list; an empty list, not null, means nothing matched.
		DBCollection dbcollection = factory.getDb("FileMetadata")
				.getCollection(PhysicalFile.class.getSimpleName());
		DBObject obj = null;
		DBObject objQuery = new BasicDBObject();
		objQuery.put("storageType", storageType.getValue());
		DBCursor cur = dbcollection.find(objQuery);
		while (cur.hasNext()) {
			obj = cur.next();
			PhysicalFile r = new PhysicalFile();
			// The casts need the stored types to match exactly: readTime must be stored as an
			// Integer and fileSize as a Long, or ClassCastException is thrown. A missing field
			// passes null to its setter, except _id, which every stored document has.
			r.setFileId(obj.get("_id").toString());
			r.setMd5((String) obj.get("md5"));
			r.setReadTime((Integer) obj.get("readTime"));
			r.setCreateTime((Date) obj.get("createTime"));
			r.setFileSize((Long) obj.get("fileSize"));
			r.setFileType((String) obj.get("fileType"));
			r.setStorageType((Integer) obj.get("storageType"));
			r.setFileAddress((String) obj.get("fileAddress"));
			r.setDbFileId((String) obj.get("dbFileId"));
			list.add(r);
		}
		return list;
	}

	@Override
	public PhysicalFile getData(String md5, StorageType storageType) {
		DBObject obj = null;
		DBCollection dbcollection = factory.getDb("FileMetadata")
				.getCollection(PhysicalFile.class.getSimpleName());
		DBObject objQuery = new BasicDBObject();
		objQuery.put("md5", md5);
		objQuery.put("storageType", storageType.getValue());
		// findOne yields the first matching document or null, and that null becomes the method's
		// result. If several records share this md5 and storage type, only one of them is
		// returned.
		obj = dbcollection.findOne(objQuery);
		PhysicalFile r = null;
		if (obj != null) {
			r = new PhysicalFile();
			r.setFileId(obj.get("_id").toString());
			r.setMd5((String) obj.get("md5"));
			r.setReadTime((Integer) obj.get("readTime"));
			r.setCreateTime((Date) obj.get("createTime"));
			r.setFileSize((Long) obj.get("fileSize"));
			r.setFileType((String) obj.get("fileType"));
			r.setStorageType((Integer) obj.get("storageType"));
			r.setFileAddress((String) obj.get("fileAddress"));
			r.setDbFileId((String) obj.get("dbFileId"));
		}
		return r;
	}

	@Override
	public List<PhysicalFile> getDatas(int start, int num,
			StorageType storageType) {
		List<PhysicalFile> list = new ArrayList<PhysicalFile>();
		DBCollection dbcollection = factory.getDb("FileMetadata")
				.getCollection(PhysicalFile.class.getSimpleName());
		DBCursor cur = null;
		DBObject objQuery = new BasicDBObject();
		objQuery.put("storageType", storageType.getValue());
		// start is a page index rather than a row offset: start 2 with num 10 skips 20 documents
		// and returns at most 10. Mongo treats a limit of 0 as no limit, so num 0 skips nothing
		// and returns every match.
		cur = dbcollection.find(objQuery).skip(start * num).limit(num);
		DBObject obj = null;
		while (cur.hasNext()) {
			obj = cur.next();
			PhysicalFile r = new PhysicalFile();
			r.setFileId(obj.get("_id").toString());
			r.setMd5((String) obj.get("md5"));
			r.setReadTime((Integer) obj.get("readTime"));
			r.setCreateTime((Date) obj.get("createTime"));
			r.setFileSize((Long) obj.get("fileSize"));
			r.setFileType((String) obj.get("fileType"));
			r.setStorageType((Integer) obj.get("storageType"));
			r.setFileAddress((String) obj.get("fileAddress"));
			r.setDbFileId((String) obj.get("dbFileId"));
			list.add(r);
		}
		return list;
	}

	@Override
	public String insertData(PhysicalFile physicalFile) {
		DBObject obj = new BasicDBObject();
		obj.put("md5", physicalFile.getMd5());
		obj.put("readTime", physicalFile.getReadTime());
		obj.put("createTime", physicalFile.getCreateTime());
		obj.put("fileSize", physicalFile.getFileSize());
		obj.put("fileType", physicalFile.getFileType());
		// The enum is stored as its integer value, which is what the storageType filters in the
		// read and remove methods compare against.
		obj.put("storageType", physicalFile.getStorageType().getValue());
		obj.put("fileAddress", physicalFile.getFileAddress());
		obj.put("dbFileId", physicalFile.getDbFileId());
		DBCollection coll = factory.getDb("FileMetadata").getCollection(
				PhysicalFile.class.getSimpleName());
		if (coll == null) {
			factory.getDb("FileMetadata").createCollection(
					PhysicalFile.class.getSimpleName(), obj);
		} else {
			coll.insert(obj);
		}
		// Insert adds the generated _id to obj, and it is copied onto physicalFile so the caller
		// gets the id.
		physicalFile.setFileId(obj.get("_id").toString());
		return physicalFile.getFileId();
	}

	@Override
	public void removeData(String md5, StorageType storageType) {
		DBCollection dbcollection = factory.getDb("FileMetadata")
				.getCollection(PhysicalFile.class.getSimpleName());
		DBObject objQuery = new BasicDBObject();
		objQuery.put("md5", md5);
		objQuery.put("storageType", storageType.getValue());
		// findAndRemove deletes only the first document that matches both md5 and storage type,
		// and a query that matches nothing is silently ignored.
		dbcollection.findAndRemove(objQuery);
	}

}
