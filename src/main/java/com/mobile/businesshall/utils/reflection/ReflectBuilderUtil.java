/*
 * Reflection helpers that look up a method or field by name, force it accessible, and then invoke,
 * read or write it. The static methods pass every checked reflection exception up to the caller.
 * The nested ReflAgent wraps the same calls in a fluent chain that prints failures and keeps
 * going. A ReflAgent holds a target object, a class and the last result. Each invoke or get step
 * stores its value in result, commit promotes that value to the next target, and the as* methods
 * convert the final result.
 */
package com.mobile.businesshall.utils.reflection;

import android.content.Intent;
import android.util.Pair;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Every lookup uses getDeclared*, which sees members declared directly on the given class, private
 * ones included, but not inherited ones. Methods that take the class from target.getClass() therefore
 * fail with NoSuchMethodException or NoSuchFieldException for members declared on a superclass.
 * invokeDeclaredMethod and invokeMethodFromClass take the declaring class explicitly for that
 * case.
 */
public class ReflectBuilderUtil {

    /* 通过方法名和参数在对象 target 的类中查找方法，使用 args 作为参数调用方法，返回指定类型 */
    @SuppressWarnings("unchecked")
    public static <T> T invokeTypedMethod(Object target, Class<T> returnType, String methodName,
                                          Class<?>[] paramTypes, Object... args) throws NoSuchMethodException,
            SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // The cast to T is unchecked and erased, so returnType validates nothing: a wrong type
        // shows up as a ClassCastException where the caller uses the value. A void method yields
        // null.
        Class<?> cls = target.getClass();
        Method mtd = cls.getDeclaredMethod(methodName, paramTypes);
        mtd.setAccessible(true);
        Object objResult = mtd.invoke(target, args);

