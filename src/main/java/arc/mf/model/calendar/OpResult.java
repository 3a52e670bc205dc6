/*
 * Carries the outcome of a calendar operation: a success flag, a note and an optional failure
 * code.
 */
package arc.mf.model.calendar;

public class OpResult {
    private boolean _success;
    private String _note;
    /**
     * Stays null unless setFailureCode is called, because the constructor leaves it unset.
     */
    private String _failureCode;

    public OpResult(boolean success, String note) {
        _success = success;
        _note = note;

    }

    public boolean sucess() {
        return _success;
    }

    public String note() {
        return _note;
    }

    public String failureCode() {
        return _failureCode;
    }

    public void setFailureCode(String failureCode) {
        _failureCode = failureCode;
    }

}
