/*
 * Compile stand-in for the phone's messaging API (WMA, JSR-120), which the handset provides and no
 * registry serves. Only the members that MahjongCanvas.sendSms calls are declared.
 */
package javax.wireless.messaging;

public interface Message {
    void setAddress(String address);
}
