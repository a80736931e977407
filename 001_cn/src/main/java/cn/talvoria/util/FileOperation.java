/*
 * Contract shared by the storage providers: writeFile stores a stream and returns a locator, which
 * the read, stream and remove methods later take back as their name argument.
 */
package cn.talvoria.util;

import cn.talvoria.po.PhysicalFile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileOperation {
	String writeFile(InputStream in, String path, PhysicalFile pf) throws FileNotFoundException, IOException;
	boolean readFile(OutputStream out, String path, String name) throws IOException;
	boolean removeFile(String path,String name);
	InputStream getReadFileInputStream(String path, String name) throws IOException;
}
