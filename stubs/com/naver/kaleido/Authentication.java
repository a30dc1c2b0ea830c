package com.naver.kaleido;

/**
 * Stand-in for the realtime-sync library's sign-in of a client. All it keeps is the kind of owner
 * the client acts as, which decides what the client may write (see {@link KaleidoAcl}).
 */
public abstract class Authentication {

    /**
     * ANONYMOUS is a client without a sign-in; NORMAL and MASTER are signed in.
     */
    public enum OwnerType {
        ANONYMOUS,
        NORMAL,
        MASTER
    }

    private final OwnerType ownerType;

    Authentication(OwnerType ownerType) {
        this.ownerType = ownerType;
    }

    public OwnerType getOwnerType() {
        return ownerType;
    }
}
