package app.holders;

import androidx.core.util.Pools.SynchronizedPool;

// --------------------------------------------------------------
// HolderOne：单例，持有固定容量池
// --------------------------------------------------------------
public final class HolderOne {

  public static final HolderOne INSTANCE = new HolderOne();

  /**
   * Built once with the singleton, so every user of INSTANCE shares this one pool.
   */
  public final SynchronizedPool<Object> pool = new SynchronizedPool<>(11);

}
