/*
 * Supplies tree and list data for a workflow-monitor portlet. getDataList walks a lazily expanded
 * tree. An empty value returns module nodes from getModuleMap. A main model name returns top-level
 * category nodes. A composite "categoryModel-id-templateModel" value returns child categories and,
 * for global categories, the templates under that category. listPortlet builds a paged HQL query
 * over LbpmProcess, filtered by the myDoc mode and module names, and turns each row into a JSON
 * item carrying subject, link, creator, status, template path and current handlers. The three
 * service beans are fetched from Spring on the first getter call and cached in fields.
 */
package com.selnotix.kmss.sys.lbpmmonitor.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmmonitor.service.ISysLbpmMonitorPortletService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessCurrentInfoService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmTemplateUtil;
import com.selnotix.kmss.sys.portal.cloud.util.ListDataUtil;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HibernateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.comparator.ChinesePinyinComparator;
import com.oreilly.servlet.ParameterNotFoundException;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.selnotix.kmss.util.ClassUtils;

public class SysLbpmMonitorPortletService implements IXMLDataBean, ISysLbpmMonitorPortletService {

	/**
	 * Null until getLbpmProcessCurrentInfoService is first called, so code must go through the
	 * getter rather than read this field.
	 */
	private ILbpmProcessCurrentInfoService lbpmProcessCurrentInfoService;

	public ILbpmProcessCurrentInfoService getLbpmProcessCurrentInfoService() {
		if (lbpmProcessCurrentInfoService == null) {
			lbpmProcessCurrentInfoService = (ILbpmProcessCurrentInfoService) SpringBeanUtil
					.getBean("lbpmProcessCurrentInfoService");
		}
		return lbpmProcessCurrentInfoService;
	}

	private ILbpmProcessService lbpmProcessService;

	public ILbpmProcessService getLbpmProcessService() {
		if (lbpmProcessService == null) {
			lbpmProcessService = (ILbpmProcessService) SpringBeanUtil
					.getBean("lbpmProcessService");
		}
		return lbpmProcessService;
	}

	private static final Log logger = LogFactory
			.getLog(SysLbpmMonitorPortletService.class);

	/**
	 * Backs every HQL query here (findList, findPage) as well as the document loads by primary key
	 * in listPortlet.
	 */
	private IBaseService baseService;

	public IBaseService getBaseService() {
		if (baseService == null) {
			baseService = (IBaseService) SpringBeanUtil
					.getBean("KmssBaseService");
		}
		return baseService;
	}

