/*
 * Builds JSON for the check node screens: the stored tip and error messages of a process's check
 * nodes, and a display string naming who administers the process. The administrator lookup walks a
 * fallback chain and returns at the first step that yields a name: runtime handlers with attribute
 * "privilegerIds", then the same attribute on the latest definition of the document's template,
 * then notify targets, then holders of role ROLE_SYS_LBPM_ADMIN, then the configured admin login.
 * Every step adds names through format into one shared StringBuilder, joined with "/".
 */
package com.selnotix.kmss.sys.lbpmservice.node.checknode;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.authorization.model.SysAuthRole;
import com.selnotix.kmss.sys.authorization.model.SysAuthUra;
import com.selnotix.kmss.sys.authorization.service.ISysAuthRoleService;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmErrorQueue;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNodeDefinitionHandler;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessParameter;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmRtNodeHandlersDefine;
import com.selnotix.kmss.sys.lbpm.engine.service.IJSONDataBean;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 检测节点信息数据JSON获取类
 */
public class CheckNodeMsgDataBean implements IJSONDataBean {
	private static final Logger logger = LoggerFactory
			.getLogger(CheckNodeMsgDataBean.class);

	private AccessManager accessManager;

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	private String getUserName(LbpmErrorQueue queue) {
		String id = queue.getFdUserId();
		if (id == null)
			return "";

		SysOrgPerson person = accessManager.get(
				SysOrgPerson.class, id);
		if ("anonymous".equals(person.getFdLoginName())) {
			return ResourceUtil.getString(
					"sys-lbpmservice-support:lbpmErrorQueue.system");
		}
		return person.getFdName();
	}

	/**
	 * Returns {"msg": text} built from the "checkNodeMsg" and "checkNodeErrorMsg" values of every
	 * check node in the process. A blank or unknown id gives an empty object.
	 */
	public JSON getMsgJsonData(String processId) throws Exception {
		if (StringUtil.isNull(processId))
			return new JSONObject();

		LbpmProcess process = accessManager
				.get(LbpmProcess.class, processId, true);
		if (process == null) {
			return new JSONObject();
		}
		List<LbpmNode> nodes = process.getFdNodes();

		StringBuffer msg = new StringBuffer();
		for (LbpmNode node : nodes) {
			// Only nodes whose type equals the key returned by CheckNode.getType are queried.
			if (!"checkNode".equals(node.getFdNodeType())) {
				continue;
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("processId", process.getFdId());
			params.put("taskId", node.getFdId());
			params.put("taskType", "checkNode");
			List<String> fdKeys = new ArrayList<String>();
			fdKeys.add("checkNodeMsg");
			fdKeys.add("checkNodeErrorMsg");
			params.put("fdKeys", fdKeys);
			List<LbpmProcessParameter> list = accessManager
					.find("LbpmProcessParameter.findByProcessIdAndTaskIdAndTaskTypeAndFdkeys",
							params);
			for (LbpmProcessParameter param : list) {
				// The node name is added before each value only when the node has more than one
				// value, and values are joined with no separator. Values A and B of node N give
				// "N:AN:B", while a single value gives just "A".
				if (list.size() > 1) {
					msg.append(node.getFdFactNodeName() + ":");
				}
				msg.append(param.getFdValue());
			}
		}
		Map<String, String> m = new HashMap<>();
		m.put("msg", msg.toString());
		return JSONObject.fromObject(m);
	}

	/**
	 * Appends one handler to adminName, putting "/" before it when adminName already has text. An
	 * unavailable element adds nothing.
	 */
	private void format(SysOrgElement handler, StringBuilder adminName) {
		if (!handler.getFdIsAvailable()) {
			return;
		}
		// 岗位类型显示为：岗位名称(人员,人员)
		if (handler.getFdOrgType().intValue() == 4) {
			List<?> postPersons = handler.getFdPersons();
			if (ArrayUtil.isEmpty(postPersons))
				return;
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
			// Other element types go through getPersonInfo, so type 8 persons get avatar markup
			// and all others just their escaped name.
			String personName = getPersonInfo(handler, true);
			adminName.append(personName);
		}
	}

	/**
	 * Finds the "privilegerIds" handlers on the latest definition of the document's flow template.
	 * Returns null when the template property is unset or holds nothing, or when the template or
	 * the definition is missing.
	 */
	private List<LbpmNodeDefinitionHandler> getFromTemplate(String processId)
			throws Exception {
		LbpmProcess process = accessManager
				.get(LbpmProcess.class, processId);
		SysCfgFlowDef def = SysConfigs.getInstance()
				.getFlowDefByMain(process.getFdModelName());
		Class<IBaseModel> clazz;
		try {
			clazz = (Class<IBaseModel>) ClassUtils
					.getClass(process.getFdModelName());
		} catch (ClassNotFoundException e) {
			throw new Exception(e);
		}
		// The main document is loaded with the process id, so this needs the process to share its
		// id with the document.
		IBaseModel mainModel = accessManager.get(clazz, processId);
		IBaseModel value = null;
		if (StringUtil.isNotNull(def.getTemplatePropertyName())) {
			value = (IBaseModel) PropertyUtils.getProperty(mainModel,
					def.getTemplatePropertyName());
		}
		if (value != null) {
			ILbpmTemplateService ts = (ILbpmTemplateService) SpringBeanUtil
					.getBean("lbpmTemplateService");
			LbpmTemplate temp = ts.getLbpmTemplateByModel(value.getFdId(),
					def.getTemplateModelName(), null);
			if (temp != null) {
				// The query takes the template id and Boolean.TRUE as positional arguments, and
				// only its first row is used.
				LbpmProcessDefinition entity = (LbpmProcessDefinition) accessManager
						.findFirst(
								"LbpmProcessDefinition.findLastDefinitionByTemplateId",
								new Object[] { temp.getFdId(),
										Boolean.TRUE });
				if (entity != null) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("processDefId", entity.getFdId());
					params.put("attribute", "privilegerIds");
					return accessManager
							.find("LbpmNodeDefinitionHandler.findByAttributeAndDefinitionId",
									params);
				}
			}
		}
		return null;
	}

