/*
 * Hashes a stream or a file with MD5 in 8 KB reads and returns the digest as lowercase hex. The
 * File form opens a stream and relies on the stream form to close it.
 */
package cn.talvoria.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/**
	 * 计算流内容的MD5，读完后关闭流
	 * @param in 输入流
	 * @return 32位小写十六进制MD5
	 */
	public static String calcMD5(InputStream in) throws IOException, NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] buffer = new byte[8192];
		int l;
		try {
			while ((l = in.read(buffer)) != -1) {
				md.update(buffer, 0, l);
			}
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest()) {
			// Masking with 0xff and padding to two digits gives each byte exactly two characters:
			// byte -1 becomes "ff" and byte 10 becomes "0a", so the 16-byte digest always yields
			// 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 计算文件内容的MD5
	 * @param file 文件
	 * @return 32位小写十六进制MD5
	 */
	public static String calcMD5(File file) throws IOException, NoSuchAlgorithmException {
		return calcMD5(new FileInputStream(file));
	}
}
