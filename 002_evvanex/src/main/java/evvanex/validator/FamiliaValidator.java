/*
 * Validates a Familia by rejecting a descripcio that is empty or only whitespace, recording the
 * error code errFamilia.Descripcio.Empty.
 */
package evvanex.validator;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

import evvanex.model.Familia;

@Component
public class FamiliaValidator implements Validator {

    // controla que el validator sigui de la classe Familia
    public boolean supports(Class c) {
        // The check matches the exact class only, so subclasses are not supported.
        return Familia.class.equals(c);
    }

    public void validate(Object obj, Errors errors) {
        // validacions

        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "descripcio", "errFamilia.Descripcio.Empty");

    }

}
