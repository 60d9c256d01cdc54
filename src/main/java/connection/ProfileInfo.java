/*
 * Filled by VpnConnector.trafficUpdated from the service's tx and rx rates.
 */
package connection;

/** Traffic of the running profile, in bytes per second. */
public class ProfileInfo {
    public long uploadRate;
    public long downloadRate;
}
