// Stand-in for the SolarEngine SDK's Global (not served): its logger, used for caught errors.
package com.reyun.solar.engine;

import android.util.Log;

public class Global {

    private static final Global INSTANCE = new Global();
    private final Logger logger = new Logger();

    public static Global getInstance() {
        return INSTANCE;
    }

    public Logger getLogger() {
        return logger;
    }

    public static class Logger {
        public void logError(Throwable e) {
            Log.e("SolarEngine", String.valueOf(e), e);
        }
    }
}
