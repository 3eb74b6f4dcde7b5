/*
 * Looks up SharedPreferences.Editor.apply once by reflection when the class loads, holding null
 * when the runtime lacks that method.
 */
package util;

import android.content.SharedPreferences;

import java.lang.reflect.Method;

public class PrefsCompat {

    public static final Method applyMethod = findApplyMethod();

    private static Method findApplyMethod() {
        try {
            return SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
