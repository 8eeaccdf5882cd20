/*
 * Plays whole stretches of a game through the emulated device: the story and stake entry, a hand
 * run to its end, a rigged self-drawn win and a rigged pong. It waits on the canvas's state and
 * message codes, and reads MahjongGame fields directly. rig() rewrites the player's hand and the
 * next tile on the wall through private fields, so the outcome does not rest on the shuffle.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/** A new game, a hand, a win and the call menu, played through Mi and MahjongCanvas. */
public class PlayTest {
    @Before
    public void paid() {
        // The trial would stop play after 900 frames; these tests play longer.
        GameScreen.buyStatus = 1;
    }

    @Test
    public void newGameShowsStoryIntroStakeTauntsAndFirstHand() {
        Emulator.newGame();
        // textScroll goes above 0 only once the story text has begun to move.
        Emulator.waitFor("the story to scroll", () -> Emulator.state() == 3
                && ((Number) Emulator.get(Emulator.canvas(), "textScroll")).intValue() > 0);
        Emulator.key(Emulator.FIRE);
        // The intro text scrolls up from the bottom, so textYStart falling under 150 shows that it
        // is moving.
        Emulator.waitFor("the intro to scroll", () -> Emulator.state() == 5
                && ((Number) Emulator.get(Emulator.canvas(), "textYStart")).intValue() < 150);
        assertEquals(0, Emulator.game().progressCount);
        Emulator.key(Emulator.FIRE);
        Emulator.waitMessage(1);
        // These keys do not set a stake: message 1 stays on show. A single 5 confirmed with
        // LEFT_SOFT then sets the stake to 5.
        Emulator.key('1', '2', Emulator.RIGHT_SOFT, '0', Emulator.LEFT_SOFT);
        assertEquals(1, Emulator.message());
        Emulator.key('5', Emulator.LEFT_SOFT);
        assertEquals(5, Emulator.game().stake);
        // Messages 40 and 41 are the taunts, and 20 announces the first hand and its dealer.
        Emulator.waitMessage(40);
        Emulator.waitMessage(41);
        Emulator.waitMessage(20);
        String text = Emulator.text();
        assertTrue(text, text.startsWith("第一局") && text.contains("做庄"));
        Emulator.waitMessage(4);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the deal", () -> Emulator.state() == 6 && Emulator.game().wallPos >= 25);
    }

    @Test
    public void aHandIsDrawnAndDiscardedToItsEnd() {
        Emulator.newGame();
        Emulator.toFirstDeal(10);
        Emulator.key(Emulator.RIGHT_SOFT);
        MahjongGame game = Emulator.game();
        // The opponent starts the even hand: it has drawn and discarded by itself.
        Emulator.waitFor("the player's draw", () -> Emulator.state() == 6 && game.currentSeat == 0
                && game.pendingAction == 5);
        assertEquals(1, game.discardCount);
        Emulator.key(Emulator.FIRE);
        assertEquals(6, game.pendingAction);
        assertEquals(14, game.handSizeA);
        // Pairs of key and the cursor expected after it. Right goes from 0 to 1, up from 1 to 8,
        // left from 8 to 7 and down from 7 to 0. The keys 6, 4, 2 and 8 then repeat the same moves
        // as the arrows.
        int[] moves = {Emulator.RIGHT, 1, Emulator.UP, 8, Emulator.LEFT, 7, Emulator.DOWN, 0, '6', 1, '4', 0, '2', 7, '8', 0};
        for (int i = 0; i < moves.length; i += 2) {
            Emulator.key(moves[i]);
            assertEquals(moves[i + 1], Emulator.get(Emulator.canvas(), "cursor"));
        }
        int wall = game.wallPos;
        Emulator.key(Emulator.FIRE);
        // wallPos rises as tiles are drawn and is 0 once the hand is over, so either condition
        // means play has moved on.
        Emulator.waitFor("the opponent's turn to pass", () -> game.wallPos > wall && game.currentSeat == 0
                || game.wallPos == 0);
        // FIRE draws or discards whenever it is the player's turn and the opponent is not
        // thinking, until the hand ends.
        while (game.wallPos != 0) {
            if (Emulator.state() == 6 && game.currentSeat == 0 && game.thinking == 0) {
                Emulator.key(Emulator.FIRE);
            }
            Emulator.pause(30);
        }
        Emulator.waitFor("the end of the hand", () -> Emulator.state() == 7);
        int code = Emulator.message();
        // Code 12 is a drawn hand, so the chips stay at 100000. For a win, 46 takes scoreDelta
        // away and 16 or 17 add it. The stake of 10 makes every delta a multiple of 10.
        if (code == 12) {
            assertEquals(100000, game.chips);
        } else {
            assertTrue("winner's message " + code, code == 16 || code == 17 || code == 46);
            assertEquals(100000 + (code == 46 ? -1 : 1) * game.scoreDelta, game.chips);
            assertEquals(0, game.scoreDelta % 10);
        }
        assertEquals(1, game.handCount);
    }

