/*
 * A mutable holder for a role event the game reports: the kind of event, and the server and role
 * it concerns.
 */
package com.game.sdk.data;

/**
 * 角色数据。type：1创建角色，2进入游戏，3角色升级
 */
public class URoleData {
    /**
     * type is an Integer and starts null, so an unset event kind is distinct from every number;
     * unboxing it without a check throws.
     */
    private Integer type;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    /**
     * roleLevel is a plain int, so an unset level reads as 0.
     */
    private int roleLevel;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }
}
