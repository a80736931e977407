package evvanex.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table (name="comandes")
public class Comanda {
    
    @Id
    @GeneratedValue
    @Column (name="IdComanda")
    private int idComanda;
    @Column(name="DataHora")
    private Date datahora;
    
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
  
}
