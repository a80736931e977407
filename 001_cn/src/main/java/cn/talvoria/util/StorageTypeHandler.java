/*
 * MyBatis type handler that stores StorageType as an integer column and maps it back on read.
 * Writing uses the enum's getValue(); all three getResult overloads map 0, 1 and 2 through the
 * same switch.
 */
package cn.talvoria.util;

import cn.talvoria.StorageType;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.TypeHandler;

public class StorageTypeHandler implements TypeHandler<StorageType> {
	@Override
	public void setParameter(PreparedStatement ps, int i,
			StorageType parameter, JdbcType jdbcType) throws SQLException {
		// A null parameter fails here with NullPointerException rather than writing SQL NULL.
		ps.setInt(i, parameter.getValue());
	}

	@Override
	public StorageType getResult(ResultSet rs, String columnName)
			throws SQLException {
		// JDBC getInt returns 0 for SQL NULL, so a null column reads back as FILEPOOL.
		int storageType = rs.getInt(columnName);
		switch (storageType) {
			case 0:
				return StorageType.FILEPOOL;
			case 1:
				return StorageType.PERSIST;
			case 2:
				return StorageType.SELFDEFINED;
		    // Any other code, e.g. 7, also falls back to FILEPOOL instead of failing.
		    default:
		    	return StorageType.FILEPOOL;	
		}
	}

	@Override
	public StorageType getResult(ResultSet rs, int columnIndex)
			throws SQLException {
		int storageType = rs.getInt(columnIndex);
		switch (storageType) {
			case 0:
				return StorageType.FILEPOOL;
			case 1:
				return StorageType.PERSIST;
			case 2:
				return StorageType.SELFDEFINED;
		    default:
		    	return StorageType.FILEPOOL;	
		}
	}

	@Override
	public StorageType getResult(CallableStatement cs, int columnIndex)
			throws SQLException {
		int storageType = cs.getInt(columnIndex);
		switch (storageType) {
			case 0:
				return StorageType.FILEPOOL;
			case 1:
				return StorageType.PERSIST;
			case 2:
				return StorageType.SELFDEFINED;
		    default:
		    	return StorageType.FILEPOOL;	
		}
	}
}
