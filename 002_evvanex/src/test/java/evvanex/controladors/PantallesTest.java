/*
 * Drives the admin screens for families, products and menus, plus the public page, over HTTP, then
 * checks the database and the uploaded image files directly. Before every test all catalogue
 * tables are emptied and refilled with the same small data set and the admin logs in again, so
 * each test starts from identical rows and a fresh session. Simple forms go through
 * WebApp.formulari; product and menu saves use multipart and always send a file part, empty when
 * no image is wanted.
 */
package evvanex.controladors;

import static evvanex.BdProva.executa;
import static evvanex.BdProva.valor;
import static evvanex.WebApp.entra;
import static evvanex.WebApp.formulari;
import static evvanex.WebApp.get;
import static evvanex.WebApp.multipart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

import evvanex.WebApp;
import evvanex.WebApp.Resposta;

/** Les pantalles de famílies, productes, menús i la plana pública, després d'entrar. */
public class PantallesTest {

	/**
	 * Confirmation text shown on a successful save; several tests look for it in the returned
	 * page.
	 */
	private static final String DESAT = "Les dades s'han desat.";

	@Before
	public void dades() throws Exception {
		WebApp.url();
		// In this data family 3 and product 4 are hidden, product 4 belongs to family 1, and menu
		// 1 belongs only to family 2.
		executa("DELETE FROM menusrelproductes", "DELETE FROM familiesrelproductes", "DELETE FROM familiesrelmenus",
				"DELETE FROM productes", "DELETE FROM menus", "DELETE FROM families",
				"DELETE FROM users", "INSERT INTO users VALUES ('admin', MD5('secret'))",
				"INSERT INTO families VALUES (1,'Begudes',1,0),(2,'Postres',1,1),(3,'Amagada',0,2)",
				"INSERT INTO productes VALUES (1,'Aigua','',1,1.5,NULL,0),(2,'Cafe','',1,1.2,NULL,1),(3,'Flam','',1,3,NULL,2),(4,'Cava','',0,9,NULL,3)",
				"INSERT INTO familiesrelproductes VALUES (1,1),(1,2),(1,4),(2,3)",
				"INSERT INTO menus VALUES (1,'Menu migdia','',1,12,NULL,0)", "INSERT INTO familiesrelmenus VALUES (2,1)");
		// Logging in last gives each test a fresh session, since entra clears any older cookies
		// first.
		entra("admin", "secret");
	}

	@Test
	public void familiesEsLlistenDesenIEsborren() throws Exception {
		// Both filters apply together: only Amagada contains "a" and is hidden.
		Resposta llista = get("/admin/mostrarFamilies?descripcio=a&visible=0");
		assertTrue(llista.cos.contains("Amagada") && !llista.cos.contains("Begudes"));
		assertTrue(get("/admin/editarFamilia?familiaId=1").cos.contains("value=\"Begudes\""));

		// Id 0 asks for a new family, and _visible is the marker Spring form binding expects next
		// to a checkbox. ordrePresentacio lists family ids in their new order, so family 2 gets
		// order 0 and family 1 order 1.
		Resposta desada = formulari("/admin/desarFamilia", "idFamilia", "0", "descripcio", "Vins", "visible", "true", "_visible", "on",
				"productes", "4", "menus", "1", "ordrePresentacio", "2", "ordrePresentacio", "1");
		assertTrue(desada.cos, desada.cos.contains(DESAT));
		String id = valor("SELECT IdFamilia FROM families WHERE Descripcio = 'Vins'");
		assertEquals(id, valor("SELECT IdFamilia FROM familiesrelproductes WHERE IdProducte = 4 AND IdFamilia = " + id));
		assertEquals("0", valor("SELECT Ordre FROM families WHERE IdFamilia = 2"));
		assertEquals("1", valor("SELECT Ordre FROM families WHERE IdFamilia = 1"));

		// Deleting family 2 returns the updated list and removes its link rows, while the product
		// and menu it held remain.
		Resposta llistaDespres = formulari("/admin/esborrarFamilia", "idFamilia", "2");
		assertTrue(llistaDespres.cos, llistaDespres.cos.contains("Vins") && !llistaDespres.cos.contains("Postres"));
		assertNull(valor("SELECT IdFamilia FROM families WHERE IdFamilia = 2"));
		assertNull(valor("SELECT IdFamilia FROM familiesrelproductes WHERE IdFamilia = 2"));
		assertNull(valor("SELECT IdFamilia FROM familiesrelmenus WHERE IdFamilia = 2"));
		assertEquals("Flam", valor("SELECT Titol FROM productes WHERE IdProducte = 3"));
		assertEquals("Menu migdia", valor("SELECT Titol FROM menus WHERE IdMenu = 1"));
	}

