package evvanex.model;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Una línia de la cistella: quantitat, descripció (un menú porta els productes triats darrere,
 * cadascun després de "::") i preu total de la línia. Es desa amb la comanda (taula liniescomanda).
 */
@Embeddable
public class ComandaDTO {
    @Column (name="Quantitat")
    private int quantitat;
    @Column (name="Descripcio")
    private String descripcio;
    @Column (name="Preu")
    private float preu;
    
    public int getQuantitat(){
        return quantitat;
    }
    public void setQuantitat(int quantitat){
        this.quantitat = quantitat;
    }
    public String getDescripcio(){
        return descripcio;
    }
    public void setDescripcio(String descripcio){
        this.descripcio = descripcio;
    }
    public float getPreu(){
        return preu;
    }
    public void setPreu(float preu){
        this.preu = preu;
    }
}
