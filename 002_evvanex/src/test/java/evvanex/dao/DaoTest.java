/*
 * Tests ProducteDao, MenuDao and UserDao directly, using the application's own data configuration
 * against a freshly created test database. The database is created once, before the Spring context
 * loads, and every test resets the catalogue tables to a fixed set of rows, so expected lists can
 * be written out as titles. The helpers turn DAO results into title lists and build the filter
 * tables the list methods take.
 */
package evvanex.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import evvanex.BdProva;
import evvanex.model.Menu;
import evvanex.model.Producte;
import evvanex.utils.Excepcions;

/** ProducteDao, MenuDao i UserDao sobre MariaDB, amb la configuració de dades de l'aplicació. */
public class DaoTest {

	private static FileSystemXmlApplicationContext ctx;
	private static ProducteDao producteDao;
	private static MenuDao menuDao;

	@BeforeClass
	public static void inicia() throws Exception {
		// crea() sets the jdbc.url property the application's data configuration is pointed at, so
		// it must run before the context is built.
		BdProva.crea();
		ctx = new FileSystemXmlApplicationContext("src/main/webapp/WEB-INF/spring/dades.xml");
		producteDao = ctx.getBean(ProducteDao.class);
		menuDao = ctx.getBean(MenuDao.class);
	}

	@AfterClass
	public static void atura() {
		ctx.close();
	}

	@Before
	public void dades() throws Exception {
		// Aigua has order 2, Cafe 1, hidden Cava 0 and Flam 0; family 1 holds Aigua, Cafe and
		// Cava, family 2 holds Flam. Menu 1 is visible with Aigua and Cafe in section A and Flam
		// in B; hidden menu 2 has no family.
		BdProva.executa("DELETE FROM menusrelproductes", "DELETE FROM familiesrelproductes", "DELETE FROM familiesrelmenus",
				"DELETE FROM productes", "DELETE FROM menus", "DELETE FROM families",
				"INSERT INTO families VALUES (1,'Begudes',1,0),(2,'Postres',1,1)",
				"INSERT INTO productes VALUES (1,'Aigua','',1,1.5,NULL,2),(2,'Cafe','',1,1.2,NULL,1),"
						+ "(3,'Cava','',0,9,NULL,0),(4,'Flam','',1,3,NULL,0)",
				"INSERT INTO familiesrelproductes VALUES (1,1),(1,2),(1,3),(2,4)",
				"INSERT INTO menus VALUES (1,'Menu migdia','',1,12,NULL,1),(2,'Menu nit','',0,20,NULL,0)",
				"INSERT INTO familiesrelmenus VALUES (1,1)",
				"INSERT INTO menusrelproductes VALUES (1,1,'A'),(1,2,'A'),(1,4,'B')");
	}

	private static List<String> titols(List<?> llista) {
		List<String> titols = new ArrayList<String>();
		for (Object o : llista)
			titols.add(o instanceof Producte ? ((Producte) o).getTitol() : ((Menu) o).getTitol());
		return titols;
	}

	private static Hashtable<String, Object> filtres(Object... clausValors) {
		// Pairs are read two at a time; Hashtable rejects null keys and values, so a null filter
		// value throws NullPointerException.
		Hashtable<String, Object> filtres = new Hashtable<String, Object>();
		for (int i = 0; i < clausValors.length; i += 2)
			filtres.put((String) clausValors[i], clausValors[i + 1]);
		return filtres;
	}

	@Test
	public void llistaProductesFiltraIOrdena() {
		// DESCRIPCIO sorts by title; ORDRE sorts by display order, Flam 0, Cafe 1, Aigua 2, with
		// hidden Cava removed by VISIBLE 1.
		assertEquals("[Aigua, Cafe, Cava, Flam]", titols(producteDao.llistaProductes("DESCRIPCIO", null)).toString());
		assertEquals("[Flam, Cafe, Aigua]", titols(producteDao.llistaProductes("ORDRE", filtres("VISIBLE", "1"))).toString());
		assertEquals("[Cava]", titols(producteDao.llistaProductes("DESCRIPCIO", filtres("VISIBLE", "0"))).toString());
		// On its own the DESCRIPCIO filter is a partial match: Ca finds Cafe and Cava.
		assertEquals("[Cafe, Cava]", titols(producteDao.llistaProductes("DESCRIPCIO", filtres("DESCRIPCIO", "Ca"))).toString());
		// amb l'id a excloure, el títol ha de ser exacte i d'un altre producte
		assertEquals(0, producteDao.llistaProductes("DESCRIPCIO", filtres("DESCRIPCIO", "Cafe", "IDDIFERENTDE", 2)).size());
		assertEquals(1, producteDao.llistaProductes("DESCRIPCIO", filtres("DESCRIPCIO", "Cafe", "IDDIFERENTDE", 0)).size());
		assertEquals(0, producteDao.llistaProductes("DESCRIPCIO", filtres("DESCRIPCIO", "Caf", "IDDIFERENTDE", 0)).size());
	}

