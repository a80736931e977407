/*
 * JPA entity for table menus with title, description, visibility, price, image and order columns.
 * It converts from MenuDTO by copying those scalar fields one for one, and MenuDTO converts back
 * from it the same way.
 */
package evvanex.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table (name="menus")
public class Menu {
    
    @Id
    @GeneratedValue
    @Column (name="IdMenu")
    private int idMenu;
    @Column (name="Titol")
    private String titol;
    @Column (name="Descripcio")
    private String descripcio;
    @Column (name="Visible")
    private boolean visible;
    // Stored as a float, so a price such as 0.1 is held only approximately.
    @Column (name="Preu")
    private float preu;
    @Column (name="Imatge")
    private String imatge;
    @Column (name="Ordre")
    private int ordre;
    
    // No-argument constructor, which JPA needs to instantiate the rows it loads.
    public Menu(){
        
    }
    // Copies only the seven column fields; the DTO's familiaMenu and its four product lists have
    // no place in this entity and are dropped. Copying idMenu means a DTO built from an existing
    // menu keeps its key.
    public Menu(MenuDTO menuDTO){
        idMenu = menuDTO.getIdMenu();
        titol = menuDTO.getTitol();
        descripcio = menuDTO.getDescripcio();
        visible = menuDTO.isVisible();
        preu = menuDTO.getPreu();
        ordre = menuDTO.getOrdre();
        imatge = menuDTO.getImatge();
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
    public String getImatge(){
        return imatge;        
    }
    public void setImatge(String imatge){
        this.imatge = imatge;
    }
    
}
