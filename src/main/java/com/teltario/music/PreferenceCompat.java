/*
 * Saves a SharedPreferences.Editor with apply when the runtime's Editor has that method, and with
 * commit otherwise. The method is looked up once by reflection when the class loads.
 */
package com.teltario.music;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class PreferenceCompat {
    private static final Method applyMethod = lookupApplyMethod();

    /**
     * commit also runs when apply was found but the reflective call threw, so a failed apply still
     * leads to a synchronous write attempt.
     */
    public static void applyOrCommit(SharedPreferences.Editor editor) {
        if (applyMethod != null) {
            try {
                applyMethod.invoke(editor, new Object[0]);
                return;
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e2) {
            }
        }
        editor.commit();
    }

    private static Method lookupApplyMethod() {
        try {
            return SharedPreferences.Editor.class.getMethod("apply", new Class[0]);
        } catch (NoSuchMethodException e) {
            // A null result makes every later applyOrCommit call go straight to commit.
            return null;
        }
    }
}
