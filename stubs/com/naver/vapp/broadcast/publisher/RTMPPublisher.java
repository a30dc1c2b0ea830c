package com.naver.vapp.broadcast.publisher;

/**
 * Stand-in for the device-side RTMP publisher library, which is not rebuilt here. The SDK only
 * checks that this class is present (StreamingManager.isPublisherAvailable), so it has no members.
 * Its native part is the empty library built from stubs/native/rtmp-publisher-lib.c.
 */
public class RTMPPublisher {
}
