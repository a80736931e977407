package evvanex.controladors;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.propertyeditors.CustomCollectionEditor;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.ModelAndView;

import evvanex.dao.FamiliaDao;
import evvanex.dao.MenuDao;
import evvanex.dao.ProducteDao;
import evvanex.model.Familia;
import evvanex.model.Menu;
import evvanex.model.Producte;
import evvanex.utils.Excepcions;
import evvanex.validator.FamiliaValidator;

/**
 * Admin controller for listing, editing, saving and deleting families, with the menus and products
 * linked to each family and the display order of visible families.
 */
@Controller
@SessionAttributes
@RequestMapping("/admin")
@Configuration
@ComponentScan("evvanex.dao")
public class ControladorFamilia {

	@Autowired
	private FamiliaDao familiaDao;

	@Autowired
	private ProducteDao producteDao;
	private Producte producte;
	
	@Autowired
	private MenuDao menuDao;
	private Menu menu;



	@RequestMapping("/mostrarFamilies")
	public ModelAndView mostrarFamilies(WebRequest webRequest) {
		// Gestionar errors.
		try {
	
			// Hashtable de filtres.
			Hashtable<String, Object> filtres = new Hashtable<String, Object>();
	
			// Descripció.
			String descripcio = webRequest.getParameter("descripcio");
			// An empty description is still added as a filter. Only a missing parameter leaves it
			// out.
			if (descripcio != null)
				filtres.put(FamiliaDao.FILTER_BY_DESCRIPCIO, descripcio);
			// Visibilitat.
			String visible = webRequest.getParameter("visible");
			// An empty value means no filter. "1" selects visible families, and any other
			// non-empty value selects hidden ones.
			if (visible != null && !visible.equals(""))
				filtres.put(FamiliaDao.FILTER_BY_VISIBLE, visible.equals("1"));
	
			// Creem l'objecte de retorn.
			Map<String, Object> map = new HashMap<String, Object>();
			// Afegim la informació
			map.put("descripcio", descripcio); // Descripció.
			map.put("visible", visible); // Visibilitat.
			map.put("llistaFamilies", this.familiaDao.llistaFamilies(FamiliaDao.SORT_BY_DESCRIPCIO, filtres)); // Llista de resultats.
	
			// Retornem la vista amb l'objecte de retorn.
			return new ModelAndView("/mostrarFamilies", map);
		} catch (Exception e) {
			throw new Excepcions("Error al llegir dades de les famílies.");
		}
	}

	@ModelAttribute("llistaMenus")
	public List<Menu> getllistaMenus() {
		// Gestionar errors.
		try {
			// Runs before every handler of this controller, so each request loads this list. The
			// empty id list means nothing is excluded.
			return(this.menuDao.llistaMenusRelFamilia(0, false, "", -1));
		} catch (Exception e) {
			throw new Excepcions("Error al llegir dades de les famílies.");
		}
	}

	@ModelAttribute("llistaProductes")
	public List<Producte> getllistaProductes() {
		// Gestionar errors.
		try {
			return(this.producteDao.llistaProductesRelFamilia(0, false, "", -1));
		} catch (Exception e) {
			throw new Excepcions("Error al llegir dades de les famílies.");
		}
	}

	@ModelAttribute("ordrePresentacio")
	public List<Familia> getordrePresentacio() {
		// Gestionar errors.
		try {
			// Hashtable de filtres.
			Hashtable<String, Object> filtres = new Hashtable<String, Object>();
			// The visibility filter takes a Boolean here, while the menu controller passes the
			// strings "1" and "0".
			filtres.put(FamiliaDao.FILTER_BY_VISIBLE, true);
			return(this.familiaDao.llistaFamilies(FamiliaDao.SORT_BY_ORDRE, filtres));
		} catch (Exception e) {
			throw new Excepcions("Error al llegir dades de les famílies.");
		}
	}



