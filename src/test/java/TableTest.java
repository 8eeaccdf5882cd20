/*
 * Plays the game through Emulator key presses and checks what items, the shop, the system menu,
 * level ends, running out of chips and the pause do to MahjongGame and the canvas state. Most
 * tests start from playFirstHand, or from newGame plus toFirstDeal. They then steer with soft keys
 * and wait on Emulator.state() or on message codes, since the game moves on by itself between
 * hands. Fields such as handCount, roundWins, chips and itemCounts are set directly to jump
 * straight to the case under test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** Items, the shop, the system menu, level ends, running out of money and the pause. */
public class TableTest {
    @Before
    public void paid() {
        GameScreen.buyStatus = 1;
    }

    @Test
    public void itemsWorkDuringAHandAndNotBetweenHands() {
        Emulator.newGame();
        Emulator.toFirstDeal(10);
        MahjongGame game = Emulator.game();
        // Two uses are stocked in slot 3 so that the refused attempt between hands can be told
        // apart from the later successful use, which leaves 1.
        game.itemCounts[3] = 2;
        game.itemCounts[4] = 1;
        // Between hands 透视眼 cannot be used: 无法使用, and the next hand is dealt.
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitFor("the item menu", () -> Emulator.state() == 8);
        Emulator.key(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.LEFT_SOFT);
        // Message 30 is the refusal, and the count staying at 2 shows no use was spent.
        Emulator.waitMessage(30);
        assertEquals(2, game.itemCounts[3]);
        // Items are tried again only once it is seat 0's turn with pendingAction 5, the draw.
        Emulator.waitFor("the player's draw", () -> Emulator.state() == 6 && game.currentSeat == 0
                && game.pendingAction == 5);
        // 透视眼 shows the opponent's tiles for about ten seconds.
        Emulator.key(Emulator.POUND, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.LEFT_SOFT);
        Emulator.waitMessage(21);
        // phase is 1 while the tiles are shown: it is still 1 after 8000 ms and then returns to 0,
        // which bounds the reveal from both sides.
        assertEquals(1, game.phase);
        assertEquals(1, game.itemCounts[3]);
        Emulator.pause(8000);
        assertEquals(1, game.phase);
        Emulator.waitFor("the reveal to end", () -> game.phase == 0);
        // 混乱手 deals both hands anew from the wall.
        Emulator.waitFor("the player's draw", () -> Emulator.state() == 6 && game.currentSeat == 0
                && game.pendingAction == 5);
        GameState[] hands = (GameState[]) Emulator.get(game, "hands");
        // The hands are copied because the redeal rewrites the same arrays in place.
        short[] mine = hands[0].tiles.clone();
        short[] theirs = hands[1].tiles.clone();
        Emulator.key(Emulator.RIGHT_SOFT, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN,
                Emulator.LEFT_SOFT);
        Emulator.waitMessage(21);
        assertEquals(0, game.itemCounts[4]);
        // The test asserts only that at least one hand changed, since a fresh deal could leave one
        // hand the same.
        assertFalse(Arrays.equals(mine, hands[0].tiles) && Arrays.equals(theirs, hands[1].tiles));
    }

    @Test
    public void theShopFollowsTheSecondHandAndSellsItems() {
        MahjongGame game = Emulator.playFirstHand(10);
        // With handCount 1, the hand just played counts as the second, after which the shop opens.
        game.handCount = 1;
        Emulator.toShop(game);
        // Six DOWNs and three UPs end on cursor 2 with selectOffset 1, so the list has scrolled
        // and the chosen item is 2 + 1 = 3, the one checked in itemCounts[3].
        Emulator.key(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN,
                Emulator.UP, Emulator.UP, Emulator.UP);
        assertEquals(2, Emulator.get(Emulator.canvas(), "cursor"));
        assertEquals(1, Emulator.get(Emulator.canvas(), "selectOffset"));
        Emulator.key(Emulator.FIRE);
        assertEquals(1, ((Number) Emulator.get(Emulator.canvas(), "dialogMode")).intValue());
        assertEquals(TextStrings.strings[101], Emulator.text());
        Emulator.key(Emulator.LEFT_SOFT);
        // The item costs 3000 chips, so 100000 becomes 97000.
        assertEquals(100000 - 3000, game.chips);
        assertEquals(1, game.itemCounts[3]);
        // 2999 is one chip short of the price, so the purchase is refused with message 29 and the
        // count stays at 1.
        game.chips = 2999;
        Emulator.key(Emulator.FIRE, Emulator.LEFT_SOFT);
        Emulator.waitMessage(29);
        assertEquals(1, game.itemCounts[3]);
        // After the refusal the upload prompt, state 66, appears; RIGHT_SOFT declines it and
        // returns to the shop.
        Emulator.waitFor("the upload prompt", () -> Emulator.state() == 66);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the shop again", () -> Emulator.state() == 6);
        Emulator.key(Emulator.RIGHT_SOFT);
        // Leaving the shop deals the third hand, whose intro text is checked before the game moves
        // on to message 4.
        Emulator.waitMessage(20);
        assertTrue(Emulator.text().startsWith("第三局"));
        Emulator.waitMessage(4);
    }

