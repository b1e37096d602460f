/*
 * Implements the collection-view service by reading each view's fdConfig JSON, which holds
 * fdPcCfg, fdMobileCfg and fdCommon sections. Access checks let system administrators and business
 * administrators of the owning application through. Everyone else needs GET access to the
 * application's index page and, when PC readers are set, an overlap between reader ids and their
 * authorized organization ids. collectionToBase turns the configuration into a newly built
 * ModelingAppListview, which buildDisplay can reduce to a field list. getDataList answers the
 * getIncParams request by describing the dynamic where-block conditions.
 */
package com.selnotix.kmss.sys.modeling.main.views.service.spring;

import com.alibaba.fastjson.JSON;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.modeling.auth.util.SysModelingAuthUtils;
import com.selnotix.kmss.sys.modeling.base.constant.ModelingConstant;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppViewService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingOperationService;
import com.selnotix.kmss.sys.modeling.base.service.spring.ModelingAppListviewBaseServiceImp;
import com.selnotix.kmss.sys.modeling.base.util.MechanismUtils;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppListviewEnumUtil;
import com.selnotix.kmss.sys.modeling.base.util.ViewIncParamUtil;
import com.selnotix.kmss.sys.modeling.base.util.ViewoperUtil;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.sys.modeling.main.views.service.IModelingAppCollectionService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingAppCollectionServiceImp extends ModelingAppListviewBaseServiceImp implements IModelingAppCollectionService{
    /**
     * Used by newBuildOperList to report failures instead of throwing them.
     */
    public static final Logger logger = LoggerFactory.getLogger(ViewoperUtil.class);
	/**
	 * Value of fdCommon.fdWhereBlock.whereBlockSettingType meaning one where-block array
	 * (commonCfg) serves both PC and mobile; any other value selects the separate pcCfg and
	 * mobileCfg arrays.
	 */
	public static final String UNIFIED_CONFIGRATION = "0";
	public static final String INDEPENDENT_CONFIGRATION = "1";
	@Override
	public JSONArray getFormTemplateLangInfo(String s) {
		return null;
	}

    /**
     * A blank id throws IllegalArgumentException and an unknown id throws NoRecordException, so
     * neither case comes back as false. The role checks short-circuit before any URL or reader
     * check. A view with no PC readers is open to anyone who passed the index-page check.
     */
    @Override
    public boolean isCollectionAuthEnabled(String listviewId) throws Exception {
        if (StringUtil.isNull(listviewId)) {
            throw new IllegalArgumentException("listviewId is null");
        }
        ModelingAppCollectionView listview = (ModelingAppCollectionView) findByPrimaryKey(listviewId, ModelingAppCollectionView.class, true);
        if (listview == null) {
            throw new NoRecordException();
        }

        if (UserUtil.checkRole("SYSROLE_ADMIN")) {
            return true;
        } else if (SysModelingAuthUtils.isBusinessAdmin(listview.getFdModel().getFdApplication())) {
            return true;
        }

        // The user must be allowed to GET the application's index page, e.g.
        // /sys/modeling/main/index.jsp?fdAppId=A1 for application A1, otherwise access is denied
        // whatever the readers are.
        String url = "/sys/modeling/main/index.jsp?fdAppId=" + listview.getFdModel().getFdApplication().getFdId() ;
        if (!UserUtil.checkAuthentication(url, "GET")) {
            return false;
        }

        List<SysOrgElement> readers = listview.getPcAuthReaders();
        List<String> readerIds = new ArrayList<String>();
        for (int i = 0; i < readers.size(); i++) {
            readerIds.add(readers.get(i).getFdId());
        }
        if(readerIds.isEmpty()){
            return true;
        }
        // True when any reader id appears among the current user's authorized organization ids.
        return ArrayUtil.isListIntersect(readerIds, UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
    }
    /**
     * Builds a new ModelingAppListview from the view's fdConfig without saving it; a null view
     * gives null. fdPcCfg.fdCondition, fdOrder, fdDisplaySet and
     * fdCommon.fdWhereBlock.whereBlockSettingType are read with strict net.sf.json getters, so a
     * configuration lacking them throws. The statistics default to "[]", and optional keys read
     * through getString become null.
     */
    @Override
	public ModelingAppListviewBase collectionToBase(ModelingAppCollectionView modelingAppCollectionView)
			throws Exception {
		if (modelingAppCollectionView == null) return null;
		
		IModelingAppViewService modelingAppViewService = (IModelingAppViewService) SpringBeanUtil.getBean("modelingAppViewService");
		ModelingAppListviewBase modelingAppListviewBase = new ModelingAppListview();
		
		JSONObject fdConfig = JSONObject.fromObject(modelingAppCollectionView.getFdConfig());
		JSONObject fdPcCfg = fdConfig.getJSONObject("fdPcCfg");
		JSONObject fdMobileCfg =fdConfig.getJSONObject("fdMobileCfg");
		JSONObject fdCommon = fdConfig.getJSONObject("fdCommon");
		String fdStatistics = fdPcCfg.optString("fdStatistics","[]");
		String fdFootStatistics = fdPcCfg.optString("fdFootStatistics","[]");
		String fdCondition = fdConfig.getJSONObject("fdPcCfg").getJSONArray("fdCondition").toString();
		String fdOrder = fdConfig.getJSONObject("fdPcCfg").getJSONArray("fdOrder").toString();
		String fdDisplaySet = fdConfig.getJSONObject("fdPcCfg").getJSONObject("fdDisplaySet").toString();
		String fdDisplay = fdConfig.getJSONObject("fdPcCfg").optString("fdDisplay");
		String whereBlockType = fdConfig.getJSONObject("fdCommon").getJSONObject("fdWhereBlock").getString("whereBlockSettingType");
		// Defaults kept when the chosen where-block array has no entry of a kind: an empty block
		// list and type "0" for both where types.
		String fdWhereBlock = "[]";
		String fdWhereType = "0";
		String fdInWhereType = "0";
		// Unified configuration reads commonCfg, otherwise pcCfg; mobileCfg is not read here. An
		// entry with whereType "0" sets fdWhereType and one with "1" sets fdInWhereType, and the
		// last matching entry wins. For example
		// [{whereType:"0",whereBlockType:"1"},{whereType:"0",whereBlockType:"2"}] yields
		// fdWhereType "2".
		if(UNIFIED_CONFIGRATION.equals(whereBlockType)) {
			JSONArray fdWhereBlockArr =  fdCommon.getJSONObject("fdWhereBlock").getJSONArray("commonCfg");
			fdWhereBlock = fdWhereBlockArr.toString();
	        if (!fdWhereBlockArr.isEmpty()) {
	            for (Object obj : fdWhereBlockArr) {
	                JSONObject json = (JSONObject) obj;
	                String whereType = json.getString("whereType");
	                if ("0".equals(whereType)) {
	                    fdWhereType = json.getString("whereBlockType");
	                }  else if ("1".equals(whereType)){
	                    fdInWhereType = json.getString("whereBlockType");
	                }
	            }
	        }			
		}else {
			JSONArray fdWhereBlockArr =  fdCommon.getJSONObject("fdWhereBlock").getJSONArray("pcCfg");
	        fdWhereBlock = fdWhereBlockArr.toString();
	        if (!fdWhereBlockArr.isEmpty()) {
	            for (Object obj : fdWhereBlockArr) {
	                JSONObject json = (JSONObject) obj;
	                String whereType = json.getString("whereType");
	                if ("0".equals(whereType)) {
	                    fdWhereType = json.getString("whereBlockType");
	                }  else if ("1".equals(whereType)){
	                    fdInWhereType = json.getString("whereBlockType");
	                }
	            }
	        }
		}
		// 按分组展示
		if(ModelingConstant.LIST_COLLECTION_TYPE[2].equals(modelingAppCollectionView.getFdType())){
            JSONObject fdGroup =  fdPcCfg.optJSONObject("fdGroup") ;
            //分组方式
            String fdGroupType = fdGroup.optString("groupType") ;
            if(ModelingConstant.BOARD_GROUP_TYPE[1].equals(fdGroupType)){//自定义分组
                String customCfg = fdGroup.getString("customCfg") ;
                modelingAppListviewBase.setFdGroupCustomCfg(customCfg);
            }
            modelingAppListviewBase.setFdGroupType(fdGroupType);
        }
		modelingAppListviewBase.setFdName(modelingAppCollectionView.getFdName());
		modelingAppListviewBase.setFdModel(modelingAppCollectionView.getFdModel());
		modelingAppListviewBase.setFdId(modelingAppCollectionView.getFdId());
		// fdAuthEnabled and fdViewFlag become true only for the exact string "1"; a missing key
		// yields null and so false.
		modelingAppListviewBase.setFdAuthEnabled("1".equals(getString(fdCommon, "fdAuthEnabled")));
		modelingAppListviewBase.setFdStatistics(fdStatistics);
		modelingAppListviewBase.setFdFootStatistics(fdFootStatistics);
		modelingAppListviewBase.setFdCondition(fdCondition);
		modelingAppListviewBase.setFdOrderBy(fdOrder);
		// This check comes after several setters but before fdMainModelName is read, so a view
		// without a model fails with NoRecordException rather than a null dereference.
		if(modelingAppListviewBase.getFdModel() == null) {
			throw new NoRecordException();
		}
		modelingAppListviewBase.setFdModelName(modelingAppCollectionView.getFdModel().getFdMainModelName());
		modelingAppListviewBase.setFdDisplay(fdDisplay);
		modelingAppListviewBase.setFdDisplayCssSet(fdDisplaySet);
		modelingAppListviewBase.setFdPageSetting(getString(fdPcCfg, "fdPageSetting"));
		modelingAppListviewBase.setFdWhereType(fdWhereType);
		modelingAppListviewBase.setFdInWhereType(fdInWhereType);
		modelingAppListviewBase.setFdWhereBlock(fdWhereBlock);
		modelingAppListviewBase.setFdViewFlag("1".equals(getString(fdPcCfg, "fdViewFlag")));
		modelingAppListviewBase.setFdType(modelingAppCollectionView.getFdType());
		// The PC and mobile views are loaded only when their ids are non-empty; otherwise those
		// fields stay unset.
		String fdViewId = getString(fdPcCfg, "fdViewId");
		if (StringUtil.isNotNull(fdViewId)) {
			modelingAppListviewBase.setFdView((ModelingAppView) modelingAppViewService.findByPrimaryKey(fdViewId));
		}
		String fdMobileViewId = getString(fdMobileCfg, "fdViewId");
		if (StringUtil.isNotNull(fdMobileViewId)) {
			modelingAppListviewBase.setFdMobileView((ModelingAppView) modelingAppViewService.findByPrimaryKey(fdMobileViewId));
		}	
		return modelingAppListviewBase;
	}
	
	/**
	 * Collects the ids listed in fdPcCfg.fdOperation, loads those operations and turns each one
	 * that passes the filter into a map via ViewoperUtil.buildOper. Any exception, including
	 * malformed configuration, is logged, and the maps gathered so far are returned. Callers
	 * therefore get a possibly empty list rather than an error.
	 */
	@Override
	public List<Map<String, String>> newBuildOperList(ModelingAppCollectionView modelingAppCollectionView)
			throws Exception {
		List<Map<String, String>> listOpers = new ArrayList<Map<String, String>>();
		try {
			JSONObject fdConfig = JSONObject.fromObject(modelingAppCollectionView.getFdConfig());
			JSONArray fdOperations =  fdConfig.getJSONObject("fdPcCfg").getJSONArray("fdOperation");
			String[] arrIds = new String[fdOperations.size()];
			for(int i=0;i<fdOperations.size();i++){
			   JSONObject tab = fdOperations.getJSONObject(i);
			   String id = tab.getString("fdId");
			   arrIds[i] = id;
			}
	        
			ISysModelingOperationService sysAttMainService = (ISysModelingOperationService) SpringBeanUtil.getBean("sysModelingOperationService");
			List<SysModelingOperation> listOperation = sysAttMainService.findByPrimaryKeys(arrIds);
			if (!ArrayUtil.isEmpty(listOperation)) {	
				// Because && binds tighter than ||, the three skip tests are separate
				// alternatives: import type without import mechanism, print type without print
				// mechanism, or no type with view location "1".
				for (SysModelingOperation oper : listOperation) {
					//未启用导入或打印机制的操作，以及未设类型且位置为"1"的操作不展示
					if((String.valueOf(9).equals(oper.getFdDefType())&&!MechanismUtils.importEnable(oper.getModelMain().getFdMechanismConfig()))  //导入
					  ||(String.valueOf(10).equals(oper.getFdDefType())&&!MechanismUtils.printEnable(oper.getModelMain().getFdMechanismConfig()))//打印
					  ||StringUtil.isNull(oper.getFdDefType())&&"1".equals(oper.getFdViewLocation())){
						continue;
				    }
					Map<String,String> map = ViewoperUtil.buildOper(oper, null);
					listOpers.add(map);
				}
			}
		}catch (Exception e) {
            logger.warn("构造页面业务操作按钮列表失败：", e);
        }
		return listOpers;
	}
	/**
	 * Joins the field value of each fdDisplay entry that has one, e.g.
	 * [{field:"a"},{type:"x"},{field:"b"}] gives "a,b". An empty fdDisplay gives "", and each
	 * array element must be a JSON object for the cast to succeed.
	 */
	@Override
	public String buildDisplay(ModelingAppListviewBase modelingAppListviewBase) throws Exception {
		String fdDisplay = modelingAppListviewBase.getFdDisplay();
		if(StringUtil.isNull(fdDisplay)) return "";
		StringBuilder fields = new StringBuilder();
		//如果配置了fdDisplay,字段显示
		JSONArray arr = JSONArray.fromObject(fdDisplay);
		for (Object obj : arr) {
		    JSONObject json = (JSONObject) obj;
		    if(json.containsKey("field")){
		    	fields.append(json.getString("field")).append(",");
		    }
		}
		// Drops the one trailing comma the loop leaves; when no entry had a field the builder is
		// empty and is returned unchanged.
		if(fields.toString().endsWith(",")){
			fields = new StringBuilder(fields.substring(0,fields.length()-1));
		}
		return fields.toString();
	}
	
	/**
	 * Uses fastjson to return the fdPcCfg.fdDisplay entries whose type is "attachments", in their
	 * original order. A missing configuration or display list yields an empty array; fdPcCfg
	 * itself must be present.
	 */
	@Override
	public com.alibaba.fastjson.JSONArray buildDisplayAttachment(ModelingAppCollectionView modelingAppCollectionView) throws Exception {
		String fdConfig = modelingAppCollectionView.getFdConfig();
		com.alibaba.fastjson.JSONArray jsonArray = new com.alibaba.fastjson.JSONArray();
		if(StringUtil.isNull(fdConfig)) return jsonArray;
		com.alibaba.fastjson.JSONObject fdConfigJson = JSON.parseObject(fdConfig);
		String fdDisplay = fdConfigJson.getJSONObject("fdPcCfg").getString("fdDisplay");
		if(StringUtil.isNull(fdDisplay)) return jsonArray;
		com.alibaba.fastjson.JSONArray arr = JSON.parseArray(fdDisplay);
		com.alibaba.fastjson.JSONObject json = null;
		String attachmentsStr = "attachments";
		for(int i=0;i<arr.size();i++){
			json = arr.getJSONObject(i);
			if(attachmentsStr.equals(json.getString("type"))){
				jsonArray.add(json);
			}
		}
		return jsonArray;
	}
	
	/**
	 * 返回JSONObject对象中的属性值，不存在时返回null
	 */
	private static String getString(JSONObject view, String key) {
		// The containsKey guard avoids the exception net.sf.json getString throws for a missing
		// key.
		if(view.containsKey(key)) {	
			return view.getString(key);
		}else {
			return null;
		}
	}
	
	//判断查看权限读者同时判断对应表单的查看权限
	@Override
	public boolean isAuthEnabled(String listviewId) throws Exception {
		 if (StringUtil.isNull(listviewId)) {
	            throw new IllegalArgumentException("listviewId is null");
	        }
	        ModelingAppCollectionView collectionView = (ModelingAppCollectionView) findByPrimaryKey(listviewId);
	        if (collectionView == null) {
	            throw new NoRecordException();
	        }

	        if (UserUtil.checkRole("SYSROLE_ADMIN")) {
	            return true;
	        } else if (SysModelingAuthUtils.isBusinessAdmin(collectionView.getFdModel().getFdApplication().getFdId())) {
	            return true;
	        }

	        String url = "/sys/modeling/main/index.jsp?fdAppId=" + collectionView.getFdModel().getFdApplication().getFdId() ;
	        if (!UserUtil.checkAuthentication(url, "GET")) {
	            return false;
	        }
	        
	        List<SysOrgElement> readers = collectionView.getPcAuthReaders();
	        
	        if(ArrayUtil.isEmpty(readers)){
	            return true;
	        }
	        List<String> readerIds = new ArrayList<String>();
	        for (int i = 0; i < readers.size(); i++) {
	            readerIds.add(readers.get(i).getFdId());
	        }
	        return ArrayUtil.isListIntersect(readerIds, UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
	}	
	
	/**
	 * 获取缩略图地址，无附件时返回默认图片地址
	 */
	@Override
	public String getAttImgUrl(String modelName, String fdId, String fdKey) throws Exception {
		String imgAttUrl="";
		SysAttMain attmain = null;
		ISysAttMainCoreInnerService sysAttMainCoreInnerService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		List<SysAttMain> attMainList = sysAttMainCoreInnerService.findByModelKey(modelName,fdId,fdKey);
		if (attMainList != null && attMainList.size() > 0) {
			attmain = attMainList.get(0);
			imgAttUrl = "sys/attachment/sys_att_main/sysAttMain.do?method=view&picthumb=small&fdId=" + attmain.getFdId();
		}
		// imgAttUrl is still empty only when no attachment matched, which selects the fallback
		// image.
		if(StringUtil.isNull(imgAttUrl)){
			String style = "default";
			String img = "default.png";
			imgAttUrl = "resource/style/"+ style + "/attachment/" + img;
		}
		return imgAttUrl;
	}

	/**
	 * Only method=getIncParams is served; any other value gives an empty list.
	 */
	@Override
	public List<String> getDataList(RequestContext requestInfo) throws Exception {
		String method = requestInfo.getParameter("method");
		if ("getIncParams".equals(method)) {
			return getIncParams(requestInfo);
		}
		return new ArrayList<String>();
	}	
	
    /**
     * The list starts with "[]" so a missing or unknown id still yields one array string. When
     * parameters are built they are inserted at index 0, leaving the placeholder second, so the
     * first element always carries the answer. fdCommon and its fdWhereBlock must exist, since
     * optJSONObject returns null and the next call would fail.
     */
    private List<String> getIncParams(RequestContext requestInfo) throws Exception {
        List<String> result = new ArrayList<String>();
        result.add("[]");
        String fdId = requestInfo.getParameter("fdId");
        if (StringUtil.isNull(fdId)) {
            return result;
        }
        IBaseModel model = this.findByPrimaryKey(fdId);
        if (model == null) {
            return result;
        }
        ModelingAppCollectionView collectionView = (ModelingAppCollectionView) model;
		JSONObject fdConfig = JSONObject.fromObject(collectionView.getFdConfig());
		JSONObject fdCommon = fdConfig.optJSONObject("fdCommon");
		String whereBlockType =  fdCommon.optJSONObject("fdWhereBlock").getString("whereBlockSettingType");
		// Unified configuration yields entries tagged with a null type. Otherwise PC entries
		// tagged "pc" are followed by mobile entries tagged "mobile" in one array.
		if (UNIFIED_CONFIGRATION.equals(whereBlockType)) {
			JSONArray fdWhereBlockArr = fdCommon.getJSONObject("fdWhereBlock").getJSONArray("commonCfg");
			result.add(0,getIncParams(collectionView,fdWhereBlockArr,null).toString());
		} else {
			JSONArray fdWhereBlockArr =  fdCommon.getJSONObject("fdWhereBlock").getJSONArray("pcCfg");
			JSONArray pcArr = getIncParams(collectionView,fdWhereBlockArr,"pc");
			fdWhereBlockArr =  fdCommon.getJSONObject("fdWhereBlock").getJSONArray("mobileCfg");
			JSONArray mobileArr = getIncParams(collectionView,fdWhereBlockArr,"mobile");
			pcArr.addAll(mobileArr);
			result.add(0, pcArr.toString());
		}
		return result;
    }
    
    /**
     * 获取当前视图动态增量信息（fieldValue为"!{dynamic}"的查询条件）
     */
    private JSONArray getIncParams(ModelingAppCollectionView collectionView,JSONArray fdWhereBlockArr,String type) throws Exception {
    	JSONArray resultArr = new JSONArray();
        if (fdWhereBlockArr==null||fdWhereBlockArr.isEmpty()) {
            return resultArr;
        }
        for (Object obj : fdWhereBlockArr) {
            JSONObject json = (JSONObject) obj;
            if(!json.containsKey("fieldValue")) {
            	continue;
            }
            String inputType = json.getString("fieldValue");
			if(!"!{dynamic}".equals(inputType)) {
				continue;
			}
			String field = json.getString("field");
			String fieldOperator = json.getString("fieldOperator");
			String fieldType = json.getString("fieldType");
			String paramName = ViewIncParamUtil.handleParamName(field, fieldOperator);
			String operator = "";
			// The operator text comes from the enum list for the last segment of the
			// pipe-separated fieldType, e.g. fieldType "x|y|z" uses "z". Without a fieldOperator
			// the operator stays empty.
			if(StringUtil.isNotNull(fieldOperator)) {
				String[] split = fieldType.split("\\|");
				JSONArray enumArr = ViewIncParamUtil.getEnumArrayByFieldType(split[split.length-1]);
				operator = ViewIncParamUtil.getOperatorText(fieldOperator, enumArr);
			}
			String paramText = ModelingAppListviewEnumUtil.getPropertyByFieldAndType(collectionView, field, fieldType);
			JSONObject resultJSON = new JSONObject();
			resultJSON.put("paramText", paramText);
			resultJSON.put("operator", operator);
			resultJSON.put("paramName", paramName);
			resultJSON.put("fieldType", fieldType);
			resultJSON.put("type", type);
			resultArr.add(resultJSON);
        }
        return resultArr;
    }    
}
