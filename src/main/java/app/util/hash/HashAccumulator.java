package app.util.hash;

/**
 * Accumulates values for hashing.
 */
public final class HashAccumulator {
  public final int type;
  public int hash;

  public HashAccumulator(int type) {
    this.type = type;
    // Type 1 keeps the hash at 0
    if (type != 1) {
      hash = 1;
    }
  }

  /**
   * Adds an double value to the hash
   *
   * @param val Value to add
   */
  public final void addDouble(double val) {
    long bits = Double.doubleToLongBits(val);
    // Folds the 64-bit pattern into 32 bits by XORing its halves, then mixes it in with the
    // multiplier 31.
    hash = 31 * hash + (int)(bits ^ (bits >>> 32));
  }

  // Only type 0 reports the accumulated hash
  @Override
  public final int hashCode() {
    // Any type other than 0 gives the identity hash, so equal accumulated values need not hash
    // equal.
    switch (type) {
      case 0:
        return hash;
      default:
        return super.hashCode();
    }
  }
}
