/*
 * MIDlet entry point that moves the display between a menu screen and a game canvas, recording
 * which one is current in screenState. The constructor sets the text layout numbers, creates
 * AppStore with the MIDI file names, builds the menu screen, reads version properties with
 * fallbacks and restores the music flag from the "Config" record. startGame and showMenu each drop
 * the other canvas and create their own when it is null, and startApp and pauseApp dispatch on
 * screenState. quit saves the music flag and depends on the static instance set by the
 * constructor.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Mi extends MIDlet {
    /**
     * Static link to the running MIDlet, assigned in the constructor so that the static quit can
     * reach its settings and lifecycle methods.
     */
    private static Mi instance;

    GameScreen menuCanvas = null;
    private MahjongCanvas gameCanvas = null;
    public AppStore settings = null;

    /**
     * 0 means menuCanvas is shown and 1 means gameCanvas is shown; any other value makes startApp
     * and pauseApp do nothing.
     */
    public byte screenState;
    private String[] midiFiles = new String[]{"m_01.mid", "m_02.mid"};
    public Image dialogBackground = null;
    public Image optionIcon = null;
    public Image dialogButton = null;
    public Image dialogTitle = null;

    public int rowChars;

    public int textAreaHeight;

    public int scale;

    public int pageRows;

    public int textAreaWidth;

    private String version = null;
    private String jarSize = null;

    public Mi() {
        // rowChars = 20 / 4 = 5 cells of 20 px a text row; pageRows = 111 / 20 = 5 by integer
        // division.
        this.scale = 4;
        this.rowChars = 20 / this.scale;
        this.textAreaHeight = 111;
        this.textAreaWidth = 128;
        this.pageRows = this.textAreaHeight / 20;

        instance = this;
        if (this.settings == null) {
            this.settings = new AppStore(this.midiFiles);
        }
        this.screenState = 0;

        if (this.menuCanvas == null) {
            this.menuCanvas = new GameScreen(this, 0);
        }
        // getAppProperty returns null when the descriptor lacks the attribute, so the checks below
        // replace a missing value with a fixed default.
        this.version = getAppProperty("MIDlet-Version");
        this.jarSize = getAppProperty("MIDlet-Jar-Size");
        if (this.version == null) {
            this.version = "1.0.1";
        }
        if (this.jarSize == null) {
            this.jarSize = "unknow";
        }
        // Only element 0 is read: "1" sets settings.musicOn, anything else clears it.
        String[] config=AppStore.readStrings("Config", 3);
        if (config != null) {
            this.settings.musicOn = config[0].equals("1");
           }
    }

    /**
     * Each image is created only while its field is still null; an exception from one createImage
     * skips the images after it and is swallowed, so those fields stay null.
     */
    public final void loadImages() {
        try {
            if (this.dialogBackground == null) {
                this.dialogBackground = Image.createImage("/res/bg_dialog.png");
            }
            if (this.optionIcon == null) {
                this.optionIcon = Image.createImage("/res/option.png");
            }
            if (this.dialogButton == null) {
                this.dialogButton = Image.createImage("/res/bt_dialog.png");
            }
            if (this.dialogTitle == null) {
                this.dialogTitle = Image.createImage("/res/tt_dialog.png");
            }
        } catch (Exception e) {
        }
    }

    /**
     * playerMode reaches MahjongCanvas only when a new canvas is built; if gameCanvas already
     * exists, it is reused and the argument is ignored.
     */
    public final void startGame(int playerMode) {
        this.screenState = 1;
        this.menuCanvas = null;
        if (this.gameCanvas == null) {
            this.gameCanvas = new MahjongCanvas(this, playerMode);
        }
        Display.getDisplay(this).setCurrent(this.gameCanvas);
        
        // Re-reads the saved flag so settings.musicOn matches the stored "Config" record.
        String[] config=AppStore.readStrings("Config", 3);
        if (config != null) {
            this.settings.musicOn = config[0].equals("1");
           }
        // Track 1 is requested after musicOn has been refreshed, so the stored flag is in effect
        // when playback starts.
        this.settings.playMusic(1);
    }

    public final void showMenu() {
        this.screenState = 0;
        this.gameCanvas = null;
        if (this.menuCanvas == null) {
            // The menu rebuilt here gets 1 as its second argument, while the one built at startup
            // gets 0.
            this.menuCanvas = new GameScreen(this, 1);
        }
        Display.getDisplay(this).setCurrent(this.menuCanvas);
    }

    public void startApp() {
        switch (this.screenState) {
            case 0:
                Display.getDisplay(this).setCurrent(this.menuCanvas);
                System.out.println("1");
                break;
            case 1:
                Display.getDisplay(this).setCurrent(this.gameCanvas);
                System.out.println("3");
                break;
        }
    }

    public void pauseApp() {
        switch (this.screenState) {
            case 0:
                this.menuCanvas.hideNotify();
                break;
            case 1:
                // This relies on gameCanvas being non-null, which startGame guarantees whenever it
                // sets screenState to 1.
                this.gameCanvas.hideNotify();
                break;
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Stores settings.musicOn as "1" or "0" under "Config" before shutdown; instance is null
     * afterwards, so a second call fails.
     */
    public static void quit() {
        String[] config = {instance.settings.musicOn ? "1" : "0"};
        AppStore.writeStrings(config, config.length, "Config");

        instance.dialogBackground = null;
        instance.dialogButton = null;
        instance.dialogTitle = null;
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
