/*
 * Checks login, the JSON feeds of the public ordering page and the PDF ticket returned when a
 * basket is saved, all over HTTP against the shared WebApp. Its rows are inserted once before all
 * tests and never deleted, so they sit next to whatever other classes leave in the same database.
 * Whether a request is logged in depends only on the shared cookie store that entra and surt
 * reset.
 */
package evvanex.controladors;

import static evvanex.WebApp.entra;
import static evvanex.WebApp.formulari;
import static evvanex.WebApp.get;
import static evvanex.WebApp.surt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.Test;

import evvanex.BdProva;
import evvanex.WebApp;
import evvanex.WebApp.Resposta;

/** L'accés, el JSON de la plana de comandes i el tiquet d'una comanda. */
public class AccesIComandesTest {

	@BeforeClass
	public static void dades() throws Exception {
		// url() recreates the database on first use, so it must run before the inserts or they
		// could be dropped along with it.
		WebApp.url();
		// Ids start at 11 so these rows cannot collide with the ids 1 to 4 other classes insert.
		// In the product and menu rows the fourth value is the visible flag and the last the
		// display order, so Cava and Menu nit are hidden and Aigua (order 0) precedes Cafe (order
		// 1).
		BdProva.executa("DELETE FROM users", "INSERT INTO users VALUES ('admin', MD5('secret'))",
				"INSERT INTO families VALUES (11,'Begudes',1,0)",
				"INSERT INTO productes VALUES (11,'Cafe','',1,1.2,NULL,1),(12,'Aigua','',1,1.5,NULL,0),(13,'Cava','',0,9,NULL,2),"
						+ "(14,'Amanida','',1,4,NULL,0),(15,'Flam','',1,3,NULL,0)",
				"INSERT INTO familiesrelproductes VALUES (11,11),(11,12),(11,13)",
				"INSERT INTO menus VALUES (11,'Menu migdia','',1,12,NULL,0),(12,'Menu nit','',0,20,NULL,1)",
				"INSERT INTO familiesrelmenus VALUES (11,11),(11,12)",
				"INSERT INTO menusrelproductes VALUES (11,14,'A'),(11,15,'B'),(11,13,'B')");
	}

	@Test
	public void entraAmbElPasswordBoIElDolent() throws Exception {
		Resposta dolent = entra("admin", "wrong");
		assertEquals(302, dolent.estat);
		// A wrong password is answered with a redirect back to the login form carrying error=true,
		// not with an error status.
		assertTrue(dolent.location, dolent.location.contains("/auth/login") && dolent.location.endsWith("error=true"));
		assertTrue(get("/auth/login?error=true").cos.contains("You have entered an invalid username or password!"));
		assertTrue(entra("nobody", "secret").location.contains("error=true"));

		Resposta bo = entra("admin", "secret");
		assertTrue(bo.location, bo.location.endsWith("/admin/indexAdmin"));
		// This request carries the session cookie set by the successful login, which is why the
		// admin page answers 200.
		Resposta inici = get("/admin/indexAdmin");
		assertEquals(200, inici.estat);
		assertTrue(inici.cos.contains("/admin/mostrarFamilies"));
		assertTrue(get("/auth/denied").cos.contains("Accés denegat"));
	}

	@Test
	public void administracioDemanaAccés() throws Exception {
		// Clearing the cookies makes the request anonymous, whatever an earlier test left logged
		// in.
		surt();
		Resposta r = get("/admin/indexAdmin");
		assertEquals(302, r.estat);
		assertTrue(r.location, r.location.contains("/auth/login"));
		assertEquals(200, get("/auth/login").estat);
	}

	@Test
	public void jsonDeLaPlanaDeComandes() throws Exception {
		String productes = get("/public/productesFamiliaJSON?familiaId=11").cos;
		// Visible products come in display order, not by title, and the hidden Cava is left out.
		assertTrue(productes, productes.indexOf("\"titol\":\"Aigua\"") < productes.indexOf("\"titol\":\"Cafe\""));
		assertTrue(productes.contains("\"titol\":\"Cafe\""));
		assertTrue(!productes.contains("Cava"));
		String menus = get("/public/menusFamiliaJSON?familiaId=11").cos;
		assertTrue(menus.contains("\"titol\":\"Menu migdia\"") && !menus.contains("Menu nit"));
		String menu = get("/public/productesMenuJSON?menuId=11").cos;
		// Menu products are grouped by section letter, A before B, and the hidden Cava in section
		// B is omitted.
		assertTrue(menu, menu.matches(".*\"tipus\":\"A\",\"titol\":\"Amanida\".*\"tipus\":\"B\",\"titol\":\"Flam\".*"));
		assertTrue(!menu.contains("Cava"));
	}

	@Test
	public void laCistellaEsDesaIRetornaElTiquet() throws Exception {
		String comandes = BdProva.valor("SELECT COUNT(*) FROM comandes");
		// Indexed names such as productesCistella[0].quantitat bind to the basket lines; preu is
		// the line total, 2 x 1.2 = 2.4 for the two coffees.
		Resposta r = formulari("/public/desarCistella",
				"productesCistella[0].quantitat", "2", "productesCistella[0].descripcio", "Cafè", "productesCistella[0].preu", "2.4",
				"productesCistella[1].quantitat", "1", "productesCistella[1].descripcio", "Menu migdia::Amanida::Flam",
				"productesCistella[1].preu", "12");
		assertEquals(200, r.estat);
		assertEquals(Integer.parseInt(comandes) + 1, Integer.parseInt(BdProva.valor("SELECT COUNT(*) FROM comandes")));
		PDDocument pdf = PDDocument.load(new ByteArrayInputStream(r.bytes));
		String text = new PDFTextStripper().getText(pdf);
		pdf.close();
		// Menu products are printed after a dash and the total adds the line prices, 2.4 + 12 =
		// 14.4; the price 12 shows as 12.0.
		for (String linia : new String[] {"Cafè", "Menu migdia", "-Amanida", "-Flam", "2.4", "12.0", "TOTAL: 14.4"})
			assertTrue(text, text.contains(linia));
		assertTrue(text, text.contains("Comanda Nº " + BdProva.valor("SELECT MAX(IdComanda) FROM comandes")));
		// Ordering by price puts the 2.4 line before the 12 one; the menu line keeps its whole
		// description with the :: separators.
		assertEquals("2 Cafè,1 Menu migdia::Amanida::Flam", BdProva.valor("SELECT GROUP_CONCAT(Quantitat, ' ', Descripcio ORDER BY Preu)"
				+ " FROM liniescomanda WHERE IdComanda = (SELECT MAX(IdComanda) FROM comandes)"));
	}
}
