/*
 * Response body with agreement and authority flags, an agreement link, a self-camera flag and a
 * publish active time as an int.
 */
package com.naver.plug.cafe.api.streaming;

import com.naver.plug.core.api.Response;

public class AuthorizeResponse extends Response {
    public boolean agree;
    public String agreementUrl;
    public boolean authority;
    public boolean selfCamera;
    public int publishActiveTime;
}
