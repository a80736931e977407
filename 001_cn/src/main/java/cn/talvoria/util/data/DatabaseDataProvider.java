/*
 * Seeds default configuration into the property store once, using a stored "installed" flag to
 * decide. init() needs defaultProperties and ptyDao set beforehand.
 */
package cn.talvoria.util.data;

import cn.talvoria.dao.PtyDao;
import cn.talvoria.util.DataOperation;

import java.util.Properties;

public class DatabaseDataProvider implements DataOperation {
	private Properties defaultProperties = null;
	
	private PtyDao ptyDao;
	public Properties getDefaultProperties() {
		return defaultProperties;
	}
	public void setDefaultProperties(Properties defaultProperties) {
		this.defaultProperties = defaultProperties;
	}
	
	public PtyDao getPtyDao() {
		return ptyDao;
	}
	public void setPtyDao(PtyDao ptyDao) {
		this.ptyDao = ptyDao;
	}
	public void init(){
		String installed = ptyDao.getData("installed");
		// Only the exact string "true" skips seeding; a missing, empty or unrecognised flag such
		// as "yes" takes the final branch.
		if(installed != null && !installed.isEmpty() && installed.equals("true")){
			//已安装直接跳过即可
		}else if(installed !=null  && !installed.isEmpty() && installed.equals("false")) {
			//部分安装，部分配置项已使用默认配置安装，应更新配置项
			for(Object o:defaultProperties.keySet()){
				ptyDao.insertData((String)o,(String)defaultProperties.get(o));
			}
			// The flag row already exists here, so it is updated rather than inserted.
			ptyDao.updateData("installed","true");
		}else {
			//未安装，插入默认配置
			for(Object o:defaultProperties.keySet()){
				ptyDao.insertData((String)o,(String)defaultProperties.get(o));
			}
			ptyDao.insertData("installed","true");
		}
	}
}