    /**
     * The result depends on type and value. With type "module", an empty value gives modules with
     * checkboxes and a non-empty value gives an empty list. Otherwise an empty value gives modules
     * without checkboxes. A value starting with "com.selnotix.kmss" is expanded as a module node
     * (no dash) or as a category node (with dash). Any other value gives an empty list.
     */
    public List getDataList(RequestContext requestInfo) throws Exception {
		List<Map> list = new ArrayList<Map>();
		String value = requestInfo.getParameter("value");
		String type = requestInfo.getParameter("type");
		if ("module".equalsIgnoreCase(type)) {
			if (StringUtil.isNull(value)) {
				List moduleList = getModuleMap(true);
				list.addAll(moduleList);
			}
		} else {
			if (StringUtil.isNotNull(value)) {
				// A value with no dash is a module node's value, that is, the main model name
				// produced by getModuleMap. The class of its template model decides which kind of
				// category to query.
				if (value.startsWith("com.selnotix.kmss") && value.indexOf("-") == -1) {
					// 判断是否是分类，是分类取分类下面的子分类
					String templateName = getTemplateName(value);
					// When the module has no flow definition, getTemplateName returns "" and this
					// yields null; both instanceof checks then fail and nothing is added.
					IBaseModel baseModel = getInstanceByModelName(templateName);
					List<Map<String, String>> childrens = new ArrayList<Map<String, String>>();
					if (isGlobalCategory(baseModel)) {
						// 全局分类
						childrens = findSysCategoryChildren(templateName, null);
						list.addAll(childrens);
					} else if (isSimpleCategory(baseModel)) {
						// 简单分类
						childrens = findSysSimpleCategoryChildren(templateName, null);
						list.addAll(childrens);
					}
				} else if (value.startsWith("com.selnotix.kmss") && value.indexOf("-") > -1) {
					// value格式为: 分类模型名-分类id-模板模型名
					List<Map<String, String>> childrens = new ArrayList<Map<String, String>>();
					List templates = new ArrayList();
					// Example:
					// "com.selnotix.kmss.sys.category.model.SysCategoryMain-abc-com.selnotix.kmss.x.Tpl"
					// splits into the category model, id "abc" and the template model name. The
					// format comes from the value keys built in findSysCategoryChildren and
					// findSysSimpleCategoryChildren.
					String[] param = value.split("\\-");
					String modelName = param[0];
					String fdId = param[1];
					String templateName = param[2];
					String modelClassName = "com.selnotix.kmss.sys.category.model.SysCategoryMain";
					// Global-category nodes list both child categories and the templates filed
					// under them. Simple-category nodes put the category model in the first slot,
					// so they reach the else branch and list only child categories, and templates
					// stays empty.
					if (modelClassName.equals(modelName)) {
						// 分类
						childrens = findSysCategoryChildren(templateName, fdId);
						// 处理文档
						templates = findTemplatesByCategoryId(
								templateName, fdId);
					} else {
						// 简单分类
						childrens = findSysSimpleCategoryChildren(templateName, fdId);
					}
					list.addAll(childrens);
					list.addAll(templates);
				}
			} else {
				// 根据模块单或文档分类获取模块节点
				List moduleList = getModuleMap(false);
				list.addAll(moduleList);
			}
		}
		return list;
	}

	@Override
    public List getModuleMap(boolean isShowCheckbox) {
		SysConfigs.getInstance().getAllFlowDef();
		List<Map> list = new ArrayList<Map>();
		Map<String,String> moduleMap = null;
		// Entries are ordered by the pinyin of their display names, so the tree shows modules
		// alphabetically.
		List<Map.Entry<String, SysCfgFlowDef>> flowDefList = getSortedModule();
		for (Map.Entry<String, SysCfgFlowDef> entity: flowDefList) {
			moduleMap = new HashMap<String,String>();
			// 跳过流程对接模板
			SysCfgFlowDef sysCfgFlowDef = entity.getValue();
			// Modules whose template is the docking template are left out of the tree.
			if ("com.selnotix.kmss.sys.lbpmdocking.config.model.LbpmDockingTemplate"
					.equals(sysCfgFlowDef.getTemplateModelName())) {
				continue;
			}
			moduleMap.put("text", ResourceUtil.getString(sysCfgFlowDef.getModuleMessageKey()));
			moduleMap.put("value", entity.getKey());
			// Stored as the string "true" or "false" because the node maps hold only strings.
			moduleMap.put("isShowCheckBox", String.valueOf(isShowCheckbox));
			list.add(moduleMap);
		}
		return list;
	}

	/**
	 * 根据模块名称拼音首字母a-z进行排序
	 * 
	 */
	private List<Map.Entry<String, SysCfgFlowDef>> getSortedModule(){
		// Starts from the permission-filtered map, which keeps one entry per main model name.
		List<Map.Entry<String, SysCfgFlowDef>> sortedModuleList = new ArrayList<Map.Entry<String, SysCfgFlowDef>>(getModuleMap().entrySet());
		Collections.sort(sortedModuleList, new Comparator<Map.Entry<String, SysCfgFlowDef>>() {

			@Override
			public int compare(Map.Entry<String, SysCfgFlowDef> o1, Map.Entry<String, SysCfgFlowDef> o2) {
				String name1 = ResourceUtil.getString(o1.getValue().getModuleMessageKey());
				String name2 = ResourceUtil.getString(o2.getValue().getModuleMessageKey());
				// Both names are resolved from message keys on every comparison. Keys with the
				// same text compare equal.
				return ChinesePinyinComparator.compare(name1, name2);
			}
			
		});
		return sortedModuleList;
	}

