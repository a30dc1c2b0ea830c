package com.naver.kaleido;

/**
 * Stand-in for the realtime-sync library's options of a data item. The access list applies when
 * the item is created (without one, only signed-in clients may write). The largest number of
 * operations pulled per sync is kept as given; the in-memory store has no operation log to pull.
 */
public class DataTypeOptions {
    final KaleidoAcl acl;
    final int maxPullOperationSize;

    private DataTypeOptions(KaleidoAcl acl, int maxPullOperationSize) {
        this.acl = acl;
        this.maxPullOperationSize = maxPullOperationSize;
    }

    public static class Builder {
        private KaleidoAcl acl = KaleidoAcl.create(PublicPermission.ALL_READ_LOGIN_READ_WRITE);
        private int maxPullOperationSize;

        public Builder setAcl(KaleidoAcl acl) {
            this.acl = acl;
            return this;
        }

        public Builder setMaxPullOperationSize(int maxPullOperationSize) {
            this.maxPullOperationSize = maxPullOperationSize;
            return this;
        }

        public DataTypeOptions build() {
            return new DataTypeOptions(acl, maxPullOperationSize);
        }
    }
}
