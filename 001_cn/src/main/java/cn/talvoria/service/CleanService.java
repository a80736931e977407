/*
 * Keeps space usage in step when files go away: deleting upload records lowers the logical used
 * size of each record's space, and removePF drops physical file rows whose md5 no upload record of
 * that type still uses. The DAOs are set through the setters before use.
 */
package cn.talvoria.service;

import cn.talvoria.StorageType;
import cn.talvoria.dao.FURDao;
import cn.talvoria.dao.PFDao;
import cn.talvoria.dao.SSDao;
import cn.talvoria.po.FileUploadRecord;
import cn.talvoria.po.PhysicalFile;
import cn.talvoria.po.StorageSpace;

import java.util.ArrayList;
import java.util.List;

public class CleanService {
	private FURDao furDao;
	private PFDao pfDao;
	private SSDao ssDao;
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
	public SSDao getSsDao() {
		return ssDao;
	}
	public void setSsDao(SSDao ssDao) {
		this.ssDao = ssDao;
	}
	
	public void removeFUR(FileUploadRecord r) { //清理文件上传记录
		FileUploadRecord f = this.furDao.removeData(r);
		StorageSpace ss = this.ssDao.getData(f.getStorageId());
		// Used size never goes below zero: with 100 used and a 150-byte file, 100 - 150 is not
		// above 0, so 0 is stored.
		ss.setLogicUsedSize(ss.getLogicUsedSize() - f.getFileSize() > 0 ? (ss.getLogicUsedSize() - f.getFileSize()) : 0);
		this.ssDao.updateData(ss);
	}
	
	public void removeFURBatch(List<FileUploadRecord> furs) { //批量清理文件上传记录
		List<FileUploadRecord> rets = this.furDao.removeDatas(furs);
		StorageSpace ss = null;
		// Each record reloads its space and saves it, so records in the same space subtract in
		// turn: 500 used with files of 100 and 50 leaves 350.
		for(FileUploadRecord f : rets) {
			ss = this.ssDao.getData(f.getStorageId());
			ss.setLogicUsedSize(ss.getLogicUsedSize() - f.getFileSize() > 0 ? (ss.getLogicUsedSize() - f.getFileSize()) : 0);
			this.ssDao.updateData(ss);
		}
	}
	
	public List<PhysicalFile> removePF(StorageType type) { //清理物理文件（文件记录表没有，物理文件表有的）
		List<PhysicalFile> ret = new ArrayList<PhysicalFile>();
		List<FileUploadRecord> list = furDao.getDatas(type);
		List<PhysicalFile> list2 = pfDao.getData(type);
		boolean isNeedDel = false;
		for(PhysicalFile pf : list2) {
			// With no upload records of this type every physical file is removed; otherwise a file
			// stays only if some record has the same md5.
			if(list.size() > 0) {
				for(FileUploadRecord fur : list) { 
					if(pf.getMd5().equals(fur.getMd5())) {
						isNeedDel = false;
						break;
					}
					isNeedDel = true;
				}
			} else {
				isNeedDel = true;
			}
			if(isNeedDel) {
				pfDao.removeData(pf.getMd5(), type);
				ret.add(pf);
			}
		}
		return ret;
	}
}
