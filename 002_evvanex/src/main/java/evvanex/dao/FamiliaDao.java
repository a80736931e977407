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
import org.springframework.web.bind.annotation.ExceptionHandler;

import evvanex.model.Familia;
import evvanex.model.Menu;
import evvanex.model.Producte;
import evvanex.utils.Excepcions;

/** Classe amb els mètodes per a realitzar consultes i actualitzacions
 * de les famílies amb la base de dades.
 * */
@Repository
public class FamiliaDao {

	@Autowired
	private SessionFactory sessionFactory;
	/* Conjunts de marques per a distingir ordre i filtres utilitzats desde els controladors. */
	/** Valor per a indicar que es vol ordenar per ordre de presentació. */
	public static final String SORT_BY_ORDRE = "ORDRE";
	/** Valor per a indicar que es vol ordenar per descripció. */
	public static final String SORT_BY_DESCRIPCIO = "DESCRIPCIO";
	
	/** Valor per a indicar que es vol filtrar per descripció. */
	public static final String FILTER_BY_DESCRIPCIO = "DESCRIPCIO";
	/** Valor per a indicar que es vol filtrar per bolea visible. */
	public static final String FILTER_BY_VISIBLE= "VISIBLE";
	/** Valor per a indicar que es vol filtrar per diferent id que el indicat. */
	public static final String FILTER_BY_IDDIFERENTDE = "IDDIFERENTDE";
	
