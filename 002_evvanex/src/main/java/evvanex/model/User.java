package evvanex.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Usuari de l'administració, a la taula users. El password es desa com el seu MD5 en hexadecimal.
 */
@Entity
@Table (name="users")
public class User {
    
    @Id
    @Column (name="Username")
    private String username;
    @Column (name="Password")
    private String password;
    
    public String getUsername(){
        return username;
    }
    public void setUsername(String username){
        this.username = username;
    }
    public String getPassword(){
        return password;
    }
    public void setPassword(String password){
        this.password = password;
    }
}
