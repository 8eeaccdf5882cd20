import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** MahjongGame's rules for ending a hand, on hands set up by the test. */
public class RulesTest {
    private MahjongGame game;
    private GameState[] hands;
    private short[] wall;

    @Before
    public void deal() {
        game = new MahjongGame(new AppStore(new String[0]).tilePlaces());
        game.reset();
        game.resetRound();
        game.dealRound();
        game.stake = 10;
        game.wallPos = 40;
        hands = (GameState[]) Emulator.get(game, "hands");
        wall = (short[]) Emulator.get(game, "tileWall");
    }

    private void seat(int seat, int... tiles) {
        for (int i = 0; i < tiles.length; i++) {
            hands[seat].tiles[i] = (short) tiles[i];
        }
        hands[seat].tileCount = (byte) tiles.length;
        hands[seat].meldTileCount = 0;
        game.currentSeat = (byte) seat;
        Emulator.set(game, "actionStep", (byte) 0);
    }

    @Test
    public void sevenPairsWinOnTheDrawAndChipsStopAtTheCap() {
        seat(0, (short) 0, (short) 0, (short) 5, (short) 5, (short) 10, (short) 10, (short) 15, (short) 15,
                (short) 20, (short) 20, (short) 27, (short) 27, (short) 33);
        ((short[]) Emulator.get(game, "tileWall"))[41] = 33;
        game.chips = 9999990;
        game.handleAction((byte) 5, (short) 0);
        assertEquals(0, game.wallPos);
        assertEquals(17, game.messageCodes[0]);
        assertEquals(1, game.handCount);
        assertEquals(9999999, game.chips);
        boolean sevenPairs = false;
        for (int i = 0; i < game.yakuCount; i++) {
            sevenPairs |= game.yakuList[i] == 23;
        }
        assertEquals(true, sevenPairs);
    }

    @Test
    public void aClaimedDiscardWinsOnlyWhenItCompletesTheHand() {
        seat(0, (short) 3, (short) 4, (short) 5, (short) 12, (short) 13, (short) 14, (short) 21, (short) 22,
                (short) 23, (short) 30, (short) 30, (short) 30, (short) 31);
        Emulator.set(game, "currentTile", (short) 32);
        game.handleAction((byte) 4, (short) 0);
        assertEquals(13, hands[0].tileCount);
        assertEquals(40, game.wallPos);
        Emulator.set(game, "currentTile", (short) 31);
        game.handleAction((byte) 4, (short) 0);
        assertEquals(0, game.wallPos);
        assertEquals(16, game.messageCodes[0]);
        assertEquals(100000 + game.scoreDelta, game.chips);
    }

    @Test
    public void theOpponentLosesItsDiscardWinToTheBedazzlingItemOnce() {
        game.itemCounts[5] = 1;
        assertEquals(1, game.performAction(2, 5));
        seat(1, (short) 3, (short) 4, (short) 5, (short) 12, (short) 13, (short) 14, (short) 21, (short) 22,
                (short) 23, (short) 30, (short) 30, (short) 30, (short) 31);
        Emulator.set(game, "currentTile", (short) 31);
        game.handleAction((byte) 4, (short) 0);
        assertEquals(40, game.wallPos);
        game.handleAction((byte) 4, (short) 0);
        assertEquals(0, game.wallPos);
        assertEquals(100000 - game.scoreDelta, game.chips);
    }

    @Test
    public void fourGroupsAcrossTwoSuitsOfFiveOrMoreWinOnTheDraw() {
        seat(0, 0, 0, 0, 2, 3, 4, 7, 7, 7, 9, 9, 10, 10);
        wall[41] = 10;
        game.handleAction((byte) 5, (short) 0);
        assertEquals(17, game.messageCodes[0]);
    }

    @Test
    public void aFourOfAKindTakesAReplacementDrawAndThenADiscard() {
        // A drawn fourth tile joins the triplet among the melds and leaves the hand.
        seat(0, 0, 1, 2, 9, 10, 11, 18, 19, 20, 33);
        System.arraycopy(new short[]{5, 5, 5, -1}, 0, hands[0].melds, 0, 4);
        hands[0].meldTileCount = 4;
        wall[41] = 5;
        game.handleAction((byte) 5, (short) 0);
        game.handleAction((byte) 2, (short) 0);
        assertEquals(10, hands[0].tileCount);
        assertEquals(5, hands[0].melds[3]);
        // A claimed fourth tile at the end of the wall: the replacement draw passes slot 134, and
        // the discard after it ends the hand.
        seat(0, 5, 5, 5, 0, 1, 2, 9, 10, 11, 18, 19, 20, 33);
        game.wallPos = 134;
        wall[135] = 30;
        Emulator.set(game, "currentTile", (short) 5);
        game.handleAction((byte) 2, (short) 0);
        assertEquals(10, hands[0].tileCount);
        game.handleAction((byte) 5, (short) 0);
        assertEquals(135, game.wallPos);
        assertEquals(6, game.pendingAction);
        game.handleAction((byte) 6, (short) 10);
        assertEquals(0, game.wallPos);
        assertEquals(12, game.messageCodes[0]);
        // Four in hand after a draw: the same replacement draw and discard.
        seat(0, 5, 5, 5, 0, 1, 2, 9, 10, 11, 18, 19, 20, 33);
        game.wallPos = 40;
        wall[41] = 5;
        wall[42] = 30;
        game.handleAction((byte) 5, (short) 0);
        game.handleAction((byte) 2, (short) 0);
        game.handleAction((byte) 5, (short) 0);
        assertEquals(0, game.currentSeat);
        assertEquals(6, game.pendingAction);
        assertEquals(11, hands[0].tileCount);
    }

    @Test
    public void theLuckyItemWaitsForAWaitAndThenDrawsIt() {
        // Honors two apart are no wait, so this hand cannot declare 听.
        seat(0, 0, 1, 2, 9, 10, 11, 18, 19, 20, 31, 31, 27, 29);
        game.handleAction((byte) 3, (short) 0);
        assertEquals(0, game.tingFlag);
        // The flag as the special deal sets it: the item is taken, and a draw with no wait is plain.
        game.tingFlag = 1;
        game.itemCounts[1] = 1;
        assertEquals(1, game.performAction(2, 1));
        wall[41] = 33;
        game.handleAction((byte) 5, (short) 0);
        assertEquals(33, hands[0].tiles[13]);
        // 16 and 17 wait on 15 at the top of the suit: the next draw brings it from down the wall.
        seat(0, 0, 1, 2, 28, 28, 28, 30, 30, 30, 27, 27, 16, 17);
        wall[42] = 33;
        wall[100] = 15;
        game.handleAction((byte) 5, (short) 0);
        assertEquals(17, game.messageCodes[0]);
    }

    @Test
    public void theOpponentDiscardsALoneTileAfterItsDraw() {
        // The drawn 2 lies unsorted at the end of the hand; the discard is a lone 20 or 27.
        seat(1, 2, 2, 5, 6, 7, 16, 16, 16, 20, 23, 23, 23, 27);
        wall[41] = 2;
        game.handleAction((byte) 5, (short) 0);
        game.chooseDiscard();
        short discard = ((Number) Emulator.get(game, "currentTile")).shortValue();
        assertTrue("discarded " + discard, discard == 20 || discard == 27);
    }
}
