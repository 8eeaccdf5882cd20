import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Uploads the player's chips to the score server over HTTP and sets MahjongCanvas.uploadStep to 1
 * when the server accepts them, or to 2 on any failure. The server's address is the system
 * property "score.url"; with none set the upload fails.
 */
public final class ResultUpdater implements Runnable {
    private MahjongCanvas canvas;

    public ResultUpdater(MahjongCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) Connector.open(System.getProperty("score.url")
                    + "?chips=" + MahjongCanvas.getPlayer(this.canvas).chips);
            MahjongCanvas.uploadStep = (connection.getResponseCode() == HttpConnection.HTTP_OK) ? 1 : 2;
        } catch (Exception e) {
            MahjongCanvas.uploadStep = 2;
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
