// Stand-in for the SolarEngine SDK's DeeplinkInfo (not served): what a resolved deeplink carries.
package com.reyun.solar.engine.infos;

public class DeeplinkInfo {
    public String sedpLink;
    public String turlId;
    public String from;
    public String customParams;
}
