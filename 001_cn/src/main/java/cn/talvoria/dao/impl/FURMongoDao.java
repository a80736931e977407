/*
 * Maps file upload records to and from documents in the FileUploadRecord collection of the
 * FileMetadata Mongo database, reached through a MongoDbFactory that setFactory must supply before
 * any call. Every block that reads a document copies the same fields into a new FileUploadRecord,
 * so a field added to insertData and updateData must also be added to each of those blocks.
 * Receivers are kept as one string and the storage type as its integer value. Lookups by id turn
 * the string id into an ObjectId.
 */
package cn.talvoria.dao.impl;

import cn.talvoria.StorageType;
import cn.talvoria.dao.FURDao;
import cn.talvoria.po.FileUploadRecord;
import cn.talvoria.util.String2ArrayUtil;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.MongoDbFactory;

public class FURMongoDao implements FURDao {
    private MongoDbFactory factory = null;

    public void setFactory(MongoDbFactory factory) {
        this.factory = factory;
    }

    /**
     * Returns all records whose storageType field equals the enum's integer value, or an empty
     * list if none match. A null storageType throws before the query runs, since getValue is
     * called on it.
     */
    @Override
    public List<FileUploadRecord> getDatas(StorageType storageType) {
        List<FileUploadRecord> list = new ArrayList<FileUploadRecord>();
        FileUploadRecord r = null;
        DBCollection coll = this.factory.getDb("FileMetadata").getCollection("FileUploadRecord");
        DBObject objQuery = new BasicDBObject();
        objQuery.put("storageType", storageType.getValue());
        DBCursor cur = coll.find(objQuery);
        while (cur.hasNext()) {
            DBObject obj = cur.next();
            r = new FileUploadRecord();
            r.setRecordId(obj.get("_id").toString());
            r.setMd5((String) obj.get("md5"));
            r.setAppDesc((String) obj.get("appDesc"));
            // These casts fix the stored types: fileSize and limitDays must be stored as Long and
            // deleteMethod as Integer. storageType must be present, because the (int) cast unboxes
            // it, and a document written with other types fails here.
            r.setDeleteMethod((Integer) obj.get("deleteMethod"));
            r.setFileName((String) obj.get("fileName"));
            r.setFileReceivers(String2ArrayUtil.stringToArray((String) obj.get("fileReceivers")));
            r.setFileSize((Long) obj.get("fileSize"));
            r.setFileType((String) obj.get("fileType"));
            r.setLimitDay((Long) obj.get("limitDays"));
            r.setPath((String) obj.get("path"));
            r.setSender((String) obj.get("sender"));
            r.setStorageType((int) obj.get("storageType"));
            r.setUploadTime((Date) obj.get("uploadTime"));
            r.setPhysicalFileId((String) obj.get("physicalFileId"));
            r.setStorageId((String) obj.get("storageId"));
            list.add(r);
        }
        return list;
    }

    /**
     * Uses the same mapping as the storage-type query but filters on the storageId string, so it
     * lists all records of one storage space.
     */
    @Override
    public List<FileUploadRecord> getDatas(String storageId) {
        List<FileUploadRecord> list = new ArrayList<FileUploadRecord>();
        FileUploadRecord r = null;
        DBCollection coll = this.factory.getDb("FileMetadata").getCollection("FileUploadRecord");
        DBObject objQuery = new BasicDBObject();
        objQuery.put("storageId", storageId);
        DBCursor cur = coll.find(objQuery);
        while (cur.hasNext()) {
            DBObject obj = cur.next();
            r = new FileUploadRecord();
            r.setRecordId(obj.get("_id").toString());
            r.setMd5((String) obj.get("md5"));
            r.setAppDesc((String) obj.get("appDesc"));
            r.setDeleteMethod((Integer) obj.get("deleteMethod"));
            r.setFileName((String) obj.get("fileName"));
            r.setFileReceivers(String2ArrayUtil.stringToArray((String) obj.get("fileReceivers")));
            r.setFileSize((Long) obj.get("fileSize"));
            r.setFileType((String) obj.get("fileType"));
            r.setLimitDay((Long) obj.get("limitDays"));
            r.setPath((String) obj.get("path"));
            r.setSender((String) obj.get("sender"));
            r.setStorageType((int) obj.get("storageType"));
            r.setUploadTime((Date) obj.get("uploadTime"));
            r.setPhysicalFileId((String) obj.get("physicalFileId"));
            r.setStorageId((String) obj.get("storageId"));
            list.add(r);
        }
        return list;
    }

