/*
 * Stores files in MongoDB GridFS, treating the path argument as a database name and identifying
 * stored files by their generated ObjectId. Each call opens a fresh GridFS over the factory's
 * database, in the default bucket.
 */
package cn.talvoria.util.file;

import cn.talvoria.po.PhysicalFile;
import cn.talvoria.util.FileOperation;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.gridfs.GridFS;
import com.mongodb.gridfs.GridFSDBFile;
import com.mongodb.gridfs.GridFSInputFile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.MongoDbFactory;

public class MongodbFileProvider   implements FileOperation {
	private  MongoDbFactory factory = null;
	private int bufferSize = 2048;
	
	public MongoDbFactory getFactory() {
		return factory;
	}
	public void setFactory(MongoDbFactory factory) {
		this.factory = factory;
	}
	public int getBufferSize() {
		return bufferSize;
	}
	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}
	@Override
	public String writeFile(InputStream in,String dbName, PhysicalFile pf){
		GridFS gridfs = new GridFS(factory.getDb(dbName));
		// The filename is the MD5 plus the extension and is not unique; the returned ObjectId
		// string is the only handle later calls accept.
		GridFSInputFile file = gridfs.createFile(in, pf.getMd5()+"."+pf.getFileType());
		file.save();
        return file.getId().toString();
	}
	@Override
	public boolean readFile(OutputStream out,String dbName, String id) throws IOException{
		GridFS gridfs = new GridFS(factory.getDb(dbName));
		DBObject obj = new BasicDBObject();
		// new ObjectId rejects anything but a 24-digit hex string with IllegalArgumentException.
		obj.put("_id", new ObjectId(id));
		GridFSDBFile dbfile = gridfs.findOne(obj);
		// Unlike the disk provider, a missing file raises an exception instead of returning false.
		if(dbfile == null)
			throw new FileNotFoundException();
		InputStream instream = dbfile.getInputStream();
		try {
			byte[] buffer = new byte[bufferSize];
	        int l = 0;
	        // Bytes are copied into out, which stays open for the caller.
	        while ((l = instream.read(buffer)) != -1) {
	            out.write(buffer, 0, l);
	        }
		} finally {
			instream.close();
		}
        return true;
	}
	@Override
	public boolean removeFile(String dbName, String id) {
		GridFS gridfs = new GridFS(factory.getDb(dbName));
		DBObject obj = new BasicDBObject();
		obj.put("_id", new ObjectId(id));
		// True is returned whether or not a document matched.
		gridfs.remove(obj);
        return true;
	}
	@Override
	public InputStream getReadFileInputStream(String path, String name) throws IOException {
		GridFS gridfs = new GridFS(factory.getDb(path));
		DBObject obj = new BasicDBObject();
		obj.put("_id", new ObjectId(name));
		GridFSDBFile dbfile = gridfs.findOne(obj);
		if(dbfile == null)
            throw new FileNotFoundException();
		InputStream instream = dbfile.getInputStream();
        // The caller must close this stream.
        return instream;
	}
}
