package com.naver.kaleido;

/**
 * Stand-in for the realtime-sync library's access list of a data item. Everyone may read; an
 * anonymous client may write only where the permission lets everyone write.
 */
public class KaleidoAcl {
    private final PublicPermission permission;

    private KaleidoAcl(PublicPermission permission) {
        this.permission = permission;
    }

    public static KaleidoAcl create(PublicPermission permission) {
        return new KaleidoAcl(permission);
    }

    boolean canWrite(Authentication.OwnerType ownerType) {
        return ownerType != Authentication.OwnerType.ANONYMOUS
                || permission == PublicPermission.ALL_READ_WRITE_LOGIN_READ_WRITE;
    }
}
