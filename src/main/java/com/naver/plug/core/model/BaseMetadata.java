package com.naver.plug.core.model;

/**
 * Base of the paging metadata that list responses carry.
 */
public class BaseMetadata {
}
