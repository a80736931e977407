package evvanex.controladors;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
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
import evvanex.dao.ProducteDao;
import evvanex.model.Familia;
import evvanex.model.Producte;
import evvanex.model.ProducteDTO;
import evvanex.utils.Excepcions;
import evvanex.validator.ProducteValidator;

/** 
 * Controlador de productes. 
 * */
@Controller
@SessionAttributes
@RequestMapping(value="/admin")
@Configuration
@ComponentScan("evvanex.dao")
public class ControladorProducte {
	
	/** Objecte pel accés a dades de familiaDao. */
	@Autowired
	private FamiliaDao familiaDao;
	/** Objecte de tipus Familia. */
	private Familia familia;

	/** Objecte pel accés a dades de producteDao. */
	@Autowired
	private ProducteDao producteDao;

	/**********************************************************************************************************/
	// Mètodes públics
	/**********************************************************************************************************/
	/** Llegeix la llista de productes i la mostra.
	 * Parametres que es poden específicar al webRequest: 
	 * 		- descripcio
	 * 		- visible
	 * */
	@RequestMapping(value="/mostrarProductes")
	public ModelAndView mostrarProductes(WebRequest webRequest) {

		// Any failure while reading is replaced by Excepcions with a fixed message, so the
		// original cause never reaches the view.
		try {
			// Comprova si ve informat el filtre
			Hashtable<String, Object> filtres = new Hashtable<String, Object>();
			// A null descripcio adds no filter, but an empty one is still passed to the DAO as a
			// filter value.
			String descripcio = webRequest.getParameter("descripcio");
			if (descripcio != null)
				filtres.put(FamiliaDao.FILTER_BY_DESCRIPCIO, descripcio);
			// An empty visible parameter means no filter. "1" filters by "1", and any other
			// non-empty value filters by "0".
			String visible = webRequest.getParameter("visible");
			if (visible != null && !visible.equals(""))
				filtres.put(FamiliaDao.FILTER_BY_VISIBLE, visible.equals("1")?"1":"0");

			// --- Llegeix la llista de productes ---
			// Els valors dels filtres aplicats
			Map<String, Object> map = new HashMap<String, Object>();
			// The raw request values, not the normalised filters, go back to the view so the form
			// can redisplay what was typed.
			map.put("descripcio", descripcio);
			map.put("visible", visible);

			// La llista
			map.put("llistaProductes", producteDao.llistaProductes(FamiliaDao.SORT_BY_DESCRIPCIO, filtres));

			return new ModelAndView("/mostrarProductes", map);
		} catch (Exception ex) {
			throw new Excepcions("Error al llegir dades dels productes.");
		}

	}

	/** Crea la llista de famílies que es mostra en el formulari d'edició.
	 */
	@ModelAttribute("llistaFamilies")
	public List<Familia> getllistaFamilies () {

		try {
			// Null filters return every family, sorted by description, for the family select.
			return familiaDao.llistaFamilies(FamiliaDao.SORT_BY_DESCRIPCIO, null);
		} catch (Exception ex) {
			throw new Excepcions("Error al llegir dades dels productes.");
		}

	}		

	/** Llegeix la llista de productes per a mostrar en el select de la pàgina d'editar,
	 * per a poder seleccionar el seu ordre de presentació.
	 */
	@ModelAttribute("ordrePresentacio")
	public List<Producte> getordrePresentacio () {

		try {
			// Només els productes visibles
			Hashtable<String, Object> filtres = new Hashtable<String, Object>();
			// Only visible products are offered as ordering choices.
			filtres.put(FamiliaDao.FILTER_BY_VISIBLE, "1");

			return producteDao.llistaProductes(FamiliaDao.SORT_BY_ORDRE, filtres);
		} catch (Exception ex) {
			throw new Excepcions("Error al llegir dades dels productes.");
		}

	}

