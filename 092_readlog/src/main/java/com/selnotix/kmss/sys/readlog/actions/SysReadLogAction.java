/*
 * Serves the read records of one business document, which is identified by the modelId and
 * modelName request values, to desktop pages, mobile pages and print views. Each handler gets
 * reader rows from the lazily fetched read-log service. In each row, index 0 is the reader id and
 * index 1 is the display name. The handlers then either store joined names and counts as request
 * attributes, write a JSON array directly, or store a paged query result. Failures are collected
 * into KmssMessages and routed to the "failure" forward. The exceptions are the mobile JSON and
 * print handlers, which still write their JSON or return null.
 */
package com.selnotix.kmss.sys.readlog.actions;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.person.interfaces.PersonInfoServiceGetter;
import com.selnotix.kmss.sys.readlog.forms.SysReadLogForm;
import com.selnotix.kmss.sys.readlog.service.ISysReadLogService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.ResourceUtils;

public class SysReadLogAction extends BaseAction {

  private static final Log logger = LogFactory.getLog(SysReadLogAction.class);

  /**
   * Cached on first use by getServiceImp, so the handlers reach the service through that method
   * rather than through this field directly.
   */
  protected ISysReadLogService sysReadLogService;

  /**
   * Looks up the "sysReadLogService" bean only while the field is still null, then reuses the same
   * instance for later calls on this action.
   */
  @Override
  protected IBaseService getServiceImp(HttpServletRequest request) {
    if (sysReadLogService == null) {
      sysReadLogService = (ISysReadLogService) getBean("sysReadLogService");
    }
    return sysReadLogService;
  }

  /**
   * Fills the form with the reader count, the total read count and the joined reader names, then
   * forwards to "view".
   */
  public ActionForward view(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response)
      throws Exception {
    KmssMessages messages = new KmssMessages();
    try {
      SysReadLogForm sysReadLogForm = (SysReadLogForm) form;
      String modelId = request.getParameter("modelId");
      String modelName = request.getParameter("modelName");
      // One identifier is enough here. The exception is caught below and turned into the "failure"
      // forward.
      if (StringUtil.isNull(modelId) && StringUtil.isNull(modelName)) {
        throw new KmssException(new KmssMessage(
            "sys-readlog:sysReadLog.error.modelIdAndModelName"));
      }
      List readerList = ((ISysReadLogService) getServiceImp(request))
          .getReaderList(modelId, modelName);

      // When the service returns null, the form is still stored and the page is shown, but the
      // three fields are left unset.
      if (readerList != null) {
        StringBuffer readerNameList = new StringBuffer();
        for (int i = 0; i < readerList.size(); i++) {
          Object[] readerInfo = (Object[]) readerList.get(i);
          String name = (String) readerInfo[1];
          // The ";" separator goes only between names. For example, rows named A, B and C produce
          // "A;B;C", and an empty list produces "".
          if (i == readerList.size() - 1) {
            readerNameList.append(name);
          } else {
            readerNameList.append(name + ";");
          }
        }
        // The number of reader rows goes here, while the next field holds the separate read-log
        // count from the service. The two can differ.
        sysReadLogForm.setFdReadNameCount(readerList.size() + "");
        // 浏览次数
        sysReadLogForm.setFdReadCount(String.valueOf(
            ((ISysReadLogService) getServiceImp(request)).getReadLogCount(
                modelId, modelName)));
        sysReadLogForm.setFdReaderNameList(readerNameList.toString());
      }
      request.setAttribute("sysReadLogForm", sysReadLogForm);
    } catch (Exception e) {
      messages.addError(e);
    }

    if (messages.hasError()) {
      KmssReturnPage.getInstance(request).addMessages(messages).addButton(
          0).save(request);
      return mapping.findForward("failure");
    } else {
      return mapping.findForward("view");
    }
  }

  /**
   * Produces the same joined names and row count as view, but stores them as plain request
   * attributes instead of on the form.
   */
  public ActionForward viewReadLog(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response)
      throws Exception {
    KmssMessages messages = new KmssMessages();
    try {
      String modelId = request.getParameter("modelId");
      String modelName = request.getParameter("modelName");
      if (StringUtil.isNull(modelId) && StringUtil.isNull(modelName)) {
        throw new KmssException(new KmssMessage(
            "sys-readlog:sysReadLog.error.modelIdAndModelName"));
      }
      List readerList = ((ISysReadLogService) getServiceImp(request))
          .getReaderList(modelId, modelName);

      if (readerList != null) {
        StringBuffer readerNameList = new StringBuffer();
        for (int i = 0; i < readerList.size(); i++) {
          Object[] readerInfo = (Object[]) readerList.get(i);
          String name = (String) readerInfo[1];
          if (i == readerList.size() - 1) {
            readerNameList.append(name);
          } else {
            readerNameList.append(name + ";");
          }
        }
        request.setAttribute("fdReaderNameList", readerNameList.toString());
        // 已阅人数
        request.setAttribute("fdReadNameCount", readerList.size());

      }
    } catch (Exception e) {
      messages.addError(e);
    }

    if (messages.hasError()) {
      KmssReturnPage.getInstance(request).addMessages(messages).addButton(
          0).save(request);
      return mapping.findForward("failure");
    } else {
      return mapping.findForward("viewReadLog");
    }
  }