	/**
	 * Returns a JSONArray holding one map {"adminName": ...}. Each fallback step below runs only
	 * if every step before it left adminName empty.
	 */
	public JSON getAdminNameJsonData(String processId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("processId", processId);
		params.put("attribute", "privilegerIds");
		List<LbpmRtNodeHandlersDefine> results = accessManager
				.find("LbpmRtNodeHandlersDefine.findByAttributeAndProcessId",
						params);

		Map<String, String> row = new HashMap<String, String>();

		StringBuilder adminName = new StringBuilder();
		// Runtime handlers defined on this process for the "privilegerIds" attribute are checked
		// first.
		if (!results.isEmpty()) {
			for (LbpmRtNodeHandlersDefine define : results) {
				// 流程管理员若设置的是组织架构里面的岗位类型，也是需要获取处理人
				SysOrgElement handler = define.getFdHandler();
				format(handler, adminName);
			}
		}

		// 从模板获取
		if (adminName.length() > 0) {
			row.put("adminName", adminName.toString());
			// Returns at once, so the template and later sources are consulted only when no
			// runtime handler gives a name. A handler that is unavailable, or a post with no
			// members, adds nothing and so lets the chain go on.
			return JSONArray.fromObject(row);
		}
		List<LbpmNodeDefinitionHandler> tempds = getFromTemplate(processId);
		if (tempds != null) {
			for (LbpmNodeDefinitionHandler define : tempds) {
				SysOrgElement handler = define.getFdHandler();
				format(handler, adminName);
			}
		}
		if (adminName.length() > 0) {
			row.put("adminName", adminName.toString());
			return JSONArray.fromObject(row);
		}

		// 从流程的通知人获取
		ISysOrgElementService ese = (ISysOrgElementService) SpringBeanUtil
				.getBean("sysOrgElementService");
		// Notify targets are read as ";"-separated org ids and resolved through
		// sysOrgElementService.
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
			row.put("adminName", adminName.toString());
			return JSONArray.fromObject(row);
		}

