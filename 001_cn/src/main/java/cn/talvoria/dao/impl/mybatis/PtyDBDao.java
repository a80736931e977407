/*
 * Reads and writes named property values through MyBatis, either one value by name or all of them
 * at once as a name-to-value map.
 */
package cn.talvoria.dao.impl.mybatis;

import cn.talvoria.dao.PtyDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mybatis.spring.support.SqlSessionDaoSupport;

public class PtyDBDao extends SqlSessionDaoSupport implements PtyDao{
	@Override
	public String getData(String propertyName) {
		return this.getSqlSession().selectOne("cn.talvoria.dao.impl.mybatis.PtyDBDao.getData", propertyName);
	}

	@Override
	public Map<String, String> getDatas() {
		// Each row arrives as a column map with keys propertyName and propertyValue; they are
		// flattened into one map, so a repeated name keeps the later row's value and no rows give
		// an empty map.
		List<Map<String, String>> list = this.getSqlSession().selectList("cn.talvoria.dao.impl.mybatis.PtyDBDao.getDatas");
		Map<String, String> mapRet = new HashMap<String, String>();
		for (Map<String, String> map : list) {
			mapRet.put(map.get("propertyName"), map.get("propertyValue"));
		}
		return mapRet;
	}

	@Override
	public void updateData(String name, String value) {
		// Name and value are wrapped in a map under the keys name and value, which the update and
		// insert statements read.
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", name);
		map.put("value", value);
		this.getSqlSession().update("cn.talvoria.dao.impl.mybatis.PtyDBDao.updateData", map);
	}

	@Override
	public void insertData(String name, String value) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", name);
		map.put("value", value);
		this.getSqlSession().insert("cn.talvoria.dao.impl.mybatis.PtyDBDao.insertData", map);
		
	}
}
