/*
 * Serves the login page and the access-denied page under /auth. The login view always gets an
 * "error" model entry, holding a fixed message when the request says error=true and an empty
 * string otherwise, and any failure is rethrown as Excepcions.
 */
package evvanex.controladors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

import evvanex.dao.UserDao;
import evvanex.utils.Excepcions;

@Controller
@RequestMapping("/auth")
@Configuration
@ComponentScan("evvanex.dao")
public class ControladorLogin {

	@Autowired
	private UserDao userDao;

	@RequestMapping(value = "/login", method = RequestMethod.GET)
	public String getLoginPage(@RequestParam(value = "error", required = false) boolean error, ModelMap model) {
		// Gestionar errors.
		try {
			if (error) {
				model.put("error", "You have entered an invalid username or password!");
			} else {
				// An empty string rather than no entry, so the view finds the key on every
				// request.
				model.put("error", "");
			}
			return "loginpage";
		} catch (Exception e) {
			throw new Excepcions("Error al verificar les credencials d'accés.");
		}
	}

	@RequestMapping(value = "/denied", method = RequestMethod.GET)
	public String getDeniedPage() {
		// Returns only a view name, with no model data.
		return "deniedpage";
	}
}
