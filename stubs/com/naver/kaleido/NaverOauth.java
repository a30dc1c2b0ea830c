package com.naver.kaleido;

/**
 * Stand-in for the realtime-sync library's sign-in with an OAuth access token. The token is not
 * checked against any server: a client built with one is a signed-in (NORMAL) owner.
 */
public class NaverOauth extends Authentication {

    private NaverOauth() {
        super(OwnerType.ANONYMOUS);
    }

    /**
     * The second argument is null at every call in the SDK and is not used.
     */
    public NaverOauth(String accessToken, String extra) {
        super(OwnerType.NORMAL);
    }

    public static NaverOauth Anonymous() {
        return new NaverOauth();
    }
}
