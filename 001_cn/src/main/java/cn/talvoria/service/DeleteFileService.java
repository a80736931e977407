/*
 * Deletes stored files through FileOperation, either one file looked up by md5 and storage type or
 * a batch of physical file rows already loaded; database rows are left as they are.
 */
package cn.talvoria.service;

import cn.talvoria.StorageType;
import cn.talvoria.dao.PFDao;
import cn.talvoria.po.PhysicalFile;
import cn.talvoria.util.FileOperation;

import java.util.List;

public class DeleteFileService { 

	private FileOperation fileUtil = null;
	private PFDao pfDao = null;
	public FileOperation getFileUtil() {
		return fileUtil;
	}
	
	public void setFileUtil(FileOperation fileUtil) {
		this.fileUtil = fileUtil;
	}
	public PFDao getPfDao() {
		return pfDao;
	}
	public void setPfDao(PFDao pfDao) {
		this.pfDao = pfDao;
	}
	public boolean removeFile(String md5, StorageType storageType) { //删除本地文件
		// Returns false without touching storage when no row matches the md5 and type; true means
		// the file removal was handed to fileUtil.
		PhysicalFile pf = pfDao.getData(md5, storageType);
		if(pf != null){
			fileUtil.removeFile(pf.getFileAddress(), md5);
			return true;
		}
		return false;
	}

	public boolean removeFiles(List<PhysicalFile> list) { //批量删除物理文件
		for(PhysicalFile pf : list) {
			fileUtil.removeFile(pf.getFileAddress(), pf.getDbFileId()); 
		}
		return true;
	}
	
}
