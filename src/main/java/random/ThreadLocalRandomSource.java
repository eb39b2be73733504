package random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import l6.e_2;

public final class ThreadLocalRandomSource extends m6.a_2 {
    @Override // m6.a_2
    public final Random b() {
        // Each thread gets its own generator, so no instance is shared across threads.
        ThreadLocalRandom current = ThreadLocalRandom.current();
        e_2.e(current, "current()");
        return current;
    }
}
