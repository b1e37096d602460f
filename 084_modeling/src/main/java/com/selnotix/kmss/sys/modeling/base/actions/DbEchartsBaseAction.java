/*
 * Shared base for the business-modeling actions that sit in front of the dbcenter chart pages: it
 * writes operation logs and guards deletes. Each subclass supplies findFdIdAndLog for its own
 * record type. log4Id reads the single fdId and the List_Selected ids from the request and calls
 * findFdIdAndLog once per id. checkDelete asks the modeling application service about related data
 * for the same ids; when any is found, it writes a JSON refusal to the response and returns false.
 * The application service is fetched lazily and also backs getAppName, which turns an app id into
 * the name written in log entries.
 */
package com.selnotix.kmss.sys.modeling.base.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DbEchartsBaseAction extends ExtendAction {

	private final Logger logger = LoggerFactory.getLogger(DbEchartsBaseAction.class);
	
	// 业务建模应用 service
	protected IModelingApplicationService modelingApplicationService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// Returns the generic bean registered as KmssBaseService, not a chart-specific service.
		return (IBaseService) getBean("KmssBaseService");
	}

	protected IModelingApplicationService getModelingApplicationService() {
		// Looked up from the bean container on first use and cached in the field for later calls.
		if (modelingApplicationService == null) {
			modelingApplicationService = (IModelingApplicationService) getBean(
					"modelingApplicationService");
		}
		return modelingApplicationService;
	}
	
	protected String getAppName(String fdAppId) throws Exception {
		// Loads the application record by id and returns its name; the subclass log calls use it
		// to label each entry.
		ModelingApplication app = (ModelingApplication) getModelingApplicationService()
				.findByPrimaryKey(fdAppId);
		return app.getFdName();
	}
	
	/**
	 * Implemented per record type: load the record with this id and write one operation-log entry
	 * for it.
	 */
	protected abstract void findFdIdAndLog(String method, String fdId) throws Exception;
	
	/**
	 * 记录doc的操作日志
	 * 根据请求中的fdId及List_Selected逐条调用记录日志方法。
	 * @param request
	 * @param method
	 */
	protected void log4Id(HttpServletRequest request, String method) {
		// Both request sources are logged, so fdId=a with List_Selected=[b,c] gives three calls.
		// An exception stops the remaining entries but is only logged, and the calling action
		// carries on.
		try {
			//获取fdId
			String fdId = request.getParameter("fdId");
			String[] ids = request.getParameterValues("List_Selected");
			//单条日志记录
			if(StringUtil.isNotNull(fdId)) {
				findFdIdAndLog(method, fdId);
			}
			//多条日志记录
			if (ids != null && ids.length > 0) {
				for (String id : ids) {
					findFdIdAndLog(method, id);
				}
			}
		} catch (Exception e) {
			logger.error("[业务建模]记录图表日志时发生异常 method=" + method, e);
		}
	}

	/**
	 * 执行删除之前验证数据
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	protected boolean checkDelete(HttpServletRequest request,
			HttpServletResponse response) throws Exception, IOException {
		try {
			// 获取fdId
			String fdId = request.getParameter("fdId");
			String[] ids = request.getParameterValues("List_Selected");
			// The single fdId is checked first. If it has related data, the refusal is written and
			// List_Selected is never read; otherwise checking falls through to the selected ids.
			if (StringUtil.isNotNull(fdId)) {
				
				JSONArray arr = new JSONArray();
				// 判断是否存在关联数据
				JSONObject jsonObj = getModelingApplicationService()
						.checkDelete(fdId);
				if (!jsonObj.isEmpty()) {
					arr.add(jsonObj);
				}
				
				if (!arr.isEmpty()) {
					return checkEchartDelete(arr, response);
				}
			}
			// 多条数据校验
			if (ids != null && ids.length > 0) {
				
				JSONArray arr = new JSONArray();
				// Every selected id is checked, so the refusal lists all blocked records at once.
				// For example, ids [b,c] with only c related give a one-element datas array.
				for (String id : ids) {
					//判断是否存在关联数据
					JSONObject jsonObj = getModelingApplicationService()
							.checkDelete(id);
					if (!jsonObj.isEmpty()) {
						arr.add(jsonObj);
					}
				}
				if (!arr.isEmpty()) {
					return checkEchartDelete(arr, response);
				}
				
				return true;
			}
			
			return true;
		} catch (Exception e) {
			// Errors during the check are only logged, and the method then returns true, so the
			// caller goes on with the delete.
			logger.error("[业务建模]删除图表时检测关联发生异常："+e);
		}
		
		return true;
	}
	
	/**
	 * 返回有关联的数据
	 * @param arr
	 * @param response
	 * @return
	 * @throws Exception
	 */
	private boolean checkEchartDelete(JSONArray arr, HttpServletResponse response) throws Exception {
		// The refusal body is {status:false, err:"related", title, datas}, written straight to the
		// response. The false return tells the caller the response is already filled.
		JSONObject json = new JSONObject();
		json.put("status", false);
		json.put("err", "related");
		json.put("title", "删除失败，存在关联的数据");
		json.put("datas", arr);

		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(json.toString());

		return false;
	}
}
