package app.qr.level;

/**
 * QR error correction levels, each carrying its encoded bit value.
 */
public enum ErrorLevel {
    /**
     * Bit values are not in declaration order; never use ordinal() for them.
     */
    L(1),
    M(0),
    Q(3),
    H(2);

    private final int bits;

    ErrorLevel(int bits) {
        this.bits = bits;
    }

    public int getBits() {
        return bits;
    }
}
