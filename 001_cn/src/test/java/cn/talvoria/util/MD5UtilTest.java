/*
 * Checks that MD5Util gives the same known digest for "abc" whether it reads a stream or a file.
 */
package cn.talvoria.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MD5UtilTest {

	@Test
	public void digestOfStreamAndFile() throws Exception {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.calcMD5(new ByteArrayInputStream("abc".getBytes("UTF-8"))));
		// The temporary file is removed when the JVM exits.
		File f = File.createTempFile("md5", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), "abc".getBytes("UTF-8"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.calcMD5(f));
	}
}
