package com.naver.plug.core.api;

/**
 * Base of every API response model. Gson fills the subclass's public fields from the JSON that the
 * server answers with.
 */
public class Response {
}
