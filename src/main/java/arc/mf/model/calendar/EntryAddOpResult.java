/*
 * Result of an entry add: besides the success flag and note passed to OpResult, it records a
 * failure code, the entry cids it was given and optional conflict details. formattedErrorMessage
 * renders the note and the labels of conflicting entries as an HTML widget.
 */
package arc.mf.model.calendar;

import arc.gui.gwt.widget.HTML;
import arc.mf.model.calendar.entry.CalendarEntry;

import java.util.Collection;

public class EntryAddOpResult extends OpResult {

    private Collection<String> _cids;
   
    private EventConflictDetails _conflictDetails;
    
    public EntryAddOpResult(boolean success, String note, String failureCode, Collection<String> cids) {
        super(success, note);
        setFailureCode(failureCode);
        _cids = cids;
    }    
    
    public Collection<String> entryCids() {
        return _cids;
    }

    /**
     * Optional; without details the message is just the note.
     */
    public void setConflictDeails(EventConflictDetails details) {
        _conflictDetails = details;
    }
    
    
    /**
     * Builds the markup by concatenation: the note, then, when there are conflicting entries, two
     * line breaks and one "Entry: label" line per entry, with the labels escaped. An entry with a
     * null label yields "Entry: null<br>", because escapeHtml returns null and concatenation
     * prints it. The widget spans the full width, with a height of 25 and a font size of 11.
     */
    public HTML formattedErrorMessage() {
       
        String msg = note();

        
        if (_conflictDetails != null) {
           
            Collection<CalendarEntry> conflictingEntries = _conflictDetails.conflictingEntries();

            if ((conflictingEntries != null) && (!conflictingEntries.isEmpty())) {
                
                msg += "<br>";
                msg += "<br>";
                
                for (CalendarEntry ce : conflictingEntries) {

                    String lbl = "Entry: " + escapeHtml(ce.label()) + "<br>";
                    msg += lbl;
                    
                }
            }
        }
        
        HTML html = new HTML(msg);

        html.setWidth100();
        html.setHeight(25);
         html.setFontSize(11);
        return html;

    }

    /**
     * Escapes the five HTML-special characters. For example, "a<b & 'c'" becomes "a&lt;b &amp;
     * &#39;c&#39;". A null input returns null.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        // Sized to the input length; each replacement only lengthens the output, so the builder
        // may grow.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
