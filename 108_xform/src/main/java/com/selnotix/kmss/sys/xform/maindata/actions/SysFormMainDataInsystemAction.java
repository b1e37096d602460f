/*
 * Serves the web requests for in-system main data records, which are kept in a category tree of
 * JDBC data set categories. List queries are narrowed by category and by request criteria, and new
 * forms are filled with the chosen category. Several handlers turn a model name into a field
 * dictionary as JSON and write it straight to the response: names inside the com.selnotix.kmss
 * package are read from the platform data dictionary, and any other name goes to XFormMetaCfgUtil.
 * Loading a form stores that dictionary on the form. Further handlers check key uniqueness, run a
 * query preview, and pass signed download requests on to the attachment module.
 */
package com.selnotix.kmss.sys.xform.maindata.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.actions.SimpleCategoryNodeAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.right.interfaces.IBaseAuthModel;
import com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryService;
import com.selnotix.kmss.sys.xform.maindata.forms.SysFormMainDataInsystemForm;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormJdbcDataSetCategory;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataInsystem;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormJdbcDataSetCategoryService;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataInsystemService;
import com.selnotix.kmss.sys.xform.maindata.service.bean.SysFormMainDataInsystemControlTreeInfo;
import com.selnotix.kmss.sys.xform.maindata.util.XFormMetaCfgUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.ClassUtils;

