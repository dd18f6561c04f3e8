package com.game.sdk.common.utils;

import com.game.sdk.common.log.Log;

/**
 * Builds an object from a class name by reflection. A missing class only logs a warning, while any
 * other failure, such as a constructor that is not accessible or that throws, is logged as an
 * error. Both cases return null.
 */
public class ClassUtils {

    /**
     * @return a new instance made with the no-args constructor, null when the class is missing or
     * can not be made
     */
    public static Object doNoArgsInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            Log.w("XSDK", "class not found:" + className);
        } catch (Exception e) {
            Log.e("XSDK", "class instance failed:" + className, e);
        }
        return null;
    }
}