	/**
	 * 获取能够看到的模块map
	 * <p>
	 * 该模块map会根据是否有模块访问权限进行模块过滤
	 * 
	 * @return
	 */
	private Map<String, SysCfgFlowDef> getModuleMap() {
		// Keyed by main model name. Among duplicate flow definitions the first one that passes the
		// checks is kept.
		Map<String, SysCfgFlowDef> moduleMap = new HashMap<String, SysCfgFlowDef>();
		List<SysCfgFlowDef> sysCfgFlowDefs = SysConfigs.getInstance()
				.getAllFlowDef();
		for (SysCfgFlowDef sysCfgFlowDef : sysCfgFlowDefs) {
			// 过滤重复的
			if (moduleMap.get(sysCfgFlowDef.getModelName()) == null
					&& StringUtil.isNotNull(sysCfgFlowDef
							.getModuleMessageKey())) {
				String moduleName = ResourceUtil.getString(sysCfgFlowDef.getModuleMessageKey());
				SysDictModel dict = SysDataDict.getInstance().getModel(sysCfgFlowDef.getModelName());
				// 权限校验
				if (dict != null && StringUtil.isNotNull(dict.getUrl())
						&& dict.getUrl().indexOf(".do") > 0) {
					String url = dict.getUrl();
					// Trims the query part so authentication is checked against the action path
					// alone, e.g. "/a/b/main.do?method=view" becomes "/a/b/main.do".
					url = url.substring(0, url.indexOf(".do")) + ".do";
					// 无权限的不显示
					if (!UserUtil.checkAuthentication(url, null)) {
						continue;
					}
				}
				// A module whose message key resolves to an empty name is dropped even when the
				// user may access it.
				if (StringUtil.isNotNull(moduleName)) {
					moduleMap.put(sysCfgFlowDef.getModelName(), sysCfgFlowDef);
				}
			}
		}
		return moduleMap;
	}

    /**
     * 根据业务模块名称获取对应的流程模板名称
     * 
     * @param modelName
     * @return
     */
    public String getTemplateName(String modelName) {
        // Returns "" when the main model has no flow definition. getInstanceByModelName treats ""
        // as absent and returns null.
        String templateModelName = "";
        // 根据modelName查找对应的分类模板
        SysCfgFlowDef flowDefByMain = SysConfigs.getInstance().getFlowDefByMain(modelName);
        if (flowDefByMain != null) {
            // 模板模块名称
            templateModelName = flowDefByMain.getTemplateModelName();
        }
        return templateModelName;
    }

    /**
     * 根据模型名称获取实例
     * 
     * @param modelName
     * @return
     * @throws Exception
     */
    public IBaseModel getInstanceByModelName(String modelName) throws Exception {
        // 返回基本类
        IBaseModel baseModel = null;
        // The class must have a public no-argument constructor. Lookup or instantiation errors
        // propagate to getDataList's caller. The instance is used only for the instanceof checks.
        if (StringUtil.isNotNull(modelName)) {
	        // 模型类
	        Class clazz = ClassUtils.forName(modelName);
	        // 实例化
	        baseModel = (IBaseModel) clazz.newInstance();
        }
        return baseModel;
    }

    /**
     * 判断是否是全局模版
     * 
     * @param baseModel
     * @return
     */
    public boolean isGlobalCategory(IBaseModel baseModel) {
        // 默认不是全局分类
        boolean isGlobalCategory = false;
        // baseModel instanceof IBaseTemplateModel时， 标识是全局分类
        if (baseModel instanceof IBaseTemplateModel) {
            // A null model, meaning no template is configured, fails this test and yields false.
            isGlobalCategory = true;
        }
        return isGlobalCategory;
    }

