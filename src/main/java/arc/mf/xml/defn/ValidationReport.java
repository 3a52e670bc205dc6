package arc.mf.xml.defn;

/**
 * Receives the problems found in a definition, with the node each is about.
 */
public interface ValidationReport {

    enum Event {
        ERROR, WARNING;

        /**
         * The worse of two events, either of which may be null.
         */
        public static Event worseCase(Event a, Event b) {
            if (a == ERROR || b == ERROR) {
                return ERROR;
            }
            return a == null ? b : a;
        }
    }

    void report(ValidationReport.Event e, Node node, String details);

}
