// Stand-in for the SolarEngine SDK's CustomDomain (not served): the hosts a private deployment
// reports to.
package com.reyun.solar.engine.config;

public class CustomDomain {
    public boolean enable;
    public String receiverDomain, ruleDomain, tcpReceiverHost, tcpRuleHost, tcpGatewayHost;

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setReceiverDomain(String receiverDomain) {
        this.receiverDomain = receiverDomain;
    }

    public void setRuleDomain(String ruleDomain) {
        this.ruleDomain = ruleDomain;
    }

    public void setTcpReceiverHost(String tcpReceiverHost) {
        this.tcpReceiverHost = tcpReceiverHost;
    }

    public void setTcpRuleHost(String tcpRuleHost) {
        this.tcpRuleHost = tcpRuleHost;
    }

    public void setTcpGatewayHost(String tcpGatewayHost) {
        this.tcpGatewayHost = tcpGatewayHost;
    }
}
