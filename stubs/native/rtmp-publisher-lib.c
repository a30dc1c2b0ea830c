/*
 * Stand-in for the native part of the device-side RTMP publisher library, which is not rebuilt
 * here. The SDK only loads it (System.loadLibrary("rtmp-publisher-lib") in StreamingManager) to
 * learn that the publisher runs on this machine, and calls nothing in it, so the library is empty.
 *
 * Build: gcc -shared -fPIC -o librtmp-publisher-lib.so rtmp-publisher-lib.c
 */
