/*
 * Holds one process-wide synchronized pool that keeps at most 11 objects for reuse.
 */
package app.holders;

import androidx.core.util.Pools.SynchronizedPool;

public final class ElevenSlotPool {

  public static final ElevenSlotPool INSTANCE = new ElevenSlotPool();

  public final SynchronizedPool<Object> pool = new SynchronizedPool<>(11);

}
