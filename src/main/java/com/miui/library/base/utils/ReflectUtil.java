package com.miui.library.base.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls methods by name, including hidden and private ones. Every failure reaches the caller as
 * an exception. paramTypes may be null for a method without parameters.
 */
public class ReflectUtil {

    public static <T> T callStaticObjectMethod(Class<?> clazz, Class<T> returnType, String methodName,
            Class<?>[] paramTypes, Object... values)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return cast(returnType, findMethod(clazz, methodName, paramTypes).invoke(null, values));
    }

    public static Object callStaticObjectMethod(Class<?> clazz, String methodName, Class<?>[] paramTypes,
            Object... values) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return findMethod(clazz, methodName, paramTypes).invoke(null, values);
    }

    public static <T> T callObjectMethod(Object obj, Class<T> returnType, String methodName, Class<?>[] paramTypes,
            Object... values) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return cast(returnType, callObjectMethod2(obj, methodName, paramTypes, values));
    }

    /**
     * Like callObjectMethod, for callers that cast the result themselves.
     */
    public static Object callObjectMethod2(Object obj, String methodName, Class<?>[] paramTypes, Object... values)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return findMethod(obj.getClass(), methodName, paramTypes).invoke(obj, values);
    }

    /**
     * Looks in the class and then in its superclasses, so methods a subclass inherits are found as
     * well as private ones.
     */
    static Method findMethod(Class<?> clazz, String methodName, Class<?>[] paramTypes) throws NoSuchMethodException {
        Class<?>[] types = paramTypes == null ? new Class<?>[0] : paramTypes;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(methodName, types);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // try the superclass
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "." + methodName);
    }

    /**
     * A primitive returnType such as Integer.TYPE gives its boxed value, e.g. Integer.
     */
    @SuppressWarnings("unchecked")
    static <T> T cast(Class<T> returnType, Object value) {
        return (T) value;
    }
}
