/*
 * Read-only user name, role and email; the fields start as "" rather than null, so the no-argument
 * constructor yields empty strings.
 */
package at.lineapp.droid.config.base;

/**
 * The user the configuration is made for. Empty values stay "", which StartFragment takes as a
 * sign to fall back to the stored preference.
 */
public class ConfigUser {

    public ConfigUser() {}

    /**
     * Arguments are stored as given, so passing null replaces the "" default with null.
     */
    public ConfigUser(String name, String role, String email) {
        this.name = name;
        this.role = role;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public String getEmail() {
        return email;
    }

    private String name = "";
    private String role = "";
    private String email = "";
}