	/** Crea un objecte producte i el mostra per a editar.
	 * Entra aquí per afegir un nou producte (not idProducte) o per mostrar un producte existent.
	 * */
	@RequestMapping(value="/editarProducte", method = RequestMethod.GET)
	public ModelAndView editarProducte(@RequestParam(value="producteId", required=false) Integer producteId, Map<String, Object> map) {

		try {
			// Null and 0 both mean a new product.
			if (producteId == null) producteId = 0;

			Producte producte;
			if (producteId != 0) {
				// An id with no stored product falls back to an empty product instead of failing.
				producte = producteDao.llegir(producteId);
				if (producte==null)
					producte = new Producte(); 
			} else {
				producte = new Producte();
			}

			// Afegeix l'objecte al mapa
			ProducteDTO producteDTO = new ProducteDTO(producte);
			// The related family is loaded separately and set on the DTO so the form can preselect
			// it.
			producteDTO.setFamiliaProducte(producteDao.llegirFamiliaRelacionada(producte.getIdProducte()));

			map.put("objProducte", producteDTO);
			return new ModelAndView("/editarProducte", map);
		} catch (Exception ex) {
			throw new Excepcions("Error a l'editar el producte.");
		}

	}

	/** Controladors per a la família seleccionada del select. */
	@InitBinder
	protected void initBinder(WebDataBinder binder) {

		try {
			// Converts each element bound to "families" into a Familia. Form posts send Strings
			// and stored data gives Integers.
			binder.registerCustomEditor(Set.class, "families", new CustomCollectionEditor(Set.class) {
				protected Object convertElement(Object element) {
					Integer id = null;
					// Empty or non-numeric strings leave id null, so that element becomes null.
					if (element instanceof String && !((String)element).equals("")) {
						//From the JSP 'element' will be a String
						try {
							id = Integer.parseInt((String)element);
						} catch (NumberFormatException e) {
							System.out.println("Element was " + ((String) element));
							e.printStackTrace();
						}
					} 
					else if (element instanceof Integer) {
						//From the database 'element' will be an Integer
						id = (Integer) element;
					}

					// An unknown id also yields null, because get returns null when no row exists.
					return id != null ? familiaDao.llegir(id) : null;
				}
			});
		} catch (Exception ex) {
			throw new Excepcions("Error al recollir dades del producte.");
		}

	}			

