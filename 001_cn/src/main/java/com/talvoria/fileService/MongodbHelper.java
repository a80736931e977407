/*
 * Static access layer over three MongoDB databases. FileServiceListener must call the setters at
 * startup; until then every operation prints an error and returns false or null. The writeFile
 * variants store uploads in GridFS, keyed by filename. The info methods add, list and remove
 * documents in the "fileinfos" collection, where the md5 is unique and records are grouped by
 * groupid.
 */
package com.talvoria.fileService;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.gridfs.GridFS;
import com.mongodb.gridfs.GridFSDBFile;
import com.mongodb.gridfs.GridFSInputFile;
import com.talvoria.fileService.fileInfo.FileInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MongodbHelper {
	/**
	 * These are servlet init-parameter keys whose values name the databases, not database names
	 * themselves.
	 */
	public static String MongoDBName = "mongodb.imagesDBName";
	public static String MongoFilesDBName = "mongodb.filesDBName";
	public static String MongoFileInfoName = "mongodb.filesInfoName";
	private static DB images = null;
	private static DB files = null;
	private static DB infos = null;
	public static void setImagesDB(DB db) {
		images = db;
	}

	public static DB getImagesDB() {
		return images;
	}

	public static void setFilesDB(DB db) {
		files = db;
	}

	public static DB getFilesDB() {
		return files;
	}

	public static void setInfoDB(DB db) {
		infos = db;
	}

	public static DB getInfoDB() {
		return infos;
	}

	public static boolean writeFile(InputStream in, String fileName) {
		if (images == null) {
			System.out.println("error: mongodb start failed");
			return false;
		}

		GridFS gridfs = new GridFS(images);
		DBObject query = new BasicDBObject();
		query.put("filename", fileName);
		// Lookup is by filename only, so a second upload with the same name reaches the
		// existing-file branch below.
		GridFSDBFile file = gridfs.findOne(query);
		DBObject modifyTime = new BasicDBObject();
		modifyTime.put("modifytime", new Date().getTime());
		// For an existing file the stream is never read and the stored content stays unchanged.
		// Only modifytime, in epoch milliseconds, is overwritten and saved.
		if (file != null) {
			file.put("modifytime", new Date().getTime());
			file.save();
		} else {
			GridFSInputFile inputFile = gridfs.createFile(in);
			inputFile.setFilename(fileName);
			inputFile.put("modifytime", new Date().getTime());
			inputFile.save();
		}
		return true;
	}
	/**
	 * dbName must equal "images" or "files" exactly, choosing the images or files handle. Any
	 * other value returns false without touching the stream. Both branches follow the same
	 * find-or-create logic as the two-argument writeFile.
	 */
	public static boolean writeFile(InputStream in, String fileName, String dbName) {
		if(dbName.equals("images")){
			if (images == null) {
				System.out.println("error: mongodb start failed");
				return false;
			}
	
			GridFS gridfs = new GridFS(images);
			DBObject query = new BasicDBObject();
			query.put("filename", fileName);
			GridFSDBFile file = gridfs.findOne(query);
			DBObject modifyTime = new BasicDBObject();
			modifyTime.put("modifytime", new Date().getTime());
			if (file != null) {
				file.put("modifytime", new Date().getTime());
				file.save();
			} else {
				GridFSInputFile inputFile = gridfs.createFile(in);
				inputFile.setFilename(fileName);
				inputFile.put("modifytime", new Date().getTime());
				inputFile.save();
			}
			return true;
		}else if(dbName.equals("files")){
			if (files == null) {
				System.out.println("error: mongodb start failed");
				return false;
			}
	
			GridFS gridfs = new GridFS(files);
			DBObject query = new BasicDBObject();
			query.put("filename", fileName);
			GridFSDBFile file = gridfs.findOne(query);
			DBObject modifyTime = new BasicDBObject();
			modifyTime.put("modifytime", new Date().getTime());
			if (file != null) {
				file.put("modifytime", new Date().getTime());
				file.save();
			} else {
				GridFSInputFile inputFile = gridfs.createFile(in);
				inputFile.setFilename(fileName);
				inputFile.put("modifytime", new Date().getTime());
				inputFile.save();
			}
			return true;
		}
		return false;
	}
	/**
	 * Same find-or-create behaviour as writeFile, but against the files database, with modifytime
	 * merged in through putAll.
	 */
	public static boolean writeFile2(InputStream in, String fileName) {
		if (files == null) {
			System.out.println("error: mongodb start failed");
			return false;
		}

		GridFS gridfs = new GridFS(files);
		DBObject query = new BasicDBObject();
		query.put("filename", fileName);
		GridFSDBFile file = gridfs.findOne(query);
		DBObject modifyTime = new BasicDBObject();
		modifyTime.put("modifytime", new Date().getTime());
		if (file != null) {
			file.putAll(modifyTime);
			file.save();
		} else {
			GridFSInputFile inputFile = gridfs.createFile(in);
			inputFile.setFilename(fileName);
			inputFile.putAll(modifyTime);
			inputFile.save();
		}
		return true;
	}
	/**
	 * Duplicate detection uses md5 alone, across every group. The same md5 sent with a different
	 * groupid is still refused with "repeat" rather than inserted.
	 */
	public static boolean writeInfo(String fileName,String realFileName, String md5, String sender, String groupid) throws Exception {
		if (infos == null) {
			System.out.println("error: mongodb start failed");
			return false;
		}

		DBObject info = new BasicDBObject();
		info.put("filename", fileName);
		info.put("realfilename", realFileName);
		info.put("md5", md5);
		info.put("sender", sender);
		info.put("groupid", groupid);
		// updatetime is stored as epoch milliseconds, a long, which readInfo casts back into a
		// Date.
		info.put("updatetime", new Date().getTime());
		DBCollection dbCollection = infos.getCollection("fileinfos");
		if(dbCollection == null){
			infos.createCollection("fileinfos", info);
		}else{
			DBObject query = new BasicDBObject();
			query.put("md5", md5);
			if(dbCollection.findOne(query) != null){
				// FileInfoServlet matches this exact message to treat a duplicate as success.
				throw new Exception("repeat");
			}else{
				dbCollection.insert(info);
			}
		
		}

		return true;
	}
	/**
	 * Returns null if the database is unset and an empty list if nothing matches. A null groupid
	 * queries for groupid null, which in MongoDB also matches documents lacking the field.
	 */
	public static List<FileInfo> readInfo(String groupid){
		if (infos == null) {
			System.out.println("error: mongodb start failed");
			return null;
		}
		List<FileInfo> fis = new ArrayList<FileInfo>();
		DBObject query = new BasicDBObject();
		query.put("groupid", groupid);
		DBCollection dbCollection = infos.getCollection("fileinfos");
		DBCursor cur = dbCollection.find(query);
        while(cur.hasNext()){  
            DBObject objTemp = cur.next();  
            FileInfo fi = new FileInfo();
            fi.setFilename((String)objTemp.get("filename"));
            fi.setMd5((String)objTemp.get("md5"));
            fi.setGroupid((String)objTemp.get("groupid"));
            fi.setRealfilename((String)objTemp.get("realfilename"));
            fi.setSender((String)objTemp.get("sender"));
            // The unboxing cast requires updatetime to be a stored long. A document without it
            // throws a NullPointerException here and aborts the whole listing.
            fi.setUpdatetime(new Date((long)objTemp.get("updatetime")));
           fis.add(fi);
        }
		return fis;
	}
	/**
	 * findAndRemove deletes at most one document matching both md5 and groupid. The method returns
	 * true whether or not anything was removed.
	 */
	public static boolean deleteInfo(String md5, String groupid){
		if (infos == null) {
			System.out.println("error: mongodb start failed");
			return false;
		}
		DBObject query = new BasicDBObject();
		query.put("md5", md5);
		query.put("groupid", groupid);
		DBCollection dbCollection = infos.getCollection("fileinfos");
		dbCollection.findAndRemove(query);
		
		return true;
	}
	
}
