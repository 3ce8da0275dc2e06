package metrics;

/** A traffic record the monitor printer writes out. */
public class TrafficRecord {
}
