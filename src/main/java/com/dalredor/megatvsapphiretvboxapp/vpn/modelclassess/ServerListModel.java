/*
 * A plain serializable holder for one row of vpn_profiles, with a getter and setter for each
 * column. Every string field starts as "", so a new model holds no nulls until a setter is given
 * one. id stays 0 until it is set from the database row. VPNProfileDatabase writes all the fields
 * except id through values().
 */
package com.dalredor.megatvsapphiretvboxapp.vpn.modelclassess;

import java.io.Serializable;

/**
 * A stored VPN profile: its .ovpn file, credentials and where it came from ("sbp" for the panel's
 * profiles, "" for imported ones). authRequired and remember are "1"/"0".
 */
public class ServerListModel implements Serializable {
    /**
     * Assigned by the table's AUTOINCREMENT and read back in getAllVPNProfile. updateVpnProfile
     * and deleteVpnProfile find the row by this value, so it must come from a stored row.
     */
    private int id;
    private String serverName = "";
    private String type = "";
    private String vpnUserName = "";
    private String vpnPassword = "";
    private String authRequired = "";
    private String fileNameOVPN = "";
    /**
     * Stored and read back as given. The database layer does not check it against "1"/"0".
     */
    private String remember = "";
    /**
     * The location of the profile's .ovpn file. checkProfile compares it together with the file
     * name and server name when looking for an existing profile.
     */
    private String serverFilePath = "";
    private String userId = "";
    private String flag = "";

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getVpnUserName() { return vpnUserName; }
    public void setVpnUserName(String vpnUserName) { this.vpnUserName = vpnUserName; }
    public String getVpnPassword() { return vpnPassword; }
    public void setVpnPassword(String vpnPassword) { this.vpnPassword = vpnPassword; }
    public String getAuthRequired() { return authRequired; }
    public void setAuthRequired(String authRequired) { this.authRequired = authRequired; }
    /** Same as getAuthRequired(): "1" when the profile needs a username and password. */
    public String getIsAuthRequired() { return authRequired; }
    public String getFileNameOVPN() { return fileNameOVPN; }
    public void setFileNameOVPN(String fileNameOVPN) { this.fileNameOVPN = fileNameOVPN; }
    public String getRemember() { return remember; }
    public void setRemember(String remember) { this.remember = remember; }
    public String getServerFilePath() { return serverFilePath; }
    public void setServerFilePath(String serverFilePath) { this.serverFilePath = serverFilePath; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getFlag() { return flag; }
    public void setFlag(String flag) { this.flag = flag; }
}
