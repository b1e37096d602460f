/*
 * Builds JSON for a process's error-queue view and for the list of people to contact about a
 * failed process. getErrorJsonData turns each error-queue row into a map with its user, ids,
 * localized error type and message, and the operation decoded from the row's queued parameter.
 * getDataJSON serves only this list, taking "processId" from the request. getAdminNameJsonData and
 * getMobileAdminNameJsonData build one "/"-joined name string by trying several sources in a fixed
 * order and stopping at the first that yields text. The web variant escapes names and renders
 * person cards; the mobile variant appends raw names. accessManager, and processQueueService for
 * the error list, must be injected through the setters before these methods run.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.authorization.model.SysAuthRole;
import com.selnotix.kmss.sys.authorization.model.SysAuthUra;
import com.selnotix.kmss.sys.authorization.service.ISysAuthRoleService;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmErrorQueue;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNodeDefinitionHandler;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmRtNodeHandlersDefine;
import com.selnotix.kmss.sys.lbpm.engine.service.IJSONDataBean;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.queue.IProcessQueueService;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.queue.ProcessQueueParamResolver;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.ui.taglib.widget.PersonTag;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSON;
import net.sf.json.JSONArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程引擎--待恢复错误列表加载
 * 
 */
public class ErrorQueueDataBean implements IJSONDataBean {

	private static final Logger logger = LoggerFactory.getLogger(ErrorQueueDataBean.class);

	/**
	 * Used for every persistence lookup here: persons by id, the process record, and the named
	 * queries.
	 */
	private AccessManager accessManager;
	
