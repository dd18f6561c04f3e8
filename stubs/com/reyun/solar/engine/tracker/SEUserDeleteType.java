// Stand-in for the SolarEngine SDK's SEUserDeleteType (not served): whose user properties
// userDelete drops.
package com.reyun.solar.engine.tracker;

public enum SEUserDeleteType {
    DELETE_BY_ACCOUNTID, DELETE_BY_VISITORID
}
