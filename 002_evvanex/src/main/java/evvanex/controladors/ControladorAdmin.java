/*
 * Serves the administration landing page under the /admin path. indexAdmin only names the
 * /indexAdmin view, and any exception raised while building it is rethrown as Excepcions with a
 * Catalan message.
 */
package evvanex.controladors;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.servlet.ModelAndView;

import evvanex.utils.Excepcions;

@Controller
@SessionAttributes
@RequestMapping(value = "/admin")
@Configuration
@ComponentScan(value = "evvanex.dao")
public class ControladorAdmin {
                
    //constructor
    public ControladorAdmin(){
        
    }
                    
    @RequestMapping("/indexAdmin")
    @ExceptionHandler (Excepcions.class)
    public ModelAndView indexAdmin() {
        
        try {
            return new ModelAndView("/indexAdmin");   
            
        } catch (Exception e) {
            throw new Excepcions("Error a l'accedir a la plana inicial d'Administració");
        }
        
    }
           
}
