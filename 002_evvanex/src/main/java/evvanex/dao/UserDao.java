package evvanex.dao;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

import evvanex.model.User;
import evvanex.utils.Excepcions;

/** Classe amb els mètodes per a llegir els usuaris de la base de dades. */
@Repository
public class UserDao {

	@Autowired
	private SessionFactory sessionFactory;
	
	@Autowired
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	
	/**************************************************************************************/
	/**
	 * Cerca l'usuari pel seu nom.
	 * @param nom nom de l'usuari.
	 * @return retorna l'usuari; si no existeix llença Excepcions.
	 */
	@Transactional
	public User cercaUsuari(String nom) {
		Session session = sessionFactory.getCurrentSession();
		User user = (User) session.get(User.class, nom);
		if (user == null)
			throw new Excepcions("L'usuari no existeix.");
		return user;
	}
}
