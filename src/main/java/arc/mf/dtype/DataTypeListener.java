package arc.mf.dtype;

/**
 * Told when a data type's restrictions change.
 */
public interface DataTypeListener {

    void modified(DataType dt);

}
