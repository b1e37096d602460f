/*
 * Serves the web requests for modeling applications: card and navigation JSON for the portal, the
 * lifecycle operations (add, edit, publish, start, stop, delete), relation listings and license
 * activation from uploaded files. Most handlers hand the work to the application service from
 * getServiceImp, store the result under the request attribute "lui-source" and forward to the
 * mapping of that name. The activation and export handlers, and the isUnique check, write to the
 * response themselves. Several handlers catch errors into KmssMessages and forward to "failure".
 * The two service fields are filled on first use and then shared by every request this action
 * instance serves.
 */
package com.selnotix.kmss.sys.modeling.base.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.modeling.auth.service.spring.SysModelingExtendOprAuthHandler;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingApplicationForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingDbTableService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingRelationService;
import com.selnotix.kmss.sys.modeling.base.thread.ModelingOperLogThreadLocal;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.sys.modeling.base.util.ReturnJson;
import com.selnotix.kmss.sys.modeling.base.util.VersionUtil;
import com.selnotix.kmss.sys.modeling.datainit.constant.ModelingDatainitMainConstant;
import com.selnotix.kmss.sys.profile.util.ProfileMenuUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

public class ModelingApplicationAction extends ExtendAction {

     /**
      * Null until getServiceImp first runs, then holds the bean looked up by the name
      * "modelingApplicationService"; use getServiceImp rather than reading the field, so the
      * lookup happens first.
      */
     protected IModelingApplicationService modelingApplicationService;

     /**
      * Filled on first use by getModelingDbTableService; in this class only deleteByAjax needs it,
      * to clear tables after an application is deleted.
      */
     protected IModelingDbTableService modelingDbTableService;

