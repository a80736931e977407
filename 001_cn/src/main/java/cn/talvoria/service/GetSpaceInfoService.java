/*
 * Read-only lookups for one storage space. Its upload records and its space entry are both fetched
 * by the same space id through the injected DAOs.
 */
package cn.talvoria.service;

import cn.talvoria.dao.FURDao;
import cn.talvoria.dao.SSDao;
import cn.talvoria.po.FileUploadRecord;
import cn.talvoria.po.StorageSpace;

import java.util.List;

public class GetSpaceInfoService {
	private FURDao furDao;
	private SSDao ssDao;
	
	public FURDao getFurDao() {
		return furDao;
	}

	public void setFurDao(FURDao furDao) {
		this.furDao = furDao;
	}

	public SSDao getSsDao() {
		return ssDao;
	}

	public void setSsDao(SSDao ssDao) {
		this.ssDao = ssDao;
	}

	public List<FileUploadRecord> getSpaceFiles(String spaceid){
		return furDao.getDatas(spaceid);
	}
	
	public StorageSpace getStorageSpace(String spaceid){
		return ssDao.getData(spaceid);
	}
	
}
