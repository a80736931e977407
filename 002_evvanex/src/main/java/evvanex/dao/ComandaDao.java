/*
 * Saves orders through the Hibernate session bound to the current Spring transaction; the session
 * factory is injected on both the field and the setter.
 */
package evvanex.dao;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

import evvanex.model.Comanda;

/** Classe amb els mètodes per a guardar una comanda. */
@Repository
public class ComandaDao {

	@Autowired
	private SessionFactory sessionFactory;
	
	@Autowired
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}
	
	
	/**************************************************************************************/	
	/**
	 * Desa la comanda.
	 * */
	@Transactional
	public void guardar(Comanda comanda) {

		Session session = sessionFactory.getCurrentSession();
		// saveOrUpdate inserts a new order and updates a detached one, so one call serves both.
		session.saveOrUpdate(comanda);		
		
	}	
}
