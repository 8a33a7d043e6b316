/*
 * Wraps Java reflection for the compat classes: it looks up methods and fields by name, invokes
 * them, reads fields, loads classes and copies field values. Wrappers that take argument values
 * get the parameter types from getParameterTypes, so boxed numbers and booleans match primitive
 * parameters. findMethod and findField try public members first, then walk declared members up the
 * superclass chain. The invoke and read wrappers, except callStaticObjectMethod, catch every
 * exception, log a warning under TAG and return null. findMethod, findField and
 * callStaticObjectMethod throw instead.
 */
package com.miui.virtualsim.utils.reflection;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtils {
    private static final String TAG = "VS-ReflectionUtils";

    /**
     * Looks the method up with getMethod, so only public methods of the object's class or its
     * supertypes are found. Their parameter types must equal the derived argument types exactly.
     */
    public static Object callPrivateMethod(Object obj, String name, Object... args) {
        try {
            Class[] paramTypes = getParameterTypes(args);
            Method method = obj.getClass().getMethod(name, paramTypes);
            method.setAccessible(true);
            return method != null ? method.invoke(obj, args) : null;
        } catch (Exception e) {
            Log.w(TAG, "failed to callPrivateMethod " + obj.getClass() + "." + name, e);
            return null;
        }
    }

    /**
     * Searches only the methods declared by cls itself, not inherited ones, so a caller can reach
     * a private method of a chosen superclass. obj may be null when the method is static.
     */
    public static Object callPrivateMethod(Class cls, Object obj, String name, Object... args) {
        try {
            Method method = cls.getDeclaredMethod(name, getParameterTypes(args));
            method.setAccessible(true);
            return method != null ? method.invoke(obj, args) : null;
        } catch (Exception e) {
            Log.w(TAG, "failed to callPrivateMethod " + cls + "." + name, e);
            return null;
        }
    }

    public static Object callStaticMethod(Class cls, String name, Object... args) {
        return callStaticMethod(cls, name, getParameterTypes(args), args);
    }

    /**
     * A static method is invoked with a null receiver. Pass parameterTypes explicitly when an
     * argument's runtime class differs from the declared parameter type.
     */
    public static Object callStaticMethod(Class cls, String name, Class[] parameterTypes, Object... args) {
        try {
            Method method = cls.getMethod(name, parameterTypes);
            method.setAccessible(true);
            return method != null ? method.invoke(null, args) : null;
        } catch (Exception e) {
            Log.w(TAG, "failed to callStaticMethod " + cls + "." + name, e);
            return null;
        }
    }

    /**
     * Wrappers of the eight primitives become the primitive class, and other values keep their
     * exact runtime class, so (5, "x") yields [int, String]. A method declared with Integer or
     * CharSequence parameters therefore won't match. A null element throws NullPointerException. A
     * null array returns null, which getMethod and getDeclaredMethod treat as no parameters.
     */
    private static Class[] getParameterTypes(Object... args) {
        if (args == null) return null;
        Class[] types = new Class[args.length];
        for (int i = 0, size = args.length; i < size; i++) {
            if (args[i] instanceof Integer) {
                types[i] = int.class;
            } else if (args[i] instanceof Byte) {
                types[i] = byte.class;
            } else if (args[i] instanceof Short) {
                types[i] = short.class;
            } else if (args[i] instanceof Float) {
                types[i] = float.class;
            } else if (args[i] instanceof Double) {
                types[i] = double.class;
            } else if (args[i] instanceof Character) {
                types[i] = char.class;
            } else if (args[i] instanceof Long) {
                types[i] = long.class;
            } else if (args[i] instanceof Boolean) {
                types[i] = boolean.class;
            } else {
                types[i] = args[i].getClass();
            }
        }
        return types;
    }

    public static Object getPrivateField(Object obj, String name) {
        return getPrivateField(obj, name, obj.getClass());
    }

    /**
     * Reads a field declared directly on cls, which may be a superclass of obj's class. Pass a
     * null obj for a static field.
     */
    public static Object getPrivateField(Object obj, String name, Class cls) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(obj);
        } catch (Exception e) {
            Log.w(TAG, "failed to callPrivateMethod " + cls + "." + name, e);
            return null;
        }
    }

    /**
     * Resolves through findMethod, so non-public methods declared on superclasses are reachable as
     * well as public ones.
     */
    public static Object callMethod(Object obj, String name, Object... args) {
        try {
            Method method = findMethod(obj.getClass(), name, getParameterTypes(args));
            method.setAccessible(true);
            return method.invoke(obj, args);
        } catch (Exception e) {
            Log.w(TAG, "failed to callMethod " + (obj == null ? null : obj.getClass()) + "." + name, e);
            return null;
        }
    }

    public static Object getField(Object obj, String name) {
        return getField(obj, name, obj.getClass());
    }

    /**
     * Like getPrivateField, but findField also finds public inherited fields and non-public fields
     * on any superclass of cls.
     */
    public static Object getField(Object obj, String name, Class cls) {
        try {
            Field field = findField(cls, name);
            field.setAccessible(true);
            return field.get(obj);
        } catch (Exception e) {
            Log.w(TAG, "failed to callPrivateMethod " + cls + "." + name, e);
            return null;
        }
    }

    /**
     * Makes a shallow copy: each value, references included, is assigned as is, so both objects
     * share referenced state afterwards. Fields that can't be set are skipped silently. Returns
     * false only when either object is null, and true however many fields were copied.
     */
    public static boolean copyAllFields(Class<?> cls, Object from, Object to) {
        if (from == null || to == null) return false;
        Class<?> clazz = cls;
        while (clazz != null) {
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    field.set(to, field.get(from));
                } catch (Exception e) {
                    // Ignore
                }
            }
            clazz = clazz.getSuperclass();
        }
        return true;
    }

    public static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        try {
            // getMethod covers public methods, inherited ones included. If it fails, the loop
            // checks declared methods class by class, nearest class first.
            return clazz.getMethod(name, parameterTypes);
        } catch (Exception ignored) {
        }

        Method method;
        while (clazz != null) {
            try {
                method = clazz.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
            }

            clazz = clazz.getSuperclass();
        }
        throw new NoSuchMethodException();
    }

    public static Method findMethodNoThrow(Class<?> clazz, String name, Class<?>... parameterTypes) {
        Method method = null;
        try {
            method = findMethod(clazz, name, parameterTypes);
            method.setAccessible(true);
        } catch (NoSuchMethodException e) {
            // Ignore
        }
        return method;
    }

    /**
     * The first match wins, so a field declared on a subclass hides a same-named field of a
     * superclass.
     */
    public static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        Class<?> clazz;
        Field field;
        try {
            field = cls.getField(name);
            if (field != null) return field;
        } catch (Exception ignored) {
        }
        clazz = cls;
        while (clazz != null) {
            try {
                field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
            clazz = clazz.getSuperclass();
        }
        throw new NoSuchFieldException();
    }

    public static Field findFieldNoThrow(Class<?> clazz, String name) {
        Field field = null;
        try {
            field = findField(clazz, name);
        } catch (NoSuchFieldException e) {
            // Ignore
        }
        return field;
    }

    /**
     * Only ClassNotFoundException is caught and logged, and a missing class yields null.
     */
    public static Class<?> loadClassNoThrow(ClassLoader classLoader, String className) {
        try {
            return classLoader.loadClass(className);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "failed to loadClass " + className, e);
        }
        return null;
    }

    /**
     * Lets every reflective exception reach the caller and looks only at methods declared on cls.
     * The cast to T is unchecked, so a wrong type surfaces as ClassCastException where the caller
     * assigns the result.
     */
    public static <T> T callStaticObjectMethod(Class<?> cls, Class<T> returnType, String methodName, Class<?>[] args, Object... values)
            throws NoSuchMethodException, SecurityException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
        Method method = cls.getDeclaredMethod(methodName, args);
        method.setAccessible(true);
        return (T) method.invoke(null, values);
    }

}
