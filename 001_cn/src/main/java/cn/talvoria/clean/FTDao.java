/*
 * Maps file types between FileType objects and documents in the FileType collection of the
 * FileMetadata MongoDB database, using the fields typeName, canUpload, canDownload, mime and the
 * generated _id. Each method fetches the collection afresh through the injected factory, so
 * setFactory must run before any read or write. Reads copy document fields into new FileType
 * objects, and writes build a document from a FileType's getters.
 */
package cn.talvoria.clean;

import cn.talvoria.po.FileType;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.List;

import org.springframework.data.mongodb.MongoDbFactory;

/**
 * 文档类型dao层
 *
 */
public class FTDao {
    /**
     * Supplies the database handle for every method; it stays null until setFactory runs.
     */
    private MongoDbFactory factory = null;

    /**
     * Sets the factory.
     * 
     * @param factory
     *            the new factory
     */
    public void setFactory(MongoDbFactory factory) {
        this.factory = factory;
    }

    /**
     * 读取一条文档类型
     * 
     * @param typeName
     * @return 文档类型
     */
    public FileType getData(String typeName) {
        DBCollection coll = factory.getDb("FileMetadata").getCollection(
                "FileType");
        DBObject objQuery = new BasicDBObject();
        objQuery.put("typeName", typeName);
        // findOne returns the first matching document or null, so an unknown type name gives a
        // null result rather than an exception.
        DBObject obj = coll.findOne(objQuery);
        FileType r = null;
        if (obj != null) {
            r = new FileType();
            r.setTypeId(obj.get("_id").toString());
            r.setTypeName((String) obj.get("typeName"));
            r.setCanUpload((Boolean) obj.get("canUpload"));
            r.setCanDownload((Boolean) obj.get("canDownload"));
            r.setMimeType((String) obj.get("mime"));
        }
        return r;
    }

    /**
     * 读取一组文档类型
     * 
     * @param start
     *            页号，跳过 start * num 条文档
     * @param num
     *            返回list长度
     * @return List<FileType>
     */
    public List<FileType> getDatas(int start, int num) {
        List<FileType> list = new ArrayList<FileType>();
        DBCollection coll = factory.getDb("FileMetadata").getCollection(
                "FileType");
        // Paging: start = 2 and num = 10 skip 20 documents and return at most 10, so start is a
        // page index counted from zero, not a document offset.
        DBCursor cur = coll.find().skip(start * num).limit(num);
        while (cur.hasNext()) {
            DBObject obj = cur.next();
            FileType r = new FileType();
            r.setTypeId(obj.get("_id").toString());
            r.setTypeName((String) obj.get("typeName"));
            r.setCanUpload((Boolean) obj.get("canUpload"));
            r.setCanDownload((Boolean) obj.get("canDownload"));
            r.setMimeType((String) obj.get("mime"));
            list.add(r);
        }
        return list;
    }

    /**
     * 插入文档数据
     * 
     * @param fdr
     *            文档类型
     */
    public void insertData(FileType fdr) {
        DBObject obj = new BasicDBObject();
        obj.put("typeName", fdr.getTypeName());
        obj.put("canUpload", fdr.getCanUpload());
        obj.put("canDownload", fdr.getCanDownload());
        obj.put("mime", fdr.getMimeType());
        DBCollection coll = factory.getDb("FileMetadata").getCollection(
                "FileType");
        if (coll == null) {
            factory.getDb("FileMetadata")
                    .createCollection("FileType", obj);
        } else {
            coll.insert(obj);
        }
        // After coll.insert, the driver has stored the generated ObjectId under _id in obj, and
        // that id is copied back so the caller's FileType carries it.
        fdr.setTypeId(obj.get("_id").toString());
    }

    /**
     * 更新文档类型
     * 
     * @param typeName
     * @param fdr
     *            文档类型
     */
    public void updateData(String typeName, FileType fdr) {
        DBObject objQuery = new BasicDBObject();
        objQuery.put("typeName", typeName);
        DBObject obj = new BasicDBObject();
        obj.put("typeName", fdr.getTypeName());
        obj.put("canUpload", fdr.getCanUpload());
        obj.put("canDownload", fdr.getCanDownload());
        obj.put("mime", fdr.getMimeType());
        DBCollection coll = factory.getDb("FileMetadata").getCollection(
                "FileType");
        if (coll != null) {
            // The update document has no operator such as $set, so it replaces the first document
            // whose typeName equals the old name and keeps only its _id. A different typeName in
            // fdr renames the type, and no match leaves the collection unchanged.
            coll.findAndModify(objQuery, obj);
        }
    }
}
