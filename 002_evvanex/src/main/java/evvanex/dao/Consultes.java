package evvanex.dao;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

/** Consultes comunes de ProducteDao i MenuDao sobre les taules productes i menus, que tenen les
 * mateixes columnes (Titol, Visible, Ordre). Els noms de taula i de columna són els dels DAO.
 * */
final class Consultes {

	private Consultes() {
	}

	/**
	 * Llista filtrada i ordenada com FamiliaDao.llistaFamilies.
	 * @param ordre SORT_BY_ORDRE (Ordre i Titol) o qualsevol altre valor (Titol).
	 * @param filtres null o una taula amb el títol (conté; exacte si hi ha també l'id a excloure), la
	 * visibilitat ("1" o true per visible, qualsevol altre valor per no visible) i/o l'id a excloure.
	 */
	static Query llista(Session session, String taula, String columnaId, Class<?> entitat, String ordre, Hashtable<String, Object> filtres) {
		String sql = "select {t.*} from " + taula + " t ";
		String sqlWhere = "";
		
		if (filtres != null) {
			if (filtres.containsKey(FamiliaDao.FILTER_BY_DESCRIPCIO) && filtres.containsKey(FamiliaDao.FILTER_BY_IDDIFERENTDE))
				sqlWhere += (sqlWhere.equals("")?"":" AND ") + " t.Titol = :descripcio ";
			else if (filtres.containsKey(FamiliaDao.FILTER_BY_DESCRIPCIO))
				sqlWhere += (sqlWhere.equals("")?"":" AND ") + " t.Titol LIKE :descripcio ";
			if (filtres.containsKey(FamiliaDao.FILTER_BY_VISIBLE))
				sqlWhere += (sqlWhere.equals("")?"":" AND ") + " t.Visible = :visible ";
			if (filtres.containsKey(FamiliaDao.FILTER_BY_IDDIFERENTDE))
				sqlWhere += (sqlWhere.equals("")?"":" AND ") + " t." + columnaId + " <> :id ";
		}
		if (!sqlWhere.equals("")) sql += " WHERE " + sqlWhere;
		
		if (FamiliaDao.SORT_BY_ORDRE.equals(ordre))
			sql += " order by t.Ordre asc, t.Titol asc ";
		else
			sql += " order by t.Titol asc ";

		Query query = session.createSQLQuery(sql).addEntity("t", entitat);
		
		if (filtres != null) {
			if (filtres.containsKey(FamiliaDao.FILTER_BY_DESCRIPCIO) && filtres.containsKey(FamiliaDao.FILTER_BY_IDDIFERENTDE))
				query.setString("descripcio", ""+filtres.get(FamiliaDao.FILTER_BY_DESCRIPCIO));
			else if (filtres.containsKey(FamiliaDao.FILTER_BY_DESCRIPCIO))
				query.setString("descripcio", "%"+filtres.get(FamiliaDao.FILTER_BY_DESCRIPCIO)+"%");
			if (filtres.containsKey(FamiliaDao.FILTER_BY_VISIBLE)) {
				String visible = String.valueOf(filtres.get(FamiliaDao.FILTER_BY_VISIBLE));
				query.setBoolean("visible", "1".equals(visible) || Boolean.parseBoolean(visible));
			}
			if (filtres.containsKey(FamiliaDao.FILTER_BY_IDDIFERENTDE))
				query.setLong("id", Long.parseLong(String.valueOf(filtres.get(FamiliaDao.FILTER_BY_IDDIFERENTDE))));
		}
		return query;
	}

	/**
	 * Els elements que són (o no són) a la subconsulta d'ids relacionats, per ordre de presentació.
	 * @param excloure llista d'ids separats per comes que es deixen fora; buida o null per a cap.
	 * @param visible 1 només visibles, 0 només no visibles, -1 tots.
	 */
	static Query relacionats(Session session, String taula, String columnaId, Class<?> entitat, boolean relacionats,
			String subconsulta, String excloure, int visible) {
		List<Integer> ids = new ArrayList<Integer>();
		if (excloure != null)
			for (String id : excloure.split(","))
				if (!id.trim().equals("")) ids.add(Integer.valueOf(id.trim()));

		String sql = "select {t.*} from " + taula + " t WHERE t." + columnaId + (relacionats ? " IN (" : " NOT IN (") + subconsulta + ") ";
		if (!ids.isEmpty())
			sql += " AND t." + columnaId + " NOT IN (:excloure) ";
		if (visible != -1)
			sql += " AND t.Visible = :visible ";
		sql += " order by t.Ordre asc, t.Titol asc ";

		Query query = session.createSQLQuery(sql).addEntity("t", entitat);
		if (!ids.isEmpty())
			query.setParameterList("excloure", ids);
		if (visible != -1)
			query.setBoolean("visible", visible == 1);
		return query;
	}
}
