package arc.mf.model.server;

import java.util.Collection;

/**
 * Object that holds the collection of service usage details
 *
 */
public class ServiceUsage {

    /**
     * One value shared across the whole process. It is null until setServiceUsage is called, and
     * the collection is kept as given.
     */
    private static Collection<String> _serviceUsage = null;

    /**
     * Provide access to the current usage information
     *
     * @return the service usage
     */
    public static Collection<String> serviceUsage() {

        return _serviceUsage;
    }

    /**
     * Sets the usage information. May be null.
     *
     * @param usage
     *          the usage data
     */
    public static void setServiceUsage(Collection<String> usage) {

        _serviceUsage = usage;
    }
}
