/*
 * Calls methods and reads or writes fields through Java reflection, using setAccessible to reach
 * private and protected members. The static helpers find the member with getDeclaredMethod or
 * getDeclaredField and pass every reflection exception to the caller, except invokeMethodSafely,
 * which logs it and returns null. ReflAgent chains some of these helpers: forName or of picks the
 * class or object, each invoke or read stores its value in result, commit makes that result the
 * next target, and the getResultAs methods read the final value.
 */
package com.miui.virtualsim.utils;

import android.content.Intent;
import android.util.Log;
import android.util.Pair;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Utils for invoking class's private or protect method.
 */
public class ReflectBuilderUtil {

    /**
     * Log messages for invokeMethodSafely, one per exception type it catches.
     */
    private static final String INVOCATION_TARGET_ERROR = "InvocationTargetException";
    private static final String ILLEGAL_ACCESS_ERROR = "IllegalAccessException";
    private static final String ILLEGAL_ARGUMENT_ERROR = "IllegalArgumentException";
    private static final String NO_SUCH_METHOD_ERROR = "NoSuchMethodException";
    private static final String SECURITY_ERROR = "SecurityException";
    private static final String NO_SUCH_FIELD_ERROR = "NoSuchFieldException";
    /**
     * Fluent wrapper in which every step returns the same agent and prints the stack trace of
     * checked reflection failures instead of throwing. A failed step leaves result as it was, so
     * the getters may return an earlier step's value.
     */
    public static class ReflAgent {
        /**
         * Used by invokeStatic and readStaticField; set only by forName and of, so commit does not
         * change it.
         */
        private Class targetClass;
        /**
         * Receiver for invoke and readField; commit replaces it with the last result.
         */
        private Object target;
        private Object result;

        /**
         * Private so agents are created only through forName or of.
         */
        private ReflAgent() {

        }

