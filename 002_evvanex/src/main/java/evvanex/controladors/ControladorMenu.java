package evvanex.controladors;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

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
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;

import evvanex.dao.FamiliaDao;
import evvanex.dao.MenuDao;
import evvanex.dao.ProducteDao;
import evvanex.model.Familia;
import evvanex.model.Menu;
import evvanex.model.MenuDTO;
import evvanex.model.Producte;
import evvanex.utils.Excepcions;
import evvanex.validator.MenuValidator;

/**
 * Admin controller for menus: listing, editing, saving with products in four slots, the linked
 * family, an image file and the display order.
 */
@Controller
@SessionAttributes
@RequestMapping("/admin")
@Configuration
@ComponentScan("evvanex.dao")
public class ControladorMenu {

	@Autowired
	private FamiliaDao familiaDao;

	@Autowired
	private MenuDao menuDao;

	@Autowired
	private ProducteDao producteDao;



	@RequestMapping("/mostrarMenus")
	public ModelAndView mostrarMenus(WebRequest webRequest) {
		// Gestionar errors.
		try {
	
			// Hashtable de filtres.
			Hashtable<String, Object> filtres = new Hashtable<String, Object>();
	
			// Descripció
			String descripcio = webRequest.getParameter("descripcio");
			if (descripcio != null)
				filtres.put(FamiliaDao.FILTER_BY_DESCRIPCIO, descripcio);
			// Visibilitat
			String visible = webRequest.getParameter("visible");
			if (visible != null && !visible.equals(""))
				filtres.put(FamiliaDao.FILTER_BY_VISIBLE, visible.equals("1") ? "1" : "0");
	
			// Creem l'objecte de retorn.
			Map<String, Object> map = new HashMap<String, Object>();
			// Afegim la informació
			map.put("descripcio", descripcio); // Descripció.
			map.put("visible", visible); // Visibilitat.
			map.put("llistaMenus", this.menuDao.llistaMenus(FamiliaDao.SORT_BY_DESCRIPCIO, filtres)); // Llista de resultats.
	
			// Retornem la vista amb l'objecte de retorn.
			return new ModelAndView("/mostrarMenus", map);
		} catch (Exception e) {
			throw new Excepcions("Error al llegir dades dels menús.");
		}
	}

	@ModelAttribute("llistaFamilies")
	public List<Familia> getllistaFamilies() {
		// Gestionar errors.
		try {
			// Null filters list every family. This runs before every handler of this controller.
			return this.familiaDao.llistaFamilies(FamiliaDao.SORT_BY_DESCRIPCIO, null);
		} catch (Exception e) {
			throw new Excepcions("Error al llegir dades dels menús.");
		}
	}



	@ModelAttribute("ordrePresentacio")
	public List<Menu> getordrePresentacio() {
		// Gestionar errors.
		try {
			// Hashtable de filtres.
			Hashtable<String, Object> filtres = new Hashtable<String, Object>();
			filtres.put(FamiliaDao.FILTER_BY_VISIBLE, "1");
			return this.menuDao.llistaMenus(FamiliaDao.SORT_BY_ORDRE, filtres);
		} catch (Exception e) {
			throw new Excepcions("Error al llegir dades dels menús.");
		}
	}



