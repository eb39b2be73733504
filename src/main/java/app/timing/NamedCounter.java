/*
 * Base for counters identified by a name, which toString returns; subclasses supply read, and
 * lastValue starts at -1.
 */
package app.timing;

import okhttp3.internal.concurrent.TaskQueue;

public abstract class NamedCounter {
  public final String name;
  public final boolean repeating;
  public long lastValue;
  public TaskQueue queue;


  public NamedCounter(String name, boolean repeating) {
    this.name = name;
    this.repeating = repeating;
    this.lastValue = -1;
  }

  public abstract long read();

  @Override
  public final String toString() { return name; }
}
