/*
 * Converts ClientInfo objects to and from four-field Mongo documents and reads, inserts, replaces
 * and deletes them by companyName. Each public method gets the collection afresh through
 * collection(), so the injected factory is the only state held. getData returns only the first
 * matching document, so a duplicate name would hide later entries.
 */
package cc.netcall.versionUpdate.dao;

import cc.netcall.versionUpdate.po.ClientInfo;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.MongoDbFactory;
import org.springframework.stereotype.Repository;

/**
 * Stores one ClientInfo document per company name in the FileMetadata database, in a collection
 * named after the class's simple name.
 */
@Repository
public class ClientDownloadRecordDao {

	@Autowired
	private MongoDbFactory factory;

	/**
	 * Resolves database and collection on every call; renaming ClientInfo changes which collection
	 * is read and written.
	 */
	private DBCollection collection() {
		return factory.getDb("FileMetadata").getCollection(ClientInfo.class.getSimpleName());
	}

	/**
	 * Casts each field back to its stored type; a missing field becomes null, and a field stored
	 * with another type throws ClassCastException.
	 */
	private ClientInfo toInfo(DBObject obj) {
		ClientInfo info = new ClientInfo();
		info.setCompanyName((String) obj.get("companyName"));
		info.setCompanyIP((String) obj.get("companyIP"));
		info.setNetcallVersion((String) obj.get("netcallVersion"));
		info.setUpdateTime((Date) obj.get("updateTime"));
		return info;
	}

	/**
	 * Leaves out _id, so insert lets the driver assign one and findAndModify treats the object as
	 * a whole replacement.
	 */
	private DBObject toObject(ClientInfo vr) {
		DBObject obj = new BasicDBObject();
		obj.put("companyName", vr.getCompanyName());
		obj.put("companyIP", vr.getCompanyIP());
		obj.put("netcallVersion", vr.getNetcallVersion());
		obj.put("updateTime", vr.getUpdateTime());
		return obj;
	}

	private DBObject byName(String companyName) {
		DBObject objQuery = new BasicDBObject();
		objQuery.put("companyName", companyName);
		return objQuery;
	}

	/**
	 * Loads the entire collection into memory, in whatever order the server returns it.
	 */
	public List<ClientInfo> getDatas() {
		List<ClientInfo> list = new ArrayList<ClientInfo>();
		DBCursor cur = collection().find();
		while (cur.hasNext()) {
			list.add(toInfo(cur.next()));
		}
		return list;
	}
	
	/**
	 * Returns null when no document carries that company name.
	 */
	public ClientInfo getData(String companyName) {
		DBObject obj = collection().findOne(byName(companyName));
		return obj == null ? null : toInfo(obj);
	}
	
	public void insertData(ClientInfo vr) {
		collection().insert(toObject(vr));
	}
	
	/**
	 * The match is on the company name, so the name itself never changes through an update.
	 */
	public void updateData(ClientInfo vr) {
		// Replaces the company's document with the new version, address and time.
		collection().findAndModify(byName(vr.getCompanyName()), toObject(vr));
	}
	
	/**
	 * Removes every document with that name, not just the first.
	 */
	public void removeData(String companyName) {
		collection().remove(byName(companyName));
}
}
