/*
 * Drives the game through Emulator and AppStore to check four things: string records read back as
 * written, a game saved on the way out of a hand returns on the next start, the in-game music
 * switch stops and restarts the player, and the tiles on the table stay on screen without
 * overlapping. The @Before sets the static GameScreen.buyStatus to 1 before each test, so every
 * test runs as paid. Each test starts its own session through Emulator.start, newGame or
 * playFirstHand.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** Saved records, the music in the game and the tile places on the table. */
public class StoreTest {
    @Before
    public void paid() {
        GameScreen.buyStatus = 1;
    }

    @Test
    public void stringRecordsKeepWhatWasWritten() {
        Emulator.start(true);
        assertNull(AppStore.readStrings("level", 9));
        // Only the first 2 strings are written, so a read of 3 gives "7", the empty string kept as
        // written, and null for the slot never stored.
        AppStore.writeStrings(new String[]{"7", "", "x"}, 2, "level");
        assertArrayEquals(new String[]{"7", "", null}, AppStore.readStrings("level", 3));
        // A shorter write replaces the whole record set: after writing just "8", a read of 2 has
        // null in the second slot, so the earlier "" is gone.
        AppStore.writeStrings(new String[]{"8"}, 1, "level");
        assertArrayEquals(new String[]{"8", null}, AppStore.readStrings("level", 2));
    }

    @Test
    public void aSavedGameComesBackOnTheNextStart() throws Exception {
        MahjongGame game = Emulator.playFirstHand(10);
        game.progressCount = 3;
        game.chips = 54321;
        game.itemCounts[5] = 2;
        // This key path ends at the main menu, and the values set above are written on the way
        // out.
        Emulator.key(Emulator.LEFT_SOFT, Emulator.UP, Emulator.FIRE, Emulator.LEFT_SOFT);
        Emulator.waitFor("the main menu", () -> Emulator.current() instanceof GameScreen);
        // Restarting with false keeps the records written above, and two FIRE presses lead to the
        // saved level's intro, state 5.
        Emulator.start(false);
        Emulator.key(Emulator.FIRE, Emulator.FIRE);
        Emulator.waitFor("the saved level's intro", () -> Emulator.current() instanceof MahjongCanvas
                && Emulator.state() == 5);
        game = Emulator.game();
        assertEquals(3, game.progressCount);
        assertEquals(54321, game.chips);
        assertEquals(2, game.itemCounts[5]);
        assertEquals(TextStrings.strings[17], Emulator.text());
        // With the saved flag but no records, play resumes from the start values.
        for (String store : new String[]{"level", "chips", "item"}) {
            // Only these three stores are removed, so whatever else marks the game as saved is
            // left in place.
            RecordStore.deleteRecordStore(store);
        }
        Emulator.start(false);
        Emulator.key(Emulator.FIRE, Emulator.FIRE);
        Emulator.waitFor("the first level's intro", () -> Emulator.current() instanceof MahjongCanvas
                && Emulator.state() == 5);
        // 100000 is the chip count that play starts from when the records are gone.
        assertEquals(100000, Emulator.game().chips);
        assertEquals(0, Emulator.game().itemCounts[5]);
    }

    @Test
    public void theHelpScreenSwitchStopsAndStartsTheGameMusic() {
        Mi mi = Emulator.newGame();
        Emulator.toFirstDeal(10);
        Emulator.dealFirstHand();
        assertEquals(Player.STARTED, MenuTest.music(mi).getState());
        // LEFT turns the switch off and also drops the player, so music(mi) is null rather than
        // merely stopped.
        Emulator.key(Emulator.LEFT_SOFT, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE, Emulator.LEFT);
        assertFalse(mi.settings.musicOn);
        assertNull(MenuTest.music(mi));
        Emulator.key(Emulator.RIGHT);
        assertTrue(mi.settings.musicOn);
        assertEquals(Player.STARTED, MenuTest.music(mi).getState());
    }

    @Test
    public void tilesLieOnTheTableOnePlacePerTile() {
        MahjongGame game = Emulator.playFirstHand(10);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("the drawn tile", () -> game.handSizeA == 14);
        short[] at = game.tileCoords;
        List<int[]> tiles = new ArrayList<int[]>();
        for (int i = 0; i < 13; i++) {
            // tileCoords holds x,y pairs, and each offset shifts a pair to the top-left corner of
            // a 15 by 20 tile box.
            tiles.add(new int[]{at[2 * i], at[2 * i + 1] - 60});
            tiles.add(new int[]{at[2 * (13 + i)] - 42, at[2 * (13 + i) + 1] - 7});
        }
        tiles.add(new int[]{at[2 * 26], at[2 * 26 + 1] - 60});
        tiles.add(new int[]{at[2 * 93] - 42, at[2 * 93 + 1] - 7});
        for (int i = 75; i <= 80; i++) {
            tiles.add(new int[]{at[2 * i], at[2 * i + 1] - 21});
        }
        assertEquals(26, game.handCoordsA[3][13]);
        for (int i = 0; i < tiles.size(); i++) {
            int[] a = tiles.get(i);
            // Each box must fit within 128 by 139: an x of 113 still fits, since 113 + 15 = 128.
            assertTrue("tile " + i, a[0] >= 0 && a[1] >= 0 && a[0] + 15 <= 128 && a[1] + 20 <= 139);
            for (int j = 0; j < i; j++) {
                int[] b = tiles.get(j);
                // Two boxes overlap only when the x gap is under 15 and the y gap is under 20;
                // checking against earlier tiles only tests each pair once.
                assertFalse("tiles " + j + " and " + i, Math.abs(a[0] - b[0]) < 15 && Math.abs(a[1] - b[1]) < 20);
            }
        }
    }
}
