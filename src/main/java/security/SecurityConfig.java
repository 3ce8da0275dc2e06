/*
 * Lets callers set the key that getSecurityKey returns, overriding its fallback.
 */
package security;

public class SecurityConfig {

    /**
     * Set security key
     */
    public static void setSecurityKey(String securityKey) {
        MpaasSecurityManager.setSecurityKey(securityKey);
    }
}
