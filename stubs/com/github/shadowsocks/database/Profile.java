// Stand-in for shadowsocks' Profile: one server entry, a row of the profile table.
package com.github.shadowsocks.database;

/**
 * Holds only these fields; shadowsocks' Profile also keeps route, DNS, plugin and per-app proxy
 * settings.
 */
public class Profile {
    public long id;
    public String name = "";
    public String host = "";
    public int remotePort = 8388;
    public String password = "";
    public String method = "aes-256-gcm";
    public long userOrder;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public int getRemotePort() { return remotePort; }
    public void setRemotePort(int remotePort) { this.remotePort = remotePort; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getMethod() { return method; }
    public void setMethod(String method) { this.method = method; }
    public long getUserOrder() { return userOrder; }
    public void setUserOrder(long userOrder) { this.userOrder = userOrder; }
}
