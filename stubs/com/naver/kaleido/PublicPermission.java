package com.naver.kaleido;

/**
 * Stand-in for the realtime-sync library's public permissions of a data item: what everyone
 * ("ALL", signed in or not) and what signed-in clients ("LOGIN") may do.
 */
public enum PublicPermission {
    ALL_READ_LOGIN_READ_WRITE,
    ALL_READ_WRITE_LOGIN_READ_WRITE
}
