/*
 * Starts the web application once per test JVM and gives tests a small HTTP client for it. url()
 * lazily recreates the test database, installs a JVM-wide cookie manager, copies src/main/webapp
 * into a temporary directory and deploys that copy on an embedded Tomcat at a free port. Every
 * request goes through peticio, which calls url() and collects status, Location, content type and
 * body without following redirects. get, formulari and multipart shape the request body; entra and
 * surt control the login session by clearing the shared cookie store.
 */
package evvanex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.apache.catalina.startup.Tomcat;

/**
 * L'aplicació tal com s'executa: una còpia de src/main/webapp amb el seu web.xml en un Tomcat
 * encastat, sobre la base de dades de prova. S'engega una sola vegada per a totes les proves.
 */
public class WebApp {

	/**
	 * Assigned only after Tomcat has started, so a failure earlier leaves it null and the next
	 * call runs the whole setup again.
	 */
	private static String base;
	/** Directori arrel de l'aplicació engegada, on van a parar les imatges pujades. */
	public static File arrel;

	public static synchronized String url() throws Exception {
		if (base == null) {
			BdProva.crea();
			// HttpURLConnection keeps cookies through the default CookieHandler, so accepting all
			// of them carries the session cookie from a login into later requests.
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
			Path tmp = Files.createTempDirectory("evvanex");
			Path origen = Paths.get("src/main/webapp");
			try (Stream<Path> fitxers = Files.walk(origen)) {
				for (Path p : (Iterable<Path>) fitxers::iterator)
					if (!Files.isDirectory(p) || p.equals(origen)) {
						Path desti = tmp.resolve("webapp").resolve(origen.relativize(p).toString());
						Files.createDirectories(Files.isDirectory(p) ? desti : desti.getParent());
						if (!Files.isDirectory(p)) Files.copy(p, desti);
					}
			}
			arrel = tmp.resolve("webapp").toFile();
			Tomcat tomcat = new Tomcat();
			tomcat.setBaseDir(tmp.toString());
			// Port 0 lets the system choose a free port; the real number is read from the
			// connector after start().
			tomcat.setPort(0);
			tomcat.getConnector();
			tomcat.addWebapp("/evvanex", arrel.getAbsolutePath());
			tomcat.start();
			base = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/evvanex";
		}
		return base;
	}

	/** Una resposta HTTP. */
	public static class Resposta {
		public int estat;
		public String cos;
		public byte[] bytes;
		public String location;
		public String contentType;
	}

	public static Resposta peticio(String metode, String cami, String contentType, byte[] cos) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url() + cami).openConnection();
		c.setRequestMethod(metode);
		// Redirects are left to the caller so tests can assert the 302 and its Location, as the
		// login tests do.
		c.setInstanceFollowRedirects(false);
		if (cos != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			OutputStream out = c.getOutputStream();
			out.write(cos);
			out.close();
		}
		Resposta r = new Resposta();
		r.estat = c.getResponseCode();
		r.location = c.getHeaderField("Location");
		r.contentType = c.getContentType();
		// For status 400 or above getInputStream throws, so the error stream is read instead; it
		// can be null with no body, giving empty bytes and an empty cos.
		InputStream in = r.estat < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[4096];
			for (int l; (l = in.read(buffer)) != -1;)
				bytes.write(buffer, 0, l);
			in.close();
		}
		r.bytes = bytes.toByteArray();
		r.cos = bytes.toString("UTF-8");
		return r;
	}

	public static Resposta get(String cami) throws Exception {
		return peticio("GET", cami, null, null);
	}

	/** Un formulari enviat per POST: parelles nom, valor. */
	public static Resposta formulari(String cami, String... nomsValors) throws Exception {
		StringBuilder cos = new StringBuilder();
		// Arguments are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException;
		// repeated names stay in order, e.g. ("a","1","a","x y") gives a=1&a=x+y.
		for (int i = 0; i < nomsValors.length; i += 2)
			cos.append(i == 0 ? "" : "&").append(URLEncoder.encode(nomsValors[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(nomsValors[i + 1], "UTF-8"));
		return peticio("POST", cami, "application/x-www-form-urlencoded", cos.toString().getBytes("UTF-8"));
	}

	/** Un formulari multipart: parelles nom, valor; un nom "camp:fitxer.ext" envia el valor com a fitxer. */
	public static Resposta multipart(String cami, String... nomsValors) throws Exception {
		String limit = "----limit" + System.nanoTime();
		StringBuilder cos = new StringBuilder();
		for (int i = 0; i < nomsValors.length; i += 2) {
			// The -1 limit keeps a trailing empty piece, so "fitxer:" becomes [fitxer, ""] and
			// sends a file part with an empty filename; a name without a colon stays a plain
			// field.
			String[] nom = nomsValors[i].split(":", -1);
			cos.append("--").append(limit).append("\r\nContent-Disposition: form-data; name=\"").append(nom[0]).append('"');
			if (nom.length > 1)
				cos.append("; filename=\"").append(nom[1]).append("\"\r\nContent-Type: application/octet-stream");
			cos.append("\r\n\r\n").append(nomsValors[i + 1]).append("\r\n");
		}
		cos.append("--").append(limit).append("--\r\n");
		return peticio("POST", cami, "multipart/form-data; boundary=" + limit, cos.toString().getBytes("UTF-8"));
	}

	/** Entra amb el formulari d'accés; abans oblida la sessió que hi hagués. */
	public static Resposta entra(String usuari, String password) throws Exception {
		surt();
		return formulari("/j_spring_security_check", "j_username", usuari, "j_password", password);
	}

	public static void surt() throws Exception {
		// url() installs the CookieManager first; otherwise getDefault() may not return one and
		// the cast would fail.
		url();
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
	}
}
