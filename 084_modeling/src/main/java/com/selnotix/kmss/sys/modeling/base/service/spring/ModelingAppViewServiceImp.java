/*
 * Service for modeling app views: it resolves a detail view from a view id, a PC, mobile or
 * collection list view id, or a main model name, and turns that view's tabs into string maps for
 * the page. It also builds target URLs for view operations, filters mobile operation buttons, and
 * keeps at most one default view per model and device when a view is saved. Most read paths
 * resolve a view first, fall back to findDefaultView, and only then fill the tab list through
 * buildTabList and checkShowTabs. Missing built-in tabs are inserted in front of the configured
 * ones by doAdapterOldData, IsCopyFormData and NewAddTab.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppViewForm;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.mobile.service.IModelingAppMobileListViewService;
import com.selnotix.kmss.sys.modeling.base.mobile.util.ModelingListviewBaseConvertor;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppViewBase;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppViewtab;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileListView;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileView;
import com.selnotix.kmss.sys.modeling.base.pcmobile.service.IModelingPcAndMobileListViewService;
import com.selnotix.kmss.sys.modeling.base.pcmobile.util.ModelingPcAndMobileUtil;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingStatisticsUtil;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewBaseService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppViewService;
import com.selnotix.kmss.sys.modeling.base.util.SysModelingUtil;
import com.selnotix.kmss.sys.modeling.base.util.ViewActionUtil;
import com.selnotix.kmss.sys.modeling.base.util.ViewIncParamUtil;
import com.selnotix.kmss.sys.modeling.base.util.ViewoperUtil;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.views.actions.ModelingAppCollectionListviewAction;
import com.selnotix.kmss.sys.modeling.main.views.actions.ModelingBaseCollectionViewAction;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends the base view service, so findByPrimaryKey, findList, findPage and findFirstOne run
 * against ModelingAppView unless an HQLInfo sets another model name.
 */
public class ModelingAppViewServiceImp extends ModelingAppViewBaseServiceImp implements IModelingAppViewService {
		/**
		 * Read paths log a warning here before rethrowing or swallowing an exception; missing
		 * operation targets are logged as errors.
		 */
		private static final Logger log = LoggerFactory.getLogger(ModelingAppViewServiceImp.class);
	/**
	 * Filled lazily from the Spring context by getModelingAppListviewService, not by injection.
	 */
	private IModelingAppListviewService modelingAppListviewService;

	/**
	 * Filled lazily by getModelingAppMobileListViewService on first use.
	 */
	private IModelingAppMobileListViewService modelingAppMobileListViewService;

	/**
	 * Looks the bean up by name on the first call and caches it in the field, so later calls skip
	 * the Spring lookup.
	 */
	public IModelingAppMobileListViewService getModelingAppMobileListViewService() {
        if (modelingAppMobileListViewService == null) {
        	modelingAppMobileListViewService = (IModelingAppMobileListViewService) SpringBeanUtil.getBean("modelingAppMobileListViewService");
        }
        return modelingAppMobileListViewService;
    }

	/**
	 * Returns the lazily fetched list view service through the base interface. The callers in this
	 * class pass an explicit model class, so the same service can load PC and mobile list views.
	 */
	@Override
    public IModelingAppListviewBaseService getModelingAppListviewService() {
        if (modelingAppListviewService == null) {
            modelingAppListviewService = (IModelingAppListviewService) SpringBeanUtil.getBean("modelingAppListviewService");
        }
        return modelingAppListviewService;
    }



	/**
	 * Tab order is fixed before saving. When the new view is marked default, every other default
	 * view of the same model loses the flag first. Its own id goes in the exclusion list so it
	 * keeps the flag. For a new-version view isMobile is null, so the flag is cleared on every
	 * other view of the model, not only those for one device.
	 */
	@Override
    public 	String add(IBaseModel modelObj) throws Exception{
		sortTabs(modelObj);

		ModelingAppView view = (ModelingAppView) modelObj;
		if (Boolean.TRUE.equals(view.getFdIsDefault())) {
			List<String> list = new ArrayList<>();
			list.add(view.getFdId());
			Boolean isMobile = Boolean.TRUE.equals(view.getFdIsNew())?null:view.getFdMobile();
			updateOtherViewCancelDefault(view.getFdModel().getFdId(), list, isMobile);
		}

		return super.add(modelObj);
	};

	/**
	 * Follows the same steps as add. Tabs are renumbered, and when the view is default any other
	 * default view of the model on the same device is demoted before the view itself is saved.
	 */
	@Override
    public 	void update(IBaseModel modelObj) throws Exception{
		sortTabs(modelObj);

		ModelingAppView view = (ModelingAppView) modelObj;
		if (Boolean.TRUE.equals(view.getFdIsDefault())) {
			List<String> list = new ArrayList<>();
			list.add(view.getFdId());
			Boolean isMobile = Boolean.TRUE.equals(view.getFdIsNew())?null:view.getFdMobile();
			updateOtherViewCancelDefault(view.getFdModel().getFdId(), list, isMobile);
		}

		super.update(modelObj);
	};

	// fdOrder：0开始 依次增加 以后的排序以此来获取顺序
	public void sortTabs(IBaseModel modelObj) {
		// Each tab's fdOrder becomes its list index, so tabs [A, B, C] get orders 0, 1 and 2
		// whatever they had before. An empty or null tab list is left as it is.
		ModelingAppView view = (ModelingAppView) modelObj;
		List<ModelingAppViewtab> listTabs = view.getListTabs();
		if (!ArrayUtil.isEmpty(listTabs)) {
			for (int i = 0; i < listTabs.size(); i++) {
				listTabs.get(i).setFdOrder(i);
				String fdListviewIncParams = listTabs.get(i).getFdListviewIncParams();
				if(StringUtil.isNotNull(fdListviewIncParams)) {
					// Include params are stored HTML-unescaped, e.g. "&quot;" becomes a double
					// quote.
					fdListviewIncParams = StringEscapeUtils.unescapeHtml4(fdListviewIncParams);

					listTabs.get(i).setFdListviewIncParams(fdListviewIncParams);
				}
			}
		}
	}

