/*
 * Tests space management through SpaceServlet, the clean-up run by hand and the proxy check
 * through ManageServlet, and the scheduled clean-up bean. The tests reuse the upload, space and
 * md5 helpers from FileJobsTest. Changes to the shared Property and clean-up beans are undone in
 * finally blocks, so later tests see the default settings.
 */
package cn.talvoria.servlet;

import static cn.talvoria.WebApp.bean;
import static cn.talvoria.WebApp.get;
import static cn.talvoria.WebApp.request;
import static cn.talvoria.servlet.FileJobsTest.files;
import static cn.talvoria.servlet.FileJobsTest.md5;
import static cn.talvoria.servlet.FileJobsTest.newSpace;
import static cn.talvoria.servlet.FileJobsTest.upload;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import cn.talvoria.WebApp;
import cn.talvoria.WebApp.Answer;
import cn.talvoria.clean.schedule.CleanDeamonBean;
import cn.talvoria.dao.Property;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

/** Spaces, the clean-up run by hand and the proxy check, and the scheduled clean-up. */
public class SpaceAndCleanTest {

	@Test
	public void spacesAreCreatedReadUpdatedAndRemoved() throws Exception {
		String space = newSpace();
		// Splitting on commas keeps the first field, which should be storageId holding the id the
		// space was created with.
		assertEquals("{\"storageId\":\"" + space + "\"", get("/SpaceServlet?operation=getSpaceInfo&spaceid=" + space).body.split(",")[0]);
		assertEquals(200, get("/SpaceServlet?operation=updateSpace&spaceid=" + space + "&spaceSize=20000&limitSize=50").status);
		assertEquals("20000", JsonParser.parseString(get("/SpaceServlet?operation=getSpaceInfo&spaceid=" + space).body)
				.getAsJsonObject().get("spaceSize").toString());
		// A spaceSize that is not a number, a missing owner or limitSize, and a negative spaceSize
		// are each refused with 403.
		assertEquals(403, get("/SpaceServlet?operation=updateSpace&spaceid=" + space + "&spaceSize=x&limitSize=50").status);
		assertEquals(403, request("POST", "/SpaceServlet?spaceSize=10", null, null).status);
		assertEquals(403, request("POST", "/SpaceServlet?owner=a&spaceSize=-1&limitSize=1", null, null).status);

		upload("space file", "storageType", "2", "storageId", space);
		assertEquals(1, files(space).size());
		assertEquals(200, get("/SpaceServlet?operation=destroySpace&spaceid=" + space).status);
		// Once the space is destroyed, both its info and its file list give 404.
		assertEquals(404, get("/SpaceServlet?operation=getSpaceInfo&spaceid=" + space).status);
		assertEquals(404, get("/SpaceServlet?operation=getFileList&spaceid=" + space).status);

		// The JSON array holds the space size, then the limit, then one owner per remaining entry.
		// Here that is 3000 and 100 for u1 and u2, which makes two spaces.
		Answer created = request("PUT", "/SpaceServlet?operation=create", "application/json", "[\"3000\",\"100\",\"u1\",\"u2\"]".getBytes());
		JsonArray spaces = JsonParser.parseString(created.body).getAsJsonArray();
		assertEquals(2, spaces.size());
		String u1 = spaces.get(0).getAsJsonObject().get("storageId").getAsString();
		String u2 = spaces.get(1).getAsJsonObject().get("storageId").getAsString();
		assertEquals(3000, JsonParser.parseString(get("/SpaceServlet?operation=getSpaceInfo&spaceid=" + u2).body)
				.getAsJsonObject().get("spaceSize").getAsLong());
		// The delete operation takes a JSON array of space ids.
		assertEquals(200, request("PUT", "/SpaceServlet?operation=delete", "application/json", ("[\"" + u1 + "\"]").getBytes()).status);
		assertEquals(404, get("/SpaceServlet?operation=getSpaceInfo&spaceid=" + u1).status);
		assertEquals(200, request("DELETE", "/SpaceServlet?spaceid=" + u2, null, null).status);
		assertEquals(404, get("/SpaceServlet?operation=getSpaceInfo&spaceid=" + u2).status);
		// A limit that is not a number, here "x", makes the whole create fail with 403.
		assertEquals(403, request("PUT", "/SpaceServlet?operation=create", "application/json", "[\"1\",\"x\",\"u\"]".getBytes()).status);
	}

	@Test
	public void cleanRemovesReceivedPoolFilesAndTheirContent() throws Exception {
		String received = upload("received", "storageType", "3", "fileReceivers", "bob", "limitDay", "30").get("recordId").getAsString();
		String waiting = upload("waiting", "storageType", "3", "fileReceivers", "bob", "limitDay", "30").get("recordId").getAsString();
		get("/FileServlet/" + received + "?operation=downloadNormal&receiver=bob");
		assertEquals("operation successful", get("/ManageServlet?operation=clean").body);
		// The record with no receivers left is removed, and the checkMd5 below shows its content
		// went with it. The waiting record can still be downloaded.
		assertEquals(404, get("/FileServlet/" + received + "?operation=downloadNormal&receiver=x").status);
		assertEquals(404, get("/FileServlet?operation=checkMd5&storageType=3&md5=" + md5("received")).status);
		assertEquals("waiting", get("/FileServlet/" + waiting + "?operation=downloadNormal&receiver=x").body);
		assertEquals(403, get("/ManageServlet?operation=other").status);
	}

	@Test
	public void testProxyNeedsTheFlagAndAnUrl() throws Exception {
		Property pty = bean("pty", Property.class);
		// The check gives true only when the flag is on and a download URL is set, so it gives
		// false before both are set and after only the flag is set.
		assertEquals("false", get("/ManageServlet?operation=testProxy").body);
		pty.setEnableProxyServer(true);
		try {
			assertEquals("false", get("/ManageServlet?operation=testProxy").body);
			pty.setDownloadURL("http://proxy.invalid");
			assertEquals("true", get("/ManageServlet?operation=testProxy").body);
		} finally {
			pty.setEnableProxyServer(false);
			pty.setDownloadURL("");
		}
	}

	@Test
	public void scheduledCleanUpRunsOnItsCron() throws Exception {
		// limitDay -1 makes the file expire at once, so the next clean-up run should remove it.
		upload("expired", "storageType", "3", "limitDay", "-1");
		CleanDeamonBean daemon = bean("cleanDeamonBean", CleanDeamonBean.class);
		ClassLoader own = Thread.currentThread().getContextClassLoader();
		// The daemon is stopped and started while the thread's context class loader is the web
		// app's, and the test's own loader is put back afterwards.
		Thread.currentThread().setContextClassLoader(WebApp.classLoader());
		try {
			daemon.stop();
			// This six-field cron with a seconds field fires every second.
			daemon.setCronExpression("* * * * * ?");
			daemon.start();
			// Polls every 100 ms, up to 50 times (about 5 s), and stops as soon as checkMd5 no
			// longer finds the expired file.
			for (int i = 0; i < 50 && get("/FileServlet?operation=checkMd5&storageType=3&md5=" + md5("expired")).status == 200; i++)
				Thread.sleep(100);
			assertEquals(404, get("/FileServlet?operation=checkMd5&storageType=3&md5=" + md5("expired")).status);
		} finally {
			daemon.stop();
			// Puts back the schedule from the clean.cron system property, so other tests are not
			// affected by the every-second run.
			daemon.setCronExpression(System.getProperty("clean.cron"));
			daemon.start();
			Thread.currentThread().setContextClassLoader(own);
		}
	}
}
