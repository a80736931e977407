package evvanex;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/** Base de dades de prova a MariaDB, creada de nou amb l'esquema que es distribueix. */
public class BdProva {

	public static final String SERVIDOR = "jdbc:mariadb://" + System.getProperty("db.host", "127.0.0.1") + ":3306/";

	/** Crea la base de dades buida i hi apunta l'aplicació (propietat jdbc.url). */
	public static void crea() throws Exception {
		try (Connection c = DriverManager.getConnection(SERVIDOR, "root", "")) {
			Statement st = c.createStatement();
			st.execute("DROP DATABASE IF EXISTS evvanex_prova");
			st.execute("CREATE DATABASE evvanex_prova CHARACTER SET utf8mb4");
			c.setCatalog("evvanex_prova");
			ScriptUtils.executeSqlScript(c, new ClassPathResource("sql/evvanex-mariadb.sql"));
		}
		System.setProperty("jdbc.url", SERVIDOR + "evvanex_prova");
	}

	/** Executa sentències sobre la base de dades de prova. */
	public static void executa(String... sqls) throws Exception {
		try (Connection c = DriverManager.getConnection(SERVIDOR + "evvanex_prova", "root", "")) {
			for (String sql : sqls)
				c.createStatement().execute(sql);
		}
	}

	/** La primera columna de la primera fila d'una consulta. */
	public static String valor(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(SERVIDOR + "evvanex_prova", "root", "")) {
			ResultSet rs = c.createStatement().executeQuery(sql);
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