     /**
      * Builds the JSON array of application cards for the portal. The isValid parameter defaults
      * to true and, when present, is true only for the exact text "true": isValid=TRUE or
      * isValid=1 lists the disabled applications instead.
      */
     public ActionForward getApps(ActionMapping mapping, ActionForm form,
               HttpServletRequest request, HttpServletResponse response)
               throws Exception {
          KmssMessages messages = new KmssMessages();

          try {
               HQLInfo hqlInfo = new HQLInfo();
               boolean isValid = true;

               String reqValid = request.getParameter("isValid");
               if (StringUtil.isNotNull(reqValid)) {
                    isValid = "true".equals(reqValid);
               }

               // The filter uses the alias from getModelTable for the service's own model, and
               // fdValid is bound as a named parameter rather than joined into the query text.
               hqlInfo.setModelName(getServiceImp(request).getBaseDao()
                         .getModelName());
               hqlInfo.setWhereBlock(hqlInfo.getModelTable() + ".fdValid=:fdValid");
               hqlInfo.setParameter("fdValid", Boolean.valueOf(isValid));
               
               // The AllCheck check type with its DEFAULT value is set on the query before
               // findList, so it applies to this list query.
               hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
                         SysAuthConstant.AllCheck.DEFAULT);

               JSONArray appConfigs = new JSONArray();
               List datas = getServiceImp(request).findList(hqlInfo);

               // add新建应用的单击项
               if (isValid && UserUtil.checkAuthentication(
                         "/sys/modeling/base/modelingApplication.do?method=add",
                         "get")) {
                    JSONObject appConfig = new JSONObject();
                    appConfig.put("type", "newApp");
                    appConfigs.add(appConfig);
               }

               // Each application becomes one card with name, description and icon. homePageUrl is
               // added only in the valid listing, while url is always set; for fdId abc it is
               // "/sys/profile/moduleindex.jsp?nav=/sys/modeling/base/tree.jsp?fdId=abc", with the
               // inner query string not encoded.
               for (int i = 0; i < datas.size(); i++) {
                    JSONObject appConfig = new JSONObject();
                    ModelingApplication app = (ModelingApplication) datas.get(i);
                    appConfig.put("appName", app.getFdAppName());
                    appConfig.put("appDesc", app.getFdAppDesc());
                    appConfig.put("icon", app.getFdIcon());
                    // url指向moduleindex页面，导航使用应用的tree页面
                    if (isValid) {
                         appConfig.put("homePageUrl",
                                   "/sys/modeling/main/index.jsp?fdAppId="
                                             + app.getFdId());
                    }
                    appConfig.put("url",
                              "/sys/profile/moduleindex.jsp?nav=/sys/modeling/base/tree.jsp?fdId="
                                        + app.getFdId());
                    appConfigs.add(appConfig);
               }
               request.setAttribute("lui-source", appConfigs);
          } catch (Exception e) {
               // Any error from the query or the JSON building is collected here, and the handler
               // then shows the failure page instead of the lui-source data.
               messages.addError(e);
          }
          if (messages.hasError()) {
               KmssReturnPage.getInstance(request).addMessages(messages)
                         .addButton(0).save(request);
               return mapping.findForward("failure");
          } else {
               return mapping.findForward("lui-source");
          }
     }

     /**
      * Opens the new-application dialog rather than a full edit page. The form from createNewForm
      * is stored under its form name only when it is a different object from the submitted one;
      * when they are the same, the request needs no extra attribute. The two TimeCounter calls
      * bracket the work for timing.
      */
     @Override
     public ActionForward add(ActionMapping mapping, ActionForm form,
               HttpServletRequest request, HttpServletResponse response)
               throws Exception {
          TimeCounter.logCurrentTime("Action-add", true, getClass());
          KmssMessages messages = new KmssMessages();
          try {
               ActionForm newForm = createNewForm(mapping, form, request, response);
               if (newForm != form) {
                    request.setAttribute(getFormName(newForm, request), newForm);
               }
          } catch (Exception e) {
               messages.addError(e);
          }
          TimeCounter.logCurrentTime("Action-add", false, getClass());
          if (messages.hasError()) {
               KmssReturnPage.getInstance(request).addMessages(messages)
                         .addButton(0).save(request);
               return getActionForward("failure", mapping, form, request, response);
          } else {
               return getActionForward("newApp_dialog", mapping, form, request,
                         response);
          }
     }

     /**
      * Builds the left navigation of one application from the fdAppId parameter. If no application
      * is found, the exception that follows ends in the catch, and the failure page is shown.
      */
     public ActionForward getModelNav(ActionMapping mapping, ActionForm form,
               HttpServletRequest request, HttpServletResponse response) {
          KmssMessages messages = new KmssMessages();
          try {
               ModelingApplication modelingApplication = (ModelingApplication) getServiceImp(
                         request).findByPrimaryKey(request.getParameter("fdAppId"));
               List<ModelingAppModel> models = modelingApplication.getFdModels();
               JSONArray modelConfigs = new JSONArray();
               // Models whose fdValid is false are skipped. Each valid model gives a router entry
               // to "/listmodel" whose params carry modelId and a type; a model with flow enabled
               // gets type "flow", otherwise "noflow".
               if (models.size() > 0) {
                    for (int i = 0; i < models.size(); i++) {
                         JSONObject modelConfig = new JSONObject();
                         JSONObject params = new JSONObject();
                         ModelingAppModel model = models.get(i);
                         if (model.getFdValid()) {
                              params.put("modelId", model.getFdId());
                              boolean enableFlow = model.getFdEnableFlow();
                              if (enableFlow) {
                                   params.put("type", "flow");
                              } else {
                                   params.put("type", "noflow");
                              }
                              modelConfig.put("text", model.getFdName());
                              modelConfig.put("href", "/listmodel");
                              modelConfig.put("params", params);
                              modelConfig.put("router", true);

                              // 图标属性
                              modelConfig.put("icon", model.getFdIcon());
                              modelConfigs.add(modelConfig);
                         }
                    }
               }

               // 数据中心图表并且有权限才可创建
               if (modelingApplication.getFdEnableDbCenter()
                         && ProfileMenuUtil.moduleExist("/dbcenter/echarts")
                         && UserUtil.checkRole("ROLE_DBCENTERECHARTS_DEFAULT")) {
                    JSONObject modelConfig = new JSONObject();
                    modelConfig.put("text", ResourceUtil
                              .getString("module.dbcenter.dataChart", "dbcenter-echarts"));
                    modelConfig.put("href", "/dbNavTree");
                    modelConfig.put("router", true);
                    // 图标属性
                    modelConfig.put("icon", "lui_iconfont_navleft_com_statistics");
                    modelConfigs.add(modelConfig);
               }

               request.setAttribute("lui-source", modelConfigs);
          } catch (Exception e) {
               messages.addError(e);
          }
          if (messages.hasError()) {
               KmssReturnPage.getInstance(request).addMessages(messages)
                         .addButton(0).save(request);
               return mapping.findForward("failure");
          } else {
               return mapping.findForward("lui-source");
          }
     }

     /**
      * Tells whether another application already uses the given fdUrl, and writes {"isUnique":
      * ...} directly to the response with text values "true" or "false", not booleans. With an
      * empty fdUrl the method returns before writing anything.
      */
     @Deprecated
     public void isUnique(ActionMapping mapping, ActionForm form,
               HttpServletRequest request, HttpServletResponse response)
               throws Exception {
          JSONObject json = new JSONObject();
          String fdUrl = request.getParameter("fdUrl");
          if (StringUtil.isNull(fdUrl)) {
               return;
          }
          String fdId = request.getParameter("fdId");
          HQLInfo hql = new HQLInfo();
          hql.setModelName(
                    "com.selnotix.kmss.sys.modeling.base.model.ModelingApplication");
          // The model name is fixed to ModelingApplication here, so the alias refers to that table
          // whatever service is configured.
          String tableName = hql.getModelTable();
          String whereBlock = tableName + ".fdUrl = :fdUrl";
          hql.setParameter("fdUrl", fdUrl);
          // When fdId is given, that record is left out, so an application being edited does not
          // clash with its own URL. Example: fdUrl=x and fdId=1, with only application 2 using x,
          // gives "false"; with only application 1 using x, it gives "true".
          if (StringUtil.isNotNull(fdId)) {
               whereBlock += " and " + tableName + ".fdId != :fdId";
               hql.setParameter("fdId", fdId);
          }
          hql.setWhereBlock(whereBlock);
          List resultList = getServiceImp(request).findList(hql);
          if (resultList.size() > 0) {
               json.put("isUnique", "false");
          } else {
               json.put("isUnique", "true");
          }
          response.setCharacterEncoding("UTF-8");
          response.getWriter().print(json.toString());
     }

     /**
      * Loads the existing record into the form through the inherited loadActionForm and forwards
      * to the "nav_edit" page instead of the usual edit page.
      */
     public ActionForward editNav(ActionMapping mapping, ActionForm form,
               HttpServletRequest request, HttpServletResponse response)
               throws Exception {
          TimeCounter.logCurrentTime("Action-editNav", true, getClass());
          KmssMessages messages = new KmssMessages();
          try {
               loadActionForm(mapping, form, request, response);
          } catch (Exception e) {
               messages.addError(e);
          }
          TimeCounter.logCurrentTime("Action-editNav", false, getClass());
          if (messages.hasError()) {
               KmssReturnPage.getInstance(request).addMessages(messages)
                         .addButton(0).save(request);
               return getActionForward("failure", mapping, form, request, response);
          } else {
               return getActionForward("nav_edit", mapping, form, request, response);
          }
     }

     /**
      * Prepares the title, icon and id that the application index page shows. A blank fdId or an
      * unknown record sets none of them but still forwards to "index".
      */
     public ActionForward appIndex(ActionMapping mapping, ActionForm form,
               HttpServletRequest request, HttpServletResponse response)
               throws Exception {
          TimeCounter.logCurrentTime("Action-appIndex", true, getClass());
          KmssMessages messages = new KmssMessages();
          try {
               String id = request.getParameter("fdId");
               if (!StringUtil.isNull(id)) {
                    IBaseModel model = getServiceImp(request).findByPrimaryKey(id,
                              null, true);
                    if (model != null) {
                         // The model is converted into the submitted form, so the name, version
                         // fields, icon and id are read from the form rather than from the model.
                         ModelingApplicationForm rtnForm = (ModelingApplicationForm) getServiceImp(
                                   request).convertModelToForm((IExtendForm) form,
                                             model,
                                             new RequestContext(request));
                         // The title is the application name followed by the text VersionUtil
                         // builds from the version status and version name.
                         String appTitle = rtnForm.getFdAppName();
                         String fdVersionText = VersionUtil
                                   .buildVersionText(rtnForm.getFdVersionStatus(),
                                             rtnForm.getFdVersionName());
                         request.setAttribute("appTitle",
                                   appTitle + fdVersionText);
                         request.setAttribute("appIcon", rtnForm.getFdIcon());
                         request.setAttribute("appId", rtnForm.getFdId());
                    }
               }
          } catch (Exception e) {
               messages.addError(e);
          }
          TimeCounter.logCurrentTime("Action-appIndex", false, getClass());
          if (messages.hasError()) {
               KmssReturnPage.getInstance(request).addMessages(messages)
                         .addButton(0).save(request);
               return getActionForward("failure", mapping, form, request, response);
          } else {
               return getActionForward("index", mapping, form, request, response);
          }
     }

     /**
      * 获取应用分类
      *
      * @param mapping
      * @param form
      * @param request
      * @param response
      * @return
      * @throws Exception
      */
     public ActionForward getCategory(ActionMapping mapping, ActionForm form,
               HttpServletRequest request, HttpServletResponse response)
               throws Exception {
          // Unlike the other handlers, this one carries a fastjson JSONArray, because that is what
          // the service's getCategory returns; the page receives it under the same "lui-source"
          // attribute.
          com.alibaba.fastjson.JSONArray categoryList = getServiceImp(request)
                    .getCategory();
          request.setAttribute("lui-source", categoryList);
          return getActionForward("lui-source", mapping, form, request, response);
     }

     /**
      * 统计各应用数量
      *
      * @param mapping
      * @param form
      * @param request
      * @param response
      * @return
      * @throws Exception
      */
     public ActionForward getAppCounts(ActionMapping mapping, ActionForm form,
               HttpServletRequest request, HttpServletResponse response)
               throws Exception {
          // There is no try here, so any exception from the service goes up to the caller instead
          // of reaching the failure page; the listing handlers below work the same way.
          JSONObject appCounts = getServiceImp(request).getAppCounts();
          request.setAttribute("lui-source", appCounts);
          return getActionForward("lui-source", mapping, form, request, response);
     }

     /**
      * 全员应用
      *
      * @param mapping
      * @param form
      * @param request
      * @param response
      * @return
      * @throws Exception
      */
     public ActionForward getAllAppInfos(ActionMapping mapping, ActionForm form,
               HttpServletRequest request, HttpServletResponse response)
               throws Exception {
          // The whole request parameter map goes to the service, which reads whatever filter or
          // paging values it needs; the action itself checks none of them.
          JSONObject appCounts = getServiceImp(request)
                    .getAllAppInfos(request.getParameterMap());
          request.setAttribute("lui-source", appCounts);
          return getActionForward("lui-source", mapping, form, request, response);
     }

     /**
      * 全员应用（自建应用）
      *
      * @param mapping
      * @param form
      * @param request
      * @param response
      * @return
      * @throws Exception
      */
     public ActionForward getAllSelfBuildApps(ActionMapping mapping, ActionForm form,
               HttpServletRequest request, HttpServletResponse response)
               throws Exception {
          JSONObject appCounts = getServiceImp(request)
                    .getAllSelfBuildApps(request.getParameterMap());
          request.setAttribute("lui-source", appCounts);
          return getActionForward("lui-source", mapping, form, request, response);
     }

     /**
      * 我的应用
      *
      * @param mapping
      * @param form
      * @param request
      * @param response
      * @return
      * @throws Exception
      */
     public ActionForward getMyAppInfos(ActionMapping mapping, ActionForm form,
               HttpServletRequest request, HttpServletResponse response)
               throws Exception {
          JSONObject appCounts = getServiceImp(request)
                    .getMyAppInfos(request.getParameterMap());
          request.setAttribute("lui-source", appCounts);
          return getActionForward("lui-source", mapping, form, request, response);
     }

     /**
      * 我编写的应用
      *
      * @param mapping
      * @param form
      * @param request
      * @param response
      * @return
      * @throws Exception
      */
     public ActionForward getMyEditorAppInfos(ActionMapping mapping, ActionForm form,
               HttpServletRequest request, HttpServletResponse response)
               throws Exception {
          JSONObject appCounts = getServiceImp(request)
                    .getMyEditorAppInfos(request.getParameterMap());
          request.setAttribute("lui-source", appCounts);
          return getActionForward("lui-source", mapping, form, request, response);
     }

     /**
      * 已安装
      *
      * @param mapping
      * @param form
      * @param request
      * @param response
      * @return
      * @throws Exception
      */
     public ActionForward getInstalledAppInfos(ActionMapping mapping,
               ActionForm form, HttpServletRequest request,
               HttpServletResponse response) throws Exception {
          JSONObject appCounts = getServiceImp(request)
                    .getInstalledAppInfos(request.getParameterMap());
          request.setAttribute("lui-source", appCounts);
          return getActionForward("lui-source", mapping, form, request, response);
     }

     /**
      * 发布应用
      *
      * @param mapping
      * @param form
      * @param request
      * @param response
      * @return
      * @throws Exception
      */
     public ActionForward publish(ActionMapping mapping, ActionForm form,
               HttpServletRequest request, HttpServletResponse response)
               throws Exception {
          // Publishing runs in a fixed order: the service publishes first, then the designer
          // configuration is reloaded, then role changes are handled. If doPublish throws, the
          // later steps do not run and the exception leaves the method.
          String fdAppId = request.getParameter("fdId");
          JSONObject appCounts = getServiceImp(request).doPublish(fdAppId);

          // 更新设计器的数据
          String file = ConfigLocationsUtil.getKmssConfigPath()
                    + "/sys/modeling/main/design.xml";
          SysConfigs.reload(file, "/sys/modeling/main/");

          // 触发关联关系角色变化
          new SysModelingExtendOprAuthHandler().handleRoleOpr();
          request.setAttribute("lui-source", appCounts);
          return getActionForward("lui-source", mapping, form, request, response);
     }

     /**
      * 取消发布
      *
      * @param mapping
      * @param form
      * @param request
      * @param response
      * @return
      * @throws Exception
      */
     public ActionForward cancelPublish(ActionMapping mapping, ActionForm form,
               HttpServletRequest request, HttpServletResponse response)
               throws Exception {
          String fdAppId = request.getParameter("fdId");
          // Unlike publish, cancelling does not reload the designer configuration or call the role
          // handler; it only returns the service's result.
          JSONObject appCounts = getServiceImp(request).doCancelPublish(fdAppId);
          request.setAttribute("lui-source", appCounts);
          return getActionForward("lui-source", mapping, form, request, response);
     }

     /**
      * 启用应用
      *
      * @param mapping
      * @param form
      * @param request
      * @param response
      * @return
      * @throws Exception
      */
     public ActionForward startApp(ActionMapping mapping, ActionForm form,
               HttpServletRequest request, HttpServletResponse response)
               throws Exception {
          String fdAppId = request.getParameter("fdId");
          JSONObject appCounts = getServiceImp(request).doStartApp(fdAppId);
          request.setAttribute("lui-source", appCounts);
          return getActionForward("lui-source", mapping, form, request, response);
     }

     /**
      * 停用
      *
      * @param mapping
      * @param form
      * @param request
      * @param response
      * @return
      * @throws Exception
      */
     public ActionForward endApp(ActionMapping mapping, ActionForm form,
               HttpServletRequest request, HttpServletResponse response)
               throws Exception {
          // The application is loaded before it is disabled, so the single log entry written
          // afterwards can refer to it.
          String fdAppId = request.getParameter("fdId");
          ModelingApplication app = (ModelingApplication) getServiceImp(request)
                    .findByPrimaryKey(fdAppId, null, true);
          // During doEndApp, multi-logging is off and the thread's log status is set to saved, so
          // the steps inside the disable are not logged one by one. Afterwards multi-logging is
          // turned back on and exactly one "disableApp" entry is written for the application;
          // changing this order would split or lose that entry.
          OperLogUtil.setMultiLog(false);
          // 停用过程中的日志状态标记为已保存，停用日志在之后以应用为对象单独记录
          ModelingOperLogThreadLocal.setLogStatus(ModelingOperLogThreadLocal.LogStatus.saved);
          JSONObject appCounts = getServiceImp(request).doEndApp(fdAppId);
          OperLogUtil.setMultiLog(true);
          OperLogUtil.log(app, "disableApp");
          request.setAttribute("lui-source", appCounts);
          return getActionForward("lui-source", mapping, form, request, response);
     }

     /**
      * 删除数据
      *
      * @param mapping
      * @param form
      * @param request
      * @param response
      * @return
      * @throws Exception
      */
     public ActionForward deleteData(ActionMapping mapping, ActionForm form,
               HttpServletRequest request, HttpServletResponse response)
               throws Exception {
          String fdAppId = request.getParameter("fdId");
          // Deletes the data of the application named by fdId through the service; no other check
          // is made in this handler.
          JSONObject appCounts = getServiceImp(request).doDeleteData(fdAppId);
          request.setAttribute("lui-source", appCounts);
          return getActionForward("lui-source", mapping, form, request, response);
     }

     /**
      * 新增自建应用，设置基本信息
      *
      * @param mapping
      * @param form
      * @param request
      * @param response
      * @return
      * @throws Exception
      */
     public ActionForward saveBaseInfoByAjax(ActionMapping mapping, ActionForm form,
               HttpServletRequest request, HttpServletResponse response)
               throws Exception {
          // Saving needs both the service's permission check and a non-empty fdAppName. If either
          // fails, no "lui-source" attribute is set, but the handler still forwards to the
          // "lui-source" mapping.
          String fdAppName = request.getParameter("fdAppName");
          Boolean flag = getServiceImp(request).checkIsCanAddApp(request);
          if (flag && StringUtil.isNotNull(fdAppName)) {
               JSONObject appCounts = getServiceImp(request)
                         .saveBaseInfoByAjax(request);
               request.setAttribute("lui-source", appCounts);
          }
          return getActionForward("lui-source", mapping, form, request, response);
     }

     /**
      * 获取应用关联关系的配置
      *
      * @param mapping
      * @param form
      * @param request
      * @param response
      * @return
      * @throws Exception
      */
     public ActionForward getAppRelationByAjax(ActionMapping mapping, ActionForm form,
               HttpServletRequest request, HttpServletResponse response)
               throws Exception {
          // The relation service is looked up from Spring by name on every call, not kept in a
          // field like the other services.
          ISysModelingRelationService sysModelingRelationService = (ISysModelingRelationService) SpringBeanUtil
                    .getBean("sysModelingRelationService");
          JSONObject appRelationsInfo = sysModelingRelationService.listMainRelation();
          request.setAttribute("lui-source", appRelationsInfo);
          return getActionForward("lui-source", mapping, form, request, response);
     }

     /**
      * 获取模块关联关系的配置
      *
      * @param mapping
      * @param form
      * @param request
      * @param response
      * @return
      * @throws Exception
      */
     public ActionForward getModelRelationByAjax(ActionMapping mapping,
               ActionForm form, HttpServletRequest request,
               HttpServletResponse response) throws Exception {
          ISysModelingRelationService sysModelingRelationService = (ISysModelingRelationService) SpringBeanUtil
                    .getBean("sysModelingRelationService");
          // appId is passed on as given, including null when the parameter is absent; the service
          // decides how to handle that.
          String appId = request.getParameter("appId");
          JSONObject appRelationsInfo = sysModelingRelationService
                    .listModelRelation(appId);
          request.setAttribute("lui-source", appRelationsInfo);
          return getActionForward("lui-source", mapping, form, request, response);
     }

     /**
      * 通过ajax删除应用，删除前校验该应用是否能被删除
      */
     public ActionForward deleteByAjax(ActionMapping mapping, ActionForm form,
               HttpServletRequest request, HttpServletResponse response)
               throws Exception {
          // Every outcome is reported through the returned JSON and never through the failure
          // page. A missing id, an unknown application, a failed check or any exception each puts
          // a message into rs.
          ReturnJson rs = ReturnJson.getInstance();
          try {
               // Only GET is accepted. Any other method throws UnexpectedRequestException, which
               // the catch below turns into an error message.
               if (!"GET".equals(request.getMethod())) {
                    throw new UnexpectedRequestException();
               }
               String id = request.getParameter("fdId");
               if (StringUtil.isNull(id)) {
                    rs.errMsg(ResourceUtil.getString(
                              "modelingApplication.id.not.empty",
                              "sys-modeling-base"));
               } else {
                    ModelingApplication app = (ModelingApplication) getServiceImp(
                              request).findByPrimaryKey(id);
                    if (app == null) {
                         rs.errMsg(
                                   ResourceUtil.getString("modelingApplication.not.exists",
                                             "sys-modeling-base"));
                    } else {
                         // 检查该停用对象是否能被删除
                         getServiceImp(request).checkDisableAppCanDelete(app, rs);
                         if ("00".equals(rs.getStatus())) {
                              // 检测为可安全删除对象，则执行删除
                              OperLogUtil.setModule(ModelingApplication.class);
                              getServiceImp(request).delete(id, rs);
                              // After the application is deleted, the database table records are
                              // cleared through the table service's deleteAllIfModelNonExist.
                              getModelingDbTableService()
                                        .deleteAllIfModelNonExist();
                         }
                    }
               }
          } catch (Exception e) {
               rs.errMsg(e.getMessage());
               logger.error(e.getMessage(), e);
          }
          request.setAttribute("lui-source", rs.getRtnJson());
          return getActionForward("lui-source", mapping, form, request, response);
     }

     /**
      * Updating accepts only POST. On error, the edit page is shown again with the messages and no
      * button. On success, the client is redirected to the edit URL rebuilt from the request
      * parameters.
      */
     @Override
     public ActionForward update(ActionMapping mapping, ActionForm form,
               HttpServletRequest request, HttpServletResponse response)
               throws Exception {
          TimeCounter.logCurrentTime("Action-update", true, getClass());
          KmssMessages messages = new KmssMessages();
          try {
               if (!"POST".equals(request.getMethod())) {
                    throw new UnexpectedRequestException();
               }
               getServiceImp(request).update((IExtendForm) form,
                         new RequestContext(request));
          } catch (Exception e) {
               messages.addError(e);
          }
          TimeCounter.logCurrentTime("Action-update", false, getClass());
          if (messages.hasError()) {
               KmssReturnPage.getInstance(request).addMessages(messages).save(request);
               return getActionForward("edit", mapping, form, request, response);
          } else {
               // The parameters are joined as they stand: fdId=a1 and s_path=x give
               // "...method=edit&fdId=a1&s_path=x", and a missing s_path becomes the text "null"
               // through string concatenation.
               String url = "/sys/modeling/base/modelingApplication.do?method=edit&fdId="
                         + request.getParameter("fdId") + "&s_path="
                         + request.getParameter("s_path");
               request.setAttribute("redirectto", url);
               return getActionForward("successAndRedirect", mapping, form, request,
                         response);
          }
     }

     /**
      * 获取应用激活状态
      * 
      */
     public ActionForward getLicenses(ActionMapping mapping, ActionForm form,
               HttpServletRequest request, HttpServletResponse response)
               throws Exception {
          // The whole request goes to the service, which builds the activation state JSON.
          JSONObject licenses = getServiceImp(request).getLicenses(request);
          request.setAttribute("lui-source", licenses);
          return getActionForward("lui-source", mapping, form, request, response);
     }

     /**
      * 自建应用转换为模块类型
      * @param mapping Mapping
      * @param form ActionForm
      * @param request HttpServletRequest
      * @param response HttpServletResponse
      * @return ActionForward
      * @throws Exception Exception
      */
	public ActionForward converSelfBuild(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The permission check receives the whole request, and fdAppId is used only when the
		// conversion goes ahead.
		String fdAppId = request.getParameter("fdId");
		Boolean flag = getServiceImp(request).checkIsCanConverSelfBuildApp(request);

		if(flag) {
			JSONObject appCounts = getServiceImp(request).doConverSelfBuild(fdAppId);
			request.setAttribute("lui-source", appCounts);
		}else {
			// When the check fails, the page gets an error JSON made from a message constant
			// instead of a conversion result.
			ReturnJson rs = ReturnJson.getInstance();
			rs.errMsg(ModelingDatainitMainConstant.RETURN_APP_VERSION_INFO_KEY_MSG_NUM_LESS_TIP);
			request.setAttribute("lui-source", rs.getRtnJson());
		}
		return getActionForward("lui-source", mapping, form, request, response);
	}

     /**
      * 获取激活应用页面
      * @param mapping
      * @param form
      * @param request
      * @param response
      * @return
      */
     public ActionForward activateAppPage(ActionMapping mapping, ActionForm form,
                                     HttpServletRequest request,
                                     HttpServletResponse response){
          // Only forwards to the "activateApp" page; the failure page shown from the catch carries
          // one button.
          KmssMessages messages = new KmssMessages();
          try {
               return mapping.findForward("activateApp");
          } catch (Exception e) {
               messages.addError(e);
               KmssReturnPage.getInstance(request).addMessages(messages)
                       .addButton(1).save(request);
               return mapping.findForward("failure");
          }
     }
     /**
      * 激活应用
      * @param mapping
      * @param form
      * @param request
      * @param response
      * @return
      * @throws Exception
      */
     public ActionForward activateApp(ActionMapping mapping, ActionForm form,
               HttpServletRequest request, HttpServletResponse response)throws Exception {
          // The request must be a multipart upload: the cast comes before the try, so a plain
          // request throws here and escapes the handler.
          MultipartHttpServletRequest mRequest = (MultipartHttpServletRequest) request;
          KmssMessages messages = new KmssMessages();
          JSONObject jsonObject = new JSONObject();

          MultipartFile multipartFile = mRequest.getFile("file");
          try {
               String fdAppId = request.getParameter("fdId");
               // One license file from the "file" part is activated for the application in fdId,
               // with false as the third argument. Batch activation passes null and true instead.
               jsonObject = getServiceImp(request).doActivateApp(fdAppId, multipartFile, false);
          } catch (Exception e) {
               // On failure, the service result is replaced by an object with status false, a
               // localized title and the exception message, and the file name is logged.
               messages.addError(e);
               jsonObject.put("status", false);
               jsonObject.put("title", ResourceUtil.getString("sys-modeling-base:modelingLicense.activate.fail"));
               jsonObject.put("msg", e.getMessage());
               logger.error("激活应用失败" + multipartFile.getOriginalFilename());
          }

          // The JSON is written straight to the response in UTF-8, and the handler returns null,
          // so no forward follows.
          response.setCharacterEncoding("UTF-8");
          response.getWriter().write(jsonObject.toString());
          return null;
     }

     /**
      * 批量激活应用
      * @param mapping
      * @param form
      * @param request
      * @param response
      * @return
      * @throws Exception
      */
     public ActionForward activateApps(ActionMapping mapping, ActionForm form,
               HttpServletRequest request, HttpServletResponse response)throws Exception {
          // Batch activation takes every part named "file". Each part is handled on its own, so
          // one failing file does not stop the others.
          MultipartHttpServletRequest mRequest = (MultipartHttpServletRequest) request;
          KmssMessages messages = new KmssMessages();
          JSONArray array = new JSONArray();

          List<MultipartFile> files =  mRequest.getFiles("file");
          for (int i = 0;i < files.size();i++){
             MultipartFile multipartFile = files.get(i);
             String originalFilename = multipartFile.getOriginalFilename();
               try {
                    // Success entries get the original file name added. Failure entries have only
                    // status and title, without name or message. The array keeps the upload order:
                    // with three files where the second fails, you get ok(name),
                    // {status:false,title}, ok(name).
                    JSONObject jsonObject = getServiceImp(request).doActivateApp(null, multipartFile, true);
                    jsonObject.put("name", originalFilename);
                    array.add(jsonObject);
               } catch (Exception e) {
                    messages.addError(e);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", false);
                    jsonObject.put("title", ResourceUtil.getString("sys-modeling-base:modelingLicense.activate.fail"));
                    array.add(jsonObject);
                    logger.error("激活应用失败" + multipartFile.getOriginalFilename());
               }
          }

          // The whole array is written in UTF-8 as the response body, and the null return means no
          // forward follows.
          response.setCharacterEncoding("UTF-8");
          response.getWriter().write(array.toString());
          return null;
     }

     /**
      * 导出激活信息
      * @param mapping
      * @param form
      * @param request
      * @param response
      * @return
      * @throws Exception
      */
     public ActionForward getActivateInfo(ActionMapping mapping, ActionForm form,
               HttpServletRequest request, HttpServletResponse response)throws Exception {
          // The activation key is fetched first and then given to exportActivateInfo, which writes
          // the response itself; that is why null is returned instead of a forward.
          String fdAppId = request.getParameter("fdId");
          String cdKey = getServiceImp(request).getActivateInfo(fdAppId);
          getServiceImp(request).exportActivateInfo(mapping, request, response,cdKey);
          return null;
     }


     /**
      * The service is looked up once by bean name and then cached in the field. Because this
      * overrides the inherited method, every handler that calls getServiceImp gets the modeling
      * application service.
      */
     @Override
     protected IModelingApplicationService getServiceImp(
               HttpServletRequest request) {
          if (modelingApplicationService == null) {
               modelingApplicationService = (IModelingApplicationService) getBean(
                         "modelingApplicationService");
          }
          return modelingApplicationService;
     }

     /**
      * Looks up the table service by bean name on first call and then returns the cached field.
      */
     public IModelingDbTableService getModelingDbTableService() {
          if (modelingDbTableService == null) {
               modelingDbTableService = (IModelingDbTableService) getBean(
                         "modelingDbTableService");
          }
          return modelingDbTableService;
     }
}
