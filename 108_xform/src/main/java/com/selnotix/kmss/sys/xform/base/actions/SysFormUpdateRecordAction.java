/*
 * Returns form trace data as JSON. datas passes a RequestContext to the service and prints
 * {"datas":...,"status":1}. Any exception is logged and the output becomes status 0 with an error
 * message. The service is looked up by bean name once and cached.
 */
package com.selnotix.kmss.sys.xform.base.actions;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.xform.base.service.ISysFormUpdateRecordService;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysFormUpdateRecordAction extends BaseAction {
    private static Logger logger = LoggerFactory.getLogger(SysFormUpdateRecordAction.class);
    private ISysFormUpdateRecordService sysFormUpdateRecordService;

    /**
     * Resolves the bean while the field is still null and reuses it afterward.
     */
    private ISysFormUpdateRecordService getSysFormUpdateRecordService() {
        if (sysFormUpdateRecordService == null) {
            sysFormUpdateRecordService = (ISysFormUpdateRecordService) getBean("sysFormUpdateRecordService");
        }
        return sysFormUpdateRecordService;
    }

    // 读取留痕数据，以JSON输出
    public ActionForward datas(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                              HttpServletResponse response)throws Exception {
        TimeCounter.logCurrentTime("SysFormUpdateRecordAction-data", true, getClass());
        response.setCharacterEncoding("UTF-8");
        // Because a body is always printed, the status field is how the client tells success (1)
        // from failure (0).
        JSONObject result = new JSONObject();
        try {
            JSONObject datas = getSysFormUpdateRecordService().datas(new RequestContext(request));
            result.put("datas", datas);
            result.put("status",1);
        } catch (Exception e) {
            logger.error("读取留痕数据异常", e);
            result.put("status",0);
            result.put("errorMsg", "读取留痕数据异常");
        }
        response.getWriter().print(result.toString());
        // Null means no forward, since the JSON has already been written.
        return null;
    }
}
