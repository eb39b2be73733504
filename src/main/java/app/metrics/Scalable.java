/*
 * Declares one accessor returning a float scale factor.
 */
package app.metrics;

public interface Scalable {
    float getScale();
}
