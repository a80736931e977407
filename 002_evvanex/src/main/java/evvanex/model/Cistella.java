/*
 * Plain holder, not a JPA entity, pairing a list of ComandaDTO lines with an int codiItem; the
 * list is kept by reference and is null until set.
 */
package evvanex.model;

import java.util.List;

public class Cistella {
    private List<ComandaDTO> productesCistella;
    private int codiItem;
    
    public List<ComandaDTO> getProductesCistella(){
        return productesCistella;
    }
    public void setProductesCistella(List<ComandaDTO> productesCistella){
        this.productesCistella = productesCistella;
    }
    public int getCodiItem(){
        return codiItem;
    }
    public void setCodiItem(int codiProducteCistella){
        this.codiItem = codiProducteCistella;
    }
}