public class SysFormMainDataInsystemAction extends
        SimpleCategoryNodeAction {

    private Log                                      logger                                  = LogFactory.getLog(getClass());

    /**
     * Filled lazily by getServiceImp from the "sysFormMainDataInsystemService" bean; handlers
     * should go through that getter, not read this field directly.
     */
    protected ISysFormMainDataInsystemService sysFormMainDataInsystemService;

    /**
     * Filled lazily by getSysFormJdbcDataSetCategoryService from the
     * "xFormJdbcDataSetCategoryService" bean, which is also returned as the simple category
     * service.
     */
    protected ISysFormJdbcDataSetCategoryService     sysFormJdbcDataSetCategoryService;

    @Override
    protected ISysFormMainDataInsystemService
            getServiceImp(HttpServletRequest request) {
        // The bean is looked up on the first call and kept in the field, so later calls reuse the
        // same instance.
        if (sysFormMainDataInsystemService == null) {
            sysFormMainDataInsystemService = (ISysFormMainDataInsystemService) getBean(
                    "sysFormMainDataInsystemService");
        }
        return sysFormMainDataInsystemService;
    }

    public ISysFormJdbcDataSetCategoryService
            getSysFormJdbcDataSetCategoryService() {
        if (sysFormJdbcDataSetCategoryService == null) {
            sysFormJdbcDataSetCategoryService = (ISysFormJdbcDataSetCategoryService) getBean(
                    "xFormJdbcDataSetCategoryService");
        }
        return sysFormJdbcDataSetCategoryService;
    }

    @Override
    protected void changeFindPageHQLInfo(
            HttpServletRequest request, HQLInfo hqlInfo)
            throws Exception {
        super.changeFindPageHQLInfo(request, hqlInfo);
        String categoryId = request.getParameter("categoryId");
        // Sets the query's model to the one the service's DAO manages, and does it before
        // getModelTable is used to write the category condition below.
        String modelName = getServiceImp(request).getBaseDao().getModelName();
        hqlInfo.setModelName(modelName);
        if (!StringUtil.isNull(categoryId)) {
            String hql = hqlInfo.getWhereBlock();
            // The like pattern wraps the id in percent signs. So a record matches whenever its
            // category's hierarchy id contains the given id anywhere, for example an id of "abc"
            // matches both "xabcx" and "abc". Records in nested categories whose hierarchy id
            // holds that id match as well.
            hql = StringUtil.linkString(hql, " and ",
                    hqlInfo.getModelTable() + ".docCategory.fdHierarchyId like :fdHierarchyId ");
            hqlInfo.setParameter("fdHierarchyId",
                    "%" + categoryId + "%");
            hqlInfo.setWhereBlock(hql);
        }
        // Request criteria parameters are applied last, so they are added on top of any category
        // filter.
        CriteriaUtil.buildHql(new CriteriaValue(request),
                hqlInfo, SysFormMainDataInsystem.class);
    }

    @Override
    protected void loadActionForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // The parent loads the record into the form first; setModelDict then reads fdModelName
        // from that form when the request has no modelName parameter.
        super.loadActionForm(mapping, form, request, response);
        SysFormMainDataInsystemForm sysFormMainDataInsystemForm = (SysFormMainDataInsystemForm) form;
        sysFormMainDataInsystemForm.setLocale(request.getLocale());
        setModelDict(mapping, form, request,
                response);
    }

    protected ActionForm createNewForm(ActionMapping mapping,
            ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        SysFormMainDataInsystemForm sysFormMainDataInsystemForm = (SysFormMainDataInsystemForm) form;
        // Clears the form before pre-filling it, so a new record starts empty apart from the
        // category taken from the request.
        sysFormMainDataInsystemForm.reset(mapping, request);
        String categotyId = request.getParameter("categoryId");
        if (StringUtil.isNotNull(categotyId)) {
            ISysFormJdbcDataSetCategoryService sysFormJdbcDataSetCategoryService = (ISysFormJdbcDataSetCategoryService) SpringBeanUtil
                    .getBean("xFormJdbcDataSetCategoryService");
            SysFormJdbcDataSetCategory sysFormJdbcDataSetCategory = (SysFormJdbcDataSetCategory) sysFormJdbcDataSetCategoryService
                    .findByPrimaryKey(categotyId);
            // The category id and name shown on the new form come from the loaded JDBC data set
            // category, not from the raw parameter.
            sysFormMainDataInsystemForm.setDocCategoryId(
                    sysFormJdbcDataSetCategory.getFdId());
            sysFormMainDataInsystemForm.setDocCategoryName(
                    sysFormJdbcDataSetCategory.getFdName());
        }
        return form;
    }

    /**
     * 模糊查询业务模型信息
     */
    public ActionForward findModelByKey(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        String key = request.getParameter("key");
        // Key值不能为空
        if (StringUtil.isNull(key)) {
            log.warn("模块不能为空！");
            throw new KmssException(new KmssMessage(""));
        }

        // This exact key is answered by XFormMetaCfgUtil under its own model key, passing on
        // fdMainModelName and fdModelIds, instead of searching the data dictionary.
        if (".sys.modeling.base.app.".equals(key)) {
            JSONArray resultArray = new JSONArray();

            String fdMainModelName = request.getParameter("fdMainModelName");
            String fdModelIds = request.getParameter("fdModelIds");

            RequestContext rq = new RequestContext();
            rq.setParameter("key", XFormMetaCfgUtil.XFORM_MODEL_KEY);
            rq.setParameter("fdModelIds", fdModelIds);
            rq.setParameter("fdMainModelName", fdMainModelName);
            JSONArray modelArray = XFormMetaCfgUtil.findModelByKey(rq);

            resultArray.addAll(modelArray);

            response.setCharacterEncoding("UTF-8");
            response.getWriter().write(resultArray.toString());
            // Returning null means no forward; the JSON written to the response is the whole
            // reply.
            return null;
        }

        List modelList = SysDataDict.getInstance().getModelInfoList();

        JSONArray resultArray = new JSONArray();

        for (int j = 0; j < modelList.size(); j++) {
            // Matching is a plain substring test on the model class name, so a key such as
            // "maindata" returns every model whose name contains it.
            if (modelList.get(j) != null
                    && modelList.get(j).toString().contains(key)) {
                JSONObject objectJSON = new JSONObject();
                String text = "";
                String modelName = modelList.get(j).toString();
                SysDictModel dictModel = SysDataDict.getInstance()
                        .getModel(modelName);
                // The display text is the localized message for the model's message key. If the
                // model has no key, or the key resolves to an empty string, the table name is used
                // instead.
                if (StringUtil.isNotNull(dictModel.getMessageKey())) {
                    String name = ResourceUtil.getString(
                            dictModel.getMessageKey(), request.getLocale());
                    if (StringUtil.isNotNull(name)) {
                        text = name;
                    } else {
                        text = dictModel.getTable();
                    }
                } else {
                    text = dictModel.getTable();
                }

                objectJSON.put("modelText", text);
                objectJSON.put("modelName", modelName);

                resultArray.add(objectJSON);

            }

        }

        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(resultArray.toString());

        return null;
    }

    /**
     * 根据modelName返回字段类型字典表值
     */

    public void findFieldDictByModelName(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        String isxform = request.getParameter("isxform");
        // When isxform is exactly "true" the dictionary comes straight from XFormMetaCfgUtil; any
        // other value goes through getModelDictByModeName, which still routes names outside the
        // platform package to the same utility.
        if ("true".equals(isxform)) {
            JSONObject modelArray = XFormMetaCfgUtil.findFieldDictByModelName(new RequestContext(request),
                    true);
            response.setCharacterEncoding("UTF-8");
            response.getWriter().write(modelArray.toString());
            return;
        }

        JSONObject jsonObject = getModelDictByModeName(mapping, form, request,
                response);

        // 获取处理好的ModelName对应的字段类型字典表
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(jsonObject.toString());
    }

    /**
     * 根据modelName返回Model字典对象
     */
    public JSONObject getModelDictByModeName(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // 取MODELNAME
        String modelName = request.getParameter("modelName");
        // A missing request parameter falls back to the form's fdModelName; this is how
        // loadActionForm supplies the name, since its request usually has none.
        if (StringUtil.isNull(modelName)) {
            if (form instanceof SysFormMainDataInsystemForm) {
                modelName = ((SysFormMainDataInsystemForm) form)
                        .getFdModelName();
            }
        }
        // ModelName不能为空
        if (StringUtil.isNull(modelName)) {
            log.warn("modelName不能为空！");
            throw new KmssException(new KmssMessage(""));
        }

        // Any name that does not contain the platform package prefix is treated as a form model
        // and answered by XFormMetaCfgUtil with isxform forced to "true". That result has the
        // utility's own structure, not the fieldArray and authJSON pair built below.
        if (modelName.indexOf("com.selnotix.kmss") == -1) {
            RequestContext rq = new RequestContext(request);
            rq.setParameter("isxform", "true");
            rq.setParameter("modelName", modelName);
            return XFormMetaCfgUtil.findFieldDictByModelName(rq, true);
        }

        // 定义所有字典类型字段JSON数组
        JSONArray resultArray = new JSONArray();
        JSONObject reslultJSON = new JSONObject();

        // 根据ModelName 取Model字典对象
        SysDictModel dictModel = SysDataDict.getInstance().getModel(
                modelName);
        // 处理ModelName对应的字段类型字典表
        resultArray = getServiceImp(request).buildDictProperty(dictModel,
                request);
        // 判断模型是否带权限
        Class<?> baseModelClass = ClassUtils.forName(modelName,
                ClassUtils.getDefaultClassLoader());
        JSONObject authJSON = new JSONObject();
        // isAuth is written as the string "true" or "false", not as a JSON boolean. It is "true"
        // when the model class implements IBaseAuthModel.
        if (IBaseAuthModel.class.isAssignableFrom(baseModelClass)) {
            authJSON.put("isAuth", "true");
        } else {
            authJSON.put("isAuth", "false");
        }

        reslultJSON.put("fieldArray", resultArray);
        reslultJSON.put("authJSON", authJSON);

        return reslultJSON;

    }

    /**
     * 根据modelName取Model字典并写入表单
     */
    public void setModelDict(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        // Runs the same lookup as the AJAX handlers, so an empty model name makes form loading
        // throw, and a form model gets the XFormMetaCfgUtil result.
        JSONObject jsonObject = getModelDictByModeName(mapping, form, request, response);

        // 获取处理好的ModelName对应的字段类型字典表
        if (form instanceof SysFormMainDataInsystemForm) {
            ((SysFormMainDataInsystemForm) form).setModelDict(jsonObject.toString());
        }
    }

    /**
     * 根据modelName输出字段字典
     */
    public void getDictAttrByModelName(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        // Unlike getModelDictByModeName, a missing modelName ends quietly with an empty response,
        // and the form is never consulted.
        String modelName = request.getParameter("modelName");
        // ModelName不能为空
        if (StringUtil.isNull(modelName)) {
            return;
        }

        if (modelName.indexOf("com.selnotix.kmss") == -1) {
            RequestContext rq = new RequestContext(request);
            rq.setParameter("isxform", "true");
            rq.setParameter("modelName", modelName);
            JSONObject reslultJSON = XFormMetaCfgUtil.findFieldDictByModelName(rq,
                    true);

            response.setCharacterEncoding("UTF-8");
            response.getWriter().write(reslultJSON.toString());
            return;
        }

        // Only fieldArray is returned here, without the authJSON part that getModelDictByModeName
        // adds.
        JSONObject reslultJSON = new JSONObject();

        // 根据ModelName 取Model字典对象
        SysDictModel dictModel = SysDataDict.getInstance().getModel(
                modelName);

        // 构建字段类型字典
        JSONArray fieldArray = getServiceImp(request).buildDictProperty(dictModel,
                request);

        reslultJSON.put("fieldArray", fieldArray);

        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(reslultJSON.toString());

    }

    public void executeQueryPreview(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        KmssMessages messages = new KmssMessages();
        String data = request.getParameter("data");
        if (StringUtil.isNull(data)) {
        }
        // The data parameter must be a JSON object string; the preview bean reads it and writes
        // its own result to the response.
        JSONObject dataJSON = JSONObject.fromObject(data);

        SysFormMainDataInsystemControlTreeInfo sysFormMainDataInsystemControlTreeInfo = (SysFormMainDataInsystemControlTreeInfo) SpringBeanUtil
                .getBean("sysFormMainDataInsystemControlTreeInfo");
        sysFormMainDataInsystemControlTreeInfo.queryPerviewDataList(dataJSON,
                request, response);

    }

    /**
     * 根据fdKey验证是否唯一
     */
    public ActionForward isUnique(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        JSONObject json = new JSONObject();
        String fdKey = request.getParameter("fdKey");
        // Without fdKey nothing is written and the response body stays empty, so the caller gets
        // neither "true" nor "false".
        if (StringUtil.isNull(fdKey)) {
            return null;
        }
        String fdId = request.getParameter("fdId");
        // 定义查询对象
        HQLInfo hql = new HQLInfo();
        // 设置查询Model
        hql.setModelName(
                "com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataInsystem");
        // 取表名
        String tableName = hql.getModelTable();
        String whereBlock = tableName + ".fdKey = :fdKey";
        hql.setParameter("fdKey", fdKey);
        if (StringUtil.isNotNull(fdId)) {
            // When an fdId is given, as when editing, that record is left out of the check. For
            // example, saving record A with its own fdKey "k1" reports "true" unless some other
            // record also has "k1".
            whereBlock += " and " + tableName + ".fdId != :fdId";
            hql.setParameter("fdId", fdId);
        }
        hql.setWhereBlock(whereBlock);
        // 查询数据
        List resultList = getServiceImp(request).findList(hql);
        // Any matching row, even one, makes the key not unique; the answer is the string "false"
        // or "true".
        if (resultList.size() > 0) {
            json.put("isUnique", "false");
        } else {
            json.put("isUnique", "true");
        }
        response.setCharacterEncoding("UTF-8");
        response.getWriter().print(json.toString());
        return null;
    }

    public ISysSimpleCategoryService getSysSimpleCategoryService() {
        // The JDBC data set category service also serves as the simple category service for the
        // category node behaviour. The cast fails at runtime if that bean does not implement
        // ISysSimpleCategoryService.
        return (ISysSimpleCategoryService) getSysFormJdbcDataSetCategoryService();
    }

    protected String getParentProperty() {
        // Names the property that links a record to its category; it matches the docCategory path
        // used in the list filter above.
        return "docCategory";
    }

    /**
     * 附件下载
     */
    public ActionForward downloadFile(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        KmssMessages messages = new KmssMessages();
        String sign = request.getParameter("Signature");
        String expires = request.getParameter("Expires");
        String fdId = request.getParameter("fdId");

        // Signature, Expires and fdId are all checked together by the service before any file is
        // served.
        if (!getServiceImp(request).validateSignature(sign, expires, fdId)) {
            messages.addError(new Exception("Signature is invailid."));
            // On failure the error is saved as a return page with one button, and the "failure"
            // forward shows it.
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return mapping.findForward("failure");
        } else {
            // A server-side forward keeps the same request, so fdId and the other parameters reach
            // the attachment download handler unchanged. Null is returned because that handler
            // writes the response.
            request.getRequestDispatcher(
                    "/sys/attachment/sys_att_main/sysAttMain.do?method=download")
                    .forward(request, response);
            return null;
        }
    }
}
