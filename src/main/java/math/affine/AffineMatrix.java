package math.affine;

import app.util.hash.HashAccumulator;

import java.io.Serializable;

/**
 * Entries form rows [m00 m01 m02] and [m10 m11 m12], so a point maps as x' = m00*x + m01*y + m02
 * and y' = m10*x + m11*y + m12.
 */
public final class AffineMatrix implements Cloneable, Serializable {

    /* The six entries of the 2x3 affine matrix */
    public double m00;
    public double m10;
    public double m01;
    public double m11;
    public double m02;
    public double m12;

    /**
     * Only the no-argument constructor sets 0; the entry constructors and concatenate set -1, and
     * the copy constructor copies it. Being transient, it is 0 after deserialization.
     */
    public transient int state;

    /**
     * Constructs an identity {@code AffineMatrix}.
     */
    public AffineMatrix() {
        state = 0;
        m11 = 1.0;
        m00 = 1.0;
        m12 = 0.0;
        m02 = 0.0;
        m01 = 0.0;
        m10 = 0.0;
    }

    /**
     * Constructs and initializes an {@code AffineMatrix} from
     * the specified {@code float} values.
     *
     * @param m00
     *            the float value that fills the m00 position in the
     *            2x3 affine matrix of the constructed
     *            {@code AffineMatrix}
     * @param m10
     *            the float value that fills the m10 position in the
     *            2x3 affine matrix of the constructed
     *            {@code AffineMatrix}
     * @param m01
     *            the float value that fills the m01 position in the
     *            2x3 affine matrix of the constructed
     *            {@code AffineMatrix}
     * @param m11
     *            the float value that fills the m11 position in the
     *            2x3 affine matrix of the constructed
     *            {@code AffineMatrix}
     * @param m02
     *            the float value that fills the m02 position in the
     *            2x3 affine matrix of the constructed
     *            {@code AffineMatrix}
     * @param m12
     *            the float value that fills the m12 position in the
     *            2x3 affine matrix of the constructed
     *            {@code AffineMatrix}
     */
    public AffineMatrix(float m00, float m10, float m01, float m11,
                      float m02, float m12) {
        // Floats widen to double exactly, so the stored entries equal the arguments.
        state = -1;
        this.m00 = m00;
        this.m10 = m10;
        this.m01 = m01;
        this.m11 = m11;
        this.m02 = m02;
        this.m12 = m12;
    }

    /**
     * Constructs and initializes an {@code AffineMatrix} from
     * the specified {@code double} values.
     *
     * @param m00
     *            the double value that fills the m00 position in the
     *            2x3 affine matrix of the constructed
     *            {@code AffineMatrix}
     * @param m10
     *            the double value that fills the m10 position in the
     *            2x3 affine matrix of the constructed
     *            {@code AffineMatrix}
     * @param m01
     *            the double value that fills the m01 position in the
     *            2x3 affine matrix of the constructed
     *            {@code AffineMatrix}
     * @param m11
     *            the double value that fills the m11 position in the
     *            2x3 affine matrix of the constructed
     *            {@code AffineMatrix}
     * @param m02
     *            the double value that fills the m02 position in the
     *            2x3 affine matrix of the constructed
     *            {@code AffineMatrix}
     * @param m12
     *            the double value that fills the m12 position in the
     *            2x3 affine matrix of the constructed
     *            {@code AffineMatrix}
     */
    public AffineMatrix(double m00, double m10, double m01, double m11,
                      double m02, double m12) {
        // Arguments go column by column: m00, m10, then m01, m11, then the translation m02, m12.
        state = -1;
        this.m00 = m00;
        this.m10 = m10;
        this.m01 = m01;
        this.m11 = m11;
        this.m02 = m02;
        this.m12 = m12;
    }

    /**
     * Constructs a new {@code AffineMatrix} that is the same
     * as the specified {@code AffineMatrix}.
     *
     * @param Tx
     *            the {@code AffineMatrix} from which to copy the
     *            initial values of the newly constructed
     *            {@code AffineMatrix}
     */
    public AffineMatrix(AffineMatrix Tx) {
        state = Tx.state;
        m00 = Tx.m00;
        m10 = Tx.m10;
        m01 = Tx.m01;
        m11 = Tx.m11;
        m02 = Tx.m02;
        m12 = Tx.m12;
    }

    /**
     * Returns a copy of this {@code AffineMatrix} object.
     *
     * @return the newly allocated {@code AffineMatrix} clone of this
     *         {@code AffineMatrix} object.
     */
    public final Object clone() {
        try {
            // Every field is a primitive, so this shallow copy is complete, state included.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // this should never happen, since we are Cloneable
            throw new InternalError();
        }
    }

    /**
     * Returns the hashcode for this {@code AffineMatrix}.
     * @return a hash code for this {@code AffineMatrix}.
     */
    public final int hashCode() {
        HashAccumulator accumulator = new HashAccumulator(0);
        // state is left out, as in equals, so matrices differing only in state hash alike.
        accumulator.addDouble(m00);
        accumulator.addDouble(m01);
        accumulator.addDouble(m02);
        accumulator.addDouble(m10);
        accumulator.addDouble(m11);
        accumulator.addDouble(m12);
        return accumulator.hashCode();
    }

    /**
     * Returns {@code true} if this {@code AffineMatrix} is
     * identical to the specified {@code Object}.
     * @param obj the {@code Object} to test for equality
     * @return {@code true} if this {@code AffineMatrix} matrix
     *         is identical to the specified {@code Object}
     *         {@code false} otherwise.
     */
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof AffineMatrix) {
            AffineMatrix other = (AffineMatrix) obj;

            // Double == treats 0.0 and -0.0 as equal and NaN as unequal to itself, so a matrix
            // holding NaN equals only itself through the identity check above.
            return (m00 == other.m00
                    && m01 == other.m01
                    && m02 == other.m02
                    && m10 == other.m10
                    && m11 == other.m11
                    && m12 == other.m12);
        }
        return false;
    }

    /*
     * Replaces this matrix R with R*Tx, so that Tx acts on the
     * points first, followed by R.
     */
    public final void concatenate(AffineMatrix Tx) {
        // All six new entries read the old ones, so they are computed into a temporary before any
        // field is overwritten. Example: R translates by (5,0) and Tx scales by 2. The result has
        // m00 = m11 = 2 and m02 = 5, and sends (1,1) to (7,2).
        AffineMatrix result = new AffineMatrix(
                Tx.m00 * m00 + Tx.m10 * m01,
                Tx.m10 * m11 + Tx.m00 * m10,
                Tx.m11 * m01 + Tx.m01 * m00,
                Tx.m11 * m11 + Tx.m01 * m10,
                m01 * Tx.m12 + m00 * Tx.m02 + m02,
                Tx.m12 * m11 + Tx.m02 * m10 + m12);
        state = -1;
        m00 = result.m00;
        m10 = result.m10;
        m01 = result.m01;
        m11 = result.m11;
        m02 = result.m02;
        m12 = result.m12;
    }

    /**
     * Returns a {@code String} that represents the value of this
     * {@link Object}.
     * @return a {@code String} representing this
     *          {@code AffineMatrix} object.
     */
    public final String toString() {
        return (AffineMatrix.class.getName()
                + "[["+m00+", "+m01+", "+m02+"], "
                 +"["+m10+", "+m11+", "+m12+"]]");
    }
}
