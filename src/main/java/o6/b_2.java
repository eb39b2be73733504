package o6;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

/**
 * Int iterator from first to last by step. Last must be first plus whole steps: (1, 7, 3) yields
 * 1, 4, 7.
 */
public final class b_2 extends IntIterator {
    public final int b;
    public final int c;
    public boolean d;
    public int e;

    public b_2(int first, int last, int step) {
        this.b = step;
        this.c = last;
        boolean z = true;
        if (step > 0 ? first > last : first < last) {
            z = false;
        }
        this.d = z;
        // When empty, e starts at last with d false, so the first nextInt throws.
        this.e = z ? first : last;
    }

    @Override
    public final boolean hasNext() {
        return this.d;
    }

    @Override
    public final int nextInt() {
        int value = this.e;
        if (value != this.c) {
            this.e = this.b + value;
        } else {
            if (!this.d) {
                throw new NoSuchElementException();
            }
            this.d = false;
        }
        return value;
    }
}
