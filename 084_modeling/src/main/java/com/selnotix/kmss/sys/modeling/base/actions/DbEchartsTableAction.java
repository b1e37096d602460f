/*
 * Forwards create, update and delete requests for chart-table records to the dbcenter handler
 * `dbEchartsTable.do`, using the same method name, and writes an operation-log entry first. Saves
 * and updates read the record's id, subject and app key from the submitted form. Deletes go
 * through the base class's `log4Id` and `checkDelete` before forwarding. The base class calls back
 * into `findFdIdAndLog`, which loads the stored record through the lazily resolved table service
 * and logs it under the module tag `dbEchartsTable`.
 */
package com.selnotix.kmss.sys.modeling.base.actions;

import com.selnotix.kmss.common.module.core.enhance.IBeanEnhance;
import com.selnotix.kmss.common.module.util.ModuleCenter;
import com.selnotix.kmss.sys.modeling.base.depend.IDbEchartsTableServiceApi;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbEchartsTableAction extends DbEchartsBaseAction {

    private final Logger logger = LoggerFactory.getLogger(DbEchartsTableAction.class);

    /**
     * Module tag passed to both `OperLogUtil.log` calls in this class.
     */
    private final String module = "dbEchartsTable";

    private IDbEchartsTableServiceApi dbEchartsTableService;

    /**
     * Resolved through `ModuleCenter.getApiProxy` on first use and cached in the field, so later
     * calls reuse the same proxy.
     */
    public IDbEchartsTableServiceApi getDbEchartsTableService() {
        if (dbEchartsTableService == null) {
            dbEchartsTableService = (IDbEchartsTableServiceApi) ModuleCenter.getApiProxy(IDbEchartsTableServiceApi.class);
        }
        return dbEchartsTableService;
    }

    /**
     * Only logs the form as an "add" and forwards, so the record is actually persisted by the
     * dbcenter handler reached through the returned forward.
     */
    @Override
    public ActionForward save(ActionMapping mapping, ActionForm form,
                              HttpServletRequest request, HttpServletResponse response) throws Exception {
        log4Form(form, "add");
        return new ActionForward("/dbcenter/echarts/" +
                "db_echarts_table/dbEchartsTable.do?method=save");
    }

    public ActionForward saveadd(ActionMapping mapping,
                                 ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        log4Form(form, "add");
        return new ActionForward("/dbcenter/echarts/" +
                "db_echarts_table/dbEchartsTable.do?method=saveadd");
    }

    @Override
    public ActionForward update(ActionMapping mapping, ActionForm form,
                                HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        log4Form(form, "update");
        return new ActionForward("/dbcenter/echarts/" +
                "db_echarts_table/dbEchartsTable.do?method=update");
    }

    /**
     * `log4Id` runs before `checkDelete`; when `checkDelete` returns false, null is returned and
     * no forward is made.
     */
    public ActionForward delete(ActionMapping mapping, ActionForm form,
                                HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        log4Id(request, "delete");
        if (!checkDelete(request, response)) {
            return null;
        }
        return new ActionForward("/dbcenter/echarts/" +
                "db_echarts_table/dbEchartsTable.do?method=delete");
    }

    public ActionForward deleteall(ActionMapping mapping, ActionForm form,
                                   HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        log4Id(request, "delete");
        if (!checkDelete(request, response)) {
            return null;
        }
        return new ActionForward("/dbcenter/echarts/" +
                "db_echarts_table/dbEchartsTable.do?method=deleteall");
    }

    /**
     * Logs only when the form can be treated as the dbcenter table form; `method` becomes the
     * logged operation name.
     */
    private void log4Form(ActionForm form, String method) {
        try {
            IBeanEnhance<ActionForm> tableForm = ModuleCenter.enhanceBean(form);
            IBeanEnhance<?> beanEnhance = ModuleCenter.createEnhanceBean(
                    "com.selnotix.kmss.dbcenter.echarts.forms.DbEchartsTableForm");
            // A null enhance bean means that form class could not be created, and nothing is
            // logged; `isAssignableFrom` also accepts subclasses of it.
            if (beanEnhance != null
                    && beanEnhance.getBeanClass().isAssignableFrom(tableForm.getBeanClass())) {
                String fdId = (String) tableForm.getProperty("fdId", String.class);
                String docSubject = (String) tableForm.getProperty("docSubject", String.class);
                // The `fdKey` property holds the app id; `getAppName` turns it into the app name
                // stored with the entry.
                String fdAppId = (String) tableForm.getProperty("fdKey", String.class);
                OperLogUtil.log(fdId, docSubject, method, module,
                        fdAppId, getAppName(fdAppId), fdId, docSubject);
            }
        } catch (Exception e) {
            // Failures are only written to the error log, so a logging problem never stops the
            // forward that follows.
            logger.error("[业务建模]记录统计列表日志时发生异常 method=" + method, e);
        }
    }

    /**
     * Unlike `log4Form`, reads subject and app key from the stored record fetched by `fdId`, not
     * from a submitted form.
     */
    @Override
    protected void findFdIdAndLog(String method, String fdId) throws Exception {
        IBeanEnhance<?> dbEchartsChart = ModuleCenter.enhanceBean(getDbEchartsTableService().findByPrimaryKey(fdId));
        String docSubject = (String) dbEchartsChart.getProperty("docSubject", String.class);
        String fdAppId = (String) dbEchartsChart.getProperty("fdKey", String.class);
        OperLogUtil.log(fdId, docSubject, method, module, fdAppId,
                getAppName(fdAppId), fdId, docSubject);
    }

}
