public final class GameState {
    public short[] tiles;
    public short[] pool;
    public byte phase;
    public byte turn;
    public byte flag;

    public GameState() {
        this.tiles = new short[14];
        this.pool = new short[18];
    }

    /**
     * Resets only the counters; tiles and pool keep their contents.
     */
    public final void reset() {
        this.phase = 13;
        this.turn = 0;
        this.flag = 0;
    }
}