        return (T) objResult;
    }

    public static Object invokeMethod(Object target, String methodName,
                                      Class<?>[] paramTypes, Object... args) throws NoSuchMethodException,
            SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // Same lookup as invokeTypedMethod without the cast. A null target throws
        // NullPointerException at getClass before any lookup.
        Class<?> cls = target.getClass();
        Method mtd = cls.getDeclaredMethod(methodName, paramTypes);
        mtd.setAccessible(true);
        Object objResult = mtd.invoke(target, args);

        return objResult;
    }

    /**
     * Behaves exactly like invokeMethodFromClass; only the position of the class argument differs.
     */
    public static Object invokeDeclaredMethod(Class cls, Object target, String methodName,
                                         Class<?>[] paramTypes, Object... args) throws NoSuchMethodException,
            SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Method mtd = cls.getDeclaredMethod(methodName, paramTypes);
        mtd.setAccessible(true);
        return mtd.invoke(target, args);
    }

    public static Object invokeMethodFromClass(Object target, String methodName, Class<?> cls,
                                        Class<?>[] paramTypes, Object... args) throws NoSuchMethodException,
            SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Method mtd = cls.getDeclaredMethod(methodName, paramTypes);
        mtd.setAccessible(true);
        return mtd.invoke(target, args);
    }

    /**
     * 类方法
     */
    public static Object invokeStaticMethod(Class<?> cls, String methodName,
                                      Class<?>[] paramTypes, Object... args) throws NoSuchMethodException,
            SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // The receiver passed to invoke is null, which works only for static methods; for an
        // instance method found under this name, invoke throws NullPointerException.
        Method mtd = cls.getDeclaredMethod(methodName, paramTypes);
        mtd.setAccessible(true);
        return mtd.invoke(null, args);
    }

    public static void setField(Object target, String fieldName, Object value)
            throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        Class<?> cls = target.getClass();
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        // Field.set unboxes value for primitive fields, and throws IllegalArgumentException when
        // the value cannot be converted.
        field.set(target, value);
    }

    public static Object getField(Object target, String fieldName)
            throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        Class<?> cls = target.getClass();
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        // Primitive field values come back boxed, e.g. an int field returns an Integer.
        return field.get(target);
    }

    /**
     * As with invokeTypedMethod, returnType only fixes T at compile time; no runtime check is made
     * here.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getFieldAs(Object target, String fieldName, Class<T> returnType)
            throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        Class<?> cls = target.getClass();
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        return (T) field.get(target);
    }

    /**
     * 类静态变量
     */

    public static void setStaticField(Class<?> cls, String fieldName, Object value)
            throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Object getStaticField(Class<?> cls, String fieldName)
            throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * clz only fixes T; it is not used at run time.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getStaticFieldAs(Class<?> cls, String fieldName, Class<T> clz)
            throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        return (T) field.get(null);
    }

    /**
     * Failures inside a step are printed and swallowed, so the chain never breaks, and result
     * keeps whatever it held before that step. Only the caught checked exceptions are absorbed; an
     * unchecked IllegalArgumentException from wrong arguments still propagates out of the step.
     */
    public static class ReflAgent {

        private Object target;
        /**
         * Set only by the factory methods and never changed by commit, so invokeOnClass and
         * getStaticField keep working on the starting class after the target has moved on.
         */
        private Class clazz;
        private Object result;

        private ReflAgent() {
        }

        /**
         * Only clazz is set and target stays null, so instance steps do nothing until a commit
         * supplies a target. An unknown class name leaves both fields null, and then every step is
         * a no-op.
         */
        public static ReflAgent fromClassName(String className) {
            ReflAgent instance = new ReflAgent();
            try {
                instance.clazz = Class.forName(className);
            } catch (ClassNotFoundException ex) {
                ex.printStackTrace();
            }
            return instance;
        }

        /**
         * A null object leaves both target and clazz null, so every later step is a no-op.
         */
        public static ReflAgent fromObject(Object obj) {
            ReflAgent instance = new ReflAgent();

            if (obj != null) {
                instance.target = obj;
                instance.clazz = obj.getClass();
            }

            return instance;
        }

        public ReflAgent invokeOnTarget(String methodName, Class<?>[] paramTypes, Object... args) {
            if (target != null) {
                try {
                    // The lookup uses the runtime class of the current target, which after a
                    // commit is the class of the promoted result rather than clazz.
                    result = ReflectBuilderUtil.invokeMethod(target, methodName, paramTypes, args);
                } catch (NoSuchMethodException ex) {
                    ex.printStackTrace();
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                } catch (InvocationTargetException ex) {
                    ex.printStackTrace();
                }
            }
            return this;
        }

        /**
         * Typical chain: fromClassName, then invokeOnClass for a static factory, then commit to
         * make its return value the target, then invokeOnTarget or getField on that target.
         */
        public ReflAgent invokeOnClass(String methodName, Class<?>[] paramTypes, Object... args) {
            if (clazz != null) {
                try {
                    result = ReflectBuilderUtil.invokeStaticMethod(clazz, methodName, paramTypes, args);
                } catch (NoSuchMethodException ex) {
                    ex.printStackTrace();
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                } catch (InvocationTargetException ex) {
                    ex.printStackTrace();
                }
            }
            return this;
        }

        public ReflAgent getStaticField(String fieldName) {
            if (clazz != null) {
                try {
                    result = ReflectBuilderUtil.getStaticField(clazz, fieldName);
                } catch (NoSuchFieldException ex) {
                    ex.printStackTrace();
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                }
            }
            return this;
        }

        public ReflAgent getField(String fieldName) {
            if (target != null) {
                try {
                    result = ReflectBuilderUtil.getField(target, fieldName);
                } catch (NoSuchFieldException ex) {
                    ex.printStackTrace();
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                }
            }
            return this;
        }

        // no-op: the arguments are ignored
        public ReflAgent withArgs(Class<?>[] paramTypes, Object... args) {


            return this;
        }

        public ReflAgent commit() {
            // Clearing result means an as* call made right after commit returns its null default
            // until another step runs. A null result leaves the agent with no target.
            target = result;
            result = null;
            return this;
        }

        public String asString() {
            // Any result type is formatted through its toString.
            if (result == null) {
                return null;
            } else {
                return result.toString();
            }
        }

        public boolean asBoolean() {
            if (result == null) {
                return false;
            } else {
                // Unboxing cast: a result that is not a Boolean throws ClassCastException, and
                // null maps to false.
                return (boolean) result;
            }
        }

        public int asInt() {
            if (result == null) {
                return 0;
            }

            // Requires an Integer: a Long or another numeric type throws ClassCastException
            // instead of being converted, and null gives 0.
            return (int) result;
        }

        public long asLong() {
            if (result == null) {
                return 0L;
            }

            // Requires a Long: an Integer result throws ClassCastException, and null gives 0.
            return (long) result;
        }

        /**
         * Null passes through. A result of another type throws ClassCastException, and asPair
         * below works the same way.
         */
        public android.content.Intent asIntent() {
            if (result == null) {
                return null;
            }

            return (android.content.Intent) result;
        }

        public android.util.Pair asPair() {
            if (result == null) {
                return null;
            }

            return (android.util.Pair) result;
        }

        /**
         * Returns the latest step's value without committing or converting it.
         */
        public Object get() {
            if (result == null) {
                return null;
            }

            return result;
        }
    }

}
