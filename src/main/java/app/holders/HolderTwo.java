package app.holders;

import androidx.core.util.Pools.SynchronizedPool;

// --------------------------------------------------------------
// HolderTwo：与 HolderOne 相同结构，容量不同
// --------------------------------------------------------------
public final class HolderTwo {

  public static final HolderTwo INSTANCE = new HolderTwo();

  public final SynchronizedPool<Object> pool = new SynchronizedPool<>(12);

  /** 获取池实例 */
  public static SynchronizedPool<Object> getPool() {
    return INSTANCE.pool;
  }
}
