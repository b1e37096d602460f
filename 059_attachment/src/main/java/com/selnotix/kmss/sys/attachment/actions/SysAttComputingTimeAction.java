/*
 * Forwards a computing-time update to registered plugins. computingTime reads the document,
 * template and content ids from the request and walks the extension list from
 * SysAttComputingTimeUtil. For each plugin whose key matches, it passes those ids and the plugin's
 * time interval to that plugin's provider. The JSON the provider returns is stored as the
 * lui-source request attribute and rendered through the lui-source forward. TimeCounter marks
 * entry and exit.
 */
package com.selnotix.kmss.sys.attachment.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.attachment.model.SysAttComputingTimePlugin;
import com.selnotix.kmss.sys.attachment.service.ISysAttComputingTimeService;
import com.selnotix.kmss.sys.attachment.util.SysAttComputingTimeUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysAttComputingTimeAction extends ExtendAction {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Only plugins registered under this key are called; any others in the extension list are
     * skipped.
     */
    public static final String LEARN_COMPUTING_TIME = "learnComputingTime";

    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        // Returns null because computingTime calls the plugin providers directly instead of a base
        // service.
        return null;
    }

    public ActionForward computingTime(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-computingTime", true,
                this.getClass());
        KmssMessages messages = new KmssMessages();
        String fdId = request.getParameter("fdId");
        String templateId = request.getParameter("_templateId");
        String contentId = request.getParameter("_contentId");
        JSONObject json = new JSONObject();
        try {
            List<SysAttComputingTimePlugin> plugins = SysAttComputingTimeUtil
                    .getExtensionList();
            if (plugins != null && plugins.size() > 0) {
                for (SysAttComputingTimePlugin plugin : plugins) {
                    String fdKey = plugin.getKey();
                    // If several plugins share the key, each is called in list order and json
                    // keeps only the last provider's result.
                    if (StringUtil.isNotNull(fdKey)
                            && LEARN_COMPUTING_TIME.equals(fdKey)) {
                        ISysAttComputingTimeService provider = plugin
                                .getProvider();
                        // A null interval would throw here and be handled by the catch below as a
                        // 500 response.
                        String time = plugin.getTimeInterval().toString();
                        json = provider.updateComputingTime(fdId,
                                templateId, contentId, time);
                    }
                }
            }
        } catch (Exception e) {
            messages.addError(e);
            logger.error(e.getMessage(), e);
            // The error status is set but the forward still runs. The client gets code 500 with
            // json as it stood: empty, or a result from an earlier matching plugin.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        request.setAttribute("lui-source", json);
        TimeCounter.logCurrentTime("Action-computingTime", false,
                this.getClass());
        return getActionForward("lui-source", mapping, form, request,
                response);
    }
}
