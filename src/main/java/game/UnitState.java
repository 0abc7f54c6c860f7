package game;

public final class UnitState {

    public short code;
    public String label;
    public byte kind;
    public short value;

    /**
     * Narrowed to short, so values outside -32768..32767 wrap around.
     */
    public UnitState(int code) {
        this.code = (short)code;
    }

    public final boolean isKindTwo() {
        return (kind == 2);
    }

    public final boolean isKindThree() {
        return (kind == 3);
    }
}
