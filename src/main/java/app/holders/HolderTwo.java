package app.holders;

import pool.SizedPool;

// --------------------------------------------------------------
// HolderTwo：与 HolderOne 相同结构，容量不同
// --------------------------------------------------------------
public final class HolderTwo {

  public static final HolderTwo INSTANCE = new HolderTwo();

  public final SizedPool pool = new SizedPool(12);

  /** 获取池实例 */
  public static SizedPool getPool() {
    return INSTANCE.pool;
  }
}