	@Test
	public void unProducteNouEsDesaAmbLaSevaImatgeIFamilia() throws Exception {
		Resposta desat = multipart("/admin/desarProducte", "idProducte", "0", "titol", "Te", "descripcio", "Te verd", "preu", "1.8",
				"visible", "true", "_visible", "on", "families", "1", "fitxer:te.png", "PNG");
		assertTrue(desat.cos, desat.cos.contains(DESAT));
		String id = valor("SELECT IdProducte FROM productes WHERE Titol = 'Te'");
		// The stored name joins the new id with the upload's extension, e.g. id 5 and te.png give
		// prod_5.png, and the file is written under imatges in the deployed root.
		assertEquals("prod_" + id + ".png", valor("SELECT Imatge FROM productes WHERE IdProducte = " + id));
		assertEquals("PNG", new String(java.nio.file.Files.readAllBytes(new File(WebApp.arrel, "imatges/prod_" + id + ".png").toPath())));
		assertEquals("1", valor("SELECT IdFamilia FROM familiesrelproductes WHERE IdProducte = " + id));
		assertTrue(get("/admin/mostrarProductes?visible=1").cos.contains("imatges/prod_" + id + ".png"));
		assertTrue(get("/admin/editarProducte?producteId=" + id).cos.contains("value=\"Te verd\""));

		// Without producteId the edit page opens an empty form.
		assertTrue(get("/admin/editarProducte").cos.contains("name=\"titol\""));
		Resposta llistaDespres = formulari("/admin/esborrarProducte", "idProducte", id);
		assertTrue(llistaDespres.cos, llistaDespres.cos.contains("Aigua") && !llistaDespres.cos.contains("prod_" + id + ".png"));
		assertNull(valor("SELECT IdProducte FROM productes WHERE IdProducte = " + id));
		assertNull(valor("SELECT IdProducte FROM familiesrelproductes WHERE IdProducte = " + id));
	}

	@Test
	public void unaImatgeQueNoHoEsEsRebutja() throws Exception {
		// A .txt upload fails with status 500 and an error page; the image column stays null and
		// no file is written.
		Resposta r = multipart("/admin/desarProducte", "idProducte", "1", "titol", "Aigua", "preu", "1.5", "families", "1",
				"fitxer:notes.txt", "text");
		assertEquals(500, r.estat);
		assertTrue(r.cos, r.cos.contains("Error al desar el producte."));
		assertNull(valor("SELECT Imatge FROM productes WHERE IdProducte = 1"));
		assertFalse(new File(WebApp.arrel, "imatges/prod_1.txt").exists());
		assertEquals(500, multipart("/admin/desarMenu", "idMenu", "1", "titol", "Menu migdia", "preu", "12", "families", "2",
				"fitxer:notes.txt", "text").estat);
		assertFalse(new File(WebApp.arrel, "imatges/menu_1.txt").exists());
	}

	@Test
	public void unMenuNouGuardaElsProductesDeCadaApartat() throws Exception {
		// Each section's choices are repeated llistaproductesX fields: A gets products 1 and 2, B
		// gets 3, and C is sent nothing.
		Resposta desat = multipart("/admin/desarMenu", "idMenu", "0", "titol", "Menu nit", "preu", "20", "visible", "true",
				"families", "2", "llistaproductesA", "1", "llistaproductesA", "2", "llistaproductesB", "3", "llistaproductesD", "1",
				"fitxer:menu.jpg", "JPG");
		assertTrue(desat.cos, desat.cos.contains(DESAT));
		String id = valor("SELECT IdMenu FROM menus WHERE Titol = 'Menu nit'");
		assertEquals("1,2", valor("SELECT GROUP_CONCAT(IdProducte ORDER BY IdProducte) FROM menusrelproductes WHERE Tipus = 'A' AND IdMenu = " + id));
		assertEquals("3", valor("SELECT GROUP_CONCAT(IdProducte) FROM menusrelproductes WHERE Tipus = 'B' AND IdMenu = " + id));
		assertNull(valor("SELECT IdProducte FROM menusrelproductes WHERE Tipus = 'C' AND IdMenu = " + id));
		assertEquals("menu_" + id + ".jpg", valor("SELECT Imatge FROM menus WHERE IdMenu = " + id));
		assertEquals("2", valor("SELECT IdFamilia FROM familiesrelmenus WHERE IdMenu = " + id));
		assertTrue(get("/admin/mostrarMenus").cos.contains("Menu nit"));

		// Saving the same menu again replaces the section links with what is sent now, so A
		// empties and B becomes product 2. Sending the current name in imatge with an empty file
		// part keeps the stored image.
		multipart("/admin/desarMenu", "idMenu", id, "titol", "Menu nit", "preu", "20", "families", "2", "llistaproductesB", "2",
				"imatge", "menu_" + id + ".jpg", "fitxer:", "");
		assertNull(valor("SELECT IdProducte FROM menusrelproductes WHERE Tipus = 'A' AND IdMenu = " + id));
		assertEquals("2", valor("SELECT GROUP_CONCAT(IdProducte) FROM menusrelproductes WHERE Tipus = 'B' AND IdMenu = " + id));
		assertEquals("menu_" + id + ".jpg", valor("SELECT Imatge FROM menus WHERE IdMenu = " + id));

		assertTrue(get("/admin/editarMenu").cos.contains("name=\"titol\""));
		Resposta llistaDespres = formulari("/admin/esborrarMenu", "idMenu", id);
		assertTrue(llistaDespres.cos, llistaDespres.cos.contains("Menu migdia") && !llistaDespres.cos.contains("Menu nit"));
		assertNull(valor("SELECT IdMenu FROM menus WHERE IdMenu = " + id));
		assertNull(valor("SELECT IdMenu FROM menusrelproductes WHERE IdMenu = " + id));
	}

