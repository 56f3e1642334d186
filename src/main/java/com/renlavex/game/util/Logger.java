/*
 * Thin wrappers over android.util.Log that write only when the DEBUG constant is true; as shown,
 * DEBUG is false, so nothing is logged. One-argument v, i and d use TAG_DEBUG, and w uses TAG. The
 * dump helpers use reflection to print getter results or public fields under TAG_OBJ_DUMP.
 */
package com.renlavex.game.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 日志管理器类。
 */
public class Logger
{

    /**
     * A compile-time constant, so turning it on enables every method in this class at once.
     */
    public static final boolean DEBUG = false;

    public static final String TAG = "BabyPlan";
    public static final String TAG_DEBUG = "BabyPlanDebug";
    public static final String TAG_OBJ_DUMP = "BabyPlanObjDump";
    public static final String TAG_EXCEPTION = "BabyPlanExceptions";

    public static void v(String tag, String tips)
    {
        if (DEBUG)
        {
            android.util.Log.v(tag, tips);
        }
    }

    public static void v(String tips)
    {
        if (DEBUG)
        {
            android.util.Log.v(TAG_DEBUG, tips);
        }
    }

    public static void i(String tips)
    {
        if (DEBUG)
        {
            android.util.Log.i(TAG_DEBUG, tips);
        }
    }

    public static void d(String tips)
    {
        if (DEBUG)
        {
            android.util.Log.d(TAG_DEBUG, tips);
        }
    }

    public static void d(String tag, String tips)
    {
        if (DEBUG)
        {
            android.util.Log.d(tag, tips);
        }
    }

    public static void w(String tips)
    {
        if (DEBUG)
        {
            android.util.Log.w(TAG, tips);
        }
    }

    public static void w(Exception ex)
    {
    }

    /**
     * 对象镜像打印
     * 
     * @param bean
     */
    public static void dumpBeans(Object bean)
    {
        v(TAG_OBJ_DUMP, "===============================================");
        v(TAG_OBJ_DUMP, "Dumping Bean: " + bean);
        // getMethods includes inherited public methods, so getClass is also listed, as "Class". A
        // getter that takes parameters throws IllegalArgumentException, which is caught.
        Method[] methods = bean.getClass().getMethods();
        for (Method method : methods)
        {
            if (method.getName().startsWith("get"))
            {
                try
                {
                    // The getter is invoked while building the argument, before v checks DEBUG, so
                    // getters run even when nothing is logged.
                    v(TAG_OBJ_DUMP, "-->" + method.getName().substring(3) + ": "
                            + method.invoke(bean));
                } catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                } catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                } catch (InvocationTargetException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 对象镜像打印
     * 
     * @param obj
     */
    public static void dumpPubFields(Object obj)
    {
        v(TAG_OBJ_DUMP, "===============================================");
        v(TAG_OBJ_DUMP, "Dumping Object: " + obj);
        // getFields returns only public fields, including inherited ones.
        Field[] field = obj.getClass().getFields();
        for (Field field2 : field)
        {
            if (Modifier.isPublic(field2.getModifiers()))
            {
                try
                {
                    v(TAG_OBJ_DUMP, "-->" + field2.getName() + ": "
                            + field2.get(obj));
                } catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                } catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