		ISysAuthRoleService sysAuthRoleService = (ISysAuthRoleService) SpringBeanUtil
				.getBean("sysAuthRoleService");
		SysAuthRole sysAuthRole = sysAuthRoleService
				.getRoleByAlias("ROLE_SYS_LBPM_ADMIN");

		// Elements granted the role directly are formatted first, then those granted each role it
		// inherits.
		if (sysAuthRole.getAuthUra() != null) {
			// 本身授权
			for (SysAuthUra sysAuthUra : sysAuthRole.getAuthUra()) {
				if (sysAuthUra.getOrgElement() != null) {
					SysOrgElement handler = sysAuthUra.getOrgElement();
					format(handler, adminName);
				}
			}

			if (sysAuthRole.getFdRolesInh() != null) {
				// 继承授权
				for (SysAuthRole role : sysAuthRole.getFdRolesInh()) {
					if (role.getAuthUra() != null) {
						for (SysAuthUra sysAuthUra : role.getAuthUra()) {
							if (sysAuthUra.getOrgElement() != null) {
								SysOrgElement handler = sysAuthUra
										.getOrgElement();
								format(handler, adminName);
							}
						}
					}
				}
			}
		}

		if (adminName.length() > 0) {
			row.put("adminName", adminName.toString());
			return JSONArray.fromObject(row);
		}

		// 最高管理员
		SysOrgPerson p = this.getAdminPerson();
		if (p != null) {
			format(p, adminName);
			row.put("adminName", adminName.toString());
		} else {
			row.put("adminName",
					ResourceUtil.getString("lbpmProcess.processor.identity.authority",
							"sys-lbpmservice"));
		}
		return JSONArray.fromObject(row);
	}

	/**
	 * Any exception during the lookup becomes null, which sends the caller to the localized
	 * fallback text.
	 */
	private SysOrgPerson getAdminPerson() {
		String adminName = ResourceUtil.getKmssConfigString("kmss.admin.loginName");
		try {
			ISysOrgCoreService soc = (ISysOrgCoreService) SpringBeanUtil
					.getBean("sysOrgCoreService");
			return soc.findByLoginName(adminName);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Returns the XML-escaped name. For org type 8 (a person) with showPersonal set, it returns
	 * PersonTag avatar markup built from the id and escaped name instead, using the current
	 * request's context path, or "" when there is no request.
	 */
	private String getPersonInfo(SysOrgElement org, boolean showPersonal) {
		StringBuffer sb = new StringBuffer(StringUtil.XMLEscape(org.getFdName()));
		if (showPersonal && org.getFdOrgType().intValue() == 8) // 如果返回的是人员信息，并传入了flag，则生成头像信息
        {
            Map<String, String> tmpPerson = new HashMap<String, String>(2);
            tmpPerson.put("fdId", org.getFdId());
            tmpPerson.put("fdName",sb.toString());
            String contextPath = "";
            HttpServletRequest request = Plugin.currentRequest();
            if (request != null) {
                contextPath = request.getContextPath();
            }
            return PersonTag.render(contextPath,tmpPerson,true).toString();
        }
		return sb.toString();
	}

	private String getFdErrorMessage(String message) {
		if (StringUtil.isNull(message)) {
			return "";
		}
		String[] kv = message.split("%%");
		String value = ResourceUtil.getString(kv[0]);
		if (kv.length == 1) {
			if (StringUtil.isNotNull(value)) {
				return value;
			} else {
				return message;
			}
		}

		if (StringUtil.isNotNull(value)) {
			String[] reps = kv[1].split("##", -1);
			for (int i = 0; i < reps.length; i++) {
				value = value.replace("{" + i + "}", reps[i]);
			}
			return value;
		}
		logger.warn("message-->key not found::" + message);
		return value;
	}

	@Override
	public JSON getDataJSON(RequestContext requestInfo) throws Exception {
		return null;
	}
}
