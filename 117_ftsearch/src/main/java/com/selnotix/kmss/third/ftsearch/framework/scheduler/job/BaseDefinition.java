/*
 * Holds a Properties set in a BaseDefinitionData and lets subclasses name their property keys as
 * public String constants. getInstance creates a subclass by reflection from a file or a
 * Properties object, then setProp stores the properties and runs the filterProp hook. loadProps
 * copies only the keys named by those constants into another Properties or definition.
 * loadPropsToObject feeds stored values into an object's setters.
 */
package com.selnotix.kmss.third.ftsearch.framework.scheduler.job;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/**
 * 基础属性类
 *
 * 继承此类，根据业务下面的属性来添加成员变量。
 * 成员变量名与Properties变量名保持一致
 * 
 */
public class BaseDefinition {

    /**
     * Returns null both when the file cannot be read or loaded and when defClass cannot be
     * instantiated, so callers must check for null. defClass needs an accessible no-argument
     * constructor.
     */
    public static BaseDefinition getInstance(Class defClass, String propFile) {
        Properties sysProps = new Properties();

        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(propFile));
            sysProps.load(in);
        } catch (Exception ex) {
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }

        try {
            BaseDefinition d = (BaseDefinition)defClass.newInstance();
            d.setProp(sysProps);
            return d;
        } catch (Exception ex) {
            return null;
        }
    }

    public static BaseDefinition getInstance(Class defClass, Properties props) {
        try {
            BaseDefinition d = (BaseDefinition)defClass.newInstance();
            d.setProp(props);
            return d;
        } catch (Exception ex) {
            return null;
        }
    }

    protected BaseDefinitionData data = new BaseDefinitionData();

    /**
     * Properties are stored before filterProp runs, so an overriding filterProp can read and
     * change them through getProp.
     */
    protected void setProp(Properties p) {
        data.p = p;
        filterProp();
    }

    protected Properties getProp() {
        return data.p;
    }

    protected void filterProp() {

    }

    /**
     * 根据指定key从配置文件转入的属性结合中取得指定属性的值
     * <br/>
     * 此前必须先初始化属性集合
     * 
     * @param key 属性中设定的域名称
     */
    public String getPropertie(String key) {
        return data.p.getProperty(key);
    }

    /**
     * 根据反射获取当前对象的所有静态属性值
     */
    protected List<String> getStaticFieldValues() {
        // getFields returns every public field, including static ones declared in subclasses and
        // superclasses, and get ignores the instance for static fields. A field that is not a
        // String throws ClassCastException and is skipped.
        Field[] fields = this.getClass().getFields();
        List<String> fvs = new ArrayList<String>();

        for (int i = 0; i < fields.length; i++) {
            try {
                String s = (String)fields[i].get(this);
                fvs.add(s);
            } catch (Exception e) {
            }
        }

        return fvs;
    }

    /**
     * 将当前对象属性载入到指定Properties中
     * 载入的属性名称即为当前对象静态属性值
     *
     * @param toProps
     */
    public void loadProps(Properties toProps) {
        List<String> fvs = getStaticFieldValues();

        for (int i = 0; i < fvs.size(); i++) {
            // For JobDefinition this looks up keys such as "jobtype" and "timeexp". Keys absent
            // from this definition leave toProps untouched.
            String strP = data.p.getProperty(fvs.get(i));
            if (strP != null)
                toProps.setProperty(fvs.get(i), strP);
        }
    }

    /**
     * 将当前对象属性载入到另外一个指定BaseDefinition对象中
     * 载入的属性名称即为当前对象静态属性
     *
     * @param toDef
     */
    public void loadProps(BaseDefinition toDef) {
        // Writes into the other definition's own Properties object, so that definition must
        // already have one; nothing new is created.
        Properties p = toDef.getProp();
        loadProps(p);
    }

    /**
     * 以当前属性集中的值来填充指定对象对应的属性集
     *
     * @param obj 要填充的对象
     */
    public void loadPropsToObject(Object obj) {
        Class clazz = obj.getClass();
        Method[] methods = clazz.getMethods();

        try {
            for (int i = 0; i < methods.length; i++) {
                String methodName = methods[i].getName();
                if (!methodName.startsWith("set")) {
                    continue;
                }

                // The key is the setter name minus "set", with its case kept: setJobName reads
                // "JobName", not "jobname". The raw stored object is passed, so a setter whose
                // parameter type does not fit fails with IllegalArgumentException, which is
                // printed and skipped.
                String fieldName = methodName.substring(3);
                Object value = this.data.p.get(fieldName);
                if (value != null) {
                    try {
                        methods[i].invoke(obj, new Object[] { value });
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