    /**
     * 判断是否是简单分类
     * 
     * @param baseModel
     * @return
     */
    public boolean isSimpleCategory(IBaseModel baseModel) {
        // 默认不是简单分类
        boolean isSimpleCategory = false;
        // baseModel instanceof ISysSimpleCategoryModel时，标识是简单分类
        if (baseModel instanceof ISysSimpleCategoryModel) {
            isSimpleCategory = true;
        }
        return isSimpleCategory;
    }

	/**
	 * 获取模板的显示名称
	 * 
	 * @param modelName
	 *            模板名称
	 * @return
	 */
	private String getTemplateDisplayName(String modelName) {
		// Returns the name of a property that HibernateUtil.getColumnName accepts, trying the
		// dictionary display property, then "fdName", then "docSubject". The column name itself is
		// discarded, because the call serves only as an existence probe. Returns null when nothing
		// matches or the model is not in the dictionary, and the caller then skips the row.
		SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
		if (dict == null) {
			return null;
		}
		String dispField = dict.getDisplayProperty();
		try {
			HibernateUtil.getColumnName(ClassUtils.forName(modelName),
					dispField);
		} catch (Exception e) {
			logger.warn("模板" + modelName + "的显示名称" + dispField + "不存在");
			try {
				dispField = "fdName";
				HibernateUtil.getColumnName(ClassUtils.forName(modelName),
						dispField);
			} catch (Exception e2) {
				try {
					dispField = "docSubject";
					HibernateUtil.getColumnName(ClassUtils.forName(modelName),
							dispField);
				} catch (Exception e3) {
					logger.warn("模板的兼容name fdName，docSubject也不存在" + modelName + "的显示名称"
							+ dispField + "不存在，忽略该模板");
					return null;
				}

			}
		}

		return dispField;

	}

	// ---------处理分类

	// 直接查询SysCategory节点
	public List<Map<String, String>> findSysCategoryChildren(String modelName, String parentId)
			throws Exception {

		// SysCategoryMain模块名称
		String modelClassName = "com.selnotix.kmss.sys.category.model.SysCategoryMain";
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		// 查询
		HQLInfo hqlInfo = new HQLInfo();
		// 设置模块名称
		hqlInfo.setModelName(modelClassName);
		// 设置查询块
		if (StringUtil.isNull(parentId)) {
			// With no parent id only root categories are returned.
			hqlInfo.setWhereBlock(" hbmParent.fdId is null");
		} else {
			// 根据父分类id查找
			hqlInfo.setWhereBlock(" hbmParent.fdId = :parentId");
			hqlInfo.setParameter("parentId", parentId);
		}
		// 模型名称一致才允许显示
		if (StringUtil.isNotNull(modelName)) {
			// 查询条件
			String whereBlock = hqlInfo.getWhereBlock();
			StringBuilder sb = new StringBuilder(whereBlock);
			// Keeps only categories whose fdModelName equals the template model. An empty
			// modelName lists root or child categories of every model.
			sb.append(" And fdModelName = :fdModelName ");
			hqlInfo.setWhereBlock(sb.toString());
			hqlInfo.setParameter("fdModelName", modelName);
		}

		// 查询
		List sysCategoryMains = getBaseService().findList(hqlInfo);
		Map<String, String> map = null;
		for (Object obj : sysCategoryMains) {
			SysCategoryMain sysCateGoryMain = (SysCategoryMain) obj;
			map = new HashMap<String, String>();
			String fdName = sysCateGoryMain.getFdName();
			// 需要区别子分类的文档和分类的文档 格式: 分类模型名-fdId-模板模型名
			map.put("value", modelClassName + "-" + sysCateGoryMain.getFdId()
					+ "-" + modelName);
			map.put("text", fdName);
			// Category nodes are never selectable. Only the template nodes from
			// findTemplatesByCategoryId show a checkbox.
			map.put("isShowCheckBox", "false");
			rtnList.add(map);
		}

		return rtnList;
	}

