/*
 * Splits text while keeping the position at a token's start or at the end, because delimiters are
 * skipped after construction and after each token. So "a,,b," with "," gives "a" and "b".
 */
package arc.mf.client.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits text at any of the delimiter characters; empty tokens are skipped.
 */
public class StringTokenizer {

    private String _text;
    private String _delims;
    private int _pos;

    public StringTokenizer(String text, String delims) {
        _text = text;
        _delims = delims;
        skip();
    }

    public boolean hasMoreTokens() {
        // Correct only because skip has already passed any delimiters; trailing delimiters alone
        // count as no more tokens.
        return _pos < _text.length();
    }

    public String nextToken() {
        int start = _pos;
        // Called at the end, this returns "" instead of throwing.
        while (_pos < _text.length() && _delims.indexOf(_text.charAt(_pos)) == -1) {
            _pos++;
        }
        String t = _text.substring(start, _pos);
        skip();
        return t;
    }

    /**
     * The remaining tokens.
     */
    public List<String> tokens() {
        List<String> ts = new ArrayList<String>();
        while (hasMoreTokens()) {
            ts.add(nextToken());
        }
        return ts;
    }

    private void skip() {
        while (_pos < _text.length() && _delims.indexOf(_text.charAt(_pos)) != -1) {
            _pos++;
        }
    }
}
