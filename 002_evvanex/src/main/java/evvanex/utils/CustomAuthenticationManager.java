/*
 * Authenticates a login by loading the user through the autowired UserDao, checking the submitted
 * password against the stored MD5 hash, and returning a token with the username, credentials and a
 * fixed role list from getAuthorities. A failed lookup and a hash mismatch both end in
 * BadCredentialsException.
 */
package evvanex.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.encoding.Md5PasswordEncoder;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.GrantedAuthorityImpl;
import org.springframework.stereotype.Controller;

import evvanex.dao.UserDao;
import evvanex.model.User;

@Controller
@Configuration
@ComponentScan({ "evvanex.dao"})
public class CustomAuthenticationManager implements AuthenticationManager {

    @Autowired
    UserDao userDao;

    private Md5PasswordEncoder passwordEncoder = new Md5PasswordEncoder();


    public Authentication authenticate(Authentication auth) throws AuthenticationException {
        User user = null;

        try {
            // Any exception from the lookup is reported as an unknown user, and the original
            // exception is dropped.
            user = userDao.cercaUsuari(auth.getName());
        } catch (Exception e) {
            // usuari no existeix
            throw new BadCredentialsException("L'usuari no existeix.");
        }

        // The submitted credential is MD5-encoded with no salt and compared with the stored hash.
        if (!passwordEncoder.isPasswordValid(user.getPassword(), (String) auth.getCredentials(), null)) {
            // password incorrecte
            throw new BadCredentialsException("El password és incorrecte.");
        }

        // Passing authorities to this constructor marks the token as authenticated.
        return new UsernamePasswordAuthenticationToken(auth.getName(), auth.getCredentials(), getAuthorities());

    }

    // Every successful login gets both ROLE_USER and ROLE_ADMIN, in a new list on each call.
    public Collection<GrantedAuthority> getAuthorities() {
        List<GrantedAuthority> authList = new ArrayList<GrantedAuthority>(2);
        authList.add(new GrantedAuthorityImpl("ROLE_USER"));
        authList.add(new GrantedAuthorityImpl("ROLE_ADMIN"));
        return authList;
    }
}
