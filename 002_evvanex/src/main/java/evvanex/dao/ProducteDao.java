package evvanex.dao;

import java.util.ArrayList;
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
 * Els filtres i ordres són els de FamiliaDao; la descripció filtra pel títol del producte.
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
		Session session = sessionFactory.getCurrentSession();
		
		try {
			String sql = "select {prod.*} from productes prod ";
			String sqlWhere = "";
			
			if (filtres != null) {
				// Amb l'id a excloure es compara el títol exacte; sinó, el títol que el contingui
				if (filtres.containsKey(FamiliaDao.FILTER_BY_DESCRIPCIO) && filtres.containsKey(FamiliaDao.FILTER_BY_IDDIFERENTDE))
					sqlWhere += (sqlWhere.equals("")?"":" AND ") + " prod.Titol = :descripcio ";
				else if (filtres.containsKey(FamiliaDao.FILTER_BY_DESCRIPCIO))
					sqlWhere += (sqlWhere.equals("")?"":" AND ") + " prod.Titol LIKE :descripcio ";
				if (filtres.containsKey(FamiliaDao.FILTER_BY_VISIBLE))
					sqlWhere += (sqlWhere.equals("")?"":" AND ") + " prod.Visible = :visible ";
				if (filtres.containsKey(FamiliaDao.FILTER_BY_IDDIFERENTDE))
					sqlWhere += (sqlWhere.equals("")?"":" AND ") + " prod.IdProducte <> :idprod ";
			}
			if (!sqlWhere.equals("")) sql += " WHERE " + sqlWhere;
			
			if (FamiliaDao.SORT_BY_ORDRE.equals(ordre))
				sql += " order by prod.Ordre asc, prod.Titol asc ";
			else
				sql += " order by prod.Titol asc ";

			Query query = session.createSQLQuery(sql).addEntity("prod", Producte.class);
			
			if (filtres != null) {
				if (filtres.containsKey(FamiliaDao.FILTER_BY_DESCRIPCIO) && filtres.containsKey(FamiliaDao.FILTER_BY_IDDIFERENTDE))
					query.setString("descripcio", ""+filtres.get(FamiliaDao.FILTER_BY_DESCRIPCIO));
				else if (filtres.containsKey(FamiliaDao.FILTER_BY_DESCRIPCIO))
					query.setString("descripcio", "%"+filtres.get(FamiliaDao.FILTER_BY_DESCRIPCIO)+"%");
				// "1" (o true) vol dir visible; qualsevol altre valor, no visible.
				if (filtres.containsKey(FamiliaDao.FILTER_BY_VISIBLE))
					query.setBoolean("visible", esVisible(filtres.get(FamiliaDao.FILTER_BY_VISIBLE)));
				if (filtres.containsKey(FamiliaDao.FILTER_BY_IDDIFERENTDE))
					query.setLong("idprod", Long.parseLong(String.valueOf(filtres.get(FamiliaDao.FILTER_BY_IDDIFERENTDE))));
			}
			
			return query.list();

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
			String sql = "select {prod.*} from productes prod WHERE prod.IdProducte " + (relacionats ? "IN" : "NOT IN")
					+ " (select rel.IdProducte from familiesrelproductes rel where rel.IdFamilia = :idrel) ";
			Query query = consultaRelacionats(session, sql, excloure, visible);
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
			String sql = "select {prod.*} from productes prod WHERE prod.IdProducte " + (relacionats ? "IN" : "NOT IN")
					+ " (select rel.IdProducte from menusrelproductes rel where rel.IdMenu = :idrel"
					+ (perTipus ? " and rel.Tipus = :tipus) " : ") ");
			Query query = consultaRelacionats(session, sql, excloure, visible);
			query.setInteger("idrel", menuId);
			if (perTipus)
				query.setString("tipus", tipus);
			return query.list();

		} catch (HibernateException ex) {
			throw new Excepcions("Error al llegir els productes del menú.");
		}
	}

	
	/**
	 * Completa la consulta de productes relacionats amb els ids a excloure, la visibilitat i
	 * l'ordre de presentació.
	 */
	private Query consultaRelacionats(Session session, String sql, String excloure, int visible) {
		List<Integer> ids = llistaIds(excloure);
		if (!ids.isEmpty())
			sql += " AND prod.IdProducte NOT IN (:excloure) ";
		if (visible != -1)
			sql += " AND prod.Visible = :visible ";
		sql += " order by prod.Ordre asc, prod.Titol asc ";

		Query query = session.createSQLQuery(sql).addEntity("prod", Producte.class);
		if (!ids.isEmpty())
			query.setParameterList("excloure", ids);
		if (visible != -1)
			query.setBoolean("visible", visible == 1);
		return query;
	}

	/** Converteix una llista d'ids separats per comes ("3,7"; buida o null per a cap) en enters. */
	static List<Integer> llistaIds(String ids) {
		List<Integer> llista = new ArrayList<Integer>();
		if (ids != null)
			for (String id : ids.split(","))
				if (!id.trim().equals("")) llista.add(Integer.valueOf(id.trim()));
		return llista;
	}

	/** Indica si el valor del filtre de visibilitat vol dir visible: "1" o true. */
	static boolean esVisible(Object valor) {
		return "1".equals(String.valueOf(valor)) || Boolean.parseBoolean(String.valueOf(valor));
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
