package cn.talvoria.util;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

/**
 * MyBatis handler that stores a String[] (the file receivers) as one comma-separated column, the
 * way the Mongo DAOs store it with String2ArrayUtil.
 */
public class StringArrayTypeHandler extends BaseTypeHandler<String[]> {
	@Override
	public void setNonNullParameter(PreparedStatement ps, int i, String[] parameter, JdbcType jdbcType) throws SQLException {
		ps.setString(i, String2ArrayUtil.arrayToString(parameter));
	}

	@Override
	public String[] getNullableResult(ResultSet rs, String columnName) throws SQLException {
		return String2ArrayUtil.stringToArray(rs.getString(columnName));
	}

	@Override
	public String[] getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
		return String2ArrayUtil.stringToArray(rs.getString(columnIndex));
	}

	@Override
	public String[] getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
		return String2ArrayUtil.stringToArray(cs.getString(columnIndex));
	}
}
