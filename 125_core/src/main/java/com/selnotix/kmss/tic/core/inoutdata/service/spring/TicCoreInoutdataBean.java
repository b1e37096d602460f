/*
 * Builds one level of the import/export selection tree per request, from the parentId, moduleType
 * and type request parameters. With no parentId it lists the registered modules of the module
 * type. Form-flow nodes are handed to the category service, and three-part ids of connector
 * functions or data sources list their transaction settings or data sets. Any other id is resolved
 * through the module's plugin config and the data dictionary into HQL queries for parent
 * categories and items. Each node value it emits, such as "id;className;checkType", comes back as
 * parentId when that node is expanded.
 */
package com.selnotix.kmss.tic.core.inoutdata.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.tic.core.common.service.ITicCoreTransSettService;
import com.selnotix.kmss.tic.core.inoutdata.plugin.TicCoreInoutdataModulePlugin;
import com.selnotix.kmss.tic.core.inoutdata.service.ITicCoreInoutdataCategoryService;
import com.selnotix.kmss.tic.core.mapping.plugins.TicCoreMappingIntegrationPlugins;
import com.selnotix.kmss.tic.core.util.TicCoreUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class TicCoreInoutdataBean implements IXMLDataBean {

  private static Logger logger =
      Logger.getLogger(TicCoreInoutdataBean.class);
  
  /**
   * Dictionary property that marks versioned models; when a model has it, only rows with it set to
   * 1 are listed.
   */
  private static final String DOC_ISNEWVERSION = "docIsNewVersion";
  
  /**
   * Property used to filter rows by the requested module type, applied only when a model declares
   * it.
   */
  private static final String FD_APP_TYPE = "fdAppType";

  private ITicCoreInoutdataCategoryService ticCoreInoutdataCategoryService;
  /**
   * Looked up from the Spring context when this bean is constructed, so that service must already
   * be defined by then.
   */
  private ITicCoreTransSettService ticCoreTransSettService = (ITicCoreTransSettService) SpringBeanUtil
              .getBean("ticCoreTransSettService");
  public void setTicCoreInoutdataCategoryService(ITicCoreInoutdataCategoryService ticCoreInoutdataCategoryService) {
    this.ticCoreInoutdataCategoryService = ticCoreInoutdataCategoryService;
  }

  @SuppressWarnings("rawtypes")
  @Override
  public List getDataList(RequestContext requestInfo) throws Exception {
    String parentId = requestInfo.getParameter("parentId");
    String moduleType = requestInfo.getParameter("moduleType");
    List<Map<String,Object>> rtnList = new ArrayList<Map<String,Object>>();
    List<Map<String,String>> mapListPlugin = TicCoreInoutdataModulePlugin.getConfigs();
    //点击的是最顶级的节点
    if (StringUtil.isNull(parentId)) {
      for (Map<String,String> pluginMap : mapListPlugin) {
        if(moduleType.equals(pluginMap.get(TicCoreInoutdataModulePlugin.moduleType))
            &&(pluginMap.get(TicCoreInoutdataModulePlugin.moduleKey).indexOf("formFlowMapping") != -1
            || TicCoreUtil.isExists(pluginMap.get(TicCoreInoutdataModulePlugin.springName))) ){
          Map<String,Object> map = new HashMap<String,Object>();
          map.put("text", pluginMap.get(TicCoreInoutdataModulePlugin.messageKey));
          map.put("value", pluginMap.get(TicCoreInoutdataModulePlugin.moduleKey));
          map.put("nodeType", "CATEGORY");
          rtnList.add(map);
        }
      }
      if (logger.isDebugEnabled()) {
        logger.debug("rtnList="+rtnList);
      }
      return rtnList;
    }
    String checkType = requestInfo.getParameter("type");
    // Without an explicit type, the third segment of a composite id is used, otherwise the whole
    // id. For example "abc;com.x.Main;ticSoapMain" gives ticSoapMain, while a top-level module key
    // such as ticSoapMain gives itself.
    if (StringUtil.isNull(checkType)) {
      if (parentId.indexOf(";") != -1) {
        checkType = parentId.split(";")[2];
      }else {
        checkType = parentId;
      }
    }
    //判断流程的节点,不需要移除第一级的分类
    if ("formFlowMappingChild".equals(checkType) || ("formFlowMapping_"+moduleType).equals(checkType)) {
      if (("formFlowMapping_"+moduleType).equals(checkType)) {
        // For the form-flow root of this module type (for moduleType "1", checkType
        // formFlowMapping_1) the id is replaced with a fixed one whose fourth segment is 1, so the
        // global category branch runs.
        parentId = "notExport;com.selnotix.kmss.km.review.model.KmReviewTemplate;formFlowMappingChild;1";
      }
      // authType 00 requests categories the user may create in, per the category service contract.
      String authType = "00";
      String isGetTemplate = "2";
      String showType = "0";
      // From here parentId needs at least four segments: the model class in the second, the
      // category kind in the fourth (0 for simple, otherwise global), and an optional fifth that
      // overrides the model name.
      String[] parentIdaArr = parentId.split(";");
      String cateType = parentIdaArr[3];
      String modelName = parentIdaArr[1];
      if (parentIdaArr.length > 4) {
        modelName = parentIdaArr[4];
      }
      if ("0".equals(cateType)) {
        //简单分类
        List<Map<String, Object>> simpleList = ticCoreInoutdataCategoryService.getSimpleCategoryList(parentId, modelName, authType);
        rtnList.addAll(simpleList);
      }else {
        //全局分类
        List<Map<String, Object>> globalList = ticCoreInoutdataCategoryService.getGlobalCategoryList(parentId, modelName,authType,isGetTemplate,showType);
        rtnList.addAll(globalList);
      }
      
      if (logger.isDebugEnabled()) {
        logger.debug("rtnList="+rtnList);
      }
      return rtnList;
    }
    //再次点击的null;xxxx;xxxx
    if (parentId.split(";").length == 3) {
      String[] parentIds = parentId.split(";");
      //根据函数的ID,过滤显示
      if ("com.selnotix.kmss.tic.soap.connector.model.TicSoapMain".equals(parentIds[1])
          || "com.selnotix.kmss.tic.sap.connector.model.TicSapRfcSetting".equals(parentIds[1])
          || "com.selnotix.kmss.tic.jdbc.model.TicJdbcDataSet".equals(parentIds[1])
          || "com.selnotix.kmss.tic.rest.connector.model.TicRestMain".equals(parentIds[1])) {
        // Lists the transaction settings of that function for the module type as entries with
        // isAutoFetch 0, and returns without the generic lookup.
        HQLInfo hqlInfo = new HQLInfo();
        StringBuilder whereBlock = new StringBuilder();
        String tableName = "ticCoreTransSett";
        whereBlock.append(tableName + ".fdFuncBaseId = :funcId ");
        hqlInfo.setParameter("funcId", parentIds[0]);
        whereBlock.append(" and " + tableName + "." + FD_APP_TYPE + " = :fdAppType ");
        hqlInfo.setParameter("fdAppType", moduleType);
        hqlInfo.setWhereBlock(whereBlock.toString());
        hqlInfo.setSelectBlock(tableName+".fdId,"+tableName+"."+"fdName ");
        List<Object[]> objList = ticCoreTransSettService.findValue(hqlInfo);
        
        String className = "com.selnotix.kmss.tic.core.common.model.TicCoreTransSett";
        for (Object[] objs : objList) {
          Map<String, Object> map = new HashMap<String, Object>();
          map.put("text", objs[1]);
          map.put("value", objs[0]+";"+className+";"+checkType);
          map.put("isAutoFetch", "0");
          rtnList.add(map);
        }
        return rtnList;
      }
      // For a data source node, the data sets bound to it through fdDataSource are listed with
      // isAutoFetch 1. Other three-part ids fall through to the generic path.
      if ("com.selnotix.kmss.component.dbop.model.CompDbcp".equals(parentIds[1])) {
        HQLInfo hqlInfo = new HQLInfo();
        StringBuilder whereBlock = new StringBuilder();
        String tableName = "ticJdbcDataSet";
        whereBlock.append(tableName + ".fdDataSource = :fdDataSource ");
        hqlInfo.setParameter("fdDataSource", parentIds[0]);
        whereBlock.append(" and " + tableName + "." + FD_APP_TYPE + " = :fdAppType ");
        hqlInfo.setParameter("fdAppType", moduleType);
        hqlInfo.setWhereBlock(whereBlock.toString());
        hqlInfo.setSelectBlock(tableName+".fdId,"+tableName+"."+"fdName ");
        IBaseService ticJdbcDataSetService = (IBaseService) SpringBeanUtil.getBean("ticJdbcDataSetService");
        List<Object[]> objList = ticJdbcDataSetService.findValue(hqlInfo);
        
        String className = "com.selnotix.kmss.tic.jdbc.model.TicJdbcDataSet";
        for (Object[] objs : objList) {
          Map<String, Object> map = new HashMap<String, Object>();
          map.put("text", objs[1]);
          map.put("value", objs[0]+";"+className+";"+checkType);
          map.put("isAutoFetch", "1");
          rtnList.add(map);
        }
        return rtnList;
      }
    }
    
    HQLInfo parentHqlInfo = new HQLInfo();
    HQLInfo hqlInfo = new HQLInfo();
    StringBuilder whereBlockCate = new StringBuilder();
    StringBuilder whereBlock = new StringBuilder();
    String fdAppTypeParent = "";
    String fdAppType = "";
    
    
    // On the generic path checkType must name a registered module of this type, or pluginMap is
    // null and the next line fails.
    Map<String,String> pluginMap = 
        TicCoreInoutdataModulePlugin.getConfigByKey(checkType,moduleType); 
    IBaseService baseService = (IBaseService)SpringBeanUtil.getBean(pluginMap.get(TicCoreInoutdataModulePlugin.springName));
    
    String className = baseService.getModelName();
    SysDataDict dataDict = SysDataDict.getInstance();

    //判断类的字段
    SysDictModel dictModel = dataDict.getModel(className);
    Map<String, SysDictCommonProperty> proMap= dictModel.getPropertyMap();
    SysDictCommonProperty newVersionPro = proMap.get(DOC_ISNEWVERSION
    		);
    
    // The fdAppType filter is added only if the model, or a model up its hbmParent chain, declares
    // the field.
    if(isField(className, proMap, FD_APP_TYPE)){
      fdAppType = moduleType;
    }
    
    String parentRelation = pluginMap.get(TicCoreInoutdataModulePlugin.parentRelation);
    String selfRelation = "";
    String parentTableName = "";
    String parentSpringName = "";
    String parentClassName = "";
    
    
    if (StringUtil.isNotNull(parentRelation)) {
      SysDictModel parentDictModel = null;
      // A data set's link to its data source is mapped by name to the data-source model here. For
      // other modules the parent class is the dictionary type of the parentRelation property.
      if ("fdDataSource".equals(parentRelation) && "com.selnotix.kmss.tic.jdbc.model.TicJdbcDataSet".equals(className)) {
        parentClassName = "com.selnotix.kmss.component.dbop.model.CompDbcp";
      }else {
        SysDictCommonProperty dictPro = proMap.get(parentRelation);
        parentClassName = dictPro.getType();
      }
      parentDictModel = dataDict.getModel(parentClassName);
      parentSpringName = parentDictModel.getServiceBean();
      List<SysDictCommonProperty> ProList = parentDictModel.getPropertyList();
      if(isField(parentClassName, parentDictModel.getPropertyMap(), FD_APP_TYPE)){
        fdAppTypeParent = moduleType;
      }
      // selfRelation ends up as the last property of the parent model whose type is the parent
      // model itself, which is how nested categories are found; it stays empty if there is none.
      for (SysDictCommonProperty pro : ProList) {
        String varType = pro.getType();
          if(varType.equals(parentClassName)){
              selfRelation = pro.getName();
          }
      }
      if (StringUtil.isNotNull(parentClassName)) {
        parentTableName = ModelUtil.getModelTableName(parentClassName);
      }
    }
    String tableName = ModelUtil.getModelTableName(className);
    String showName = pluginMap.get(TicCoreInoutdataModulePlugin.showName);  
    String parentShowName = pluginMap.get(TicCoreInoutdataModulePlugin.parentShowName);   
    
    // When parentId still equals checkType, the module's top level was expanded, so only root
    // categories (self link null) and items without a category are selected. Otherwise the first
    // segment of parentId is the category fdId to filter on.
    if (String.valueOf(checkType).equals(parentId)) {
      if (StringUtil.isNotNull(selfRelation)) {
        if (whereBlockCate.length() > 0) {
          whereBlockCate.append(" and ");
        }
        whereBlockCate.append(parentTableName+"."+selfRelation+" is null ");
      }
      if (StringUtil.isNotNull(parentRelation)) {
        whereBlock.append(tableName+"."+parentRelation+" is null ");
        if(newVersionPro != null){
          whereBlock = new StringBuilder(StringUtil.linkString(whereBlock.toString(), " and ", 
                  tableName+"."+DOC_ISNEWVERSION+" = 1"));
        }
        
      }
    }else {
      parentId = parentId.split(";")[0];
      if (StringUtil.isNotNull(selfRelation)) {
        whereBlockCate.append(parentTableName+"."+selfRelation+".fdId = :parentId");
        parentHqlInfo.setParameter("parentId", parentId);
      }
      if (StringUtil.isNotNull(parentRelation)) {
        whereBlock.append(tableName+"."+parentRelation+".fdId = :parentId ");
        hqlInfo.setParameter("parentId", parentId);
        if(newVersionPro != null){
          whereBlock = new StringBuilder(StringUtil.linkString(whereBlock.toString(), " and ", 
                  tableName+"."+DOC_ISNEWVERSION+" = 1"));
        }
      }
    }

    // Runs only when a parent relation was resolved to a dictionary model with a service bean.
    if (StringUtil.isNotNull(parentSpringName)) {
      IBaseService parentBaseService = (IBaseService)SpringBeanUtil.getBean(parentSpringName);
      if (StringUtil.isNotNull(fdAppTypeParent)) {
        if (whereBlockCate.length() > 0) {
          whereBlockCate.append(" and ");
        }
        whereBlockCate.append(parentTableName+"."+FD_APP_TYPE+" = :fdAppType ");
        parentHqlInfo.setParameter("fdAppType", fdAppTypeParent);
      }
      
        parentHqlInfo.setWhereBlock(whereBlockCate.toString());
        parentHqlInfo.setSelectBlock(parentTableName+".fdId,"+parentTableName+"."+parentShowName);
        List<Object[]> parentObjList = parentBaseService.findValue(parentHqlInfo);
        // The category query always runs, but its rows become nodes only at the top level or when
        // categories nest. For example, expanding a category of a model without a self link lists
        // items alone.
        if (String.valueOf(checkType).equals(parentId) || StringUtil.isNotNull(selfRelation)) {
          for (Object[] objs : parentObjList) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("text", objs[1]);
            // Category values carry the parent class, so expanding one either reaches the
            // data-source branch above or takes the fdId branch of the generic path.
            map.put("value", objs[0]+";"+parentClassName+";"+checkType);
            map.put("nodeType", "CATEGORY");
            rtnList.add(map);
          }
        } 
    }
    
    
    
    // Item rows are filtered by module type last, after the parent condition.
    if (StringUtil.isNotNull(fdAppType)) {
      if (whereBlock.length() > 0) {
        whereBlock.append(" and ");
      }
      whereBlock.append(tableName+"."+FD_APP_TYPE+" = :fdAppType ");
      hqlInfo.setParameter("fdAppType", fdAppType);
    }
    
    hqlInfo.setWhereBlock(whereBlock.toString());
    hqlInfo.setSelectBlock(tableName+".fdId,"+tableName+"."+showName);
    List<Object[]> objList = baseService.findValue(hqlInfo);

    boolean funcFlag = false;
    // Items of the four connector tables are marked isAutoFetch 1. Their value starts with the
    // item fdId, so expanding one reaches the three-part branch above.
    if ("ticSoapMain".equals(tableName) || "ticSapRfcSetting".equals(tableName)
        || "ticJdbcDataSet".equals(tableName) || "ticRestMain".equals(tableName)) {
      funcFlag = true;
    }
    for (Object[] objs : objList) {
      Map<String, Object> map = new HashMap<String, Object>();
      map.put("text", objs[1]);
      map.put("value", objs[0]+";"+className+";"+checkType);
      map.put("isAutoFetch", funcFlag ? "1" : "0");
      rtnList.add(map);
      
    }   
    if (logger.isDebugEnabled()) {
      logger.debug("rtnList="+rtnList);
    }
   
    return rtnList;
  }

  
  /**
   * 根据类型获取简单名称,以逗号隔开
   * @param type
   * @return
   */
  private String type2SimpleName(String type) {
    if (StringUtil.isNull(type)) {
      return "";
    }
    String[] typeArray = type.split(";");
    StringBuffer buf = new StringBuffer();
    for (String str : typeArray) {
      Map<String, String> mapInfo = TicCoreMappingIntegrationPlugins.getConfigByType(str);
      if (mapInfo != null) {
        String preKey = mapInfo.get("integrationKey");
        if (StringUtil.isNotNull(preKey)) {
          if (buf.length() > 0) {
            buf.append(",");
          }
          buf.append(preKey);
        }
      }
    }
    return buf.toString();
  }
  /**
   * 判断类中是否有该字段
   * @param className
   * @param proMap
   * @param fieldName
   * @return
   */
  private static boolean isField(String className, 
          Map<String, SysDictCommonProperty> proMap,String fieldName) {
      boolean flag = false;
      if (StringUtil.isNotNull(fieldName) && proMap != null) {
          if(proMap.containsKey(fieldName)){
              return true;
          }
          SysDictCommonProperty p = 
                  proMap.get("hbmParent");
          if (p != null) {
              SysDataDict dataDict = SysDataDict.getInstance();
              String parentClassName = p.getType();
              if (parentClassName != null
                      && !parentClassName.equals(className)) {
                  SysDictModel parentDictModel = dataDict.getModel(parentClassName);
                  return isField(parentClassName,parentDictModel.getPropertyMap(),fieldName);
              }
          }
          
      }
      return flag;
      
  }
}
