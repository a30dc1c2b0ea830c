/*
 * Holds a client's code, version and user id as plain mutable fields with no validation. The
 * two-argument constructor leaves userId null until setUserId is called, and getCodeAndVersion
 * joins the first two fields into one slash-separated string.
 */
package net.jalvovia.model;

public class ClientInfo {
    private String code;
    private String version;
    private String userId;

    public ClientInfo() {
    }

    public String getCode() {
        return code;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return ClientInfo.class.getSimpleName() +
                "{" +
                "code=" + code +
                ", version=" + version +
                ", userId=" + userId +
                '}';
    }

    public ClientInfo(String code, String version) {
        this.code = code;
        this.version = version;
        this.userId = null;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * For code "app" and version "2.1" this gives "app/2.1"; String.format prints a null field as
     * "null".
     */
    public String getCodeAndVersion() {
        return String.format("%s/%s", code, version);
    }

    public String getUserId() {
        return userId;
    }
}
