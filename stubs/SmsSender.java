/**
 * Stand-in for the SMS billing service's client, which is not rebuilt here. It only keeps the
 * service keyword that MahjongCanvas hands it. It never charges and never reports a payment: the
 * purchase itself goes through MahjongCanvas.sendSms, which fails in MicroEmulator (no sms:
 * connection), so billing answers unpaid.
 */
public final class SmsSender {
    private static String keyword;

    private SmsSender() {
    }

    public static void setKeyword(String serviceKeyword) {
        keyword = serviceKeyword;
    }
}
