/*
 * Backs a Kotlin Random with ThreadLocalRandom, fetched again on each getImpl call so that each
 * thread draws from its own generator.
 */
package random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.AbstractPlatformRandom;

public final class ThreadLocalRandomSource extends AbstractPlatformRandom {
    @Override // AbstractPlatformRandom
    public final Random getImpl() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        // Kotlin's null check on the platform call, which throws if current() returns null.
        Intrinsics.checkNotNullExpressionValue(current, "current()");
        return current;
    }
}
