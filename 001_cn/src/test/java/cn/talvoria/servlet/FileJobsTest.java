/*
 * Drives the file servlets over HTTP through the WebApp helpers and checks both the JSON they
 * return and what ends up on disk or in GridFS. Most tests go through upload or send, which post a
 * multipart form to FileServlet, then read the result back through SpaceServlet (used, files) or
 * straight from the stores. Storage type 1 writes to disk, type 2 writes into a space made by
 * newSpace, and type 3 writes to the shared file pool. The helpers are public static so
 * SpaceAndCleanTest can reuse them.
 */
package cn.talvoria.servlet;

import static cn.talvoria.WebApp.bean;
import static cn.talvoria.WebApp.get;
import static cn.talvoria.WebApp.multipart;
import static cn.talvoria.WebApp.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.springframework.data.mongodb.MongoDbFactory;

import cn.talvoria.WebApp.Answer;
import cn.talvoria.dao.Property;
import cn.talvoria.util.MD5Util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mongodb.gridfs.GridFS;

/** The file jobs through FileServlet, ShareFileServlet and FileUploadServlet, and the store of each storage type. */
public class FileJobsTest {

	/**
	 * Fails with the response body as the message unless the status is 200, then parses the body
	 * as a JSON object.
	 */
	public static JsonObject json(Answer a) {
		assertEquals(a.body, 200, a.status);
		return JsonParser.parseString(a.body).getAsJsonObject();
	}

	/** Posts content as upload_file to FileServlet, with the other fields given. */
	public static Answer send(String content, Object... fields) throws Exception {
		// The fields are name/value pairs, and the file part is added after them. For example,
		// send("x", "storageType", "3") posts storageType=3 and then upload_file with the bytes of
		// "x".
		Object[] all = new Object[fields.length + 2];
		System.arraycopy(fields, 0, all, 0, fields.length);
		all[fields.length] = "upload_file";
		all[fields.length + 1] = content.getBytes("UTF-8");
		return multipart("/FileServlet", all);
	}

	public static JsonObject upload(String content, Object... fields) throws Exception {
		return json(send(content, fields));
	}

	public static String newSpace() throws Exception {
		// Each call makes a fresh space with size 10000 and limit 1000 for owner tester; the test
		// expects 201 and takes the body as the new space id.
		Answer a = request("POST", "/SpaceServlet?owner=tester&spaceSize=10000&limitSize=1000", null, null);
		assertEquals(201, a.status);
		return a.body;
	}

	public static long used(String space) throws Exception {
		// logicUsedSize is the total number of bytes recorded in the space. The delete tests use
		// it to check sizes after each step.
		return JsonParser.parseString(get("/SpaceServlet?operation=getSpaceInfo&spaceid=" + space).body)
				.getAsJsonObject().get("logicUsedSize").getAsLong();
	}

	public static JsonArray files(String space) throws Exception {
		return JsonParser.parseString(get("/SpaceServlet?operation=getFileList&spaceid=" + space).body).getAsJsonArray();
	}

	public static String md5(String content) throws Exception {
		// Hashes the UTF-8 bytes in the same way the record's md5 is checked, so the tests can
		// compare or look up stored content.
		return MD5Util.calcMD5(new java.io.ByteArrayInputStream(content.getBytes("UTF-8")));
	}

	@Test
	public void uploadReturnsTheRecordWithItsComputedMd5() throws Exception {
		JsonObject r = upload("my pool file", "storageType", "3", "sender", "ann", "fileReceivers", "bob,carol", "limitDay", "7");
		assertEquals(md5("my pool file"), r.get("md5").getAsString());
		// The expected name is the multipart part name upload_file with .txt added.
		assertEquals("upload_file.txt", r.get("fileName").getAsString());
		// "my pool file" is 12 UTF-8 bytes.
		assertEquals(12, r.get("fileSize").getAsLong());
		// The comma-separated receivers come back as a JSON array.
		assertEquals("[\"bob\",\"carol\"]", r.get("fileReceivers").toString());
	}

