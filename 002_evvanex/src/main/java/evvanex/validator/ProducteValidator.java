/*
 * Validates a Producte by rejecting a titol that is empty or only whitespace, recording the error
 * code errProducte.titol.Empty.
 */
package evvanex.validator;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

import evvanex.model.Producte;

@Component
public class ProducteValidator implements Validator {

    // controla que el validator sigui de la classe Producte
    public boolean supports(Class c) {
        // The check matches the exact class only, so subclasses of Producte are not supported.
        return Producte.class.equals(c);
    }

    public void validate(Object obj, Errors errors) {
        // validacions

        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "titol", "errProducte.titol.Empty");

    }

}
