/*
 * Checks the rules the file jobs rest on, through HTTP and the Spring beans of one embedded
 * application that every test in the JVM shares. It covers upload refusals, storing each MD5 once,
 * space usage, the reference and time clean strategies, reclaiming physical files, file types and
 * the installed settings. Because the application's state is shared, most tests work in a fresh
 * space, and the settings test puts back the value it changes.
 */
package cn.talvoria;

import static cn.talvoria.WebApp.bean;
import static cn.talvoria.WebApp.get;
import static cn.talvoria.servlet.FileJobsTest.files;
import static cn.talvoria.servlet.FileJobsTest.md5;
import static cn.talvoria.servlet.FileJobsTest.newSpace;
import static cn.talvoria.servlet.FileJobsTest.send;
import static cn.talvoria.servlet.FileJobsTest.upload;
import static cn.talvoria.servlet.FileJobsTest.used;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import org.bson.types.ObjectId;
import org.junit.Test;
import org.springframework.data.mongodb.MongoDbFactory;
import org.springframework.data.mongodb.core.SimpleMongoDbFactory;

import cn.talvoria.clean.CleanStrategy;
import cn.talvoria.clean.FTDao;
import cn.talvoria.clean.PhysicalFileCleanContext;
import cn.talvoria.dao.FURDao;
import cn.talvoria.dao.PFDao;
import cn.talvoria.dao.Property;
import cn.talvoria.dao.impl.PtyMongoDao;
import cn.talvoria.po.FileType;
import cn.talvoria.po.FileUploadRecord;
import cn.talvoria.po.PhysicalFile;
import cn.talvoria.util.data.MongodbDataProvider;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;
import com.mongodb.gridfs.GridFS;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/** The rules that the file jobs rest on, checked on the running application and its beans. */
public class RulesTest {

	/**
	 * Sends one upload that must be refused with status 403. The body is passed as the assertion
	 * message, so a failure shows the server's answer, and it is returned so the caller can
	 * compare it.
	 */
	static String refusal(String content, Object... fields) throws Exception {
		WebApp.Answer a = send(content, fields);
		assertEquals(a.body, 403, a.status);
		return a.body;
	}

	@Test
	public void uploadsAreRefused() throws Exception {
		String space = newSpace(); // 10000 bytes, files up to 1000
		assertEquals("storageType invalid", refusal("x", "storageType", "4"));
		assertEquals("storageType invalid", refusal("x", "storageType", "two"));
		assertEquals("limitDay invalid", refusal("x", "storageType", "3", "limitDay", "soon"));
		// A declared size of 5 against four bytes of content means the server sees an unfinished
		// file.
		assertEquals("file not end", refusal("four", "storageType", "3", "fileSize", "5"));
		assertEquals("file can not empty", refusal("", "storageType", "3"));
		// Code 3 is the answer both when storageId is missing and when it is a well-formed id that
		// names no space.
		assertEquals("3", refusal("x", "storageType", "2"));
		assertEquals("3", refusal("x", "storageType", "2", "storageId", "0123456789abcdef01234567"));
		// 1001 characters exceed the new space's limit of 1000 per file, which gives code 5.
		assertEquals("5", refusal(new String(new char[1001]), "storageType", "2", "storageId", space));
		get("/SpaceServlet?operation=updateSpace&spaceid=" + space + "&spaceSize=1000&limitSize=1000");
		// After the space shrinks to 1000 in total, a file of exactly 1000 passes the per-file
		// limit but is still refused, with code 4.
		assertEquals("4", refusal(new String(new char[1000]), "storageType", "2", "storageId", space));
		assertEquals(0, files(space).size());
	}

	@Test
	public void theSameMd5IsStoredOnceAndSpaceSizesFollowTheRecords() throws Exception {
		String space = newSpace();
		String first = upload("stored once", "storageType", "2", "storageId", space).get("recordId").getAsString();
		upload("stored once", "storageType", "2", "storageId", space);
		// Two records of 11 bytes each give 22: usage counts every record even though the content
		// is stored only once.
		assertEquals(22, used(space));
		int copies = 0;
		for (PhysicalFile pf : bean("pfDao", PFDao.class).getData(StorageType.SELFDEFINED))
			if (pf.getMd5().equals(md5("stored once")))
				copies++;
		assertEquals(1, copies);
		get("/FileServlet?operation=delete&fileId=" + first);
		assertEquals(11, used(space));
	}

	@Test
	public void strategiesChooseTheirRecords() throws Exception {
		String space = newSpace();
		// The reference strategy removes the record with an empty receiver field and keeps both
		// the record with no field and the one still waiting for bob.
		upload("received", "storageType", "2", "storageId", space, "fileReceivers", "");
		upload("no receivers", "storageType", "2", "storageId", space);
		upload("waiting", "storageType", "2", "storageId", space, "fileReceivers", "bob");
		FURDao furDao = bean("furDao", FURDao.class);
		bean("referenceCleanStrategy", CleanStrategy.class).cleanBatch(furDao.getDatas(space));
		assertEquals(Arrays.asList("no receivers", "waiting"), held(space, "received", "no receivers", "waiting"));

		Calendar threeDaysAgo = Calendar.getInstance();
		// Every record is dated three days back: "waiting" gets limitDay 2 and expires, and the
		// others get 4 and stay.
		threeDaysAgo.add(Calendar.DATE, -3);
		for (FileUploadRecord r : furDao.getDatas(space)) {
			r.setUploadTime(threeDaysAgo.getTime());
			r.setLimitDay(r.getMd5().equals(md5("waiting")) ? 2 : 4);
			furDao.updateData(r);
		}
		bean("timeCleanStrategy", CleanStrategy.class).cleanBatch(furDao.getDatas(space));
		assertEquals(Arrays.asList("no receivers"), held(space, "no receivers", "waiting"));
		// Only "no receivers" is left, so usage is its 12 characters.
		assertEquals(12, used(space));
	}

