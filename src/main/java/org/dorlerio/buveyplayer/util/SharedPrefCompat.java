/*
 * Saves a SharedPreferences.Editor with apply when the platform offers it and with commit
 * otherwise. The apply method is looked up by reflection once, at class load, and reused for every
 * call.
 */
package org.dorlerio.buveyplayer.util;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPrefCompat {
    private static final Method sApplyMethod = findApplyMethod();

    /**
     * 找到apply偏好設定
     */
    private static Method findApplyMethod() {
        try {
            Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
            return cls.getMethod("apply");
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    /**
     * 使用apply方法替換commit
     */
    public static void apply(SharedPreferences.Editor editor) {
        if (sApplyMethod != null) {
            try {
                sApplyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException | IllegalAccessException e) {
            }
        }
        // Reached when apply is absent or its invocation threw; commit then writes synchronously.
        editor.commit();
    }
}