        /**
         * If the class cannot be loaded, targetClass stays null and later static steps do nothing.
         */
        public static ReflAgent forName(String className) {
            ReflAgent reflAgent = new ReflAgent();
            try {
                reflAgent.targetClass = Class.forName(className);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return reflAgent;
        }

        /**
         * A null object leaves both target and class null, so every later step is skipped and the
         * getters return null, false or 0.
         */
        public static ReflAgent of(Object object) {
            ReflAgent reflAgent = new ReflAgent();
            if (object != null) {
                reflAgent.target = object;
                reflAgent.targetClass = object.getClass();
            }
            return reflAgent;
        }

        /**
         * Needs a target from of or commit, and does nothing without one. The method must be
         * declared by the target's own runtime class, because invokeMethod looks it up there.
         */
        public ReflAgent invoke(String methodName, Class<?>[] parameterTypes, Object... params) {
            if (target != null) {
                try {
                    result = invokeMethod(target, methodName, parameterTypes, params);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            return this;
        }

        public ReflAgent invokeIgnored(Class<?>[] parameterTypes, Object... params) {
            return this;
        }

        /**
         * Calls a method declared on targetClass with no receiver, so it works after forName as
         * well as after of.
         */
        public ReflAgent invokeStatic(String methodName, Class<?>[] parameterTypes, Object... params) {
            if (targetClass != null) {
                try {
                    result =  invokeStaticMethod(targetClass, methodName, parameterTypes, params);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            return this;
        }

        /**
         * Static counterpart of readField, reading a field declared on targetClass.
         */
        public ReflAgent readStaticField(String fieldName) {
            if (targetClass != null) {
                try {
                    result = getStaticField(targetClass, fieldName);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            return this;
        }
        public ReflAgent readField(String fieldName) {
            if (target != null) {
                try {
                    result = getField(target, fieldName);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            return this;
        }

        /**
         * A chain such as of(a).readField("b").commit().invoke("c", ...) calls c on the value of
         * a.b. If result is null at this point, target becomes null and later instance steps are
         * skipped.
         */
        public ReflAgent commit() {
            target = result;
            result = null;
            return this;
        }

        public String getResultAsString() {
            if (result == null) {
                return null;
            }
            return result.toString();
        }

        /**
         * Unboxes result, so a value that is not a Boolean throws ClassCastException; null maps to
         * false.
         */
        public boolean getResultAsBoolean() {
            if (result == null) {
                return  false;
            }
            return (boolean) result;
        }

        /**
         * A result of another boxed type, such as a Long, throws ClassCastException instead of
         * converting; null gives 0.
         */
        public int getResultAsInt() {
            if (result == null) {
                return  0;
            }
            return (int) result;
        }

        public long getResultAsLong() {
            if (result == null) {
                return  0;
            }
            return (long) result;
        }

        public Intent getResultAsIntent() {
            if (result == null) {
                return  null;
            }
            return (Intent) result;
        }

        public Pair getResultAsPair() {
            if (result == null) {
                return null;
            }
            return (Pair) result;
        }

        public Object getResult() {
            if (result == null) {
                return null;
            }
            return result;
        }
    }

    /**
     *
     * @param object       Object which contain the method.
     * @param returnType   Return value's type.
     * @param methodName   Name of method.
     * @param paramTypes   Types of parameters,useful when you want to
     *                     specify the specific method or
     *                     there are more methods with same name.
     * @param values       Parameters.
     * @return             Return value.
     * @throws NoSuchMethodException
     * @throws SecurityException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     */
    public static <T> T invokeMethodAs(Object object, Class<T> returnType,
            String methodName, Class<?>[] paramTypes, Object... values)
                    throws NoSuchMethodException, SecurityException,
                    IllegalAccessException, IllegalArgumentException,
                    InvocationTargetException {
        // The cast is unchecked, so a mismatched value fails only where the caller uses it as T.
        // Inherited methods are not found on the runtime class; use invokeMethodOnClass or
        // invokeMethodInClass for those.
        Method method = object.getClass().getDeclaredMethod(methodName, paramTypes);
        method.setAccessible(true);
        return (T) method.invoke(object, values);
    }

    public static Object invokeMethod(Object object,
                                      String methodName,
                                      Class<?>[] paramTypes,
                                      Object... values)
                                throws NoSuchMethodException, SecurityException,
                                        IllegalAccessException, IllegalArgumentException,
                                            InvocationTargetException {
        // Same lookup as invokeMethodAs without the cast. A void method returns null, and
        // primitive results come back boxed.
        Method method = object.getClass().getDeclaredMethod(methodName, paramTypes);
        method.setAccessible(true);
        return method.invoke(object, values);
    }

    public static Object invokeMethodOnClass(Class cls,
                                             Object object,
                                             String methodName,
                                             Class<?>[] paramTypes,
                                             Object... values)
            throws NoSuchMethodException, SecurityException,
            IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        // Looks the method up on the given class, which may be a superclass of the object's class,
        // so inherited methods can be called; pass a null object for a static method.
        Method method = cls.getDeclaredMethod(methodName, paramTypes);
        method.setAccessible(true);
        return method.invoke(object, values);
    }

    public static Object invokeMethodInClass(Object object,
                                             String methodName,
                                             Class<?> methodClass,
                                             Class<?>[] paramTypes,
                                             Object... values)
        throws NoSuchMethodException, SecurityException,
        IllegalAccessException, IllegalArgumentException,
                InvocationTargetException {

        // Same as invokeMethodOnClass, with the arguments in a different order.
        Method method = methodClass.getDeclaredMethod(methodName, paramTypes);
        method.setAccessible(true);
        return method.invoke(object, values);
    }

    public static Object invokeStaticMethod(Class<?> cls,
                                            String methodName,
                                            Class<?>[] paramTypes,
                                            Object... values)
            throws NoSuchMethodException, SecurityException,
            IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        // The null receiver is what makes this a static call; an instance method found here throws
        // NullPointerException.
        Method method = cls.getDeclaredMethod(methodName, paramTypes);
        method.setAccessible(true);
        return method.invoke(null, values);
    }

    /**
     *
     * @param object       Object which contain the field.
     * @param name         Name of field.
     * @throws NoSuchFieldException
     * @throws SecurityException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    public static void setField(Object object, String name, Object value)
            throws NoSuchFieldException, SecurityException,
                    IllegalArgumentException, IllegalAccessException {
        // Only fields declared on the object's own runtime class are found; a value of the wrong
        // type raises IllegalArgumentException.
        Field f = object.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(object, value);
    }

    public static Object getField(Object object, String name)
            throws NoSuchFieldException, SecurityException,
                    IllegalArgumentException, IllegalAccessException {
        // Primitive field values come back boxed.
        Field f = object.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(object);
    }

    /**
     * Reads a field the object's superclass declares, such as a private field of the framework
     * class a view extends.
     */
    public static Object getObjectFiledFromParent(Object object, String name)
            throws NoSuchFieldException, SecurityException,
                    IllegalArgumentException, IllegalAccessException {
        // Looks only one level up, so a field declared two classes above still fails. A plain
        // Object has no superclass, which makes this throw NullPointerException.
        Field f = object.getClass().getSuperclass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(object);
    }

    public static <T> T getFieldAs(Object object,  String name, Class<T> returnType)
            throws NoSuchFieldException, SecurityException,
                IllegalArgumentException, IllegalAccessException {
        Field f = object.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T)f.get(object);
    }

    public static void setStaticField(Class<?> cls, String name, Object value)
            throws NoSuchFieldException, SecurityException,
                    IllegalArgumentException, IllegalAccessException {
        // Passing null as the object works only because the field is static.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    public static Object getStaticField(Class<?> cls, String name)
            throws NoSuchFieldException, SecurityException,
                    IllegalArgumentException, IllegalAccessException {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    public static <T> T getStaticFieldAs(Class<?> cls, String name, Class<T> returnType)
            throws NoSuchFieldException, SecurityException,
                    IllegalArgumentException, IllegalAccessException {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return (T)f.get(null);
    }

    /**
     * Logs any reflection failure under logTag with its exception name and returns null, so a
     * caller cannot tell a failure from a method that returned null or is void. Exceptions thrown
     * inside the invoked method arrive wrapped in InvocationTargetException and are logged the
     * same way.
     */
    public static  <T> T invokeMethodSafely(String logTag,
                                            Object object,
                                            Class<T> returnType,
                                            String methodName,
                                            Class<?>[] paramTypes,
                                            Object... values) {
        try {
            return invokeMethodAs(object, returnType, methodName, paramTypes, values);
        } catch (NoSuchMethodException e) {
            Log.e(logTag, NO_SUCH_METHOD_ERROR, e);
        } catch (SecurityException e) {
            Log.e(logTag, SECURITY_ERROR, e);
        } catch (IllegalAccessException e) {
            Log.e(logTag, ILLEGAL_ACCESS_ERROR, e);
        } catch (IllegalArgumentException e) {
            Log.e(logTag, ILLEGAL_ARGUMENT_ERROR, e);
        } catch (InvocationTargetException e) {
            Log.e(logTag, INVOCATION_TARGET_ERROR, e);
        }
        return null;
    }
}
