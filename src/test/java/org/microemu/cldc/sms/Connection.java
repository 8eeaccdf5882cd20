package org.microemu.cldc.sms;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Test-only sms: connection for MicroEmulator, which looks up org.microemu.cldc.PROTOCOL.Connection.
 * It refuses like the emulator unless a test sets paid, and then sends one message.
 */
public class Connection implements ConnectionImplementation, MessageConnection {
    public static boolean paid;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        if (!paid) {
            throw new ConnectionNotFoundException(name);
        }
        return this;
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            public void setAddress(String address) {
            }

            public void setPayloadText(String data) {
            }
        };
    }

    public void send(Message msg) {
        paid = false;
    }

    public void close() {
    }
}
