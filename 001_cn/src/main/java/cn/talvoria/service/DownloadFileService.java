/*
 * Serves downloads of stored files. Each lookup method first inserts a download record with the
 * receiver, the time and the upload record id, then resolves that upload record to its physical
 * file. User-defined files are answered with a location string. File-pool files return the
 * physical file itself, which the caller passes to downloadFile to stream the bytes.
 */
package cn.talvoria.service;

import cn.talvoria.dao.FDRDao;
import cn.talvoria.dao.FURDao;
import cn.talvoria.dao.PFDao;
import cn.talvoria.po.FileDownloadRecord;
import cn.talvoria.po.FileUploadRecord;
import cn.talvoria.po.PhysicalFile;
import cn.talvoria.servlet.entity.FileDownInfo;
import cn.talvoria.util.FileOperation;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DownloadFileService {

	private FDRDao fdrDao;
	private FURDao furDao;
	private PFDao pfDao;
	private FileOperation fileUtil;

	public FDRDao getFdrDao() {
		return fdrDao;
	}

	public void setFdrDao(FDRDao fdrDao) {
		this.fdrDao = fdrDao;
	}

	public FURDao getFurDao() {
		return furDao;
	}

	public void setFurDao(FURDao furDao) {
		this.furDao = furDao;
	}

	public PFDao getPfDao() {
		return pfDao;
	}

	public void setPfDao(PFDao pfDao) {
		this.pfDao = pfDao;
	}

	public FileOperation getFileUtil() {
		return fileUtil;
	}

	public void setFileUtil(FileOperation fileUtil) {
		this.fileUtil = fileUtil;
	}

	/**
	 * Returns the physical file's address and storage id joined by a slash, so address 'a' and id
	 * 'b' give 'a/b'. Returns null when no upload record has the id, but the download record has
	 * already been inserted by then.
	 */
	public String downloadUserdefinedFile(FileDownInfo info) {
		FileDownloadRecord fdr = new FileDownloadRecord();
		fdr.setDownloadTime(new Date());
		fdr.setReceiver(info.getReceiver());
		fdr.setUploadRecordId(info.getFileId());
		fdrDao.insertData(fdr);
		
		FileUploadRecord fur = furDao.getData(info.getFileId());
		String ret = null;
		if(null != fur){
			PhysicalFile pf = pfDao.getData(fur.getMd5(), fur.getStorageType());		
			ret = pf.getFileAddress() + "/" + pf.getDbFileId();
		}
		return ret;
	}
	
	public PhysicalFile downloadFilePoolFile(FileDownInfo info){
		FileDownloadRecord fdr = new FileDownloadRecord();
		fdr.setDownloadTime(new Date());
		fdr.setReceiver(info.getReceiver());
		fdr.setUploadRecordId(info.getFileId());
		fdrDao.insertData(fdr);
		FileUploadRecord fur = furDao.getData(info.getFileId());
		PhysicalFile pf = null;
		if(null != fur){
			// The file name is copied back into the caller's info object.
			info.setFileName(fur.getFileName());
			String[] receivers = fur.getFileReceivers();
			if(null != receivers){
				// Copied into an ArrayList because the Arrays.asList view cannot shrink. remove
				// drops only the first matching receiver, and updateData persists the shortened
				// list.
				List<String> list = new ArrayList<String>(Arrays.asList(receivers));
				list.remove(info.getReceiver());
				fur.setFileReceivers(list.toArray(new String[0]));
				furDao.updateData(fur);
			}
			pf = pfDao.getData(fur.getMd5(), fur.getStorageType());		
		}
		
		return pf;
	}
	
	/**
	 * Streams the stored bytes into out. The physical file must come from a lookup such as
	 * downloadFilePoolFile.
	 */
	public boolean downloadFile(OutputStream out, PhysicalFile pf ) throws IOException{
		return fileUtil.readFile(out, pf.getFileAddress(), pf.getDbFileId());
	}
}