    @Test
    public void aSelfDrawnWinShowsPictureYakuAndWinnings() throws Exception {
        MahjongGame game = Emulator.playFirstHand(7);
        // Waiting on the red dragon, which the wall gives next, past the first draws.
        game.wallPos = 60;
        // The four sets are already complete, so a second 31 completes the hand.
        rig(game, new short[]{3, 4, 5, 12, 13, 14, 21, 22, 23, 30, 30, 30, 31}, (short) 31);
        Emulator.key(Emulator.FIRE);
        Emulator.waitMessage(17);
        assertEquals(0, game.wallPos);
        Emulator.waitMessage(26);
        String yaku = Emulator.text();
        assertTrue(yaku, yaku.length() > 16);
        // The yaku text pages forward on its own. The wait ends when textPos is within 8
        // characters of the end.
        Emulator.waitFor("the last page of the yaku", () -> Emulator.message() == 26
                && ((Number) Emulator.get(Emulator.canvas(), "textPos")).intValue() + 8 >= yaku.length());
        int points = 0;
        for (int i = 0; i < game.yakuCount; i++) {
            int y = game.yakuList[i];
            assertTrue(yaku, yaku.contains(TextStrings.strings[59 + y]));
            // Points by yaku index: 0–12 give 13, 13–14 give 8, 15–18 give 4, 19–26 give 2 and any
            // other gives 1. At stake 7, one 4-point yaku and one 1-point yaku would give 35.
            points += y <= 12 ? 13 : y <= 14 ? 8 : y <= 18 ? 4 : y <= 26 ? 2 : 1;
        }
        assertTrue(points > 0);
        assertEquals(points * 7, game.scoreDelta);
        assertEquals(100000 + points * 7, game.chips);
        Emulator.waitMessage(27);
        String won = Emulator.text();
        assertTrue(won, won.startsWith("赢得") && won.endsWith("元"));
    }

    @Test
    public void theCallMenuPongsTheOpponentsDiscard() throws Exception {
        MahjongGame game = Emulator.playFirstHand(10);
        // The tile the opponent has just discarded, which the player can now call.
        short discard = ((Number) Emulator.get(game, "currentTile")).shortValue();
        short[] hand = {discard, discard, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Fills the other 11 slots with kinds 0, 3, 6 and so on, skipping the discard. For a
        // discard of 6 that gives 0, 3, 9, 12, …, 33, so only the pair can match the discard.
        for (int i = 2, kind = 0; i < 13; kind += 3) {
            if (kind != discard) {
                hand[i++] = (short) kind;
            }
        }
        rig(game, hand, (short) 0);
        // STAR opens the call menu (state 8) and a second STAR closes it. STAR, DOWN and FIRE then
        // choose the entry below the first one.
        Emulator.key(Emulator.STAR);
        assertEquals(8, Emulator.state());
        Emulator.key(Emulator.STAR);
        assertEquals(6, Emulator.state());
        Emulator.key(Emulator.STAR, Emulator.DOWN, Emulator.FIRE);
        Emulator.waitMessage(23);
        assertEquals(6, game.pendingAction);
        // The two matching tiles leave the 13-tile hand, which then waits for a discard
        // (pendingAction 6).
        assertEquals(11, game.handSizeA);
        Object[] hands = (Object[]) Emulator.get(game, "hands");
        assertEquals(4, ((GameState) hands[0]).meldTileCount);
    }

    /** Gives the player a sorted hand of 13 and puts next on the wall as the next draw. */
    static void rig(MahjongGame game, short[] hand, short next) throws Exception {
        // The hand is sorted before it is copied in, as the player's tiles are kept.
        java.util.Arrays.sort(hand);
        GameState seat = ((GameState[]) Emulator.get(game, "hands"))[0];
        System.arraycopy(hand, 0, seat.tiles, 0, 13);
        seat.tileCount = 13;
        // No melds, so all 13 tiles are in the open hand.
        seat.meldTileCount = 0;
        ((short[]) Emulator.get(game, "tileWall"))[game.wallPos + 1] = next;
    }
}
