/*
 * Compile stand-in for the phone's messaging API (WMA, JSR-120), which the handset provides and no
 * registry serves. Only the members that MahjongCanvas.sendSms calls are declared; close() comes
 * from Connection.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
