// Stand-in for the SolarEngine SDK's PresetEventType (not served): the events the SDK tracks
// itself.
package com.reyun.solar.engine.infos;

public enum PresetEventType {
    AppInstall, AppStart, AppEnd, All
}
