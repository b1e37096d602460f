/*
 * Serves a user's requests about their subordinates: one detail record, a paged list, custom data,
 * and an interactive action for a model. Each is routed to a plugin provider looked up by
 * modelName in PluginUtil's config map. Access is checked by hierarchy-id prefix: the mapping
 * service returns the caller's manageable prefixes, and an org element matches when its
 * fdHierarchyId starts with one of them. Before delegating, the code hands the provider the
 * subordinate's org id, hierarchy id and item through setters, so those calls must come before
 * findPage, findData or other. Each model's service comes from the data dictionary, with the
 * injected baseService as fallback.
 */
package com.selnotix.kmss.sys.subordinate.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.subordinate.plugin.AbstractSubordinateProvider;
import com.selnotix.kmss.sys.subordinate.plugin.PluginItem;
import com.selnotix.kmss.sys.subordinate.plugin.PluginUtil;
import com.selnotix.kmss.sys.subordinate.plugin.PropertyItem;
import com.selnotix.kmss.sys.subordinate.service.ISysSubordinateMappingService;
import com.selnotix.kmss.sys.subordinate.service.ISysSubordinateService;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;

public class SysSubordinateServiceImpl extends BaseServiceImp implements ISysSubordinateService {
    /**
     * Fallback returned by getService when the data dictionary has no entry for a model name, or
     * the entry names no service bean.
     */
    private IBaseService baseService;
    /**
     * Loads the subordinate element by orgId in checkAuth(request), and runs the query that finds
     * org elements inside the caller's ranges.
     */
    private ISysOrgElementService sysOrgElementService;
    /**
     * Source of the caller's manageable hierarchy-id prefixes; null or empty means the caller is
     * treated as having no subordinates.
     */
    private ISysSubordinateMappingService sysSubordinateMappingService;

    public void setBaseService(IBaseService baseService) {
        this.baseService = baseService;
    }

    public void setSysOrgElementService(ISysOrgElementService sysOrgElementService) {
        this.sysOrgElementService = sysOrgElementService;
    }

    public void setSysSubordinateMappingService(ISysSubordinateMappingService sysSubordinateMappingService) {
        this.sysSubordinateMappingService = sysSubordinateMappingService;
    }

    /**
     * Loads one record for the detail view: it validates the ids, checks that the record
     * references an org element the caller manages, loads the record, lets the provider reshape it
     * through view, and converts the result to a form.
     */
    @Override
    public IExtendForm findByModelId(RequestContext request) throws Exception {
        String modelId = request.getParameter("modelId");
        String modelName = request.getParameter("modelName");
        String subclassModelname = request.getParameter("subclassModelname");
        // 1.ModelId和modelName校验
        if (StringUtil.isNull(modelId) || StringUtil.isNull(modelName)) {
            throw new KmssRuntimeException(
                    new KmssMessage("sys-subordinate:error.subordinate.list.param"));
        }

        // 3.判断权限
        if (!checkAuth(modelId, modelName, subclassModelname)) {
            throw new KmssRuntimeException(
                    new KmssMessage("sys-subordinate:error.subordinate.notLeader"));
        }

        // A non-empty subclassModelname selects the name used to load the record, while the plugin
        // lookup below still uses the base modelName.
        String _modelName = StringUtil.isNotNull(subclassModelname) ? subclassModelname : modelName;
        // 2.查询数据
        IBaseService service = getService(_modelName);
        IBaseModel model = service.findByPrimaryKey(modelId, _modelName, true);
        if(model==null){
            throw new KmssRuntimeException(new KmssMessage(
                    "sys-subordinate:error.subordinate.noRecord"));
        }

        // 4.调用插件的减肥方法，取得最终视图显示的对象model
        AbstractSubordinateProvider provider = PluginUtil.getConfigMap().get(modelName).getProvider();
        // view may return a different model object; the form class below is taken from whatever it
        // returns.
        model = provider.view(request, model);

        // 5.将OM模型转换成View的form
        IExtendForm target = (IExtendForm)model.getFormClass().newInstance();
        // newInstance needs a public no-argument constructor on the form class; the conversion is
        // done by the service of the loaded model name.
        return service.convertModelToForm(target, model, request);
	}

