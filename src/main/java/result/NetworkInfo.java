package result;

/**
 * Wi-Fi settings of the printer: its own access point (SAP) and its station link (STA).
 * The int flags are 1 for ON, 0 for OFF.
 */
public class NetworkInfo {
    public int sapEnabled;
    public String sapName;
    public String sapPassword;
    public String sapIpv4;
    public String sapSubnet;
    public String sapGateway;
    public int staEnabled;
    public int staLinked;
    public String staName;
    public String staPassword;
    public String staIpv4;
    public String staSubnet;
    public String staGateway;

    public NetworkInfo() {
    }
}
