/*
 * Records a server's name, country code, upload server, domain and path; values are set only
 * through the constructor, since there are no setters.
 */
package net.jalvovia.model;

import java.io.Serializable;

public class ServerInfo implements Serializable {
  private String name;
  private String countryCode;
  private String udServer;
  private String domain;
  private String path;

  public ServerInfo(String name, String countryCode, String udServer, String domain, String path) {
    this.name = name;
    this.countryCode = countryCode;
    this.udServer = udServer;
    this.domain = domain;
    this.path = path;
  }

  public String getCountryCode() {
    return countryCode;
  }

  public String getUdServer() {
    return udServer;
  }

  public String getPath() {
    return path;
  }

  public String getDomain() {
    return domain;
  }

  /**
   * Leaves out domain and path, so log output shows only name, country code and upload server.
   */
  @Override
  public String toString() {
    return ServerInfo.class.getSimpleName() +
        "{" +
        "name=" + name +
        ", countryCode=" + countryCode +
        ", udServer=" + udServer +
        '}';
  }
}
