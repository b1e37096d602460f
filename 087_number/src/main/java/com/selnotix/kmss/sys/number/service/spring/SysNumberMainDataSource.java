/*
 * Builds the id-to-name options of a number-template drop-down for one model name, keeping only
 * entries the current user may read. setRequest must run first, because getOptions uses the model
 * name, the all-numbers flag and the edited template id it stores. getOptions queries
 * SysNumberMain rows with template flag 0, narrowed by a reader join when
 * SysOrgEcoUtil.IS_ENABLED_ECO is on, then filters each row again by its reader list. Any
 * exception is printed and yields an empty map.
 */
package com.selnotix.kmss.sys.number.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.number.model.SysNumberMain;
import com.selnotix.kmss.sys.number.service.ISysNumberMainService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.util.SysOrgEcoUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSourceWithRequest;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;

/**
 * 流程编号的选项下拉框过滤权限
 */
public class SysNumberMainDataSource implements ICustomizeDataSourceWithRequest {

	private ISysNumberMainService sysNumberMainService = (ISysNumberMainService) SpringBeanUtil
			.getBean("sysNumberMainService");
	private ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
			.getBean("sysOrgCoreService");

	private String fdModelName = null;
	private String fdAllNumberFlag = null;
	private String definedId = null;

	@Override
	public void setRequest(ServletRequest request) {
		// The modelName request parameter wins when non-empty; otherwise the modelName request
		// attribute is used.
		this.fdModelName = StringUtil.isNotNull(request
				.getParameter("modelName")) ? request.getParameter("modelName")
				: (String) request.getAttribute("modelName");
		this.fdAllNumberFlag = (String) request.getAttribute("fdAllNumberFlag");
		this.definedId = (String) request.getAttribute("definedId");
	}

	@Override
	public String getDefaultValue() {
		return null;
	}

	@Override
	public Map<String, String> getOptions() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		try {
			// 如果是编辑状态，需要查询出当前编号，无论是否引用，都显示
			if (StringUtil.isNotNull(definedId)) {
				// The edited template goes in first with a localized label, so it heads the
				// insertion-ordered map whatever its flags or readers.
				SysNumberMain sysNumberMain = (SysNumberMain) sysNumberMainService
						.findByPrimaryKey(definedId);
				map.put(sysNumberMain.getFdId(),
						ResourceUtil.getString("sysNumber.this.template",
								"sys-number"));
			}
			HQLInfo hqlInfo = new HQLInfo();
			String whereBlock = "sysNumberMain.fdTemplateFlag='0' and sysNumberMain.fdModelName=:fdModelName";
			hqlInfo.setParameter("fdModelName", fdModelName);
			// For non-admins, external users see only templates whose readers include one of their
			// org ids. Other users also see templates with no readers or with the everyone user as
			// a reader.
			if (SysOrgEcoUtil.IS_ENABLED_ECO) {
				if (!UserUtil.getKMSSUser().isAdmin()) {
					List orgIds = UserUtil.getKMSSUser().getUserAuthInfo()
							.getAuthOrgIds();
					hqlInfo.setJoinBlock(" left join sysNumberMain.authReaders readers");
					if (SysOrgEcoUtil.isExternal()) {
						whereBlock += " and readers.fdId in (:orgIds)";
					} else {
						orgIds.add(UserUtil.getEveryoneUser().getFdId());
						whereBlock += " and (readers.fdId is null or readers.fdId in (:orgIds))";
					}
					hqlInfo.setParameter("orgIds", orgIds);
				}
			}
			// Unless fdAllNumberFlag is "1", only rows with fdDefaultFlag '1' are kept.
			if (!"1".equals(this.fdAllNumberFlag)) {
				// 只拿默认
				whereBlock += " and sysNumberMain.fdDefaultFlag='1'";// 默认为1的即为独立的编号模板
			}
			String orderBy = "sysNumberMain.fdOrder asc,sysNumberMain.docCreateTime asc";
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setOrderBy(orderBy);
			List<SysNumberMain> dataList = sysNumberMainService.findList(hqlInfo);

			List authOrgIds = UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds();
			for (SysNumberMain number : dataList) {
				List readerList = number.getAuthReaders();
				// Angle brackets are escaped so the name shows as text in the option markup.
				String fdName = number.getFdName().replaceAll("<", "&lt;").replaceAll(">", "&gt;");
				// 有可阅读者时仅授权用户可见，admin可查
				if (!readerList.isEmpty() && !UserUtil.getKMSSUser().isAdmin()) {
					// For a non-admin, a row with readers is added at the first reader id found in
					// the user's auth org ids. An id already in the map, such as the edited
					// template, keeps its label and is not overwritten.
					for (int i = 0; i < readerList.size(); i++) {
						SysOrgElement ele = (SysOrgElement) readerList.get(i);
						String fdId = ele.getFdId();
						if (authOrgIds.contains(fdId)) {
							if (!map.containsKey(number.getFdId())) {
								map.put(number.getFdId(), fdName);
								break;
							}
						}
					}
				} else {
					map.put(number.getFdId(), fdName);
				}
			}

			return map;
		} catch (Exception e) {
			e.printStackTrace();
			return new HashMap<String, String>();
		}

	}

}
