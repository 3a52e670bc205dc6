/*
 * Maps task type names to factories in one static map, so a task that the transfer agent describes
 * can be rebuilt by its type.
 */
package arc.mf.client.dti.task;

import arc.mf.client.xml.XmlElement;

import java.util.HashMap;
import java.util.Map;

/**
 * The task factories, by task type.
 */
public class TaskTypeRegistry {

    private static Map<String, TaskTypeFactory> _factories = new HashMap<String, TaskTypeFactory>();

    public static void add(TaskTypeFactory f) {
        // A second factory for the same type replaces the first.
        _factories.put(f.type(), f);
    }

    public static TaskTypeFactory factory(String type) {
        return _factories.get(type);
    }

    /**
     * Null for an unknown type.
     */
    public static DTITask create(String type, long id, DTITask.State state, XmlElement te) throws Throwable {
        TaskTypeFactory f = factory(type);
        return f == null ? null : f.create(id, state, te);
    }
}
