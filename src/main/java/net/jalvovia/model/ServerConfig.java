/*
 * Carries server settings (an IP address, a country code, an upload server host and an expiry in
 * milliseconds), each with a default so a fresh instance is usable without setters. equals and
 * hashCode both cover all four fields, so an instance can serve as a map key as long as it is not
 * changed afterwards.
 */
package net.jalvovia.model;

public class ServerConfig {
  private String ipAddr = "127.0.0.1";
  private String countryCode = "KR";
  private String udServer = "upload.server.example";
  /**
   * Defaults to one hour: 60 * 60 * 1000 = 3,600,000 ms; the int product fits easily before it
   * widens to long.
   */
  private long expiryTimeInMillis = 60 * 60 * 1000;

  public String getCountryCode() {
    return countryCode;
  }

  public void setIpAddr(String ipAddr) {
    this.ipAddr = ipAddr;
  }

  public String getIpAddr() {
    return ipAddr;
  }

  public String getUdServer() {
    return udServer;
  }

  /**
   * Exact class match only, so subclasses never compare equal; hashCode hashes the same fields.
   */
  @Override
  public boolean equals(Object o) {
    boolean equal = false;
    if (o == null) {
      return equal;
    }
    if (this == o) {
      equal = true;
    }
    else if (o.getClass() == ServerConfig.class) {
      ServerConfig other = (ServerConfig) o;
      // A null ipAddr, countryCode or udServer on this instance makes these equals calls throw
      // NullPointerException; a null on the other instance just yields false.
      equal = ipAddr.equals(other.ipAddr) && countryCode.equals(other.countryCode) && udServer.equals(other.udServer)
          && expiryTimeInMillis == other.expiryTimeInMillis
      ;
    }
    return equal;
  }

  @Override
  public int hashCode() {
    return java.util.Arrays.hashCode(new Object[] {ipAddr, countryCode, udServer, expiryTimeInMillis});
  }

  @Override
  public String toString() {
    return ServerConfig.class.getSimpleName() +
        "{" +
        "ipAddr=" + ipAddr +
        ", countryCode=" + countryCode +
        ", udServer=" + udServer +
        ", expiryTimeInMillis=" + expiryTimeInMillis +
        '}';
  }

  public void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }

  public long getExpiryTimeInMillis() {
    return expiryTimeInMillis;
  }

  public void setUdServer(String udServer) {
    this.udServer = udServer;
  }

  public void setExpiryTimeInMillis(long expiryTimeInMillis) {
    this.expiryTimeInMillis = expiryTimeInMillis;
  }
}
