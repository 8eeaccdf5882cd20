public final class GameState {
    public short[] tiles;
    public short[] melds;
    public byte tileCount;
    public byte meldTileCount;
    public byte kongCount;

    public GameState() {
        this.tiles = new short[14];
        this.melds = new short[18];
    }

    /**
     * Resets only the counters; tiles and melds keep their contents.
     */
    public final void reset() {
        this.tileCount = 13;
        this.meldTileCount = 0;
        this.kongCount = 0;
    }
}
