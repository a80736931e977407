/*
 * Transport form of a product that adds three values the Producte entity has no column for:
 * esMenu, the family and tipus. Its constructor from Producte copies the seven shared fields and
 * leaves the extras at their defaults for callers to set.
 */
package evvanex.model;

public class ProducteDTO {
    private int idProducte;
    private String titol;
    private String descripcio;
    private boolean visible;
    private float preu;
    /**
     * Not filled by the Producte constructor, so it is false unless setEsMenu is called.
     */
    private boolean esMenu;
    private int ordre;
    private String imatge;
    private Familia familiaProducte;
    /**
     * Free text with no fixed set of values here; it is null after construction until setTipus is
     * called.
     */
    private String tipus;
    
    /**
     * Leaves every field at its Java default: id and order 0, flags false, strings and family
     * null.
     */
    public ProducteDTO(){
    }
    
    public ProducteDTO(Producte producte){
        idProducte = producte.getIdProducte();
        titol = producte.getTitol();
        descripcio = producte.getDescripcio();
        visible = producte.isVisible();
        preu = producte.getPreu();
        ordre = producte.getOrdre();
        imatge = producte.getImatge();
        // Producte has no link back to its family, since only Familia.productes holds that
        // relation, so the family has to be set afterwards.
        familiaProducte = null;
    }    
    public int getIdProducte(){
        return idProducte;
    }
    public void setIdProducte(int idProducte){
        this.idProducte = idProducte;
    }
    public String getTitol() {
        return titol;
    }

    public void setTitol(String titol) {
        this.titol = titol;
    }

    public String getDescripcio() {
        return descripcio;
    }

    public void setDescripcio(String descripcio) {
        this.descripcio = descripcio;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getPreu() {
        return preu;
    }

    public void setPreu(float preu) {
        this.preu = preu;
    }

    public boolean isEsMenu() {
        return esMenu;
    }

    public void setEsMenu(boolean esMenu) {
        this.esMenu = esMenu;
    }

    public int getOrdre() {
        return ordre;
    }

    public void setOrdre(int ordre) {
        this.ordre = ordre;
    }

    public Familia getFamiliaProducte() {
        return familiaProducte;
    }

    public void setFamiliaProducte(Familia familiaProducte) {
        this.familiaProducte = familiaProducte;
    }

    public String getImatge(){
        return imatge;        
    }
    public void setImatge(String imatge){
        this.imatge = imatge;
    }
    public String getTipus() {
        return tipus;
    }

    public void setTipus(String tipus) {
        this.tipus = tipus;
    }
    
}
