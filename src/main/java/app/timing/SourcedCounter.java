/*
 * Counter that always repeats; its read runs the given source function, then returns -1.
 */
package app.timing;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SourcedCounter extends NamedCounter {
  public final Function0<Unit> source;

  public SourcedCounter(Function0<Unit> source, String name) {
    super(name, true);
    this.source = source;
  }
  @Override 
  public long read() {
    source.invoke();
    return -1L;
  }
}
