/*
 * Converts between string arrays and comma-joined strings, passing null through as null in both
 * directions.
 */
package cn.talvoria.util;

public class String2ArrayUtil {
	
	/**
	 * 将字符串数组转换为,号分割的字符串
	 * @param arr 字符串数组
	 * @return 字符串，使用逗号分隔
	 */
	public static String arrayToString(String[] arr){
		StringBuilder sb = new StringBuilder();
		if(arr == null){
			return null;
		}else{
			for(String str : arr){
				sb.append(str);
				sb.append(",");
			}
			String ret =  sb.toString();
			// Strips the trailing comma: {"a","b"} gives "a,b"; an empty array gives "".
			if(ret.length()>0){
				return sb.toString().substring(0, sb.length()-1);
			}else{
				return ret;	
			}
		}
	}
	
	/**
	 * 将,号分割的字符串转换为字符串数组
	 * @param str 使用逗号分隔的字符串
	 * @return 字符串数组
	 */
	public static String[] stringToArray(String str){
		String[] arr = null;
		if(str == null){
			arr = null;
		}else if(str.isEmpty()){
			arr = new String[0];
		}else{
			// split drops trailing empty fields, so "a,b," yields two elements.
			arr = str.split(",");
		}
		return arr;
	}
}