  /**
   * Writes a JSON array of objects with fdId, fdName and fdIcon straight to the response and
   * returns null, so no forward page is rendered.
   */
  public ActionForward viewReadLog4Mobile(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response)
              throws Exception {
    KmssMessages messages = new KmssMessages();
    // Set before getWriter is first called so that the writer uses UTF-8.
    response.setCharacterEncoding("UTF-8");
    JSONArray datas = new JSONArray();
    try {
      String modelId = request.getParameter("modelId");
      String modelName = request.getParameter("modelName");
      if (StringUtil.isNull(modelId) && StringUtil.isNull(modelName)) {
        throw new KmssException(new KmssMessage(
            "sys-readlog:sysReadLog.error.modelIdAndModelName"));
      }
      List readerList = ((ISysReadLogService) getServiceImp(request))
          .getReaderList(modelId, modelName);
      if (readerList != null) {
        for (Object reader : readerList) {
          String fdId = (String) (((Object[]) reader)[0]);
          String fdName = (String) (((Object[]) reader)[1]);
          JSONObject data = new JSONObject();
          data.put("fdId", fdId);
          data.put("fdName", fdName);
          // The head image URL is looked up separately for each reader id, so this costs one call
          // per row.
          String headimageUrl = PersonInfoServiceGetter.getPersonHeadimageUrl(fdId);
          data.put("fdIcon", headimageUrl);
          datas.add(data);
        }

      }
      // If an exception occurs before this write, nothing has been written yet. The branch below
      // then writes whatever entries were collected, and that can be an empty "[]".
      response.getWriter().write(datas.toJSONString());
    } catch (Exception e) {
      messages.addError(e);
    }

    if (messages.hasError()) {
      response.getWriter().write(datas.toJSONString());
    }
    return null;
  }

  /**
   * Fills the paged result through list and forwards to "listdata" whatever the outcome. Errors,
   * including a non-numeric page parameter, are only logged, and "queryPage" may then be missing.
   */
  public ActionForward listdata(ActionMapping mapping,
      ActionForm form, HttpServletRequest request,
      HttpServletResponse response) {
    try {
      list(mapping, form, request, response);
    } catch (Exception e) {
      logger.error("访问统计阅读记录获取异常：", e);
    }
    return mapping.findForward("listdata");
  }

  /**
   * Stores a Page under "queryPage". Unlike the other handlers, it needs both modelId and
   * modelName, and it returns an empty Page when either is missing.
   */
  public void list(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response)
      throws Exception {
    // 从request中获取要显示的页码和每页记录数
    String s_pageno = request.getParameter("pageno");
    String s_rowsize = request.getParameter("rowsize");
    // Missing or empty pageno and rowsize stay at 0 and are passed to the service as they are. A
    // non-numeric value throws NumberFormatException to the caller.
    int pageno = 0;
    int rowsize = 0;
    if (s_pageno != null && s_pageno.length() > 0) {
      pageno = Integer.parseInt(s_pageno);
    }
    if (s_rowsize != null && s_rowsize.length() > 0) {
      rowsize = Integer.parseInt(s_rowsize);
    }
    Page page = null;
    String modelId = request.getParameter("modelId");
    String modelName = request.getParameter("modelName");
    if (StringUtil.isNotNull(modelId) && StringUtil.isNotNull(modelName)) {
      String mobile = request.getParameter("mobile");

      List<String> wheres = new ArrayList<String>();
      // Only the mobile request passes an extra column name, "sysreadlog.fd_reader_id", to the
      // service overload that takes a string array. The desktop request uses the plain overload.
      if ("true".equals(mobile)) {
        wheres.add("sysreadlog.fd_reader_id");
        page = ((ISysReadLogService) getServiceImp(request))
            .getReaderLogPage(modelId, modelName, pageno, rowsize,
                ArrayUtil.toStringArray(wheres.toArray()));
      } else {
        page = ((ISysReadLogService) getServiceImp(request)).getReaderLogPage(
            modelId, modelName, pageno, rowsize);

      }
      // When operation logging is enabled for "listdata" on this service's model, each row's first
      // column is recorded as a viewed SysOrgPerson.
      if (UserOperHelper.allowLogOper(
          "listdata",
          getServiceImp(request).getModelName())) {
        for (Object item : page.getList()) {
          UserOperContentHelper.putFind("", ((Object[]) item)[0].toString(),
              SysOrgPerson.class.getName());
        }
      }
      request.setAttribute("queryPage", page);
    } else {
      request.setAttribute("queryPage", new Page());
    }

  }

