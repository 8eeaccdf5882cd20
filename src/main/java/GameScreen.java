/*
 * Runs the launch and menu screens that the program starts on and comes back to, drawn on a 128 by
 * 160 layout. keyPressed changes screenState, cursor or scrollY and repaints, and paint draws
 * whatever those fields now hold. The help, about and trial-end screens share one scrolling view
 * of wrappedLines, filled by show(). Being shown restarts track 0 of the music, and being hidden
 * saves the music switch as the only record of store "Config".
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The menu canvas, the program's way in and out. screenState 0 is the music switch at launch, 4 the
 * main menu, 5 the help, 6 the about screen and 100 the text shown when the trial has ended. The
 * static fields are shared with MahjongCanvas, which counts the trial and switches screens here.
 */
public final class GameScreen extends Canvas {
    /**
     * Used for every string drawn here, and its height is the step for both scrolling and line
     * spacing.
     */
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * choose() wraps this to 120 pixels with MahjongCanvas.wrapText, breaking at '\n', so "游戏帮助"
     * becomes the first line.
     */
    public static String helpText = "游戏帮助\n"
            + "方向键或２、４、６、８键移动选框，上、下键跳一行。\n"
            + "确定键或５键摸牌、出牌。\n"
            + "＊键：吃、碰、杠、听、胡。\n"
            + "＃键或右软键：使用宝物。\n"
            + "０键：百宝箱，购买金钱或道具。\n"
            + "左软键：指令选单。\n"
            + "在这里按左、右键开关音乐。";

    /** [0] the trial has ended, [2] the money-purchase terms; '|' breaks lines. */
    public static String[] texts = {
        "试玩已结束。|感谢您的试玩！",
        "",
        "「购买金钱」|发送一条短信，|即可获得200000金钱。|按确定键发送，|按返回键取消。"
    };

    /** Frames of play so far, the trial's length, and below 0 while the game is unpaid. */
    public static int countdown = 0;
    public static int buyLimit = 900;
    /**
     * Starts at -1. The tests set it to 1 before games long enough to reach the buyLimit.
     */
    public static int buyStatus = -1;

    public static int screenState;
    /**
     * The lines on show in every state other than 0 and 4. show() replaces them and resets
     * scrollY.
     */
    public static String[] wrappedLines;
    /**
     * Always between -(wrappedLines.length × line height) and 0. For example, 8 lines of height 12
     * give a floor of -96.
     */
    public static int scrollY;

    /**
     * The order must match the cases in choose(): index 0 starts a game and index 3 quits.
     */
    private static final String[] MENU = {"开始游戏", "帮助", "关于", "退出"};

    private Mi app;
    /**
     * Stays in 0..3 because both moves wrap modulo MENU.length.
     */
    private int cursor;

    public GameScreen(Mi app, int mode) {
        setFullScreenMode(true);
        this.app = app;
        // Only mode 0 asks about music first. Any other mode opens straight onto the menu.
        screenState = (mode == 0) ? 0 : 4;
        loadImages();
    }

    public final void loadImages() {
        this.app.loadImages();
    }

    protected void showNotify() {
        // playMusic closes any player it already holds, so showing the canvas again does not stack
        // a second track.
        this.app.settings.playMusic(0);
    }

    protected void hideNotify() {
        // On the next start this record is read as entries-style text, "1" or "0". MenuTest reads
        // "0" back after music was turned off.
        AppStore.writeStrings(new String[]{this.app.settings.musicOn ? "1" : "0"}, 1, "Config");
    }

