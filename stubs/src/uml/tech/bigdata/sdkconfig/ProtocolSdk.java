package uml.tech.bigdata.sdkconfig;

/**
 * Stand-in for the protocol config SDK, whose config server can't be had here: it only keeps the
 * address and the reload cron it is given, and loads nothing.
 */
public class ProtocolSdk {
    private final String url;
    private final String cron;

    public ProtocolSdk(String url, String cron) {
        this.url = url;
        this.cron = cron;
    }
}
