/*
 * Inserts a document into the local "mongotest.test" collection holding an empty array, an empty
 * string and the long 100. It then finds a document by the same object and casts its ee field to
 * String.
 */
package cn.talvoria.test;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.Mongo;

import java.net.UnknownHostException;

public class MongoTest2 {
	public static void main(String args[]) {
		// Mongo连接测试
		try {
			Mongo mongo = new Mongo("127.0.0.1", 27017);
			DB db = mongo.getDB("mongotest");
			DBCollection coll = db.getCollection("test");
			DBObject obj = new BasicDBObject();
			obj.put("jj", new String[0]);
			obj.put("ee", "");
			obj.put("number", 100L);
			coll.insert(obj);
			DBObject doc = coll.findOne(obj);
			String ee = (String) doc.get("ee");// "ee"的值
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

	}
}
