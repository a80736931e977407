package cn.talvoria;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * The file server as it runs: src/main/webapp with its web.xml on an embedded Tomcat, against
 * mongo-java-server on a free port and a disk store in a temporary directory. Started once for all
 * the tests of this JVM.
 */
public class WebApp {

	private static Context context;
	private static String base;

	/** Base URL of the running application, e.g. http://localhost:port/NCFileServer */
	public static synchronized String url() throws Exception {
		if (base == null) {
			MongoServer mongo = new MongoServer(new MemoryBackend());
			System.setProperty("mongo.port", String.valueOf(mongo.bind().getPort()));
			File dir = Files.createTempDirectory("ncfileserver").toFile();
			System.setProperty("file.storage.path", dir.getAbsolutePath() + File.separator + "store" + File.separator);
			// the scheduled clean-up must not run during the tests unless one asks for it
			System.setProperty("clean.cron", "0 0 0 1 1 ? 2099");
			Tomcat tomcat = new Tomcat();
			tomcat.setBaseDir(dir.getAbsolutePath());
			tomcat.setPort(0);
			tomcat.getConnector();
			context = tomcat.addWebapp("/NCFileServer", new File("src/main/webapp").getAbsolutePath());
			tomcat.start();
			base = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/NCFileServer";
		}
		return base;
	}

	/** A bean of the application's root context. */
	public static <T> T bean(String name, Class<T> type) throws Exception {
		url();
		WebApplicationContext ctx = WebApplicationContextUtils.getWebApplicationContext(context.getServletContext());
		return ctx.getBean(name, type);
	}

	/** The class loader of the web application, under which ServiceHelper finds its context. */
	public static ClassLoader classLoader() throws Exception {
		url();
		return context.getLoader().getClassLoader();
	}

	/** An HTTP answer: status, body and the Location header. */
	public static class Answer {
		public int status;
		public String body;
		public String location;
	}

	public static Answer request(String method, String path, String contentType, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url() + path).openConnection();
		c.setRequestMethod(method);
		c.setInstanceFollowRedirects(false);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			OutputStream out = c.getOutputStream();
			out.write(body);
			out.close();
		}
		Answer a = new Answer();
		a.status = c.getResponseCode();
		a.location = c.getHeaderField("Location");
		InputStream in = a.status < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[4096];
			for (int l; (l = in.read(buffer)) != -1;)
				bytes.write(buffer, 0, l);
			in.close();
		}
		a.body = bytes.toString("UTF-8");
		return a;
	}

	public static Answer get(String path) throws Exception {
		return request("GET", path, null, null);
	}

	/** A multipart POST: name/value pairs, where a byte[] value is sent as a file named after its field. */
	public static Answer multipart(String path, Object... fields) throws Exception {
		String boundary = "----boundary" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < fields.length; i += 2) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"").getBytes("UTF-8"));
			if (fields[i + 1] instanceof byte[]) {
				body.write(("; filename=\"" + fields[i] + ".txt\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				body.write((byte[]) fields[i + 1]);
			} else {
				body.write(("\r\n\r\n" + fields[i + 1]).getBytes("UTF-8"));
			}
			body.write("\r\n".getBytes("UTF-8"));
		}
		body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return request("POST", path, "multipart/form-data; boundary=" + boundary, body.toByteArray());
	}
}
