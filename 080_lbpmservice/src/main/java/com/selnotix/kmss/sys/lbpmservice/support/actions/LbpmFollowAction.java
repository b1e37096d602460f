/*
 * Serves the current user's follow list for processes. It offers a portlet page of the processes
 * the user watches, plus three POST endpoints that report, record or cancel a follow and write a
 * JSON object straight to the response. The portlet path takes process ids from the follow service
 * and pages the matching process rows through the process service. It then loads each row's
 * business document to supply a subject and a link. Both services are fetched by bean name on
 * first use and cached in fields, and the JSON endpoints start from a failure result that they
 * overwrite only after their service calls return.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmFollow;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.ILbpmFollowService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmTemplateUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程关注
 */
public class LbpmFollowAction extends BaseAction {

	private static final Logger logger = LoggerFactory.getLogger(LbpmFollowAction.class);

	/**
	 * Cached services, filled lazily by getServiceImp and getLbpmFollowService.
	 */
	private ILbpmProcessService lbpmProcessService;
	private ILbpmFollowService lbpmFollowService;

    /**
     * 显示当前用户关注的流程
     */
    public ActionForward listPortlet(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        KmssMessages messages = new KmssMessages();
        try {
            lbpmFollowService = getLbpmFollowService();
            List<String> processIds = lbpmFollowService.findProcessIdByWatcherId(UserUtil.getKMSSUser().getUserId());
            // With no followed processes an empty page is used, so no query is built from an empty
            // id list.
            if(processIds.isEmpty()){
                Page page = Page.getEmptyPage();
                getDetailInfo(page, request);
            }else{
                // Only the first page is fetched: the page number is fixed at 0, and the size
                // comes from the rowsize parameter or the system default. Rows are ordered by last
                // handling time, newest first.
                String s_rowsize = request.getParameter("rowsize");
                String orderby = "fdLastHandleTime";
                boolean isReserve = true;
                int pageno = 0;
                int rowsize = SysConfigParameters.getRowSize();
                if (s_rowsize != null && s_rowsize.length() > 0) {
                    // A non-numeric rowsize throws here, and the catch turns it into the failure
                    // forward.
                    rowsize = Integer.parseInt(s_rowsize);
                }
                if (isReserve) {
                    orderby += " desc";
                }
                HQLInfo hqlInfo = new HQLInfo();
                hqlInfo.setOrderBy(orderby);
                hqlInfo.setPageNo(pageno);
                hqlInfo.setRowSize(rowsize);
                // Restricts the query to the followed ids through an IN condition on the process
                // id.
                hqlInfo.setWhereBlock(HQLUtil.buildLogicIN("lbpmProcess.fdId", processIds));
                Page page = getServiceImp(request).findPage(hqlInfo);
                getDetailInfo(page, request);
            }
        } catch (Exception e) {
            messages.addError(e);
            logger.error("", e);
        }
        // Errors show a message page with one button and take the failure forward; otherwise the
        // portlet view renders the page.
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return mapping.findForward("failure");
        } else {
            return mapping.findForward("portlet");
        }
    }

    /**
     * Replaces the page's rows with those whose document lookup did not return null, and publishes
     * the page as request attributes. It also publishes a subject map and a URL map, both keyed by
     * process id.
     */
    private void getDetailInfo(Page page, HttpServletRequest request) throws Exception {
        List<LbpmProcess> lbpmProcesses = page.getList();
        List<LbpmProcess> filterLbpmProcesses = new ArrayList<LbpmProcess>();
        Map<String, String> subjectMap = new HashMap<String, String>();
        Map<String, String> urltMap = new HashMap<String, String>();
        for(LbpmProcess lbpmProcess : lbpmProcesses){
            IBaseModel model = null;
            try {
                // The document is looked up by the process id under the process's model name.
                model = getServiceImp(request).getBaseDao().findByPrimaryKey(lbpmProcess.getFdId(),
                        lbpmProcess.getFdModelName(), true);
            } catch(Exception e) {
                // When the lookup throws, as when the document's module has been removed, the row
                // is kept with a placeholder subject and no URL.
                logger.debug(lbpmProcess.getFdId()+"所在模块:" + lbpmProcess.getFdModelName() + "已经被移除,忽略......",e);
                filterLbpmProcesses.add(lbpmProcess);
                subjectMap.put(lbpmProcess.getFdId(), "【文档不存在】");
                continue;
            }
            // A null result drops the row from the page; a found document supplies its link and an
            // XML-escaped subject.
            if (model != null) {
                urltMap.put(lbpmProcess.getFdId(), ModelUtil.getModelUrl(model));
                String docSubject = LbpmTemplateUtil.getDocSubject(model);
                subjectMap.put(lbpmProcess.getFdId(), StringUtil.XMLEscape(docSubject));
                filterLbpmProcesses.add(lbpmProcess);
            }
        }
        page.setList(filterLbpmProcesses);
        request.setAttribute("urltMap", urltMap);
        request.setAttribute("subjectMap", subjectMap);
        request.setAttribute("queryPage", page);
    }

	/**
	 * Reports whether the current user follows a process. isFollowed is the string "true" or
	 * "false", isPassed is a boolean, and nodeIds is added only for a follower. On any error, the
	 * JSON built so far is still written.
	 */
	public ActionForward getIsFollowed(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		JSONObject result = new JSONObject();
		result.put("isFollowed", "false");
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			String processId = request.getParameter("processId");
			lbpmFollowService = getLbpmFollowService();
			String userId = UserUtil.getKMSSUser().getUserId();
			boolean isFollowed = lbpmFollowService.isWatcherOfCurrentProcess(processId,userId);
			boolean passed = lbpmFollowService.isPassed(processId);
			result.put("isPassed", passed);
			if (isFollowed) {
				result.put("isFollowed", "true");
				String nodeIds = lbpmFollowService.findNodeIds(processId,userId);
				result.put("nodeIds", nodeIds);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=UTF-8");
		response.getWriter().write(result.toString());
		// Null tells the framework no forward is needed, because the response body is already
		// written.
		return null;
	}

	/**
	 * Records or clears a follow for the current user. recordType "0" with no nodeIds deletes the
	 * follow; any other combination records it with the given nodeIds and model name.
	 */
	public ActionForward recordFollow(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		JSONObject result = new JSONObject();
		result.put("result", "false");
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			String processId = request.getParameter("processId");
			String userId = UserUtil.getUser().getFdId();
			String modelName = request.getParameter("modelName");
			String nodeIds = request.getParameter("nodeIds");
			String recordType = request.getParameter("recordType");
			UserOperHelper.setModelNameAndModelDesc(modelName);
			lbpmFollowService = getLbpmFollowService();

			if ("0".equals(recordType) && StringUtil.isNull(nodeIds)) {
				lbpmFollowService.deleteFollowByProcessIdAndWatcherId(processId, userId);
				result.put("isCancel", "true");
			} else {
				lbpmFollowService.recordFollowInfo(processId, userId, modelName, nodeIds);
				result.put("isCancel", "false");
			}
			result.put("result","true");
			
			// recordType "0" means chosen nodes, so isAll is "false" and the sent nodeIds are
			// echoed back. Any other value reports isAll "true" with empty nodeIds. For example,
			// recordType "1" with blank nodeIds records a follow and answers isCancel "false" and
			// isAll "true".
			if("0".equals(recordType)) {
				result.put("isAll", "false");
				result.put("nodeIds", nodeIds);
			}else {
				result.put("isAll", "true");
				result.put("nodeIds", "");
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=UTF-8");
		response.getWriter().write(result.toString());
		return null;
	}

	/**
	 * Deletes the current user's follow on the given process through the follow service and
	 * answers result "true"; errors leave result "false".
	 */
	public ActionForward cancelFollow(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		JSONObject result = new JSONObject();
		result.put("result", "false");
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			String processId = request.getParameter("processId");
			String userId = UserUtil.getUser().getFdId();
            // 记录操作日志
			if (UserOperHelper.allowLogOper("cancelFollow", null)) {
				// When logging is allowed for this operation, the log entry is tagged with the
				// follow model and the process id.
				UserOperHelper.setModelNameAndModelDesc(LbpmFollow.class.getName());
				UserOperContentHelper.putAdd(processId, "", LbpmFollow.class.getName());
			}
			lbpmFollowService = getLbpmFollowService();
			lbpmFollowService.deleteFollowByProcessIdAndWatcherId(processId, userId);
			result.put("result", "true");
		} catch (Exception e) {
			messages.addError(e);
		}
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=UTF-8");
		response.getWriter().write(result.toString());
		return null;
	}

	/**
	 * Returns the process service, which pages process rows for the portlet and provides the DAO
	 * used to load documents.
	 */
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (lbpmProcessService == null) {
			lbpmProcessService = (ILbpmProcessService) getBean("lbpmProcessService");
		}
		return lbpmProcessService;
	}

	/**
	 * Looked up by bean name on the first call, then reused.
	 */
	protected ILbpmFollowService getLbpmFollowService() {
		if (lbpmFollowService == null) {
			lbpmFollowService = (ILbpmFollowService) getBean("lbpmFollowService");
		}
		return lbpmFollowService;
	}
}
