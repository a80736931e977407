package cn.talvoria.dao.impl.mybatis;

import static cn.talvoria.WebApp.bean;
import static cn.talvoria.WebApp.get;
import static cn.talvoria.servlet.FileJobsTest.md5;
import static cn.talvoria.servlet.FileJobsTest.newSpace;
import static cn.talvoria.servlet.FileJobsTest.upload;
import static cn.talvoria.servlet.FileJobsTest.used;
import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

import cn.talvoria.WebApp;
import cn.talvoria.dao.FDRDao;
import cn.talvoria.dao.Property;
import cn.talvoria.dao.PtyDao;
import cn.talvoria.util.data.DatabaseDataProvider;

/** The metadata jobs once more with the *DBDao classes on MariaDB (profile "mariadb"). */
public class MariaDbStoreTest {

	static final String SERVER = "jdbc:mariadb://" + System.getProperty("db.host", "127.0.0.1") + ":3306/";

	@BeforeClass
	public static void start() throws Exception {
		// The database is dropped and recreated so each run starts from the schema script alone.
		try (Connection c = DriverManager.getConnection(SERVER, "root", "")) {
			c.createStatement().execute("DROP DATABASE IF EXISTS ncfileserver_test");
			c.createStatement().execute("CREATE DATABASE ncfileserver_test");
			c.setCatalog("ncfileserver_test");
			ScriptUtils.executeSqlScript(c, new ClassPathResource("sql/fileserver-mariadb.sql"));
		}
		// These properties must be set before WebApp.url() first starts the application. Since it
		// starts only once per JVM, they have no effect if another test class started it earlier.
		System.setProperty("jdbc.url", SERVER + "ncfileserver_test");
		System.setProperty("spring.profiles.active", "mariadb");
		WebApp.url();
	}

	/**
	 * Returns the first column of the first row as text, or null when the query yields no row.
	 */
	static String value(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(SERVER + "ncfileserver_test", "root", "")) {
			ResultSet rs = c.createStatement().executeQuery(sql);
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	public void uploadsDownloadsDeletesAndSpacesAreRows() throws Exception {
		String space = newSpace();
		assertEquals("tester", value("SELECT owner FROM StorageSpace WHERE storageId = '" + space + "'"));
		String first = upload("on mariadb", "storageType", "2", "storageId", space, "fileReceivers", "bob,carol").get("recordId").getAsString();
		upload("on mariadb", "storageType", "2", "storageId", space);
		assertEquals("2", value("SELECT COUNT(*) FROM FileUploadRecord WHERE storageId = '" + space + "'"));
		assertEquals("1", value("SELECT COUNT(*) FROM PhysicalFile WHERE md5 = '" + md5("on mariadb") + "'"));
		// Two records of 10 bytes each, although only one physical row holds the content.
		assertEquals(20, used(space));

		assertEquals("on mariadb", get("/FileServlet/" + first + "?operation=downloadNormal&receiver=bob").body);
		get("/FileServlet/" + first + "?operation=downloadNormal&receiver=carol");
		// Once both listed receivers have downloaded, the stored receiver column is an empty
		// string rather than null.
		assertEquals("", value("SELECT fileReceivers FROM FileUploadRecord WHERE recordId = '" + first + "'"));
		// One download record for each of the two downloads.
		assertEquals(2, bean("fdrDao", FDRDao.class).getData(first).size());

		assertEquals(200, get("/FileServlet?operation=delete&fileId=" + first).status);
		assertEquals(10, used(space));
		assertEquals(200, get("/SpaceServlet?operation=updateSpace&spaceid=" + space + "&spaceSize=500&limitSize=50").status);
		assertEquals("500", value("SELECT spaceSize FROM StorageSpace WHERE storageId = '" + space + "'"));
		assertEquals(200, get("/SpaceServlet?operation=destroySpace&spaceid=" + space).status);
		assertEquals("0", value("SELECT COUNT(*) FROM StorageSpace WHERE storageId = '" + space + "'"));
		// Destroying a space also removes its upload records.
		assertEquals("0", value("SELECT COUNT(*) FROM FileUploadRecord WHERE storageId = '" + space + "'"));
	}

	@Test
	public void cleanUpRemovesReceivedPoolFiles() throws Exception {
		// Both pool files wait for bob and would otherwise be kept for 30 days.
		String received = upload("pool one", "storageType", "3", "fileReceivers", "bob", "limitDay", "30").get("recordId").getAsString();
		upload("pool two", "storageType", "3", "fileReceivers", "bob", "limitDay", "30");
		get("/FileServlet/" + received + "?operation=downloadNormal&receiver=bob");
		// Only the record whose receivers have all downloaded is cleaned, together with its
		// physical row. The other record stays, and checkMd5 still finds its content.
		assertEquals("operation successful", get("/ManageServlet?operation=clean").body);
		assertEquals("0", value("SELECT COUNT(*) FROM FileUploadRecord WHERE recordId = '" + received + "'"));
		assertEquals("0", value("SELECT COUNT(*) FROM PhysicalFile WHERE md5 = '" + md5("pool one") + "'"));
		assertEquals("1", value("SELECT COUNT(*) FROM PhysicalFile WHERE md5 = '" + md5("pool two") + "'"));
		assertEquals(200, get("/FileServlet?operation=checkMd5&storageType=3&md5=" + md5("pool two")).status);
	}

	@Test
	public void propertiesAreInstalledOnceAndReadBack() throws Exception {
		// Starting the application already ran the install, which left the marker set to "true".
		assertEquals("true", value("SELECT propertyValue FROM Property WHERE propertyName = 'installed'"));
		PtyDao ptyDao = bean("ptyDao", PtyDao.class);
		ptyDao.insertData("extra", "one");
		assertEquals("one", ptyDao.getData("extra"));
		ptyDao.updateData("extra", "two");
		assertEquals("two", ptyDao.getDatas().get("extra"));

		Property pty = bean("pty", Property.class);
		assertEquals(30, pty.getFilePoolMaxLimitDay());
		pty.setFilePoolMaxLimitDay(5);
		DatabaseDataProvider provider = bean("dataProvider", DatabaseDataProvider.class);
		provider.init();
		// While the store is marked installed, init leaves the changed value alone.
		assertEquals(5, pty.getFilePoolMaxLimitDay());
		ptyDao.updateData("installed", "false");
		provider.init();
		// With the marker set to "false", init writes the defaults again, bringing back 30, and
		// sets the marker to "true".
		assertEquals(30, pty.getFilePoolMaxLimitDay());
		assertEquals("true", ptyDao.getData("installed"));
	}
}
