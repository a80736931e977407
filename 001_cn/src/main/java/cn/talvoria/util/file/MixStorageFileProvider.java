/*
 * Routes each storage call to the disk or GridFS provider by the path's prefix, stripping the
 * prefix before delegating. Paths without a known prefix go to GridFS, with the whole path used as
 * the database name. The name passed to read, remove or stream must be the locator returned by the
 * same backend's writeFile.
 */
package cn.talvoria.util.file;

import cn.talvoria.po.PhysicalFile;
import cn.talvoria.util.FileOperation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MixStorageFileProvider   implements FileOperation {
	final String FILESYSTEM = "fileSystem://";
	final String MONGODB = "mongodb://";
	
	private MongodbFileProvider mongodb = null;
	private FileSystemFileProvider fileSystem = null;
	
	public MongodbFileProvider getMongodb() {
		return mongodb;
	}

	public void setMongodb(MongodbFileProvider mongodb) {
		this.mongodb = mongodb;
	}

	public FileSystemFileProvider getFileSystem() {
		return fileSystem;
	}

	public void setFileSystem(FileSystemFileProvider fileSystem) {
		this.fileSystem = fileSystem;
	}

	@Override
	public String writeFile(InputStream in, String path, PhysicalFile pf) throws IOException {
		String ret;
		// A null path throws NullPointerException before any provider is chosen.
		if(path.startsWith(FILESYSTEM)){
			//文件系统存储
			String parent = path.substring(FILESYSTEM.length());
			ret = fileSystem.writeFile(in, parent, pf);
		}else if(path.startsWith(MONGODB)){
			//mongodb存储
			String dbname = path.substring(MONGODB.length());
			ret = mongodb.writeFile(in, dbname, pf);
		}else{
			//默认存储mongodb
			ret = mongodb.writeFile(in, path, pf);
		}
		return ret;
	}

	@Override
	public boolean readFile(OutputStream out, String path, String name) throws IOException {
		boolean ret = false;
		// Both providers must be set, because a branch whose provider is null fails with
		// NullPointerException.
		if(path.startsWith(FILESYSTEM)){
			//文件系统存储
			String parent = path.substring(FILESYSTEM.length());
			ret = fileSystem.readFile(out, parent, name);
		}else if(path.startsWith(MONGODB)){
			//mongodb存储
			String dbname = path.substring(MONGODB.length());
			ret = mongodb.readFile(out, dbname, name);
		}else{
			//默认存储mongodb
			ret = mongodb.readFile(out, path, name);
		}
		return ret;
	}

	@Override
	public boolean removeFile(String path, String name) {
		boolean ret = false;
		if(path.startsWith(FILESYSTEM)){
			//文件系统存储
			String parent = path.substring(FILESYSTEM.length());
			ret = fileSystem.removeFile(parent, name);
		}else if(path.startsWith(MONGODB)){
			//mongodb存储
			String dbname = path.substring(MONGODB.length());
			ret = mongodb.removeFile(dbname, name);
		}else{
			//默认存储mongodb
			ret = mongodb.removeFile(path, name);
		}
		return ret;
	}

	@Override
	public InputStream getReadFileInputStream(String path, String name) throws IOException {
		InputStream ret = null;
		if(path.startsWith(FILESYSTEM)){
			//文件系统存储
			String parent = path.substring(FILESYSTEM.length());
			ret = fileSystem.getReadFileInputStream(parent, name);
		}else if(path.startsWith(MONGODB)){
			//mongodb存储
			String dbname = path.substring(MONGODB.length());
			ret = mongodb.getReadFileInputStream(dbname, name);
		}else{
			//默认存储mongodb
			ret = mongodb.getReadFileInputStream(path, name);
		}
		return ret;
	}
}
