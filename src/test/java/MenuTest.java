/*
 * Drives the menu canvas through the emulated device with Emulator, then reads GameScreen's static
 * fields, its private cursor and the AppStore music player by reflection. Each test starts its own
 * program. start(true) clears the saved stores, while the exit test restarts with false so that
 * the saved music switch survives.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** The menu canvas: launch, music switch, menu, help, about, exit and the end of the trial. */
public class MenuTest {
    @Test
    public void launchShowsTheMusicSwitchThenTheMenu() {
        Mi mi = Emulator.start(true);
        assertEquals(0, GameScreen.screenState);
        assertTrue(mi.settings.musicOn);
        assertEquals(Player.STARTED, music(mi).getState());
        // Turning music off must also close the player and leave the field null, not merely pause
        // it.
        Emulator.key(Emulator.LEFT);
        assertFalse(mi.settings.musicOn);
        assertNull(music(mi));
        Emulator.key(Emulator.RIGHT);
        assertTrue(mi.settings.musicOn);
        assertEquals(Player.STARTED, music(mi).getState());
        Emulator.key(Emulator.FIRE);
        assertEquals(4, GameScreen.screenState);
        Emulator.key(Emulator.UP);
        // Up from the first entry wraps to the last entry, index 3.
        assertEquals(3, Emulator.get(Emulator.current(), "cursor"));
        Emulator.key(Emulator.DOWN);
        assertEquals(0, Emulator.get(Emulator.current(), "cursor"));
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("the story", () -> Emulator.current() instanceof MahjongCanvas && Emulator.state() == 3);
    }

    @Test
    public void helpAndAboutGoBackToTheMenu() {
        Emulator.start(true);
        // FIRE leaves the music switch, DOWN moves to 帮助 and FIRE opens the help.
        Emulator.key(Emulator.FIRE, Emulator.DOWN, Emulator.FIRE);
        assertEquals(5, GameScreen.screenState);
        assertEquals("游戏帮助", GameScreen.wrappedLines[0]);
        assertTrue(String.join("", GameScreen.wrappedLines).contains("０键：百宝箱"));
        Emulator.key(Emulator.DOWN);
        assertTrue(GameScreen.scrollY < 0);
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(4, GameScreen.screenState);
        // The cursor is still on 帮助 after going back, so one DOWN reaches 关于.
        Emulator.key(Emulator.DOWN, Emulator.FIRE);
        assertEquals(6, GameScreen.screenState);
        assertEquals(TextStrings.strings[8], GameScreen.wrappedLines[0]);
        assertEquals(TextStrings.strings[11], GameScreen.wrappedLines[3]);
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(4, GameScreen.screenState);
    }

    @Test
    public void exitEndsTheMidletAndTheMusicSwitchHoldsAcrossARestart() {
        Emulator.start(true);
        // LEFT turns music off, FIRE reaches the menu, UP wraps to 退出 and FIRE quits. Hiding the
        // canvas has stored "0" by then.
        Emulator.key(Emulator.LEFT, Emulator.FIRE, Emulator.UP, Emulator.FIRE);
        assertNull(Emulator.get(Mi.class, "instance"));
        assertEquals("0", AppStore.readStrings("Config", 3)[0]);
        Mi mi = Emulator.start(false);
        assertFalse(mi.settings.musicOn);
        assertNull(music(mi));
    }

    @Test
    public void theEndOfTheTrialStopsPlayAndEveryNewGame() {
        Emulator.newGame();
        // 20 frames short of the limit, so the trial runs out during the first deal.
        GameScreen.countdown = GameScreen.buyLimit - 20;
        Emulator.toFirstDeal(10);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the trial text", () -> Emulator.current() instanceof GameScreen
                && GameScreen.screenState == 100);
        assertEquals("试玩已结束。", GameScreen.wrappedLines[0]);
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(4, GameScreen.screenState);
        // The cursor is still on 开始游戏. A new game reaches the trial text again, which shows that
        // starting over does not give back the trial.
        Emulator.key(Emulator.FIRE);
        Emulator.toFirstDeal(10);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the trial text again", () -> Emulator.current() instanceof GameScreen
                && GameScreen.screenState == 100);
    }

    /**
     * The player field is private, so the test reads it by reflection.
     */
    static Player music(Mi mi) {
        return (Player) Emulator.get(mi.settings, "music");
    }
}
