import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs Mi in MicroEmulator's headless device, with its record stores in a folder of
 * the test's own, sends keys the way the device does and reads the game's fields.
 */
final class Emulator {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int STAR = Canvas.KEY_STAR, POUND = Canvas.KEY_POUND;

    private Emulator() {
    }

    private static File home;

    /** Starts Mi; fresh clears the record stores that the last start left. */
    static Mi start(boolean fresh) {
        stopGame();
        if (home == null) {
            try {
                home = java.nio.file.Files.createTempDirectory("mahjong").toFile();
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            System.setProperty("user.home", home.getAbsolutePath());
        }
        if (fresh) {
            delete(new File(home, ".microemulator"));
        }
        Headless.main(new String[]{"--rms", "file", "--appclassloader", "system", "Mi"});
        waitFor("the menu", () -> MIDletBridge.getCurrentMIDlet() instanceof Mi && current() instanceof GameScreen);
        return (Mi) MIDletBridge.getCurrentMIDlet();
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }

    /** Ends the game that a test left running, by the program's own way back to the menu. */
    static void stopGame() {
        if (MIDletBridge.getCurrentMIDlet() instanceof Mi && current() instanceof MahjongCanvas) {
            set(current(), "gameThread", null);
            ((Mi) MIDletBridge.getCurrentMIDlet()).showMenu();
            pause(500);
        }
    }

    /** Starts a fresh program and chooses 开始游戏 from the menu. */
    static Mi newGame() {
        Mi mi = start(true);
        key(FIRE, FIRE);
        waitFor("the game canvas", () -> current() instanceof MahjongCanvas);
        return mi;
    }

    /** From the story: the level intro, the table, the stake, the taunts and 第一局, up to message 4. */
    static void toFirstDeal(int stake) {
        waitFor("the story", () -> state() == 3);
        key(FIRE);
        waitFor("the level intro", () -> state() == 5);
        key(FIRE);
        waitMessage(1);
        for (char c : Integer.toString(stake).toCharArray()) {
            key(c);
        }
        key(LEFT_SOFT);
        waitMessage(4);
    }

    /** Deals the first hand and waits for the player's first draw. */
    static MahjongGame dealFirstHand() {
        key(RIGHT_SOFT);
        MahjongGame game = game();
        waitFor("the player's draw", () -> state() == 6 && game.currentSeat == 0 && game.pendingAction == 5);
        return game;
    }

    /** A new game up to the player's first draw, at the given stake. */
    static MahjongGame playFirstHand(int stake) {
        newGame();
        toFirstDeal(stake);
        return dealFirstHand();
    }

    /** Ends the hand as a drawn game, answers 否 to the upload prompt that follows and waits for the shop. */
    static void toShop(MahjongGame game) {
        runOutWall(game);
        waitFor("the upload prompt", () -> state() == 66);
        key(RIGHT_SOFT);
        waitFor("the shop", () -> state() == 6 && subState() == 1);
    }

    /** Ends the hand under way as a drawn game: the wall runs out after two more discards. */
    static void runOutWall(MahjongGame game) {
        game.wallPos = 132;
        key(FIRE, FIRE);
        waitMessage(12);
    }

    static int message() {
        return game().messageCodes[((Number) get(canvas(), "messageIndex")).intValue()];
    }

    static void waitMessage(int code) {
        waitFor("message " + code, () -> state() == 7 && message() == code);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
    }

    static Displayable current() {
        DisplayAccess d = display();
        return d == null ? null : d.getCurrent();
    }

    static void key(int... codes) {
        for (int code : codes) {
            display().keyPressed(code);
            display().keyReleased(code);
            // The device hands keys to the canvas on its event thread, in order: wait for them,
            // unless the key ended the MIDlet and its event thread with it.
            java.util.concurrent.CountDownLatch handled = new java.util.concurrent.CountDownLatch(1);
            display().getDisplay().callSerially(handled::countDown);
            waitFor("the device to hand on key " + code, () -> handled.getCount() == 0 || get(Mi.class, "instance") == null);
            pause(120);
        }
    }

    static MahjongCanvas canvas() {
        return (MahjongCanvas) current();
    }

    static MahjongGame game() {
        return MahjongCanvas.getPlayer(canvas());
    }

    static int state() {
        return ((Number) get(MahjongCanvas.class, "state")).intValue();
    }

    static int subState() {
        return ((Number) get(canvas(), "subState")).intValue();
    }

    /** The text of the message or screen on show. */
    static String text() {
        return new String((char[]) get(canvas(), "textChars"));
    }

    static void waitMainMenu() {
        waitFor("the main menu", () -> current() instanceof GameScreen && GameScreen.screenState == 4);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static void waitFor(String what, Check check) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try {
                if (check.ok() && settled()) {
                    return;
                }
            } catch (Exception ignored) {
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pause(50);
        }
    }

    /**
     * False while a thread of the game is between a change of state and the set-up of the new
     * screen: updateState sets the state before it collects garbage and runs initScreen.
     */
    private static boolean settled() {
        for (StackTraceElement[] trace : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : trace) {
                if (frame.getClassName().equals("MahjongCanvas") && (frame.getMethodName().equals("updateState")
                        || frame.getMethodName().equals("initScreen") || frame.getMethodName().equals("runMessageScript"))) {
                    return false;
                }
            }
        }
        return true;
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Object get(Object target, String name) {
        try {
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object target, String name) {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }
}