    /**
     * Fetches one record by its hex ObjectId string. A string that is not a valid ObjectId makes
     * the ObjectId constructor throw, while a valid id with no matching document returns null.
     */
    @Override
    public FileUploadRecord getData(String id) {
        DBCollection coll = this.factory.getDb("FileMetadata").getCollection("FileUploadRecord");
        DBObject objQuery = new BasicDBObject();
        objQuery.put("_id", new ObjectId(id));
        DBObject obj = coll.findOne(objQuery);
        FileUploadRecord r = null;
        if (obj != null) {
            r = new FileUploadRecord();
            r.setRecordId(obj.get("_id").toString());
            r.setMd5((String) obj.get("md5"));
            r.setAppDesc((String) obj.get("appDesc"));
            r.setDeleteMethod((Integer) obj.get("deleteMethod"));
            r.setFileName((String) obj.get("fileName"));
            r.setFileReceivers(String2ArrayUtil.stringToArray((String) obj.get("fileReceivers")));
            r.setFileSize((Long) obj.get("fileSize"));
            r.setFileType((String) obj.get("fileType"));
            r.setLimitDay((Long) obj.get("limitDays"));
            r.setPath((String) obj.get("path"));
            r.setSender((String) obj.get("sender"));
            r.setStorageType((int) obj.get("storageType"));
            r.setUploadTime((Date) obj.get("uploadTime"));
            r.setPhysicalFileId((String) obj.get("physicalFileId"));
            r.setStorageId((String) obj.get("storageId"));
        }
        return r;
    }

    /**
     * Pages through records of one storage type, where start is a zero-based page index, not an
     * offset: with start 2 and num 10 the cursor skips 20 documents and returns at most 10. A num
     * of 0 gives skip 0 and limit 0, which Mongo treats as no limit, so every match comes back. No
     * sort is applied, so pages follow the server's natural order.
     */
    @Override
    public List<FileUploadRecord> getDatas(int start, int num, StorageType storageType) {
        List<FileUploadRecord> list = new ArrayList<FileUploadRecord>();
        FileUploadRecord r = null;
        DBCollection coll = this.factory.getDb("FileMetadata").getCollection("FileUploadRecord");
        DBObject objQuery = new BasicDBObject();
        objQuery.put("storageType", storageType.getValue());
        DBCursor cur = coll.find(objQuery).skip(start * num).limit(num);
        while (cur.hasNext()) {
            DBObject obj = cur.next();
            r = new FileUploadRecord();
            r.setRecordId(obj.get("_id").toString());
            r.setMd5((String) obj.get("md5"));
            r.setAppDesc((String) obj.get("appDesc"));
            r.setDeleteMethod((Integer) obj.get("deleteMethod"));
            r.setFileName((String) obj.get("fileName"));
            r.setFileReceivers(String2ArrayUtil.stringToArray((String) obj.get("fileReceivers")));
            r.setFileSize((Long) obj.get("fileSize"));
            r.setFileType((String) obj.get("fileType"));
            r.setLimitDay((Long) obj.get("limitDays"));
            r.setPath((String) obj.get("path"));
            r.setSender((String) obj.get("sender"));
            r.setStorageType((int) obj.get("storageType"));
            r.setUploadTime((Date) obj.get("uploadTime"));
            r.setPhysicalFileId((String) obj.get("physicalFileId"));
            r.setStorageId((String) obj.get("storageId"));
            list.add(r);
        }
        return list;
    }

    /**
     * Writes the fields of fur as a new document and returns the id Mongo assigned. getStorageType
     * must not be null, since its value is stored.
     */
    @Override
    public String insertData(FileUploadRecord fur) {
        DBObject obj = new BasicDBObject();
        obj.put("md5", fur.getMd5());
        obj.put("appDesc", fur.getAppDesc());
        obj.put("deleteMethod", fur.getDeleteMethod());
        obj.put("fileName", fur.getFileName());
        // Receivers are flattened to one string here; the read paths reverse this with
        // stringToArray, so both calls must stay paired.
        obj.put("fileReceivers", String2ArrayUtil.arrayToString(fur.getFileReceivers()));
        obj.put("fileSize", fur.getFileSize());
        obj.put("fileType", fur.getFileType());
        obj.put("limitDays", fur.getLimitDay());
        obj.put("path", fur.getPath());
        obj.put("sender", fur.getSender());
        // The enum is stored as its integer value, matching the storageType filter the queries
        // use.
        obj.put("storageType", fur.getStorageType().getValue());
        obj.put("uploadTime", fur.getUploadTime());
        obj.put("physicalFileId", fur.getPhysicalFileId());
        obj.put("storageId", fur.getStorageId());

        DBCollection coll = this.factory.getDb("FileMetadata").getCollection("FileUploadRecord");
        if (coll == null) {
            this.factory.getDb("FileMetadata").createCollection("FileUploadRecord", obj);
        } else {
            coll.insert(obj);
        }
        // insert fills in _id on obj, which is copied back so fur itself now holds its record id
        // as well as returning it.
        fur.setRecordId(obj.get("_id").toString());
        return fur.getRecordId();
    }

