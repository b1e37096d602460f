/*
 * Stores and serves view-list modules of modeling applications. Before add and update it fills a
 * missing creator and creation time. It lists an application's modules as JSON and decides whether
 * the current user may read a module. It builds a module's navigation configuration from the
 * request, collects selectable views of one type for an application or model, and deletes all
 * modules of an application. The read check runs in a fixed order: system admin, business admin,
 * home page URL access, then the module's reader list. Helper beans are looked up from Spring by
 * name; only the main-base service is cached in a field.
 */
package com.selnotix.kmss.sys.modeling.base.space.service.spring;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.auth.util.SysModelingAuthUtils;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingBusinessAbstract;
import com.selnotix.kmss.sys.modeling.base.model.ModelingPortletCfg;
import com.selnotix.kmss.sys.modeling.base.profile.service.IModelingAppNavDataBean;
import com.selnotix.kmss.sys.modeling.base.service.IModelingPortletCfgService;
import com.selnotix.kmss.sys.modeling.base.service.spring.ModelingOperLogBaseService;
import com.selnotix.kmss.sys.modeling.base.space.model.ModelingAppSpace;
import com.selnotix.kmss.sys.modeling.base.space.service.IModelingAppSpaceService;
import com.selnotix.kmss.sys.modeling.base.space.util.ModelingAppSpaceUtil;
import com.selnotix.kmss.sys.modeling.base.util.SysModelingUtil;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainBaseService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 基于建模应用视图的模块列表service实现
 *
 */
public class ModelingAppSpaceServiceImp extends ModelingOperLogBaseService implements IModelingAppSpaceService {

    private IModelingAppModelMainBaseService modelingAppModelMainBaseService;
    /**
     * The bean is looked up on first use and kept in the field, so later calls skip the Spring
     * lookup.
     */
    public IModelingAppModelMainBaseService getModelingAppModelMainBaseService() {
        if (modelingAppModelMainBaseService == null) {
            modelingAppModelMainBaseService = (IModelingAppModelMainBaseService) SpringBeanUtil.getBean("modelingAppModelMainBaseService");
        }
        return modelingAppModelMainBaseService;
    }

    /**
     * The creator and creation time are set before initModelFromRequest, so the request data is
     * applied on top of these defaults.
     */
    public IBaseModel initBizModelSetting(RequestContext request) throws Exception {
        ModelingAppSpace modelingAppSpace = new ModelingAppSpace();
        modelingAppSpace.setDocCreateTime(new Date());
        modelingAppSpace.setDocCreator(UserUtil.getUser());
        SysModelingUtil.initModelFromRequest(modelingAppSpace, request);
        return modelingAppSpace;
    }

    @Override
    public void update(IBaseModel modelObj) throws Exception{
        ModelingAppSpace modelingAppSpace = (ModelingAppSpace)modelObj;
        // Only missing values are filled, so an update keeps the record's original creator and
        // creation time.
        if (modelingAppSpace.getDocCreator() == null) {
            modelingAppSpace.setDocCreator(UserUtil.getUser());
        }
        if(modelingAppSpace.getDocCreateTime()==null){
            modelingAppSpace.setDocCreateTime(new Date());
        }
        super.update(modelObj);

    }
    @Override
    public String add(IBaseModel modelObj) throws Exception {
        ModelingAppSpace modelingAppSpace = (ModelingAppSpace)modelObj;
        // Same defaults as update, so a module added without an initBizModelSetting call still
        // gets a creator and creation time.
        if (modelingAppSpace.getDocCreator() == null) {
            modelingAppSpace.setDocCreator(UserUtil.getUser());
        }
        if (modelingAppSpace.getDocCreateTime() == null) {
            modelingAppSpace.setDocCreateTime(new Date());
        }
        return super.add(modelObj);
    }

    @Override
    public JSONArray findSpaceJsonByAppId(String fdAppId) throws Exception {
        JSONArray array = new JSONArray();
        List<ModelingAppSpace> spaceList = findSpaceListByAppId(fdAppId);
        spaceList.forEach(space -> {
            JSONObject js = new JSONObject();
            js.put("text", space.getFdName());
            js.put("value", space.getFdId());
            js.put("type", "space");
            array.add(js);
        });
        return array;
    }

    private List<ModelingAppSpace> findSpaceListByAppId(String fdAppId) throws Exception{
        HQLInfo hqlInfo = new HQLInfo();
        // The where block refers to the entity alias modelingAppSpace, which the inherited
        // findList query is expected to use.
        hqlInfo.setWhereBlock("modelingAppSpace.fdApplication.fdId = :fdAppId");
        hqlInfo.setParameter("fdAppId", fdAppId);
        return super.findList(hqlInfo);
    }

