package com.naver.kaleido;

/**
 * Stand-in for the realtime-sync library's sign-in with a service id, service key, zone and user
 * token. Nothing is checked against any server: a client built with a token is a signed-in (NORMAL)
 * owner.
 */
public class Neoid extends Authentication {

    private Neoid() {
        super(OwnerType.ANONYMOUS);
    }

    /**
     * The last argument is null at every call in the SDK and is not used.
     */
    public Neoid(String serviceId, String serviceKey, String zone, String token, String extra) {
        super(OwnerType.NORMAL);
    }

    public static Neoid Anonymous() {
        return new Neoid();
    }
}
