/*
 * Keeps named string properties as fields of one document in the Property collection of the
 * FileMetadata database. Every method works on whichever document findOne returns first. The reads
 * give null or an empty map when no document exists. updateData and insertData behave the same
 * way: they create the document holding just that property, or rewrite it with the property added
 * or replaced.
 */
package cn.talvoria.dao.impl;

import cn.talvoria.dao.PtyDao;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import java.util.HashMap;
import java.util.Map;

import org.springframework.data.mongodb.MongoDbFactory;

public class PtyMongoDao implements PtyDao {
	private MongoDbFactory factory = null;

	public void setFactory(MongoDbFactory factory) {
		this.factory = factory;
	}

	@Override
	public String getData(String propertyName) {
		DBCollection dbcollection = factory.getDb("FileMetadata")
				.getCollection("Property");
		DBObject obj = dbcollection.findOne();
		// A stored value that is not a String makes the cast below throw ClassCastException.
		Object ret = obj == null ? null : obj.get(propertyName);
		if (ret == null) {
			return null;
		}
		return (String) ret;
	}
	
	@Override
	public Map<String,String> getDatas(){
		DBCollection dbcollection = factory.getDb("FileMetadata")
				.getCollection("Property");
		DBObject obj = dbcollection.findOne();
		Map<String,String> property ;
		if(obj == null){
			property = new HashMap<String,String>();
		}else{
			// The map holds every field, including _id, whose value is an ObjectId rather than a
			// String.
			property = obj.toMap();
		}
		return property;
	}
	

	@Override
	public void updateData(String name, String value) {
		DBObject updateObj = new BasicDBObject();
		DBCollection dbCollection = factory.getDb("FileMetadata")
				.getCollection("Property");
		DBObject obj = dbCollection.findOne();
		// With no document yet, the property starts it.
		if (obj == null) {
			dbCollection.insert(new BasicDBObject(name, value));
			return;
		}
		// Copying the old fields, _id included, keeps the other properties and the document's
		// identity in the replacement.
		updateObj.putAll(obj);
		updateObj.put(name, value);
		
		// The whole old document is the query, so the replacement applies only if the document is
		// unchanged since findOne; otherwise nothing is written.
		dbCollection.findAndModify(obj, updateObj);
	}

	@Override
	public void insertData(String name, String value) {
		DBObject updateObj = new BasicDBObject();
		DBCollection dbCollection = factory.getDb("FileMetadata")
				.getCollection("Property");
		DBObject obj = dbCollection.findOne();
		if (obj == null) {
			dbCollection.insert(new BasicDBObject(name, value));
			return;
		}
		updateObj.putAll(obj);
		updateObj.put(name, value);
		dbCollection.findAndModify(obj, updateObj);
	}

}