	@RequestMapping(value = "/editarMenu", method = RequestMethod.GET)
	public ModelAndView editarMenu(@RequestParam(value = "menuId", required = false) Integer menuId,
			Map<String, Object> map) {
		// Gestionar errors.
		try {

			// Si no s'envia l'id, poso el valor a zero.
			if (menuId == null)
				menuId = 0;

			// Si editem un menu existent, el recupero, sino, el creem un de nou.
			Menu menu;
			if (menuId != 0) {
				menu = this.menuDao.llegir(menuId);
				if (menu == null)
					menu = new Menu();
			} else {
				menu = new Menu();
			}
			// Afegim el DTO del menú al map.
			MenuDTO menuDTO = new MenuDTO(menu);
			// The linked family and the products for slots A to D are loaded separately into the
			// DTO, because the Menu entity alone does not carry them.
			menuDTO.setFamiliaMenu(menuDao.llegirFamiliaRelacionada(menu.getIdMenu())); 
			// Recuperar els productes relacionats amb el menú.
			menuDTO.setProductesA(producteDao.llistaProductesRelMenu(menuId, true, "", -1, "A"));
			menuDTO.setProductesB(producteDao.llistaProductesRelMenu(menuId, true, "", -1, "B"));
			menuDTO.setProductesC(producteDao.llistaProductesRelMenu(menuId, true, "", -1, "C"));
			menuDTO.setProductesD(producteDao.llistaProductesRelMenu(menuId, true, "", -1, "D"));

			// Carreguem el llistat de productes.
			List<Producte> llistaProductes = producteDao.llistaProductesRelMenu(menuId, false, "", -1, "");
			map.put("objMenu", menuDTO);
			map.put("llistaProductes", llistaProductes);

			// Retornem la vista amb l'objecte de retorn.
			return new ModelAndView("/editarMenu", map);
		} catch (Exception e) {
			throw new Excepcions("Error al editar un menú.");
		}
	}




	
	@InitBinder
	protected void initBinder(WebDataBinder binder) {
		// Gestionar errors.
		try {

			// A submitted family id becomes the family loaded from the DAO. A blank or non-numeric
			// id becomes null rather than failing the binding.
			binder.registerCustomEditor(Set.class, "families", new CustomCollectionEditor(Set.class) {
				@Override
				protected Object convertElement(Object element) {
					Integer id = null;
					if (element instanceof String && !((String) element).equals("")) {
						// Convert from the String element from the request to Integer.
						try {
							id = Integer.parseInt((String) element);
						} catch (NumberFormatException e) {
							System.out.println("Element was " + ((String) element));
							e.printStackTrace();
						}
					} else if (element instanceof Integer) {
						// The object is already of Integer type, so just cast it.
						id = (Integer) element;
					}

					if (id != null) {
						return familiaDao.llegir(id);
					}
					return null;
				}
			});

		} catch (Exception e) {
			throw new Excepcions("Error al recollir dades del formulari de menús.");
		}
	}



	
	@RequestMapping(value = "/desarMenu", method = RequestMethod.POST)
	public ModelAndView desarMenu(
			@ModelAttribute("objMenu") MenuDTO menuDTO,
			BindingResult result, 
			SessionStatus status, 
			ModelMap model,
			WebRequest webRequest,
			HttpServletRequest servletRequest,
			@RequestParam(value = "fitxer") MultipartFile fitxer) {

		// Gestionar errors.
		try {
	 
			// Validem el menú.
	        MenuValidator menuValidator = new MenuValidator();
	        menuValidator.validate(menuDTO, result);
			
	        // Comprovem que la descripció no existeixi
	        if (!menuDTO.getTitol().equals("")) {
				Hashtable<String, Object> filtres = new Hashtable<String, Object>();
				filtres.put(FamiliaDao.FILTER_BY_DESCRIPCIO, menuDTO.getTitol());
				// Excludes the menu being saved, so keeping its own title is not reported as a
				// duplicate.
				filtres.put(FamiliaDao.FILTER_BY_IDDIFERENTDE, menuDTO.getIdMenu());
	            List<Menu> menus = menuDao.llistaMenus(FamiliaDao.SORT_BY_DESCRIPCIO, filtres);
	            if (menus.size()>0)
	                result.rejectValue("titol", "errMenu.titol.Duplicada");
	        }

			// Creem l'objecte de retorn.
			Map<String, Object> map = new HashMap<String, Object>();

			Menu menu;
	        // Mirem si hi ha errors.
	        if (result.hasErrors()) {  
				map.put("missatgeError", true);
				// Returns before anything is saved, so on a validation error the products, order,
				// image and family stay unchanged. Every product is offered again; the form marks
				// the ones posted for each slot.
				map.put("llistaProductes", producteDao.llistaProductes(FamiliaDao.SORT_BY_ORDRE, null));
				return new ModelAndView("/editarMenu", map);
	        } else {

				// Desem el menú a la BD.
				menu = new Menu(menuDTO);

				this.menuDao.guardar(menu);
				// Un menú nou rep aquí el seu id; els productes i la imatge es desen amb aquest id.
				menuDTO.setIdMenu(menu.getIdMenu());

	        }

			String[] ordrePresentacio = webRequest.getParameterValues("ordrePresentacio");
			if (ordrePresentacio!=null)
				this.menuDao.guardarOrdenacio(ordrePresentacio);

			/* PRODUCTES */

			// Llista de productes.
			String[] productesmenu = webRequest.getParameterValues("llistaproductesA");
			// A missing slot parameter becomes an empty array, so each slot is still saved, as
			// empty when nothing was sent.
			if (productesmenu==null)
				productesmenu = new String[0];

			this.menuDao.guardarProductes(menuDTO.getIdMenu(), productesmenu, "A");

			// Llista de productes.
			productesmenu = webRequest.getParameterValues("llistaproductesB");
			if (productesmenu==null)
				productesmenu = new String[0];

			this.menuDao.guardarProductes(menuDTO.getIdMenu(), productesmenu, "B");

			// Llista de productes.
			productesmenu = webRequest.getParameterValues("llistaproductesC");
			if (productesmenu==null)
				productesmenu = new String[0];

			this.menuDao.guardarProductes(menuDTO.getIdMenu(), productesmenu, "C");

			// Llista de productes.
			productesmenu = webRequest.getParameterValues("llistaproductesD");
			if (productesmenu==null)
				productesmenu = new String[0];

			this.menuDao.guardarProductes(menuDTO.getIdMenu(), productesmenu, "D");





			/* FITXERS */

			// Guardem el fitxer al directori imatges
			try {
				if (fitxer.getSize() > 0) {
	
					// Capturem el nom del fitxer.
					int pos = fitxer.getOriginalFilename().lastIndexOf(".");
					// The new name keeps only the text after the last dot. For menu 12 and
					// "foto.PNG" it is "menu_12.PNG". With no dot, lastIndexOf gives -1, so the
					// whole original name becomes the extension.
					String nomfitxer = "menu_" + menuDTO.getIdMenu() + "." + fitxer.getOriginalFilename().substring(pos + 1);
					// Només s'accepten fitxers d'imatge.
					String tipusFitxer = servletRequest.getSession().getServletContext().getMimeType(nomfitxer.toLowerCase(Locale.ENGLISH));
					if (tipusFitxer == null || !tipusFitxer.startsWith("image/"))
						throw new Excepcions("Error al pujar la imatge per al menú.");
					menuDTO.setImatge(nomfitxer);
	
					// Obrim el fitxer de destí.
					File f = new File(servletRequest.getRealPath("/") +
							File.separator + "imatges" +
							File.separator + nomfitxer);
					// The target is imatges under the web root. A later upload for the same menu
					// and extension overwrites the earlier file.
					try (OutputStream fOut = new FileOutputStream(f)) {
						fOut.write(fitxer.getBytes());
					}
	
					// Desem el nom del fitxer a la BD.
					this.menuDao.guardarFitxer(menuDTO.getIdMenu(), nomfitxer);
				}
			} catch (Exception e) {
				throw new Excepcions("Error al pujar la imatge per al menú.");
			}

			// Desem la familia que ha seleccionat per al menú.
			String idfamilia = webRequest.getParameter("families");
			// A missing or non-numeric "families" parameter makes parseInt throw. The outer
			// handler turns that into the generic save error after the menu and products are
			// already saved.
			this.menuDao.desarFamiliaRelacionada(menu.getIdMenu(), Integer.parseInt(idfamilia));

			/* RECUPEREM TOTS ELS PRODUCTES DEL MENÚ I LA FAMÍLIA */
			menuDTO.setFamiliaMenu(menuDao.llegirFamiliaRelacionada(menu.getIdMenu()));
			// Recuperar els productes relacionats amb el menú.
			menuDTO.setProductesA(this.producteDao.llistaProductesRelMenu(menu.getIdMenu(), true, "", -1, "A"));
			menuDTO.setProductesB(this.producteDao.llistaProductesRelMenu(menu.getIdMenu(), true, "", -1, "B"));
			menuDTO.setProductesC(this.producteDao.llistaProductesRelMenu(menu.getIdMenu(), true, "", -1, "C"));
			menuDTO.setProductesD(this.producteDao.llistaProductesRelMenu(menu.getIdMenu(), true, "", -1, "D"));



			// Indiquem que hem acabat la sessió.
			status.setComplete();

			// Afegim tots els menús disponibles per configurar l'ordre de presentació.
			map.put("ordrePresentacio", getordrePresentacio());

			// Carreguem el llistat de productes.
			List<Producte> llistaProductes = producteDao.llistaProductesRelMenu(menu.getIdMenu(), false, "", -1, "");
			map.put("llistaProductes", llistaProductes);			
			map.put("objMenu", menuDTO);
			map.put("missatgeOk", true);


			// Retornem la vista amb l'objecte de retorn.
			return new ModelAndView("/editarMenu", map);
		} catch (Exception e) {
			throw new Excepcions("Error al desar les dades del menú.");
		}
	}






	@RequestMapping(value = "/esborrarMenu", method = RequestMethod.POST)
	public ModelAndView esborrarMenu(
			@ModelAttribute("objMenu") Menu menu,
			BindingResult result, WebRequest webRequest) {
		// Gestionar errors.
		try {

			// Esborrem el menú.
			this.menuDao.esborrar(menu.getIdMenu());

			// Retornem la llista de menús.
			return mostrarMenus(webRequest);
		} catch (Exception e) {
			throw new Excepcions("Error a l'esborrar el menú.");
		}
	}
}
