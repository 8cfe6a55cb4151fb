/*
 * Functional interface whose one method takes three values and returns nothing, so a
 * three-parameter lambda can implement it.
 */
package syvilor.util;

/** Three-argument consumer. */
@FunctionalInterface
public interface TriConsumer<A, B, C> {
    void accept(A a, B b, C c);
}