    @Override
    public boolean isAuthEnabled(String spaceId) throws Exception {
        // A blank id is rejected before any lookup, so callers get an IllegalArgumentException
        // rather than false.
        if (StringUtil.isNull(spaceId)) {
            throw new IllegalArgumentException("spaceId is null");
        }
        ModelingAppSpace modelingAppSpace = (ModelingAppSpace)findByPrimaryKey(spaceId, null, true);
        // A missing module raises NoRecordException rather than returning false.
        if (modelingAppSpace == null) {
            throw new NoRecordException();
        }
        // 1.1 判断是否系统管理员
        if (UserUtil.checkRole("SYSROLE_ADMIN")) {
            return true;
        }
        // 1.2 判断是否业务管理员
        if (SysModelingAuthUtils.isBusinessAdmin(modelingAppSpace.getFdApplication())) {
            return true;
        }
        // 1.3 判断是否有应用首页的访问权限
        String url = new StringBuilder("/sys/modeling/main/index.jsp?fdAppId=")
                .append(modelingAppSpace.getFdApplication().getFdId()).toString();
        // A user without GET access to the application's home page is refused, even if listed as a
        // reader.
        if (!UserUtil.checkAuthentication(url, "GET")) {
            return false;
        }
        // 2、是否在可查询模块的阅读者
        List<SysOrgElement> readers = modelingAppSpace.getAuthSearchReaders();
        // An empty reader list puts no further limit, so anyone past the earlier checks may read.
        if (ArrayUtil.isEmpty(readers)) {
            return true;
        }
        List<String> readerIds = new ArrayList<String>();
        for (int i = 0; i < readers.size(); i++) {
            readerIds.add(readers.get(i).getFdId());
        }
        // Passes when any reader id appears in the user's auth org ids; for example, readers [A,
        // B] and user org ids [B, C] give true.
        return ArrayUtil.isListIntersect(readerIds, UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
    }

    @Override
    public JSONObject getCfgInfo(HttpServletRequest request) throws Exception {
        // The module id comes only from the spaceId request parameter.
        String fdId = request.getParameter("spaceId");
        if (StringUtil.isNull(fdId)) {
            throw new IllegalArgumentException("spaceId is null");
        }
        JSONObject cfgInfo = new JSONObject();
        // 1、获取列表模块的配置信息
        ModelingAppSpace space = (ModelingAppSpace)this.findByPrimaryKey(fdId);
        if (space == null) {
            throw new NoRecordException();
        }
        // The name is put first; parseConfig then adds the parsed view configuration to the same
        // object.
        cfgInfo.put("name", space.getFdName());
        // 2、解析视图配置
        ModelingAppSpaceUtil.parseConfig(space, cfgInfo, request);
        return cfgInfo;
    }

    @Override
    public JSONArray findViewInfos(String fdApplicationId, String fdModelId, String viewType) throws Exception {
        // Unknown view types fall through to the default branch and return this empty array.
        JSONArray viewInfo = new JSONArray();
        IModelingAppNavDataBean modelingAppNavDataBean = (IModelingAppNavDataBean)SpringBeanUtil.getBean("modelingAppNavDataBean");
        // Switching on a String throws NullPointerException when viewType is null.
        switch (viewType) {
            // chart, table, chartset and custom all call modelChartJsonByType with the type and
            // the application id, ignoring fdModelId. Each net.sf.json element is copied into the
            // fastjson result.
            case "chart":
                net.sf.json.JSONArray chartView = modelingAppNavDataBean.modelChartJsonByType(viewType, fdApplicationId);
                for (int i = 0; i < chartView.size(); i++) {
                    viewInfo.add(chartView.get(i));
                }
                break;
            case "table":
                net.sf.json.JSONArray tableView = modelingAppNavDataBean.modelChartJsonByType(viewType,fdApplicationId);
                for (int i = 0; i < tableView.size(); i++) {
                    viewInfo.add(tableView.get(i));
                }
                break;
            case "chartset":
                net.sf.json.JSONArray chartSetView = modelingAppNavDataBean.modelChartJsonByType(viewType,fdApplicationId);
                for (int i = 0; i < chartSetView.size(); i++) {
                    viewInfo.add(chartSetView.get(i));
                }
                break;
            // Codes "3" to "6" look up collection, calendar, Gantt and resource panel views by
            // model id, and each entry keeps only fdName and fdId.
            case "3":
                List<ModelingAppCollectionView> collectionView = modelingAppNavDataBean.findCollectionViewByModelId(fdModelId);
                collectionView.forEach(view->{
                    JSONObject js = new JSONObject();
                    js.put("fdName", view.getFdName());
                    js.put("fdId", view.getFdId());
                    viewInfo.add(js);
                });
                break;
            case "4":
                List<ModelingBusinessAbstract> calendarView = modelingAppNavDataBean.findCalendarByModelId(fdModelId);
                calendarView.forEach(view->{
                    JSONObject js = new JSONObject();
                    js.put("fdName", view.getFdName());
                    js.put("fdId", view.getFdId());
                    viewInfo.add(js);
                });
                break;
            case "5":
                List<ModelingBusinessAbstract> ganttView = modelingAppNavDataBean.findGanttByModelId(fdModelId);
                ganttView.forEach(view->{
                    JSONObject js = new JSONObject();
                    js.put("fdName", view.getFdName());
                    js.put("fdId", view.getFdId());
                    viewInfo.add(js);
                });
                break;
            case "6":
                List<ModelingBusinessAbstract> resPanelView = modelingAppNavDataBean.findResPanelByModelId(fdModelId);
                resPanelView.forEach(view->{
                    JSONObject js = new JSONObject();
                    js.put("fdName", view.getFdName());
                    js.put("fdId", view.getFdId());
                    viewInfo.add(js);
                });
                break;
            case "custom":
                net.sf.json.JSONArray customView = modelingAppNavDataBean.modelChartJsonByType(viewType,fdApplicationId);
                for (int i = 0; i < customView.size(); i++) {
                    viewInfo.add(customView.get(i));
                }
                break;
            case "7":
                // Code "7" lists portlet configurations of the model, which also carry their
                // format.
                IModelingPortletCfgService modelingPortletCfgService = (IModelingPortletCfgService)SpringBeanUtil.getBean("modelingPortletCfgService");
                List<ModelingPortletCfg> portletCfgsView = modelingPortletCfgService.findByAppModelId(fdModelId);
                portletCfgsView.forEach(view->{
                    JSONObject js = new JSONObject();
                    js.put("fdName", view.getFdName());
                    js.put("fdId", view.getFdId());
                    js.put("format", view.getFdFormat());
                    // A known format adds a portletType code and a default ref. For example,
                    // "sys.ui.image" gives portletType "3" and ref "sys.ui.image.default". An
                    // empty or unmatched format leaves only fdName, fdId and format.
                    if (StringUtil.isNotNull(view.getFdFormat())) {
                        if("sys.ui.classic".equals(view.getFdFormat())){
                            js.put("portletType", "1");
                            js.put("ref","sys.ui.classic.default");
                        }else if("sys.ui.image.desc".equals(view.getFdFormat())){
                            js.put("portletType", "2");
                            js.put("ref","sys.ui.image.desc.silder.default");
                        }else if("sys.ui.image".equals(view.getFdFormat())){
                            js.put("portletType", "3");
                            js.put("ref","sys.ui.image.default");
                        }else if("sys.ui.slide".equals(view.getFdFormat())){
                            js.put("portletType", "4");
                            js.put("ref","sys.ui.slide.default");
                        }else if("sys.ui.listtable".equals(view.getFdFormat())){
                            js.put("portletType", "5");
                            js.put("ref","sys.ui.listtable.default");
                        }else if("sys.ui.card".equals(view.getFdFormat())){
                            js.put("portletType", "6");
                            js.put("ref","sys.ui.card.default");
                        }
                    }

                    viewInfo.add(js);
                });
                break;
            default:
                break;
        }
        return viewInfo;
    }

    @Override
    public void deleteByApplication(String fdAppId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        // The model name is set first because the where block is built from getModelTable.
        hqlInfo.setModelName(getModelName());
        hqlInfo.setWhereBlock("modelMain.fdApplication.fdId = :fdAppId");
        hqlInfo.setWhereBlock(hqlInfo.getModelTable() + ".fdApplication.fdId=:fdAppId");
        hqlInfo.setParameter("fdAppId", fdAppId);

        List<ModelingAppSpace> spaceList = findList(hqlInfo);
        // Modules are removed one at a time through delete rather than by a bulk query, so the
        // per-record delete logic runs for each one.
        for (int i = 0; i < spaceList.size(); i++) {
            this.delete(spaceList.get(i));
        }
    }
}
