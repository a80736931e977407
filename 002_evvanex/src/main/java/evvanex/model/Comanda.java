/*
 * JPA entity for one row of table comandes: a generated IdComanda, a DataHora timestamp and its
 * lines, which are stored as values owned by the order rather than as separate entities.
 */
package evvanex.model;

import java.util.Date;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

@Entity
@Table (name="comandes")
public class Comanda {
    
    // Assigned by the persistence provider through @GeneratedValue when the order is persisted;
    // the setter lets a caller overwrite it.
    @Id
    @GeneratedValue
    @Column (name="IdComanda")
    private int idComanda;
    @Column(name="DataHora")
    private Date datahora;
    //Les línies de la cistella, a la taula liniescomanda
    @ElementCollection
    @CollectionTable(name="liniescomanda", joinColumns=@JoinColumn(name="IdComanda"))
    private List<ComandaDTO> linies;
    
    public int getIdComanda(){
      return idComanda;
    }
    public void setIdComanda(int id){
        this.idComanda = id;
    }
    public Date getDatahora(){
        return datahora;
    }
    public void setDatahora(Date datahora){
        this.datahora = datahora;
    }
    // Returns the live list, so adding to or removing from it changes the rows stored for this
    // order in liniescomanda.
    public List<ComandaDTO> getLinies(){
        return linies;
    }
    public void setLinies(List<ComandaDTO> linies){
        this.linies = linies;
    }
  
}