	/**
	 * Supplies the parameter resolver that decodes each error-queue row's stored parameter string.
	 */
	private IProcessQueueService processQueueService;
	
	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}
	
	public void setProcessQueueService(IProcessQueueService processQueueService) {
		this.processQueueService = processQueueService;
	}
	
	/**
	 * Returns "" when the row has no user id. A person whose login name is "anonymous" is shown as
	 * the localized system label instead of their own name.
	 */
	private String getUserName(LbpmErrorQueue q) {
		String id = q.getFdUserId();
		if (id == null) {
			return "";
		}
		SysOrgPerson person = accessManager.get(
				SysOrgPerson.class, id);
		if ("anonymous".equals(person.getFdLoginName())) {
			return ResourceUtil
					.getString("sys-lbpmservice-support:lbpmErrorQueue.system");
		}
		return person.getFdName();
	}

	@SuppressWarnings("unchecked")
	public JSON getErrorJsonData(String processId) throws Exception {
		// The named query loads every error-queue row of the process. Each row becomes one map in
		// the returned array.
		List<LbpmErrorQueue> queues = accessManager.find(
				"LbpmErrorQueue.findByProcessId", new Object[] { processId });
		List<Map<String, String>> rtn = new ArrayList<Map<String, String>>();
		// The registered operation types are fetched once, before the loop, and matched by type
		// string for every row.
		Collection<OperationType> types = OperationTypeManager.getInstance().getTypeList();
		for (LbpmErrorQueue queue : queues) {
			Map<String, String> node = new HashMap<String, String>();
			node.put("user", getUserName(queue));
			node.put("id", queue.getFdId());

			node.put("sourceId",
					queue.getFdSourceNodeFactId());
			node.put("errorId",
					queue.getFdErrorNodeFactId());
			// The key is a fixed prefix with the error type appended, so type "X" is looked up as
			// "...exception.type.X". A row without an error type has no "errorType" entry.
			if (StringUtil.isNotNull(queue.getFdErrorType())) {
				String typeKey = "sys-lbpm-engine:lbpm.atomic.operation.exception.type."+queue.getFdErrorType();
				node.put("errorType",
						ResourceUtil.getString(typeKey));
			}
			if (StringUtil.isNotNull(queue.getFdErrorMessage())) {
				node.put("errorMessage",
						getFdErrorMessage(queue.getFdErrorMessage()));
			}
			// 解析队列参数，取得操作类型
			String queueParam = queue.getFdParameter();
			// Any failure while decoding the parameter is caught here, including a missing
			// operation entry, which fails at the getOperationType call. The row is then still
			// returned, with both operation fields set to "UNKNOWN".
			try {
				Map<ProcessQueueParamResolver.ParamKey, Object> parameters = processQueueService.getParamResolver().resolveParameter(queueParam);
				OperationParameters operationParams = (OperationParameters) parameters.get(ProcessQueueParamResolver.ParamKey.OPERAIONPARAM);
				String optType = operationParams.getOperationType();
				for (OperationType optype : types) {
					// The first type whose string matches wins. If no type matches, the row gets
					// neither "operationType" nor "operationName".
					if (optype.getType().equals(optType)) {
						node.put("operationType", optType);
						node.put("operationName", ResourceUtil.getString(optype.getMessageKey()));
						break;
					}
				}
			} catch (Exception e) {
				logger.error("获取操作数据出错：" + queueParam, e);
				node.put("operationType", "UNKNOWN");
				node.put("operationName", "UNKNOWN");
			}
			rtn.add(node);
		}
		// Returns one JSON object per queue row, in query order.
		return JSONArray.fromObject(rtn);
	}

	/**
	 * 格式化人员签名
	 */
	private void format(SysOrgElement handler, StringBuilder adminName) {
		// Appends one handler to the shared builder. Unavailable elements add nothing. A "/" is
		// written only when the builder already holds text, so the first name has no leading
		// separator.
		if (!handler.getFdIsAvailable()) {
			return;
		}
		// Org type 4 is treated as a post. It is written as the escaped post name followed by its
		// persons in parentheses, joined by ",". For example, post P with persons A and B after
		// "X" gives "X/P(A,B)". A post with no persons is skipped entirely, separator included.
		if (handler.getFdOrgType().intValue() == 4) {// 如果是岗位的话
			List postPersons = handler.getFdPersons();
			if (ArrayUtil.isEmpty(postPersons)) {
				return;
			}
			if (adminName.length() > 0) {
				adminName.append("/");
			}
			String handlerName = StringUtil.XMLEscape(handler.getFdName());
			adminName.append(handlerName).append("(");
			for (int index = 0; index < postPersons.size(); index++) {
				if (index > 0) {
					adminName.append(",");
				}
				SysOrgElement person = (SysOrgElement) postPersons.get(index);
				String personName = getPersonInfo(person, true);
				adminName.append(personName);
			}
			adminName.append(")");
		} else {
			if (adminName.length() > 0) {
				adminName.append("/");
			}
			// Any other type goes through getPersonInfo, which renders a card only for org type 8.
			String personName = getPersonInfo(handler, true);
			adminName.append(personName);
		}

	}

	/**
	 * Loads the process and returns null when it has no template id. Otherwise it returns the
	 * template's node-definition handlers for the "privilegerIds" attribute. Callers check for
	 * null before iterating.
	 */
	@SuppressWarnings("unchecked")
	private List<LbpmNodeDefinitionHandler> getFromTemplate(String processId)
			throws Exception {
		LbpmProcess process = accessManager.get(LbpmProcess.class,
				processId);
		if (StringUtil.isNotNull(process.getFdTemplateId())) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("processDefId", process.getFdTemplateId());
			params.put("attribute", "privilegerIds");
			return accessManager.find(
					"LbpmNodeDefinitionHandler.findByAttributeAndDefinitionId",
					params);
		}
		return null;
	}
	
	/**
	 * Every stage appends to the same builder and returns once the builder is non-empty. A later
	 * source is consulted only when all earlier ones added nothing, for example when every runtime
	 * handler is unavailable. The result is a JSON array wrapping a single map with key
	 * "adminName".
	 */
	@SuppressWarnings("unchecked")
	public JSON getAdminNameJsonData(String processId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("processId", processId);
		params.put("attribute", "privilegerIds");
		List<LbpmRtNodeHandlersDefine> results = accessManager
				.find("LbpmRtNodeHandlersDefine.findByAttributeAndProcessId",
						params);
		Map<String, String> rtnMap = new HashMap<String, String>();
		StringBuilder adminName = new StringBuilder();
		// Stage one uses the runtime handlers defined on this process for the "privilegerIds"
		// attribute.
		if (!results.isEmpty()) {
			for (LbpmRtNodeHandlersDefine define : results) {
				SysOrgElement handler = define.getFdHandler();
				format(handler, adminName);
	
			}
		}
		if (adminName.length() > 0) {
			rtnMap.put("adminName", adminName.toString());
			return JSONArray.fromObject(rtnMap);
		}
		// 读取模板中的管理权限
		List<LbpmNodeDefinitionHandler> tempds = getFromTemplate(processId);
		if (tempds != null) {
			for (LbpmNodeDefinitionHandler define : tempds) {
				SysOrgElement handler = define.getFdHandler();
				format(handler, adminName);
			}
		}
		if (adminName.length() > 0) {
			rtnMap.put("adminName", adminName.toString());
			return JSONArray.fromObject(rtnMap);
		}
		
		// 读取配置中的通知人
		ISysOrgElementService ese = (ISysOrgElementService) SpringBeanUtil.getBean("sysOrgElementService");
		// Stage three reads the crash-notify targets as a ";"-separated id string. They are
		// resolved through sysOrgElementService and appended in the order that lookup returns
		// them.
		LbpmBaseInfo bi = new LbpmBaseInfo();
		if (StringUtil.isNotNull(bi.getNotifyCrashTargetIds())) {
			String[] ids = bi.getNotifyCrashTargetIds().split(";");
			List list = ese.findByPrimaryKeys(ids);
			for (int i = 0; i < list.size(); i++) {
				SysOrgElement handler = (SysOrgElement) list.get(i);
				format(handler, adminName);
			}
		}
		if (adminName.length() > 0) {
			rtnMap.put("adminName", adminName.toString());
			return JSONArray.fromObject(rtnMap);
		}
		
		// 获取《流程管理员组》的成员
		ISysAuthRoleService sysAuthRoleService = (ISysAuthRoleService)SpringBeanUtil.getBean("sysAuthRoleService");
		SysAuthRole sysAuthRole = sysAuthRoleService.getRoleByAlias("ROLE_SYS_LBPM_ADMIN");
		// Stage four uses the direct members of the ROLE_SYS_LBPM_ADMIN role, then the members of
		// each role listed in getFdRolesInh. Entries without an org element are skipped. Inherited
		// roles are read only when the role's own member list is non-null.
		if(sysAuthRole.getAuthUra()!=null){
			for (SysAuthUra sysAuthUra : sysAuthRole.getAuthUra()) {
				if(sysAuthUra.getOrgElement()!=null){
					format(sysAuthUra.getOrgElement(), adminName);
				}
			}
			if(sysAuthRole.getFdRolesInh()!=null){
				for (SysAuthRole role : sysAuthRole.getFdRolesInh()) {
					if(role.getAuthUra()!=null){
						for (SysAuthUra sysAuthUra : role.getAuthUra()) {
							if(sysAuthUra.getOrgElement()!=null){
								format(sysAuthUra.getOrgElement(), adminName);
							}
						}
					}
				}
			}
		}
		if (adminName.length() > 0) {
			rtnMap.put("adminName",adminName.toString());
			return JSONArray.fromObject(rtnMap);
		}
		
		// 自动查找系统管理员
		SysOrgPerson p = getAdminPerson();
		if (p != null) {
			format(p, adminName);
			rtnMap.put("adminName", adminName.toString());
		}else{
			rtnMap.put("adminName", ResourceUtil.getString("lbpmProcess.processor.identity.authority", "sys-lbpmservice"));
		}
		return JSONArray.fromObject(rtnMap);
	}
	
	@SuppressWarnings("unchecked")
	public JSON getMobileAdminNameJsonData(String processId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("processId", processId);
		params.put("attribute", "privilegerIds");
		List<LbpmRtNodeHandlersDefine> results = accessManager
				.find("LbpmRtNodeHandlersDefine.findByAttributeAndProcessId",
						params);
		Map<String, String> rtnMap = new HashMap<String, String>();
		StringBuilder adminName = new StringBuilder();
		if (!results.isEmpty()) {
			for (LbpmRtNodeHandlersDefine define : results) {
				SysOrgElement handler = define.getFdHandler();
				noFormat(handler, adminName);
	
			}
		}
		if (adminName.length() > 0) {
			rtnMap.put("adminName", adminName.toString());
			return JSONArray.fromObject(rtnMap);
		}
		// 读取模板中的管理权限
		List<LbpmNodeDefinitionHandler> tempds = getFromTemplate(processId);
		if (tempds != null) {
			for (LbpmNodeDefinitionHandler define : tempds) {
				SysOrgElement handler = define.getFdHandler();
				noFormat(handler, adminName);
			}
		}
		if (adminName.length() > 0) {
			rtnMap.put("adminName", adminName.toString());
			return JSONArray.fromObject(rtnMap);
		}
		
		// 读取配置中的通知人
		ISysOrgElementService ese = (ISysOrgElementService) SpringBeanUtil.getBean("sysOrgElementService");
		LbpmBaseInfo bi = new LbpmBaseInfo();
		if (StringUtil.isNotNull(bi.getNotifyCrashTargetIds())) {
			String[] ids = bi.getNotifyCrashTargetIds().split(";");
			List list = ese.findByPrimaryKeys(ids);
			for (int i = 0; i < list.size(); i++) {
				SysOrgElement handler = (SysOrgElement) list.get(i);
				noFormat(handler, adminName);
			}
		}
		if (adminName.length() > 0) {
			rtnMap.put("adminName", adminName.toString());
			return JSONArray.fromObject(rtnMap);
		}
		
		// 获取《流程管理员组》的成员
		ISysAuthRoleService sysAuthRoleService = (ISysAuthRoleService)SpringBeanUtil.getBean("sysAuthRoleService");
		SysAuthRole sysAuthRole = sysAuthRoleService.getRoleByAlias("ROLE_SYS_LBPM_ADMIN");
		if(sysAuthRole.getAuthUra()!=null){
			for (SysAuthUra sysAuthUra : sysAuthRole.getAuthUra()) {
				if(sysAuthUra.getOrgElement()!=null){
					noFormat(sysAuthUra.getOrgElement(), adminName);
				}
			}
			if(sysAuthRole.getFdRolesInh()!=null){
				for (SysAuthRole role : sysAuthRole.getFdRolesInh()) {
					if(role.getAuthUra()!=null){
						for (SysAuthUra sysAuthUra : role.getAuthUra()) {
							if(sysAuthUra.getOrgElement()!=null){
								noFormat(sysAuthUra.getOrgElement(), adminName);
							}
						}
					}
				}
			}
		}
		if (adminName.length() > 0) {
			rtnMap.put("adminName",adminName.toString());
			return JSONArray.fromObject(rtnMap);
		}
		
		// 自动查找系统管理员
		SysOrgPerson p = getAdminPerson();
		if (p != null) {
			noFormat(p, adminName);
			rtnMap.put("adminName", adminName.toString());
		}else{
			rtnMap.put("adminName", ResourceUtil.getString("lbpmProcess.processor.identity.authority", "sys-lbpmservice"));
		}
		return JSONArray.fromObject(rtnMap);
	}
	
	/**
	 * 拼接人员签名（不做转义，不渲染人员卡片）
	 */
	private void noFormat(SysOrgElement handler, StringBuilder adminName) {
		// Keeps format's joining rules: unavailable elements are skipped, type-4 posts without
		// persons are skipped, "/" goes between entries and post members appear as "(a,b)". Each
		// part is the raw getFdName value.
		if (!handler.getFdIsAvailable()) {
			return;
		}
		if (handler.getFdOrgType().intValue() == 4) {// 如果是岗位的话
			List postPersons = handler.getFdPersons();
			if (ArrayUtil.isEmpty(postPersons)) {
				return;
			}
			if (adminName.length() > 0) {
				adminName.append("/");
			}
			String handlerName = handler.getFdName();
			adminName.append(handlerName).append("(");
			for (int index = 0; index < postPersons.size(); index++) {
				if (index > 0) {
					adminName.append(",");
				}
				SysOrgElement person = (SysOrgElement) postPersons.get(index);
				String personName = person.getFdName();
				adminName.append(personName);
			}
			adminName.append(")");
		} else {
			if (adminName.length() > 0) {
				adminName.append("/");
			}
			String personName =handler.getFdName();
			adminName.append(personName);
		}

	}

	/**
	 * 取得系统管理员
	 * 
	 * @return 系统管理员实体，查找失败时返回null
	 */
	private SysOrgPerson getAdminPerson() {
		// The login name comes from the "kmss.admin.loginName" config entry. Any exception during
		// the lookup becomes null, which callers treat as "no admin found".
		String adminName = ResourceUtil
				.getKmssConfigString("kmss.admin.loginName");
		try {
			ISysOrgCoreService soc = (ISysOrgCoreService) SpringBeanUtil
					.getBean("sysOrgCoreService");
			return soc.findByLoginName(adminName);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * 取得组织元素的显示信息
	 * 
	 * @param org
	 * @param showPersonal
	 *            为true且为人员时返回人员卡片
	 * @return
	 */
	private String getPersonInfo(SysOrgElement org, boolean showPersonal) {
		// The name is XML-escaped first. When showPersonal is set and the org type is 8, the
		// escaped name and the id are rendered through PersonTag with the current request's
		// context path, or "" when there is no request. Otherwise only the escaped name is
		// returned.
		StringBuffer sb = new StringBuffer(StringUtil.XMLEscape(org.getFdName()));
		if (showPersonal&&org.getFdOrgType() == 8) {
			Map<String, String> tmpPerson = new HashMap<String, String>(2);
			tmpPerson.put("fdId", org.getFdId());
			tmpPerson.put("fdName", sb.toString());
			String contextPath = "";
			HttpServletRequest request = Plugin.currentRequest();
			if(request!=null){
				contextPath = request.getContextPath();
			}
			return PersonTag.render(contextPath,tmpPerson, true).toString();
		} else {
			return sb.toString();
		}
	}

	/**
	 * The stored format is "key%%arg0##arg1...", and the part before "%%" is looked up as a
	 * resource key. Without "%%", the resolved text is returned, or the raw message when the key
	 * resolves to nothing.
	 */
	private String getFdErrorMessage(String message) {
		if (StringUtil.isNull(message)) {
			return "";
		}
		String[] kv = message.split("%%");
		String value = ResourceUtil.getString(kv[0]);
		if (kv.length == 1) {
			if (StringUtil.isNotNull(value)) {
				return value;
			}
			return message;
		}
		if (StringUtil.isNotNull(value)) {
			// The -1 limit keeps trailing empty arguments. Argument i replaces "{i}": "k%%a##b"
			// with resource text "x {0} y {1}" gives "x a y b". Any text after a second "%%" is
			// ignored.
			String[] reps = kv[1].split("##", -1);
			for (int i = 0; i < reps.length; i++) {
				value = value.replace("{" + i + "}", reps[i]);
			}
			return value;
		}
		// A key that does not resolve while arguments are present is logged, and the raw message
		// is shown.
		logger.warn("message-->key not found::" + message);
		return message;
	}

	@Override
	public JSON getDataJSON(RequestContext requestInfo) throws Exception {
		// Only the error list is reached through this entry point. The admin-name methods are not
		// called from it.
		return this.getErrorJsonData(requestInfo.getParameter("processId"));
	}
}
