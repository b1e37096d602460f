/*
 * Builds the nodes of a tree for picking an authorization scope, one level per request: modules,
 * then categories, then templates. getDataList walks every configured flow definition and drops
 * those without a template model. It keeps only modules named in the admin scope setting (on top
 * requests) and modules that already have UserAuthorizeScope records, and it skips duplicates. A
 * top request gets one node per module. A request carrying moduleKey expands only that module into
 * child categories (full or simple) and templates. Each node's beanName holds the query that loads
 * the next level, and value holds query-string fragments for the chosen scope. Spring must inject
 * the application context and both services through the setters before getDataList runs, because
 * template and category services are looked up by bean name at request time.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.category.service.SysCatetoryTreeAuthCheck;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpmext.authorize.model.UserAuthorizeScope;
import com.selnotix.kmss.sys.lbpmext.authorize.service.IUserAuthorizeScopeService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault;
import com.selnotix.kmss.sys.simplecategory.interfaces.SimpleCategoryUtil;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.comparator.ModuleComparator;

public class UserAuthorizeScopeTreeServiceImp implements IXMLDataBean,
    ApplicationContextAware {


  /**
   * Used to look up a template model's service bean by the name given in the data dictionary.
   */
  private ApplicationContext applicationContext;

  /**
   * Queries full (non-simple) categories by parent, and loads the current category when templates
   * are listed.
   */
  private ISysCategoryMainService sysCategoryMainService;
  /**
   * Supplies the existing scope records whose model names limit which modules appear.
   */
  private IUserAuthorizeScopeService userAuthorizeScopeService;
  private static Log logger = LogFactory
      .getLog(LbpmAuthorizeScopeTreeServiceImp.class);

  /**
   * Returns one level of tree nodes as maps with text, value and beanName keys (plus showText and
   * nodeType on some levels). The request parameters top, moduleKey, categoryId and authType pick
   * the level.
   */
  @Override
  public List<Map<String, String>> getDataList(RequestContext xmlContext)
      throws Exception {
    // Set only when module-level nodes are added, so only the top level is re-sorted at the end.
    boolean pinYinSort = false;
    List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
    List<SysCfgFlowDef> allFlowDef = SysConfigs.getInstance().getAllFlowDef();

    String top = xmlContext.getParameter("top");
    String moduleKey = xmlContext.getParameter("moduleKey");

    // Remembers each validateKey already emitted so a module or module/template pair yields at
    // most one node per request.
    Map<String, String> moduleValidateMap = new HashMap<String, String>();

    // Only the model name is set, so every UserAuthorizeScope record is loaded.
    HQLInfo userAuthorizeInfo = new HQLInfo();
    userAuthorizeInfo.setModelName(UserAuthorizeScope.class.getName());

    List<UserAuthorizeScope> userAuthorizeScopeList = userAuthorizeScopeService
        .findList(userAuthorizeInfo);
    List<String> modeNameList = new ArrayList<String>();

    // Collects the distinct fdModelName values. If there are no records the list stays empty and
    // the module filter below is not applied.
    if (CollectionUtils.isNotEmpty(userAuthorizeScopeList)) {
      for (int i = 0; i < userAuthorizeScopeList.size(); i++) {
        if (!modeNameList.contains(userAuthorizeScopeList.get(i).getFdModelName())) {
          modeNameList.add(userAuthorizeScopeList.get(i).getFdModelName());
        }
      }
    }

    // Stays null unless top is set and both the configured scope ids and names are non-empty. Null
    // means no admin scope filter.
    List scopeIdList = null;
    if (StringUtil.isNotNull(top)) {
      LbpmSettingDefault defaultInfo = new LbpmSettingDefault();
      String lbpmAuthorizeModuleScopeIds = defaultInfo.getLbpmAuthorizeModuleScopeIds();
      String lbpmAuthorizeModuleScopeNames = defaultInfo.getLbpmAuthorizeModuleScopeNames();

      if (StringUtil.isNotNull(lbpmAuthorizeModuleScopeIds) && StringUtil.isNotNull(lbpmAuthorizeModuleScopeNames)) {
        // For example, a setting of "modA;modB" gives the list [modA, modB], which is matched
        // against each flow definition's model name.
        String[] scopeIdArr = lbpmAuthorizeModuleScopeIds.split(";");
        scopeIdList = Arrays.asList(scopeIdArr);
      }

    }

    for (int defIndex = 0; defIndex < allFlowDef.size(); defIndex++) {
      SysCfgFlowDef sysCfgFlowDef = allFlowDef.get(defIndex);
      String moduleMessages = sysCfgFlowDef.getModuleMessageKey();
      String moduleMessage = null;
      if (StringUtil.isNotNull(moduleMessages)) {
        // Resolves the message key to display text. moduleMessage stays null when the definition
        // has no key.
        moduleMessage = ResourceUtil.getString(moduleMessages);
      }

      // 没有模板模型的流程定义跳过
      if (StringUtil.isNull(sysCfgFlowDef.getTemplateModelName())) {
        continue;
      }

      //判断是否在管理员配置的授权模块范围内
      // 1.只在请求一级目录且配置了范围时判断
      // 2.不在范围内则跳过
      if (StringUtil.isNotNull(top)) {
        if (scopeIdList != null) {
          if (!scopeIdList.contains(sysCfgFlowDef.getModelName())) {
            continue;
          }
        }
      }

      // 已有授权范围记录时，只保留其中的模块
      if (CollectionUtils.isNotEmpty(modeNameList)) {
        if (!modeNameList.contains(sysCfgFlowDef.getModelName())) {
          continue;
        }
      }

      // On top requests the key is the message key alone, so definitions sharing one key give a
      // single module node. Otherwise the template model name is appended: key "k" with templates
      // A and B gives "kA" and "kB", both kept.
      String validateKey = StringUtil.isNotNull(top) ? moduleMessages : moduleMessages + sysCfgFlowDef.getTemplateModelName();
      if (moduleValidateMap.containsKey(validateKey)) {
        // 若一级目录已经存在，不再加入列表中
        continue;
      } else {
        moduleValidateMap.put(validateKey, moduleMessage);
      }

      // 只返回一级目录，后续二级目录请求此service
      if (StringUtil.isNotNull(top)
          && StringUtil.isNotNull(moduleMessage)) {
        Map<String, String> moduleMap = new HashMap<String, String>();
        moduleMap.put("text", moduleMessage);
        moduleMap.put("showText", moduleMessage);
        // For example, model M with text "HR" gives "&modelName=M&showText=" followed by the
        // escaped "HR".
        moduleMap.put(
            "value",
            "&modelName=" + sysCfgFlowDef.getModelName()
                + "&showText="
                + StringUtil.escape(moduleMessage));
        // 后续二级目录请求此service
        moduleMap.put(
            "beanName",
            "lbpmAuthorizeScopeTreeService&moduleKey="
                + sysCfgFlowDef
                    .getModuleMessageKey());
        rtnList.add(moduleMap);
        pinYinSort = true;

        continue;
      }

      // Only the definition whose message key equals the requested moduleKey is expanded. Every
      // other definition adds nothing on a non-top request.
      if (StringUtil.isNotNull(moduleKey)
          && moduleKey.equals(sysCfgFlowDef.getModuleMessageKey())) {
        // Template models implementing ISysSimpleCategoryModel use the simple-category branch. All
        // others use sysCategoryMain categories filtered by template model name.
        if (isSimpleCategory(sysCfgFlowDef.getTemplateModelName())) {
          addSimpleCategoryTreeInfo(rtnList, sysCfgFlowDef, xmlContext, moduleMessage);
        } else {
          String categoryId = xmlContext.getParameter("categoryId");
          String modelName = sysCfgFlowDef.getTemplateModelName();
          SysCatetoryTreeAuthCheck sysCatetoryTreeAuthCheck = new SysCatetoryTreeAuthCheck(
              xmlContext.getParameter("authType"));
          sysCatetoryTreeAuthCheck.setFilterUrl("sys_category_main/sysCategoryMain.do");
          HQLInfo hqlInfo = new HQLInfo();
          hqlInfo.setOrderBy("sysCategoryMain.fdOrder");
          StringBuffer whereString = new StringBuffer(
              "sysCategoryMain.fdModelName=:modelname");
          hqlInfo.setParameter("modelname", modelName);
          // With no categoryId the root categories (no parent) are listed. Otherwise the direct
          // children of categoryId are listed, ordered by fdOrder.
          if (StringUtil.isNull(categoryId)) {
            whereString
                .append(" and sysCategoryMain.hbmParent is null");
          } else {
            whereString
                .append(" and sysCategoryMain.hbmParent.fdId=:categoryId");
            hqlInfo.setParameter("categoryId", categoryId);
          }
          hqlInfo.setWhereBlock(whereString.toString());
          if (logger.isDebugEnabled()) {
            logger.debug("搜索类别信息：" + whereString.toString());
          }
          // Each result is cast to SysCategoryMain, so the query must return whole category
          // entities.
          List<?> categoriesList = sysCategoryMainService.findValue(hqlInfo);
          for (int i = 0; i < categoriesList.size(); i++) {
            SysCategoryMain sysCategoryMain = (SysCategoryMain) categoriesList
                .get(i);
            // checkAuth is run for each category before its flags are read. isShowInfo decides
            // whether the node appears at all, and isShowValue decides whether it gets a beanName
            // and can be expanded.
            sysCatetoryTreeAuthCheck.checkAuth(sysCategoryMain.getFdId());
            if (sysCatetoryTreeAuthCheck.isShowInfo()) {
              Map<String, String> node = new HashMap<String, String>();
              node.put("text", sysCategoryMain.getFdName());
              if (sysCatetoryTreeAuthCheck.isShowValue()) {
                // Child-level requests are always sent with authType "00", whatever authType this
                // request carried.
                node.put("beanName",
                    "lbpmAuthorizeScopeTreeService&moduleKey="
                        + sysCfgFlowDef
                            .getModuleMessageKey()
                        + "&authType=" + "00" +
                        "&categoryId="
                        + sysCategoryMain
                            .getFdId());
              }
              // The showText path comes from getShowText. For example, module "HR" and category
              // "Leave" under "Forms" give "HR/Forms/Leave" before escaping.
              node.put(
                  "value",
                  "&categoryId="
                      + sysCategoryMain.getFdId()
                      + "&categoryName="
                      + StringUtil.escape(sysCategoryMain
                          .getFdName())
                      + "&modelName="
                      + sysCfgFlowDef.getModelName()
                      + "&moduleName="
                      + moduleMessage
                      + "&showText="
                      + StringUtil.escape(moduleMessage + "/"
                          + getShowText(sysCategoryMain)));
              rtnList.add(node);
            }
          }
          // When a category is being expanded, its templates are appended after its child
          // categories in the same response.
          if (StringUtil.isNotNull(categoryId)) {
            SysCategoryMain sysCategoryMain = (SysCategoryMain) sysCategoryMainService
                .findByPrimaryKey(categoryId);
            SysDictModel dict = SysDataDict.getInstance().getModel(
                sysCfgFlowDef.getTemplateModelName());
            IBaseService baseService = (IBaseService) applicationContext
                .getBean(dict.getServiceBean());
            hqlInfo = new HQLInfo();
            // The template model's docCategory property path is compared with the category id to
            // select templates filed under this category.
            String whereBlock = getModelProperty(baseService, "docCategory")
                + "=:categoryId";
            hqlInfo.setWhereBlock(whereBlock);
            hqlInfo.setParameter("categoryId", categoryId);
            List<?> templateList = baseService.findList(hqlInfo);
            if (templateList != null && !templateList.isEmpty()) {
              for (int i = 0; i < templateList.size(); i++) {
                IBaseModel template = (IBaseModel) templateList.get(i);
                Object fdIsAvailable = PropertyUtils.getSimpleProperty(
                    template, "fdIsAvailable");
                // A template is kept when fdIsAvailable is null or its text parses as true. For
                // example, "false" or "0" excludes it.
                if (fdIsAvailable == null
                    || Boolean.parseBoolean(fdIsAvailable.toString())) {
                  // Only IBaseTemplateModel results become nodes, because the name and id are read
                  // through that interface.
                  if (template instanceof IBaseTemplateModel) {
                    IBaseTemplateModel templateModel = (IBaseTemplateModel) template;
                    Map<String, String> templateMap = new HashMap<String, String>();
                    templateMap.put("text", templateModel.getFdName());
                    templateMap
                        .put("value",
                            "&categoryId="
                                + categoryId
                                + "&categoryName="
                                + StringUtil
                                    .escape(sysCategoryMain.getFdName())
                                + "&modelName="
                                + sysCfgFlowDef.getModelName()
                                + "&moduleName="
                                + moduleMessage
                                + "&templateId="
                                + templateModel.getFdId()
                                + "&templateName="
                                + StringUtil.escape(templateModel
                                    .getFdName())
                                + "&showText="
                                + StringUtil.escape(moduleMessage + "/"
                                    + getShowText(sysCategoryMain) + "/"
                                    + templateModel.getFdName()));
                    // The beanName carries no parameters, so a template is the last level.
                    templateMap.put("beanName",
                        "lbpmAuthorizeScopeTreeService");
                    rtnList.add(templateMap);
                  }
                }
              }
            }
          }
          // Probes whether the template model has a docCategory property. An exception from
          // getModelProperty is taken to mean the module has no category tree.
          Boolean checkDeployCategoryModule = true;
          SysDictModel dict = SysDataDict.getInstance().getModel(sysCfgFlowDef.getTemplateModelName());
          IBaseService baseService = (IBaseService) applicationContext
              .getBean(dict.getServiceBean());
          try {
            getModelProperty(baseService, "docCategory");
          } catch (Exception e) {
            checkDeployCategoryModule = false;
          }
          // Without categories, every template of the module is listed flat under the module. For
          // models that do have docCategory, this block adds nothing.
          if (!checkDeployCategoryModule) {
            // 获取所有业务模板
            hqlInfo = new HQLInfo();
            // The empty HQLInfo has no where block, so all templates of the service's model are
            // returned.
            List<?> templateList = baseService.findList(hqlInfo);
            if (templateList != null && !templateList.isEmpty()) {
              for (int i = 0; i < templateList.size(); i++) {
                IBaseModel template = (IBaseModel) templateList.get(i);
                if (template instanceof IBaseTemplateModel) {
                  IBaseTemplateModel templateModel = (IBaseTemplateModel) template;
                  Map<String, String> templateMap = new HashMap<String, String>();
                  templateMap.put("text", templateModel.getFdName());
                  templateMap.put(
                      "value",
                      "&modelName=" + sysCfgFlowDef.getModelName()
                          + "&moduleName=" + moduleMessage + "&templateId="
                          + templateModel.getFdId() + "&templateName="
                          + StringUtil.escape(templateModel.getFdName()) + "&showText="
                          + StringUtil.escape(moduleMessage + "/"
                          + templateModel.getFdName()));
                  templateMap.put("beanName", "lbpmAuthorizeScopeTreeService");
                  rtnList.add(templateMap);
                }
              }
            }

          }
        }
      }
    }
    // ModuleComparator orders the module nodes. Category and template levels keep their query
    // order.
    if (pinYinSort) {
      Collections.sort(rtnList, ModuleComparator.INSTANCE);
    }
    return rtnList;
  }

  /**
   * Prepends each ancestor's name until a category without a parent is reached. For example, Leave
   * under Forms under Admin gives "Admin/Forms/Leave".
   */
  private String getShowText(SysCategoryMain sysCategoryMain) {
    String rtnVal = sysCategoryMain.getFdName();
    SysCategoryMain parentCategory = (SysCategoryMain) sysCategoryMain
        .getHbmParent();
    while (parentCategory != null) {
      rtnVal = parentCategory.getFdName() + "/" + rtnVal;
      parentCategory = (SysCategoryMain) parentCategory
          .getHbmParent();
    }
    return rtnVal;
  }

  /**
   * Called by Spring. getDataList and findSimpleCategoryList use this context for every template
   * service lookup.
   */
  @Override
  public void setApplicationContext(ApplicationContext applicationContext) {
    this.applicationContext = applicationContext;
  }

  public void setSysCategoryMainService(
      ISysCategoryMainService sysCategoryMainService) {
    this.sysCategoryMainService = sysCategoryMainService;
  }

  public IUserAuthorizeScopeService getUserAuthorizeScopeService() {
    return userAuthorizeScopeService;
  }

  public void setUserAuthorizeScopeService(IUserAuthorizeScopeService userAuthorizeScopeService) {
    this.userAuthorizeScopeService = userAuthorizeScopeService;
  }

  /**
   * Returns element 0 of HQLUtil's formatted property array as the HQL path. getDataList relies on
   * it throwing when the model lacks the property.
   */
  private String getModelProperty(IBaseService baseService, String property) {
    return HQLUtil.formatPropertyWithJoin(baseService.getModelName(), property)[0];
  }

  /**
   * The template model name is loaded as a class. When the class cannot be found, the error is
   * logged and false is returned, so the full-category branch is used instead.
   */
  private boolean isSimpleCategory(String modelName) {
    try {
      Class<?> clazz = ClassUtils.forName(modelName);
      return ISysSimpleCategoryModel.class.isAssignableFrom(clazz);
    } catch (ClassNotFoundException e) {
      logger.error("加载Class '" + modelName + "' 出现错误：", e);
      return false;
    }
  }

  /**
   * Loads one level of simple categories, runs the auth check on each, and adds a node for each
   * category whose isShowInfo is true. A null authType parameter is replaced by an empty string.
   */
  @SuppressWarnings("rawtypes")
  private void addSimpleCategoryTreeInfo(List<Map<String, String>> rtnList,
                                         SysCfgFlowDef sysCfgFlowDef, RequestContext xmlContext, String moduleMessage)
      throws Exception {
    SysDictModel dict = SysDataDict.getInstance().getModel(sysCfgFlowDef.getTemplateModelName());
    List<?> list = findSimpleCategoryList(dict, xmlContext);
    if (list != null && !list.isEmpty()) {
      if (logger.isDebugEnabled()) {
        logger.debug("找到 " + list.size() + " 个简单分类");
      }
      String authType = xmlContext.getParameter("authType");
      authType = authType != null ? authType : "";

      SysCatetoryTreeAuthCheck authCheck = new SysCatetoryTreeAuthCheck(authType);
      authCheck.setBaseUrl("");
      // The filter URL is the dictionary URL cut before its '?'. For example,
      // "/x/y.do?method=list" becomes "/x/y.do", so the URL is expected to contain '?'.
      authCheck
          .setFilterUrl(dict.getUrl().substring(0, dict.getUrl().indexOf("?")));

      for (int i = 0; i < list.size(); i++) {
        ISysSimpleCategoryModel category = (ISysSimpleCategoryModel) list.get(i);
        authCheck.checkAuth(category.getFdId());
        if (authCheck.isShowInfo()) {
          addSimpleCategoryToNodes(rtnList, category, sysCfgFlowDef,
              moduleMessage, authType);
        }
      }
    } else {
      if (logger.isDebugEnabled()) {
        logger.debug("未找到任何简单分类");
      }
    }
  }

  /**
   * Picks the level by categoryId: the children of that id, or the roots when it is absent,
   * ordered by fdOrder. A missing service bean name, a null bean or a null result each give an
   * empty list.
   */
  private List<?> findSimpleCategoryList(SysDictModel dict,
                                         RequestContext xmlContext) throws Exception {
    String categoryId = xmlContext.getParameter("categoryId");
    // Without a configured service bean there is nothing to query, so an empty list is returned
    // after logging.
    if (StringUtil.isNull(dict.getServiceBean())) {
      logger.error("模型 '" + dict.getModelName() + "' 未配置 ServiceBean !");
      return Collections.emptyList();
    }
    IBaseService baseService = (IBaseService) applicationContext
        .getBean(dict.getServiceBean());
    if (baseService == null) {
      logger.error("模型 '" + dict.getModelName() + "' 所配置 ServiceBean = '"
          + dict.getServiceBean() + "' 在 Spring 找不到！");
      return Collections.emptyList();
    }
    HQLInfo info = new HQLInfo();
    if (StringUtil.isNotNull(categoryId)) {
      info.setWhereBlock(" hbmParent.fdId = :categoryId");
      info.setParameter("categoryId", categoryId);
    } else {
      info.setWhereBlock(" hbmParent.fdId is null");
    }
    info.setOrderBy("fdOrder");
    if (logger.isDebugEnabled()) {
      logger.debug("查询简单分类：'" + dict.getModelName() + "' where "
          + info.getWhereBlock());
    }
    List<?> list = baseService.findList(info);
    if (list == null) {
      return Collections.emptyList();
    } else {
      return list;
    }
  }

  /**
   * Builds one category node. Its beanName passes on the request's authType and the category id so
   * the next level lists children. showText is the module text plus SimpleCategoryUtil's path
   * name.
   */
  private void addSimpleCategoryToNodes(List<Map<String, String>> rtnList,
                                        ISysSimpleCategoryModel category, SysCfgFlowDef sysCfgFlowDef,
                                        String moduleMessage, String authType) {
    Map<String, String> node = new HashMap<String, String>();
    node.put("text", category.getFdName());
    node.put("value", "&categoryId=" + category.getFdId()
        + "&categoryName=" + StringUtil.escape(category.getFdName())
        + "&modelName=" + sysCfgFlowDef.getModelName() + "&moduleName="
        + moduleMessage + "&showText="
        + StringUtil.escape(moduleMessage + "/"
        + SimpleCategoryUtil.getCategoryPathName(category)));
    node.put("beanName", "lbpmAuthorizeScopeTreeService"
        + "&moduleKey="
        + sysCfgFlowDef.getModuleMessageKey()
        + "&authType=" + authType + "&categoryId=" + category.getFdId());
    // The nodeType marks simple-category nodes. Nodes built elsewhere in this class carry no
    // nodeType.
    node.put("nodeType", "CATEGORY");
    rtnList.add(node);
  }

}
