/*
 * Covers the 百宝箱 opened with 0 during the first hand (state 103). LEFT_SOFT opens the money terms
 * (104), and 确定 at their end sends. With the test SMS connection unpaid, the send fails to state
 * 102 and the chips stay put. With it paid, it reaches state 101, adds 200000 chips and saves them
 * to the "chips" and "intrms" stores.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The 百宝箱 screens, opened with 0 during play. */
public class PurchaseTest {
    @Before
    public void paid() {
        GameScreen.buyStatus = 1;
    }

    @Test
    public void buyingMoneyFailsUnpaidAndOffersRetryAndBack() {
        MahjongGame game = toBox();
        Emulator.key(Emulator.DOWN);
        // DOWN moves the selection in the box, which the test sees as blinkPhase 1. UP puts it
        // back before the terms open.
        assertEquals((byte) 1, Emulator.get(MahjongCanvas.class, "blinkPhase"));
        Emulator.key(Emulator.UP);
        sendAtTheEnd();
        Emulator.waitFor("「发送失败」", () -> Emulator.state() == 102);
        assertEquals(100000, game.chips);
        Emulator.key(Emulator.LEFT_SOFT);
        assertEquals(104, Emulator.state());
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(103, Emulator.state());
        // 200000 more would pass 9999999, so 购买金钱 now leads to state 119 instead of the terms.
        game.chips = 9999999 - 199999;
        Emulator.key(Emulator.LEFT_SOFT);
        assertEquals(119, Emulator.state());
        Emulator.key(Emulator.RIGHT_SOFT, Emulator.DOWN, Emulator.LEFT_SOFT);
        Emulator.waitFor("the shop", () -> Emulator.state() == 6 && Emulator.subState() == 1);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitMessage(4);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitFor("play", () -> Emulator.state() == 6 && Emulator.subState() == 0);
    }

    @Test
    public void aPaidSendAddsChipsAndSaves() throws Exception {
        MahjongGame game = toBox();
        // Makes the test SMS connection report the send as delivered.
        org.microemu.cldc.sms.Connection.paid = true;
        sendAtTheEnd();
        Emulator.waitFor("「发送成功」", () -> Emulator.state() == 101);
        assertEquals(300000, game.chips);
        // The new total is saved as text in store "chips", one record.
        assertEquals("300000", AppStore.readStrings("chips", 1)[0]);
        RecordStore intrms = RecordStore.openRecordStore("intrms", false);
        assertEquals(1, intrms.getRecord(1)[0]);
        intrms.closeRecordStore();
        Emulator.key(Emulator.LEFT_SOFT);
        assertEquals(103, Emulator.state());
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitFor("play", () -> Emulator.state() == 6);
    }

    private static MahjongGame toBox() {
        MahjongGame game = Emulator.playFirstHand(10);
        Emulator.key('0');
        assertEquals(103, Emulator.state());
        return game;
    }

    /** Scrolls the terms to their end, where 确定 sends. */
    private static void sendAtTheEnd() {
        Emulator.key(Emulator.LEFT_SOFT);
        assertEquals(104, Emulator.state());
        // Twelve downs carry the terms to their end, where 确定 is taken as send.
        for (int i = 0; i < 12; i++) {
            Emulator.key(Emulator.DOWN);
        }
        Emulator.key(Emulator.LEFT_SOFT);
    }
}
