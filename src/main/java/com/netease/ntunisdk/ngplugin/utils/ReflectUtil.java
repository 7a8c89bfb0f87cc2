/*
 * Calls a method, or reads or writes a field, by name through reflection, after
 * setAccessible(true) so private members work. Lookup uses getDeclaredMethod/getDeclaredField, so
 * only members declared on the given class itself are found, not inherited ones. Lookup and access
 * failures are logged, not thrown. A caller then gets null, or no change, and cannot tell that
 * apart from a real null value. object may be null for static members.
 */
package com.netease.ntunisdk.ngplugin.utils;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {
    private static final String TAG = "ReflectUtil";

    public static Object invokeMethod(Class clazz, Object object, String methodName) {
        // Null parameter types and arguments are treated by reflection as an empty list, so this
        // reaches only a no-argument method.
        return invokeMethod(clazz, object, methodName, null, (Object[]) null);
    }

    /**
     * parameterTypes must match the declaration exactly. An exception thrown inside the invoked
     * method arrives as InvocationTargetException and is logged by message only, giving null. An
     * IllegalArgumentException from wrong argument types is not caught and reaches the caller.
     */
    public static Object invokeMethod(Class clazz, Object object, String methodName, Class[] parameterTypes, Object... params) {
        Object mObject = null;
        try {
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            mObject = method.invoke(object, params);
        } catch (NoSuchMethodException e) {
            PluginLogger.e(TAG, "invoke  <" + methodName + "> NoSuchMethodException  :" + e.getMessage());
        } catch (IllegalAccessException e) {
            PluginLogger.e(TAG, "invoke  <" + methodName + ">  IllegalAccessException : " + e.getMessage());
        } catch (InvocationTargetException e) {
            PluginLogger.e(TAG, "invoke  <" + methodName + ">  InvocationTargetException : " + e.getMessage());
        }
        return mObject;
    }

    /**
     * A primitive field value comes back boxed, e.g. an int as an Integer; a failed lookup yields
     * null.
     */
    public static Object getField(Class clazz, Object object, String fieldName) {
        Object value = null;
        try {
            Field filed = clazz.getDeclaredField(fieldName);
            filed.setAccessible(true);
            value = filed.get(object);
        } catch (NoSuchFieldException e) {
            PluginLogger.e(TAG, "getField  <" + fieldName + "> NoSuchFieldException  :" + e.getMessage());
        } catch (IllegalAccessException e) {
            PluginLogger.e(TAG, "getField  <" + fieldName + "> IllegalAccessException : " + e.getMessage());
        }
        return value;
    }

    /**
     * Failures are logged with the class name rather than the field name. A value of the wrong
     * type raises IllegalArgumentException, which is not caught here.
     */
    public static void setField(Class clazz, Object object, String fieldName, Object value) {
        try {
            Field filed = clazz.getDeclaredField(fieldName);
            filed.setAccessible(true);
            filed.set(object, value);
        } catch (NoSuchFieldException e) {
            PluginLogger.e(TAG, clazz.getName() + " NoSuchFieldException  :" + e.getMessage());
        } catch (IllegalAccessException e) {
            PluginLogger.e(TAG, clazz.getName() + "  IllegalAccessException : " + e.getMessage());
        }
    }

}
