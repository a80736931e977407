/*
 * Drives the console pages, the version-update endpoints and the file-info registry over HTTP on
 * the shared application. It checks status codes, redirects, and fragments of the returned pages
 * and JSON. Occurrences are counted by splitting on a fragment with limit -1 and subtracting one,
 * so matches at either end still count.
 */
package cn.talvoria.servlet;

import static cn.talvoria.WebApp.bean;
import static cn.talvoria.WebApp.get;
import static cn.talvoria.WebApp.multipart;
import static cn.talvoria.WebApp.request;
import static cn.talvoria.servlet.FileJobsTest.newSpace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.Test;
import org.springframework.data.mongodb.MongoDbFactory;

import cn.talvoria.WebApp.Answer;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;

/** The console pages, the version-update services and the file-info registry. */
public class ConsoleAndVersionTest {

	@Test
	public void consoleListsSearchesPagesAndDeletesSpaces() throws Exception {
		String space = newSpace();
		// A second space makes sure a one-row page has a next page.
		newSpace();
		Answer all = get("/Console/showStorageStatus.do");
		assertEquals(200, all.status);
		assertTrue(all.body.contains(space));
		assertTrue(all.body.contains("deleteStorage.do?spaceid=" + space));
		assertTrue(get("/Console/searchStorage.do?searchKey=" + space).body.contains(space));
		assertFalse(get("/Console/searchStorage.do?searchKey=nothing").body.contains("<td>"));
		Answer page = get("/Console/nextUserStoragePage.do?start=0&size=1&storageType=2");
		// The next-page link advances start by the page size and writes & as &amp; in the HTML.
		// The absence of start=-1 means the first page has no previous link.
		assertTrue(page.body.contains("nextUserStoragePage.do?start=1&amp;size=1&amp;storageType=2"));
		assertFalse(page.body.contains("start=-1"));
		assertFalse(get("/Console/deleteStorage.do?spaceid=" + space).body.contains(space));
		// After the console delete, the space service no longer finds the space.
		assertEquals(404, get("/SpaceServlet?operation=getSpaceInfo&spaceid=" + space).status);
	}

	@Test
	public void versionServletStoresTheNewVersionAndAnswersIt() throws Exception {
		Answer none = get("/VersionServlet");
		// Assumes no version has been stored yet in this JVM's shared store.
		assertEquals(404, none.status);
		assertEquals("not upload", none.body);
		assertEquals(200, get("/upload.jsp").status);
		Answer sent = multipart("/VersionServlet", "filename", "client.exe", "version", "2.1", "address", "http://host.invalid/client.exe",
				"fileInput", "client bytes".getBytes());
		// A successful upload answers with a redirect back to the upload page carrying
		// success=true.
		assertEquals(302, sent.status);
		assertTrue(sent.location.endsWith("/NCFileServer/upload.jsp?success=true"));
		assertTrue(get("/upload.jsp?success=true").body.contains("上传成功"));
		// A client on 2.0 is told about 2.1 along with its download address.
		Answer info = get("/VersionServlet?version=2.0&companyname=ACME");
		assertEquals(200, info.status);
		assertTrue(info.body.contains("\"versionNumber\":\"2.1\""));
		assertTrue(info.body.contains("\"downloadurl\":\"http://host.invalid/client.exe\""));
		// multipart names each file part after its field with ".txt", so the stored client is
		// served as fileInput.txt.
		assertEquals("client bytes", get("/downFile/fileInput.txt").body);
		assertTrue(multipart("/VersionServlet").location.endsWith("success=false"));
		// A form with no parts, or with a name and version but no address or file, is refused, and
		// the newest version stays 2.1.
		assertTrue(multipart("/VersionServlet", "filename", "other.exe", "version", "9.9").location.endsWith("success=false"));
		assertTrue(get("/VersionServlet").body.contains("\"versionNumber\":\"2.1\""));
	}

	@Test
	public void versionRecordsKeepOneLastAndClientsOnePerCompany() throws Exception {
		assertTrue(request("POST", "/fileVersion/submitFile.do", "application/x-www-form-urlencoded",
				"filename=c.exe&version=3.0&address=http://a.invalid/c".getBytes()).body.contains("保存成功"));
		request("POST", "/fileVersion/submitFile.do", "application/x-www-form-urlencoded",
				"filename=c.exe&version=3.1&address=http://a.invalid/c".getBytes());
		// A form without a version and address is not saved.
		assertTrue(request("POST", "/fileVersion/submitFile.do", "application/x-www-form-urlencoded",
				"filename=c.exe".getBytes()).body.contains("保存失败"));
		DBCollection records = bean("dbfactory", MongoDbFactory.class).getDb("FileMetadata").getCollection("VersionRecord");
		// Saving 3.1 after 3.0 leaves exactly one record flagged last, and that record is 3.1.
		assertEquals(1, records.count(new BasicDBObject("last", true)));
		assertEquals("3.1", records.findOne(new BasicDBObject("last", true)).get("versionNumber"));

		assertEquals("ok", request("POST", "/fileVersion/recordClientInfo.do", "application/x-www-form-urlencoded",
				"version=3.0&companyname=Initech".getBytes()).body);
		request("POST", "/fileVersion/recordClientInfo.do", "application/x-www-form-urlencoded",
				"version=3.1&companyname=Initech".getBytes());
		String page = get("/fileVersion/getClientInfo.do").body;
		// Two reports from the same company leave one row, and it shows the later version.
		assertEquals(1, page.split("<td>Initech</td>", -1).length - 1);
		assertTrue(page.contains("<td>3.1</td>"));
		assertFalse(page.contains("<td>3.0</td>"));
	}

	@Test
	public void utf8FormPostKeepsChineseCompanyName() throws Exception {
		// The company name is sent as percent-encoded UTF-8 and must come back as the same
		// characters in the page.
		request("POST", "/fileVersion/recordClientInfo.do", "application/x-www-form-urlencoded",
				("version=1.0&companyname=" + URLEncoder.encode("华为", "UTF-8")).getBytes());
		assertTrue(get("/fileVersion/getClientInfo.do").body.contains("<td>华为</td>"));
	}

	@Test
	public void fileInfosAreKeptByGroup() throws Exception {
		String info = "{\"filename\":\"a.txt\",\"realfilename\":\"r.txt\",\"md5\":\"m15\",\"sender\":\"ann\",\"groupid\":\"g15\"}";
		assertEquals("file add succussful", request("POST", "/FileInfoServlet", "application/json", info.getBytes()).body);
		// Posting the same MD5 and group again gets a different answer and adds no second entry.
		assertEquals("successful", request("POST", "/FileInfoServlet", "application/json", info.getBytes()).body);
		String list = get("/FileInfoServlet?groupid=g15").body;
		assertEquals(1, list.split("\"md5\":\"m15\"", -1).length - 1);
		assertTrue(list.contains("\"realfilename\":\"r.txt\""));
		assertEquals("[]", get("/FileInfoServlet?groupid=other").body);
		// Deleting works both through an HTTP DELETE and through a GET that carries method=delete.
		assertEquals("file delete succussful", request("DELETE", "/FileInfoServlet?md5=m15&groupid=g15", null, null).body);
		assertEquals("[]", get("/FileInfoServlet?groupid=g15").body);
		request("POST", "/FileInfoServlet", "application/json", info.getBytes());
		get("/FileInfoServlet?method=delete&md5=m15&groupid=g15");
		assertEquals("[]", get("/FileInfoServlet?groupid=g15").body);
	}
}