    /**
     * 下属查询列表
     * @param request
     * @param hqlInfo
     * @return
     * @throws Exception
     */
	@Override
    public Page findPage(RequestContext request, HQLInfo hqlInfo)
            throws Exception {

		// Lists records whose configured org property falls under the subordinate's hierarchy id;
		// orgId from the request is validated and authorized by checkAuth before anything is
		// queried.
		String modelName = request.getParameter("modelName");
		String item = request.getParameter("item");

		//1.校验参数
		SysOrgElement element = this.checkAuth(request);

        // The same plugin entry supplies both the comparison items and the provider used below.
        PluginItem pluginItem = PluginUtil.getConfigMap().get(modelName);
		// 2.获取所有的匹配规则，查询某的某列表需要基于当前模块的查询配置来进行
        List<PropertyItem> items = getItems(modelName);

        // 3.取得前端请求指定的比对字段
        PropertyItem propertyItem = null;
        // props only ever receives one property, so the loop below appends a single condition and
        // never adds " or ".
        List<String> props = new ArrayList<String>();
        if (StringUtil.isNotNull(item)) {
            for (PropertyItem tempItem : items) {
                if (item.equals(tempItem.getItem())) {
                    propertyItem = tempItem;
                    break;
                }
            }
        }
        // A missing item parameter, or one matching no configured item, falls back to the first
        // item: with items [a, b], item "b" picks b and item "c" picks a; an empty list makes
        // get(0) throw IndexOutOfBoundsException.
        if (propertyItem == null) {
            propertyItem = items.get(0);
        }
        props.add(propertyItem.getItem());

		//5.根据配置情况，拼接查询条件
		String modelTable = ModelUtil.getModelTableName(modelName);
		StringBuffer where = new StringBuffer();

		// A where block already set by the caller is kept and joined to the subordinate condition
		// with "and".
		if(StringUtil.isNotNull(hqlInfo.getWhereBlock())){
			where.append(hqlInfo.getWhereBlock()).append(" and ");
		}
		where.append("(");

		//5.1、调用插件的findPage实现
        AbstractSubordinateProvider provider = pluginItem.getProvider();
		// The provider state is set here because changeFindPageHQLInfo and findPage run afterwards
		// and may read it.
		provider.setOrgId(element.getFdId());
		provider.setHierarchyId(element.getFdHierarchyId());
		provider.setItem(propertyItem.getItem());

		//5.2、拼接查询条件
		List<String> hierarchyIds = new ArrayList<String>();
		// Only the subordinate's own hierarchy id is used here, not its posts; for table T, item p
		// and id "A1B2" the block becomes "((T.p.fdHierarchyId like 'A1B2%' ))".
		hierarchyIds.add(element.getFdHierarchyId());
		for(int i = 0;i<props.size();i++){
			if(i>0){
				where.append(" or ");
			}
			String propItem = props.get(i);
			where.append(this.buildWhere(hierarchyIds, modelTable + "." + propItem));
		}
		where.append(")");
		hqlInfo.setModelName(modelName);
        // 根据model对象进行去重
        hqlInfo.setDistinctType(1);
		hqlInfo.setWhereBlock(where.toString());

		// The provider hook runs after the where block and model name are set, so it can extend
		// them; the AllCheck setting that follows is applied after the hook.
		provider.changeFindPageHQLInfo(request,hqlInfo);
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);

		// The query runs through the provider, which is given the service that getService resolves
		// for modelName.
		IBaseService service = this.getService(modelName);

