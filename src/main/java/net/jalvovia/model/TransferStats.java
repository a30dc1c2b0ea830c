/*
 * Accumulates a byte count and a time in milliseconds, starting from zero or from the
 * constructor's values and growing through the add methods.
 */
package net.jalvovia.model;

public class TransferStats {
  private long transferByteSize;
  private long transferTimeMillis;

  public TransferStats() {
    this.transferByteSize = 0;
    this.transferTimeMillis = 0;
  }

  public long getTransferByteSize() {
    return transferByteSize;
  }

  public long getTransferTimeMillis() {
    return transferTimeMillis;
  }

  @Override
  public String toString() {
    return TransferStats.class.getSimpleName() +
        "{" +
        "transferByteSize=" + transferByteSize +
        ", transferTimeMillis=" + transferTimeMillis +
        '}';
  }

  /**
   * Adds without bounds checks: a negative argument lowers the total, and long addition wraps on
   * overflow.
   */
  public void addTransferByteSize(long transferByteSize) {
    this.transferByteSize += transferByteSize;
  }

  public void addTransferTimeMillis(long transferTimeMillis) {
    this.transferTimeMillis += transferTimeMillis;
  }

  public TransferStats(long transferByteSize, long transferTimeMillis) {
    this.transferByteSize = transferByteSize;
    this.transferTimeMillis = transferTimeMillis;
  }
}