	// 查询其他存在simplecategory的模块
	public List<Map<String, String>> findSysSimpleCategoryChildren(String modelName, String parentId)
			throws Exception {
		// 查询
		HQLInfo hqlInfo = new HQLInfo();

		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();

		// 设置模块名称
		hqlInfo.setModelName(modelName);
		// 设置查询块
		if (StringUtil.isNull(parentId)) {
			hqlInfo.setWhereBlock(" hbmParent.fdId is null");
		} else {
			// 根据父分类id查找
			hqlInfo.setWhereBlock(" hbmParent.fdId = :parentId");
			hqlInfo.setParameter("parentId", parentId);
		}

		// 查询
		List simpleCateGorys = getBaseService().findList(hqlInfo);
		Map<String, String> map = null;
		// 名称字段
		String dispField = null;
		for (Object obj : simpleCateGorys) {
			IBaseModel sysSimpleCateGory = (IBaseModel) obj;
			map = new HashMap<String, String>();
			// 显示的字段
			String nameVal = "";
			// 分类名称存放的字段不同
			dispField = getTemplateDisplayName(modelName);
			if (dispField == null) {
				continue;
			}

			nameVal = (String) PropertyUtils.getProperty(sysSimpleCateGory,
					dispField);
			// The model name fills both the first and third slots, so getDataList's dash branch
			// sees a non-SysCategoryMain first part and treats the node as a simple category.
			// Unlike global nodes, these maps carry no isShowCheckBox key.
			map.put("value", modelName + "-" + sysSimpleCateGory.getFdId()
					+ "-" + modelName);
			map.put("text", nameVal);
			rtnList.add(map);
		}
		return rtnList;
	}

	/**
	 * 根据节点id获取模型文档
	 * 
	 * @param modelName
	 * @param categoryId
	 * @return
	 * @throws Exception
	 */
	public List findTemplatesByCategoryId(String modelName, String categoryId)
			throws Exception {

		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		// 查询
		HQLInfo hqlInfo = new HQLInfo();
		// 设置模块名称
		hqlInfo.setModelName(modelName);
		// Selects the template rows whose docCategory is the given category.
		hqlInfo.setWhereBlock("docCategory.fdId = :fdId");
		hqlInfo.setParameter("fdId", categoryId);
		// 获取文档列表
		List findList = getBaseService().findList(hqlInfo);
		// 返回模板，模板id
		Map<String, String> map = null;
		for (Object obj : findList) {
			map = new HashMap<String, String>();
			// Rows that are not IBaseTemplateModel are skipped, since only that type offers
			// getFdName.
			if (obj instanceof IBaseTemplateModel) {
				IBaseTemplateModel baseModel = (IBaseTemplateModel) obj;
				String fdId = baseModel.getFdId();
				String fdName = baseModel.getFdName();
				map.put("text", fdName);
				map.put("value", fdId);
				map.put("isShowCheckBox", "true");
				rtnList.add(map);
			}
		}

		return rtnList;
	}