    @Test
    public void theSystemMenuShowsHelpAndSavesOnTheWayToTheMenu() throws Exception {
        Mi mi = Emulator.newGame();
        Emulator.toFirstDeal(10);
        MahjongGame game = Emulator.dealFirstHand();
        Emulator.key(Emulator.LEFT_SOFT);
        // LEFT_SOFT opens the system menu, state 8, and FIRE on its first entry returns to play.
        assertEquals(8, Emulator.state());
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("play", () -> Emulator.state() == 6);
        Emulator.key(Emulator.LEFT_SOFT, Emulator.DOWN, Emulator.FIRE);
        assertEquals(1, Emulator.state());
        Emulator.key(Emulator.DOWN);
        // The second entry is help, state 1, where one DOWN moves textScroll to 5.
        assertEquals(5, Emulator.get(Emulator.canvas(), "textScroll"));
        Emulator.key(Emulator.LEFT_SOFT);
        assertEquals(8, Emulator.state());
        Emulator.key(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        assertEquals(2, Emulator.state());
        assertTrue(mi.settings.musicOn);
        // RIGHT changes musicOn from true to false here, while in StoreTest LEFT does the same, so
        // either key flips the switch.
        Emulator.key(Emulator.RIGHT);
        assertFalse(mi.settings.musicOn);
        Emulator.key(Emulator.LEFT_SOFT, Emulator.UP, Emulator.FIRE);
        assertEquals(20, Emulator.state());
        // State 20 asks for confirmation; RIGHT_SOFT backs out to state 8, and FIRE enters it
        // again before LEFT_SOFT confirms.
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(8, Emulator.state());
        // Values set just before leaving are the ones the save must hold.
        game.chips = 123456;
        game.itemCounts[8] = 4;
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitMainMenu();
        // The records hold decimal strings: chips as one entry, items as 9 entries with slot 8 at
        // index 8, and level 0 for a progressCount of 0.
        assertEquals("123456", AppStore.readStrings("chips", 1)[0]);
        assertEquals("4", AppStore.readStrings("item", 9)[8]);
        assertEquals("0", AppStore.readStrings("level", 1)[0]);
        // After the save, the first byte of record 1 in intrms must be 1.
        RecordStore intrms = RecordStore.openRecordStore("intrms", false);
        assertEquals(1, intrms.getRecord(1)[0]);
        intrms.closeRecordStore();
    }

    @Test
    public void sixWinsInTenHandsOpenTheNextLevel() throws Exception {
        MahjongGame game = Emulator.playFirstHand(10);
        // handCount 9 with roundWins 6 makes the tenth hand end the level with six wins, and
        // leaving the shop then raises progressCount from 0 to 1.
        game.handCount = 9;
        Emulator.set(game, "roundWins", (byte) 6);
        Emulator.toShop(game);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the next level's intro", () -> Emulator.state() == 5
                && Emulator.get(Emulator.canvas(), "introImage") != null);
        assertEquals(1, game.progressCount);
    }

    @Test
    public void fewerWinsOfferRetryOrSaveAndTheLastLevelEnds() throws Exception {
        MahjongGame game = Emulator.playFirstHand(10);
        // Without roundWins set, the level ends with fewer wins, and message 3 offers a retry;
        // LEFT_SOFT replays the same level at progressCount 0.
        game.handCount = 9;
        Emulator.toShop(game);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitMessage(3);
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitFor("the same level's intro", () -> Emulator.state() == 5);
        assertEquals(0, game.progressCount);
        // The last level won: the ending, then the menu.
        game.progressCount = 9;
        Emulator.key(Emulator.FIRE);
        Emulator.waitMessage(1);
        Emulator.key('1', Emulator.LEFT_SOFT);
        Emulator.waitMessage(4);
        Emulator.dealFirstHand();
        game.handCount = 9;
        Emulator.set(game, "roundWins", (byte) 6);
        Emulator.toShop(game);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the ending", () -> Emulator.state() == 4);
        // The ending must scroll by itself, with textScroll above 0, before FIRE leaves it for the
        // main menu.
        Emulator.waitFor("the ending to scroll", () -> ((Number) Emulator.get(Emulator.canvas(), "textScroll")).intValue() > 0);
        Emulator.key(Emulator.FIRE);
        Emulator.waitMainMenu();
    }

    @Test
    public void outOfMoneyOffersAnotherGameOrTheMenu() {
        MahjongGame game = Emulator.playFirstHand(10);
        // With 0 chips, running out the wall gives message 31 and then message 2, and LEFT_SOFT
        // starts a new game at 100000 chips by the story screen, state 3.
        game.chips = 0;
        Emulator.runOutWall(game);
        Emulator.waitMessage(31);
        Emulator.waitMessage(2);
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitFor("the story", () -> Emulator.state() == 3);
        assertEquals(100000, Emulator.game().chips);
        Emulator.toFirstDeal(10);
        game = Emulator.dealFirstHand();
        // A negative count such as -5 brings the same offer, message 2, and RIGHT_SOFT takes the
        // menu instead.
        game.chips = -5;
        Emulator.runOutWall(game);
        Emulator.waitMessage(2);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitMainMenu();
    }

    @Test
    public void aCoveredGamePausesAndBackResumes() {
        Mi mi = Emulator.newGame();
        Emulator.toFirstDeal(10);
        Emulator.dealFirstHand();
        MahjongCanvas canvas = Emulator.canvas();
        // Making another Displayable current pauses the canvas. While paused, FIRE leaves
        // pendingAction at 5, and only after RIGHT_SOFT resumes does FIRE move it to 6.
        Display.getDisplay(mi).setCurrent(new Form("cover"));
        Emulator.waitFor("the pause", () -> (Boolean) Emulator.get(canvas, "paused"));
        Display.getDisplay(mi).setCurrent(canvas);
        Emulator.waitFor("the canvas", () -> Emulator.current() == canvas);
        Emulator.key(Emulator.FIRE);
        assertEquals(5, Emulator.game().pendingAction);
        Emulator.key(Emulator.RIGHT_SOFT);
        assertFalse((Boolean) Emulator.get(canvas, "paused"));
        Emulator.key(Emulator.FIRE);
        assertEquals(6, Emulator.game().pendingAction);
    }
}
