/*
 * Seeds default configuration into the Property collection of the FileMetadata database as a
 * single document holding every default key plus installed=true. init() needs factory and
 * defaultProperties set first.
 */
package cn.talvoria.util.data;

import cn.talvoria.util.DataOperation;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import java.util.Properties;

import org.springframework.data.mongodb.MongoDbFactory;

public class MongodbDataProvider implements DataOperation {
	private MongoDbFactory factory = null;
	private Properties defaultProperties = null;
	
	public MongoDbFactory getFactory() {
		return factory;
	}
	public void setFactory(MongoDbFactory factory) {
		this.factory = factory;
	}
	public Properties getDefaultProperties() {
		return defaultProperties;
	}
	public void setDefaultProperties(Properties defaultProperties) {
		this.defaultProperties = defaultProperties;
	}

	public void init(){
		// The database name is fixed here and does not depend on any storage path.
		DB db = factory.getDb("FileMetadata");
		// The defaults document is built before the lookup but is only inserted when the
		// collection is empty.
		DBObject defaultObj = new BasicDBObject();
		for(Object o:defaultProperties.keySet()){
			defaultObj.put((String)o, (String)defaultProperties.get(o));
		}
		defaultObj.put("installed","true");
		DBCollection dbcollection = db.getCollection("Property");
		// Only the first document is consulted. When its flag is not "true", the flag is set and
		// the stored properties are kept; no defaults are added.
		DBObject obj = dbcollection.findOne();
		if(obj != null){	
			String installed = (String) obj.get("installed");
			if(installed != null && !installed.isEmpty() && installed.equals("true")){
				//已安装直接跳过即可
			}else {
				//未完成安装，更新安装标记
				DBObject updateObj = new BasicDBObject();
				// Copying every field keeps the stored document whole, since findAndModify with a
				// plain document replaces the match rather than merging into it.
				updateObj.putAll(obj);
				updateObj.put("installed","true");
				dbcollection.findAndModify(obj, updateObj);
			}
		}else{
			//未安装，插入默认配置
			dbcollection.insert(defaultObj);
		}
	}
}
