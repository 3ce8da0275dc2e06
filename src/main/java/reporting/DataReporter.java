package reporting;

/** Takes a sensor reading: the reading's key and its value as text. */
public interface DataReporter {
    void report(String key, String value);
}
