/*
 * Runs one mahjong play session on a 128x160 canvas as a state machine keyed on the static byte
 * state. keyPressed reacts to keys in the current state. run ticks every 100 ms to count timers,
 * auto-scroll text, move opponents and carry out a pending purchase send, and paint draws the
 * current state. A change of state goes through updateState, which frees the images of the state
 * being left and picks the next one, and then initScreen, which loads images and sets layout for
 * the new state; runMessageScript walks the queue of message codes held in player. Level, chips
 * and item counts are stored through AppStore, and a one-byte flag in the "intrms" record store
 * decides at construction whether those saved values are loaded.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The key thread (keyPressed), the game thread (run) and paint all read and change the same
 * fields, state above all, and initScreen is the only synchronized method. Every drawing position
 * is a fixed coordinate on the 128x160 screen.
 */
public final class MahjongCanvas
        extends Canvas
        implements Runnable
{
    /**
     * Holds the one-byte flag kept in the "intrms" record store. The constructor reads it and
     * turns any nonzero value into startMode 1, which makes updateState load the saved level,
     * chips and items. It is set to 1 and written before leaving for the menu from the quit dialog
     * or from message code 3, and after a successful purchase send.
     */
    private byte recordValue = 0;
    /**
     * Rewrites the flag as the only record of "intrms". Deleting the store first means the new
     * store's first record gets ID 1 under MIDP record numbering, which is the ID the constructor
     * reads back. A failed delete, as when the store does not exist yet, is ignored, and a failure
     * while writing is swallowed, so the caller gets no sign that the flag was not kept.
     */
    private void saveRecord() {
        // 保存 recordValue 到 RMS
        try {
            // 删除旧记录
            RecordStore.deleteRecordStore("intrms");
        } catch (RecordStoreException ignored) {}
        try {
            RecordStore rs = RecordStore.openRecordStore("intrms", true);
            byte[] data = new byte[1];
            data[0] = recordValue;
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }
    /**
     * Owner of this canvas. Code here reads its settings (text entries, music flag), its layout
     * values rowChars, pageRows, textAreaHeight and textAreaWidth, and its dialog images. It also
     * calls showMenu and menuCanvas.loadImages on it when the session ends.
     */
    private Mi app;
    /**
     * Game model. Its message queue (messageCodes, messageCount), turn fields (currentSeat,
     * pendingAction), tile layout arrays, chips and itemCounts drive what this canvas shows. State
     * 4 sets it to null when it tears the session down.
     */
    private MahjongGame player;
    /**
     * Its meaning depends on the state: a hand tile index at the table, or a row in a menu or shop
     * list. -1 marks that no menu should open: after state 7, updateState opens a menu only when
     * cursor is 0 or more. In the system menu, cursor values 1 to 3 pick the screen that opens
     * next.
     */
    private int cursor;            // 当前光标位置
    /**
     * Must be set before updateState is called from state 6 or 7, because updateState and
     * initScreen read it to choose which menu images to free and which to load.
     */
    private byte menuType;         // 菜单类型：1=叫牌菜单，2=系统菜单，3=道具菜单


    /**
     * run keeps looping only while the running thread is the one stored here, so setting this to
     * null ends the loop after the current tick.
     */
    private Thread gameThread;

    // 状态与帧计数
    private static byte state;
    /**
     * Chooses the screen inside state 6 and the background under later states: 0 is the table and
     * 1 the shop. It is copied from player.shopFlag, and the purchase screens set it back to 1
     * when they return to the shop.
     */
    private byte subState;
    /**
     * Counts 100 ms ticks for timed effects. At the table it resets after reaching 2, flipping the
     * draw arrow every third tick. In state 7 it resets after reaching 8, so an automatic message
     * stays for nine ticks, about 0.9 s.
     */
    private byte frameTick = 0;
    /**
     * Set by hideNotify. While true, run skips all timed work, paint shows only the pause screen,
     * and keyPressed ignores every key except -7, -22 and 22.
     */
    private boolean paused;
    /**
     * run calls repaint and serviceRepaints only when this is true; the constructor sets it once
     * the first screen has been set up.
     */
    private boolean repaintEnabled;


    /**
     * Level intro picture for progressCount 0 to 9. initScreen loads it in state 5, and
     * updateState releases it as soon as state 5 is left.
     */
    private Image   introImage = null;
    /**
     * Shop sub-mode: 0 moves the highlight through the item list, and 1 shows the chosen item's
     * price and description and waits for buy or back.
     */
    private byte dialogMode;
    private Image   bgImage = null;
    private Image   uiImage = null;
    /**
     * Nine tile sheets, filled in state 5; slot 8 is loaded from the face-down sheet. The
     * constructor allocates the array only if it is null, and state 4 drops it along with the
     * other images.
     */
    private Image[] tileImages = null;
    private Image   message1Image = null;
    private Image   buttonImage = null;
    private Image   pointImage = null;
    private Image   message2Image = null;
    /**
     * Characters of the text now on screen. Every text state and every message replaces it, and
     * paint reads it together with textPos, textScroll and textEnd, so those four must be set
     * together.
     */
    private char[]  textChars;
    /**
     * Selection on the state 103 screen: an even value highlights and picks the chip purchase, and
     * an odd value the second option. The wraps in keyPressed keep it between 0 and 100, so the
     * byte cast never overflows.
     */
    private static byte blinkPhase = 0;
    /**
     * Vertical text offset in pixels for the help screen (state 2) and the purchase text (state
     * 104). 0 is the top. scrollByKey moves it by one large font height per key and never raises
     * it above 0.
     */
    private int     scrollY;
    /**
     * While true, paint covers the whole screen with a sending notice. sendSms sets it for the
     * length of a send and clears it on every return path.
     */
    private static boolean  sending;
    /**
     * Scratch array for AppStore reads and writes, created here with nine slots. The results of
     * readStrings are stored in it, and a null result is checked before the array is used.
     */
    private String[] recordStrings = null;
    /**
     * Characters per message row. The message window shows two rows, so one message page is
     * textColumns << 1 = 8 characters.
     */
    private byte textColumns;
    /**
     * Columns and rows of the shop description grid, set to 4 and 2 when the shop opens; the
     * detail view scrolls by shopColumns characters.
     */
    private byte shopColumns;
    private int shopRows;
    private int messageHeight;
    private int messageWidth;
    private int offsetY;
    private int offsetX;
    private Image   drawTileImage = null;
    private Image   choiceTileImage = null;
    private Image   callImage = null;
    private Image   callIndexImage = null;
    private Image   tingImage = null;
    private Image   huImage = null;
    private Image   tieImage = null;
    private Image   selfDrawImage = null;
    private Image   numberImage = null;
    private Image   systemImage = null;
    private Image   systemIndexImage = null;
    private Image   shopImage = null;
    private Image   langItemImage = null;
    private Image   btItemMenuImage = null;
    private Image   itemIndexImage = null;
    private Image   buyImage = null;
    private Image   itemMenuImage = null;

    /**
     * Size of the shop description area, 80x40 for a 4x2 grid of 20 px characters. initScreen
     * centres it in a 117x73 region: (73-40)>>1 = 16 and (117-80)>>1 = 18.
     */
    private int menuWidth, menuHeight;
    private int menuOffsetY;
    private int menuOffsetX;
    /**
     * Height of the item menu's list window; 70 px holds five 14 px rows.
     */
    private int listHeight;
    /**
     * Reused builder for text composed from several entries. States 3, 4 and 7 set it to null when
     * they are left, so each user creates it again if it is null.
     */
    private StringBuffer textBuffer;
    /**
     * Left x of message and shop text rows. It is 12 + offsetX = 22 for most messages, a centred
     * value for one-row messages, and 7 + menuOffsetX = 25 in the shop detail view.
     */
    private int textX;
    /**
     * Extra drop for the first message row. One-row messages use 10 px so the single row sits in
     * the middle of the 40 px window; all others use 0.
     */
    private int textLineOffset;
    /**
     * y of the draw arrow at the table; run flips it between 97 and 96 so the arrow bobs by one
     * pixel.
     */
    private int arrowY;
    /**
     * Pixel position of the tile highlight. It comes from the tileCoords slot of the hand tile
     * under cursor and is refreshed after each key at the table.
     */
    private int cursorX;
    private int cursorYPos;
    /**
     * y at which paint draws the two dialog button strips under a 21 px clip at y 139, so each
     * value shows a different part of the strip. The values 118, 139, 97 and 76 are used.
     */
    private int leftBtnY;
    private int rightBtnY;
    private byte lastIndex;
    /**
     * Position of the highlight image in the call menu, the system menu and the shop list.
     */
    private int menuX;
    private int menuY;
    /**
     * Position of the music toggle picture in state 2: (30, 60) when music is on and (9, 81) when
     * it is off.
     */
    private int toggleX;
    private int toggleY;
    /**
     * y at which the shop's item name strip is drawn: 23 - 14 * selectOffset, so each step of the
     * offset scrolls the list by one 14 px row.
     */
    private int listY;
    /**
     * y that puts the chosen item's name row at y 9, inside the 14 px clip that starts at y 7 in
     * the detail view: 9 - 14 * index.
     */
    private int itemNameY;
    private int itemCursorY;
    /**
     * Scroll offset of the shop list. cursor stays in 0..5, and the offset only grows while cursor
     * + selectOffset is below 8, so the item index cursor + selectOffset runs from 0 to 8 over six
     * visible rows.
     */
    private int selectOffset;
    private int itemListY;
    /**
     * 0 starts a fresh session at the opening text (state 3). Any other value loads the saved
     * level, chips and items and goes to the level intro (state 5).
     */
    private int startMode;
    /**
     * Counts the calls to drawActivationScreen.
     */
    private int drawCount;


    /**
     * x positions at which numberImage is drawn, one per digit. The stake entry, the shop price
     * and the item menu counts all write it, so each screen recomputes it before drawing. It has
     * five slots once created here.
     */
    private int[] digitXs;

    /**
     * Index into player.messageCodes of the message being shown. When it equals
     * player.messageCount, runMessageScript ends the queue.
     */
    private byte messageIndex;
    /**
     * Stake typed at message code 1. Digits are appended only while the value is below 10000, so
     * it holds at most five digits, 99999 at most.
     */
    private int inputValue;
    private int itemOffset;
    private int itemCursor;
    /**
     * Digit counts of player.chips and of the chosen shop price; they bound the digit drawing
     * loops.
     */
    private int chipDigits;
    private int costDigits;
    /**
     * Ten digit positions for the chip total; run caps chips at 9999999, which has seven digits.
     */
    private int[] chipDigitXs;

    /**
     * Set by the key thread in state 104 when the purchase is confirmed. run picks it up on its
     * next tick and does the send there, so the key handler does not wait on the message
     * connection.
     */
    private static boolean checkPending;
    /**
     * True while a chip purchase started from the state 103 screen is under way. The result
     * screens 101 and 102 and the limit screen 119 use it to go back to 103 instead of to the
     * shop.
     */
    private static boolean payPending;
    /**
     * Cleared when state 103 is left with -7.
     */
    private static boolean confirmPending;
    /**
     * Step of the score upload screen, state 66: 0 asks, 1 shows success and 2 shows failure. It
     * is public and static, so code outside this class can set it; runMessageScript sets it to 0
     * when it opens the screen.
     */
    public static int uploadStep;
    /**
     * True only while sendSms runs; hideNotify neither pauses nor writes settings while it is set.
     */
    private static boolean smsBusy;


    /**
     * Row start index that paint uses as a scratch cursor while drawing. Paint ends by resetting
     * it to textScroll, and run copies textScroll into it after each auto-scroll step.
     */
    private int textPos;
    /**
     * Scratch y of the next row while paint draws. Afterwards it is reset to textYStart, or to 14
     * in state 1.
     */
    private int textY;
    /**
     * Index of the first character of the top visible row; keys or run move it by whole rows.
     */
    private int textScroll;
    /**
     * Upper limit for row starts, with a meaning that varies by screen. In state 1 and the shop
     * detail it is the last top row that still fills a page. In states 3 to 5 it is the last row
     * start plus one, and in messages it is a count of full pages.
     */
    private int textEnd;
    /**
     * Characters per page for auto-scrolling text; run stops scrolling once textPos + pageSize is
     * no longer below textEnd.
     */
    private int pageSize;
    /**
     * Rows are drawn in states 3 to 5 only while their y is at most this value; the text also
     * starts from this y.
     */
    private int textYEnd;
    /**
     * y of the top visible row during auto-scroll. run lowers it by one pixel per tick and resets
     * it when a row has passed.
     */
    private int textYStart;
    /**
     * Lines from the last wrapText call, used for the help screen, the shop description or the
     * purchase text. It is static, so drawing and key handling share one copy.
     */
    private static String[] wrappedLines;

    /**
     * Countdown in 100 ms ticks. -1 means idle. When it reaches 0, run calls
     * player.performAction(3, -1) once and sets it back to -1. Using item index 3 at the table
     * starts it at 100, about ten seconds.
     */
    private int delayTimer;

    /**
     * Loaded on the first call to drawActivationScreen.
     */
    private Image   triangleImage;

    /**
     * Number of lines the last wrapText call produced; scrollByKey uses it to stop scrolling down
     * past the end.
     */
    private static int pageLineCount;


    /**
     * Reads the saved flag, builds the game model and enters the first state, and only then starts
     * the game thread, so run's first tick finds a screen that is already set up.
     */
    public MahjongCanvas(Mi app, int launchMode) {
        super();
        // Full screen mode lets the fixed 128x160 layout cover the whole display.
        setFullScreenMode(true);

        try {
            // Opening without create makes a missing store throw, which is caught below and leaves
            // the flag at 0. An absent record 1 ends the same way, since the invalid record ID
            // exception is a RecordStoreException.
            RecordStore rs = RecordStore.openRecordStore("intrms", false);
            byte[] data = rs.getRecord(1);
            recordValue = data[0];
            rs.closeRecordStore();
            System.out.println(recordValue);
        } catch (RecordStoreException e) {
            recordValue = 0;
        }

        // Any nonzero flag gives mode 1; both branches print the flag in the same way.
        int cdkeyType;
        if (recordValue == 0) {
            cdkeyType = 0;
            System.out.println(new StringBuffer().append("CD::::").append(recordValue).toString());
        } else {
            cdkeyType = 1;
            System.out.println(new StringBuffer().append("CD::::").append(recordValue).toString());
        }
        String encodedValue = "WZ5M7lzhjIPhQoFHf89duHEvLXM=";
        String cdkey = "SERVICE_ID";
        int defaultChips = 710514;
        SmsSender.setKeyword(cdkey);
        this.app = app;
        this.startMode = cdkeyType;

        // Allocated only when null; the images themselves are loaded when state 5 is set up.
        if (this.tileImages == null) {
            this.tileImages = new Image[9];
        }
        // State 0 makes the updateState call below run its start-up case, which chooses state 3 or
        // state 5.
        state = 0;
        this.frameTick = 0;
        // -1 values mean that there is no hand cursor, no pending timer and no last index yet.
        this.cursor = -1;
        this.delayTimer = -1;
        this.lastIndex = -1;

        // 初始化游戏状态
        this.player = new MahjongGame(app.settings.tilePlaces());

        // shopFlag selects the opening sub-screen: 0 is the table and 1 is the shop.
        this.subState = this.player.shopFlag;
        this.paused = false;
        // Needs player and subState to be set first, because state 0 and the initScreen call it
        // ends with both read them.
        this.updateState();
        this.repaintEnabled = true;
        // 初始设置消息窗口的文字区域
        this.textColumns = 4;
        // 4 columns of 20-px characters give messageWidth 80 and messageHeight 40. The offsets
        // centre that area in a 100x50 frame: (50-40)>>1 = 5 and (100-80)>>1 = 10.
        this.messageWidth = this.textColumns * 20;
        this.messageHeight = 40;
        this.offsetY = (50 - this.messageHeight) >> 1;
        this.offsetX = (100 - this.messageWidth) >> 1;

        new CanvasWatchdog(this).start();

        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Leaves the current state and chooses the next one: it frees the images that only the old
     * state drew, sets state, runs the garbage collector and calls initScreen for the new state.
     * State 4 ends the session and returns before that point, and state 8 also returns early when
     * the quit dialog (state 20) is chosen. States 6 and 7 pick the next state from the game
     * model: a positive roundStarted, queued messages, or the last message code shown.
     */
    private void updateState() {
        switch (state) {
            case 0: {
                if (this.recordStrings == null) {
                    this.recordStrings = new String[9];
                }
                int lvl = 0;
                // Saved values are read only in mode 1; a read or parse error keeps the level at
                // 0.
                if (this.startMode > 0) {
                    try {
                        this.recordStrings = AppStore.readStrings("level", this.recordStrings.length);
                        if (this.recordStrings != null) {
                            lvl = Integer.parseInt(this.recordStrings[0]);
                        }
                    } catch (Exception ignored) {
                        // 忽略读取异常，使用默认值0
                    }
                }
                // A fresh session goes to state 3, the scrolling opening text, and reaches the
                // first level intro from there.
                if (this.startMode == 0) {
                    state = 3;
                }
                else {
                    // reset runs before the saved values are applied, so they overwrite its
                    // defaults.
                    this.player.reset();
                    state = 5;
                    // The saved level becomes progressCount, which selects the intro picture and
                    // text of state 5.
                    this.player.progressCount = (byte) lvl;
                    // A missing record leaves the value that reset gave it.
                    recordStrings = AppStore.readStrings("chips", player.itemCounts.length);
                    if (recordStrings != null) {
                        player.chips = Integer.parseInt(recordStrings[0]);
                    }
                    // A null item record ends the loop at once and keeps the counts that reset
                    // set; each stored count is cut to a byte.
                    recordStrings = AppStore.readStrings("item", player.itemCounts.length);
                    for (int i = 0; recordStrings != null && i < player.itemCounts.length; i++)
                    {
                        this.player.itemCounts[i] = (byte)Integer.parseInt(recordStrings[i]);
                    }
                }
                break;
            }
            case 1: {
                // Leaving the option text goes to state 8 with menuType still 2, so the system
                // menu opens again. The shared dialog images held by app are released first.
                this.app.dialogBackground = null;
                this.app.dialogButton = null;
                this.app.dialogTitle = null;
                this.app.optionIcon = null;
                state = 8;
                break;
            }
            case 2: {
                this.app.dialogBackground = null;
                this.app.dialogButton = null;
                this.app.dialogTitle = null;
                this.app.optionIcon = null;
                state = 8;
                break;
            }
            case 3: {
                this.app.dialogBackground = null;
                this.app.dialogButton = null;
                this.app.dialogTitle = null;
                this.app.optionIcon = null;
                this.textBuffer = null;
                state = 5;
                break;
            }
            case 4: {
                // End of the session. Every image, the text buffers, the thread reference and the
                // model are dropped, which also ends run's loop, and control goes back to the menu
                // without an initScreen call.
                this.app.dialogBackground = null;
                this.app.dialogButton = null;
                this.app.dialogTitle = null;
                this.app.optionIcon = null;
                this.textBuffer = null;
                // 清理图像资源
                this.introImage = null;
                this.bgImage = null;
                this.uiImage = null;
                this.tileImages = null;
                this.message1Image = null;
                this.buttonImage = null;
                this.pointImage = null;
                this.message2Image = null;
                this.drawTileImage = null;
                this.choiceTileImage = null;
                this.callImage = null;
                this.callIndexImage = null;
                this.tingImage = null;
                this.huImage = null;
                this.tieImage = null;
                this.selfDrawImage = null;
                this.numberImage = null;
                this.systemImage = null;
                this.systemIndexImage = null;
                this.shopImage = null;
                this.langItemImage = null;
                this.itemIndexImage = null;
                this.buyImage = null;
                this.itemMenuImage = null;
                this.btItemMenuImage = null;
                this.textBuffer = null;
                this.textChars = null;
                this.gameThread = null;
                this.player = null;

                // 释放资源并返回主菜单
                app.showMenu();
                return;
            }
            case 5: {
                this.introImage = null;
                state = 6;
                break;
            }
            case 6: {
                // GameScreen.countdown grows by one on each pass through this case, up to 900.
                if(GameScreen.countdown<900) GameScreen.countdown++;

                // At the table, the three table images are set to null and initScreen runs while
                // state is still 6. That loads them again and resets the hand cursor and the chip
                // digit positions.
                if (subState==0) {
                    this.drawTileImage = null;
                    this.choiceTileImage = null;
                    this.tingImage = null;
                    this.initScreen();
                }
                // When player.roundStarted is positive, the table images are released and the
                // session moves to the next level intro (state 5), or to the closing text (state
                // 4) once progressCount reaches 10.
                if (player.roundStarted > 0) {
                    this.bgImage = null;
                    this.uiImage = null;
                    this.shopImage = null;
                    this.buyImage = null;
                    this.numberImage = null;
                    this.digitXs = null;
                    state = (player.progressCount == 10) ? (byte) 4 : (byte) 5;
                } else if (this.player.messageCount > 0) {
                    // 显示消息
                    state = 7;
                } else {
                    // With no messages queued, state 8 opens the menu chosen by menuType;
                    // keyPressed sets menuType before it calls here.
                    this.buyImage = null;
                    this.digitXs = null;
                    state = 8;
                }
                break;
            }
            case 7: {
                // 消息显示状态
                this.message1Image = null;
                this.message2Image = null;
                this.huImage = null;
                this.tieImage = null;
                this.selfDrawImage = null;
                this.pointImage = null;
                this.buttonImage = null;
                this.textBuffer = null;
                this.digitXs = null;
                //根据消息代码跳转状态
                int idx = ((messageIndex > 0) ? (messageIndex - 1) : 0);
                switch (this.player.messageCodes[idx]) {
                    // Code 2 leads to state 3, whose setup calls player.reset and shows the
                    // opening text again.
                    case 2:
                        state = 3;
                        break;
                    // Code 4 leads to a menu only when its -6 key left cursor at 0. Its -7 key
                    // sets cursor to -1, which returns to the table.
                    case 4: {
                        state = (this.cursor >= 0) ? (byte) 8 : (byte) 6;
                        break;
                    }
                    default:
                        state = 6;
                        break;
                }
                break;
            }
            case 8: {
                // The table is the default next state; the system menu cases below change it.
                state = 6;
                switch (this.menuType) {
                    case 1: {
                        this.callImage = null;
                        this.callIndexImage = null;
                        break;
                    }
                    case 2: {
                        this.systemImage = null;
                        this.systemIndexImage = null;
                        // System menu rows: 1 opens the entries[1] text (state 1), 2 opens help
                        // (state 2) with its scroll reset, and 3 opens the quit dialog. Row 0 and
                        // the cancel value -1 return to the table.
                        switch (this.cursor) {
                            case 1: {
                                this.bgImage = null;
                                state = 1;
                                break;
                            }
                            case 2: {
                                this.bgImage = null;
                                state = 2;
                                this.scrollY = 0;
                                break;
                            }
                            case 3: {
                                //退出游戏确认
                                state = 20;
                                return;
                            }
                        }
                        break;
                    }
                    case 3: {
                        this.btItemMenuImage = null;
                        this.itemMenuImage = null;
                        // The shop images stay loaded when the item menu was opened from the shop.
                        if (this.subState == 0) {
                            this.langItemImage = null;
                            this.itemIndexImage = null;
                        }
                        // When player.wallPos is 0 at the table, closing the item menu calls
                        // dealRound.
                        if (player.wallPos == 0 && subState == 0)
                            player.dealRound();

                        break;
                    }

                }
                break;
            }

        }
        // 垃圾回收释放内存
        System.gc();
        // 初始化下一个状态的界面
        this.initScreen();
    }
    /**
     * Writes level, chips and item counts as three AppStore records through the shared
     * recordStrings array. An exception stops the remaining writes and is swallowed.
     */
    private void saveGame()
    {
        if (recordStrings == null) {
            recordStrings = new String[9];
        }
        try {
            // The level record and the chips record each hold one string, in slot 0.
            recordStrings[0] = Integer.toString(player.progressCount);
            AppStore.writeStrings(recordStrings, 1, "level");
            recordStrings[0] = Integer.toString(player.chips);
            AppStore.writeStrings(recordStrings, 1, "chips");
            // recordStrings must hold at least itemCounts.length slots. Otherwise the index
            // exception is caught and the item record is not written.
            for (int i = 0; i < player.itemCounts.length; i++) {
                recordStrings[i] = Integer.toString(player.itemCounts[i]);
            }
            AppStore.writeStrings(recordStrings, player.itemCounts.length, "item");
        } catch (Exception e) {
        }
    }

    /**
     * Enters the current state: loads the images it draws and sets its layout and text cursors.
     * Image load failures are swallowed and leave those fields null. The key thread and the game
     * thread both enter states, so one waits for the other here.
     */
    private synchronized void initScreen() {
        switch (state) {
            case 1:
                if (this.app.dialogBackground == null) {
                    this.app.loadImages();
                }
                // Both strips at 118 show the labels used on the option text screen, through
                // paint's clip at y 139.
                this.leftBtnY = 118;
                this.rightBtnY = 118;
                this.textPos = 0;
                this.textY = 14;
                this.textScroll = this.textPos;
                // The option text is entries[1]; in this state it is scrolled by keys, not by run.
                this.textChars = this.app.settings.entries[1].toCharArray();
                // textEnd is the last row start that still fills a full page. For example, 47
                // chars with rowChars 5 and pageRows 6 give 47 - 2 - 30 = 15.
                this.textEnd = this.textChars.length - this.textChars.length % this.app.rowChars - this.app.rowChars * this.app.pageRows;
                break;
            case 2:
                if (this.app.dialogBackground == null) {
                    this.app.loadImages();
                }

                // 初始化开关按钮位置
                this.toggleX = this.app.settings.musicOn ? 30 : 9;
                this.toggleY = this.app.settings.musicOn ? 60 : 81;
                this.leftBtnY = 139;
                this.rightBtnY = 139;
                break;
            case 3: {
                if (this.app.dialogBackground == null) {
                    this.app.loadImages();
                }
                if (this.textBuffer == null) {
                    this.textBuffer = new StringBuffer();
                }
                // Entering state 3 resets the game model, both on a fresh start and when message
                // code 2 leads back here.
                this.player.reset();
                this.leftBtnY = 97;
                this.rightBtnY = 97;
                this.textBuffer.delete(0, this.textBuffer.length());

                this.textBuffer.append(this.app.settings.entries[12]);
                int padding;
                // Pad entries[12] with full-width spaces (U+3000) to a whole row, so entries[13]
                // starts on a new row. With rowChars 6 and 14 chars the pad is 4. An exact
                // multiple would give a full row of pad, so it becomes 0.
                if ((padding = this.app.rowChars - this.textBuffer.length() % this.app.rowChars) == this.app.rowChars) {
                    padding = 0;
                }
                for( ; padding > 0; --padding) {
                    this.textBuffer.append('\u3000');
                }

                this.textBuffer.append(this.app.settings.entries[13]);
                this.textChars = this.textBuffer.toString().toCharArray();
                this.textPos = 0;
                this.textScroll = this.textPos;
                // The text starts just below the visible board (14 + textAreaHeight) and run()
                // slides it up one pixel per tick.
                this.textYEnd =  14 + this.app.textAreaHeight;
                this.textY = textYEnd;
                this.textYStart = this.textY;
                // 初始化滚动条和文本内容
                this.textEnd = this.textChars.length - this.textChars.length % this.app.rowChars + 1;
                this.pageSize = this.app.rowChars * this.app.pageRows;
                // Text shorter than one page gets pageSize = textEnd. That makes run's test
                // textPos + pageSize < textEnd false from the start, so the text never scrolls.
                if (textPos + pageSize > this.textChars.length) {
                    // 如果剩余文本不足一页，直接显示到末尾
                    this.pageSize = this.textEnd;
                }
                break;
            }
            case 4:
                if (this.app.dialogBackground == null) {
                    this.app.loadImages();
                }
                if (this.textBuffer == null) {
                    this.textBuffer = new StringBuffer();
                }
                this.leftBtnY = 97;
                // rightBtnY differs from state 3 (76 instead of 97), so the second strip shows a
                // different label.
                this.rightBtnY = 76;
                this.textBuffer.delete(0, this.textBuffer.length());

                // State 4 shows entries[121]. It is reached when progressCount reaches 10 and
                // scrolls the same way as state 3.
                this.textBuffer.append(this.app.settings.entries[121]);

                this.textChars = this.textBuffer.toString().toCharArray();
                this.textPos = 0;
                this.textScroll = this.textPos;
                this.textYEnd =  14 + this.app.textAreaHeight;
                this.textY = textYEnd;
                this.textYStart = this.textY;
                // 初始化滚动条和文本内容
                this.textEnd = this.textChars.length - this.textChars.length % this.app.rowChars + 1;
                this.pageSize = this.app.rowChars * this.app.pageRows;
                if (textPos + pageSize > this.textChars.length) {
                    // 如果剩余文本不足一页，直接显示到末尾
                    this.pageSize = this.textEnd;
                }
                break;
            case 5:
                // 初始化关卡介绍界面
                try {
                    // There is one picture per level from 0 to 9; any other progressCount leaves
                    // introImage unchanged.
                    if (this.introImage == null) {
                        switch (this.player.progressCount)
                        {
                            case 0:
                                this.introImage = Image.createImage("/res/level_intro1.png");
                                break;

                            case 1:
                                this.introImage = Image.createImage("/res/level_intro2.png");
                                break;

                            case 2:
                                this.introImage = Image.createImage("/res/level_intro3.png");
                                break;

                            case 3:
                                this.introImage = Image.createImage("/res/level_intro4.png");
                                break;

                            case 4:
                                this.introImage = Image.createImage("/res/level_intro5.png");
                                break;

                            case 5:
                                this.introImage = Image.createImage("/res/level_intro6.png");
                                break;

                            case 6:
                                this.introImage = Image.createImage("/res/level_intro7.png");
                                break;

                            case 7:
                                this.introImage = Image.createImage("/res/level_intro8.png");
                                break;

                            case 8:
                                this.introImage = Image.createImage("/res/level_intro9.png");
                                break;

                            case 9:
                                this.introImage = Image.createImage("/res/level_intro10.png");
                                break;
                        }

                    }

                    // tileImages slots 0-8 are indexed directly by handCoordsA[0], handCoordsB[0]
                    // and discardCoords[0] in paint.
                    if (this.tileImages[0] == null) {
                        this.tileImages[0] = Image.createImage("/res/tile_circle.png");
                    }
                    if (this.tileImages[1] == null) {
                        this.tileImages[1] = Image.createImage("/res/tile_bamboo.png");
                    }
                    if (this.tileImages[2] == null) {
                        this.tileImages[2] = Image.createImage("/res/tile_character.png");
                    }
                    if (this.tileImages[3] == null) {
                        this.tileImages[3] = Image.createImage("/res/tile_wind_dragon.png");
                    }
                    if (this.tileImages[4] == null) {
                        this.tileImages[4] = Image.createImage("/res/tile_circle2.png");
                    }
                    if (this.tileImages[5] == null) {
                        this.tileImages[5] = Image.createImage("/res/tile_bamboo2.png");
                    }
                    if (this.tileImages[6] == null) {
                        this.tileImages[6] = Image.createImage("/res/tile_character2.png");
                    }
                    if (this.tileImages[7] == null) {
                        this.tileImages[7] = Image.createImage("/res/tile_wind_dragon2.png");
                    }
                    if (this.tileImages[8] == null) {
                        this.tileImages[8] = Image.createImage("/res/tile_facedown.png");
                    }
                } catch (Exception e) {
                }

                // 初始化滚动条和文本内容
                this.textChars = this.app.settings.entries[14 + player.progressCount].toCharArray();
                this.textPos = 0;
                this.textScroll = this.textPos;
                // The level text is entries[14 + progressCount]. It starts at y 160, just below
                // the clip that runs from y 108, and two rows (rowChars << 1) make one page.
                this.textYEnd = 160;
                this.textY = textYEnd;
                this.textYStart = this.textY;

                this.textEnd = this.textChars.length - this.textChars.length % this.app.rowChars + 1;
                this.pageSize = this.app.rowChars << 1;
                if (textPos + pageSize > this.textChars.length) {
                    // 如果剩余文本不足一页，直接显示到末尾
                    this.pageSize = this.textEnd;
                }
                // Entering each level intro saves level, chips and items, the same three records
                // that saveGame writes. A failure returns early, which only skips the break.
                if (recordStrings == null) {
                    recordStrings = new String[9];
                }
                try {
                    this.recordStrings[0] = Integer.toString(this.player.progressCount);
                    AppStore.writeStrings(this.recordStrings, 1, "level");
                    this.recordStrings[0] = Integer.toString(player.chips);
                    AppStore.writeStrings(this.recordStrings, 1, "chips");
                    for (int i = 0; i < this.player.itemCounts.length; ++i) {
                        this.recordStrings[i] = Integer.toString(this.player.itemCounts[i]);
                    }

                    AppStore.writeStrings(this.recordStrings, this.player.itemCounts.length, "item");

                } catch (Exception e) {
                    return;
                }
                break;
            case 6:
                // 初始化主游戏界面

                if (this.chipDigitXs == null) {
                    // Ten slots cover the seven digits that chips can reach under run's cap.
                    this.chipDigitXs = new int[10];
                }
                try {
                    // Table and shop images are swapped so that only one set is held at a time,
                    // and numberImage serves both. A failed load is swallowed and leaves its field
                    // null.
                    switch (this.subState) {
                        case 0:
                            // 清理商店图像资源
                            this.shopImage = null;
                            this.langItemImage = null;
                            this.itemIndexImage = null;
                            this.buyImage = null;
                            if (this.bgImage == null) {
                                this.bgImage = Image.createImage("/res/bg_game.png");
                            }
                            if (this.uiImage == null) {
                                this.uiImage = Image.createImage("/res/ui_game.png");
                            }
                            if (this.drawTileImage == null) {
                                this.drawTileImage = Image.createImage("/res/tile_draw.png");
                            }
                            if (this.choiceTileImage == null) {
                                this.choiceTileImage = Image.createImage("/res/tile_choice.png");
                            }

                            if (this.tingImage == null) {
                                this.tingImage = Image.createImage("/res/ting.png");
                            }
                            break;
                        case 1:
                            // 初始化商店界面
                            // 释放主游戏资源
                            this.bgImage = null;
                            this.uiImage = null;
                            this.drawTileImage = null;
                            this.choiceTileImage = null;
                            this.tingImage = null;

                            if (this.shopImage == null) {
                                this.shopImage = Image.createImage("/res/bg_shop.png");
                            }
                            if (this.langItemImage == null) {
                                this.langItemImage = Image.createImage("/res/lang_item.png");
                            }
                            if (this.itemIndexImage == null) {
                                this.itemIndexImage = Image.createImage("/res/item_index.png");
                            }
                            if (this.buyImage == null) {
                                this.buyImage = Image.createImage("/res/ui_buy.png");
                            }
                            if (this.digitXs == null) {
                                this.digitXs = new int[5];
                            }
                            break;
                    }

                    if (this.numberImage == null) {
                        this.numberImage = Image.createImage("/res/lang_number.png");
                    }
                } catch (Exception e) {
                }

                System.gc();
                // Resets the blink counter so the draw arrow starts a fresh three-tick cycle.
                this.frameTick = 0;

                switch (this.subState) {
                    case 0: {
                        this.arrowY = 97;
                        this.cursor = 0;
                        // tileCoords holds an x, y pair per slot, and handCoordsA[3][i] is the
                        // slot of hand tile i, so slot << 1 indexes x and (slot << 1) + 1 indexes
                        // y. The highlight sits 9 px above the place where paint draws the tile,
                        // since paint shifts hand tiles by -92 + 32.
                        this.cursorX = this.player.tileCoords[this.player.handCoordsA[3][this.cursor] << 1];
                        this.cursorYPos = this.player.tileCoords[(this.player.handCoordsA[3][this.cursor] << 1) + 1] - 9 - 92 + 32;

                        // 计算筹码文字绘制位置
                        int divisor = 10;
                        this.chipDigits = 1;

                        while (this.player.chips / divisor > 0) {
                            divisor *= 10;
                            ++this.chipDigits;
                        }

                        for (int i = 0; i < this.chipDigits; ++i) {
                            int place = divisor / 10;
                            for (int j = 0; j < i; j++) {
                                place /= 10;
                            }

                            int digit;
                            // Each value is the x where the whole numberImage strip is drawn so
                            // that the wanted glyph lands under paint's clip at 47 + 7i. In the
                            // strip, the glyph sits 7 * (digit - 2) + 5 px in for digits 2 to 9,
                            // at 0 for 1, and at 61 for 0. For digit 3 at i = 0 the strip goes to
                            // 47 - 12 = 35. paint clips the glyph for 1 to 5 px wide and every
                            // other glyph to 7.
                            switch (digit = this.player.chips / place % 10) {
                                case 0:
                                    this.chipDigitXs[i] = 47 + (i - 8) * 7 - 5;
                                    break;
                                case 1:
                                    this.chipDigitXs[i] = 47 + i * 7;
                                    break;
                                default:
                                    this.chipDigitXs[i] = 47 + (i - (digit - 2)) * 7 - 5;
                            }
                        }
                        break;
                    }
                    case 1:
                        // 商店界面初始化
                        this.dialogMode = 0;
                        this.listY = 23;
                        this.cursor = 0;
                        this.selectOffset = 0;
                        this.menuX = 50;

                        this.menuY = (this.cursor * 17) + this.listY + 1;
                        this.shopColumns = 4;
                        this.shopRows = 2;
                        this.menuWidth = this.shopColumns * 20;
                        this.menuHeight = this.shopRows * 20;
                        // (73 - 40) >> 1 = 16 and (117 - 80) >> 1 = 18 centre the 80x40
                        // description area.
                        this.menuOffsetY = ( 73 - this.menuHeight) >> 1;
                        this.menuOffsetX = ( 117 - this.menuWidth) >> 1;
                        break;
                }
                break;

            case 7:
                // 消息显示初始化
                if (this.textBuffer == null) {
                    this.textBuffer = new StringBuffer();
                }
                this.frameTick = 0;
                // Each queue starts from index 0 with an empty stake. The runMessageScript call at
                // the end of this case then shows code 0, or ends the queue at once if it is
                // empty.
                this.messageIndex = 0;
                this.inputValue = 0;

                // 根据消息类型初始化
                if (this.player.messageCodes[this.messageIndex] == 1) {
                    if (this.digitXs == null) {
                        this.digitXs = new int[5];
                    }

                    // Every slot starts at 37 + 11i - 61, which puts the 0 glyph under each clip,
                    // so the stake first shows as five zeros.
                    for (int i = 0; i < 5; i++) {
                        this.digitXs[i] = 37 + (i * 11 ) - 5 -56 ;
                    }
                }
                //执行消息脚本
                runMessageScript();
                break;
            case 8:
                // 初始化游戏内菜单
                try {
                    switch (this.menuType) {
                        case 1:
                            if (this.callImage == null) {
                                this.callImage = Image.createImage("/res/ui_call.png");
                            }
                            if (this.callIndexImage == null) {
                                this.callIndexImage = Image.createImage("/res/ui_call_index.png");
                            }
                            break;
                        case 2:
                            // 初始化系统菜单
                            if (this.systemImage == null) {
                                this.systemImage = Image.createImage("/res/ui_system.png");
                            }
                            if (this.systemIndexImage == null) {
                                this.systemIndexImage = Image.createImage("/res/ui_system_index.png");
                            }
                            break;
                        case 3:
                            // 初始化道具菜单
                            if (this.btItemMenuImage == null) {
                                this.btItemMenuImage = Image.createImage("/res/bt_item_menu.png");
                            }
                            if (this.itemMenuImage == null) {
                                this.itemMenuImage = Image.createImage("/res/ui_item_menu.png");
                            }

                            if (this.digitXs == null) {
                                this.digitXs = new int[5];
                            }

                            if (this.subState == 0) {
                                if (this.langItemImage == null) {
                                    this.langItemImage = Image.createImage("/res/lang_item.png");
                                }
                                if (this.itemIndexImage == null) {
                                    this.itemIndexImage = Image.createImage("/res/item_index.png");
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // Menus are drawn over the current background, so the table background is
                    // reloaded if it was released.
                    if (this.bgImage == null) {
                        this.bgImage = Image.createImage("/res/bg_game.png");
                    }
                } catch (Exception e) {
                }
                // Every menu opens on its first row.
                this.cursor = 0;

                switch (this.menuType) {
                    case 1:
                        this.menuX = 111;
                        // Call menu rows are 15 px apart starting at y 62 (160 - 100 + 2); system
                        // menu rows start at y 77 (160 - 85 + 2).
                        this.menuY = this.cursor * 15 + 160 - 100 + 2;
                        break;
                    case 2:
                        // 系统菜单初始化
                        this.menuX = 2;
                        this.menuY = this.cursor * 15 + 160 - 85 + 2;
                        break;
                    case 3:
                        // 道具菜单初始化
                        this.itemCursor = 0;
                        this.itemOffset = 0;
                        // Item menu: itemCursor is the highlighted visible row (0..4) and
                        // itemOffset is the scroll offset (0..4), so item index itemCursor +
                        // itemOffset runs 0..8. Rows are 14 px and the list window is 70 px (5
                        // rows).
                        this.itemListY = 35 - 14 * this.itemOffset;
                        this.itemCursorY = 36;
                        this.listHeight = 70;
                        break;
                }
        }

    }
    /**
     * Shows the message at messageIndex, or ends the queue when messageIndex equals
     * player.messageCount. For a message, it loads the frame image for the code's range, sets
     * textChars and resets textX, textPos and textLineOffset; codes without a case keep the
     * previous textChars. It is called on entering state 7, when a key or run's nine-tick timer
     * moves messageIndex on, and by itself when a follow-up pair is queued.
     */
    private void runMessageScript()
    {
        try
        {
            // Codes below 40 use the first frame image. Codes below 10 also get buttons, code 1
            // gets the stake picture, and codes 12, 16 and 17 get picture messages. Codes 40 and
            // up use the second frame. Load failures are swallowed.
            if (this.player.messageCodes[this.messageIndex] < 40)
            {
                if (this.message1Image == null)
                {
                    this.message1Image = Image.createImage("/res/message1.png");
                }
                if (this.player.messageCodes[this.messageIndex] < 10)
                {
                    if (this.buttonImage == null)
                    {
                        this.buttonImage = Image.createImage("/res/bt_message.png");
                    }
                    if ((this.player.messageCodes[this.messageIndex] == 1) && (this.pointImage == null))
                    {
                        this.pointImage = Image.createImage("/res/lang_point_set.png");
                    }
                }
                if ((this.player.messageCodes[this.messageIndex] == 16) && (this.huImage == null))
                {
                    this.huImage = Image.createImage("/res/lang_hu.png");
                }
                if ((this.player.messageCodes[this.messageIndex] == 17) && (this.selfDrawImage == null))
                {
                    this.selfDrawImage = Image.createImage("/res/lang_self_draw.png");
                }
                if ((this.player.messageCodes[this.messageIndex] == 12) &&
                        (this.tieImage == null))
                {
                    this.tieImage = Image.createImage("/res/lang_tie.png");
                }
            }
            else if (this.message2Image == null)
            {
                this.message2Image = Image.createImage("/res/message2.png");
            }
        }
        catch (Exception e) {}
        // Any value other than 0, including a negative one while messages remain, shows the
        // message at messageIndex.
        switch (this.messageIndex - this.player.messageCount)
        {
            case 0:
                // Setting the count to 0 empties the queue, so run's state 6 check does not come
                // straight back here.
                this.player.messageCount = 0;
                // With shopFlag 1 the upload screen comes next. The condition below is then true,
                // so updateState runs with state 66; neither it nor initScreen has a case for 66,
                // so state 66 stays.
                if (this.player.shopFlag == 1)
                {
                    uploadStep = 0;
                    state = 66;
                }
                // After codes 48, 50, 51 or 12, with shopFlag 0, the game appends a follow-up
                // pair instead of leaving the queue. It queues 20 then 4 while chips remain, and
                // 31 then 2 when none are left.
                if (((this.player.messageCodes[(this.messageIndex - 1)] != 48) && (this.player.messageCodes[(this.messageIndex - 1)] != 50) && (this.player.messageCodes[(this.messageIndex - 1)] != 51) && (this.player.messageCodes[(this.messageIndex - 1)] != 12)) || (this.player.shopFlag != 0))
                {
                    this.updateState();
                }
                else if (this.player.chips > 0)
                {
                    // messageCount was just set to 0, so the pair fills slots 0 and 1, and the
                    // recursive call replays the queue from index 0.
                    this.player.messageCodes[this.player.messageCount] = 20;
                    this.player.messageCount += 1;
                    this.player.messageCodes[this.player.messageCount] = 4;
                    this.player.messageCount += 1;
                    this.messageIndex = 0;
                    runMessageScript();
                }
                else
                {
                    this.player.messageCodes[this.player.messageCount] = 31;
                    this.player.messageCount += 1;
                    this.player.messageCodes[this.player.messageCount] = 2;
                    this.player.messageCount += 1;
                    this.messageIndex = 0; runMessageScript();
                }
                break;
            default:
                // 12 + offsetX gives x 22, textPos 0 starts at the first page, and each message
                // gets a new builder.
                this.textX = 12 + this.offsetX;
                this.textPos = 0;
                this.textBuffer = new StringBuffer();
                this.textLineOffset = 0;
                switch (this.player.messageCodes[this.messageIndex])
                {
                    case 2:
                        this.textChars = this.app.settings.entries[109].toCharArray();
                        // Here textEnd is the number of full eight-character pages: 20 characters
                        // give 2.
                        this.textEnd = (this.textChars.length / (this.textColumns << 1));
                        break;
                    case 3:
                        this.textChars = this.app.settings.entries[97].toCharArray();
                        this.textEnd = (this.textChars.length / (this.textColumns << 1));
                        break;
                    case 4:
                        this.textChars = this.app.settings.entries[122].toCharArray();
                        this.textEnd = (this.textChars.length / (this.textColumns << 1));
                        break;
                    case 20: {
                        // Code 20 first resets the round state. It then joins entries 47, 37 +
                        // handCount and 48, pads to a whole row so the next part starts on a new
                        // row, adds entries[24 + progressCount] for an even handCount or
                        // entries[49] for an odd one, and ends with entries[50].
                        this.player.resetRound();
                        this.textBuffer
                                .append(this.app.settings.entries[47])
                                .append(this.app.settings.entries[(37 + this.player.handCount)])
                                .append(this.app.settings.entries[48]);
                        int padding;
                        // Padding example: 10 characters with textColumns 4 need 4 - 2 = 2
                        // full-width spaces. 12 characters would give 4, which is reset to 0.
                        if ((padding = this.textColumns - this.textBuffer.length() % this.textColumns) == this.textColumns)
                        {
                            padding = 0;
                        }
                        while (padding > 0)
                        {
                            this.textBuffer.append('\u3000');
                            padding--;
                        }
                        switch (this.player.handCount % 2)
                        {
                            case 0:
                                this.textBuffer.append(this.app.settings.entries[(24 + this.player.progressCount)]);
                                break;
                            case 1:
                                this.textBuffer.append(this.app.settings.entries[49]);
                                break;
                        }
                        this.textBuffer.append(this.app.settings.entries[50]);
                        this.textChars = this.textBuffer.toString().toCharArray();
                        this.textEnd = (this.textChars.length / (this.textColumns << 1));
                        break;
                    }
                    case 21:
                        // Code 21 appends the item at itemCursor + itemOffset to the text of
                        // entries[110]; indexes 0 to 8 use entries 111 to 119.
                        this.textBuffer.append(this.app.settings.entries[110])
                                .append(this.app.settings.entries[(111 + this.itemCursor + this.itemOffset)]);

                        this.textChars = this.textBuffer.toString().toCharArray();
                        this.textEnd = (this.textChars.length / (this.textColumns << 1));
                        break;
                    case 22:
                        this.textBuffer.append(this.app.settings.entries[51]);
                        this.textChars = this.textBuffer.toString().toCharArray();
                        // One-row messages are centred in the 100 px frame: 3 characters are 60 px
                        // wide, so textX = 12 + (40 >> 1) = 32.
                        this.textX = (12 + ((100 - this.textChars.length * 20) >> 1));
                        this.textLineOffset = 10;
                        this.textEnd = (this.textChars.length / (this.textColumns << 1));
                        break;
                    case 23:
                        this.textBuffer.append(this.app.settings.entries[52]);
                        this.textChars = this.textBuffer.toString().toCharArray();
                        this.textX = (12 + ((100 - this.textChars.length * 20) >> 1));
                        this.textLineOffset = 10;
                        this.textEnd = (this.textChars.length / (this.textColumns << 1));
                        break;
                    case 24:
                        this.textBuffer.append(this.app.settings.entries[53]);
                        this.textChars = this.textBuffer.toString().toCharArray();
                        this.textX = (12 + ((100 - this.textChars.length * 20) >> 1));
                        this.textLineOffset = 10;
                        this.textEnd = (this.textChars.length / (this.textColumns << 1));
                        break;
                    case 25:
                        this.textBuffer.append(this.app.settings.entries[54]);
                        this.textChars = this.textBuffer.toString().toCharArray();
                        this.textX = (12 + ((100 - this.textChars.length * 20) >> 1));
                        this.textLineOffset = 10;
                        this.textEnd = (this.textChars.length / (this.textColumns << 1));
                        break;
                    case 26: {
                        for (int i = 0; i < this.player.yakuCount; i++)
                        {
                            // Each entry of yakuList adds its name from entries[59 + index] and a
                            // full-width points string. Indexes up to 12 add 13, 13 and 14 add 8,
                            // 15 to 18 add 4, 19 to 26 add 2, and higher ones add 1. The padding
                            // below puts the next entry on its own row.
                            this.textBuffer.append(this.app.settings.entries[(59 + this.player.yakuList[i])]);
                            if (this.player.yakuList[i] <= 12)
                            {
                                this.textBuffer.append("＋　１３");
                            }
                            else if (this.player.yakuList[i] <= 14)
                            {
                                this.textBuffer.append("＋　８");
                            }
                            else if (this.player.yakuList[i] <= 18)
                            {
                                this.textBuffer.append("＋　４");
                            }
                            else if (this.player.yakuList[i] <= 26)
                            {
                                this.textBuffer.append("＋　２");
                            }
                            else
                            {
                                this.textBuffer.append("＋　１");
                            }
                            int padding;
                            if ((padding = this.textColumns - this.textBuffer.length() % this.textColumns) == this.textColumns)
                            {
                                padding = 0;
                            }
                            while (padding > 0)
                            {
                                this.textBuffer.append('\u3000');
                                padding--;
                            }
                        }
                        this.textChars = this.textBuffer.toString().toCharArray();
                        this.textEnd = (this.textChars.length / (this.textColumns << 1));
                        break;
                    }
                    case 27: {
                        // 把分数转换成全角数字
                        StringBuffer digits = new StringBuffer();

                        // scoreDelta is written into the buffer only so that its characters can be
                        // read. The digits 0 to 9 are copied as full-width digits and any other
                        // character is left out, after which the buffer is cleared and rebuilt.
                        this.textBuffer.append(this.player.scoreDelta);
                        for (int i = 0; i < this.textBuffer.length(); i++)
                        {
                            switch (this.textBuffer.charAt(i))
                            {
                                case '0':
                                    digits.append('０');
                                    break;
                                case '1':
                                    digits.append('１');
                                    break;
                                case '2':
                                    digits.append('２');
                                    break;
                                case '3':
                                    digits.append('３');
                                    break;
                                case '4':
                                    digits.append('４');
                                    break;
                                case '5':
                                    digits.append('５');
                                    break;
                                case '6':
                                    digits.append('６');
                                    break;
                                case '7':
                                    digits.append('７');
                                    break;
                                case '8':
                                    digits.append('８');
                                    break;
                                case '9':
                                    digits.append('９');
                                    break;
                            }
                        }
                        this.textBuffer.delete(0, this.textBuffer.length());
                        this.textBuffer.append(this.app.settings.entries[95]);
                        int padding;
                        if ((padding = this.textColumns - this.textBuffer.length() % this.textColumns) == this.textColumns)
                        {
                            padding = 0;
                        }
                        while (padding > 0)
                        {
                            this.textBuffer.append('\u3000');
                            padding--;
                        }
                        // The full-width number starts on its own row after the padded entries[95]
                        // and is followed by entries[96].
                        this.textBuffer.append(digits.toString()).append(this.app.settings.entries[96]);
                        this.textChars = this.textBuffer.toString().toCharArray();
                        this.textEnd = (this.textChars.length / (this.textColumns << 1));
                        break;
                    }
                    case 29:
                        this.textChars = this.app.settings.entries[107].toCharArray();
                        this.textEnd = (this.textChars.length / (this.textColumns << 1));
                        break;
                    case 30:
                        this.textChars = this.app.settings.entries[120].toCharArray();
                        this.textEnd = (this.textChars.length / (this.textColumns << 1));
                        break;
                    case 31:
                        this.textChars = this.app.settings.entries[108].toCharArray();
                        this.textEnd = (this.textChars.length / (this.textColumns << 1));
                        break;
                    case 35:
                        this.textChars = this.app.settings.entries[109].toCharArray();
                        this.textEnd = (this.textChars.length / (this.textColumns << 1));
                        break;
                    case 40:
                        this.textBuffer.append(this.app.settings.entries[34]).append(this.app.settings.entries[35]);
                        this.textChars = this.textBuffer.toString().toCharArray();
                        this.textEnd = (this.textChars.length / (this.textColumns << 1));
                        break;
                    case 41:
                        this.textChars = this.app.settings.entries[36].toCharArray();
                        this.textEnd = (this.textChars.length / (this.textColumns << 1));
                        break;
                    case 42:
                        this.textBuffer.append(this.app.settings.entries[51]);
                        this.textChars = this.textBuffer.toString().toCharArray();
                        this.textX = (12 + ((100 - this.textChars.length * 20) >> 1));
                        this.textLineOffset = 10;
                        this.textEnd = (this.textChars.length / (this.textColumns << 1));
                        break;
                    case 43:
                        this.textBuffer.append(this.app.settings.entries[52]);
                        this.textChars = this.textBuffer.toString().toCharArray();
                        this.textX = (12 + ((100 - this.textChars.length * 20) >> 1));
                        this.textLineOffset = 10;
                        this.textEnd = (this.textChars.length / (this.textColumns << 1));
                        break;
                    case 44:
                        this.textBuffer.append(this.app.settings.entries[53]);
                        this.textChars = this.textBuffer.toString().toCharArray();
                        this.textX = (12 + ((100 - this.textChars.length * 20) >> 1));
                        this.textLineOffset = 10;
                        this.textEnd = (this.textChars.length / (this.textColumns << 1));
                        break;
                    case 45:
                        this.textBuffer.append(this.app.settings.entries[54])
                                .append(this.app.settings.entries[55]);
                        this.textChars = this.textBuffer.toString().toCharArray();
                        this.textEnd = (this.textChars.length / (this.textColumns << 1));
                        break;
                    case 46:
                        this.textChars = this.app.settings.entries[56].toCharArray();
                        this.textEnd = (this.textChars.length / (this.textColumns << 1));
                        break;
                    case 47: {
                        // Code 47 builds the same list as code 26, for the second frame.
                        for (int i = 0; i < this.player.yakuCount; i++)
                        {
                            this.textBuffer.append(this.app.settings.entries[(59 + this.player.yakuList[i])]);
                            if (this.player.yakuList[i] <= 12)
                            {
                                this.textBuffer.append("＋　１３");
                            }
                            else if (this.player.yakuList[i] <= 14)
                            {
                                this.textBuffer.append("＋　８");
                            }
                            else if (this.player.yakuList[i] <= 18)
                            {
                                this.textBuffer.append("＋　４");
                            }
                            else if (this.player.yakuList[i] <= 26)
                            {
                                this.textBuffer.append("＋　２");
                            }
                            else
                            {
                                this.textBuffer.append("＋　１");
                            }
                            int padding;
                            if ((padding = this.textColumns - this.textBuffer.length() % this.textColumns) == this.textColumns)
                            {
                                padding = 0;
                            }
                            while (padding > 0)
                            {
                                this.textBuffer.append('\u3000');
                                padding--;
                            }
                        }
                        this.textChars = this.textBuffer.toString().toCharArray();
                        this.textEnd = (this.textChars.length / (this.textColumns << 1));
                        break;
                    }
                    case 48: {
                        // 把分数转换成全角数字
                        StringBuffer digits = new StringBuffer();

                        // Code 48 builds the same score text as code 27.
                        this.textBuffer.append(this.player.scoreDelta);
                        for (int i = 0; i < this.textBuffer.length(); i++)
                        {
                            switch (this.textBuffer.charAt(i))
                            {
                                case '0':
                                    digits.append('０');
                                    break;
                                case '1':
                                    digits.append('１');
                                    break;
                                case '2':
                                    digits.append('２');
                                    break;
                                case '3':
                                    digits.append('３');
                                    break;
                                case '4':
                                    digits.append('４');
                                    break;
                                case '5':
                                    digits.append('５');
                                    break;
                                case '6':
                                    digits.append('６');
                                    break;
                                case '7':
                                    digits.append('７');
                                    break;
                                case '8':
                                    digits.append('８');
                                    break;
                                case '9':
                                    digits.append('９');
                                    break;
                            }
                        }
                        this.textBuffer.delete(0, this.textBuffer.length());
                        this.textBuffer.append(this.app.settings.entries[95]);
                        int padding;
                        if ((padding = this.textColumns - this.textBuffer.length() % this.textColumns) == this.textColumns)
                        {
                            padding = 0;
                        }
                        while (padding > 0)
                        {
                            this.textBuffer.append('\u3000');
                            padding--;
                        }
                        this.textBuffer.append(digits.toString()).append(this.app.settings.entries[96]);
                        this.textChars = this.textBuffer.toString().toCharArray();
                        this.textEnd = (this.textChars.length / (this.textColumns << 1));
                        break;
                    }
                    case 49:
                        this.textChars = this.app.settings.entries[57].toCharArray();
                        this.textEnd = (this.textChars.length / (this.textColumns << 1));
                        break;
                    case 50:
                        this.textChars = this.app.settings.entries[58].toCharArray();
                        this.textEnd = (this.textChars.length / (this.textColumns << 1));
                        break;
                    case 51:
                        this.textChars = this.app.settings.entries[59].toCharArray();
                        this.textEnd = (this.textChars.length / (this.textColumns << 1));
                        break;
                }
        }
    }
    /**
     * Raw key codes as this canvas treats them: -1 and -2 are up and down, as scrollByKey labels
     * them. -3 and -4 are left and right, -5 is fire, -6 is the soft key labelled 确定 and -7 the
     * one labelled 返回. The digit, '*' and '#' keys are Canvas's KEY_NUM0 to KEY_NUM9, KEY_STAR
     * and KEY_POUND.
     */
    public final void keyPressed(int keyCode)
    {
        // While paused, only -7, -22 and 22 resume the game; every other key is dropped.
        if (this.paused)
        {
            if ((keyCode == -7) || (keyCode == -22) || (keyCode == 22))
            {
                this.paused = false;
            }
        }
        else
        {
            // Runs for every key before the state switch, so up, down, 2 and 8 move scrollY in
            // every state, not only in the states that draw it.
            scrollByKey(keyCode);
            switch (state)
            {
                case 1:
                    switch (keyCode)
                    {
                        // Scrolls one row at a time, within 0..textEnd.
                        case -1:
                            if (this.textScroll > 0)
                            {
                                this.textScroll -= this.app.rowChars;
                            }
                            break;
                        case -2:
                            if (this.textScroll < this.textEnd)
                            {
                                this.textScroll += this.app.rowChars;
                            }
                            break;
                        // -6 returns to the system menu: updateState leaves state 1 for state 8
                        // with menuType still 2.
                        case -6:
                            updateState();
                            break;
                    }
                    break;
                case 2:
                    switch (keyCode)
                    {
                        case -6:
                            updateState();
                            break;
                        case -3:
                            // toggleX and toggleY always flip together between the two layouts set
                            // in initScreen. Both keys do the same thing, and settings.musicOn is
                            // written out by hideNotify.
                            this.toggleX = (this.toggleX == 30 ? 9 : 30);
                            this.toggleY = (this.toggleY == 81 ? 60 : 81);
                            this.app.settings.musicOn = !this.app.settings.musicOn;
                            this.app.settings.playMusic(1);
                            break;
                        case -4:
                            this.toggleX = (this.toggleX == 30 ? 9 : 30);
                            this.toggleY = (this.toggleY == 81 ? 60 : 81);
                            this.app.settings.musicOn = !this.app.settings.musicOn;
                            this.app.settings.playMusic(1);
                            break;
                    }
                    break;
                case 3:
                case 4:
                    // Fire, 5 or -6 move on: state 3 goes to the first level intro and state 4 to
                    // the end of the session.
                    if ((keyCode == -5) || (keyCode == KEY_NUM5) || (keyCode == -6))
                    {
                        updateState();
                    }
                    break;
                case 5:
                    if ((keyCode == -5) || (keyCode == KEY_NUM5))
                    {
                        // Clearing roundStarted first stops updateState, and run's state 6 check,
                        // from leaving the new table at once.
                        this.player.roundStarted = 0;
                        updateState();
                    }
                    break;
                case 6:
                    switch (this.subState)
                    {
                        case 0:
                            // -6 opens the system menu on either player's turn; the other keys
                            // below work only on the player's turn (currentSeat 0).
                            if (keyCode == -6)
                            {
                                this.menuType = 2;
                                this.cursor = 0;
                                updateState();
                            }
                            if (this.player.currentSeat == 0)
                            {
                                switch (keyCode)
                                {
                                    case -4:
                                        if (this.player.pendingAction == 6)
                                        {
                                            // Left and right wrap around the hand: with handSizeA
                                            // 14, right from 13 gives 0.
                                            this.cursor = ((this.cursor < this.player.handSizeA - 1) ? (this.cursor + 1) : 0);
                                        }
                                        break;
                                    case -3:
                                        if (this.player.pendingAction == 6)
                                        {
                                            this.cursor = ((this.cursor > 0) ? (this.cursor - 1) : (this.player.handSizeA - 1));
                                        }
                                        break;
                                    case -2:
                                        // -2 and 8 move back seven tiles, and -1 and 2 move
                                        // forward seven, so the hand is treated as rows of seven.
                                        // From cursor 3 with 14 tiles, -1 gives 10; from 10, -2
                                        // gives 3.
                                        if ((this.player.pendingAction == 6) && (this.cursor > 6) && (this.cursor - 7 >= 0))
                                        {
                                            this.cursor -= 7;
                                        }
                                        break;
                                    case -1:
                                        if ((this.player.pendingAction == 6) && (this.cursor < 6) && (this.cursor + 7 <= this.player.handSizeA - 1))
                                        {
                                            this.cursor += 7;
                                        }
                                        break;
                                    case -7:
                                        this.menuType = 3;
                                        this.cursor = 0;
                                        updateState();
                                        break;
                                    case -5:
                                        // Fire or 5 passes the pending action and the highlighted
                                        // tile to the model.
                                        this.player.handleAction(this.player.pendingAction, (short)this.cursor);
                                        break;
                                    case KEY_NUM6:
                                        if (this.player.pendingAction == 6)
                                        {
                                            this.cursor = ((this.cursor < this.player.handSizeA - 1) ? (this.cursor + 1) : 0);
                                        }
                                        break;
                                    case KEY_NUM4:
                                        if (this.player.pendingAction == 6)
                                        {
                                            this.cursor = ((this.cursor > 0) ? (this.cursor - 1) : (this.player.handSizeA - 1));
                                        }
                                        break;
                                    case KEY_NUM2:
                                        if ((this.player.pendingAction == 6) && (this.cursor < 6) && (this.cursor + 7 <= this.player.handSizeA - 1))
                                        {
                                            this.cursor += 7;
                                        }
                                        break;
                                    case KEY_NUM8:
                                        if ((this.player.pendingAction == 6) && (this.cursor > 6) && (this.cursor - 7 >= 0))
                                        {
                                            this.cursor -= 7;
                                        }
                                        break;
                                    case KEY_NUM5:
                                        this.player.handleAction(this.player.pendingAction, (short)this.cursor);
                                        break;
                                    case KEY_POUND:
                                        this.menuType = 3;
                                        this.cursor = 0;
                                        updateState();
                                        break;
                                    case KEY_STAR:
                                        this.menuType = 1;
                                        this.cursor = 0;
                                        updateState();
                                        break;
                                    // 0 opens the state 103 screen directly, without updateState,
                                    // so the table images stay loaded under it.
                                    case KEY_NUM0:
                                        state = 103;
                                        break;
                                }
                                // Moves the highlight after any key, using the same coordinates as
                                // initScreen.
                                if (this.player.pendingAction == 6)
                                {
                                    this.cursorX = this.player.tileCoords[(this.player.handCoordsA[3][this.cursor] << 1)];
                                    this.cursorYPos = (this.player.tileCoords[((this.player.handCoordsA[3][this.cursor] << 1) + 1)] - 9 - 92 + 32);
                                }
                            }
                            break;
                        case 1:
                            switch (this.dialogMode)
                            {
                                case 0:
                                    switch (keyCode)
                                    {
                                        case -7:
                                            // -7 leaves the shop for the table. With handCount
                                            // above 9 the round is dealt at once; otherwise
                                            // messages 20 and 4 are queued. That assumes an empty
                                            // queue, because the count is set to 1 after the first
                                            // write. initScreen then loads the table, and run
                                            // opens the messages.
                                            this.player.shopFlag = 0;
                                            this.subState = this.player.shopFlag;

                                            if (this.player.handCount > 9)
                                            {
                                                this.player.dealRound();
                                            }
                                            else
                                            {
                                                this.player.messageCodes[this.player.messageCount] = 20;
                                                this.player.messageCount = 1;
                                                this.player.messageCodes[this.player.messageCount] = 4;
                                                this.player.messageCount += 1;
                                            }
                                            this.initScreen();
                                            break;
                                        case -6:
                                            // -6 opens the item menu over the shop; closing it
                                            // returns to state 6 with subState still 1.
                                            this.menuType = 3;
                                            this.cursor = 0;
                                            updateState();
                                            break;
                                        case -1:
                                            // Up on the top row scrolls the list back while the
                                            // item index is above 0; otherwise the highlight moves
                                            // up one row.
                                            if ((this.cursor == 0) && (this.cursor + this.selectOffset > 0))
                                            {
                                                this.selectOffset -= 1;
                                            }
                                            if (this.cursor > 0)
                                            {
                                                this.cursor -= 1;
                                            }
                                            break;
                                        case -2:
                                            // Down on row 5 scrolls while the item index is below
                                            // 8; otherwise the highlight moves down. Example:
                                            // cursor 5 with offset 2 is item 7; down gives offset
                                            // 3, item 8, and stops there.
                                            if ((this.cursor + this.selectOffset < 8) && (this.cursor == 5))
                                            {
                                                this.selectOffset += 1;
                                            }
                                            if (this.cursor < 5)
                                            {
                                                this.cursor += 1;
                                            }
                                            break;
                                        case KEY_NUM2:
                                            if ((this.cursor == 0) && (this.cursor + this.selectOffset > 0))
                                            {
                                                this.selectOffset -= 1;
                                            }
                                            if (this.cursor > 0)
                                            {
                                                this.cursor -= 1;
                                            }
                                            break;
                                        case KEY_NUM8:
                                            if ((this.cursor + this.selectOffset < 8) && (this.cursor == 5))
                                            {
                                                this.selectOffset += 1;
                                            }
                                            if (this.cursor < 5)
                                            {
                                                this.cursor += 1;
                                            }
                                            break;
                                        case -5:
                                        case KEY_NUM5: {
                                            // Opens the detail view for item cursor +
                                            // selectOffset: its name row, its description from
                                            // entries[98 + index], and its price digits.
                                            this.itemNameY = (9 - (this.cursor + this.selectOffset) * 14);
                                            this.textChars = this.app.settings.entries[(98 + this.cursor + this.selectOffset)].toCharArray();
                                            this.textX = (7 + this.menuOffsetX);
                                            if (this.textChars.length >= this.shopColumns * this.shopRows)
                                            {
                                                // textEnd is the last top row that still fills the
                                                // two-row grid: 18 characters give 18 - 2 - 4 = 12,
                                                // so rows 12 and 16 form the last page. Text shorter
                                                // than eight characters cannot scroll.
                                                this.textEnd = (this.textChars.length - this.textChars.length % this.shopColumns - this.shopColumns * (this.shopRows - 1));
                                            }
                                            else
                                            {
                                                this.textEnd = 0;
                                            }
                                            this.textPos = 0;
                                            this.textScroll = this.textPos;
                                            // 计算价格数字绘制位置
                                            int divisor = 10;
                                            this.costDigits = 1;
                                            while (this.player.itemPrices[(this.cursor + this.selectOffset)] / divisor > 0)
                                            {
                                                divisor *= 10;
                                                this.costDigits += 1;
                                            }
                                            for (int i = 0; i < this.costDigits; i++)
                                            {
                                                int place = divisor / 10;
                                                for (int j = 0; j < i; j++)
                                                {
                                                    place /= 10;
                                                }
                                                int digit;
                                                switch (digit = this.player.itemPrices[(this.cursor + this.selectOffset)] / place % 10)
                                                {
                                                    case 0:
                                                        this.digitXs[i] = (83 + (i - 8) * 7 - 5);
                                                        break;
                                                    case 1:
                                                        this.digitXs[i] = (83 + i * 7);
                                                        break;
                                                    default:
                                                        this.digitXs[i] = (83 + (i - (digit - 2)) * 7 - 5);
                                                }
                                            }
                                            this.dialogMode = 1;
                                            this.scrollY = 0;
                                            // Wrapped at 118 px with '|' as the break character;
                                            // this call also resets pageLineCount.
                                            wrappedLines = wrapText(this.app.settings.entries[(98 + this.cursor + this.selectOffset)], 118, GameScreen.smallFont, '|');
                                            break;
                                        }
                                    }
                                    this.menuY = (this.cursor * 14 + 23);
                                    this.listY = (23 - 14 * this.selectOffset);
                                    // cursor 0 gives 23, which is raised to 24 to match the
                                    // position initScreen sets.
                                    if (this.menuY < 24)
                                    {
                                        this.menuY = 24;
                                    }
                                    else if (this.menuY > 105)
                                    {
                                        this.menuY = 94;
                                    }
                                    break;
                                case 1:
                                    switch (keyCode)
                                    {
                                        case -2:
                                            // Scrolls the description by one row of shopColumns
                                            // characters, within 0..textEnd.
                                            if (this.textScroll < this.textEnd)
                                            {
                                                this.textScroll += this.shopColumns;
                                            }
                                            break;
                                        case -1:
                                            if (this.textScroll > 0)
                                            {
                                                this.textScroll -= this.shopColumns;
                                            }
                                            break;
                                        case -6:
                                            // A positive result from performAction(1, index)
                                            // counts as a purchase, and the chip digits are
                                            // recomputed; the dialog closes either way.
                                            if (this.player.performAction(1, this.cursor + this.selectOffset) > 0)
                                            {
                                                // 购买后重新计算筹码数字绘制位置
                                                int divisor = 10;
                                                this.chipDigits = 1;
                                                while (this.player.chips / divisor > 0)
                                                {
                                                    divisor *= 10;
                                                    this.chipDigits += 1;
                                                }
                                                for (int i = 0; i < this.chipDigits; i++)
                                                {
                                                    int place = divisor / 10;
                                                    for (int j = 0; j < i; j++)
                                                    {
                                                        place /= 10;
                                                    }
                                                    int digit;
                                                    switch (digit = this.player.chips / place % 10)
                                                    {
                                                        case 0:
                                                            this.chipDigitXs[i] = (47 + (i - 8) * 7 - 5);
                                                            break;
                                                        case 1:
                                                            this.chipDigitXs[i] = (47 + i * 7);
                                                            break;
                                                        default:
                                                            this.chipDigitXs[i] = (47 + (i - (digit - 2)) * 7 - 5);
                                                    }
                                                }
                                            }
                                            this.dialogMode = 0;
                                            break;
                                        case -7:
                                            this.dialogMode = 0;
                                            break;
                                    }
                                    break;
                            }
                            break;
                    }
                    break;
                case 7:
                    switch (this.player.messageCodes[this.messageIndex])
                    {
                        case 1: {
                            switch (keyCode)
                            {
                                case -7:
                                    this.inputValue = 0;
                                    break;
                                case KEY_NUM1:
                                    // Digits are appended only below 10000, so the stake stays
                                    // within five digits. 0 is appended only to a nonzero value,
                                    // so no leading zero can be entered.
                                    if (this.inputValue < 10000)
                                    {
                                        this.inputValue = (this.inputValue * 10 + 1);
                                    }
                                    break;
                                case KEY_NUM0:
                                    if ((this.inputValue > 0) && (this.inputValue < 10000))
                                    {
                                        this.inputValue *= 10;
                                    }
                                    break;
                                case KEY_NUM2:
                                    if (this.inputValue < 10000)
                                    {
                                        this.inputValue = (this.inputValue * 10 + 2);
                                    }
                                    break;
                                case KEY_NUM3:
                                    if (this.inputValue < 10000)
                                    {
                                        this.inputValue = (this.inputValue * 10 + 3);
                                    }
                                    break;
                                case KEY_NUM4:
                                    if (this.inputValue < 10000)
                                    {
                                        this.inputValue = (this.inputValue * 10 + 4);
                                    }
                                    break;
                                case KEY_NUM5:
                                    if (this.inputValue < 10000)
                                    {
                                        this.inputValue = (this.inputValue * 10 + 5);
                                    }
                                    break;
                                case KEY_NUM6:
                                    if (this.inputValue < 10000)
                                    {
                                        this.inputValue = (this.inputValue * 10 + 6);
                                    }
                                    break;
                                case KEY_NUM7:
                                    if (this.inputValue < 10000)
                                    {
                                        this.inputValue = (this.inputValue * 10 + 7);
                                    }
                                    break;
                                case KEY_NUM8:
                                    if (this.inputValue < 10000)
                                    {
                                        this.inputValue = (this.inputValue * 10 + 8);
                                    }
                                    break;
                                case KEY_NUM9:
                                    if (this.inputValue < 10000)
                                    {
                                        this.inputValue = (this.inputValue * 10 + 9);
                                    }
                                    break;
                                // A zero stake cannot be accepted; -6 stores a positive value and
                                // moves on to the next message.
                                case -6:
                                    if (this.inputValue > 0)
                                    {
                                        this.player.stake = this.inputValue;
                                        this.messageIndex++;
                                        runMessageScript();
                                    }
                                    break;
                            }
                            // 计算输入数字的绘制位置
                            for (int i = 0; i < 5; i++)
                            {
                                // place runs from 10000 down to 1, so i = 0 is the leftmost of
                                // five digits, leading zeros included. For 250 the digits are 0,
                                // 0, 2, 5, 0, and the strip offsets match those of the chip total,
                                // with slots at 37 + 11i.
                                int place = 10000;
                                int j = 0;
                                while (j < i)
                                {
                                    place /= 10;
                                    j++;
                                }
                                int digit;
                                switch (digit = this.inputValue / place % 10)
                                {
                                    case 0:
                                        this.digitXs[i] = (37 + i * 11 - 5 - 56);
                                        break;
                                    case 1:
                                        this.digitXs[i] = (37 + i * 11);
                                        break;
                                    default:
                                        this.digitXs[i] = (37 + i * 11 - 5 - (digit - 2) * 7);
                                }
                            }
                            break;
                        }
                        case 2:
                            switch (keyCode)
                            {
                                case -6:
                                    this.messageIndex++;
                                    runMessageScript();
                                    break;
                                case -7:
                                    // Ends the session: clearing gameThread stops run, and
                                    // GameScreen.screenState is set to 4 before the menu reloads
                                    // its images.
                                    this.gameThread = null;
                                    this.app.showMenu();
                                    GameScreen.screenState = 4;
                                    this.app.menuCanvas.loadImages();
                                    return;
                            }
                            break;
                        case 3:
                            switch (keyCode)
                            {
                                case -6:
                                    // -6 replays: progressCount drops by one, handCount becomes
                                    // 10, the round is dealt, and updateState leaves the message
                                    // state.
                                    this.player.progressCount--;
                                    this.player.handCount = 10;
                                    this.player.dealRound();
                                    updateState();
                                    break;
                                case -7:
                                    // -7 stores the flag and the game before returning to the
                                    // menu, so a later start loads this progress.
                                    recordValue = 1;
                                    saveRecord();
                                    saveGame();
                                    recordValue = 1;
                                    saveRecord();
                                    this.gameThread = null;
                                    this.app.showMenu();
                                    GameScreen.screenState = 4;
                                    this.app.menuCanvas.loadImages();
                                    return;
                            }
                            break;
                        case 4:
                            switch (keyCode)
                            {
                                case -7:
                                    // -7 returns to the table: cursor -1 tells updateState not to
                                    // open a menu after the queue ends.
                                    this.cursor = -1;
                                    this.player.dealRound();
                                    this.messageIndex++;
                                    runMessageScript();
                                    break;
                                case -6:
                                    // -6 asks for the item menu: menuType 3 with cursor 0 makes
                                    // updateState open it once the queue ends.
                                    this.menuType = 3;
                                    this.cursor = 0;
                                    this.messageIndex++;
                                    runMessageScript();
                                    break;
                            }
                            break;
                    }
                    break;
                case 8:
                    switch (this.menuType)
                    {
                        case 1:
                            switch (keyCode)
                            {
                                case -1:
                                    // The five call rows wrap around: up from 0 gives 4.
                                    this.cursor = ((this.cursor > 0) ? (this.cursor - 1) : 4);
                                    break;
                                case -2:
                                    this.cursor = ((this.cursor < 4) ? (this.cursor + 1) : 0);
                                    break;
                                case -5:
                                    // The chosen row is passed as the action, with tile 0. The
                                    // menu closes only if the action queued messages.
                                    this.player.handleAction((byte)this.cursor, (short)0);
                                    if (this.player.messageCount > 0)
                                    {
                                        updateState();
                                    }
                                    break;
                                case KEY_STAR:
                                    // * closes the menu; cursor -1 keeps the state 8 exit from
                                    // choosing an option screen.
                                    this.cursor = -1;
                                    updateState();
                                    break;
                            }
                            this.menuY = (this.cursor * 15 + 160 - 100 + 2);
                            break;
                        case 2:
                            switch (keyCode)
                            {
                                case -1:
                                    this.cursor = ((this.cursor > 0) ? (this.cursor - 1) : 3);
                                    break;
                                case -2:
                                    this.cursor = ((this.cursor < 3) ? (this.cursor + 1) : 0);
                                    break;
                                // -6 cancels: it sets cursor to -1 and falls into the -5 branch,
                                // and updateState then goes back to the table.
                                case -6:
                                    this.cursor = -1;
                                    // 继续执行确认
                                case -5:
                                    updateState();
                                    break;
                            }
                            this.menuY = (this.cursor * 15 + 160 - 85 + 2);
                            break;
                        case 3:
                            switch (keyCode)
                            {
                                case -6:
                                    // Using an item works only at the table; in the shop, -6 does
                                    // nothing. The return skips the list position update below.
                                    if (this.subState == 0)
                                    {
                                        // A successful use of item index 3 starts delayTimer at
                                        // 100 ticks, after which run calls performAction(3, -1).
                                        if ((this.player.performAction(2, this.itemCursor + this.itemOffset) > 0) && (this.itemCursor + this.itemOffset == 3))
                                        {
                                            this.delayTimer = 100;
                                        }
                                        this.cursor = -1;
                                        updateState();
                                    }
                                    return;
                                case -1:
                                    // Scrolls the same way as the shop list, but with five rows:
                                    // itemCursor runs 0..4 and itemCursor + itemOffset goes up to
                                    // 8.
                                    if ((this.itemCursor == 0) && (this.itemCursor + this.itemOffset > 0))
                                    {
                                        this.itemOffset -= 1;
                                    }
                                    if (this.itemCursor > 0)
                                    {
                                        this.itemCursor -= 1;
                                    }
                                    break;
                                case -2:
                                    if ((this.itemCursor + this.itemOffset < 8) && (this.itemCursor == 4))
                                    {
                                        this.itemOffset += 1;
                                    }
                                    if (this.itemCursor < 4)
                                    {
                                        this.itemCursor += 1;
                                    }
                                    break;
                                case -7:
                                    this.cursor = -1;
                                    updateState();
                                    return;
                                case KEY_NUM2:
                                    if ((this.itemCursor == 0) && (this.itemCursor + this.itemOffset > 0))
                                    {
                                        this.itemOffset -= 1;
                                    }
                                    if (this.itemCursor > 0)
                                    {
                                        this.itemCursor -= 1;
                                    }
                                    break;
                                case KEY_NUM8:
                                    if ((this.itemCursor + this.itemOffset < 8) && (this.itemCursor == 4))
                                    {
                                        this.itemOffset += 1;
                                    }
                                    if (this.itemCursor < 4)
                                    {
                                        this.itemCursor += 1;
                                    }
                                    break;
                            }
                            // itemCursor 0..4 gives y 35..91, which already lies inside the clamps.
                            this.itemCursorY = (this.itemCursor * 14 + 30 + 5);
                            this.itemListY = (35 - 14 * this.itemOffset);
                            if (this.itemCursorY < 35)
                            {
                                this.itemCursorY = 35;
                            }
                            else if (this.itemCursorY > 30 + this.listHeight)
                            {
                                this.itemCursorY = 91;
                            }
                            break;
                    }
                    break;
                case 20:
                    switch (keyCode)
                    {
                        // -6 confirms the quit: the flag and the game are stored, run is stopped
                        // and the menu takes over.
                        case -6:
                            recordValue = 1;
                            saveRecord();
                            saveGame();
                            recordValue = 1;
                            saveRecord();
                            this.gameThread = null;
                            this.app.showMenu();
                            GameScreen.screenState = 4;
                            app.menuCanvas.loadImages();
                            return;
                        case -7:
                            // -7 goes back to the system menu without initScreen, so cursor and
                            // menuY still point at the quit row. The menu images are reloaded
                            // because updateState freed them.
                            try
                            {
                                if (this.systemImage == null) {
                                    this.systemImage = Image.createImage("/res/ui_system.png");
                                }
                                if (this.systemIndexImage == null) {
                                    this.systemIndexImage = Image.createImage("/res/ui_system_index.png");
                                }
                            }
                            catch (Exception e) {}
                            state = 8;
                            break;
                    }
                    break;
                case 66:
                    switch (uploadStep)
                    {
                        case 0:
                            switch (keyCode)
                            {
                                case -6:
                                    // The upload runs on its own thread, built from ResultUpdater
                                    // and this canvas, so the key handler returns at once; paint
                                    // shows step 1 or 2 once uploadStep changes.
                                    new Thread(new ResultUpdater(this)).start();
                                    break;
                                case -7:
                                    // -7 skips the upload and opens the shop, because subState 1
                                    // is set before initScreen.
                                    state = 6;
                                    this.subState = 1;
                                    initScreen();
                                    System.out.println("右");
                                    break;
                            }
                            break;
                        case 1:
                            switch (keyCode)
                            {
                                case -6:
                                    state = 6;
                                    this.subState = 1;
                                    initScreen();
                                    System.out.println("左");
                                    break;
                            }
                            break;
                        case 2:
                            switch (keyCode)
                            {
                                case -6:
                                    // Retry shows the question of step 0 again.
                                    uploadStep = 0;
                                    break;
                                case -7:
                                    state = 6;
                                    this.subState = 1;
                                    initScreen();
                                    System.out.println("右");
                                    break;
                            }
                            break;
                    }
                    break;
                case 101:
                    switch (keyCode)
                    {
                        case -6:
                            // After a purchase started from state 103, -6 clears payPending and
                            // goes back there; otherwise it goes to the shop.
                            if (payPending)
                            {
                                payPending = false;
                                state = 103;
                            }
                            else
                            {
                                state = 6;
                                this.subState = 1;
                                initScreen();
                            }
                            break;
                    }
                    break;
                case 102:
                    switch (keyCode)
                    {
                        case -6:
                            // With a purchase pending, -6 retries from the purchase text with the
                            // scroll reset. Otherwise it returns to the shop detail view without
                            // calling initScreen.
                            if (payPending)
                            {
                                state = 104;
                                this.scrollY = 0;
                            }
                            else
                            {
                                state = 6;
                                this.subState = 1;
                                this.dialogMode = 1;
                                this.scrollY = 0;
                            }
                            break;
                        case -7:
                            if (payPending)
                            {
                                payPending = false;
                                state = 103;
                            }
                            else
                            {
                                state = 6;
                                this.subState = 1;
                                initScreen();
                            }
                            break;
                    }
                    break;
                case 103:
                    switch (keyCode)
                    {
                        case -7:
                            // -7 returns to the table.
                            confirmPending = false;
                            state = 6;
                            this.subState = 0;
                            initScreen();
                            break;
                        case -2:
                            // Down adds one, and 100 wraps to 2 (set to 1, then incremented). Up
                            // subtracts one, and 0 wraps to 98. The option is picked by the
                            // parity, not the value.
                            if (blinkPhase == 100)
                            {
                                blinkPhase = 1;
                            }
                            blinkPhase = (byte)(blinkPhase + 1);
                            break;
                        case -1:
                            if (blinkPhase == 0)
                            {
                                blinkPhase = 99;
                            }
                            blinkPhase = (byte)(blinkPhase - 1);
                            break;
                        case -6:
                            // The even option buys chips, unless 200000 more would pass 9999999,
                            // in which case the limit screen 119 opens. For example, 9,850,000
                            // chips is refused, because 10,050,000 is over the limit.
                            if (blinkPhase % 2 == 0)
                            {
                                if (this.player.chips + 200000 <= 9999999)
                                {
                                    state = 104;
                                    this.scrollY = 0;
                                    // The purchase text is wrapped at 108 px with '|' breaks, and
                                    // payPending sends the result screens back to 103.
                                    wrappedLines = wrapText(GameScreen.texts[2], 108, GameScreen.smallFont, '|');

                                    payPending = true;
                                }
                                else
                                {
                                    state = 119;
                                }
                            }
                            // The odd option opens the shop. The even branch leaves the parity
                            // unchanged, so at most one of the two branches runs.
                            if (blinkPhase % 2 == 1)
                            {
                                state = 6;
                                this.subState = 1;
                                initScreen();
                            }
                            break;
                    }
                    break;
                case 104:
                    switch (keyCode)
                    {
                        case -6: {
                            // 文字滚动到底部后才允许确认
                            int footerHeight = (GameScreen.smallFont.getHeight() << 1) - 8;
                            int textHeight = wrappedLines.length * GameScreen.smallFont.getHeight();
                            if (this.scrollY < 150 - footerHeight - textHeight)
                            {
                                checkPending = true;
                            }
                            break;
                        }
                        case -7:
                            state = 103;
                            break;
                    }
                    break;
                case 119:
                    switch (keyCode)
                    {
                        case -7:
                            // -7 drops the purchase and goes back to the state 103 screen.
                            payPending = false;
                            state = 103;
                            break;
                    }
                    break;
            }
        }
    }
    /**
     * Pauses the game and saves settings.musicOn whenever the canvas is hidden. It is skipped while
     * smsBusy, so hiding during a send neither pauses the game nor writes settings. It is also
     * skipped in states 110 and 111.
     */
    protected final void hideNotify() {
        if (state != 110 && state != 111 && !smsBusy) {
            this.paused = true;
            // The Config record holds one string: "1" when music is on and "0" when it is off.
            AppStore.writeStrings(new String[]{this.app.settings.musicOn ? "1" : "0"}, 1, "Config");
        }

    }

    /**
     * Game loop on gameThread. It sleeps 100 ms and then, unless paused, counts delayTimer down,
     * carries out a pending purchase send, does the work of the current state and repaints. Any
     * exception in a tick is caught so the loop goes on; the loop ends when gameThread no longer
     * names this thread.
     */
    public final void run()
    {
        Thread thread = Thread.currentThread();
        while (thread == this.gameThread)
        {
            try
            {
                Thread.sleep(100L);
                if (!this.paused)
                {
                    if (this.delayTimer > 0) {
                        this.delayTimer -= 1;
                    } else if (this.delayTimer == 0) {
                        this.delayTimer = -1;
                        this.player.performAction(3, -1);
                    }
                    // The send runs here, on the game thread. Success adds 200000 chips, caps them
                    // at 9999999, saves the game, sets the flag so the next start loads it, and
                    // shows state 101. Failure shows state 102.
                    if (checkPending)
                    {
                        checkPending = false;
                        if (sendSms(null, null))
                        {
                            this.player.chips += 200000;
                            if (this.player.chips >= 9999999)
                            {
                                this.player.chips = 9999999;
                            }
                            state = 101;
                            this.saveGame();
                            recordValue = 1;
                            saveRecord();
                        }
                        else
                        {
                            state = 102;
                        }
                    }
                    switch (state)
                    {
                        case 3:
                            // Auto-scroll one pixel per tick. After about one 20-px row, the row
                            // start moves on by rowChars and y resets. Scrolling stops when the
                            // last page is reached.
                            if (this.textPos + this.pageSize < this.textEnd)
                            {
                                if (this.textYStart - 1 > -6)
                                {
                                    this.textYStart -= 1;
                                }
                                else
                                {
                                    this.textScroll += this.app.rowChars;
                                    this.textYStart = 14;
                                }
                                this.textPos = this.textScroll;
                                this.textY = this.textYStart;
                            }
                            break;
                        case 4:
                            if (this.textPos + this.pageSize < this.textEnd)
                            {
                                if (this.textYStart - 1 > -6)
                                {
                                    this.textYStart -= 1;
                                }
                                else
                                {
                                    this.textScroll += this.app.rowChars;
                                    this.textYStart = 14;
                                }
                                this.textPos = this.textScroll;
                                this.textY = this.textYStart;
                            }
                            break;
                        case 5:
                            // The level text scrolls between y 108 and y 89. Starting at 160, it
                            // slides up to 89; after that, each cycle of 20 ticks moves on one row
                            // and puts the next row back at 108. States 3 and 4 run the same cycle
                            // from 14 down to -5.
                            if (this.textPos + this.pageSize < this.textEnd)
                            {
                                if (this.textYStart - 1 > 88)
                                {
                                    this.textYStart -= 1;
                                }
                                else
                                {
                                    this.textScroll += this.app.rowChars;
                                    this.textYStart = 108;
                                }
                                this.textPos = this.textScroll;
                                this.textY = this.textYStart;
                            }
                            break;
                        case 6:
                            // At the table, queued messages open state 7, a positive roundStarted
                            // moves on to the next level, and while the player is due to draw, the
                            // arrow blinks.
                            if (this.player.messageCount > 0)
                            {
                                updateState();
                            }
                            else if ((this.subState == 0) && (this.player.roundStarted > 0))
                            {
                                updateState();
                            }
                            else if ((this.player.currentSeat == 0) && (this.player.pendingAction == 5))
                            {
                                // 摸牌箭头闪烁
                                switch (this.frameTick) {
                                    case 2:
                                        this.frameTick = 0;
                                        this.arrowY = (this.arrowY == 97 ? 96 : 97);
                                        break;
                                    default:
                                        this.frameTick++;
                                }
                            }
                            // Opponents move on their own: once thinking is 0 and 100 ms have
                            // passed since lastActionTime, chooseDiscard runs, at most once per
                            // tick.
                            if ((this.player.currentSeat > 0) && (this.player.thinking == 0) && (System.currentTimeMillis() - this.player.lastActionTime >= 100L))
                            {
                                this.player.chooseDiscard();
                            }
                            break;
                        case 7:
                            // Codes 10 and above advance by themselves every nine ticks; codes
                            // below 10 wait for keys. Codes 20 and above first page through their
                            // text eight characters at a time: with 20 characters the pages start
                            // at 0, 8 and 16, and after 16 the next message comes.
                            if (this.player.messageCodes[this.messageIndex] >= 10) {
                                switch (this.frameTick) {
                                    case 8:
                                        this.frameTick = 0;
                                        if ((this.player.messageCodes[this.messageIndex] >= 20) && (this.textPos + (this.textColumns << 1) < this.textChars.length)) {
                                            this.textPos += (this.textColumns << 1);
                                            break;
                                        }
                                        messageIndex++;runMessageScript();
                                        break;
                                    default:
                                        this.frameTick++;
                                }
                            }
                            break;
                    }
                    // serviceRepaints waits for paint to finish, so each frame is drawn before the
                    // next sleep.
                    if (this.repaintEnabled)
                    {
                        repaint();
                        serviceRepaints();
                    }
                }
            }
            catch (Exception e) {}
        }
    }

    /**
     * Draws a whole frame each time: the table or shop under states 6 and above, the dialog frame
     * under states 0 to 4, then the parts of the current state, with the sending notice over
     * everything. Anchor 20 is TOP|LEFT, 17 is TOP|HCENTER, 36 is BOTTOM|LEFT and 40 is
     * BOTTOM|RIGHT. The text states use textY and textPos as scratch and reset them at the end.
     */
    protected final void paint(final Graphics g)
    {
        // 设置默认字体
        g.setFont(GameScreen.smallFont);
        if (this.paused)
        {
            g.setClip(0, 0, 128, 160);
            g.setColor(0x000000);
            g.fillRect(0, 0, 128, 160);
            g.setColor(0xFFFFFF);
            g.drawString("游戏暂停", 64, 80, 17);
            g.drawString("返回", 128, 160, 40);
        }
        else
        {
            g.setColor(0x000000);
            g.fillRect(0,0, 128, 160);

            g.setFont(GameScreen.smallFont);
            // This part also runs for states 20, 66 and 101 to 119, which then fill the screen
            // themselves.
            if (state >= 6)
            {
                switch (this.subState)
                {
                    case 1:
                        // The item name strip shows through an 82 px clip starting at y 23, and
                        // listY scrolls it.
                        g.drawImage(this.shopImage, 0, 0, 20);
                        g.drawImage(this.itemIndexImage, this.menuX, this.menuY, 20);
                        g.setClip(16, 23, 34, 82);
                        g.drawImage(this.langItemImage, 16, this.listY, 20);
                        break;
                    case 0:
                        g.drawImage(this.bgImage, 0, 0, 20);
                        g.drawImage(this.uiImage, 0, 139, 20);
                        // Each tile is drawn from a whole tile sheet under a 15x20 clip at its
                        // slot, so only one tile shows. handCoordsA[0] picks the sheet and rows 1
                        // and 2 place it, moved up by 60 px (-92 + 32).
                        for (int i = 0; i < this.player.handSizeA; i++)
                        {
                            g.setClip(this.player.tileCoords[(this.player.handCoordsA[3][i] << 1)], this.player.tileCoords[(this.player.handCoordsA[3][i] << 1) + 1] - 92 + 32, 15, 20);
                            g.drawImage(this.tileImages[this.player.handCoordsA[0][i]], this.player.handCoordsA[1][i], this.player.handCoordsA[2][i] - 92 + 32, 20);
                        }
                        for (int i = 0; i < this.player.handSizeB; i++)
                        {
                            // The second hand sits 42 px left and 7 px up, and its clip height
                            // shrinks as player.phase grows.
                            g.setClip(this.player.tileCoords[(this.player.handCoordsB[3][i] << 1)] - 42, this.player.tileCoords[(this.player.handCoordsB[3][i] << 1) + 1] - 7, 15, 20 - this.player.phase);
                            g.drawImage(this.tileImages[this.player.handCoordsB[0][i]], this.player.handCoordsB[1][i] - 42, this.player.handCoordsB[2][i] - 7, 20);
                        }
                        for (int i = 0; i < this.player.discardCount; i++)
                        {
                            // Discards use a 15x19 clip moved 21 px up.
                            g.setClip(this.player.tileCoords[(this.player.discardCoords[3][i] << 1)], this.player.tileCoords[(this.player.discardCoords[3][i] << 1) + 1] - 21, 15, 19);
                            g.drawImage(this.tileImages[this.player.discardCoords[0][i]], this.player.discardCoords[1][i], this.player.discardCoords[2][i] - 21, 20);
                        }
                        break;
                }
                for (int i = 0; i < this.chipDigits; i++)
                {
                    int x=47 + i * 7;
                    // A digit 1 sits at the slot x itself and is 5 px wide; every other glyph gets
                    // a 7 px clip.
                    if (this.chipDigitXs[i] == x)
                    {
                        g.setClip(x, 145, 5, 10);
                    }
                    else
                    {
                        g.setClip(x, 145, 7, 10);
                    }
                    g.drawImage(this.numberImage, this.chipDigitXs[i], 145, 20);
                }
                g.setClip(0, 0, 128, 160);
            }
            // Dialog frame with its two button strips, using the clip and offset scheme described
            // at leftBtnY.
            if (state <= 4)
            {
                g.drawImage(this.app.dialogBackground, 0, 0, 20);
                g.setClip(0, 139, 31, 21);
                g.drawImage(this.app.dialogButton, 0, this.leftBtnY, 20);
                g.setClip(46, 139, 51, 21);
                g.drawImage(this.app.dialogTitle, 46, this.rightBtnY, 20);
            }
            switch (state)
            {
                case 1: {
                    g.setColor(0xFFFFFF);
                    g.setClip(0, 0, 128, 160);
                    int count;
                    // Draws rows until the text area is full; the row count goes negative once
                    // textPos passes the end, which ends the loop. With 47 characters and rowChars
                    // 5, the row at 45 has 2 characters, and the next row, at 50, stops the loop.
                    while ((this.textY < 14 + this.app.textAreaHeight) && ((count = this.textPos + this.app.rowChars > this.textChars.length ? this.textChars.length - this.textPos : this.app.rowChars) >= 0))
                    {
                        g.drawChars(this.textChars, this.textPos, count, 15, this.textY, 20);
                        this.textY += 20;
                        this.textPos += this.app.rowChars;
                    }
                    this.textY = 14;
                    this.textPos = this.textScroll;
                    break;
                }
                case 2:
                    g.setClip(0, 0, 128, 160);
                    g.setColor(0x000000);
                    g.fillRect(0, 0, 128, 160);
                    g.setColor(0xFFFFFF);
                    // The help text is wrapped on every paint, with '\n' breaks, at the full 128
                    // px width.
                    wrappedLines = wrapText(GameScreen.helpText, 128, GameScreen.smallFont, '\n');
                    drawLines(g, 128, 160, wrappedLines);
                    g.drawString("返回", 0, 160, 36);
                    break;
                case 3:
                    g.setClip(15, 14, 128, this.app.textAreaHeight);
                    g.setColor(0xFFFFFF);
                    // Rows are drawn while their y fits in the text area and their start is within
                    // textEnd.
                    while ((this.textY <= this.textYEnd) && (this.textPos <= this.textEnd))
                    {
                        int count = this.textPos + this.app.rowChars > this.textChars.length ? this.textChars.length - this.textPos : this.app.rowChars;
                        g.drawChars(this.textChars, this.textPos, count, 15, this.textY, 20);
                        this.textY += 20;
                        this.textPos += this.app.rowChars;
                    }
                    this.textY = this.textYStart;
                    this.textPos = this.textScroll;
                    break;
                case 4:
                    g.setClip(15, 14, this.app.textAreaWidth, this.app.textAreaHeight);
                    g.setColor(0xFFFFFF);
                    while ((this.textY <= this.textYEnd) && (this.textPos <= this.textEnd))
                    {
                        int count = this.textPos + this.app.rowChars > this.textChars.length ? this.textChars.length - this.textPos : this.app.rowChars;
                        g.drawChars(this.textChars, this.textPos, count, 15, this.textY, 20);
                        this.textY += 20;
                        this.textPos += this.app.rowChars;
                    }
                    this.textY = this.textYStart;
                    this.textPos = this.textScroll;
                    break;
                case 5:
                    g.setColor(231, 171, 43);
                    g.fillRect(0, 0, 128, 160);
                    g.drawImage(this.introImage, 0, 0, 20);
                    // Only the strip from y 108 to the bottom shows text, about two 20 px rows.
                    g.setClip(15, 108, 128, 52);
                    g.setColor(0x000000);

                    while ((this.textY <= this.textYEnd) && (this.textPos <= this.textEnd))
                    {
                        int count = this.textPos + this.app.rowChars > this.textChars.length ? this.textChars.length - this.textPos : this.app.rowChars;
                        g.drawChars(this.textChars, this.textPos, count, 15, this.textY, 20);
                        this.textY += 20;
                        this.textPos += this.app.rowChars;
                    }
                    this.textY = this.textYStart;
                    this.textPos = this.textScroll;
                    break;
                case 6:
                    // GameScreen.countdown also grows on each table frame, up to
                    // GameScreen.buyLimit.
                    if (GameScreen.countdown < GameScreen.buyLimit) GameScreen.countdown++;
                    // Once it reaches that limit while GameScreen.buyStatus is negative, the
                    // session stops: run ends, the menu is shown, and GameScreen is set to screen
                    // 100 with texts[0] wrapped at 108 px.
                    if (GameScreen.countdown>=GameScreen.buyLimit&&  GameScreen.buyStatus<0){
                        this.gameThread = null;
                        app.showMenu();
                        GameScreen.wrappedLines = wrapText(GameScreen.texts[0], 108, GameScreen.smallFont,'|');
                        GameScreen.scrollY = 0;
                        GameScreen.screenState =100;
                    }
                    switch (this.subState)
                    {
                        case 0:
                            // Ting markers: y 60 for the player and y 16 for the opponent.
                            if (this.player.tingFlag > 0) {
                                g.drawImage(this.tingImage, 120, 60, 20);
                            }
                            if (this.player.opponentTingFlag > 0) {
                                g.drawImage(this.tingImage, 120, 16, 20);
                            }
                            if (this.player.currentSeat == 0) {
                                switch (this.player.pendingAction) {
                                    case 5:
                                        g.drawImage(this.drawTileImage, 99, this.arrowY, 20);
                                        break;
                                    case 6:
                                        g.drawImage(this.choiceTileImage, this.cursorX, this.cursorYPos, 20);
                                        break;
                                    default:
                                }
                            }
                            break;
                        case 1:
                            switch (this.dialogMode)
                            {
                                case 1:
                                    g.setClip(0, 0, 128, 160);
                                    g.drawImage(this.buyImage, 0, 0, 20);
                                    g.setClip(7, 7, 34, 14);
                                    g.drawImage(this.langItemImage, 7, this.itemNameY, 20);
                                    g.setClip(7 + this.menuOffsetX, 25 + this.menuOffsetY, 128, this.menuHeight);
                                    g.setColor(0x000000);
                                    int count;
                                    // Description rows of four characters each, 20 px apart
                                    // starting at y 41 (25 + 16), drawn until the 40 px area is
                                    // full or the text ends.
                                    while ((this.textY < 25 + this.menuOffsetY + this.menuHeight) && ((count = this.textPos + this.shopColumns > this.textChars.length ? this.textChars.length - this.textPos : this.shopColumns) >= 0))
                                    {
                                        g.drawChars(this.textChars, this.textPos, count,  this.textX, this.textY, 20);
                                        this.textY +=  20;
                                        this.textPos +=  this.shopColumns;
                                    }
                                    this.textY = 25 + this.menuOffsetY;
                                    this.textPos = this.textScroll;


                                    // Price digits at y 11, with the same clip widths as the chip
                                    // total.
                                    for (int i = 0; i < this.costDigits; i++)
                                    {
                                        int x=83 + i * 7;
                                        if (this.digitXs[i] == x)
                                        {
                                            g.setClip(x, 11, 5, 10);
                                        }
                                        else
                                        {
                                            g.setClip(x, 11, 7, 10);
                                        }
                                        g.drawImage(this.numberImage, this.digitXs[i], 11, 20);
                                    }
                                    g.setClip(0, 0, 128, 160);
                                    break;
                            }
                            break;

                    }
                    break;
                case 7:
                    // Codes 40 and up use the second frame at (12, 49); its image is loaded here
                    // if missing.
                    if (this.player.messageCodes[this.messageIndex] >= 40) {
                        if (this.message2Image == null) {
                            try {
                                this.message2Image = Image.createImage("/res/message2.png");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        g.drawImage(this.message2Image, 12, 49, 20);
                        g.setClip(43, 10, 40, 40);
                        // The message text area is messageWidth x messageHeight (80x40), placed at
                        // offsetX/offsetY inside the 100x50 message frame. The setClip right
                        // before it is replaced by this one.
                        g.setClip(12 + this.offsetX, 49 + this.offsetY, this.messageWidth, this.messageHeight);
                        try {
                            // Draws two rows of textColumns characters from textPos. When the text
                            // ends inside the first row, the second count is negative and
                            // drawChars throws; the catch keeps paint going, and the first row has
                            // already been drawn.
                            int firstRow = (this.textPos + this.textColumns) > this.textChars.length ? this.textChars.length - this.textPos : this.textColumns;
                            g.drawChars(this.textChars, this.textPos, firstRow, this.textX, 49 + this.offsetY, 20);
                            int secondRow = (this.textPos + (this.textColumns << 1)) > this.textChars.length ? this.textChars.length - (this.textPos + this.textColumns) : this.textColumns;
                            g.drawChars(this.textChars, this.textPos + this.textColumns, secondRow, this.textX, 49 + this.offsetY + 20, 20);
                        } catch (Exception ignored) {
                        }
                    } else {
                        // Codes below 40 use the first frame at (12, 37).
                        g.drawImage(this.message1Image, 12, 37, 20);
                        switch (this.player.messageCodes[this.messageIndex]) {
                            case 1:
                                // Code 1 draws two buttons, the stake picture, and five stake
                                // digits under clips at 37 + 11i.
                                g.setClip(12, 70, 29, 17);
                                g.drawImage(this.buttonImage, 12, 70, 20);
                                g.setClip(83, 70, 29, 17);
                                g.drawImage(this.buttonImage, 83, 53, 20);
                                g.setClip(0, 0, 128, 160);
                                g.drawImage(this.pointImage, 36, 43, 20);

                                for (int i = 0; i < 5; ++i) {
                                    int x = 37 + i * 11;
                                    if (this.digitXs[i] == x) {
                                        g.setClip(x, 58, 5, 10);
                                    } else {
                                        g.setClip(x, 58, 7, 10);
                                    }

                                    g.drawImage(this.numberImage, this.digitXs[i], 58, 20);
                                }
                                break;
                            case 12:
                                g.drawImage(this.tieImage, 37, 50, 20);
                                break;
                            case 16:
                                g.drawImage(this.huImage, 50, 50, 20);
                                break;
                            case 17:
                                g.drawImage(this.selfDrawImage, 39, 50, 20);
                                break;
                            default:
                                // Text messages are drawn in yellow, with the first row lowered by
                                // textLineOffset.
                                g.setClip(12 + this.offsetX, 37 + this.offsetY, this.messageWidth, this.messageHeight);
                                g.setColor(224, 224, 0);

                                try {
                                    int firstRow = (this.textPos + this.textColumns) > this.textChars.length ? this.textChars.length - this.textPos : this.textColumns;
                                    g.drawChars(this.textChars, this.textPos, firstRow, this.textX, 37 + this.offsetY + this.textLineOffset, 20);
                                    int secondRow = (this.textPos + (this.textColumns << 1)) > this.textChars.length ? this.textChars.length - (this.textPos + this.textColumns) : this.textColumns;
                                    g.drawChars(this.textChars, this.textPos + this.textColumns, secondRow, this.textX, 37 + this.offsetY + 20, 20);
                                } catch (Exception ignored) {
                                }
                        }
                        // Codes 2 to 4 carry two buttons. Drawing the right strip at y 36 puts a
                        // different part of it under the clip than the y 53 used for code 1.
                        if ((this.player.messageCodes[this.messageIndex] >= 2) && (this.player.messageCodes[this.messageIndex] <= 4)) {
                            g.setClip(12, 70, 29, 17);
                            g.drawImage(this.buttonImage, 12, 70, 20);
                            g.setClip(83, 70, 29, 17);
                            g.drawImage(this.buttonImage, 83, 36, 20);
                            g.setClip(0, 0, 128, 160);
                        }
                    }
                    break;
                case 8:
                    switch (this.menuType) {
                        case 1:
                            g.drawImage(this.callImage, 109, 60, 20);
                            g.drawImage(this.callIndexImage, this.menuX, this.menuY, 20);
                            break;
                        case 2:
                            g.drawImage(this.systemImage, 0, 75, 20);
                            g.drawImage(this.systemIndexImage, this.menuX, this.menuY, 20);
                            break;
                        case 3:
                            // Item menu: the frame, the highlight, the name strip through a 70 px
                            // clip scrolled by itemListY, then the counts for the five visible
                            // rows.
                            g.drawImage(this.itemMenuImage, 16, 30, 20);
                            g.drawImage(this.itemIndexImage, 83, this.itemCursorY, 20);
                            g.setClip(27, 35, 34, this.listHeight);
                            g.drawImage(this.langItemImage, 27, this.itemListY, 20);

                            // 绘制每行道具的数量
                            for (byte row = 0; row < 5; ++row) {
                                int divisor = 10;
                                int digits = 1;
                                while (this.player.itemCounts[row + this.itemOffset] / divisor > 0) {
                                    divisor *= 10;
                                    digits++;
                                }

                                for (int i = 0; i < digits; ++i) {
                                    int place = divisor / 10;

                                    for (int j = 0; j < i; ++j) {
                                        place /= 10;
                                    }

                                    int digit;
                                    switch (digit = this.player.itemCounts[row + this.itemOffset] / place % 10) {
                                        case 0:
                                            this.digitXs[i] = 68 + (i - 8) * 7 - 5;
                                            break;
                                        case 1:
                                            this.digitXs[i] = 68 + i * 7;
                                            break;
                                        default:
                                            this.digitXs[i] = 68 + (i - (digit - 2)) * 7 - 5;
                                    }
                                }

                                for (int i = 0; i < digits; ++i) {
                                    int x = 68 + i * 7;
                                    int y = 36 + row * 14;
                                    if (this.digitXs[i] == x) {
                                        g.setClip(x, y, 5, 10);
                                    } else {
                                        g.setClip(x, y, 7, 10);
                                    }

                                    g.drawImage(this.numberImage, this.digitXs[i], y, 20);
                                }
                            }

                            // At the table both buttons show; in the shop only the right one
                            // shows, from a different part of the strip.
                            if (this.subState == 0) {
                                g.setClip(20, 103, 26, 16);
                                g.drawImage(this.btItemMenuImage, 18, 103, 20);
                                g.setClip(77, 103, 26, 16);
                                g.drawImage(this.btItemMenuImage, 77, 87, 20);
                            } else {
                                g.setClip(77, 103, 26, 16);
                                g.drawImage(this.btItemMenuImage, 77, 71, 20);
                            }
                            break;
                    }
                    break;
                case 20:
                    g.setColor(0);
                    g.fillRect(0, 0, 128, 160);
                    g.setColor(0xFFFFFF);

                    // Quit confirmation: -6 confirms and -7 goes back.
                    g.drawString("确定返回", 64, 60, 17);
                    g.drawString("主菜单？", 64, 90, 17);
                    g.drawString("确定", 5, 155, 36);
                    g.drawString("返回", 123, 155, 40);
                    break;
                case 66:
                    // The upload screen's text depends on uploadStep, and the question shows the
                    // current chip total.
                    if (uploadStep == 0) {
                        g.setColor(0);
                        g.fillRect(0, 0, 128, 160);
                        g.setColor(0xFFFFFF);
                        g.setClip(0, 0, 128, 160);
                        g.drawString("您的当前积分：" + player.chips, 64, 50, 17);
                        g.drawString("是否上传积分？", 64, 80, 17);
                        g.drawString("是", 2, 158, 36);
                        g.drawString("否", 126, 158, 40);
                        g.setClip(0, 0, 128, 160);
                    } else if (uploadStep == 1) {
                        g.setColor(0);
                        g.fillRect(0, 0, 128, 160);
                        g.setColor(0xFFFFFF);
                        g.setClip(0, 0, 128, 160);
                        g.drawString("上传成功", 64, 80, 17);
                        g.drawString("返回", 2, 158, 36);
                        g.setClip(0, 0, 128, 160);
                    } else if (uploadStep == 2) {
                        g.setColor(0);
                        g.fillRect(0, 0, 128, 160);
                        g.setColor(0xFFFFFF);
                        g.setClip(0, 0, 128, 160);
                        g.drawString("上传失败", 64, 80, 17);
                        g.drawString("重试", 2, 158, 36);
                        g.drawString("取消", 126, 158, 40);
                        g.setClip(0, 0, 128, 160);
                    }
                    break;
                case 101:
                    g.setColor(0);
                    g.fillRect(0, 0, 128, 160);

                    g.setColor(0xFFFFFF);
                    // Shown after a successful send, once the chips have been added and saved.
                    g.drawString("「发送成功」", 64, 80, 17);
                    g.drawString("保存成功", 64, 100, 17);
                    g.drawString("确定", 0, 154, 36);
                    break;
                case 102:
                    g.setColor(0);
                    g.fillRect(0, 0, 128, 160);

                    g.setColor(0xFFFFFF);
                    g.drawString("「发送失败」", 64, 80, 17);
                    g.drawString("重试", 0, 154, 36);
                    g.drawString("返回", 128, 154, 40);
                    break;
                case 103:
                    g.setColor(0);
                    g.fillRect(0, 0, 128, 160);

                    // Purchase menu title and two options. The option that matches blinkPhase's
                    // parity gets the highlight outline, and the other gets a white one.
                    drawOutlinedText(g, "「百宝箱」", 64, 10, 17, -1, 0);
                    // 选中项用高亮色描边
                    if (blinkPhase % 2 == 0) {
                        drawOutlinedText(g, "「购买金钱」", 64, 40, 17, 15588917, 0);
                        drawOutlinedText(g, "「购买道具」", 64, 70, 17, -1, 0);
                    }
                    if (blinkPhase % 2 == 1) {
                        drawOutlinedText(g, "「购买金钱」", 64, 40, 17, -1, 0);
                        drawOutlinedText(g, "「购买道具」", 64, 70, 17, 15588917, 0);
                    }

                    g.setColor(0xFFFFFF);
                    g.drawString("进入", 0, 154, 36);

                    // Draw the "返回" (Back) text at the bottom right
                    g.drawString("返回", 128, 154, 40);
                    break;
                case 104:
                    g.setColor(0);
                    g.fillRect(0, 0, 128, 160);
                    // The purchase text is wrapped again on every frame, which also resets
                    // pageLineCount.
                    wrappedLines = wrapText(GameScreen.texts[2], 108, GameScreen.smallFont,'|');

                    drawActivationScreen(g, 128, 160, wrappedLines, 0, 1, 1);

                    break;
                case 119:
                    g.setColor(0);
                    g.fillRect(0, 0, 128, 160);

                    g.setColor(15588917);
                    g.drawString("您的金钱已经", 64, 40, 17);
                    g.drawString("达到上限", 64, 60, 17);
                    g.drawString("无法继续购买", 64, 80, 17);
                    g.drawString("返回", 128, 155, 40);
                    break;
            }
            // Drawn last, so the sending notice covers whatever the state drew.
            if (sending) {
                g.setColor(0x000000);
                g.fillRect(0, 0, 128, 160);
                g.setColor(0xFFFFFF);
                g.drawString("正在发送", 64, 80, 17);
            }
        }
    }
    /**
     * Draws text centred at x 64: four copies shifted by one pixel in color, then the text in
     * black on top, which gives an outline. A color of -1 draws white, since setColor uses only
     * the low 24 bits.
     */
    private static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int color, int size) {
        // Draw the outline with the specified color
        g.setColor(color);
        g.drawString(text, 65, y, 17);
        g.drawString(text, 63, y, 17);
        g.drawString(text, 64, y + 1, 17);
        g.drawString(text, 64, y - 1, 17);

        // Draw the main text in black
        g.setColor(0x000000);
        g.drawString(text, 64, y, 17);
    }
    /**
     * Draws the lines centred at x 64 from y 5 + scrollY, one small font height apart. The clip
     * keeps them out of the bottom strip, one font height plus 5 px tall, that holds the back
     * label.
     */
    private void drawLines(Graphics g, int width, int height, String[] lines) {
        // Clipping area to ensure text does not draw outside
        g.setClip(0, 0, 128, 160 - GameScreen.smallFont.getHeight() - 5);

        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 64, 5 + scrollY + i * GameScreen.smallFont.getHeight(), 17);
        }

        g.setClip(0, 0, 128, 160);
    }
    /**
     * Draws the purchase text on a black screen: lines spaced by the large proportional font
     * height from y 10 + scrollY and clipped above the footer, then the footer's two dividers, a
     * page label and the two soft key labels.
     */
    private void drawActivationScreen(Graphics g, int width, int height, String[] text, int total, int page, int countNumber) {
        drawCount++;
        // Background color and format setup
        g.setColor(0x000000);
        g.fillRect(0, 0, 128, 160);
        g.setColor(0xFFFFFF);
        // The text clip ends 10 px above the upper divider, which is at 160 - 2 * small font
        // height - 8.
        g.setClip(0, 5, 128, 160 - (GameScreen.smallFont.getHeight() << 1) - 8 - 10);

        // Draw activation information
        for (int i = 0; i < text.length; i++) {
            g.drawString(text[i], 64, 10 + scrollY + i * Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE).getHeight(), 17);
        }
        // Load triangle image if not already loaded
        if (triangleImage == null) {
            try {
                triangleImage = Image.createImage("/triangle.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        g.setClip(0, 0, 128, 160);
        int fontHeight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE).getHeight();

        // Draw the dividing line
        g.drawLine(0, 160 - (GameScreen.smallFont.getHeight() << 1) - 8, 128, 160 - (GameScreen.smallFont.getHeight() << 1) - 8);

        // Draw activation info page number
        g.drawString("激活信息" + 0 + "/" + 1, 64, 160 - (GameScreen.smallFont.getHeight() << 1) - 5, 17);

        // Draw bottom divider and instructions
        g.drawLine(0, 160 - GameScreen.smallFont.getHeight() - 2, 128, 160 - GameScreen.smallFont.getHeight() - 2);
        g.drawString("确定", 0, 160, 36);
        g.drawString("返回", 128, 160, 40);
    }


    /**
     * Moves scrollY by one large font height per key. Up (-1 or 2) works only while scrollY is
     * below 0, and down (-2 or 8) works while it is above -(pageLineCount * height - 80). With a
     * 20 px height and 10 lines the limit is -120, reached after six presses from 0.
     */
    private void scrollByKey(int key) {
        boolean up = keyMatches(key, -1) || keyMatches(key, KEY_NUM2); // UP or KEY_NUM2
        boolean down = keyMatches(key, -2) || keyMatches(key, KEY_NUM8); // DOWN or KEY_NUM8
        if (up && this.scrollY < 0) {
            this.scrollY += Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE).getHeight();
        }

        if (down && this.scrollY > -(pageLineCount * Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE).getHeight() - 80)) {
            this.scrollY -= Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE).getHeight();
        }

    }

    private static boolean keyMatches(int keyCode, int code) {
        if (keyCode == code) {
            return true;
        }
        return false;
    }

    /**
     * Splits text into lines that fit screenWidth in the given font, also breaking at specialChar,
     * which is dropped; a specialChar at the start of a line gives an empty line. pageLineCount is
     * reset first and ends equal to the number of lines.
     */
    static String[] wrapText(String text, int screenWidth, Font font, char specialChar) {
        pageLineCount = 0;
        Vector lines = new Vector();
        int index = 0;
        int length = text.length();
        while (index < length) {
            ++pageLineCount;
            if (text.charAt(index) == specialChar) {
                lines.addElement("");
                ++index;
                continue;
            }
            boolean flag = false;
            // i starts at 1, so every line gets at least one character and index always advances,
            // even when a single character is wider than the limit.
            for (int i = 1; i + index < length; ++i) {
                if (text.charAt(i + index) == specialChar) {
                    lines.addElement(text.substring(index, i + index));
                    index += i + 1;
                    flag = true;
                    break;
                }
                // The width check measures i + 1 characters, and if they are too wide the line
                // keeps the first i. For example, if 6 characters fit and 7 do not, i is 6 and the
                // line has 6 characters.
                if (font.charsWidth(text.toCharArray(), index, i + 1) > screenWidth) {
                    lines.addElement(text.substring(index, i + index));
                    index += i;
                    flag = true;
                    break;
                }
            }
            // When no break is found, the rest of the text is the last line. Text that ends in
            // specialChar gets no trailing empty line, because index then reaches the length.
            if (!flag) {
                lines.addElement(text.substring(index));
                break;
            }
        }
        String[] result = new String[lines.size()];
        int j = 0;
        while (j < result.length) {
            result[j] = (String) lines.elementAt(j);
            ++j;
        }
        return result;
    }
    private static boolean sendSms(String number, String content) {
        sending = true;
        smsBusy = true;
        MessageConnection connection = null;
        boolean sent = true;

        try {
            String address = new StringBuffer().append("sms://").append(number).toString();
            connection = (MessageConnection) Connector.open(address);
            TextMessage message = (TextMessage) connection.newMessage("text");
            message.setAddress(address);
            message.setPayloadText(content);
            connection.send(message);
        } catch (Throwable t) {
            sent = false;
        }

        if (connection != null) {
            try {
                connection.close();
            } catch (Exception e) {
                sending = false;
                smsBusy = false;
                return false;
            }

            sending = false;
            smsBusy = false;
            return sent;
        } else {
            sending = false;
            smsBusy = false;
            return false;
        }
    }

    /**
     * Static accessor that lets code in the same package read a canvas's private game model.
     */
    static MahjongGame getPlayer(MahjongCanvas canvas) {
        return canvas.player;
    }

}
