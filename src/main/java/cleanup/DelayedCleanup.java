package cleanup;

import org.caldavan.service.ConversionService;

/**
 * Posted on the main looper 500 ms after the last queued conversion ends (mode 0 after a normal
 * end, 1 after a task that threw). It stops the idle ConversionService unless another conversion
 * was queued in the meantime.
 */
public final class DelayedCleanup implements Runnable {
    public final ConversionService service;
    public final int mode;

    public DelayedCleanup(ConversionService service, int mode) {
        this.service = service;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (service.pendingCount.get() == 0) {
            service.stopSelf();
        }
    }
}
