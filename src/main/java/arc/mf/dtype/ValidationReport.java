package arc.mf.dtype;

/**
 * Receives the problems found in a data type's definition.
 */
public interface ValidationReport {

    enum Event {
        ERROR, WARNING
    }

    void report(ValidationReport.Event event, String details);

}