	@Autowired
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	
	/**************************************************************************************/
	/**
	 * @param ordre se li passa SORT_BY_ORDRE (Ordre) o SORT_BY_DESCRIPCIO (Descripcio).
	 * @param filtres null o una taula que indiqui la descripció de la família, si és visible i/o l'id a excloure.
	 * @return retorna la llista de famílies de la base de dades, segons els filtres especificats.
	 */
	@Transactional
    @ExceptionHandler(Excepcions.class)
	public List<Familia> llistaFamilies(String ordre, Hashtable<String, Object> filtres) {
		Session session = sessionFactory.getCurrentSession();
		
		List<Familia> families = null;
		
		try {
	        // --- Consulta les famílies, aplicant els filtres que s'hagin seleccionat ---

			// Recull si s'han de filtrar per algun camp concret
			String sql = "select {fam.*} from families fam ";
			String sqlWhere = "";
			
			if (filtres != null) {
				// Si s'ha de filtrar per descripció
				if (filtres.containsKey(FILTER_BY_DESCRIPCIO) && filtres.containsKey(FILTER_BY_IDDIFERENTDE))
					// igual
					sqlWhere += (sqlWhere.equals("")?"":" AND ") + " fam.Descripcio = :descripcio ";
				else if (filtres.containsKey(FILTER_BY_DESCRIPCIO))
					// conté
					sqlWhere += (sqlWhere.equals("")?"":" AND ") + " fam.Descripcio LIKE :descripcio ";
					
				//... si s'ha de filtrar si és visible				
				if (filtres.containsKey(FILTER_BY_VISIBLE))
					sqlWhere += (sqlWhere.equals("")?"":" AND ") + " fam.Visible= :visible ";
				
				//... si s'ha d'excloure un determinat id
				if (filtres.containsKey(FILTER_BY_IDDIFERENTDE))
					sqlWhere += (sqlWhere.equals("")?"":" AND ") + " fam.IdFamilia<>:idfam ";
			}
			// The WHERE clause is added only when some condition exists, and the conditions are
			// joined with AND.
			if (!sqlWhere.equals("")) sql += " WHERE " + sqlWhere;
			
			// Recull si cal ordenar per alguna columna
			if (ordre == null) ordre = SORT_BY_DESCRIPCIO;
			if (ordre.equals(SORT_BY_DESCRIPCIO))
				// per descripció
				sql += " order by fam.Descripcio asc ";
			else if (ordre.equals(SORT_BY_ORDRE))
				// per ordre de presentació
				sql += " order by fam.Ordre asc, fam.Descripcio asc ";			

			// Ho prepara per a ser executat
			Query query = session.createSQLQuery(sql).addEntity("fam", Familia.class);
			
			//... estableix els valors dels filtres que hagin estat especificats
			if (filtres != null) {
				// These tests must mirror the WHERE-building ones exactly. Hibernate fails on a
				// named parameter that is unbound or absent.
				if (filtres.containsKey(FILTER_BY_DESCRIPCIO) && filtres.containsKey(FILTER_BY_IDDIFERENTDE))
					// igual
					query.setString("descripcio", ""+filtres.get(FILTER_BY_DESCRIPCIO));
				else if (filtres.containsKey(FILTER_BY_DESCRIPCIO))
					// conté
					query.setString("descripcio", "%"+filtres.get(FILTER_BY_DESCRIPCIO)+"%");				
					
				// Only "true", in any case, binds true. "1" binds false.
				if (filtres.containsKey(FILTER_BY_VISIBLE))				
					query.setBoolean("visible", Boolean.parseBoolean(String.valueOf(filtres.get(FILTER_BY_VISIBLE))));
				
				// Accepts an Integer or a numeric String. Null becomes "null" and throws
				// NumberFormatException, which is not wrapped below.
				if (filtres.containsKey(FILTER_BY_IDDIFERENTDE))
					query.setLong("idfam", Long.parseLong(String.valueOf(filtres.get(FILTER_BY_IDDIFERENTDE)))); 
			}
			
			// --- Executa la consulta i recull les dades obtingudes ---
			families = query.list();

		} catch (HibernateException ex) {
			throw new Excepcions("Error al llegir les famílies.");
		}
		
        return families;
	}	

	
	/**************************************************************************************/
	/**
	 * Recupera la informació de la família donada com a paràmetre.
	 * @param id identificador de la família.
	 * @return retorna una família amb la informació de la família passada com a paràmetre.
	 * */
	@Transactional
	public Familia llegir(Integer id) {
		Session session = sessionFactory.getCurrentSession();
		// Returns null if no family has this id.
		Familia obj = (Familia) session.get(Familia.class, id);
		return obj;
	}

	
	/**************************************************************************************/	
	/**
	 * Afegeix o modifica la família que li passin
	 * @param familia família a modificar o afegir.
	 */
	@Transactional
	public void guardar(Familia familia) {

		Session session = sessionFactory.getCurrentSession();
		session.saveOrUpdate(familia);
	}	

	
	/**************************************************************************************/
	/**
	 * Esborra la família, desvinculant-ne abans els menús i els productes.
	 * @param id identificador de la família.
	 */
	@Transactional
	public void esborrar(Integer id) {

		Session session = sessionFactory.getCurrentSession();
		// The id must exist, because the loops dereference familia.
		Familia familia = (Familia) session.get(Familia.class, id);		
		
		Menu menu = null;
		// A fresh iterator is taken on each pass and its first element removed, until the
		// collection is empty.
		while (familia.getMenus().iterator().hasNext()){
			menu = familia.getMenus().iterator().next();
			familia.getMenus().remove(menu);
		}
		
		Producte prod = null;
		// The products are unlinked from the family in the same way before it is deleted.
		while (familia.getProductes().iterator().hasNext()){
			prod = familia.getProductes().iterator().next();
			familia.getProductes().remove(prod);
		}
		
		session.delete(familia);		
	}

	
	/**************************************************************************************/
	/**
	 * Desa l'ordre de presentació de les famílies.
	 * @param ids llista que conté els id de les famílies.
	 */
	@Transactional
	public void guardarOrdenacio(String[] ids) {
		
		Session session = sessionFactory.getCurrentSession();
		
		// An element's index in the array becomes its Ordre, so {"7","3"} gives 7→0 and 3→1.
		// Families not listed keep their Ordre, and an empty array changes nothing.
		for (int i = 0; i < ids.length; i++) {
			session.createSQLQuery("UPDATE families SET Ordre=:ordre WHERE IdFamilia=:id")
					.setInteger("ordre", i).setString("id", ids[i]).executeUpdate();
		}

	}

}
