/*
 * Pairs an id with a url as a mutable value object; the no-argument constructor leaves both null,
 * and toString prints them as "null" until they are set.
 */
package net.jalvovia.model;

public class Endpoint {
  private String id = null;
  private String url = null;

  public Endpoint() {
  }

  public String getId() {
    return id;
  }

  public String getUrl() {
    return url;
  }

  @Override
  public String toString() {
    return Endpoint.class.getSimpleName() +
        "{" +
        "id=" + id +
        ", url=" + url +
        '}';
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public Endpoint(String id, String url) {
    this.id = id;
    this.url = url;
  }
}