	@Test
	public void productesRelacionatsAmbFamiliaIMenu() {
		// Arguments are family id, related or not, comma-separated ids to leave out, and
		// visibility (-1 any, 1 visible, 0 hidden); results follow display order, Cava 0, Cafe 1,
		// Aigua 2.
		assertEquals("[Cava, Cafe, Aigua]", titols(producteDao.llistaProductesRelFamilia(1, true, "", -1)).toString());
		assertEquals("[Cafe, Aigua]", titols(producteDao.llistaProductesRelFamilia(1, true, null, 1)).toString());
		assertEquals("[Cava]", titols(producteDao.llistaProductesRelFamilia(1, true, "", 0)).toString());
		assertEquals("[Flam]", titols(producteDao.llistaProductesRelFamilia(1, false, "", -1)).toString());
		// Family 0 has no links, so every product is unrelated; the list then drops the ids given,
		// Cafe for 2, and still parses spaces as in "2, 3,1".
		assertEquals("[Cava, Flam, Aigua]", titols(producteDao.llistaProductesRelFamilia(0, false, "2", -1)).toString());
		assertEquals("[Flam]", titols(producteDao.llistaProductesRelFamilia(0, false, "2, 3,1", -1)).toString());

		// The menu variant adds the section letter; with false it returns products in no section
		// of the menu, here only Cava.
		assertEquals("[Cafe, Aigua]", titols(producteDao.llistaProductesRelMenu(1, true, "", 1, "A")).toString());
		assertEquals("[Flam]", titols(producteDao.llistaProductesRelMenu(1, true, "", 1, "B")).toString());
		assertEquals(0, producteDao.llistaProductesRelMenu(1, true, "", -1, "C").size());
		assertEquals("[Cava]", titols(producteDao.llistaProductesRelMenu(1, false, "", -1, "")).toString());
		assertEquals("Begudes", producteDao.llegirFamiliaRelacionada(2).getDescripcio());
		// A product with no family gives null rather than an exception.
		assertNull(producteDao.llegirFamiliaRelacionada(0));
	}

	@Test
	public void desaVinclesOrdreIEsborra() {
		// Saving a family replaces the product's old one: Cafe leaves Begudes, so family 1 keeps
		// only Cava and Aigua.
		producteDao.desarFamiliaRelacionada(2, 2);
		assertEquals("Postres", producteDao.llegirFamiliaRelacionada(2).getDescripcio());
		assertEquals("[Cava, Aigua]", titols(producteDao.llistaProductesRelFamilia(1, true, "", -1)).toString());

		// Section A is replaced by product 3 while section B is untouched.
		menuDao.guardarProductes(1, new String[] {"3"}, "A");
		assertEquals("[Cava]", titols(producteDao.llistaProductesRelMenu(1, true, "", -1, "A")).toString());
		assertEquals("[Flam]", titols(producteDao.llistaProductesRelMenu(1, true, "", -1, "B")).toString());

		// Array position becomes each product's order: Aigua 0, Flam 1, Cafe 2.
		producteDao.guardarOrdenacio(new String[] {"1", "4", "2"});
		assertEquals("[Aigua, Flam, Cafe]", titols(producteDao.llistaProductes("ORDRE", filtres("VISIBLE", "1"))).toString());

		producteDao.guardarFitxer(1, "prod_1.png");
		assertEquals("prod_1.png", producteDao.llegir(1).getImatge());

		// Deleting a product or menu also removes its links, so section B and family 1's menu list
		// come back empty.
		producteDao.esborrar(4);
		assertNull(producteDao.llegir(4));
		assertEquals(0, producteDao.llistaProductesRelMenu(1, true, "", -1, "B").size());
		menuDao.esborrar(1);
		assertNull(menuDao.llegir(1));
		assertEquals(0, menuDao.llistaMenusRelFamilia(1, true, "", -1).size());
	}

	@Test
	public void llistaMenus() {
		assertEquals("[Menu migdia]", titols(menuDao.llistaMenus("DESCRIPCIO", filtres("VISIBLE", "1"))).toString());
		assertEquals("[Menu nit]", titols(menuDao.llistaMenus("DESCRIPCIO", filtres("VISIBLE", "0"))).toString());
		assertEquals("[Menu nit, Menu migdia]", titols(menuDao.llistaMenus("ORDRE", null)).toString());
		// IDDIFERENTDE 1 leaves out menu 1, but menu 2 has the exact title, so one match remains.
		assertEquals(1, menuDao.llistaMenus("DESCRIPCIO", filtres("DESCRIPCIO", "Menu nit", "IDDIFERENTDE", 1)).size());
		assertEquals("[Menu migdia]", titols(menuDao.llistaMenusRelFamilia(1, true, "", 1)).toString());
		assertEquals("[Menu nit]", titols(menuDao.llistaMenusRelFamilia(1, false, null, -1)).toString());
		assertEquals(0, menuDao.llistaMenusRelFamilia(0, false, "1,2", -1).size());
		menuDao.desarFamiliaRelacionada(2, 2);
		assertEquals("Postres", menuDao.llegirFamiliaRelacionada(2).getDescripcio());
	}

	@Test
	public void cercaUsuari() throws Exception {
		BdProva.executa("DELETE FROM users", "INSERT INTO users VALUES ('admin', MD5('secret'))");
		UserDao userDao = ctx.getBean(UserDao.class);
		// The password comes back as the hash string the insert stored through MD5.
		assertEquals("5eb65d433a752f20d1da4eb86c784c8a", userDao.cercaUsuari("admin").getPassword());
		// An unknown name throws Excepcions; reaching fail() would mean the lookup returned
		// instead.
		try {
			userDao.cercaUsuari("ningu");
			fail();
		} catch (Excepcions e) {
		}
	}
}