	/**
	 * Stamps the alteration time and current user on the converted model, so each form save
	 * records who last changed the view and when.
	 */
	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext context)
			throws Exception {
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof ModelingAppViewBase) {
			ModelingAppView modelingAppView = (ModelingAppView) model;
			modelingAppView.setDocAlterTime(new Date());
			modelingAppView.setDocAlteror(UserUtil.getUser());
		}
		return model;
	}

	/**
	 * Builds a blank view for a create page. Creation and alteration time and user are both set to
	 * now and the current user, and the owning model and application are then taken from the
	 * request.
	 */
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		ModelingAppView modelingAppView = new ModelingAppView();
		modelingAppView.setDocCreateTime(new Date());
		modelingAppView.setDocAlterTime(new Date());
		// 文档创建者
		modelingAppView.setDocCreator(UserUtil.getUser());
		// 文档修改者
		modelingAppView.setDocAlteror(UserUtil.getUser());
		// 从请求参数中获取相应信息，如所属应用模块等
		SysModelingUtil.initModelFromRequest(modelingAppView, requestContext);
		return modelingAppView;
	}

	/**
	 * Resolves the view in a fixed order: viewId, then listviewId, then modelName. An empty value
	 * or the literal string "null" counts as absent. urlRef receives the view's context URL on
	 * every path that returns normally. Any exception is logged and rethrown.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, String>> loadTabsVO(String fdId, String modelName, String listviewId,
			String viewId, StringBuilder urlRef, HttpServletRequest request) throws Exception {
		checkParams(fdId, modelName, listviewId, viewId);
		List<Map<String, String>> tabList = new ArrayList<Map<String, String>>();
		try {
			ModelingAppView view = null;
			// A viewId that matches no record fails at once with NoRecordException, and there is
			// no fallback to the other parameters.
			if (StringUtil.isNotNull(viewId) && !"null".equals(viewId)) {
				// 1、直接从viewId取
				view = (ModelingAppView) this.findByPrimaryKey(viewId);
				if (view == null) {
					throw new NoRecordException();
				}
				buildViewUrl(urlRef, fdId, view.getFdModel().getFdMainModelName());
			} else if (StringUtil.isNotNull(listviewId) && !"null".equals(listviewId)) {
				// 2、从listviewId中筛选
				String mainModelName = "";
				String mainModelId = "";
				// The id is tried first as a PC list view, then as a mobile list view, and last as
				// a collection view. The collection view is read from the request by the
				// collection list view action.
				ModelingAppListview listview = (ModelingAppListview) getModelingAppListviewService()
						.findByPrimaryKey(listviewId, ModelingAppListview.class, true);
				if (listview == null) {
					ModelingAppMobileListView mobileListView = (ModelingAppMobileListView) getModelingAppListviewService()
							.findByPrimaryKey(listviewId, ModelingAppMobileListView.class, true);
					if (mobileListView == null) {
						ModelingBaseCollectionViewAction modelingBaseCollectionViewAction = new ModelingAppCollectionListviewAction();
						ModelingAppListviewBase listviewBase = modelingBaseCollectionViewAction.getModelingSearchModel(request);
						if (listviewBase == null) {
							throw new NoRecordException();
						}
						mainModelName = listviewBase.getFdModel().getFdMainModelName();
						mainModelId = listviewBase.getFdModel().getFdId();
						view = listviewBase.getFdView();
					} else {
						// A mobile list view shared between PC and mobile borrows the layout of
						// its paired PC list view. Without a pair, or when the list view is not
						// shared, view stays null and the default-view fallback below applies.
						if(mobileListView.getFdPcAndMobile()) {
							//PC端看能否找到对应视图，如果有从PC端找对应列表视图的布局配置
							ModelingPcAndMobileListView pcAndMobileView = getPcAndMobileListViewByMobileViewId(mobileListView.getFdId());
							if(pcAndMobileView == null) {
								view = null;
							}else {
								//如果找到了，取到PC列表的布局配置
								view = pcAndMobileView.getPcView().getFdView();
							}
						}
						mainModelName = mobileListView.getFdModel().getFdMainModelName();
						mainModelId = mobileListView.getFdModel().getFdId();
					}
				} else {
					mainModelName = listview.getFdModel().getFdMainModelName();
					mainModelId = listview.getFdModel().getFdId();
					view = listview.getFdView();
				}
				buildViewUrl(urlRef, fdId, mainModelName);
				// No layout is linked to the list view, so the model's default view for the
				// requesting device is used. With no default either, the tab list holds only the
				// built-in tabs made by doAdapterOldData from an empty list.
				if (view == null) {
					// 上次没有设置关联视图 找到模块默认视图
					view = findDefaultView(mainModelId, ModelingPcAndMobileUtil.judgePc(request));
					if(view == null) {
						List<ModelingAppViewtab> listTabs = new ArrayList<ModelingAppViewtab>();
						//判断表单是否为新表单 如果为新建的表单   标签展现多了三个标签
						doAdapterOldData(listTabs, mainModelId);
						DoAddTabVO(listTabs, tabList);
						return tabList;
					}
				}
			} else if (StringUtil.isNotNull(modelName) && !"null".equals(modelName)) {
				// 3、从modelName中筛选
				IBaseModel mainModel = getMainModel(modelName, fdId);
				if (mainModel instanceof ModelingAppModelMainBase) {
					ModelingAppModelMainBase modelingAppModelMainBase = (ModelingAppModelMainBase) mainModel;
					view = findDefaultView(modelingAppModelMainBase.getFdModel().getFdId(), ModelingPcAndMobileUtil.judgePc(request));
				}
				// Without a default view the page gets the built-in tabs made by DoAddBuildInTab.
				// The flow tab there depends on the model name and not on the model's flow
				// setting.
				if(view == null) {
					buildViewUrl(urlRef, fdId, modelName);
					//判断表单是否为新表单 如果为新建的表单   标签展现多了三个标签
					DoAddBuildInTab(tabList, modelName);
					return tabList;
				} else {
					buildViewUrl(urlRef, fdId, modelName);
				}
			} else {
				throw new NoRecordException();
			}

			// buildTabList gets the device from the request, so a new-version view shows only the
			// tabs meant for that device. checkShowTabs then takes out the tabs shown under
			// statistics conditions and appends the ones that pass at the end.
			buildTabList(fdId, tabList, view,ModelingPcAndMobileUtil.judgePc(request));

			checkShowTabs(fdId,tabList,view);
		} catch (Exception e) {
			log.warn("读取标签展现所需的数据时发生错误", e);
			throw e;
		}
		return tabList;
	}

	/**
	 * Used when a document is being created. Both fdAppModelId and modelName must be non-empty, or
	 * NoRecordException is thrown. The view is always the model's default for the requesting
	 * device, because no document or list view exists yet.
	 */
	@Override
	public List<Map<String, String>> loadTabsVOByAdd(String fdAppModelId, String modelName, StringBuilder urlRef, String fdId,
			HttpServletRequest request) throws Exception {
		List<Map<String, String>> tabList = new ArrayList<Map<String, String>>();
		try {
			ModelingAppView view = null;
			if (StringUtil.isNotNull(fdAppModelId) && StringUtil.isNotNull(modelName)) {
					// 上次没有设置关联视图 找到模块默认视图
					view = findDefaultView(fdAppModelId,ModelingPcAndMobileUtil.judgePc(request));
					if(view == null) {
						buildViewUrl(urlRef, fdId, modelName);
						//建模新表单导航
						DoAddBuildInTab(tabList, modelName);
						return tabList;
					} else {
						buildViewUrl(urlRef, fdId, modelName);
					}

			} else {
				throw new NoRecordException();
			}

			// Tabs are built with isPc true whatever the request device. Unlike loadTabsVO,
			// checkShowTabs is not applied here.
			buildTabList(fdId, tabList, view,true);

		} catch (Exception e) {
			log.warn("读取标签展现所需的数据时发生错误", e);
			throw e;
		}
		return tabList;
	}

	/**
	 * Builds tab maps without any stored view. Statistics and permission tabs are always present.
	 * A flow tab is added unless the model name contains "Simple". Tab types follow position:
	 * statistics "1", permission "2", flow "3".
	 */
	private void DoAddBuildInTab(List<Map<String, String>> tabList, String modelName) {
		boolean enableFlow = true;
		// For example, a name containing "Simple" gives only two tabs, each with IsFlow "0". Any
		// other name gives three tabs with IsFlow "1".
		if (modelName.contains("Simple")) {
			enableFlow = false;
		}
		List<String> type = new ArrayList<String>();
		List<ModelingAppViewtab> listTabs = new ArrayList<ModelingAppViewtab>();
		type.add("访问统计");
		type.add("权限");
		if (enableFlow) {
			type.add("流程处理");
		}
		for (int i = 0; i < type.size(); i++) {
			ModelingAppViewtab viewtab = new ModelingAppViewtab();
			viewtab.setFdName(type.get(i));
			viewtab.setFdOrder(i);
			viewtab.setFdIsOpen("1");
			viewtab.setFdIsShow("1");
			viewtab.setFdTabType(String.valueOf(i + 1));
			listTabs.add(viewtab);
		}
		for (ModelingAppViewtab tab : listTabs) {
			Map<String, String> tabVO = new HashMap<String, String>();
			tabVO.put("fdTabName", tab.getFdName());
			tabVO.put("fdIsOpen", tab.getFdIsOpen());
			tabVO.put("fdConfig", tab.getFdConfig());
			tabVO.put("fdShowType", tab.getFdShowType());
			tabVO.put("fdIsShow", tab.getFdIsShow());
			//兼容旧表单
			if (enableFlow) {
				tabVO.put("IsFlow", "1");
			} else {
				tabVO.put("IsFlow", "0");
			}
			tabVO.put("fdTabType", tab.getFdTabType());
			tabVO.put("fdId", tab.getFdId());
			tabVO.put("fdType", String.valueOf(tab.getFdType()));
			tabList.add(tabVO);
		}
	}

	/**
	 * Only operations whose fdType is "1" get a URL; every other type returns null. fdViewType "1"
	 * selects a detail view, and any other value selects a list or collection view.
	 */
	@Override
	public String buildDoOperationUrl(String incFdId, SysModelingOperation oper, HttpServletRequest request) throws Exception {

		if (!"1".equals(oper.getFdType())) {
			return null;
		}
		incFdId = incFdId == null ? "" : incFdId;
		boolean isView = "1".equals(oper.getFdViewType());
		ModelingAppView view = null;
		ModelingAppListview listview = null;
		ModelingAppMobileListView mobileListView = null;
		boolean isPc = ModelingPcAndMobileUtil.judgePc(request);
		// With fdPcAndMobileType "2" the target is taken from the PC or mobile half of a paired
		// configuration. For example, a list operation on a PC request sets listview from the pair
		// and leaves mobileListView null.
		if("2".equals(oper.getFdPcAndMobileType())) {
			//PC和移动视图区别配置
			if(isView) {
				ModelingPcAndMobileView pam = oper.getFdPamView();
				view = isPc?pam.getPcView():pam.getMobileView();
			}else {
				ModelingPcAndMobileListView pam = oper.getFdPamListView();
				if(isPc) {
					listview = pam.getPcView();
				}else {
					mobileListView = pam.getMobileView();
				}
			}
		}else {
			if (isView) {
				view = oper.getFdView();
			} else {
				listview = oper.getFdListView();
				mobileListView = oper.getFdMobileListView();
			}
		}

		// A detail target goes to builViewUrl even when view is null, because that method falls
		// back to the model's default view.
		if (isView) {
			return builViewUrl(incFdId, oper, view, request);
		} else if (listview != null) {
			return buildListviewUrl(incFdId, oper.getFdId(), listview);
		} else if (mobileListView != null) {
			return builListMobileUrl(incFdId, oper.getFdId(), mobileListView);
		} else {
			// When no list target is set, a collection view is the last choice. PC requests get
			// the collection index URL with model, flow flag, operation and source document.
			// Mobile requests get the mobile list URL with only the collection id.
			ModelingAppCollectionView collectionView = oper.getFdCollectionView();
			if (collectionView != null) {
				String url = "";
				if(isPc) {
					url = "/sys/modeling/main/collectionView.do?method=index&listviewId=" + collectionView.getFdId()
							+ "&fdAppModelId=" + collectionView.getFdModel().getFdId() + "&isFlow="
							+ collectionView.getFdModel().getFdEnableFlow() + "&fdOprId=" + oper.getFdId()
							+ "&incFdId=" + incFdId;
				}else {
					url = "/sys/modeling/main/mobile/modelingAppMainMobileListView.do?method=listViewIndex&listViewId=" + collectionView.getFdId();
				}
				return url;
			} else {
				// With no target view of any kind the operation has no URL, and null is returned
				// after logging the operation id.
				log.error("未找到对应视图 operId=" + oper.getFdId());
				return null;
			}
		}
	}

	/**
	 * Works out the target document id from the operation's include parameters. The map must
	 * contain "fdId", and both that id and the operation's main model name must be non-empty, or
	 * NoRecordException is thrown.
	 */
	private String builViewUrl(String incFdId, SysModelingOperation oper, ModelingAppView fdView, HttpServletRequest request) throws Exception {
		Map<String, Object> incParamMap = ViewIncParamUtil.getIncParamMapFromOperation(oper, incFdId, request);
		if (!incParamMap.containsKey("fdId")) {
			log.error("与目标文档的关联关系获取失败：" + oper.getFdId() + "incFdId=" + incFdId);
			throw new NoRecordException();
		}
		String fdMainModelName = oper.getModelMain().getFdMainModelName();
		String fdId = incParamMap.get("fdId").toString();
		if (StringUtil.isNull(fdId)
				|| StringUtil.isNull(fdMainModelName)) {
			log.error("根据关联关系找目标主文档的fdId，fdModelName失败:fdId=" + fdId + " fdModelName="
					+ fdMainModelName);
			throw new NoRecordException();
		}

		String url = "/sys/modeling/main/modelingAppView.do?method=modelView";
		// Without a configured view, the model default for the requesting device is used. Without
		// a default, the URL carries modelName in place of viewId.
		if (fdView == null) {
			//如果当前操作没有配置视图，找表单对应的默认视图
			fdView = findDefaultView(oper.getModelMain().getFdId(),ModelingPcAndMobileUtil.judgePc(request));
		}
		if (fdView != null) {
			// A mobile view switches to the mobile detail endpoint. For example, PC view v1 and
			// document d1 give
			// "/sys/modeling/main/modelingAppView.do?method=modelView&viewId=v1&fdId=d1".
			if(fdView.getFdMobile()) {
				url = "/sys/modeling/main/mobile/modelingAppMainMobileView.do?method=modelView"; 
			}
			url += "&viewId=" + fdView.getFdId();
		} else {
			url += "&modelName=" + fdMainModelName;
		}
		url += "&fdId=" + fdId;

		return url;
	}

	private String builListMobileUrl(String incFdId, String fdOprId, ModelingAppMobileListView listview) {
		//缺少拼接参数：关联模块名、关联文档ID
		return "/sys/modeling/main/mobile/modelingAppMainMobileListView.do?method=listViewIndex&listViewId=" + listview.getFdId();
	}

	/**
	 * Builds the PC list view URL from the list view's id, its model's id and flow flag, the
	 * operation id and the source document id. The values are joined as they are.
	 */
	private String buildListviewUrl(String incFdId, String fdOprId, ModelingAppListview listview) throws UnsupportedEncodingException {
		return "/sys/modeling/main/listview.do?method=index&listviewId=" + listview.getFdId()
				+ "&fdAppModelId=" + listview.getFdModel().getFdId() + "&isFlow="
				+ listview.getFdModel().getFdEnableFlow() + "&fdOprId=" + fdOprId
				+ "&incFdId=" + incFdId;
	}

	/**
	 * Turns a view's tabs into one string map each, in list order. A null view leaves tabList
	 * unchanged. The steps run in order: pick the device tabs for a new-version view, add missing
	 * built-in tabs, drop built-in tabs with the wrong name, then build the maps.
	 */
	public void buildTabList(String id, List<Map<String, String>> tabList, ModelingAppView view, boolean isPc)
			throws Exception {
		if(view != null) {
		List<ModelingAppViewtab> listTabs = view.getListTabs();
		// 新版视图按PC端/移动端区分标签
		if((view.getFdIsNew() != null && view.getFdIsNew())) {
			listTabs = doAdapterNewVersion(listTabs, isPc);
		}
		// The model is reloaded by id to read its current flow flag, which decides whether a flow
		// tab is added or removed.
		ModelingAppModel appModel = (ModelingAppModel) ViewActionUtil.getModelingAppModelService()
				.findByPrimaryKey(view.getFdModel().getFdId());
		Boolean enableFlow = appModel.getFdEnableFlow();
		// A list with no tab of type "1", "2" or "3" gets all built-in tabs inserted in front.
		// Otherwise only the flow tab is reconciled with the flow flag.
		if (isOldData(listTabs)) {
			doAdapterOldData(listTabs, view.getFdModel().getFdId());
		} else {	
			
			//如果开启了流程开关 没有流程选项卡可以直接添加  没开启流程开关 去除流程选项卡  
			IsCopyFormData(listTabs, enableFlow, view.getFdModel().getFdId());
		}
		doFilterListTab(listTabs);
		// 排序要保持
		for (ModelingAppViewtab tab : listTabs) {

			Map<String, String> tabVO = new HashMap();
			tabVO.put("fdTabName", tab.getFdName());
			tabVO.put("fdIsOpen", tab.getFdIsOpen());
			tabVO.put("fdIsShow", tab.getFdIsShow());
			tabVO.put("fdConfig", tab.getFdConfig());
			tabVO.put("fdShowType", tab.getFdShowType());
			// 获取启用流程
			if (tab.getFdModel().getFdEnableFlow()) {
				tabVO.put("IsFlow", "1");
			} else {
				tabVO.put("IsFlow", "0");
			}
			tabVO.put("fdTabType", tab.getFdTabType());
			tabVO.put("fdType", String.valueOf(tab.getFdType()));
			tabVO.put("fdId", tab.getFdId());
			// fdType selects the extra keys. 0 adds the sub-document model and id when findSubFdId
			// finds one, 1 adds list or collection view data with the current document id as
			// incFdId, and 2 adds link parameters. Other values and null add nothing.
			if (tab.getFdType() != null) {
				if (tab.getFdType() == 0) {
					String tabSubFdId = findSubFdId(id, view, tab);
					if(StringUtil.isNotNull(tabSubFdId)) {
						tabVO.put("fdModelName", getSimpleName(tab.getFdModel().getFdMainModelName()));
						tabVO.put("fdId", tabSubFdId);	
					}
				} else if (tab.getFdType() == 1) {
					// Exactly one of fdListviewId and fdCollectionViewId is filled, and the other
					// is set to an empty string. The list view wins when both exist.
					if (tab.getFdListview() != null || tab.getFdCollectionViewId() != null) {
						if (tab.getFdListview() != null) {
							tabVO.put("fdListviewId", tab.getFdListview().getFdId());
							tabVO.put("fdCollectionViewId", "");
						} else {
							tabVO.put("fdCollectionViewId", tab.getFdCollectionViewId());
							tabVO.put("fdListviewId", "");
						}
						ModelingAppModel fdModel = tab.getFdModel();
						if (fdModel != null) {
							tabVO.put("fdAppModelId", fdModel.getFdId());
							tabVO.put("isFlow", String.valueOf(fdModel.getFdEnableFlow()));
						}
						tabVO.put("fdTabId", tab.getFdId());
						tabVO.put("incFdId", id);
					}
				} else if (2 == tab.getFdType()) {
					tabVO.put("fdLinkParams", tab.getFdLinkParams());
				}
			}
	
			tabList.add(tabVO);
		}
		}
	}
	
	/**
	 * Tabs whose fdIsNewPc is "1" are PC tabs. Every other value, null included, counts as mobile.
	 * Only the list for the requested device is returned, and the input list is not changed.
	 */
	private List<ModelingAppViewtab> doAdapterNewVersion(List<ModelingAppViewtab> listTabs, boolean isPc) {
		List<ModelingAppViewtab> pcListTabs = new ArrayList<ModelingAppViewtab>();
		List<ModelingAppViewtab> mobileListTabs = new ArrayList<ModelingAppViewtab>();
		for (ModelingAppViewtab tab : listTabs) {
			if ("1".equals(tab.getFdIsNewPc())) {
				pcListTabs.add(tab);
			} else {
				mobileListTabs.add(tab);
			}
		}
		listTabs = isPc ? pcListTabs : mobileListTabs;
		return listTabs;
	}



	/**
	 * Keeps the three built-in tab types tied to their fixed names. A tab of type "1", "2" or "3"
	 * with any other name is removed. Tabs of other types, and a null type (seen as "null"), are
	 * kept.
	 */
	private void doFilterListTab(List<ModelingAppViewtab> listTabs) {
		// 改成建模默认标签  不能随便进行编辑
		if (ArrayUtil.isEmpty(listTabs)) {
			return;
		}
		for (Iterator<ModelingAppViewtab> opersIterator = listTabs.iterator(); opersIterator.hasNext();) {
			ModelingAppViewtab opersForm = opersIterator.next();
			switch (String.valueOf(opersForm.getFdTabType())) {
			case "1":
				if (!"访问统计".equals(opersForm.getFdName())) {
					opersIterator.remove();
				}
				break;
			case "2":
				if (!"权限".equals(opersForm.getFdName())) {
					opersIterator.remove();
				}
				break;
			case "3":
				if (!"流程处理".equals(opersForm.getFdName())) {
					opersIterator.remove();
				}
				break;
			default:
			}
		}
	}

	/**
	 * With flow enabled, a flow tab is added only when no tab has type "3". The check happens at
	 * the last index, and NewAddTab inserts the flow tab at position 0 with type "3". On an empty
	 * list the loop does not run and nothing is added. With flow disabled, every type "3" tab is
	 * removed through the iterator.
	 */
	private void IsCopyFormData(List<ModelingAppViewtab> listTabs, Boolean enableFlow, String fdModelId) {
		List<String> type;
		if (enableFlow) {
			// 如果已经有了将不用再这里添加
			int tabsize = listTabs.size();
			for (int i = 0; i < tabsize; i++) {
				String tabtype = listTabs.get(i).getFdTabType();
				if ("3".equals(tabtype)) {
					return;
				} else {
					if (i == tabsize - 1) {
						type = new ArrayList<String>();
						type.add("流程处理");
						NewAddTab(listTabs, type, fdModelId);
					}
				}
			}
		} else {
			for (Iterator<ModelingAppViewtab> opersIterator = listTabs.iterator(); opersIterator.hasNext();) {
				ModelingAppViewtab opers = opersIterator.next();
				if ("3".equals(opers.getFdTabType())) {
					opersIterator.remove();
				}
			}
		}

	}

	/**
	 * Copies each tab into a map with the same basic keys as buildTabList but without the per-type
	 * extras. Each tab must have a model, because IsFlow is read from it.
	 */
	private void DoAddTabVO(List<ModelingAppViewtab> listTabs, List<Map<String, String>> tabList) {
		for (ModelingAppViewtab tab : listTabs) {
			Map<String, String> tabVO = new HashMap();
			tabVO.put("fdTabName", tab.getFdName());
			tabVO.put("fdIsOpen", tab.getFdIsOpen());
			tabVO.put("fdConfig", tab.getFdConfig());
			tabVO.put("fdShowType", tab.getFdShowType());
			tabVO.put("fdIsShow", tab.getFdIsShow());
			// 获取启用流程
			if (tab.getFdModel().getFdEnableFlow()) {
				tabVO.put("IsFlow", "1");
			} else {
				tabVO.put("IsFlow", "0");
			}
			tabVO.put("fdTabType", tab.getFdTabType());
			tabVO.put("fdType", String.valueOf(tab.getFdType()));
			tabVO.put("fdId", tab.getFdId());
			tabList.add(tabVO);
		}
	}

	/**
	 * Makes room for the built-in tabs by raising every existing fdOrder by their count, then
	 * inserts them at the front. For example, with flow on, old orders 0 and 1 become 3 and 4, and
	 * new tabs take 0, 1 and 2. Errors are caught into a local KmssMessages and not rethrown.
	 */
	private void doAdapterOldData(List<ModelingAppViewtab> listTabs, String fdModelId) {
		TimeCounter.logCurrentTime("Action-doAdapterOldData", true, getClass());

		// 旧数据没有默认标签，按访问统计、权限、流程处理的顺序补充系统默认标签
		KmssMessages messages = new KmssMessages();
		try {
			// 先对以前表单数据进行填充新表单排序；
			ModelingAppModel appModel = (ModelingAppModel) ViewActionUtil.getModelingAppModelService()
					.findByPrimaryKey(fdModelId);
			Boolean enableFlow = appModel.getFdEnableFlow();
			// 2 built-in tabs without flow and 3 with flow. The count must equal the size of the
			// type list, or the shifted orders would overlap the new ones.
			int typeIndexNum = 2;
			List<String> type = new ArrayList<String>();
			type.add("访问统计");
			type.add("权限");
			if (enableFlow) {
				typeIndexNum = 3;
				type.add("流程处理");
			}
			for (int i = 0; i < listTabs.size(); i++) {
				if (listTabs.get(i) == null) {
					continue;
				}
				int fdOrder = listTabs.get(i).getFdOrder() + typeIndexNum;
				listTabs.get(i).setFdOrder(fdOrder);
			}
			// 后添加默认选项卡
			NewAddTab(listTabs, type, fdModelId);

		} catch (Exception e) {
			messages.addError(e);
		}

	}

	/**
	 * Inserts one tab per name at indices 0, 1, and so on, so the built-in tabs keep their given
	 * order ahead of the existing ones. A list holding only the flow name gets type "3". Otherwise
	 * the type is the index plus one. Each new tab gets the model and its application so later
	 * reads of tab.getFdModel() succeed.
	 */
	private void NewAddTab(List<ModelingAppViewtab> listTabs, List<String> type, String fdModelId) {
		TimeCounter.logCurrentTime("Action-NewAddTab", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			ModelingAppModel appModel = (ModelingAppModel) ViewActionUtil.getModelingAppModelService()
					.findByPrimaryKey(fdModelId);
			for (int i = 0; i < type.size(); i++) {
				ModelingAppViewtab viewtab = new ModelingAppViewtab();
				viewtab.setFdName(type.get(i));
				viewtab.setFdOrder(i);
				if (type.size() == 1 && "流程处理".equals(type.get(i))) {
					viewtab.setFdTabType("3");
				} else {
					viewtab.setFdTabType(String.valueOf(i + 1));
				}
				viewtab.setFdApplication(appModel.getFdApplication());
				viewtab.setFdModel(appModel);
				listTabs.add(i, viewtab);
			}
		} catch (Exception e) {
			messages.addError(e);
		}

	}

	/**
	 * Treats a list as pre-built-in data when it is empty or holds no tab of type "1", "2" or "3".
	 * Null entries are skipped.
	 */
	private boolean isOldData(List<ModelingAppViewtab> listTabs) {
		if (listTabs.isEmpty()) {
			return true;
		}
		for (int i = 0; i < listTabs.size(); i++) {
			if (listTabs.get(i) == null) {
				continue;
			}
			String TabType = listTabs.get(i).getFdTabType();
			if ("1".equals(TabType) || "2".equals(TabType) || "3".equals(TabType)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns every view whose model belongs to the given application.
	 */
	@Override
	public List<ModelingAppView> findByAppId(String fdAppId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("modelingAppView.fdModel.fdApplication.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdAppId);
		return this.findList(hqlInfo);
	}

	@Override
	public List<ModelingAppView> findByModelId(String fdModelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("modelingAppView.fdModel.fdId=:fdModelId");
		hqlInfo.setParameter("fdModelId", fdModelId);
		return this.findList(hqlInfo);
	}

	/**
	 * Returns the first matching view, or whatever findFirstOne gives when none matches, even if
	 * the model has several views.
	 */
	@Override
	public ModelingAppView findOneByModelId(String fdModelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("modelingAppView.fdModel.fdId=:fdModelId");
		hqlInfo.setParameter("fdModelId", fdModelId);
		return (ModelingAppView) this.findFirstOne(hqlInfo);
	}

	/**
	 * c.根据视图上下文参数，找到业务操作信息
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, String>> loadMobileOpersVO(HttpServletRequest request) throws Exception {
		// All parameters are read from the request. viewId, then listviewId, then modelName decide
		// how the view is found, and an empty value means absent.
		String fdId = request.getParameter("fdId");
		String viewId = request.getParameter("viewId");
		String listviewId = request.getParameter("listviewId");
		String tabId = request.getParameter("tabId");
		String fdMainModelName = request.getParameter("modelName");
		List<Map<String, String>> operList = new ArrayList<Map<String, String>>();
		try {
			// 1、操作按钮过滤视图
            ModelingAppViewBase view = null;
            ModelingAppListviewBase listViewModel = null;
            String modelId = "";
			if (StringUtil.isNotNull(viewId)) {
				// 1、直接从viewId取
				view = (ModelingAppViewBase) this.findByPrimaryKey(viewId);
			} else if (StringUtil.isNotNull(listviewId)) {
				// 2、从listviewId中筛选
				ModelingAppMobileListView mobileListView = (ModelingAppMobileListView) getModelingAppMobileListViewService()
						.findByPrimaryKey(listviewId);
				ModelingAppListview listview = (ModelingAppListview) getModelingAppListviewService()
						.findByPrimaryKey(listviewId, ModelingAppListview.class, true);
				if (listview != null) {
					// A PC list view shared with mobile takes its layout from the first view in
					// the paired mobile configuration. Otherwise there is no layout, and the model
					// default below applies.
					if(listview.getFdPcAndMobile()) {
						//PC端看能否找到对应视图，如果有从移动端找对应列表视图的布局配置
						ModelingPcAndMobileListView pcAndMobileView = getPcAndMobileListViewByPcViewId(listview.getFdId());
						if(pcAndMobileView == null) {
							view = null;
						}else {
							view = parseMobileViewCfg(pcAndMobileView);
						}
					}else {
						view = null;
					}
					modelId = listview.getFdModel().getFdId();
				} else if (mobileListView == null) {
					ModelingBaseCollectionViewAction modelingBaseCollectionViewAction = new ModelingAppCollectionListviewAction();
					listViewModel = modelingBaseCollectionViewAction.getModelingSearchModel(request);
					if (listViewModel == null) {
						throw new NoRecordException();
					}
					view = listViewModel.getFdMobileView();
				} else {
					// A mobile list view is turned into a list view model for the given tabId. Its
					// view, and later its model, are used for operations.
					listViewModel = ModelingListviewBaseConvertor.convert(mobileListView, tabId);
					view = listViewModel.getFdView();
				}
				if (view == null) {
					if(listViewModel != null) {
						modelId = listViewModel.getFdModel().getFdId();
					}
					// 上次没有设置关联视图 找到模块默认视图
					view = findDefaultView(modelId,ModelingPcAndMobileUtil.judgePc(request));
					if(view == null) {
						//如果模块没有默认视图 则根据url参数创建操作
						return filterOperInMobile(ViewoperUtil.buildDefaultOperList(fdId, listViewModel != null ? listViewModel.getFdModel().getFdMainModelName() : listview.getFdModel().getFdMainModelName()));
					}
				}
			} else if (com.selnotix.kmss.util.StringUtil.isNotNull(fdMainModelName)) {
				// The class must be a ModelingAppModelMainBase subclass.
				if (!ModelingAppModelMainBase.class.isAssignableFrom(ClassUtils.forName(fdMainModelName))) {
					throw new IllegalArgumentException("modelName instance class must be instanceof ModelingAppModelMainBase");
				}
				IBaseModel mainModel = getMainModel(fdMainModelName,fdId);
				if (mainModel instanceof ModelingAppModelMainBase) {
					ModelingAppModelMainBase modelingAppModelMainBase = (ModelingAppModelMainBase) mainModel;
					view = findDefaultView(modelingAppModelMainBase.getFdModel().getFdId(),ModelingPcAndMobileUtil.judgePc(request));
				}
			}
			// Operations are built for the resolved view, which may still be null, and mobile-only
			// filtering is applied. Any exception is only logged, so callers get an empty list on
			// failure.
			operList = filterOperInMobile(ViewoperUtil.buildOperList(fdId, view, request, listViewModel, ModelingPcAndMobileUtil.judgePc(request)));
		} catch (Exception e) {
			log.warn("读取业务操作按钮展现所需的数据", e);
		}
		return operList;
	}
	
	/**
	 * Reads the paired mobile list view's JSON config and returns the view of the first "views"
	 * entry with a non-empty fdViewId. It returns null when there is no pair, no "views" key or no
	 * such entry.
	 */
	private ModelingAppView parseMobileViewCfg(ModelingPcAndMobileListView pcAndMobileView) throws Exception {
		if(pcAndMobileView == null) {
			return null;
		}
		String viewCfg = pcAndMobileView.getMobileView().getFdViewCfg();
		JSONObject cfg = JSONObject.fromObject(viewCfg);
		if (cfg != null && cfg.containsKey("views")) {
			JSONArray tabs = cfg.getJSONArray("views");
			for (int i = 0; i < tabs.size(); i++) {
				JSONObject tab = tabs.getJSONObject(i);
				String fdViewId = tab.getString("fdViewId");
				if (StringUtil.isNotNull(fdViewId)) {
					//找到第一个布局
					return (ModelingAppView) this.findByPrimaryKey(fdViewId);
				}
			}				
		}
		return null;
	}

	/**
	 * 过滤移动端业务操作，去掉fdDefType为5和8的操作
	 * @param operList
	 * @return
	 */
	private List<Map<String, String>> filterOperInMobile(List<Map<String, String>> operList) {
		// A map with fdDefType "5" or "8" is dropped. Maps without the key, or with a null value,
		// are kept. For example, values "1", "5" and "8" leave only "1".
		List<Map<String, String>> tmpList = new ArrayList<Map<String, String>>();
		for (int i = 0; i < operList.size(); i++) {
			Map<String, String> oper = operList.get(i);
			if(oper.containsKey("fdDefType")) {
				Object fdDefType = oper.get("fdDefType");
				if(fdDefType == null || (!"5".equals(fdDefType) && !"8".equals(fdDefType))) {
					tmpList.add(oper);
				}				
			}else {
				tmpList.add(oper);
			}			
		}
		operList = tmpList;
		return tmpList;
	}

	/**
	 * 移动端 b.视图上下文链接URL构建+业务表单结构得到标签的数据；
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, String>> loadMobileTabsVO(String modelName, StringBuilder urlRef, HttpServletRequest request)
			throws Exception {
		// Works like loadTabsVO for mobile pages, with the document, view, list view and tab ids
		// read from the request.
		String fdId = request.getParameter("fdId");
		String viewId = request.getParameter("viewId");
		String listviewId = request.getParameter("listviewId");
		String tabId = request.getParameter("tabId");
		checkParams(fdId, modelName, listviewId, viewId);
		List<Map<String, String>> tabList = new ArrayList<Map<String, String>>();
		try {
			ModelingAppView view = null;
			if (StringUtil.isNotNull(viewId) && !"null".equals(viewId)) {
				// 1、直接从viewId取
				view = (ModelingAppView) this.findByPrimaryKey(viewId);
				if (view == null) {
					throw new NoRecordException();
				}
				buildViewUrl(urlRef, fdId, view.getFdModel().getFdMainModelName());
			} else if (StringUtil.isNotNull(listviewId) && !"null".equals(listviewId)) {
				// 2、从listviewId中筛选
				String mainModelName = "";
				String mainModelId = "";
				ModelingAppListview listview = (ModelingAppListview) getModelingAppListviewService()
						.findByPrimaryKey(listviewId, ModelingAppListview.class, true);
				if (listview == null) {
					ModelingAppMobileListView mobileListView = (ModelingAppMobileListView) getModelingAppListviewService()
							.findByPrimaryKey(listviewId, ModelingAppMobileListView.class, true);
					// For a mobile list view the layout comes from the "views" entry whose "id"
					// equals tabId. The loop does not stop early, so the last such entry with a
					// non-empty fdViewId wins. A config without "views" returns an empty tab list
					// at once.
					if (mobileListView != null) {
						mainModelName = mobileListView.getFdModel().getFdMainModelName();
						mainModelId = mobileListView.getFdModel().getFdId();
						String viewCfg = mobileListView.getFdViewCfg();
						JSONObject cfg = JSONObject.fromObject(viewCfg);
						if (cfg == null || !cfg.containsKey("views")) {
							return tabList;
						}
						JSONArray tabs = cfg.getJSONArray("views");

						for (int i = 0; i < tabs.size(); i++) {
							JSONObject tab = tabs.getJSONObject(i);
							String id = tab.getString("id");
							if (tabId.equals(id)) {
								String fdViewId = tab.getString("fdViewId");
								if (StringUtil.isNotNull(fdViewId)) {
									 view = (ModelingAppView) this.findByPrimaryKey(fdViewId);
								}
							}
						}
					} else {
						ModelingBaseCollectionViewAction modelingBaseCollectionViewAction = new ModelingAppCollectionListviewAction();
						ModelingAppListviewBase listviewBase = modelingBaseCollectionViewAction.getModelingSearchModel(request);
						if (listviewBase == null) {
							throw new NoRecordException();
						}
						mainModelName = listviewBase.getFdModel().getFdMainModelName();
						mainModelId = listviewBase.getFdModel().getFdId();
						view = listviewBase.getFdMobileView();
					}
				} else {
					mainModelName = listview.getFdModel().getFdMainModelName();
					mainModelId = listview.getFdModel().getFdId();
					// For a PC list view, a non-PC request uses the mobile layout of its PC and
					// mobile pair, while a PC request uses the list view's own layout.
					if (!ModelingPcAndMobileUtil.judgePc(request)) {
						if(listview.getFdPcAndMobile()) {
							//PC端看能否找到对应视图，如果有从移动端找对应列表视图的布局配置
							ModelingPcAndMobileListView pcAndMobileView = getPcAndMobileListViewByPcViewId(listview.getFdId());
							if(pcAndMobileView == null) {
								view = null;
							}else {
								view = parseMobileViewCfg(pcAndMobileView);
							}
						}else {
							view = null;
						}
					} else {
						view = listview.getFdView();
					}
				}
				buildViewUrl(urlRef, fdId, mainModelName);
				if (view == null) {
					// 上次没有设置关联视图 找到模块默认视图
					view = findDefaultView(mainModelId, ModelingPcAndMobileUtil.judgePc(request));
					if(view == null) {
						List<ModelingAppViewtab> listTabs = new ArrayList<ModelingAppViewtab>();
						//判断表单是否为新表单 如果为新建的表单   标签展现多了三个标签
						doAdapterOldData(listTabs, mainModelId);
						DoAddTabVO(listTabs, tabList);
						return tabList;
					}
				}
			} else if (StringUtil.isNotNull(modelName) && !"null".equals(modelName)) {
				// 3、从modelName中筛选
				IBaseModel mainModel = getMainModel(modelName, fdId);
				if (mainModel instanceof ModelingAppModelMainBase) {
					ModelingAppModelMainBase modelingAppModelMainBase = (ModelingAppModelMainBase) mainModel;
					view = findDefaultView(modelingAppModelMainBase.getFdModel().getFdId(), ModelingPcAndMobileUtil.judgePc(request));
				}
				if(view == null) {
					buildViewUrl(urlRef, fdId, modelName);
					//判断表单是否为新表单 如果为新建的表单   标签展现多了三个标签
					DoAddBuildInTab(tabList, modelName);
					return tabList;
				} else {
					buildViewUrl(urlRef, fdId, modelName);
				}
			} else {
				throw new NoRecordException();
			}

			// Tabs are always built with isPc false, so a new-version view shows the tabs not
			// marked as PC.
			buildTabList(fdId, tabList, view,false);

			checkShowTabs(fdId,tabList,view);
		} catch (Exception e) {
			log.warn("读取标签展现所需的数据时发生错误", e);
			throw e;
		}
		return tabList;
	}

	/**
	 * Finds the first PC and mobile list view pair whose PC side has the given id, or null when
	 * none exists.
	 */
	private ModelingPcAndMobileListView getPcAndMobileListViewByPcViewId(String listViewId) throws Exception {
		//根据PC列表视图ID查找对应的PC/移动端列表视图配置
		IModelingPcAndMobileListViewService viewService = (IModelingPcAndMobileListViewService) SpringBeanUtil.getBean("modelingPcAndMobileListViewService");
		HQLInfo pamHql = new HQLInfo();
		pamHql.setModelName(ModelingPcAndMobileListView.class.getName());
		pamHql.setWhereBlock(" modelingPcAndMobileListView.pcView.fdId = :pcViewId");
		pamHql.setParameter("pcViewId", listViewId);
		return (ModelingPcAndMobileListView) viewService.findFirstOne(pamHql);
	}

	/**
	 * 移动端 a.视图上下文链接URL构建
	 */
	@Override
	public void buildMobileTabsUrl(HttpServletRequest request, StringBuilder urlRef) throws Exception {
		// Only builds the context URL. fdId is required. The model name comes from the view or
		// from a mobile list view, and a missing model name throws NoRecordException.
		String fdId = request.getParameter("fdId");
		if (StringUtil.isNull(fdId)) {
			throw new NoRecordException();
		}
		String listviewId = request.getParameter("listviewId");
		String viewId = request.getParameter("viewId");
		try {
			ModelingAppView view = null;
			String modelName = null;
			if (StringUtil.isNotNull(viewId)) {
				// 1、直接从viewId取
				view = (ModelingAppView) this.findByPrimaryKey(viewId);
				modelName = view.getFdModel().getFdMainModelName();
			} else if (StringUtil.isNotNull(listviewId) && !"null".equals(listviewId)) {
				// 2、从listviewId中筛选
				ModelingAppMobileListView mobileListView = (ModelingAppMobileListView) getModelingAppMobileListViewService()
						.findByPrimaryKey(listviewId);
				if (mobileListView == null) {
					throw new NoRecordException();
				} else {
					modelName = mobileListView.getFdModel().getFdMainModelName();
				}
			}
			if (StringUtil.isNull(modelName)) {
				throw new NoRecordException();
			}
			buildViewUrl(urlRef, fdId, modelName);
		} catch (Exception e) {
			log.warn("读取标签展现所需的数据时发生错误", e);
			throw e;
		}
	}

	/**
	 * ids is a semicolon-separated list, and each id gets one map with fdId and isExit "true" or
	 * "false". For example, "a;b", where only a exists, gives isExit "true" for a and "false" for
	 * b. Errors are logged and the entries built so far are returned.
	 */
	@Override
	public List<Map<String, String>> isExitView(String ids, String modelName, String listviewId,
			String viewId) throws Exception {
		ModelingAppView view = null;
		IBaseModel mainModel = null;
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		try {
			if (StringUtil.isNotNull(ids)) {
				for (String fdId : ids.split(";")) {
					if (StringUtil.isNotNull(viewId) && !"null".equals(viewId)) {
						view = (ModelingAppView) this.findByPrimaryKey(viewId);
						if (view != null && StringUtil.isNotNull(fdId)) {
							mainModel = getMainModel(view.getFdModel().getFdMainModelName(), fdId);
						}
					} else if (StringUtil.isNotNull(listviewId) && !"null".equals(listviewId)) {
						ModelingAppListview listview = (ModelingAppListview) getModelingAppListviewService()
								.findByPrimaryKey(listviewId);
						// A list view counts only when it has a linked view. The document is then
						// looked up under the list view's main model.
						if (listview != null && listview.getFdView() != null && StringUtil.isNotNull(fdId)) {
							mainModel = getMainModel(listview.getFdModel().getFdMainModelName(), fdId);
						}
					} else if (StringUtil.isNotNull(modelName) && !"null".equals(modelName)) {
						mainModel = getMainModel(modelName, fdId);
					}
					Map<String, String> elem = new HashMap<String, String>();
					elem.put("fdId", fdId);
					if (mainModel != null) {
						elem.put("isExit", "true");
					} else {
						elem.put("isExit", "false");
					}
					result.add(elem);
				}
			}
		} catch (Exception e) {
			log.error("判断视图是否存在出错：" + e);
		}
		return result;
	}

	/**
	 * Loads a record by fdId from the model class named by mainModelName, and returns the first
	 * match or null. The name must be non-empty and name a ModelingAppModelMainBase class, or
	 * IllegalArgumentException is thrown before any query.
	 */
	private IBaseModel getMainModel(String mainModelName, String fdId) throws Exception {
		if (StringUtil.isNull(mainModelName)
				|| !ModelingAppModelMainBase.class.isAssignableFrom(ClassUtils.forName(mainModelName))) {
			throw new IllegalArgumentException("modelName instance class must be instanceof ModelingAppModelMainBase");
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(mainModelName);
		hqlInfo.setWhereBlock("fdId = :fdId");
		hqlInfo.setParameter("fdId", fdId);
		List models = findList(hqlInfo);
		if (models == null || models.isEmpty()) {
			return null;
		} else {
			return (IBaseModel) models.get(0);
		}
	}

	/**
	 * Returns a JSON object with isExistNewListView and isExistOldListView, telling whether the
	 * model has new-version views and views whose version flag is unset.
	 */
	@Override
	public JSONObject checkNewListView(String fdModelId) throws Exception {
		boolean isExistNew = checkNewView(fdModelId);
		boolean isExistOld = checkOldView(fdModelId);
		JSONObject rtn = new JSONObject();
		Map value = new HashMap();
		value.put("isExistNewListView", isExistNew);
		value.put("isExistOldListView", isExistOld);
		rtn.putAll(value);
		return rtn;
	}

	private Boolean checkNewView(String fdModelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Counts views with fdIsNew '1' as new. checkOldView counts only views where fdIsNew is
		// NULL, so views with fdIsNew false fall in neither group.
		hqlInfo.setWhereBlock("modelingAppView.fdModel.fdId = :fdModelId and fdIsNew = '1'");
		hqlInfo.setParameter("fdModelId", fdModelId);
		List<ModelingAppView> newlists = (List<ModelingAppView>) findList(hqlInfo);
		return !ArrayUtil.isEmpty(newlists);
	}

	private Boolean checkOldView(String fdModelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("modelingAppView.fdModel.fdId = :fdModelId and fdIsNew is NULL");
		hqlInfo.setParameter("fdModelId", fdModelId);
		List<ModelingAppView> oldlists = (List<ModelingAppView>) findList(hqlInfo);
		return !ArrayUtil.isEmpty(oldlists);
	}

	//isMobile=false：isPC=true，找默认的PC视图或新版列表视图；isPC=false，默认移动端视图或新版列表视图
	@Override
    public ModelingAppView findDefaultView(String fdModelId, Boolean isPC) throws Exception{
    	// Returns one default view of the model that fits the device or is new-version, with auth
    	// checks off and a one-row page. isMobile is true only when isPC is Boolean.FALSE, so isPC
    	// null searches PC views. For example, isPC false matches default views with fdMobile true
    	// or fdIsNew true.
    	HQLInfo pamHql = new HQLInfo();
		pamHql.setModelName(ModelingAppView.class.getName());
		String whereBlock= " modelingAppView.fdModel.fdId = :fdModelId and modelingAppView.fdIsDefault = :fdIsDefault"
				+ " and (modelingAppView.fdMobile = :isMobile or modelingAppView.fdIsNew = :fdIsNew)";
		pamHql.setWhereBlock(whereBlock);
		pamHql.setParameter("fdModelId", fdModelId);
		pamHql.setParameter("fdIsDefault", true);
		pamHql.setParameter("isMobile", Boolean.FALSE.equals(isPC));//true移动 false PC
		pamHql.setParameter("fdIsNew", true);
		pamHql.setAuthCheckType("SYS_NONE");
		pamHql.setRowSize(1);
		pamHql.setPageNo(1);
		ModelingAppView modelingAppView = null;
		Page page = findPage(pamHql);
		List<ModelingAppView> list = page.getList();
		if (list != null && !list.isEmpty()) {
			modelingAppView = list.get(0);
		}
		return modelingAppView;
	 }

	 private List<ModelingAppView> findOtherDefaultViewByModelId(String fdModelId, List<String> ids,Boolean isMobile) throws Exception{
		// An empty or null exclusion list returns nothing, so the query never runs with an empty
		// "not in" list.
		if(ids == null || ids.isEmpty()) {
			return new ArrayList<>();
		}

		HQLInfo pamHql = new HQLInfo();
		pamHql.setModelName(ModelingAppView.class.getName());
		String whereBlock = " modelingAppView.fdModel.fdId = :fdModelId and modelingAppView.fdId not in (:ids)"
				+ " and modelingAppView.fdIsDefault = :fdIsDefault";
		// With isMobile null, every other default view of the model matches. Otherwise a view
		// matches when its fdMobile equals the flag, or when it is shared between PC and mobile,
		// or when it is new-version.
		if(isMobile!=null){
			whereBlock += " and (modelingAppView.fdMobile = :fdMobile"
					+	" or modelingAppView.fdPcAndMobile = :fdPcAndMobile"
					+	" or modelingAppView.fdIsNew = :fdIsNew)";
			pamHql.setParameter("fdMobile", Boolean.TRUE.equals(isMobile));//true移动 false PC
			pamHql.setParameter("fdPcAndMobile", true);
			pamHql.setParameter("fdIsNew", true);
		}
		pamHql.setWhereBlock(whereBlock);
		pamHql.setParameter("fdModelId", fdModelId);
		pamHql.setParameter("ids", ids);
		pamHql.setParameter("fdIsDefault", true);

		return findList(pamHql);
	 }

	@Override
    public void updateOtherViewCancelDefault(String fdModelId, List<String> ids,Boolean isMobile) throws Exception{
		// Each match is saved through the parent update, not this class's update. That skips
		// sortTabs and avoids another round of default cancelling for the demoted view.
		List<ModelingAppView> modelingAppViewList = findOtherDefaultViewByModelId(fdModelId, ids,isMobile);
		for (ModelingAppView modelingAppView : modelingAppViewList) {
			modelingAppView.setFdIsDefault(false);
			super.update(modelingAppView);
		}
	 }
	
	@Override
	public void copyView(String[] ids) throws Exception {
		ModelingAppView modelingAppView = null;
		ModelingAppViewForm form = null;
		Date nowDate = new Date();
		String fdName = null;
		for (int i = 0; i < ids.length; i++) {
			IBaseModel baseModel = this.findByPrimaryKey(ids[i]);
			if (baseModel != null) {
				modelingAppView = (ModelingAppView) baseModel;
				form = (ModelingAppViewForm) this.cloneModelToForm(null, modelingAppView, new RequestContext());
				fdName = modelingAppView.getFdName() + "_" + new SimpleDateFormat("HHmm").format(nowDate) + "复制";
				form.setFdName(fdName);

				this.add(form, new RequestContext());
			}
		}
	}

	/**
	 * 根据配置 是否显示
	 * @param fdId
	 * @param tabList
	 * @param view
	 * @throws Exception
	 */
	private void checkShowTabs(String fdId,List<Map<String, String>> tabList,ModelingAppView view) throws Exception {
		List<Map<String, String>> needCheckTabList = new ArrayList<>();
		// Tabs with fdShowType "1" are always removed from tabList. Only those whose fdConfig has
		// a non-empty statisticsRule array are passed on, and the ones returned by dealCheckTab
		// are appended at the end. Other conditional tabs are dropped, and the returned tabs move
		// behind the rest.
		if(view == null || CollectionUtils.isEmpty(tabList)){
			return;
		}
		Iterator<Map<String, String>> iteratorTab = tabList.iterator();
		while (iteratorTab.hasNext()){
			Map<String, String> delaMap = iteratorTab.next();
			if("1".equalsIgnoreCase(MapUtils.getString(delaMap,"fdShowType"))){
				com.alibaba.fastjson.JSONObject fdConfigObject = com.alibaba.fastjson.JSONObject.parseObject(MapUtils.getString(delaMap,"fdConfig"),com.alibaba.fastjson.JSONObject.class);
				if(fdConfigObject != null){
					com.alibaba.fastjson.JSONArray statisticsRules = (com.alibaba.fastjson.JSONArray)MapUtils.getObject(fdConfigObject,"statisticsRule");
					if(statisticsRules != null && statisticsRules.size() > 0){
						needCheckTabList.add(delaMap);
					}
				}
				iteratorTab.remove();
			}
		}
		List<List> listResult = dealCheckTab(fdId,needCheckTabList,view);
		if(CollectionUtils.isNotEmpty(listResult.get(0))){
			tabList.addAll(listResult.get(0));
		}
	}

	/**
	 * 处理数据
	 * @param fdId
	 * @param needCheckTabList
	 * @param view
	 */
	private List<List> dealCheckTab(String fdId,List<Map<String, String>> needCheckTabList,ModelingAppView view) throws Exception {
		// Loads the current document with its associations, then passes it with the tabs to the
		// statistics utility. The result is wrapped as the first and only element, which
		// checkShowTabs reads through get(0).
		List<List> listResult = new ArrayList<>(2);
		List<ModelingAppModelMainBase> listModelingAppModelMainBase = new ArrayList<>();
		ModelingAppModelMainBase currentModel = (ModelingAppModelMainBase)ViewIncParamUtil.findModelNoLazy(fdId, view.getFdModel().getFdMainModelName());
		listModelingAppModelMainBase.add(currentModel);
		List<Map<String, String>>  resultList = ModelingStatisticsUtil.getViewShowTabOrOpersStatisticsInfo(listModelingAppModelMainBase,needCheckTabList,true);
		listResult.add(resultList);
		return listResult;
	}
}
