package evvanex.dao;

import java.util.Hashtable;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

import evvanex.model.Familia;
import evvanex.model.Menu;
import evvanex.utils.Excepcions;

/** Classe amb els mètodes per a realitzar consultes i actualitzacions
 * dels menús amb la base de dades.
 * Els filtres i ordres són els de FamiliaDao (vegeu Consultes); la descripció filtra pel títol del menú.
 * */
@Repository
public class MenuDao {

	@Autowired
	private SessionFactory sessionFactory;
	
	@Autowired
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	
	/**************************************************************************************/
	/**
	 * @param ordre se li passa SORT_BY_ORDRE (Ordre) o SORT_BY_DESCRIPCIO (Titol).
	 * @param filtres null o una taula que indiqui el títol del menú, si és visible ("1" o "0") i/o l'id a excloure.
	 * @return retorna la llista de menús de la base de dades, segons els filtres especificats.
	 */
	@Transactional
	public List<Menu> llistaMenus(String ordre, Hashtable<String, Object> filtres) {
		try {
			return Consultes.llista(sessionFactory.getCurrentSession(), "menus", "IdMenu", Menu.class, ordre, filtres).list();
		} catch (HibernateException ex) {
			throw new Excepcions("Error al llegir els menús.");
		}
	}

	
	/**************************************************************************************/
	/**
	 * @param familiaId identificador de la família.
	 * @param relacionats true per als menús de la família, false per als altres.
	 * @param excloure llista d'ids separats per comes que es deixen fora; buida o null per a cap.
	 * @param visible 1 només visibles, 0 només no visibles, -1 tots.
	 * @return la llista de menús per ordre de presentació.
	 */
	@Transactional
	public List<Menu> llistaMenusRelFamilia(Integer familiaId, boolean relacionats, String excloure, int visible) {
		Session session = sessionFactory.getCurrentSession();
		
		try {
			Query query = Consultes.relacionats(session, "menus", "IdMenu", Menu.class, relacionats,
					"select rel.IdMenu from familiesrelmenus rel where rel.IdFamilia = :idfam", excloure, visible);
			query.setInteger("idfam", familiaId);
			return query.list();

		} catch (HibernateException ex) {
			throw new Excepcions("Error al llegir els menús de la família.");
		}
	}

	
	/**************************************************************************************/
	/**
	 * Recupera la informació del menú donat com a paràmetre.
	 * @param id identificador del menú.
	 * @return el menú, o null si no existeix.
	 * */
	@Transactional
	public Menu llegir(Integer id) {
		Session session = sessionFactory.getCurrentSession();
		return (Menu) session.get(Menu.class, id);
	}

	
	/**************************************************************************************/
	/**
	 * Recupera la família a la qual pertany el menú.
	 * @param id identificador del menú.
	 * @return la família, o null si el menú no en té.
	 * */
	@Transactional
	public Familia llegirFamiliaRelacionada(int id) {
		Session session = sessionFactory.getCurrentSession();
		List<Familia> families = session.createSQLQuery("select {fam.*} from families fam, familiesrelmenus rel "
				+ "WHERE rel.IdFamilia = fam.IdFamilia AND rel.IdMenu = :id")
				.addEntity("fam", Familia.class).setInteger("id", id).list();
		return families.isEmpty() ? null : families.get(0);
	}

	
	/**************************************************************************************/	
	/**
	 * Afegeix o modifica el menú que li passin.
	 * @param menu menú a modificar o afegir.
	 */
	@Transactional
	public void guardar(Menu menu) {
		Session session = sessionFactory.getCurrentSession();
		session.saveOrUpdate(menu);
	}

	
	/**************************************************************************************/	
	/**
	 * Substitueix els productes d'un apartat del menú.
	 * @param id identificador del menú.
	 * @param productes ids dels productes de l'apartat.
	 * @param tipus apartat del menú: A, B, C o D.
	 */
	@Transactional
	public void guardarProductes(int id, String[] productes, String tipus) {
		Session session = sessionFactory.getCurrentSession();
		session.createSQLQuery("DELETE FROM menusrelproductes WHERE IdMenu=:id AND Tipus=:tipus")
				.setInteger("id", id).setString("tipus", tipus).executeUpdate();
		for (String idProducte : productes) {
			session.createSQLQuery("INSERT INTO menusrelproductes (IdMenu, IdProducte, Tipus) VALUES (:id, :idprod, :tipus)")
					.setInteger("id", id).setString("idprod", idProducte).setString("tipus", tipus).executeUpdate();
		}
	}

	
	/**************************************************************************************/	
	/**
	 * Vincula el menú a una sola família, la indicada.
	 * @param id identificador del menú.
	 * @param idFamilia identificador de la família.
	 */
	@Transactional
	public void desarFamiliaRelacionada(int id, int idFamilia) {
		Session session = sessionFactory.getCurrentSession();
		session.createSQLQuery("DELETE FROM familiesrelmenus WHERE IdMenu=:id")
				.setInteger("id", id).executeUpdate();
		session.createSQLQuery("INSERT INTO familiesrelmenus (IdFamilia, IdMenu) VALUES (:idfam, :id)")
				.setInteger("idfam", idFamilia).setInteger("id", id).executeUpdate();
	}

	
	/**************************************************************************************/	
	/**
	 * Desa el nom del fitxer d'imatge del menú.
	 * @param id identificador del menú.
	 * @param nomFitxer nom del fitxer dins el directori imatges.
	 */
	@Transactional
	public void guardarFitxer(int id, String nomFitxer) {
		Session session = sessionFactory.getCurrentSession();
		session.createSQLQuery("UPDATE menus SET Imatge=:imatge WHERE IdMenu=:id")
				.setString("imatge", nomFitxer).setInteger("id", id).executeUpdate();
	}

	
	/**************************************************************************************/
	/**
	 * Desa l'ordre de presentació dels menús.
	 * @param ids llista que conté els id dels menús; la posició a la llista és l'ordre.
	 */
	@Transactional
	public void guardarOrdenacio(String[] ids) {
		Session session = sessionFactory.getCurrentSession();
		for (int i = 0; i < ids.length; i++) {
			session.createSQLQuery("UPDATE menus SET Ordre=:ordre WHERE IdMenu=:id")
					.setInteger("ordre", i).setString("id", ids[i]).executeUpdate();
		}
	}

	
	/**************************************************************************************/
	/**
	 * Esborra el menú, desvinculant-lo abans de les famílies i dels seus productes.
	 * @param id identificador del menú.
	 */
	@Transactional
	public void esborrar(int id) {
		Session session = sessionFactory.getCurrentSession();
		session.createSQLQuery("DELETE FROM familiesrelmenus WHERE IdMenu=:id").setInteger("id", id).executeUpdate();
		session.createSQLQuery("DELETE FROM menusrelproductes WHERE IdMenu=:id").setInteger("id", id).executeUpdate();
		session.delete(session.get(Menu.class, id));
	}
}
