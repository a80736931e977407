/*
 * Connects to a MongoDB server on localhost at port 27017 and reads the first document in the
 * "test" collection of database "mongotest" whose gg field equals "gg". If a match exists, it
 * reads its _id, gg, data and number fields through casts, which throw ClassCastException when a
 * stored value has another type.
 */
package cn.talvoria.test;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.Mongo;

import java.net.UnknownHostException;
import java.util.Date;

public class MongoTest {
	public static void main(String args[]) {
		// Mongo连接测试
		try {
			Mongo mongo = new Mongo("127.0.0.1", 27017);
			DB db = mongo.getDB("mongotest");
			DBCollection coll = db.getCollection("test");
			// 查找gg="gg"并返回
			DBObject obj = new BasicDBObject();
			obj.put("gg", "gg");
			DBObject doc = coll.findOne(obj);
			if (doc == null) {// 没有gg="gg"的文档
				System.out.println("no document gg=gg");
				return;
			}
			String id = doc.get("_id").toString();// 对象id编号
			String gg = (String) doc.get("gg");// "gg"的值
			Date data = (Date) doc.get("data");// "data"的值
			Long number = (Long) doc.get("number");// "number"的值
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

	}
}
