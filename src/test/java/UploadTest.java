/*
 * Brings a game to the score-upload prompt after its second hand and checks both outcomes: an
 * accepted upload that ScoreServer records, and a failed one against a port where nothing listens.
 * The game takes its target from the score.url system property, set before the prompt is reached.
 * MahjongCanvas.uploadStep is 0 before sending, 1 on success and 2 on failure. Both paths end in
 * the shop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;

/** The score upload after the second hand, against the score server stand-in. */
public class UploadTest {
    @Before
    public void paid() {
        GameScreen.buyStatus = 1;
    }

    @Test
    public void anAcceptedUploadThenTheShop() throws Exception {
        // The port was only known to be free a moment ago; the server binds it right after.
        int port = freePort();
        ScoreServer.main(new String[]{Integer.toString(port)});
        System.setProperty("score.url", "http://127.0.0.1:" + port + "/upload");
        MahjongGame game = toPrompt();
        // The chip count set before confirming is the value the server must receive.
        game.chips = 87654;
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitFor("上传成功", () -> MahjongCanvas.uploadStep == 1);
        assertTrue(ScoreServer.scores.contains(87654));
        Emulator.key(Emulator.LEFT_SOFT);
        assertShop();
    }

    @Test
    public void aFailedUploadOffersRetryAndCancel() throws Exception {
        // No server is started on this port, so the upload fails.
        System.setProperty("score.url", "http://127.0.0.1:" + freePort() + "/upload");
        toPrompt();
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitFor("上传失败", () -> MahjongCanvas.uploadStep == 2);
        // LEFT_SOFT on the failure retries: uploadStep goes back to 0, then to 2 again.
        Emulator.key(Emulator.LEFT_SOFT);
        assertEquals(0, MahjongCanvas.uploadStep);
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitFor("上传失败", () -> MahjongCanvas.uploadStep == 2);
        Emulator.key(Emulator.RIGHT_SOFT);
        assertShop();
    }

    private static MahjongGame toPrompt() {
        MahjongGame game = Emulator.playFirstHand(10);
        // handCount 1 makes the wall run-out end the second hand, which brings the prompt, state
        // 66.
        game.handCount = 1;
        Emulator.runOutWall(game);
        Emulator.waitFor("the upload prompt", () -> Emulator.state() == 66);
        assertEquals(0, MahjongCanvas.uploadStep);
        return game;
    }

    private static void assertShop() {
        assertEquals(6, Emulator.state());
        assertEquals(1, Emulator.subState());
    }

    private static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }
}
