/*
 * Stores and reads single values in the private preferences file "share_data". The typed
 * SharedPreferences call is picked from the runtime class of the value being written or of the
 * default being read. Writes finish with Editor.apply, looked up once by reflection, and fall back
 * to commit when apply is missing or its call fails.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class SharedPreferencesHelper {
    // 向共享参数中存入值
    public static void putValue(Context context, String key, Object object) {
        SharedPreferences sharedPref = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object != null) {
            editor.putString(key, object.toString());
        }
        try {
            final Method applyMethod = ApplyMethodHolder.applyMethod;
            if (applyMethod != null) {
                applyMethod.invoke(editor);
                return;
            }
        } catch (final IllegalArgumentException e) {
            // Fall through
        } catch (final IllegalAccessException e) {
            // Fall through
        } catch (final InvocationTargetException e) {
            // Fall through
        }
        // commit writes synchronously; its boolean result is ignored here.
        editor.commit();
    }

    public static Object getValue(Context context, String key, Object
            defaultObject) {
        SharedPreferences sharedPref = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        if (defaultObject instanceof String) {
            return sharedPref.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sharedPref.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sharedPref.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sharedPref.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sharedPref.getLong(key, (Long) defaultObject);
        } else {
            return null;
        }
    }

    /**
     * The lookup runs once, when putValue first touches this class; applyMethod is null where
     * Editor has no public apply method.
     */
    public static final class ApplyMethodHolder {
        public static final Method applyMethod;

        static {
            Method tempMethod;
            try {
                tempMethod = SharedPreferences.Editor.class.getMethod("apply");
            } catch (final NoSuchMethodException unused) {
                tempMethod = null;
            }
            applyMethod = tempMethod;
        }
    }
}
