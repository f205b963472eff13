/*
 * Identifies a server by host and key: equals needs both to be non-null on this side and equal to
 * the other's, and hashCode sums their hashes or falls back to identity when either is null. clone
 * delegates to copy, which makes a shallow field copy.
 */
package mobi.mivino.vega.api;

public class ServerInfo implements Cloneable {
    public String name;
    public String host;
    public String key;
    public String pin;
    public String externalAddress;
    public int externalPort;
    public String scheme;
    public String localAddress;
    public int localPort;
    
    public Object clone() {
        return copy();
    }
    
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ServerInfo) || host == null || key == null) {
            return false;
        }
        ServerInfo s = (ServerInfo)o;
        return host.equals(s.host) && key.equals(s.key);
    }
    
    public int hashCode() {
        return (host == null || key == null) ? super.hashCode() : (host.hashCode() + key.hashCode());
    }
    
    public ServerInfo copy() {
        try {
            return (ServerInfo)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