	@Test
	public void checkMd5TellsWhetherTheFileIsStored() throws Exception {
		upload("checked content", "storageType", "3");
		assertEquals(200, get("/FileServlet?operation=checkMd5&storageType=3&md5=" + md5("checked content")).status);
		assertEquals(404, get("/FileServlet?operation=checkMd5&storageType=3&md5=" + md5("missing content")).status);
		// With no md5 and no storageType, the request is refused with 403 rather than 404.
		assertEquals(403, get("/FileServlet?operation=checkMd5").status);
	}

	@Test
	public void putRegistersAnUploadByMd5() throws Exception {
		upload("registered", "storageType", "3");
		String body = "{\"md5\":\"" + md5("registered") + "\",\"fileName\":\"again.txt\",\"fileReceivers\":\"dan\"}";
		// The PUT names the md5 of content already stored, so no file is sent. The expected size
		// of 10 is the length of "registered", while the name and limitDay come from this request.
		JsonObject r = json(request("PUT", "/FileServlet?storageType=3&limitDay=2", "application/json", body.getBytes("UTF-8")));
		assertEquals("again.txt", r.get("fileName").getAsString());
		assertEquals(10, r.get("fileSize").getAsLong());
		assertEquals(2, r.get("limitDay").getAsLong());
		Answer unknown = request("PUT", "/FileServlet?storageType=3", "application/json", "{\"md5\":\"none\"}".getBytes("UTF-8"));
		assertEquals(403, unknown.status);
		// An unknown md5 gives 403 with the body "6".
		assertEquals("6", unknown.body);
	}

	@Test
	public void downloadGivesTheContentAndDropsTheReceiver() throws Exception {
		JsonObject r = upload("downloaded", "storageType", "3", "fileReceivers", "bob,carol");
		Answer a = get("/FileServlet/" + r.get("recordId").getAsString() + "?operation=downloadNormal&receiver=bob");
		assertEquals(200, a.status);
		assertEquals("downloaded", a.body);
		// After bob downloads, only carol should remain among the record's receivers.
		for (Object o : files(r.get("storageId").getAsString()))
			if (((JsonObject) o).get("recordId").equals(r.get("recordId")))
				assertEquals("[\"carol\"]", ((JsonObject) o).get("fileReceivers").toString());
		// An id that matches no record gives 404.
		assertEquals(404, get("/FileServlet/0123456789abcdef01234567?operation=downloadNormal&receiver=bob").status);
	}

	@Test
	public void proxyDownloadRedirectsOnlyWhenAnUrlIsSet() throws Exception {
		String id = upload("proxied content", "storageType", "3").get("recordId").getAsString();
		// With the download URL empty, the proxy download has nowhere to redirect, so it gives
		// 404.
		assertEquals(404, get("/FileServlet/" + id + "?operation=downloadFromProxy&receiver=bob").status);
		Property pty = bean("pty", Property.class);
		pty.setDownloadURL("http://proxy.invalid/files");
		try {
			Answer a = get("/FileServlet/" + id + "?operation=downloadFromProxy&receiver=bob");
			assertEquals(302, a.status);
			assertTrue(a.location, a.location.startsWith("http://proxy.invalid/files/mongodb://FilePool/"));
		} finally {
			// The Property bean is shared by all tests, so the URL is reset to empty even when an
			// assertion fails.
			pty.setDownloadURL("");
		}
	}

	@Test
	public void deleteRemovesOneRecordAndFreesItsSize() throws Exception {
		String space = newSpace();
		String id = upload("deleted one", "storageType", "2", "storageId", space).get("recordId").getAsString();
		upload("kept one", "storageType", "2", "storageId", space);
		// 11 bytes for "deleted one" plus 8 for "kept one" gives 19. After the delete, only 8
		// should remain.
		assertEquals(19, used(space));
		assertEquals(200, request("DELETE", "/FileServlet?fileId=" + id, null, null).status);
		assertEquals(8, used(space));
		assertEquals(1, files(space).size());
		String id2 = files(space).get(0).getAsJsonObject().get("recordId").getAsString();
		// The GET form with operation=delete removes a record just as the DELETE method does.
		assertEquals(200, get("/FileServlet?operation=delete&fileId=" + id2).status);
		assertEquals(0, used(space));
		// A DELETE with neither fileId nor spaceid gives 403.
		assertEquals(403, request("DELETE", "/FileServlet", null, null).status);
	}