    /**
     * Deletes by fur's record id only, ignoring its other fields. Returns the record as it was
     * stored just before removal, or null when no document had that id.
     */
    @Override
    public FileUploadRecord removeData(FileUploadRecord fur) {
        DBCollection coll = this.factory.getDb("FileMetadata").getCollection("FileUploadRecord");
        DBObject objQuery = new BasicDBObject();
        objQuery.put("_id", new ObjectId(fur.getRecordId()));
        DBObject objRet = coll.findAndRemove(objQuery);
        FileUploadRecord r = null;
        if (objRet != null) {
            r = new FileUploadRecord();
            r.setRecordId(objRet.get("_id").toString());
            r.setMd5((String) objRet.get("md5"));
            r.setAppDesc((String) objRet.get("appDesc"));
            r.setDeleteMethod((Integer) objRet.get("deleteMethod"));
            r.setFileName((String) objRet.get("fileName"));
            r.setFileReceivers(String2ArrayUtil.stringToArray((String) objRet.get("fileReceivers")));
            r.setFileSize((Long) objRet.get("fileSize"));
            r.setFileType((String) objRet.get("fileType"));
            r.setLimitDay((Long) objRet.get("limitDays"));
            r.setPath((String) objRet.get("path"));
            r.setSender((String) objRet.get("sender"));
            r.setStorageType((int) objRet.get("storageType"));
            r.setUploadTime((Date) objRet.get("uploadTime"));
            r.setPhysicalFileId((String) objRet.get("physicalFileId"));
            r.setStorageId((String) objRet.get("storageId"));
        }
        return r;
    }

    /**
     * Replaces the whole document matching fur's id with one built from fur's current fields. The
     * update has no operators, so any stored field not written here is dropped, and null
     * properties are stored as null.
     */
    @Override
    public FileUploadRecord updateData(FileUploadRecord fur) {
        DBCollection coll = this.factory.getDb("FileMetadata").getCollection("FileUploadRecord");
        DBObject objQuery = new BasicDBObject();
        objQuery.put("_id", new ObjectId(fur.getRecordId()));

        DBObject obj = new BasicDBObject();
        obj.put("md5", fur.getMd5());
        obj.put("appDesc", fur.getAppDesc());
        obj.put("deleteMethod", fur.getDeleteMethod());
        obj.put("fileName", fur.getFileName());
        obj.put("fileReceivers", String2ArrayUtil.arrayToString(fur.getFileReceivers()));
        obj.put("fileSize", fur.getFileSize());
        obj.put("fileType", fur.getFileType());
        obj.put("limitDays", fur.getLimitDay());
        obj.put("path", fur.getPath());
        obj.put("sender", fur.getSender());
        obj.put("storageType", fur.getStorageType().getValue());
        obj.put("uploadTime", fur.getUploadTime());
        obj.put("physicalFileId", fur.getPhysicalFileId());
        obj.put("storageId", fur.getStorageId());
        // findAndModify returns a document only when one matched. The method then returns the
        // caller's own fur rather than the stored copy, so null means no record had that id.
        DBObject objRet = coll.findAndModify(objQuery, obj);
        if (objRet == null) {
            return null;
        } else {
            return fur;
        }
    }

    /**
     * Removes each record of furs by its id, one call at a time, and returns those actually found.
     * Ids with no document are skipped, so the result can be shorter than the input. An exception
     * midway leaves the earlier records already deleted.
     */
    @Override
    public List<FileUploadRecord> removeDatas(List<FileUploadRecord> furs) {
        List<FileUploadRecord> list = new ArrayList<FileUploadRecord>();
        DBCollection coll = this.factory.getDb("FileMetadata").getCollection("FileUploadRecord");
        DBObject objQuery = new BasicDBObject();
        FileUploadRecord r = null;
        for (FileUploadRecord fur : furs) {
            // objQuery is reused across iterations, and put replaces the _id key, so each query
            // matches only the current record.
            objQuery.put("_id", new ObjectId(fur.getRecordId()));
            DBObject objRet = coll.findAndRemove(objQuery);
            if (objRet != null) {
                r = new FileUploadRecord();
                r.setRecordId(objRet.get("_id").toString());
                r.setMd5((String) objRet.get("md5"));
                r.setAppDesc((String) objRet.get("appDesc"));
                r.setDeleteMethod((Integer) objRet.get("deleteMethod"));
                r.setFileName((String) objRet.get("fileName"));
                r.setFileReceivers(String2ArrayUtil.stringToArray((String) objRet.get("fileReceivers")));
                r.setFileSize((Long) objRet.get("fileSize"));
                r.setFileType((String) objRet.get("fileType"));
                r.setLimitDay((Long) objRet.get("limitDays"));
                r.setPath((String) objRet.get("path"));
                r.setSender((String) objRet.get("sender"));
                r.setStorageType((int) objRet.get("storageType"));
                r.setUploadTime((Date) objRet.get("uploadTime"));
                r.setPhysicalFileId((String) objRet.get("physicalFileId"));
                r.setStorageId((String) objRet.get("storageId"));
                list.add(r);
            }
        }
        return list;
    }
}
