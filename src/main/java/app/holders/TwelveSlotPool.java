/*
 * Holds one process-wide, thread-safe object pool with room for twelve objects, reached through
 * INSTANCE.pool or getPool().
 */
package app.holders;

import androidx.core.util.Pools.SynchronizedPool;

public final class TwelveSlotPool {

  public static final TwelveSlotPool INSTANCE = new TwelveSlotPool();

  public final SynchronizedPool<Object> pool = new SynchronizedPool<>(12);

  /** 获取池实例 */
  public static SynchronizedPool<Object> getPool() {
    return INSTANCE.pool;
  }
}
