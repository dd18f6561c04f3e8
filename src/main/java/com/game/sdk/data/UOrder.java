/*
 * Carries a purchase request from the game into the pay flow, with every field set by the caller
 * through setters and no checks. It is Serializable so the whole order can be written out and
 * passed along.
 */
package com.game.sdk.data;

import java.io.Serializable;

/**
 * 游戏下单参数。价格单位为分
 */
public class UOrder implements Serializable {
    /**
     * An explicit serialVersionUID keeps serialized orders readable for as long as the field set
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String productID;
    private String productName;
    private String productDesc;
    /**
     * price is an Integer, so it stays null until set; getPrice can return null, and unboxing it
     * without a check throws.
     */
    private Integer price;          // 分
    /**
     * buyNum defaults to 1 when the game never sets it, while roleLevel and the other numbers
     * start at 0.
     */
    private int buyNum = 1;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private int roleLevel;
    private String extension;       // 游戏透传参数，支付回调时原样返回

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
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

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
