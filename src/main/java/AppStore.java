import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game's texts, the music switch and its music, the saved records and the table's tile places.
 */
public final class AppStore {
    /** The texts by index, see TextStrings. */
    public String[] entries;
    /** The music switch (entries[0]); Mi and MahjongCanvas keep it in record store "Config". */
    public boolean musicOn = true;

    private String[] midiFiles;
    private Player music;

    public AppStore(String[] midiFiles) {
        this.midiFiles = midiFiles;
        this.entries = TextStrings.strings;
    }

    /**
     * Returns the first count strings of record store name, one record each, with null past what
     * was stored; null when the store does not exist.
     */
    public static String[] readStrings(String name, int count) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            String[] strings = new String[count];
            try {
                for (int i = 0; i < count && i < store.getNumRecords(); i++) {
                    byte[] data = store.getRecord(i + 1);
                    strings[i] = (data == null) ? "" : new String(data, "UTF-8");
                }
            } finally {
                store.closeRecordStore();
            }
            return strings;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Replaces record store name with the first count strings, so string i is record i + 1.
     */
    public static void writeStrings(String[] strings, int count, String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException ignored) {
        }
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            for (int i = 0; i < count; i++) {
                byte[] data = strings[i].getBytes("UTF-8");
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * The tile places as x,y pairs, place n at [2n] and [2n+1]. MahjongCanvas draws a player's tile
     * at (x, y - 60), an opponent's at (x - 42, y - 7) and a discard at (x, y - 21). Places 13 and 26
     * are read by both hands: 13 is laid out as the opponent's first tile and 26 as the player's
     * drawn tile, the uses they have in every hand.
     */
    public final short[] tilePlaces() {
        short[] coords = new short[188];
        for (int i = 0; i < 7; i++) {
            // The player: places 0-6 on the row at y 118, 7-13 on the row above it at y 98.
            place(coords, i, 4 + 15 * i, 118 + 60);
            place(coords, 7 + i, 4 + 15 * i, 98 + 60);
            // The opponent: places 13-19 on the top row, 20-26 on the row below it.
            place(coords, 13 + i, 8 + 15 * i + 42, 7);
            place(coords, 20 + i, 8 + 15 * i + 42, 20 + 7);
        }
        for (int i = 0; i < 6; i++) {
            // The six discard places 75-80, in a row at y 50.
            place(coords, 75 + i, 19 + 15 * i, 50 + 21);
        }
        // The opponent's first tile, the player's drawn tile right of the lower row, and the
        // opponent's drawn tile.
        place(coords, 13, 8 + 42, 7);
        place(coords, 26, 111, 118 + 60);
        place(coords, 93, 98 + 42, 20 + 7);
        return coords;
    }

    private static void place(short[] coords, int place, int x, int y) {
        coords[place << 1] = (short) x;
        coords[(place << 1) + 1] = (short) y;
    }

    /**
     * Plays midiFiles[index] on a loop while the music switch is on, and stops the music otherwise.
     */
    public final void playMusic(int index) {
        if (this.music != null) {
            this.music.close();
            this.music = null;
        }
        if (this.musicOn) {
            try {
                InputStream in = getClass().getResourceAsStream("/res/" + this.midiFiles[index]);
                this.music = Manager.createPlayer(in, "audio/midi");
                this.music.setLoopCount(-1);
                this.music.start();
            } catch (Exception e) {
                this.music = null;
            }
        }
    }
}
