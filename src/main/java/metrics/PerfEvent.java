package metrics;

/** A performance event the monitor printer writes out. */
public class PerfEvent {
}
