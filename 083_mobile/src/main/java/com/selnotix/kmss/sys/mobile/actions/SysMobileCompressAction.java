/*
 * Backs the admin page for mobile resource compression tasks. It lists the configured tasks with
 * whether their output file exists, starts compression of the selected tasks, and reports progress
 * while a run is going. Run state lives in the static CompressService, so isDone decides whether a
 * new run may start and whether progress text is returned. The compress and check methods reply
 * through returnJSON. Each method brackets its work with TimeCounter start/end calls and writes an
 * operation log entry when UserOperHelper allows it.
 */
package com.selnotix.kmss.sys.mobile.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.mobile.compressor.CompressMessage;
import com.selnotix.kmss.sys.mobile.compressor.CompressService;
import com.selnotix.kmss.sys.mobile.compressor.CompressUtils;
import com.selnotix.kmss.sys.mobile.compressor.config.CompressConfigPlugin;
import com.selnotix.kmss.sys.mobile.compressor.config.CompressTaskInfo;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysMobileCompressAction extends ExtendAction {

    /**
     * No base service is used by these actions.
     */
    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        return null;
    }

    /**
     * Puts obj into the lui-source request attribute, then forwards to lui-failure if messages
     * hold an error, else to lui-source. The result key is filled only when the caller left it
     * out. So compress's result false when busy is kept and still goes to lui-source, while an
     * exception before result was set yields result false.
     */
    private ActionForward returnJSON(JSONObject obj, KmssMessages messages,
                                     ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                     HttpServletResponse response) {
        request.setAttribute("lui-source", obj);
        if (messages.hasError()) {
            if (!obj.containsKey("result")) {
                obj.accumulate("result", false);
            }
            return getActionForward("lui-failure", mapping, form, request,
                    response);
        } else {
            if (!obj.containsKey("result")) {
                obj.accumulate("result", true);
            }
            return getActionForward("lui-source", mapping, form, request,
                    response);
        }

    }

    /**
     * Builds one map per configured task for the list view. The done entry says whether the
     * compressed file exists, and createTime comes from that file.
     */
    public ActionForward listAll(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-listAll", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            List<CompressTaskInfo> infos = CompressConfigPlugin.getTaskInfos();
            List<Map<String, Object>> pageInfos = new ArrayList<Map<String, Object>>();
            for (CompressTaskInfo info : infos) {
                Map<String, Object> pageInfo = new HashMap<String, Object>();
                pageInfo.put("name", info.getName());
                pageInfo.put("targetFile", info.getTargetFile());
                pageInfo.put("srcFold", info.getSrcFold());
                pageInfo.put("type", info.getType());
                pageInfo.put("done", CompressUtils.existMinFile(info));
                pageInfo.put("createTime",
                        CompressUtils.getMinFileTime(info));
                pageInfos.add(pageInfo);
            }
            // A plain list is exposed, not a paged result.
            request.setAttribute("queryPage", pageInfos);
            // 日志记录操作
            if (UserOperHelper.allowLogOper("listAll", null)) {
                UserOperHelper.setModelNameAndModelDesc(null,
                        ResourceUtil.getString("module.sys.mobile",
                                "sys-mobile"));
                // The log message is the full task list serialised as JSON.
                JSONArray obj = JSONArray.fromObject(infos);
                UserOperHelper.logMessage(obj.toString());
                UserOperHelper.setOperSuccess(true);
            }

        } catch (Exception e) {
            messages.addError(e);
        }

        TimeCounter.logCurrentTime("Action-listAll", false, getClass());

        // An error saves the messages with one button and forwards to failure. Otherwise
        // contentType=json selects the data forward and anything else selects list.
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        } else {
            String contentType = request.getParameter("contentType");
            if ("json".equals(contentType)) {
                return getActionForward("data", mapping, form, request,
                        response);
            }
        }
        return getActionForward("list", mapping, form, request, response);
    }

    public ActionForward compress(ActionMapping mapping, ActionForm form,
                                  HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-compress", true, getClass());
        KmssMessages messages = new KmssMessages();
        JSONObject obj = new JSONObject();
        try {
            // Ids of the tasks ticked on the list page; they are passed on unchanged.
            String[] ids = request.getParameterValues("List_Selected");
            // Only one run at a time. While a run is unfinished, the request is refused with
            // result false, and this is not recorded as an error.
            if (CompressService.isDone()) {
                CompressService.compress(ids);
                // The same ids are then handed to CompressMessage.publishMessage.
                CompressMessage.publishMessage(ids);
                // Reply text is localised with the current user's locale.
                obj.accumulate("msg",ResourceUtil.getString("sys-mobile:mui.compress.submit",UserUtil.getKMSSUser().getLocale()));
                obj.accumulate("result", true);
            } else {
                obj.accumulate("msg", ResourceUtil.getString("sys-mobile:mui.compress.task", UserUtil.getKMSSUser().getLocale()));
                obj.accumulate("result", false);
            }
        } catch (Exception e) {
            messages.addError(e);
        }

        // 日志记录操作
        if (UserOperHelper.allowLogOper("compress", null)) {
            UserOperHelper.setModelNameAndModelDesc(null,
                    ResourceUtil.getString("module.sys.mobile", "sys-mobile"));
            UserOperHelper.logMessage(obj.toString());
            UserOperHelper.setOperSuccess(!messages.hasError());
        }
        TimeCounter.logCurrentTime("Action-compress", false, getClass());
        return this.returnJSON(obj, messages, mapping, form, request, response);
    }

    public ActionForward check(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-check", true, getClass());
        KmssMessages messages = new KmssMessages();
        JSONObject obj = new JSONObject();
        try {
            JSONArray infosArray = new JSONArray();
            // Progress lines are returned only while a run is in progress. When idle, infos is an
            // empty array.
            if (!CompressService.isDone()) {
                List<String> infos = CompressService.getDoneInfo();
                infosArray.addAll(infos);
            }
            obj.accumulate("infos", infosArray);
            // Result is true whenever no exception occurred, whether or not a run is active.
            obj.accumulate("result", true);

            // 日志记录操作
            if (UserOperHelper.allowLogOper("check", null)) {
                UserOperHelper.setModelNameAndModelDesc(null,
                        ResourceUtil.getString("module.sys.mobile",
                                "sys-mobile"));
                UserOperHelper.logMessage(obj.toString());
                UserOperHelper.setOperSuccess(true);
            }
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-check", false, getClass());
        return this.returnJSON(obj, messages, mapping, form, request, response);
    }

}