	@Test
	public void elsTitolsBuitsIRepetitsEsRebutgen() throws Exception {
		// A description of only a space counts as missing; the expected messages stop before
		// accented letters, so only their start is matched.
		assertTrue(formulari("/admin/desarFamilia", "idFamilia", "0", "descripcio", " ").cos.contains("Cal informar la descripci"));
		assertTrue(formulari("/admin/desarFamilia", "idFamilia", "0", "descripcio", "Postres").cos.contains("Ja existeix una fam"));
		// The same title passes when the id is that family's own, so only another row's title
		// counts as a duplicate; the counts below show this save updated family 2 rather than
		// adding a row.
		assertTrue(formulari("/admin/desarFamilia", "idFamilia", "2", "descripcio", "Postres").cos.contains(DESAT));
		assertTrue(multipart("/admin/desarProducte", "idProducte", "0", "titol", "", "fitxer:", "").cos.contains("Cal informar el t"));
		assertTrue(multipart("/admin/desarProducte", "idProducte", "0", "titol", "Cafe", "fitxer:", "").cos.contains("Ja existeix un producte"));
		assertTrue(multipart("/admin/desarMenu", "idMenu", "0", "titol", "", "fitxer:", "").cos.contains("Cal informar el t"));
		assertTrue(multipart("/admin/desarMenu", "idMenu", "0", "titol", "Menu migdia", "fitxer:", "").cos.contains("Ja existeix un men"));
		assertEquals("3", valor("SELECT COUNT(*) FROM families"));
		assertEquals("4", valor("SELECT COUNT(*) FROM productes"));
		assertEquals("1", valor("SELECT COUNT(*) FROM menus"));
	}

	@Test
	public void unDesatRebutjatTornaAmbLaFamiliaIElsProductesEnviats() throws Exception {
		// The empty title makes validation fail, so the menu form is rendered again with the
		// values sent.
		String cos = multipart("/admin/desarMenu", "idMenu", "1", "titol", "", "preu", "12", "families", "2",
				"llistaproductesA", "1", "llistaproductesA", "2", "llistaproductesB", "3", "fitxer:", "").cos;
		// The page is cut between the select names, which relies on them appearing in the order A,
		// B, C; each slice then shows which options came back selected.
		String a = cos.substring(cos.indexOf("llistaproductesA"), cos.indexOf("llistaproductesB"));
		String b = cos.substring(cos.indexOf("llistaproductesB"), cos.indexOf("llistaproductesC"));
		assertTrue(cos, a.contains("\"1\" selected") && a.contains("\"2\" selected") && !a.contains("\"3\" selected"));
		assertTrue(b.contains("\"3\" selected") && !b.contains("\"1\" selected"));
		assertTrue(cos.contains("\"2\" selected>Postres"));
		assertTrue(multipart("/admin/desarProducte", "idProducte", "1", "titol", "", "families", "2", "fitxer:", "").cos.contains("\"2\" selected>Postres"));
	}

	@Test
	public void laPlanaPublicaMostraLesFamiliesIElsProductesVisibles() throws Exception {
		Resposta plana = get("/public/mostrarComandes");
		assertTrue(plana.cos.contains("Begudes") && plana.cos.contains("Postres") && !plana.cos.contains("Amagada"));
		// Each visible product carries its title in data-descripcio, and the fragment holds
		// productesCistella inputs for the basket form.
		Resposta begudes = get("/public/productesFamilia?familiaId=1");
		assertTrue(begudes.cos.contains("data-descripcio=\"Aigua\"") && begudes.cos.contains("data-descripcio=\"Cafe\""));
		assertFalse(begudes.cos.contains("Cava"));
		assertTrue(begudes.cos.contains("productesCistella["));
	}
}
