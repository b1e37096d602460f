/*
 * Manages per-month log backup records for one year: it lists them, and it starts backup, clean
 * and recovery jobs and edits descriptions for chosen rows. Listing is always limited to the
 * requested year. When log.elastic.urls is configured, the listed rows are matched against the
 * months that the backup service reports as holding data: empty unused rows are hidden, and
 * missing months are created. Every job action checks the current status fields first, collects
 * its errors in KmssMessages and runs the job only when no error was found. The batch actions then
 * go to a page forward, while recovery and desc write a JSON status straight to the response.
 */
package com.selnotix.kmss.sys.log.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.log.forms.SysLogBakForm;
import com.selnotix.kmss.sys.log.model.SysLogBak;
import com.selnotix.kmss.sys.log.service.ISysLogBackUpService;
import com.selnotix.kmss.sys.log.service.ISysLogBakService;
import com.selnotix.kmss.sys.log.util.LogBakConstant;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class SysLogBakAction extends ExtendAction {
    /**
     * Main service for backup records, looked up lazily by getServiceImp and cached here.
     */
    private ISysLogBakService             sysLogBakService;
    /**
     * Helper service fetched on first use through getSysLogBackUpService; list asks it which
     * months of a year hold backed-up data.
     */
    private ISysLogBackUpService sysLogBackUpService;

    @Override
    public ISysLogBakService getServiceImp(HttpServletRequest request) {
        if (sysLogBakService == null) {
            sysLogBakService = (ISysLogBakService)getBean("sysLogBakService");
        }
        return sysLogBakService;
    }

    public ISysLogBackUpService getSysLogBackUpService() {
        if (sysLogBackUpService == null) {
            sysLogBackUpService = (ISysLogBackUpService) getBean(
                    "sysLogBackUpService");
        }
        return sysLogBackUpService;
    }

    @Override
    public void changeFindPageHQLInfo(HttpServletRequest request,
            HQLInfo hqlInfo) throws Exception {
        // Builds the filter from the request criteria here instead of calling super, then sets the
        // order and always adds a single-year restriction.
        HQLHelper.by(request).buildHQLInfo(hqlInfo, SysLogBak.class);
        hqlInfo.setOrderBy(getFindPageOrderBy(request,
                hqlInfo.getOrderBy()));
        int year = getYear(request);
        // Appended to whatever filter the criteria produced, so every listing covers exactly one
        // year.
        String whereBlock = " fdYear = :fdYear";
        whereBlock = StringUtil.linkString(hqlInfo.getWhereBlock(), " and ",
                whereBlock);
        hqlInfo.setWhereBlock(whereBlock);
        hqlInfo.setParameter("fdYear", year);
    }

    public int getYear(HttpServletRequest request) {
        String yearStr = request.getParameter("q.fdYear");
        int year = 0;
        try {
            // parseInt throws on null or non-numeric input, so a missing or bad q.fdYear, such as
            // "abc", gives the current calendar year instead of an error.
            year = Integer.parseInt(yearStr);
        } catch (Exception e) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            year = c.get(Calendar.YEAR);
        }
        return year;
    }

    @Override
    public ActionForward list(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // super.list runs the query and leaves the Page under "queryPage"; the matching below
        // edits that page's list in place, so the view sees the result.
        ActionForward forward = super.list(mapping, form, request, response);
        Page page = (Page) request.getAttribute("queryPage");
        if (StringUtil.isNotNull(ResourceUtil
                .getKmssConfigString("log.elastic.urls"))) {
            // Matching happens only when log.elastic.urls is set; otherwise the stored rows are
            // shown unchanged.
            List<SysLogBak> dbList = page.getList();
            int year = getYear(request);
            List<Integer> elList = getSysLogBackUpService()
                    .getExistMonth(year);
            // An explicit iterator is used so rows can be removed while the list is being walked.
            Iterator<SysLogBak> it = dbList.iterator();
            while (it.hasNext()) {
                SysLogBak bak = it.next();
                boolean flag = false;
                for (Integer month : elList) {
                    if (month != null && month.equals(bak.getFdMonth())) {
                        flag = true;
                        break;
                    }
                }
                // A row is hidden only when its month has no data and all three statuses are 0.
                // For example, with data months [1, 2], a month-3 row with all statuses 0 is
                // removed, but a month-3 row with a nonzero backup status stays.
                if (!flag && bak.getFdBackupStatus() == 0
                        && bak.getFdCleanStatus() == 0
                        && bak.getFdRecoveryStatus() == 0) {
                    it.remove();
                }
            }
            // Each data month that has no row gets a new SysLogBak for that year and month. It is
            // shown on this page and also saved through the service, so later listings find it as
            // a stored row.
            for (Integer month : elList) {
                boolean flag = false;
                for (SysLogBak bak : dbList) {
                    if (month != null && month.equals(bak.getFdMonth())) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    SysLogBak newBak = new SysLogBak(year, month.intValue());
                    dbList.add(newBak);
                    this.getServiceImp(request).add(newBak);
                }
            }
        }
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // Calendar.MONTH counts from 0, so adding 1 gives the view a month number from 1 to 12.
        int currentMonth = c.get(Calendar.MONTH) + 1;
        request.setAttribute("currentMonth", currentMonth);
        return forward;
    }

    @Override
    public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        SysLogBakForm sysLogBakForm = (SysLogBakForm)super.createNewForm(mapping, form,
                request, response);
        // initFormSetting receives the incoming form argument together with a context built from
        // the request.
        this.getServiceImp(request)
                .initFormSetting((IExtendForm)form, new RequestContext(request));
        return sysLogBakForm;
    }

    public ActionForward backup(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-bakcup", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            String[] ids = request.getParameterValues("List_Selected");
            // Ids come from the List_Selected request values; an empty selection becomes
            // NoRecordException, which the catch below turns into a failure message.
            if (ids == null || ids.length < 1) {
                throw new NoRecordException();
            }
            List<SysLogBak> models = this.getServiceImp(request).findByPrimaryKeys(ids);
            if (ArrayUtil.isEmpty(models)) {
                throw new NoRecordException();
            }
            // A row is rejected if it is already cleaned or already being backed up, or if
            // checkDoing finds any job running. Errors build up rather than stopping the loop, so
            // each failing row adds its own message.
            for (SysLogBak model : models) {
                if (!LogBakConstant.cleanStatus.NOTYET.getVal()
                        .equals(model.getFdCleanStatus())) {
                    messages.addError(new KmssException(
                            new KmssMessage("sys-log:page.error.backup.cleanStatus")));
                } else if (LogBakConstant.backupStatus.DOING.getVal()
                        .equals(model.getFdBackupStatus())) {
                    messages.addError(new KmssException(new KmssMessage(
                            "sys-log:page.error.backup.backupStatus")));
                } else {
                    checkDoing(messages, model);
                }
            }
            // All or nothing: if any selected row failed a check, none of the rows is backed up.
            if (!messages.hasError()) {
                this.getServiceImp(request).updateBackup(models, LogBakConstant.detailSource.MANUAL);
            }
        } catch (Exception e) {
            messages.addError(e);
        }
        // Messages are saved on the return page before the forward is chosen, so the success or
        // failure page can show them.
        KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
                .save(request);
        TimeCounter.logCurrentTime("Action-backup", false, getClass());
        if (messages.hasError()) {
            return getActionForward("failure", mapping,
                    form, request, response);
        }
        return getActionForward("success", mapping,
                form, request, response);
    }

    public ActionForward clean(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-clean", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            String[] ids = request.getParameterValues("List_Selected");
            if (ids == null || ids.length < 1) {
                throw new NoRecordException();
            }
            List<SysLogBak> models = this.getServiceImp(request).findByPrimaryKeys(ids);
            if (ArrayUtil.isEmpty(models)) {
                throw new NoRecordException();
            }
            for (SysLogBak model : models) {
                // Cleaning needs a finished backup and no earlier clean, and checkDoing must find
                // no job running; the rule order decides which message a row reports first.
                if (!LogBakConstant.backupStatus.DONE.getVal()
                        .equals(model.getFdBackupStatus())) {
                    messages.addError(new KmssException(
                            new KmssMessage("sys-log:page.error.clean.backupStatus")));
                } else if (!LogBakConstant.cleanStatus.NOTYET.getVal()
                        .equals(model.getFdCleanStatus())) {
                    messages.addError(new KmssException(
                            new KmssMessage("sys-log:page.error.clean.cleanStatus")));
                } else {
                    checkDoing(messages, model);
                }
            }
            if (!messages.hasError()) {
                // Runs only when every selected row passed, just as backup does.
                this.getServiceImp(request).updateClean(models, LogBakConstant.detailSource.MANUAL);
            }
        } catch (Exception e) {
            messages.addError(e);
        }
        KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
                .save(request);
        TimeCounter.logCurrentTime("Action-clean", false, getClass());
        if (messages.hasError()) {
            return getActionForward("failure", mapping,
                    form, request, response);
        }
        return getActionForward("success", mapping,
                form, request, response);
    }

    public ActionForward recovery(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-recovery", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            // Unlike the batch actions, recovery works on the single record given by fdId.
            String fdId = request.getParameter("fdId");
            if (StringUtil.isNull(fdId)) {
                throw new NoRecordException();

            }
            String fileName = request.getParameter("fileName");
            // The file name must be a bare name: any slash or backslash rejects it, so it cannot
            // carry directory parts.
            if (StringUtil.isNull(fileName) || fileName.indexOf("/") >= 0
                    || fileName.indexOf("\\") >= 0) {
                throw new KmssException(
                        new KmssMessage("sys-log:page.error.fileName"));
            }
            SysLogBak model = (SysLogBak)this.getServiceImp(request).findByPrimaryKey(fdId);
            if (model == null) {
                throw new NoRecordException();
            }
            // Recovery is allowed only after both backup and clean have finished and while no job
            // is running on the record.
            if (!LogBakConstant.backupStatus.DONE.getVal()
                    .equals(model.getFdBackupStatus())) {
                messages.addError(new KmssException(new KmssMessage(
                        "sys-log:page.error.recovery.backupStatus")));

            } else if (!LogBakConstant.cleanStatus.DONE.getVal()
                    .equals(model.getFdCleanStatus())) {
                messages.addError(new KmssException(new KmssMessage(
                        "sys-log:page.error.recovery.cleanStatus")));
            } else {
                checkDoing(messages, model);
            }
            if (!messages.hasError()) {
                this.getServiceImp(request).updateRecovery(model, fileName,
                        LogBakConstant.detailSource.MANUAL);
            }

        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-recovery", false, getClass());
        // 返回JSON数据
        KmssReturnPage.getInstance(request).addMessages(messages).save(request);
        JSONObject json = new JSONObject();
        // status is true only when no message was collected.
        json.put("status", !messages.hasError());
        if (messages.hasError()) {
            // The title shows the text for the first collected message key, or the generic success
            // text.
            json.put("title", ResourceUtil.getString(
                    messages.getMessages().get(0).getMessageKey()));
        } else {
            json.put("title", ResourceUtil.getString("return.optSuccess"));
        }
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().append(json.toString());
        // The JSON body is already written to the response, so null is returned instead of a
        // forward.
        return null;
    }

    public ActionForward desc(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-desc", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            String fdId = request.getParameter("fdId");
            if (StringUtil.isNull(fdId)) {
                throw new NoRecordException();

            }
            // A missing fdDesc parameter gives null, and that null is saved, clearing the
            // description.
            String fdDesc = request.getParameter("fdDesc");
            SysLogBak model = (SysLogBak)this.getServiceImp(request).findByPrimaryKey(fdId);
            if (model == null) {
                throw new NoRecordException();
            }
            model.setFdDesc(fdDesc);
            // Any lookup or update failure is caught below and reported as status false in the
            // same JSON form as recovery.
            this.getServiceImp(request).update(model);

        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-desc", false, getClass());
        // 返回JSON数据
        KmssReturnPage.getInstance(request).addMessages(messages).save(request);
        JSONObject json = new JSONObject();
        json.put("status", !messages.hasError());
        if (messages.hasError()) {
            json.put("title", ResourceUtil.getString(
                    messages.getMessages().get(0).getMessageKey()));
        } else {
            json.put("title", ResourceUtil.getString("return.optSuccess"));
        }
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().append(json.toString());
        return null;
    }

    /**
     * Adds at most one error, checking backup, then clean, then recovery for a DOING state; a
     * record with several jobs running reports only the first of these.
     */
    public void checkDoing(KmssMessages messages, SysLogBak model) {
        if (LogBakConstant.backupStatus.DOING.getVal()
                .equals(model.getFdBackupStatus())) {
            messages.addError(new KmssException(
                    new KmssMessage("sys-log:page.error.backuping")));
        } else if (LogBakConstant.cleanStatus.DOING.getVal().equals(model.getFdCleanStatus())) {
            messages.addError(new KmssException(
                    new KmssMessage("sys-log:page.error.cleaning")));
        } else if (LogBakConstant.recoveryStatus.DOING.getVal()
                .equals(model.getFdRecoveryStatus())) {
            messages.addError(new KmssException(
                    new KmssMessage("sys-log:page.error.recovering")));
        }
    }
}
