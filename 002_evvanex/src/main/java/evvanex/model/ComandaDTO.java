package evvanex.model;

/**
 * Una línia de la cistella: quantitat, descripció (un menú porta els productes triats darrere,
 * cadascun després de "::") i preu total de la línia.
 */
public class ComandaDTO {
    private int quantitat;
    private String descripcio;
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
