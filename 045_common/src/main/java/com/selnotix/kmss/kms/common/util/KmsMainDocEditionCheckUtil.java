/*
 * Throws when a form or model that implements the edition interfaces reports its docIsNewVersion
 * as false. Both entry points return quietly for null or for objects that lack the matching
 * edition interface, then hand off to check. check calls the public getDocIsNewVersion by
 * reflection and throws an Exception with a localised message when the value's text is "false". A
 * null value or any other value passes, and a reflection failure is only logged as a warning.
 */
package com.selnotix.kmss.kms.common.util;

import com.selnotix.kmss.common.forms.BaseForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.edition.interfaces.ISysEditionMainForm;
import com.selnotix.kmss.sys.edition.interfaces.ISysEditionMainModel;
import com.selnotix.kmss.util.ResourceUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmsMainDocEditionCheckUtil {

    private static Logger logger = LoggerFactory.getLogger(KmsMainDocEditionCheckUtil.class);

    public static void checkMainDocEditionByForm(BaseForm form) throws Exception {
        if(form == null) {
            return;
        }
        Class clazz = form.getClass();
        if(!ISysEditionMainForm.class.isAssignableFrom(clazz)) {
            return;
        }
        check(clazz, form);
    }

    public static void checkMainDocEditionByModel(IBaseModel model) throws Exception {
        if(model == null) {
            return;
        }
        Class clazz = model.getClass();
        if(!ISysEditionMainModel.class.isAssignableFrom(clazz)) {
            return;
        }
        check(clazz, model);
    }

    private static void check(Class clazz, Object obj) throws Exception {
        try {
            Method getDocIsNewVersion = clazz.getMethod("getDocIsNewVersion");
            Object mv = getDocIsNewVersion.invoke(obj);
            if(mv == null ) {
                return;
            }
            String val = mv.toString();
            // Compares the text form, so Boolean.FALSE and the string "false" both fail the check,
            // but "FALSE" passes.
            if("false".equals(val)) {
                throw new Exception(ResourceUtil.getString("kms-common:kms.edition.check.msg"));
            }
        } catch (NoSuchMethodException e) {
            // A missing getter is logged and the object passes the check.
            logger.warn(clazz.getName() + " method getDocIsNewVersion 不存在");
        } catch (InvocationTargetException e) {
            // An exception thrown inside the getter is logged by its message and swallowed, so the
            // check passes.
            logger.warn(e.getMessage());
        } catch (IllegalAccessException e) {
            logger.warn(e.getMessage());
        }
    }
}