	@RequestMapping(value="/editarFamilia", method = RequestMethod.GET)
	public ModelAndView editarFamilia(@RequestParam(value="familiaId", required=false) Integer familiaId, Map<String, Object> map) {
		// Gestionar errors.
		try {
				
			// Si no s'envia l'id, poso el valor a zero.
			if (familiaId==null) familiaId = 0;
      
			// Si editem una família existent, la recupero, sino, creem una de nova.
			Familia familia;
			if (familiaId!=0) {
				// An id that matches no family falls back to a new, empty family instead of an
				// error, so the form always gets an object.
				familia = this.familiaDao.llegir(familiaId);
				if (familia==null) familia = new Familia();
			}
			else {
				familia = new Familia();
			}
	      
			// Afegim la família al map.
			map.put("objFamilia", familia);
			
			// Retornem la vista amb l'objecte de retorn.
			return new ModelAndView("/editarFamilia", map);
		} catch (Exception e) {
			throw new Excepcions("Error al editar una família.");
		}
	}



  @InitBinder
  protected void initBinder(WebDataBinder binder) {
	// Gestionar errors.
	try {

		// Each submitted product id becomes the product loaded from the DAO. A blank or
		// non-numeric id becomes null rather than failing the whole binding.
		binder.registerCustomEditor(Set.class, "productes", new CustomCollectionEditor(Set.class) {
		    @Override
		    protected Object convertElement(Object element) {
		    	Integer id = null;
		    	if (element instanceof String && !((String) element).equals("")){
		    		//Convert from the String element from the request to Integer.
        			try{
		    	    	id = Integer.parseInt((String) element);
		    		}
		    		catch (NumberFormatException e) {
		    	        System.out.println("Element was " + ((String) element));
		    	        e.printStackTrace();
		    	    }
		    	}
		    	else if (element instanceof Integer) {
		        	//The object is already of Integer type, so just cast it.
		    	   id = (Integer) element;
		    	}

		    	if (id != null) {
		    		return producteDao.llegir(id);
        		}
		    	return null;
		    }
		});



		// Same conversion as for products, but for the submitted menu ids.
		binder.registerCustomEditor(Set.class, "menus", new CustomCollectionEditor(Set.class) {
		    @Override
		    protected Object convertElement(Object element) {
		    	Integer id = null;
		    	if (element instanceof String && !((String) element).equals("")){
		    		//Convert from the String element from the request to Integer.
        			try{
		    	    	id = Integer.parseInt((String) element);
		    		}
		    		catch (NumberFormatException e) {
		    	        System.out.println("Element was " + ((String) element));
		    	        e.printStackTrace();
		    	    }
		    	}
		    	else if (element instanceof Integer) {
		        	//The object is already of Integer type, so just cast it.
		    	   id = (Integer) element;
		    	}

		    	if (id != null) {
		    		return menuDao.llegir(id);
        		}
		    	return null;
		    }
		});

	} catch (Exception e) {
		throw new Excepcions("Error al recollir dades del formulari de famílies.");
	}
  }



