/*
 * Stores file download records as documents in the FileDownloadRecord collection of the
 * FileMetadata Mongo database. The database is reached through a MongoDbFactory that setFactory
 * must supply before any other call, because every method looks the collection up on the factory
 * each time.
 */
package cn.talvoria.dao.impl;

import cn.talvoria.dao.FDRDao;
import cn.talvoria.po.FileDownloadRecord;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.data.mongodb.MongoDbFactory;

public class FDRMongoDao implements FDRDao {

    private MongoDbFactory factory = null;

    public void setFactory(MongoDbFactory factory) {
        this.factory = factory;
    }

    /**
     * Collects every record whose uploadRecordId matches, in cursor order. No match gives an empty
     * list, never null, and each Mongo _id becomes the string record id.
     */
    @Override
    public List<FileDownloadRecord> getData(String uploadRecordid) {
        List<FileDownloadRecord> list = new ArrayList<FileDownloadRecord>();
        FileDownloadRecord r = null;
        DBCollection coll = this.factory.getDb("FileMetadata").getCollection("FileDownloadRecord");
        DBObject objQuery = new BasicDBObject();
        objQuery.put("uploadRecordId", uploadRecordid);
        DBCursor cur = coll.find(objQuery);
        while (cur.hasNext()) {
            r = new FileDownloadRecord();
            DBObject obj = cur.next();
            r.setRecordId(obj.get("_id").toString());
            r.setReceiver((String) obj.get("receiver"));
            r.setDownloadTime((Date) obj.get("downloadTime"));
            r.setUploadRecordId((String) obj.get("uploadRecordId"));
            list.add(r);
        }
        return list;
    }

    @Override
    public void insertData(FileDownloadRecord fdr) {
        DBObject obj = new BasicDBObject();
        obj.put("receiver", fdr.getReceiver());
        obj.put("downloadTime", fdr.getDownloadTime());
        obj.put("uploadRecordId", fdr.getUploadRecordId());
        DBCollection coll = this.factory.getDb("FileMetadata").getCollection("FileDownloadRecord");
        if (coll == null) {
            this.factory.getDb("FileMetadata").createCollection("FileDownloadRecord", obj);
        } else {
            coll.insert(obj);
        }
        // The driver's insert adds a generated _id to obj, so reading it back hands the new record
        // id to the caller through fdr.
        fdr.setRecordId(obj.get("_id").toString());
    }

    /**
     * Deletes every download record tied to the given upload record, not one record by its own id.
     */
    @Override
    public void removeData(String uploadRecordid) {
        DBCollection coll = this.factory.getDb("FileMetadata").getCollection("FileDownloadRecord");
        DBObject objQuery = new BasicDBObject();
        objQuery.put("uploadRecordId", uploadRecordid);
        coll.remove(objQuery);
    }
}
