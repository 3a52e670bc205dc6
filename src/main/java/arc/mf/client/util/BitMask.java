package arc.mf.client.util;

/**
 * A set of bits, numbered from 0, that grows as bits are set.
 */
public class BitMask {

    private int[] _words;

    public BitMask(int initialBits) {
        _words = new int[(initialBits + 31) / 32];
    }

    public boolean isSet(int bit) {
        int w = bit >> 5;
        return w < _words.length && (_words[w] & (1 << (bit & 31))) != 0;
    }

    /**
     * Sets the bits from..to, both included.
     */
    public void setRange(int from, int to) {
        int n = (to >> 5) + 1;
        if (n > _words.length) {
            int[] words = new int[Math.max(n, _words.length * 2)];
            System.arraycopy(_words, 0, words, 0, _words.length);
            _words = words;
        }
        for (int i = from; i <= to; i++) {
            _words[i >> 5] |= 1 << (i & 31);
        }
    }
}
