/*
 * JPA entity for table productes with title, description, visibility, price, image and order
 * columns. It mirrors ProducteDTO for these seven fields, and each class has a constructor that
 * copies them from the other.
 */
package evvanex.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table (name="productes")
public class Producte {
    
    @Id
    @GeneratedValue
    @Column (name="IdProducte")
    private int idProducte;
    @Column (name="Titol")
    private String titol;
    @Column (name="Descripcio")
    private String descripcio;
    @Column (name="Visible")
    private boolean visible;
    // Stored as a float, so a price such as 0.1 is held only approximately, and sums of prices can
    // drift by small fractions.
    @Column (name="Preu")
    private float preu;
    @Column (name="Imatge")
    private String imatge;
    @Column (name="Ordre")
    private int ordre;

    // No-argument constructor, which JPA needs to build the rows it loads.
    public Producte(){
        
    }
    // Copies only the seven column fields, idProducte included, so a DTO from an existing product
    // keeps its key; esMenu, tipus and familiaProducte exist only in the DTO and are dropped here.
    public Producte(ProducteDTO producteDTO){
        idProducte = producteDTO.getIdProducte();
        titol = producteDTO.getTitol();
        descripcio = producteDTO.getDescripcio();
        visible = producteDTO.isVisible();
        preu = producteDTO.getPreu();
        ordre = producteDTO.getOrdre();
        imatge = producteDTO.getImatge();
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

    public int getOrdre() {
        return ordre;
    }

    public void setOrdre(int ordre) {
        this.ordre = ordre;
    }

    public String getImatge(){
        return imatge;        
    }
    public void setImatge(String imatge){
        this.imatge = imatge;
    }
    
}
