package discovery;

/**
 * One printer found by NSD discovery: its service name and the IPv4 address it resolved to.
 */
public class DiscoveredPrinter {
    public String name;
    public String ip;
}
