package com.naver.plug.core.model;

/**
 * Base of the SDK's plain data models.
 */
public class BaseModel {
}
