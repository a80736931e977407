/*
 * Transport form of a menu that adds what the Menu entity lacks: the family it belongs to and four
 * separate product lists. Built from a Menu, it copies the seven column fields and starts with no
 * family and empty lists, which callers then fill. Menu's own constructor takes the same seven
 * fields back.
 */
package evvanex.model;

import java.util.ArrayList;
import java.util.List;

public class MenuDTO {
    private int idMenu;
    private String titol;
    private String descripcio;
    private boolean visible;
    private float preu;
    private int ordre;
    private String imatge;
    /**
     * Not read from Menu; stays null until setFamiliaMenu is called.
     */
    private Familia familiaMenu;
    /**
     * The four lists A to D are independent groups of products; nothing here limits their size or
     * stops one product from appearing in more than one list.
     */
    private List<Producte> productesA;
    private List<Producte> productesB;
    private List<Producte> productesC;
    private List<Producte> productesD;

    
    /**
     * Leaves every list and familiaMenu null, unlike the constructor from Menu, so a caller must
     * set the lists before adding to them.
     */
    public MenuDTO(){
        idMenu = 0;
      
    }
    public MenuDTO(Menu menu){
        idMenu = menu.getIdMenu();
        titol = menu.getTitol();
        descripcio = menu.getDescripcio();
        visible = menu.isVisible();
        preu = menu.getPreu();
        imatge = menu.getImatge();
        ordre = menu.getOrdre();
        familiaMenu = null;
        // Empty lists rather than null, so callers can add products straight away.
        productesA = new ArrayList<>();
        productesB = new ArrayList<>();
        productesC = new ArrayList<>();
        productesD = new ArrayList<>();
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

    public int getOrdre() {
        return ordre;
    }

    public void setOrdre(int ordre) {
        this.ordre = ordre;
    }
    public int getIdMenu(){
        return idMenu;
    }
    public void setIdMenu(int idMenu){
        this.idMenu = idMenu;
    }

    public Familia getFamiliaMenu() {
        return familiaMenu;
    }

    public void setFamiliaMenu(Familia familiaMenu) {
        this.familiaMenu = familiaMenu;
    }
    public String getImatge(){
        return imatge;        
    }
    public void setImatge(String imatge){
        this.imatge = imatge;
    }
    public List<Producte> getProductesA() {
        return productesA;
    }

    public void setProductesA(List<Producte> productesA) {
        this.productesA = productesA;
    }

    public List<Producte> getProductesB() {
        return productesB;
    }

    public void setProductesB(List<Producte> productesB) {
        this.productesB = productesB;
    }

    public List<Producte> getProductesC() {
        return productesC;
    }

    public void setProductesC(List<Producte> productesC) {
        this.productesC = productesC;
    }

    public List<Producte> getProductesD() {
        return productesD;
    }

    public void setProductesD(List<Producte> productesD) {
        this.productesD = productesD;
    }    
}
