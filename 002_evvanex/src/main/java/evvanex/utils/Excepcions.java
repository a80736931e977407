package evvanex.utils;

/**
 * Excepció de l'aplicació, amb el missatge que s'ha de mostrar a l'usuari.
 */
public class Excepcions extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public Excepcions(String missatge) {
        super(missatge);
    }
}
