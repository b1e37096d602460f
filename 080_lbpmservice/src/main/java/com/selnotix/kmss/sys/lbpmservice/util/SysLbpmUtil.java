/*
 * Resolves the workflow business form or model from a main form or model adapter, and keeps the
 * operation button JS and JSP snippets from OperationTypeManager in static fields. An adapter that
 * implements the typed interface is read directly. Any other adapter is read through a bean
 * property by reflection, and any failure there is wrapped in WorkflowRuntimeException.
 */
package com.selnotix.kmss.sys.lbpmservice.util;

import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationTypeManager;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainFormAdapter;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainModel;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainModelAdapter;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;

import org.apache.commons.beanutils.PropertyUtils;

import java.util.Objects;

public abstract class SysLbpmUtil {

    /**
     * Filled on the first getAllOperationJs call and reused afterwards; setting it back to null
     * makes the next call fetch it again.
     */
    public static String[] reviewJs = null;

    public static String[] reviewJsp = null;

    /**
     * The returnJs value that the cached reviewJsp array was built for.
     */
    private static Boolean reviewJspFlag = null;

    public static LbpmProcessForm getSysWfBusinessForm(
            ISysLbpmMainFormAdapter form) {
        if (form instanceof ISysLbpmMainForm) {
            return ((ISysLbpmMainForm) form).getSysWfBusinessForm();
        }
        // A missing sysWfBusinessForm getter, or a value that is not an LbpmProcessForm, throws
        // inside this try and is wrapped. A null value is replaced by a new, empty
        // LbpmProcessForm.
        try {
            Object businessForm = PropertyUtils
                    .getSimpleProperty(form, "sysWfBusinessForm");
            LbpmProcessForm lbpmProcessForm = (LbpmProcessForm) businessForm;
            if (lbpmProcessForm == null) {
                lbpmProcessForm = new LbpmProcessForm();
            }
            return lbpmProcessForm;
        } catch (Exception e) {
            throw new WorkflowRuntimeException(e);
        }
    }

    public static LbpmProcessForm getSysWfBusinessModel(
            ISysLbpmMainModelAdapter model) {
        if (model instanceof ISysLbpmMainModel) {
            return ((ISysLbpmMainModel) model).getSysWfBusinessModel();
        }
        try {
            Object businessModel = PropertyUtils
                    .getSimpleProperty(model, "sysWfBusinessModel");
            // Unlike the form variant, a null property value is returned as null.
            return (LbpmProcessForm) businessModel;
        } catch (Exception e) {
            throw new WorkflowRuntimeException(e);
        }
    }

    /**
     * 获取注册的所有审核按钮的js代码
     *
     * @return
     */
    public static String[] getAllOperationJs() {
        if (reviewJs == null) {
            reviewJs = OperationTypeManager.getInstance().getAllOperationJs();
        }
        return reviewJs;
    }

    /**
     * 获取注册的所有审核按钮的jsp代码
     * 
     * @param returnJs
     *            是否包含js标签
     * 
     * @return
     */
    public static String[] getAllOperationJsp(Boolean returnJs) {
        // The cached array is reused only while returnJs matches the flag it was built with.
        if (reviewJsp == null || !Objects.equals(returnJs, reviewJspFlag)) {
            reviewJsp = OperationTypeManager.getInstance()
                    .getAllOperationJsp(returnJs);
            reviewJspFlag = returnJs;
        }
        return reviewJsp;
    }

}
