/*
 * Response body with a single flag for whether play is allowed.
 */
package com.naver.plug.cafe.api.streaming;

import com.naver.plug.core.api.Response;

public class OlivePlayResponse extends Response {
    public boolean allowed;
}