  /**
   * With no requested ordering, the list shows the most recently read entries first.
   */
  @Override
  protected String getFindPageOrderBy(HttpServletRequest request,
      String curOrderBy)
      throws Exception {
    // 查找页面默认的排序方式
    if (StringUtil.isNull(curOrderBy)) {
      curOrderBy = "sysReadLog.fdReadTime desc";
    }
    return curOrderBy;
  }

  /**
   * 移动端导航配置
   */
  public ActionForward dataNav(ActionMapping mapping, ActionForm form,
                                  HttpServletRequest request, HttpServletResponse response) throws Exception {

    // Paired with the call after the try block, so the timing is logged even when an error is
    // caught.
    TimeCounter.logCurrentTime("Action-data", true, getClass());
    KmssMessages messages = new KmssMessages();
    try {
      String fdModelName = request.getParameter("fdModelName");
      String fdModelId = request.getParameter("fdModelId");

      // The navigation tabs come from a JSON file under the web content root, and the file is read
      // again on every request.
      String filePath = ConfigLocationsUtil.getWebContentPath()
          + "/sys/readlog/mobile/nav.json";
      File navCfFile = ResourceUtils.getFile(filePath);
      String navCfStr = FileUtils.readFileToString(navCfFile,
          StandardCharsets.UTF_8.name());

      net.sf.json.JSONArray navCfArr = net.sf.json.JSONArray.fromObject(navCfStr);
      net.sf.json.JSONArray array = new net.sf.json.JSONArray();

        for (int i = 0; i < navCfArr.size(); i++) {
          net.sf.json.JSONObject navConfig = navCfArr.getJSONObject(i);
          String url = navConfig.optString("url");
          // The request's fdModelName and fdModelId are appended to each configured URL as
          // modelName and modelId. If they are absent, the literal text "null" is appended.
          url += "&modelName="+fdModelName+"&modelId="+fdModelId;
          String text = navConfig.optString("text");
          // An entry without a header template falls back to the empty header template.
          String headerTemplate = StringUtil.isNotNull(navConfig.optString("headerTemplate")) ? navConfig.optString("headerTemplate") :
                  "/sys/mobile/js/mui/header/tmpl/emptyTemplate.js";
          // An entry that does not set isNavCount is treated as true.
          Boolean isNavCount = StringUtil.isNotNull(navConfig.optString("isNavCount")) ? navConfig.optBoolean("isNavCount") : true;

          net.sf.json.JSONObject obj = new net.sf.json.JSONObject();
          obj.accumulate("url", url);
          // The configured text is used as a resource key and is resolved to the localized string
          // here.
          obj.accumulate("text", ResourceUtil.getString(text));
          obj.accumulate("headerTemplate", headerTemplate);
          obj.accumulate("isNavCount", isNavCount);

          array.add(obj);
        }
        // Only the first tab is marked as selected, and this step is skipped when the file defines
        // no entries.
        if (!array.isEmpty()) {
        ((net.sf.json.JSONObject) array.get(0)).accumulate("selected", true);
        }

        request.setAttribute("lui-source", array);

    } catch (Exception e) {
      messages.addError(e);
    }
    TimeCounter.logCurrentTime("Action-data", false, getClass());

    if (messages.hasError()) {
      KmssReturnPage.getInstance(request).addMessages(messages).addButton(
          0).save(request);
      return mapping.findForward("failure");
    } else {
      return mapping.findForward("lui-source");
    }


  }

  /**
   * Takes fdModelId and fdModelName from request attributes, not parameters, so a caller must set
   * them first. It stores the same joined names and count as viewReadLog. It returns null in every
   * case, including when both identifiers are missing.
   */
  public ActionForward viewReadLogPrint(HttpServletRequest request,
      HttpServletResponse response) throws Exception {

    try {
      String modelId = (String) request.getAttribute("fdModelId");
      String modelName = (String) request.getAttribute("fdModelName");
      if (StringUtil.isNull(modelId) && StringUtil.isNull(modelName)) {
        return null;
      }
      List readerList = ((ISysReadLogService) getServiceImp(request))
          .getReaderList(modelId, modelName);
      if (readerList != null) {
        StringBuffer readerNameList = new StringBuffer();
        for (int i = 0; i < readerList.size(); i++) {
          Object[] readerInfo = (Object[]) readerList.get(i);
          String name = (String) readerInfo[1];
          if (i == readerList.size() - 1) {
            readerNameList.append(name);
          } else {
            readerNameList.append(name + ";");
          }
        }
        request.setAttribute("fdReaderNameList", readerNameList.toString());
        request.setAttribute("fdReadNameCount", readerList.size());
      }
    } catch (Exception e) {
      // Exceptions are only printed here. The request then simply lacks the two attributes.
      e.printStackTrace();
    }

    return null;
  }

}
