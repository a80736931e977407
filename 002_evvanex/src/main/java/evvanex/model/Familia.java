/*
 * JPA entity for table families: a description, a visibility flag, a display order, and two sets
 * of linked products and menus. Both links go through join tables keyed by IdFamilia. Both are
 * loaded eagerly together with the family, and every entity operation on the family cascades to
 * the linked rows.
 */
package evvanex.model;

import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table (name="families")
public class Familia {
    
    @Id
    @GeneratedValue
    @Column(name="IdFamilia")
    private int idFamilia;
    @Column(name="Descripcio")
    private String descripcio;
    @Column(name="Visible")
    private boolean visible;
    @Column(name="Ordre")
    private int ordre;
    // Because of CascadeType.ALL, persisting, merging or removing a family does the same to each
    // Producte in this set, not just to its link rows in familiesrelproductes.
    @OneToMany(cascade=CascadeType.ALL, fetch=FetchType.EAGER)
    @JoinTable(name="familiesrelproductes", joinColumns=@JoinColumn(name="IdFamilia"),
            inverseJoinColumns=@JoinColumn(name="IdProducte"))
    private Set<Producte> productes;
    
    // Loaded eagerly like productes, so fetching one family also fetches all of its menus through
    // familiesrelmenus.
    @OneToMany(cascade=CascadeType.ALL, fetch=FetchType.EAGER)
    @JoinTable(name="familiesrelmenus", joinColumns=@JoinColumn(name="IdFamilia"),
            inverseJoinColumns=@JoinColumn(name="IdMenu"))
    private Set<Menu> menus;
    
    // Leaves visible false, ordre 0 and both sets null; callers must set the sets before adding to
    // them.
    public Familia(){
        idFamilia = 0;
        descripcio = "";
    }
    // Like the no-argument constructor, leaves visible false, ordre 0 and both sets null.
    public Familia(int IdFamilia,String Descripcio){
		idFamilia = IdFamilia;
		descripcio = Descripcio;
	}
    
    public int getIdFamilia(){
        return idFamilia;
    }
    public void setIdFamilia(int IdFamilia){
        idFamilia = IdFamilia;
    }
    public String getDescripcio(){
        return descripcio;
    }
    public void setDescripcio(String Descripcio){
        descripcio = Descripcio;        
    }
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getOrdre() {
        return ordre;
    }

    public void setOrdre(int ordre) {
        this.ordre = ordre;
    }
    public Set<Producte> getProductes(){
        return productes;
    }    
    public void setProductes(Set<Producte> productes){
        this.productes = productes;
    }
    public Set<Menu> getMenus(){
        return menus;
    }    
    public void setMenus(Set<Menu> menus){
        this.menus = menus;
    }
    
}