	/** Desa el producte o afegeix el nou segons si conté datos o no.
	 * */
	@RequestMapping(value="/desarProducte", method = RequestMethod.POST)
	public ModelAndView desarProducte(@ModelAttribute("objProducte") ProducteDTO producteDTO, BindingResult result, SessionStatus status,
			ModelMap model, WebRequest webRequest, HttpServletRequest servletRequest, @RequestParam("fitxer") MultipartFile fitxer) {

		try {
			// Les validacions de dades del producte
			ProducteValidator producteValidator = new ProducteValidator();
			// The validator runs first so that its errors and the duplicate-title error end up in
			// the same BindingResult.
			producteValidator.validate(producteDTO, result);

			// Comprova si ja existeix el títol per a un altre producte
			if (!producteDTO.getTitol().equals("")) {
				Hashtable<String, Object> filtres = new Hashtable<String, Object>();
				// With both keys present, FamiliaDao switches from LIKE to an exact match, which
				// is how a title is checked against other records only.
				filtres.put(FamiliaDao.FILTER_BY_DESCRIPCIO, producteDTO.getTitol());
				filtres.put(FamiliaDao.FILTER_BY_IDDIFERENTDE, producteDTO.getIdProducte());
				List<Producte> productes = producteDao.llistaProductes(FamiliaDao.SORT_BY_DESCRIPCIO, filtres);
				if (productes.size() > 0) {
					result.rejectValue("titol", "errProducte.titol.Duplicada");
				}
			}

			Map<String, Object> map = new HashMap<String, Object>();

			// When there are errors nothing is saved, and the form is shown again with the error
			// flag.
			if (result.hasErrors()) {
				map.put("missatgeError", true);
				return new ModelAndView("/editarProducte", map);
			}

			// Desa el producte en curs amb totes les dades
			Producte producte = new Producte(producteDTO);
			producteDao.guardar(producte);
			// Un producte nou rep aquí el seu id; la imatge es desa amb aquest id.
			producteDTO.setIdProducte(producte.getIdProducte());

			// Actualitza ordre de presentació dels productes
			String[] ordrePresentacio = webRequest.getParameterValues("ordrePresentacio");
			// If the ordering parameter is absent, the stored order is left as it is.
			if (ordrePresentacio != null)
				producteDao.guardarOrdenacio(ordrePresentacio);

			try {
				// An empty upload keeps the current image.
				if (fitxer.getSize() > 0) {
					// Extreu l'extensió del nom del fitxer
					int pos = fitxer.getOriginalFilename().lastIndexOf( "." ) + 1;
					String extensio = fitxer.getOriginalFilename().substring(pos);
					if (!esExtensioImatge(extensio))
						throw new Excepcions("Error al pujar la imatge per al menú.");

					// With id 12 and "jpg" this gives "prod_12.jpg". Uploading the same extension
					// again overwrites the file.
					String nomfitxer = "prod_" + producteDTO.getIdProducte() + "." + extensio;
					producteDTO.setImatge(nomfitxer);
					// The file goes under the webapp root in "imatges", and that directory must
					// already exist. The product and ordering calls above have already run by this
					// point.
					File f = new File(servletRequest.getRealPath("/") + File.separator + "imatges" +  File.separator + nomfitxer);

					// Escriu el fitxer al directori 'imatges'
					try (OutputStream fOut = new FileOutputStream(f)) {
						fOut.write(fitxer.getBytes());
					}
					// Desa al registre del producte el nom del fitxer pujat
					producteDao.guardarFitxer(producteDTO.getIdProducte(), nomfitxer);
				}
			} catch (Exception ex) {
				// Any upload failure, including a rejected extension, ends with the same image
				// error.
				throw new Excepcions("Error al pujar la imatge per al menú.");
			}

			// Desa la família relacionada amb el producte
			String idfamilia = webRequest.getParameter("families");
			// A missing or non-numeric "families" parameter throws here and ends as the generic
			// save error.
			producteDao.desarFamiliaRelacionada(producte.getIdProducte(), Integer.parseInt(idfamilia));
			producteDTO.setFamiliaProducte(producteDao.llegirFamiliaRelacionada(producte.getIdProducte()));

			// Marks this form's session attributes as finished.
			status.setComplete();

			// The ordering list is re-read so the select shows the order just saved.
			map.put("ordrePresentacio", getordrePresentacio());
			map.put("missatgeOk", true);

			return new ModelAndView("/editarProducte", map);
		} catch (Exception ex) {
			throw new Excepcions("Error al desar el producte.");
		}

	}


	/**************************************************************************************/
	/** Esborra el producte.
	 * */
	@RequestMapping(value="/esborrarProducte", method = RequestMethod.POST)
	public ModelAndView esborrarProducte(@ModelAttribute("objProducte") Producte producte, BindingResult result, WebRequest webRequest) {

		try {
			// Only the bound id is used.
			producteDao.esborrar(producte.getIdProducte());

			return mostrarProductes(webRequest);
		} catch (Exception ex) {
			throw new Excepcions("Error a l'esborrar el producte.");
		}

	}

	/** Indica si l'extensió correspon a un format d'imatge conegut per la plataforma. */
	private static boolean esExtensioImatge(String extensio) {
		// The accepted suffixes are whatever readers ImageIO has registered, compared without
		// regard to case.
		for (String sufix : ImageIO.getReaderFileSuffixes()) {
			if (sufix.equalsIgnoreCase(extensio))
				return true;
		}
		return false;
	}

	
}