    protected void keyPressed(int keyCode) {
        // -5 is FIRE and -6 the left soft key. -7, the right soft key, means back here.
        boolean confirm = keyCode == -5 || keyCode == -6 || keyCode == KEY_NUM5;
        switch (screenState) {
            case 0:
                // Left, right, 4 and 6 all toggle the switch. playMusic(0) then starts the track,
                // or closes it and leaves no player when the switch is off.
                if (keyCode == -3 || keyCode == -4 || keyCode == KEY_NUM4 || keyCode == KEY_NUM6) {
                    this.app.settings.musicOn = !this.app.settings.musicOn;
                    this.app.settings.playMusic(0);
                } else if (confirm) {
                    screenState = 4;
                }
                break;
            case 4:
                if (keyCode == -1 || keyCode == KEY_NUM2) {
                    // Moving up from 0 gives (0 + 4 - 1) % 4 = 3, so the cursor wraps to 退出.
                    this.cursor = (this.cursor + MENU.length - 1) % MENU.length;
                } else if (keyCode == -2 || keyCode == KEY_NUM8) {
                    this.cursor = (this.cursor + 1) % MENU.length;
                } else if (confirm) {
                    choose();
                    // Returns without repainting, because choose() may leave this canvas or quit,
                    // and show() repaints by itself.
                    return;
                }
                break;
            default:
                if (keyCode == -1 || keyCode == KEY_NUM2) {
                    scrollY = Math.min(0, scrollY + smallFont.getHeight());
                } else if (keyCode == -2 || keyCode == KEY_NUM8) {
                    // Each press scrolls up one line height and stops at the floor, so the text
                    // cannot run off without limit.
                    scrollY = Math.max(-wrappedLines.length * smallFont.getHeight(), scrollY - smallFont.getHeight());
                } else if (keyCode == -7) {
                    // Only the right soft key leaves help, about or the trial text, and every one
                    // of them goes back to the main menu.
                    screenState = 4;
                }
                break;
        }
        repaint();
    }

    private void choose() {
        switch (this.cursor) {
            case 0:
                this.app.startGame(0);
                break;
            case 1:
                show(5, MahjongCanvas.wrapText(helpText, 120, smallFont, '\n'));
                break;
            case 2:
                String[] about = new String[4];
                // The about screen is entries 8 to 11. MenuTest checks the first and the last of
                // them.
                System.arraycopy(this.app.settings.entries, 8, about, 0, 4);
                show(6, about);
                break;
            default:
                Mi.quit();
        }
    }

    private void show(int screen, String[] lines) {
        wrappedLines = lines;
        scrollY = 0;
        screenState = screen;
        repaint();
    }

    protected void paint(Graphics g) {
        // The clip is reset before clearing, because the text branch narrows it.
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (this.app.dialogBackground != null) {
            // Anchor 20 is TOP|LEFT in Graphics. Anchor 17, used below, is TOP|HCENTER around x
            // 64.
            g.drawImage(this.app.dialogBackground, 0, 0, 20);
        }
        g.setFont(smallFont);
        g.setColor(0xFFFFFF);
        int h = smallFont.getHeight();
        switch (screenState) {
            case 0:
                g.drawString(this.app.settings.entries[0], 64, 60, 17);
                g.drawString(this.app.settings.musicOn ? "< 开 >" : "< 关 >", 64, 60 + h + 4, 17);
                g.drawString("确定", 0, 160, 36);
                break;
            case 4:
                for (int i = 0; i < MENU.length; i++) {
                    // Rows start at y 40, one line height plus 6 apart.
                    g.drawString(MENU[i], 64, 40 + i * (h + 6), 17);
                }
                if (this.app.optionIcon != null) {
                    // Anchor 6 is VCENTER|LEFT, so the icon sits level with the middle of the
                    // selected row.
                    g.drawImage(this.app.optionIcon, 30, 40 + this.cursor * (h + 6) + h / 2, 6);
                }
                g.drawString("确定", 0, 160, 36);
                break;
            default:
                // Keeps scrolled text above the bottom row, which holds the 返回 label.
                g.setClip(0, 0, 128, 160 - h - 4);
                for (int i = 0; i < wrappedLines.length; i++) {
                    g.drawString(wrappedLines[i], 64, 5 + scrollY + i * h, 17);
                }
                g.setClip(0, 0, 128, 160);
                // Anchor 40 is BOTTOM|RIGHT, which puts the label over the right soft key that
                // goes back.
                g.drawString("返回", 128, 160, 40);
                break;
        }
    }
}