	@Test
	public void cleanFileEmptiesASpace() throws Exception {
		String space = newSpace();
		upload("cleared one", "storageType", "2", "storageId", space);
		upload("cleared two", "storageType", "2", "storageId", space);
		// operation=cleanFile and, further down, a DELETE with spaceid both remove every record in
		// the space.
		assertEquals(200, get("/FileServlet?operation=cleanFile&spaceid=" + space).status);
		assertEquals(0, files(space).size());
		assertEquals(0, used(space));
		upload("cleared three", "storageType", "2", "storageId", space);
		assertEquals(200, request("DELETE", "/FileServlet?spaceid=" + space, null, null).status);
		assertEquals(0, files(space).size());
	}

	@Test
	public void storeToCopiesAFileIntoAnotherSpace() throws Exception {
		JsonObject source = upload("the persisted", "storageType", "1", "sender", "ann");
		String space = newSpace();
		// A storageType 1 record is copied into a type 2 space under a new sender. The 13 bytes of
		// "the persisted" are then counted in the space.
		JsonObject copy = json(get("/ShareFileServlet?operation=storeTo&id=" + source.get("recordId").getAsString()
				+ "&sender=bob&appDesc=app&storageType=2&storageId=" + space));
		assertEquals(space, copy.get("storageId").getAsString());
		assertEquals("bob", copy.get("sender").getAsString());
		assertEquals(13, used(space));
		assertEquals("the persisted", get("/FileServlet/" + copy.get("recordId").getAsString() + "?operation=downloadNormal").body);
		assertEquals(403, get("/ShareFileServlet?operation=other").status);
	}

	@Test
	public void rawUploadGoesIntoTheImagesOrFilesStore() throws Exception {
		assertEquals(201, request("POST", "/FileUploadServlet/images/logo.png", "image/png", "png".getBytes()).status);
		assertEquals(201, request("POST", "/FileUploadServlet/files/a.doc", "application/msword", "doc".getBytes()).status);
		// The first path segment picks the GridFS database (images or files); any other segment
		// gives 500.
		assertEquals(500, request("POST", "/FileUploadServlet/other/a.doc", "application/msword", "doc".getBytes()).status);
		MongoDbFactory f = bean("dbfactory", MongoDbFactory.class);
		assertEquals(1, new GridFS(f.getDb("images")).find("logo.png").size());
		assertEquals(1, new GridFS(f.getDb("files")).find("a.doc").size());
	}

	@Test
	public void eachStorageTypeReachesItsStore() throws Exception {
		upload("on disk", "storageType", "1");
		upload("user space", "storageType", "2", "storageId", newSpace());
		upload("file pool", "storageType", "3");
		// Type 1 files are written under the directory in the file.storage.path property plus
		// PersistFiles. They are named md5_PERSIST.txt somewhere below it, so find searches every
		// level.
		File disk = new File(System.getProperty("file.storage.path") + "PersistFiles");
		assertTrue(find(disk, md5("on disk") + "_PERSIST.txt"));
		MongoDbFactory f = bean("dbfactory", MongoDbFactory.class);
		assertEquals(1, new GridFS(f.getDb("UserSpace")).find(md5("user space") + ".txt").size());
		assertEquals(1, new GridFS(f.getDb("FilePool")).find(md5("file pool") + ".txt").size());
	}

	/**
	 * Searches depth first and returns true on the first file or directory with that exact name.
	 * listFiles returns null for a plain file or a directory it cannot read, which ends that
	 * branch.
	 */
	static boolean find(File dir, String name) {
		File[] children = dir.listFiles();
		if (children != null)
			for (File c : children)
				if (c.getName().equals(name) || find(c, name))
					return true;
		return false;
	}
}