	/**
	 * rowsize comes from the request or from the system default. Paging always starts at page 0
	 * and sorts by creation time, newest first. myDoc selects the filter, and the optional
	 * moduleName values limit the query to those business models. Deleted processes are always
	 * excluded.
	 */
	@Override
    public JSONArray listPortlet(RequestContext requestCtx) throws Exception {
		JSONArray datas = new JSONArray();
		String s_rowsize = requestCtx.getParameter("rowsize");
		String orderby = "fdCreateTime";
		String myDoc = requestCtx.getParameter("myDoc");
		String[] s_moduleName = requestCtx.getParameterValues("moduleName");
		List<String> moduleNameList = new ArrayList<String>();
		// 倒序
		boolean isReserve = true;
		int pageno = 0;
		int rowsize = SysConfigParameters.getRowSize();

		if (s_rowsize != null && s_rowsize.length() > 0) {
			// A non-numeric rowsize throws NumberFormatException out of this method.
			rowsize = Integer.parseInt(s_rowsize);
		}
		
		// isReserve is fixed to true, so the order is always "fdCreateTime desc".
		if (isReserve) {
			orderby = orderby + " desc";
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(LbpmProcess.class.getName());
		// "create" means the current user created the process and it has been handled at least
		// once. "start" means created by the user and not in status "10". "draft" means status
		// "10" and handled at least once. Any other myDoc value adds no owner or handler filter.
		if ("create".equals(myDoc)) {
			// 我发起的文档
			hqlInfo.setWhereBlock("lbpmProcess.fdCreator.fdId=:fdCreatorId and lbpmProcess.fdLastHandleTime is not null");
			hqlInfo.setParameter("fdCreatorId", UserUtil.getKMSSUser()
					.getUserId());
		} else if ("start".equals(myDoc)) {
			// 我发起的非草稿文档
			hqlInfo.setWhereBlock("lbpmProcess.fdCreator.fdId=:fdCreatorId and lbpmProcess.fdStatus !=:createStatus");
			hqlInfo.setParameter("fdCreatorId", UserUtil.getKMSSUser()
					.getUserId());
			hqlInfo.setParameter("createStatus", "10");
		} else if ("draft".equals(myDoc)) {
			// 我发起的草稿
			hqlInfo.setWhereBlock("lbpmProcess.fdCreator.fdId=:fdCreatorId and lbpmProcess.fdStatus =:createStatus and lbpmProcess.fdLastHandleTime is not null");
			hqlInfo.setParameter("fdCreatorId", UserUtil.getKMSSUser()
					.getUserId());
			hqlInfo.setParameter("createStatus", "10");
		} else if ("approved".equals(myDoc)) {// 我已审
			// The approved and approval limits come from SysFlowUtil, and buildStatusHql then
			// appends the exclusion of status "10".
			SysFlowUtil.buildLimitBlockForMyApproved("lbpmProcess", hqlInfo);
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
					SysAuthConstant.AllCheck.NO);
			// 去掉草稿
			buildStatusHql(null, hqlInfo, requestCtx);
		} else if ("approve".equals(myDoc)) {// 待我审核
			SysFlowUtil.buildLimitBlockForMyApproval("lbpmProcess", hqlInfo);
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
					SysAuthConstant.AllCheck.NO);
			buildStatusHql(null, hqlInfo, requestCtx);
		} 
		// When no myDoc branch set a block, " 1=1 " is used so that the appended "and" clauses
		// stay valid HQL.
		String whereBlock = StringUtil.isNull(hqlInfo.getWhereBlock()) ? " 1=1 " : hqlInfo.getWhereBlock();
		if (s_moduleName != null && s_moduleName.length > 0 && StringUtil.isNotNull(s_moduleName[0])) {
			// 模块名称
			moduleNameList = ArrayUtil.convertArrayToList(s_moduleName);
			// 动态追加
			whereBlock += " and lbpmProcess.fdModelName in (:moduleName) ";
			hqlInfo.setWhereBlock(whereBlock);
			// 增加条件
			hqlInfo.setParameter("moduleName", moduleNameList);
		}

		// Read again because the module branch may have replaced the block. Without module names
		// this gives the same value as before.
		whereBlock = StringUtil.isNull(hqlInfo.getWhereBlock()) ? " 1=1 " : hqlInfo
				.getWhereBlock();
		// 未被删除
		whereBlock += " and lbpmProcess.docDeleteFlag=0 ";

		hqlInfo.setWhereBlock(whereBlock);
		// Exposes the myDoc mode to the rendering side under the attribute name "type".
		requestCtx.setAttribute("type", myDoc);
		hqlInfo.setOrderBy(orderby);
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
	
