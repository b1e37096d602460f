/*
 * Builds the two levels of a module-and-role authorization tree through getDataList. Without a
 * modulePath parameter it returns one node per module that declares roles or area roles, sorted by
 * the pinyin of the localized text. With a modulePath it returns the roles stored for that path,
 * each linking to the role research page, sorted by type and then by text. When three-admin mode
 * is on, permissions reserved for the three administrators are removed at both levels.
 */
package com.selnotix.kmss.sys.authorization.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.model.SysAuthRole;
import com.selnotix.kmss.sys.authorization.service.ISysAuthRoleService;
import com.selnotix.kmss.sys.authorization.util.TripartiteAdminUtil;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysCfgModuleInfo;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.comparator.ChinesePinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.comparator.CompoundComparator;

/**
 * 模块分支
 * 
 */
public class SysAuthModuleTreeService implements IXMLDataBean {

	private static Logger logger = LoggerFactory
			.getLogger(SysAuthModuleTreeService.class);

	/**
	 * Set through setRoleService and used only by the modulePath branch, so it must be injected
	 * before such a request arrives.
	 */
	private ISysAuthRoleService roleService;

	@Override
	public List<Map<String, String>> getDataList(RequestContext xmlContext)
			throws Exception {

		String modulePath = xmlContext.getParameter("modulePath");

		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();

		// 没有modulePath， 表示获取模块分支节点
		if (StringUtil.isNull(modulePath)) {
			SysConfigs configs = SysConfigs.getInstance();
			List<?> modules = configs.getModuleInfoList();
			for (int i = 0; i < modules.size(); i++) {
				// Each module info is looked up again by its URL prefix to get the full module
				// definition, which carries the message key and the role strings.
				SysCfgModule module = configs
						.getModule(((SysCfgModuleInfo) modules.get(i))
								.getUrlPrefix());
				String text = module.getMessageKey();
				// A module is listed only if it has a message key and at least one of its two role
				// strings is non-blank.
				if ((StringUtil.isNull(text)
						|| (StringUtil.isNull(module.getRoles())
								&& StringUtil.isNull(module.getAreaRoles())))) {
					logger.debug("忽略模块[" + module.getUrlPrefix() + "]");
					continue;
				}
				// 三员下模块是否需要过滤
				if (TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN) {
					Set<String> allTripartiteAdminPermissionsForModule = TripartiteAdminUtil.getAllTripartiteAdminPermissions(module.getUrlPrefix());
					Set<String> combine = new HashSet<>();

					if(StringUtil.isNotNull(module.getRoles())) {
						for (String p:TripartiteAdminUtil.getPermArr(module.getRoles())){
							combine.add(p);
						}
					}

					if(StringUtil.isNotNull(module.getAreaRoles())) {
						for (String p:TripartiteAdminUtil.getPermArr( module.getAreaRoles())){
							combine.add(p);
						}
					}
					// 过滤掉三员的权限，剩余为空则跳过该模块
					combine.removeAll(allTripartiteAdminPermissionsForModule);

					// Example: if the module declares permissions X and Y and only X is a
					// three-admin permission, Y remains and the module is kept; if both are
					// removed the module is skipped.
					if(combine.isEmpty()){
						continue;
					}
				}
				// 多语言解析
				text = ResourceUtil.getString(text, xmlContext.getLocale());
				// A key that resolves to blank is logged as an error and the module is left out,
				// so no node gets an empty label.
				if (StringUtil.isNull(text)) {
					logger.error(
							"模块[" + module.getUrlPrefix() + "]中的" + module.getMessageKey() + "未定义");
					continue;
				}
				Map<String, String> node = new HashMap<String, String>();
				node.put("text", text);
				node.put("value", module.getUrlPrefix());
				rtnList.add(node);
			}
			// 排序
			Collections.sort(rtnList, TEXT_ORDER);
			return rtnList;
		}
		// 有modulePath，表示获取模块中定义的角色。
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysAuthRole.fdModulePath=:fdModulePath");
		hqlInfo.setParameter("fdModulePath", modulePath);
        List<?> roles = roleService.findValue(hqlInfo);
		Set<String> allTripartiteAdminPermissions = TripartiteAdminUtil.getAllTripartiteAdminPermissions(modulePath);

		String href = xmlContext.getContextPath();
		href += "/sys/authorization/sys_auth_research/sysAuthResearch.do?method=researchRole&roleId=";
		for (int i = 0; i < roles.size(); i++) {
			SysAuthRole sysAuthRole = (SysAuthRole) roles.get(i);
			// With three-admin mode off every role is kept; with it on, a role is dropped when its
			// alias is one of the module's three-admin permissions.
			if(!TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN ||
					!allTripartiteAdminPermissions.contains(sysAuthRole.getFdAlias())) {
				Map<String, String> node = new HashMap<String, String>();
				node.put("text",
						ResourceUtil.getString(sysAuthRole.getFdName(),
								xmlContext.getLocale()));
				node.put("href", href + sysAuthRole.getFdId());
				node.put("isAutoFetch", "0");
				// 增加是否分区角色标识
				if (sysAuthRole.isAreaRole()
						&& ISysAuthConstant.IS_AREA_ENABLED) {
					// This node type is set only when the role is an area role and area support is
					// enabled globally.
					node.put("nodeType", "CUBECHILD");
				}
				node.put("type", sysAuthRole.getFdType());
				rtnList.add(node);
			}
		}
		Collections.sort(rtnList,DEFAULT_ORDER);
		return rtnList;
	}

	public void setRoleService(ISysAuthRoleService resourceService) {
		this.roleService = resourceService;
	}
	Comparator<Map<String, String>> TYPE_ORDER = new Comparator<Map<String, String>>() {
		@Override
		public int compare(Map<String, String> o1, Map<String, String> o2) {
			return String.CASE_INSENSITIVE_ORDER.compare(o1.get("type"),
					o2.get("type"));
		}
	};
	Comparator<Map<String, String>> TEXT_ORDER = new Comparator<Map<String, String>>() {
		@Override
		public int compare(Map<String, String> o1, Map<String, String> o2) {
			return ChinesePinyinComparator.compare(o1.get("text"),o2.get("text"));
		}
	};
	/**
	 * Field initializers run in textual order, so this must stay below TYPE_ORDER and TEXT_ORDER
	 * or it would be built from nulls; it compares type case-insensitively and uses text only on a
	 * tie.
	 */
	Comparator<Map<String, String>> DEFAULT_ORDER = new CompoundComparator<Map<String,String>>(TYPE_ORDER,TEXT_ORDER);
}