		//6.查询列表
		return provider.findPage(request ,hqlInfo, service);
	}

    /**
     * 自定义数据加工
     * @param request
     * @return
     */
    @Override
    public Object findData(RequestContext request) throws Exception {
        // Runs the provider's custom data step after checkAuth(request); the item is set to the
        // provider's own current value, and orgId is copied straight from the request.
        String modelName = request.getParameter("modelName");
        PluginItem item = PluginUtil.getConfigMap().get(modelName);
        // 权限认证
        SysOrgElement element = this.checkAuth(request);
        AbstractSubordinateProvider provider = item.getProvider();
        provider.setHierarchyId(element.getFdHierarchyId());
        provider.setItem(provider.getItem());
        provider.setOrgId(request.getParameter("orgId"));

        return provider.findData(request);
    }

    /**
     * 构造查询条件
     * @param orgHierarchyIds
     * @param field
     * @return
     */
	private String buildWhere(List<String> orgHierarchyIds, String field){
		// Builds an OR of prefix LIKE tests, one per id: ids ["A1","B2"] with field "f" give
		// "(f.fdHierarchyId like 'A1%'  or f.fdHierarchyId like 'B2%' )"; an empty list gives
		// "()". The ids are written into the string as they are.
		StringBuilder where = new StringBuilder();
		where.append("(");
		for(int i = 0;i<orgHierarchyIds.size();i++){
			if(i>0){
				where.append(" or ");
			}
			where.append(field+".fdHierarchyId like '").append(orgHierarchyIds.get(i)).append("%' ");
		}
		where.append(")");
		
		return where.toString();
	}
	
	/**
	 * 判断是否有权限，规则：当前用户的有效hierarchyIndex是否包含当前orgElement的hierarchyIndex
	 * 对于有岗位的，只要有一个岗位匹配上，就认为有权限。这样放宽权限，避免下属明明是兼岗，但是却无法编辑的情况。
	 * @param orgHierarchyIds 能管理的岗位hierarchyIndex
	 * @param hierarchyIds 当前员工A下面的hierarchyIndex
	 * @return
	 */
	private boolean isMatch(List<String>orgHierarchyIds, List<String> hierarchyIds){
        // Returns true at the first id that starts with a manageable prefix, skipping null ids:
        // prefixes ["A1"] and ids ["B2","A1C3"] match on "A1C3".
        for (String temp : orgHierarchyIds) {
            for (String hid : hierarchyIds) {
                if (hid != null && hid.startsWith(temp)) {
                    return true;
                }
            }
        }

		return false;
	}
	
	/**
	 * Single-id form of the prefix test; hierarchyId must not be null because startsWith is called
	 * on it.
	 */
	private boolean isMatch(List<String>orgHierarchyIds, String hierarchyId){
        for (String temp : orgHierarchyIds) {
            if (hierarchyId.startsWith(temp)) {
                return true;
            }
        }

		return false;
	}

	/*获取对应模块的service实例*/
    public IBaseService getService(String modelName) {
        // Looks up the model's data-dictionary entry and returns the Spring bean it names; an
        // unknown model or a missing serviceBean falls back to baseService.
        SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
        if (dictModel != null) {
            String serviceBean = dictModel.getServiceBean();
            if (serviceBean != null) {
                return (IBaseService) SpringBeanUtil.getBean(serviceBean);
            }
        }

        return baseService;
    }

    /**
     * Comparison properties configured by the plugin for modelName; findPage picks one of them,
     * while checkAuth(String, String, String) tries all of them.
     */
    private List<PropertyItem> getItems(String modelName) {
        return PluginUtil.getConfigMap().get(modelName).getProvider()
                .items();
    }

    /**
     * 校验接口参数及权限
     * @param request
     * @return
     * @throws Exception
     */
    private SysOrgElement checkAuth(RequestContext request) throws Exception {
        //1.知道当前人，那么就要查询他的下属信息
        String orgId = request.getParameter("orgId");

        //1.1校验
        if(StringUtil.isNull(orgId)){
            throw new KmssRuntimeException(
                    new KmssMessage("sys-subordinate:error.subordinate.list.param"));
        }

        //2.根据当前人，查询他能管辖的下属范围
        List<String> orgHierarchyIds = sysSubordinateMappingService.getOrgHierarchyIds();
        // Each of the three checks below throws the notLeader message on failure: the caller must
        // have ranges, the subordinate must lie inside one, and at least one org element must fall
        // within the ranges. The loaded subordinate is returned so callers can pass its ids to the
        // provider.
        if(orgHierarchyIds==null || orgHierarchyIds.isEmpty()){
            throw new KmssRuntimeException(
                    new KmssMessage("sys-subordinate:error.subordinate.notLeader"));
        }

        //2.2 判断权限，规则：当前用户的可见下属hierarchyIds是否包含传递过来的orgId
        List<String> hierarchyIds = new ArrayList<String>();
        // When fdOrgType is 8, the subordinate's posts also contribute hierarchy ids, and a match
        // on any one of them passes.
        SysOrgElement element = (SysOrgElement)sysOrgElementService.findByPrimaryKey(orgId);
        hierarchyIds.add(element.getFdHierarchyId());
        // 组织类型为8时，同时比对其所属岗位
        if(element.getFdOrgType().intValue()==8){
            List<SysOrgElement> posts = element.getFdPosts();
            if(posts!=null&&!posts.isEmpty()){
                for(SysOrgElement post:posts){
                    hierarchyIds.add(post.getFdHierarchyId());
                }
            }
        }
        if(!this.isMatch(orgHierarchyIds, hierarchyIds)){
            throw new KmssRuntimeException(
                    new KmssMessage("sys-subordinate:error.subordinate.notLeader"));
        }

        //2.3查询当前人的岗位、组织架构对应的下属
        HQLInfo info = new HQLInfo();
        info.setModelName(SysOrgElement.class.getName());
        // The field prefix "sysOrgElement" yields clauses such as sysOrgElement.fdHierarchyId like
        // 'A1%'; the result is only tested for emptiness.
        info.setWhereBlock(this.buildWhere(orgHierarchyIds,"sysOrgElement"));
        List list = sysOrgElementService.findList(info);
        if(list==null || list.isEmpty()){
            throw new KmssRuntimeException(
                    new KmssMessage("sys-subordinate:error.subordinate.notLeader"));
        }

        return element;
    }

    /**
     * 判断是否有编辑、查看权限
     * @param modelId 编辑、查看的数据id
     * @param modelName
     * @param subclassModelname
     * @return
     * @throws Exception
     */
    @Override
	public boolean checkAuth(String modelId, String modelName, String subclassModelname) throws Exception {
		//1.查询当前人的可见下属信息
		List<String> orgHierarchyIds = sysSubordinateMappingService.getOrgHierarchyIds();
		// Here, having no ranges returns false instead of throwing, but a missing record below
		// still throws noRecord.
		if(orgHierarchyIds==null || orgHierarchyIds.isEmpty()){
            return false;
		}

        String _modelName = StringUtil.isNotNull(subclassModelname) ? subclassModelname : modelName;
        //2.查询数据
        IBaseService service = getService(_modelName);
        IBaseModel model = service.findByPrimaryKey(modelId, _modelName, true);
        if(model==null){
            throw new KmssRuntimeException(
                    new KmssMessage("sys-subordinate:error.subordinate.noRecord"));
        }

		// The plugin is looked up by the base modelName even when the record was loaded under the
		// subclass name; a model without a plugin is denied.
		PluginItem pluginItem = PluginUtil.getConfigMap().get(modelName);
		if(pluginItem==null){
			return false;
		}
		// 2.获取所有的匹配规则，查询某的某列表需要基于当前模块的查询配置来进行
        List<PropertyItem> items = pluginItem.getProvider().items();

		// 循环items配置，然后挨个进行匹配
		for(PropertyItem item:items){
            String propItem = item.getItem();
            // A type ending in "[]" marks a collection whose SysOrgElement members are tested one
            // by one; any other value is tested only if it is itself a SysOrgElement. The first
            // match on any item grants access.
            String type = ModelUtil.getPropertyType(modelName, propItem);
            // The property is read by name from the loaded record through bean getters.
            Object prop = PropertyUtils.getProperty(model, propItem);
            if(type.endsWith("[]")){
                if(prop instanceof Collection){
                    for(Object obj:(Collection)prop){
                        if(obj instanceof SysOrgElement){
                            SysOrgElement element = (SysOrgElement)obj;
                            if(this.isMatch(orgHierarchyIds, element)){
                                return true;
                            }
                        }
                    }
                }
            }else if(prop instanceof SysOrgElement){
                SysOrgElement element = (SysOrgElement)prop;
                if(this.isMatch(orgHierarchyIds, element)){
                    return true;
                }
            }
        }
		return false;
	}

    /**
     * 岗位类的，只要该岗位或者岗位所兼的组织机构，一个匹配上，就认为当前人对这个岗位有权限。放宽权限
     *
     * @param orgHierarchyIds
     *            指的是当前人的可见下属
     * @param element
     * @return
     */
	private boolean isMatch(List<String> orgHierarchyIds, SysOrgElement element) {
	    // The element's own hierarchy id is tried first, and only when that fails and fdOrgType is
	    // 8 are its posts tried: element "C9" with post "A1B2" and prefixes ["A1"] fails on its
	    // own id but matches on the post.
	    if(this.isMatch(orgHierarchyIds,element.getFdHierarchyId())){
	        return true;
        }else if(element.getFdOrgType().intValue()==8){
	        List<SysOrgElement> posts = element.getFdPosts();
	        if(posts!=null&&!posts.isEmpty()){
	            for(SysOrgElement post:posts){
	                if(this.isMatch(orgHierarchyIds, post.getFdHierarchyId())){
	                    return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 对于交互性的接口行为，执行插件的交互行为，用于处理比较复杂灵活的数据处理操作，如审批等
     * @param request
     * @param response
     * @throws Exception
     */
    @Override
    public void other(RequestContext request, HttpServletResponse response) throws Exception {
        // Passes interactive actions to the provider after the same checkAuth(request) and
        // provider setup as findData; the response object goes to the provider unchanged.
        String modelName = request.getParameter("modelName");
        PluginItem item = PluginUtil.getConfigMap().get(modelName);
        // 权限认证
        SysOrgElement element = this.checkAuth(request);
        AbstractSubordinateProvider provider = item.getProvider();
        provider.setHierarchyId(element.getFdHierarchyId());
        provider.setItem(provider.getItem());
        provider.setOrgId(request.getParameter("orgId"));

        provider.other(request, response);
    }
}
