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
import evvanex.model.Producte;
import evvanex.utils.Excepcions;

/** Classe amb els mètodes per a realitzar consultes i actualitzacions
 * dels productes amb la base de dades.
 * Els filtres i ordres són els de FamiliaDao (vegeu Consultes); la descripció filtra pel títol del producte.
 * */
@Repository
public class ProducteDao {

	@Autowired
	private SessionFactory sessionFactory;
	
	@Autowired
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	
	/**************************************************************************************/
	/**
	 * @param ordre se li passa SORT_BY_ORDRE (Ordre) o SORT_BY_DESCRIPCIO (Titol).
	 * @param filtres null o una taula que indiqui el títol del producte, si és visible ("1" o "0") i/o l'id a excloure.
	 * @return retorna la llista de productes de la base de dades, segons els filtres especificats.
	 */
	@Transactional
	public List<Producte> llistaProductes(String ordre, Hashtable<String, Object> filtres) {
		try {
			return Consultes.llista(sessionFactory.getCurrentSession(), "productes", "IdProducte", Producte.class, ordre, filtres).list();
		} catch (HibernateException ex) {
			throw new Excepcions("Error al llegir els productes.");
		}
	}

	
	/**************************************************************************************/
	/**
	 * @param familiaId identificador de la família.
	 * @param relacionats true per als productes de la família, false per als altres.
	 * @param excloure llista d'ids separats per comes que es deixen fora; buida o null per a cap.
	 * @param visible 1 només visibles, 0 només no visibles, -1 tots.
	 * @return la llista de productes per ordre de presentació.
	 */
	@Transactional
	public List<Producte> llistaProductesRelFamilia(Integer familiaId, boolean relacionats, String excloure, int visible) {
		Session session = sessionFactory.getCurrentSession();
		
		try {
			Query query = Consultes.relacionats(session, "productes", "IdProducte", Producte.class, relacionats,
					"select rel.IdProducte from familiesrelproductes rel where rel.IdFamilia = :idrel", excloure, visible);
			query.setInteger("idrel", familiaId);
			return query.list();

		} catch (HibernateException ex) {
			throw new Excepcions("Error al llegir els productes de la família.");
		}
	}

	
	/**************************************************************************************/
	/**
	 * @param menuId identificador del menú.
	 * @param relacionats true per als productes del menú, false per als altres.
	 * @param excloure llista d'ids separats per comes que es deixen fora; buida o null per a cap.
	 * @param visible 1 només visibles, 0 només no visibles, -1 tots.
	 * @param tipus apartat del menú (A, B, C o D); "" per a qualsevol.
	 * @return la llista de productes per ordre de presentació.
	 */
	@Transactional
	public List<Producte> llistaProductesRelMenu(Integer menuId, boolean relacionats, String excloure, int visible, String tipus) {
		Session session = sessionFactory.getCurrentSession();
		
		try {
			boolean perTipus = tipus != null && !tipus.equals("");
			Query query = Consultes.relacionats(session, "productes", "IdProducte", Producte.class, relacionats,
					"select rel.IdProducte from menusrelproductes rel where rel.IdMenu = :idrel" + (perTipus ? " and rel.Tipus = :tipus" : ""),
					excloure, visible);
			query.setInteger("idrel", menuId);
			if (perTipus)
				query.setString("tipus", tipus);
			return query.list();

		} catch (HibernateException ex) {
			throw new Excepcions("Error al llegir els productes del menú.");
		}
	}


	/**************************************************************************************/
	/**
	 * Recupera la informació del producte donat com a paràmetre.
	 * @param id identificador del producte.
	 * @return el producte, o null si no existeix.
	 * */
	@Transactional
	public Producte llegir(Integer id) {
		Session session = sessionFactory.getCurrentSession();
		return (Producte) session.get(Producte.class, id);
	}

	
	/**************************************************************************************/
	/**
	 * Recupera la família a la qual pertany el producte.
	 * @param id identificador del producte.
	 * @return la família, o null si el producte no en té.
	 * */
	@Transactional
	public Familia llegirFamiliaRelacionada(int id) {
		Session session = sessionFactory.getCurrentSession();
		List<Familia> families = session.createSQLQuery("select {fam.*} from families fam, familiesrelproductes rel "
				+ "WHERE rel.IdFamilia = fam.IdFamilia AND rel.IdProducte = :id")
				.addEntity("fam", Familia.class).setInteger("id", id).list();
		return families.isEmpty() ? null : families.get(0);
	}

	
	/**************************************************************************************/	
	/**
	 * Afegeix o modifica el producte que li passin.
	 * @param producte producte a modificar o afegir.
	 */
	@Transactional
	public void guardar(Producte producte) {
		Session session = sessionFactory.getCurrentSession();
		session.saveOrUpdate(producte);
	}

	
	/**************************************************************************************/	
	/**
	 * Vincula el producte a una sola família, la indicada.
	 * @param id identificador del producte.
	 * @param idFamilia identificador de la família.
	 */
	@Transactional
	public void desarFamiliaRelacionada(int id, int idFamilia) {
		Session session = sessionFactory.getCurrentSession();
		session.createSQLQuery("DELETE FROM familiesrelproductes WHERE IdProducte=:id")
				.setInteger("id", id).executeUpdate();
		session.createSQLQuery("INSERT INTO familiesrelproductes (IdFamilia, IdProducte) VALUES (:idfam, :id)")
				.setInteger("idfam", idFamilia).setInteger("id", id).executeUpdate();
	}

	
	/**************************************************************************************/	
	/**
	 * Desa el nom del fitxer d'imatge del producte.
	 * @param id identificador del producte.
	 * @param nomFitxer nom del fitxer dins el directori imatges.
	 */
	@Transactional
	public void guardarFitxer(int id, String nomFitxer) {
		Session session = sessionFactory.getCurrentSession();
		session.createSQLQuery("UPDATE productes SET Imatge=:imatge WHERE IdProducte=:id")
				.setString("imatge", nomFitxer).setInteger("id", id).executeUpdate();
	}

	
	/**************************************************************************************/
	/**
	 * Desa l'ordre de presentació dels productes.
	 * @param ids llista que conté els id dels productes; la posició a la llista és l'ordre.
	 */
	@Transactional
	public void guardarOrdenacio(String[] ids) {
		Session session = sessionFactory.getCurrentSession();
		for (int i = 0; i < ids.length; i++) {
			session.createSQLQuery("UPDATE productes SET Ordre=:ordre WHERE IdProducte=:id")
					.setInteger("ordre", i).setString("id", ids[i]).executeUpdate();
		}
	}

	
	/**************************************************************************************/
	/**
	 * Esborra el producte, desvinculant-lo abans de les famílies i dels menús.
	 * @param id identificador del producte.
	 */
	@Transactional
	public void esborrar(int id) {
		Session session = sessionFactory.getCurrentSession();
		session.createSQLQuery("DELETE FROM familiesrelproductes WHERE IdProducte=:id").setInteger("id", id).executeUpdate();
		session.createSQLQuery("DELETE FROM menusrelproductes WHERE IdProducte=:id").setInteger("id", id).executeUpdate();
		session.delete(session.get(Producte.class, id));
	}
}