	/** Which of the given contents the records of the space hold. */
	static List<String> held(String space, String... contents) throws Exception {
		List<String> held = new ArrayList<String>();
		// Contents form the outer loop, so the result follows the order of the arguments, not the
		// order of the records.
		for (String content : contents)
			for (FileUploadRecord r : bean("furDao", FURDao.class).getDatas(space))
				if (r.getMd5().equals(md5(content)))
					held.add(content);
		return held;
	}

	@Test
	public void physicalFileIsReclaimedOnlyWhenNoRecordHoldsItsMd5() throws Exception {
		String a = upload("shared content", "storageType", "3").get("recordId").getAsString();
		String b = upload("shared content", "storageType", "3").get("recordId").getAsString();
		PhysicalFileCleanContext context = bean("physicalFileCleanContext", PhysicalFileCleanContext.class);
		PFDao pfDao = bean("pfDao", PFDao.class);
		get("/FileServlet?operation=delete&fileId=" + a);
		context.clean();
		// This is read after the first clean, which must keep the row because record b still holds
		// the MD5. Its dbFileId is needed after the second clean has removed the row.
		PhysicalFile pf = pfDao.getData(md5("shared content"), StorageType.FILEPOOL);
		assertEquals("shared content", get("/FileServlet/" + b + "?operation=downloadNormal").body);
		get("/FileServlet?operation=delete&fileId=" + b);
		context.clean();
		assertNull(pfDao.getData(md5("shared content"), StorageType.FILEPOOL));
		// The bytes in the FilePool GridFS go too; they are found by turning the stored id back
		// into an ObjectId.
		assertNull(new GridFS(bean("dbfactory", MongoDbFactory.class).getDb("FilePool")).find(new ObjectId(pf.getDbFileId())));
	}

	@Test
	public void fileTypesRoundTrip() throws Exception {
		FTDao ftDao = bean("ftDao", FTDao.class);
		FileType t = new FileType();
		t.setTypeName("pdf");
		t.setCanUpload(true);
		t.setCanDownload(false);
		t.setMimeType("application/pdf");
		ftDao.insertData(t);
		// The lookup is by type name, and it must return the same id the inserted bean carries.
		assertEquals(t.getTypeId(), ftDao.getData("pdf").getTypeId());
		t.setCanDownload(true);
		ftDao.updateData("pdf", t);
		FileType read = ftDao.getData("pdf");
		assertEquals(Boolean.TRUE, read.getCanDownload());
		assertEquals("application/pdf", read.getMimeType());
		assertNull(ftDao.getData("exe"));
		// This counts every type in the shared store, so it holds only while no other test adds a
		// type.
		assertEquals(1, ftDao.getDatas(0, 10).size());
		t.setTypeName("acrobat");
		ftDao.updateData("pdf", t);
		// updateData is keyed by the old name, so renaming moves the type and the old name no
		// longer finds it.
		assertNull(ftDao.getData("pdf"));
		assertEquals("application/pdf", ftDao.getData("acrobat").getMimeType());
	}

	@Test
	public void defaultSettingsAreInstalledOnceAndCanBeChanged() throws Exception {
		Property pty = bean("pty", Property.class);
		assertEquals(30, pty.getFilePoolMaxLimitDay());
		assertEquals("fileSystem://PersistFiles", pty.getPersistDBName());
		pty.setFilePoolMaxLimitDay(9);
		assertEquals(9, pty.getFilePoolMaxLimitDay());
		MongodbDataProvider provider = bean("dataProvider", MongodbDataProvider.class);
		Properties defaults = provider.getDefaultProperties();
		// Running init again leaves the changed 9 in place because the store is already marked
		// installed.
		provider.init();
		assertEquals(9, pty.getFilePoolMaxLimitDay());
		assertEquals("true", pty.getPropertyMetadata().get("installed"));
		pty.setFilePoolMaxLimitDay(Long.parseLong(defaults.getProperty("filePoolMaxLimitDay")));
	}

	@Test
	public void propertiesInAnEmptyOrUnfinishedStore() throws Exception {
		MongoServer server = new MongoServer(new MemoryBackend());
		// A separate in-memory server, so this check neither sees nor disturbs the application's
		// store.
		MongoClient client = new MongoClient(new ServerAddress(server.bind()));
		try {
			SimpleMongoDbFactory factory = new SimpleMongoDbFactory(client, "FileMetadata");
			DBCollection store = client.getDB("FileMetadata").getCollection("Property");
			PtyMongoDao dao = new PtyMongoDao();
			dao.setFactory(factory);
			assertNull(dao.getData("installed"));
			dao.insertData("first", "one");
			assertEquals("one", dao.getData("first"));
			// Dropping the collection shows that updateData still stores the value when there is
			// nothing to update.
			store.drop();
			dao.updateData("first", "two");
			assertEquals("two", dao.getData("first"));

			// Replacing the document with installed set to "false" mimics an install left
			// unfinished, with "first" kept as a field beside the marker.
			store.update(new BasicDBObject(), new BasicDBObject("first", "two").append("installed", "false"));
			MongodbDataProvider provider = new MongodbDataProvider();
			provider.setFactory(factory);
			provider.setDefaultProperties(new Properties());
			provider.init();
			assertEquals("two", dao.getData("first"));
			// init with empty defaults keeps the existing value and marks the store installed.
			assertEquals("true", dao.getData("installed"));
		} finally {
			client.close();
			server.shutdown();
		}
	}
}