		Page page = getBaseService().findPage(hqlInfo);
		List<LbpmProcess> lbpmProcesses = page.getList();
		for (LbpmProcess process : lbpmProcesses) {
			JSONObject data = new JSONObject();
			IBaseModel model;
			try {
				// The business document is loaded with the process's own fdId and model name, so
				// the process and its document share one id. If loading fails, the row is skipped
				// and nothing is added for it.
				model = getBaseService().getBaseDao()
						.findByPrimaryKey(process.getFdId(),
								process.getFdModelName(), true);
			} catch (Exception e) {
				logger.debug(process.getFdId() + "所在模块:"
						+ process.getFdModelName() + "已经被移除,忽略......",
						e);
				data.put("text", "【文档不存在】");
				continue;
			}

			// A null model still adds an empty JSON object at the end of the loop.
			if (model != null) {
				// isNew selects the ListDataUtil info-object format. Otherwise creation time is
				// sent as epoch milliseconds, and status is sent as plain text with a separate
				// statusColor.
				boolean isNew = "true".equals(requestCtx.getParameter("isNew"));
				String docSubject = LbpmTemplateUtil.getDocSubject(model);
				// 流程主题
				data.put("text", StringUtil.XMLEscape(docSubject));
				// 地址
				data.put("href", ModelUtil.getModelUrl(model));
				// 创建者
				data.put("creator", ListDataUtil.buildCreator(process.getFdCreator()));
				// 创建时间
				if (isNew) {
					data.put("created", ListDataUtil.buildIinfo(Long.valueOf(process.getFdCreateTime()
							.getTime())));
				} else {
					data.put("created", process.getFdCreateTime().getTime());
				}
				
			    //状态
                if (process.getFdStatus().equals("10")) {
                    if (isNew) {
                        data.put("statusInfo", ListDataUtil.buildIinfo(null,
                                ResourceUtil.getString("sys-lbpmmonitor:status.created"), null, "weaken", null));
                    } else {
                        data.put("statusInfo", ResourceUtil.getString("sys-lbpmmonitor:status.created"));
                        data.put("statusColor", "weaken");
                    }
                } else if (process.getFdStatus().equals("20")) {
                    if (isNew) {
                        data.put("statusInfo", ListDataUtil.buildIinfo(null,
                                ResourceUtil.getString("sys-lbpmmonitor:status.activated"), null, "primary", null));
                    } else {
                        data.put("statusInfo", ResourceUtil.getString("sys-lbpmmonitor:status.activated"));
                        data.put("statusColor", "primary");
                    }
                } else if (process.getFdStatus().equals("21")) {
                    if (isNew) {
                        data.put("statusInfo", ListDataUtil.buildIinfo(null,
                                ResourceUtil.getString("sys-lbpmmonitor:status.error"), null, "error", null));
                    } else {
                        data.put("statusInfo", ResourceUtil.getString("sys-lbpmmonitor:status.error"));
                        data.put("statusColor", "error");
                    }
                } else if (process.getFdStatus().equals("30")) {
                    if (isNew) {
                        data.put("statusInfo", ListDataUtil.buildIinfo(null,
                                ResourceUtil.getString("sys-lbpmmonitor:status.completed"), null, "success", null));
                    } else {
                        data.put("statusInfo", ResourceUtil.getString("sys-lbpmmonitor:status.completed"));
                        data.put("statusColor", "success");
                    }
                } else if (process.getFdStatus().equals("00")) {
                    if (isNew) {
                        data.put("statusInfo", ListDataUtil.buildIinfo(null,
                                ResourceUtil.getString("sys-lbpmmonitor:status.discard"), null, "info", null));
                    } else {
                        data.put("statusInfo", ResourceUtil.getString("sys-lbpmmonitor:status.discard"));
                        data.put("statusColor", "info");
                    }
                } else if (process.getFdStatus().equals("40")) {
                    if (isNew) {
                        data.put("statusInfo", ListDataUtil.buildIinfo(null,
                                ResourceUtil.getString("sys-lbpmmonitor:status.suspend"), null, "warning", null));
                    } else {
                        data.put("statusInfo", ResourceUtil.getString("sys-lbpmmonitor:status.suspend"));
                        data.put("statusColor", "warning");
                    }
                }
				// 分类模板
				SysCfgFlowDef sysCfgFlowDef = SysConfigs.getInstance().getFlowDefByMain(process.getFdModelName());
				// 获取正在使用的模板
				SysDictModel sysDictModel = SysDataDict.getInstance().getModel(
						sysCfgFlowDef.getTemplateModelName());
				
				String templatePropertyName = sysCfgFlowDef
						.getTemplatePropertyName();
				try {
					// The template is read from the document through the configured property. Any
					// failure is logged and the item is still added, just without cateName.
					if (StringUtil.isNotNull(templatePropertyName)) {
						IBaseModel templateModel = (IBaseModel) PropertyUtils.getSimpleProperty(
								model, templatePropertyName);
						if (templateModel != null) {
							if (isNew) {
								data.put("cateName", ListDataUtil.buildIinfo(LbpmMonitorUtil
										.getDocSubject(sysDictModel, templateModel)));
							} else {
								data.put("cateName", LbpmMonitorUtil
										.getDocSubject(sysDictModel, templateModel));
							}
						}
					}
				} catch (Exception e) {
					logger.error("获取流程实例的分类/模板路径信息时出错!", e);
				}
				// 当前处理人
				data.put("infos", getCurrentInfo(model.getFdId()));
			}
			datas.add(data);
		}
		return datas;
	}
	
	/**
	 * Loads the LbpmProcess with the same id as the document. "text" holds the handler label and
	 * "title" holds the handler names, or an empty-handlers message when there are none. A missing
	 * process or any exception yields an empty object instead of an error.
	 */
	private JSONObject getCurrentInfo(String fdId) {
		JSONObject handler = new JSONObject();
		try {
			IBaseModel model = this.getLbpmProcessService().findByPrimaryKey(fdId, null, true);
			if (model != null && model instanceof LbpmProcess) {
				LbpmProcess process = (LbpmProcess) model;
				ILbpmProcessCurrentInfoService processCurrentInfoService = this
						.getLbpmProcessCurrentInfoService();
				handler.put("text", ResourceUtil
						.getString("sysLbpmMonitor.person.handlerName", "sys-lbpmmonitor"));
				String handerNames = processCurrentInfoService.getCurHanderNames(process);
				if (StringUtil.isNull(handerNames)) {
					handerNames = ResourceUtil.getString("lbpmProcess.HandlersName.Empty",
							"sys-lbpmservice");
				}
				handler.put("title", handerNames);
				
			}
		} catch (Exception e) {
			logger.warn("获取当前处理人失败：", e);
		}
		return handler;
	}

    /**
     * Always appends the exclusion of status "10" and adds an exact status match only when
     * fdStatus is non-null. Both callers here pass null. Example: block "X" becomes "X and
     * lbpmProcess.fdStatus !=:createStatus".
     */
    private void buildStatusHql(String fdStatus, HQLInfo hqlInfo, RequestContext request) {
        // 状态
        String whereBlock = StringUtil.isNull(hqlInfo.getWhereBlock()) ? "1=1" : hqlInfo.getWhereBlock();
        String statusBlcok = " and lbpmProcess.fdStatus !=:createStatus";
        hqlInfo.setParameter("createStatus", "10");
        if (fdStatus != null) {
            statusBlcok += " and lbpmProcess.fdStatus =:fdStatus";
            hqlInfo.setParameter("fdStatus", fdStatus);
        }
        hqlInfo.setWhereBlock(whereBlock + statusBlcok);
    }

	/**
	 * Throws ParameterNotFoundException when no fdModelNames are given. Names missing from the
	 * permission-filtered module map are silently left out, and output follows the request order.
	 */
	@Override
    public JSONArray details(RequestContext requestCtx) throws Exception {
		JSONArray datas = new JSONArray();
		String[] moduleNames = requestCtx.getParameterValues("fdModelNames");
		if (moduleNames == null || moduleNames.length == 0 || StringUtil.isNull(moduleNames[0])) {
			throw new ParameterNotFoundException();
		}
		Map<String, SysCfgFlowDef> moduleMap = getModuleMap();
		// Each requested name yields at most one entry, with its id and localized module name.
		for (String model : moduleNames) {
			if(moduleMap.containsKey(model)){
				JSONObject data = new JSONObject();
				data.put("fdId", model);
				data.put("moduleName", ResourceUtil.getString(moduleMap.get(model).getModuleMessageKey()));
				datas.add(data);
			}
		}
		return datas;
	}
}