	@RequestMapping(value="/desarFamilia", method=RequestMethod.POST)
	public ModelAndView desarFamilia(
			@ModelAttribute("objFamilia") Familia familia,
			BindingResult result, SessionStatus status,
			ModelMap model, WebRequest webRequest) {
      

		// Gestionar errors.
		try {

			// Validem la família.
	        FamiliaValidator familiaValidator = new FamiliaValidator();
	        familiaValidator.validate(familia, result);
			
	        // Comprovem que la descripció no existeixi
	        if (!familia.getDescripcio().equals("")) {
				Hashtable<String, Object> filtres = new Hashtable<String, Object>();
				filtres.put(FamiliaDao.FILTER_BY_DESCRIPCIO, familia.getDescripcio());
				// Excludes the family being saved, so saving it again with its own description is
				// not reported as a duplicate.
				filtres.put(FamiliaDao.FILTER_BY_IDDIFERENTDE, familia.getIdFamilia());
	            List<Familia> families = familiaDao.llistaFamilies(FamiliaDao.SORT_BY_DESCRIPCIO, filtres);
	            if (families.size()>0)
	                result.rejectValue("descripcio", "errFamilia.Descripcio.Duplicada");
	        }

			// Creem l'objecte de retorn.
			Map<String, Object> map = new HashMap<String, Object>();

	        // Mirem si hi ha errors.
	        if (result.hasErrors()) {  

				String llistaAux = "";
				/* MENÚS */
				String[] menusDisponibles = webRequest.getParameterValues("menusDisponibles");
				// The selected ids become one comma list, for example ["3","7"] becomes "3,7". A
				// missing parameter gives a null list.
				llistaAux = StringUtils.join(menusDisponibles, ",");
				// Carreguem el llistat per poder tornar a construir la vista.
				List<Menu> menus = menuDao.llistaMenusRelFamilia(0, false, llistaAux, -1);
				// Recorrem tots els menus globals i eliminem de pantalla aquells que ja estan associats.
				if (familia.getMenus()!=null) {
					Iterator<Menu> itr = menus.iterator();
					while (itr.hasNext()) {
						Menu element = itr.next();
						boolean trobat = false;
						Iterator<Menu> itr2 = familia.getMenus().iterator();
						while (itr2.hasNext() && !trobat) {
							Menu element2 = itr2.next();
							if (element2.getIdMenu() == element.getIdMenu()) {
								// Removing through the list while an iterator is open would make
								// the next call to next() fail. Starting a new iterator after each
								// removal avoids that and rescans from the start.
								menus.remove(element);
								itr = menus.iterator();
								trobat = true;
							}
						}
					}
				}

				/* PRODUCTES */
				String[] productesDisponibles = webRequest.getParameterValues("productesDisponibles");
				llistaAux = StringUtils.join(productesDisponibles, ",");
				// Carreguem el llistat per poder tornar a construir la vista.
				List<Producte> productes = producteDao.llistaProductesRelFamilia(0, false, llistaAux, -1);
				// Recorrem tots els productes globals i eliminem de pantalla aquells que ja estan associats.
				if (familia.getProductes()!=null) {
					Iterator<Producte> itr = productes.iterator();
					while (itr.hasNext()) {
						Producte element = itr.next();
						boolean trobat = false;
						Iterator<Producte> itr2 = familia.getProductes().iterator();
						while (itr2.hasNext() && !trobat) {
							Producte element2 = itr2.next();
							if (element2.getIdProducte() == element.getIdProducte()) {
								productes.remove(element);
								itr = productes.iterator();
								trobat = true;
							}
						}
					}
				}

				// On the error path these lists replace the model attributes, so the form shows
				// only the menus and products not already linked.
				map.put("llistaMenus", menus);
				map.put("llistaProductes", productes);

				map.put("missatgeError", true);

				return new ModelAndView("/editarFamilia", map);
	        } else {

				// Desem la familia a la BD.
				familiaDao.guardar(familia);

	        }

			// This is reached only when validation passed, because the error path returns earlier.
			// A rejected form never saves the order.
			String[] ordrePresentacio = webRequest.getParameterValues("ordrePresentacio");
			if (ordrePresentacio!=null)
				this.familiaDao.guardarOrdenacio(ordrePresentacio);

			// Indiquem que hem acabat la sessió.
			status.setComplete();

			// After a save the full lists are shown again, with no ids excluded.
			map.put("llistaMenus", this.menuDao.llistaMenusRelFamilia(0, false, null, -1));
			map.put("llistaProductes", this.producteDao.llistaProductesRelFamilia(0, false, null, -1));

			// Afegim totes les famílies disponibles per configurar l'ordre de presentació.
			map.put("ordrePresentacio", getordrePresentacio());

			map.put("missatgeOk", true);

			// Retornem la vista amb l'objecte de retorn.
			return new ModelAndView("/editarFamilia", map);
		} catch (Exception e) {
			throw new Excepcions("Error al desar les dades de la família.");
		}
	}





	@RequestMapping(value="/esborrarFamilia", method=RequestMethod.POST)
	public ModelAndView esborrarFamilia(
			@ModelAttribute("objFamilia") Familia familia,
			BindingResult result, WebRequest webRequest) {
		// Gestionar errors.
		try {
			
			// Esborrem la família.
			this.familiaDao.esborrar(familia.getIdFamilia());
		
			// Retornem la llista de famílies.
			return mostrarFamilies(webRequest);
		} catch (Exception e) {
			throw new Excepcions("Error a l'esborrar la família.");
		}
	}
}
