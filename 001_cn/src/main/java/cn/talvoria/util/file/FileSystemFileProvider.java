/*
 * Stores files on local disk under superPath plus a caller-given directory, in year/month/day
 * subfolders. writeFile returns a path relative to that directory; the read, stream and remove
 * methods take it back as name, which resolveFile confines to the same directory.
 */
package cn.talvoria.util.file;

import cn.talvoria.po.PhysicalFile;
import cn.talvoria.util.FileOperation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.ContextLoader;

public class FileSystemFileProvider  implements FileOperation {
	private static Log log = LogFactory.getLog(FileSystemFileProvider.class);
	private String superPath = "";
	private int bufferSize = 2048;

	public String getSuperPath() {
		// The prompt string is resolved only once: the result overwrites superPath, so later calls
		// skip this block.
		if("请输入文件的存储位置".equals(superPath)){
			superPath = ContextLoader.getCurrentWebApplicationContext().getServletContext().getRealPath("/");
			// When getRealPath gives null, the parent of the working directory is used, so a
			// working directory of /srv/app gives /srv/.
			if(superPath == null){
				superPath = "";
				File file = new File(superPath);
				file = new File(file.getAbsolutePath());
				superPath = file.getParentFile().getAbsolutePath() + File.separator;
			}else{
				File file = new File(superPath);
				// Goes two levels above the web root: /opt/tomcat/webapps/app/ becomes
				// /opt/tomcat/.
				superPath = file.getParentFile().getParentFile().getAbsolutePath() + File.separator;
			}
			log.info("file storage:" + superPath);
		}
		return superPath;
	}
	public void setSuperPath(String superPath) {
		this.superPath = superPath;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	@Override
	public String writeFile(InputStream in, String path, PhysicalFile pf) throws IOException {
		Calendar c = Calendar.getInstance();
		// Month gets +1 because Calendar.MONTH is 0-based, and nothing is zero-padded, so the
		// third month gives folder 3, not 03.
		String subPath = c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH);
        File dic = new File(getSuperPath() + path, subPath);
		if (!dic.exists()) {
			if(!dic.mkdirs()){
				throw new IOException("dic create fail");
			}
		}
        // The same MD5, storage type and extension on the same day map to one file, and
        // FileOutputStream truncates any existing file.
        String fileName = pf.getMd5()+"_"+pf.getStorageType().toString() + "." + pf.getFileType();
        File file = new File(dic, fileName);
        FileOutputStream fileout = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[bufferSize];
            int l = 0;
            while ((l = in.read(buffer)) != -1) {
                fileout.write(buffer, 0, l);
            }
        } finally {
            // The caller's input stream is closed here too, even when copying fails.
            in.close();
            fileout.close();
        }
        return subPath + "/"+ fileName;
	}

	private File resolveFile(String path, String name) {
		String parent = getSuperPath() + path;
		// An empty parent is checked against the root, matching how File resolves an empty parent
		// string.
		File base = new File(parent.isEmpty() ? File.separator : parent);
		File file = new File(parent, name);
		try {
			String basePath = base.getCanonicalPath();
			// The trailing separator stops /data/files from accepting /data/files2/x as inside.
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			// Names that escape the base after canonicalising, such as ../x, or that name the base
			// itself, yield null.
			if (!file.getCanonicalPath().startsWith(basePath)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return file;
	}

	@Override
	public boolean readFile(OutputStream out,String path,  String name) throws IOException{
		name = name.replace('/', File.separatorChar) ;// 把linux下的分隔符换为windows下的
        // Missing, empty and out-of-base files give false with nothing written; out is never
        // closed here.
        File file = resolveFile(path, name);
        if(file == null || !file.exists() || file.length() <=0)
        	return false;
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[bufferSize];
            int l = 0;
            while ((l = in.read(buffer)) != -1) {
                out.write(buffer, 0, l);
            }
        } finally {
            in.close();
        }
        return true;
	}
	@Override
	public boolean removeFile(String path, String name) {
		name = name.replace('/', File.separatorChar) ;// 把linux下的分隔符换为windows下的
        File file = resolveFile(path, name);
        if(file != null && file.exists()){
        	file.delete();
        	return true;
        }else return false;
	}
	@Override
	public InputStream getReadFileInputStream(String path, String name) throws IOException {
		name = name.replace('/', File.separatorChar) ;// 把linux下的分隔符换为windows下的
        File file = resolveFile(path, name);
        if(file == null || !file.exists() || file.length() <=0)
        	return null;
        // The caller owns and must close the returned stream.
        FileInputStream in = new FileInputStream(file);
		return in;
	}
}
