package app.timing;

import counting.CountSource;
import tasks.TaskSource;

public final class SourcedCounter extends NamedCounter {
  public final CountSource source;

  public SourcedCounter(TaskSource.Job source, String name) {
    super(name, true);
    this.source = source;
  }
  @Override 
  public long read() {
    // Runs the source on each call and always returns -1, the same as the unread marker.
    source.run();
    return -1L;
  }
}
