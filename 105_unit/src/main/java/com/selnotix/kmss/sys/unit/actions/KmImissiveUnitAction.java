/*
 * Manages internal and external units (KmImissiveUnit) for the list, view, create, copy, delete,
 * invalidate, transfer and export pages, plus a set of AJAX checks. It builds on ExtendAction,
 * whose request flow calls the overridden hooks: loadActionForm for viewing, changeFindPageHQLInfo
 * for list queries, and createNewForm for new records. Four services are looked up lazily by bean
 * name and cached in fields on the action instance. The AJAX handlers write JSON or a bare boolean
 * straight to the response and return null, so no forward is rendered. The batch handlers accept
 * POST only and report constraint violations as a dedicated message.
 */
package com.selnotix.kmss.sys.unit.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.unit.forms.KmImissiveUnitForm;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitCategory;
import com.selnotix.kmss.sys.unit.model.SysUnitConfig;
import com.selnotix.kmss.sys.unit.model.SysUnitGroup;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitCategoryService;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.sys.unit.service.ISysUnitDataCenterService;
import com.selnotix.kmss.sys.unit.service.ISysUnitGroupService;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.hibernate.exception.ConstraintViolationException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.util.CollectionUtils;

/**
 * 内外部单位管理
 *
 */
@SuppressWarnings("unchecked")
public class KmImissiveUnitAction extends ExtendAction {
    /**
     * Unit service, filled on first call to getServiceImp and reused afterwards by every handler.
     */
    protected IKmImissiveUnitService kmImissiveUnitService;

    /**
     * Category service, filled on first call to getUnitCategoryServiceImp; used for parent
     * categories, category entries in checkUintAuth and the fallback category in
     * checkUniqueByName.
     */
    protected IKmImissiveUnitCategoryService kmImissiveUnitCategoryService;

    /**
     * Group service, filled on first call to getSysUnitGroupServiceImp; used by getUnitGroup and
     * checkUintAuth.
     */
    protected ISysUnitGroupService sysUnitGroupService;

    /**
     * Data-center service, filled on first call to getSysUnitDataCenterService; only the
     * fdHasCenter filter in changeFindPageHQLInfo uses it.
     */
    private ISysUnitDataCenterService sysUnitDataCenterService;

    @Override
    protected IKmImissiveUnitService getServiceImp(HttpServletRequest request) {
        // Looks the bean up only while the field is still null, so later calls return the cached
        // instance without asking the container again.
        if (kmImissiveUnitService == null) {
            kmImissiveUnitService = (IKmImissiveUnitService) getBean(
                    "kmImissiveUnitService");
        }
        return kmImissiveUnitService;
    }

    protected IKmImissiveUnitCategoryService getUnitCategoryServiceImp() {
        // Same lazy lookup as getServiceImp, keyed by the category service bean name.
        if (kmImissiveUnitCategoryService == null) {
            kmImissiveUnitCategoryService = (IKmImissiveUnitCategoryService) getBean(
                    "kmImissiveUnitCategoryService");
        }
        return kmImissiveUnitCategoryService;
    }

    protected ISysUnitGroupService getSysUnitGroupServiceImp() {
        // Same lazy lookup, keyed by the group service bean name.
        if (sysUnitGroupService == null) {
            sysUnitGroupService = (ISysUnitGroupService) getBean(
                    "sysUnitGroupService");
        }
        return sysUnitGroupService;
    }

    public ISysUnitDataCenterService getSysUnitDataCenterService() {
        // Same lazy lookup, keyed by the data-center service bean name.
        if (sysUnitDataCenterService == null) {
            sysUnitDataCenterService = (ISysUnitDataCenterService) getBean(
                    "sysUnitDataCenterService");
        }
        return sysUnitDataCenterService;
    }

    /**
     * 重写父类方法，增加查询单位秘书
     */
    @Override
    protected void loadActionForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // The form is reset before anything is copied into it, so values left over from an earlier
        // request cannot leak into the view.
        form.reset(mapping, request);
        IExtendForm rtnForm = null;
        String id = request.getParameter("fdId");
        // With no fdId, or with an id that finds no record, rtnForm stays null and the
        // NoRecordException below is thrown.
        if (!StringUtil.isNull(id)) {
            IBaseModel model = getServiceImp(request).findByPrimaryKey(id,
                    null, true);
            if (model != null) {
                rtnForm = getServiceImp(request).convertModelToForm(
                        (IExtendForm) form, model,
                        new RequestContext(request));
                // The read is logged only when a record was actually found and converted.
                UserOperHelper.logFind(model);
                KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) model;
                // Secretaries are not carried by the form conversion, so the model's list is
                // exposed separately as the request attribute listSecretary for the page.
                request.setAttribute("listSecretary",
                        kmImissiveUnit.getListSecretary());
            }
        }
        if (rtnForm == null) {
            throw new NoRecordException();
        }
        // Stored under the form name resolved from the converted form, which is where the view
        // page reads it.
        request.setAttribute(getFormName(rtnForm, request), rtnForm);
    }

    @Override
    protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
        // The base class fills the default where block first, and the clauses below are joined
        // onto it.
        super.changeFindPageHQLInfo(request, hqlInfo);
        String parentId = request.getParameter("parentId");
        String whereBlock = hqlInfo.getWhereBlock();
        // A parentId restricts the list to units whose category has that id; the clause is placed
        // in front of the existing block.
        if (StringUtil.isNotNull(parentId)) {
            whereBlock = StringUtil.linkString(
                    "kmImissiveUnit.fdCategory.fdId =:parentId", " and ",
                    whereBlock);
            hqlInfo.setParameter("parentId", parentId);
        }

        CriteriaValue cv = new CriteriaValue(request);
        // fdNature stays "0" unless exactly one nature value is polled, so the outer flag further
        // down is set only for a single selection of 2.
        String fdNature = "0";
        String[] fdNatureList = cv.polls("fdNature");
        // No nature criterion hides nature 2 units (the ones checkDecUnit and removeDecUnit treat
        // as eliminated). One value matches it exactly, and two values match either one. Three or
        // more values add no nature clause at all. Non-numeric values make Integer.parseInt throw.
        if (fdNatureList == null) {
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "kmImissiveUnit.fdNature != 2");
        } else if (fdNatureList.length == 1) {
            fdNature = fdNatureList[0];
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "kmImissiveUnit.fdNature =:fdNature ");
            hqlInfo.setParameter("fdNature", Integer.parseInt(fdNature));
        } else if (fdNatureList.length == 2) {
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "( kmImissiveUnit.fdNature =:fdNature1"
                            + " or kmImissiveUnit.fdNature =:fdNature2 )");
            hqlInfo.setParameter("fdNature1",
                    Integer.parseInt(fdNatureList[0]));
            hqlInfo.setParameter("fdNature2",
                    Integer.parseInt(fdNatureList[1]));
        }

        // Example: a request polling fdNature=2 takes the single-value branch with parameter 2,
        // and this check then sets outer=true for the page.
        if (2 == Integer.parseInt(fdNature)) {
            request.setAttribute("outer", "true");
        }
        //增加统一应用注册条件的影响
        String fdHasCenter = cv.poll("fdHasCenter");
        // When fdHasCenter is "true", only units whose fdCenterCode equals the app key of an
        // available data center are listed.
        if ("true".equals(fdHasCenter)) {
            HQLInfo centerInfo = new HQLInfo();
            centerInfo.setSelectBlock("sysUnitDataCenter.fdAppkey");
            centerInfo.setWhereBlock(
                    "sysUnitDataCenter.fdIsAvailable=:fdIsAvailable");
            centerInfo.setParameter("fdIsAvailable", Boolean.TRUE);
            List valueList = getSysUnitDataCenterService().findList(centerInfo);
            if (valueList != null && valueList.size() > 0) {
                // HQLUtil.buildLogicIN turns the list of app keys into an IN condition on
                // fdCenterCode.
                whereBlock = StringUtil.linkString(whereBlock, " and ", HQLUtil.buildLogicIN("kmImissiveUnit.fdCenterCode",valueList));
            } else {
                // With no available data center, "1 = 2" is appended so that the query returns no
                // rows instead of dropping the filter.
                whereBlock = StringUtil.linkString(whereBlock, " and ", "1 = 2");
            }
        }

        // The assembled block is stored before CriteriaUtil.buildHql runs, so the criteria step
        // works on a hqlInfo that already holds every clause built above.
        hqlInfo.setWhereBlock(whereBlock);
        CriteriaUtil.buildHql(cv, hqlInfo, KmImissiveUnit.class);
    }

    /**
     * 根据分类初始化表单
     */
    @Override
    protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // The cast needs the mapped form to be a KmImissiveUnitForm; the base method initialises
        // it before the defaults below are applied.
        KmImissiveUnitForm kmImissiveUnitForm = (KmImissiveUnitForm) form;
        super.createNewForm(mapping, form, request, response);
        String parentId = request.getParameter("parentId");
        String unitFlag = request.getParameter("unitFlag");
        // 判断是否从分类的新建访问
        if (StringUtil.isNotNull(parentId)) {
            // The category is loaded so that both its id and its name can be preset on the new
            // form when creation starts from a category.
            KmImissiveUnitCategory kmImissiveUnitCategory = (KmImissiveUnitCategory) getUnitCategoryServiceImp()
                    .findByPrimaryKey(parentId);
            kmImissiveUnitForm
                    .setFdCategoryId(kmImissiveUnitCategory.getFdId());
            kmImissiveUnitForm
                    .setFdCategoryName(kmImissiveUnitCategory.getFdName());
        }
        // 当前状态为外部单位，默认赋值
        if ("out".equals(unitFlag)) {
            kmImissiveUnitForm.setFdNature("1");
        }
        // Users without ROLE_KMIMISSIVE_CONFIG_SETTING, and admins, always end with nature "0".
        // Example: an admin opening with unitFlag=out gets "1" and then "0". Only non-admin
        // holders of the role keep "1".
        if (!UserUtil.checkRole("ROLE_KMIMISSIVE_CONFIG_SETTING")
                || UserUtil.getKMSSUser().isAdmin()) {
            kmImissiveUnitForm.setFdNature("0"); // 默认内部单位
        }
        return kmImissiveUnitForm;
    }

    /**
     * 核心方法，批量检测单位性质
     */
    public ActionForward checkUintCateType(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-checkUintCateType", true, getClass());
        KmssMessages messages = new KmssMessages();
        // The response keeps flag "false" and an empty fdUnitNames unless at least one internal
        // unit is found.
        String flag = "false";
        String resultName = "";
        try {
            // 传递过来的单位ID集
            String fdUintIds = request.getParameter("fdUnitIds");
            if (StringUtil.isNotNull(fdUintIds)) {
                String[] fdUintIdsArray = fdUintIds.split(";");
                for (int i = 0; i < fdUintIdsArray.length; i++) {
                    KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) getServiceImp(
                            request).findByPrimaryKey(fdUintIdsArray[i]);
                    // Nature 0 marks an internal unit. Its name is collected with a trailing ";"
                    // that is trimmed once the loop ends.
                    if (kmImissiveUnit.getFdNature() == 0) { // 根据单位性质判断内部单位
                        // 记录内部单位名称
                        resultName = resultName + kmImissiveUnit.getFdName()
                                + ";";
                    }
                }
                if (StringUtil.isNotNull(resultName)) {
                    // Example: ids "a;b", where only a is internal with name X. resultName becomes
                    // "X;", is trimmed to "X", and flag becomes "true".
                    resultName = resultName.substring(0,
                            resultName.length() - 1);
                    flag = "true";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            messages.addError(e);
        }
        KmssReturnPage returnpage = KmssReturnPage.getInstance(request);
        // The messages are saved on the KmssReturnPage in the request, while the caller itself
        // receives only the JSON written below.
        returnpage.addMessages(messages).addButton(1).save(request);
        TimeCounter.logCurrentTime("Action-save", false, getClass());
        JSONObject json = new JSONObject();
        // 状态码，true表示选中的单位中包含内部单位
        json.put("flag", flag);
        // 内部单位名字，多个名字用“;”隔开
        json.put("fdUnitNames", resultName);
        response.setCharacterEncoding("UTF-8");
        // The JSON is written directly to the response and null is returned, so the framework does
        // not forward to a page.
        response.getWriter().append(json.toString());
        response.getWriter().flush();
        response.getWriter().close();
        return null;
    }

    /**
     * Returns the group with the given id only if it is available and passes the AllCheck
     * authorization set on the query. Otherwise it returns null; checkUintAuth uses it as a gate
     * before adding a group.
     */
    private SysUnitGroup getUnitGroup(String fdGroupId) throws Exception {
        List<Object[]> resultvalueList = new ArrayList<Object[]>();
        HQLInfo hqlInfo = new HQLInfo();
        // 增加过滤条件，状态为可用
        String whereBlock = "sysUnitGroup.fdIsAvailable=:fdIsAvailable and sysUnitGroup.fdId=:fdGroupId";
        hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
        String orderBy = "sysUnitGroup.fdOrder asc";
        // The query carries the default AllCheck authorization mode, so which groups come back
        // also depends on that check for the current user.
        hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
        hqlInfo.setOrderBy(orderBy);
        hqlInfo.setWhereBlock(whereBlock);
        hqlInfo.setParameter("fdGroupId", fdGroupId);
        List<SysUnitGroup> kmImissiveUnits = getSysUnitGroupServiceImp()
                .findList(hqlInfo);
        SysUnitGroup sysUnitGroup = null;
        // The id condition matches at most one row; an empty result leaves the return value null.
        if (kmImissiveUnits.size() > 0) {
          sysUnitGroup = kmImissiveUnits.get(0);
        }
        return sysUnitGroup;
    }

    /**
     * 核心方法，批量检测单位授权
     */
    public ActionForward checkUintAuth(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-checkUintAuth", true, getClass());
        KmssMessages messages = new KmssMessages();
        // 返回给前台的单位ID集
        String resultId = "";
        // 返回给前台的单位名字集
        String resultName = "";
        // The ids and names are built as strings separated by ";" with a trailing separator, which
        // is not trimmed in this handler.
        try {
            // 类型：all、report、distribute
            String fdType = request.getParameter("fdType");
            // 传递过来的单位ID集
            String fdUintIds = request.getParameter("fdUintIds");
            if (StringUtil.isNotNull(fdUintIds)) {
                String[] fdUintIdsArray = fdUintIds.split(";");
                for (int i = 0; i < fdUintIdsArray.length; i++) {
                    // 选中的数据为单位分类
                    if (fdUintIdsArray[i].indexOf("cate") > -1
                            && !"report".equals(fdType)) {
                        resultId = resultId + fdUintIdsArray[i] + ";";
                        KmImissiveUnitCategory unitCategory = (KmImissiveUnitCategory) getUnitCategoryServiceImp()
                                .findByPrimaryKey(fdUintIdsArray[i].substring(0,
                                        fdUintIdsArray[i].indexOf("_")));
                        resultName = resultName + unitCategory.getFdName()
                                + ";";
                    }

                    // Entries containing "group" are added only when getUnitGroup finds the group
                    // available and authorized. The group is then fetched again by primary key for
                    // its name. fdType "report" skips groups entirely.
                    if (fdUintIdsArray[i].indexOf("group") > -1) {
                        if (!"report".equals(fdType)) {
                            String fdGroupId = fdUintIdsArray[i].substring(0,
                                    fdUintIdsArray[i].indexOf("_"));
                            SysUnitGroup sysUnitGroup = getUnitGroup(fdGroupId);
                            if (sysUnitGroup != null) {
                                resultId = resultId + fdUintIdsArray[i] + ";";
                                SysUnitGroup unitGroup = (SysUnitGroup) getSysUnitGroupServiceImp()
                                        .findByPrimaryKey(fdGroupId);
                                resultName = resultName + unitGroup.getFdName()
                                        + ";";
                            }
                        }
                    } else {
                        // Every entry without "group", including category entries, reaches this
                        // unit lookup.
                        KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) getServiceImp(
                                request).findByPrimaryKey(fdUintIdsArray[i]);
                        try {
                            // This call acts as a probe. If the lookup returned null or the object
                            // cannot be read, the exception is swallowed and the entry is skipped,
                            // so ids that do not resolve to a unit never reach the result.
                            kmImissiveUnit.getFdName();
                        } catch (Exception e) {
                            continue;
                        }
                        // "all" admits a unit that passes either the distribute check or the
                        // report check. "distribute" and "report" each apply just their own check.
                        // Any other fdType adds no units.
                        if ("all".equals(fdType)) {
                            // 根据分发权限和阅读权限判断授权
                            // 分发标识： true\公开，false\私密
                            if (kmImissiveUnit.getAuthDistributeFlag()
                                    || UserUtil.getKMSSUser().isAdmin()) {
                                // Before appending, resultId is searched for the id, so a unit
                                // that passes both checks is listed only once.
                                if (resultId.indexOf(fdUintIdsArray[i]) == -1) {
                                    resultId = resultId + fdUintIdsArray[i]
                                            + ";";
                                    resultName = resultName
                                            + kmImissiveUnit.getFdName() + ";";
                                }
                            } else {
                                if (kmImissiveUnit.getAuthReadersDistribute()
                                        .contains(UserUtil.getUser())) {
                                    // 用户是否在分发权限
                                    if (resultId
                                            .indexOf(fdUintIdsArray[i]) == -1) {
                                        resultId = resultId + fdUintIdsArray[i]
                                                + ";";
                                        resultName = resultName
                                                + kmImissiveUnit.getFdName()
                                                + ";";
                                    }
                                }
                            }

                            // 阅读标识： true\公开，false\私密
                            if (kmImissiveUnit.getAuthReportFlag()
                                    || UserUtil.getKMSSUser().isAdmin()) {
                                if (resultId.indexOf(fdUintIdsArray[i]) == -1) {
                                    resultId = resultId + fdUintIdsArray[i]
                                            + ";";
                                    resultName = resultName
                                            + kmImissiveUnit.getFdName() + ";";
                                }
                            } else {
                                if (kmImissiveUnit.getAuthReadersReport()
                                        .contains(UserUtil.getUser())) {
                                    // 用户是否在阅读权限
                                    if (resultId
                                            .indexOf(fdUintIdsArray[i]) == -1) {
                                        resultId = resultId + fdUintIdsArray[i]
                                                + ";";
                                        resultName = resultName
                                                + kmImissiveUnit.getFdName()
                                                + ";";
                                    }
                                }
                            }
                        } else if ("distribute".equals(fdType)) {
                            // 根据分发权限判断单位使用权限
                            // 分发标识： true\公开，false\私密
                            if (kmImissiveUnit.getAuthDistributeFlag()
                                    || UserUtil.getKMSSUser().isAdmin()) {
                                if (resultId.indexOf(fdUintIdsArray[i]) == -1) {
                                    resultId = resultId + fdUintIdsArray[i]
                                            + ";";
                                    resultName = resultName
                                            + kmImissiveUnit.getFdName() + ";";
                                }
                            } else {
                                if (kmImissiveUnit.getAuthReadersDistribute()
                                        .contains(UserUtil.getUser())) {
                                    // 用户是否在分发权限
                                    if (resultId
                                            .indexOf(fdUintIdsArray[i]) == -1) {
                                        resultId = resultId + fdUintIdsArray[i]
                                                + ";";
                                        resultName = resultName
                                                + kmImissiveUnit.getFdName()
                                                + ";";
                                    }
                                }
                            }
                        } else if ("report".equals(fdType)) {
                            // 阅读标识： true\公开，false\私密
                            if (kmImissiveUnit.getAuthReportFlag()
                                    || UserUtil.getKMSSUser().isAdmin()) {
                                if (resultId.indexOf(fdUintIdsArray[i]) == -1) {
                                    resultId = resultId + fdUintIdsArray[i]
                                            + ";";
                                    resultName = resultName
                                            + kmImissiveUnit.getFdName() + ";";
                                }
                            } else {
                                if (kmImissiveUnit.getAuthReadersReport()
                                        .contains(UserUtil.getUser())) {
                                    // 用户是否在阅读权限
                                    if (resultId
                                            .indexOf(fdUintIdsArray[i]) == -1) {
                                        resultId = resultId + fdUintIdsArray[i]
                                                + ";";
                                        resultName = resultName
                                                + kmImissiveUnit.getFdName()
                                                + ";";
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            messages.addError(e);
        }
        KmssReturnPage returnpage = KmssReturnPage.getInstance(request);
        returnpage.addMessages(messages).addButton(1).save(request);
        TimeCounter.logCurrentTime("Action-save", false, getClass());
        JSONObject json = new JSONObject();
        // 有权限的单位ID，多个用“;”隔开
        json.put("fdUintIds", resultId);
        // 有权限的单位名字，多个用“;”隔开
        json.put("fdUintNames", resultName);
        response.setCharacterEncoding("UTF-8");
        response.getWriter().append(json.toString());
        response.getWriter().flush();
        response.getWriter().close();
        return null;
    }

    /**
     * 核心方法，检测单位编号唯一性
     */
    public ActionForward checkUniqueCode(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-checkUniqueCode", true, getClass());
        KmssMessages messages = new KmssMessages();
        // 单位编号
        String fdCode = request.getParameter("fdCode");
        // 原来的fdId
        String fdUnitId = request.getParameter("fdUnitId");
        // 枚举值，true则表示重复了
        String repeat = "false";
        try {
            // An empty fdCode skips the query and answers "false", meaning not repeated.
            if (StringUtil.isNotNull(fdCode)) {
                HQLInfo hql = new HQLInfo();
                // Only units that are not invalidated (fdIsAvailable other than false) and not of
                // nature 2 count as holders of a code, so a code can be reused from invalid or
                // nature 2 units.
                String wb = "kmImissiveUnit.fdCode =:fdCode and kmImissiveUnit.fdIsAvailable != :fdIsAvailable and kmImissiveUnit.fdNature != 2";
                hql.setParameter("fdCode", fdCode);
                hql.setParameter("fdIsAvailable", Boolean.FALSE);
                // 编辑操作，排除自身记录
                if (StringUtil.isNotNull(fdUnitId)) {
                    wb += " and kmImissiveUnit.fdId<>:fdUnitId";
                    hql.setParameter("fdUnitId", fdUnitId);
                }
                hql.setWhereBlock(wb);
                // Any matching row sets repeat to "true". The query runs before any save, so it
                // only reports what is stored at this moment.
                List l = getServiceImp(request).findList(hql);
                if (l.size() > 0) {
                    repeat = "true";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            messages.addError(e);
        }
        KmssReturnPage returnpage = KmssReturnPage.getInstance(request);
        returnpage.addMessages(messages).addButton(1).save(request);
        TimeCounter.logCurrentTime("Action-checkUniqueCode", false, getClass());
        JSONObject json = new JSONObject();
        json.put("repeat", repeat);
        response.setCharacterEncoding("UTF-8");
        response.getWriter().append(json.toString());
        response.getWriter().flush();
        response.getWriter().close();
        return null;
    }

    /**
     * 核心方法，检测相同分类下单位变更名稱重复性
     */
    public ActionForward checkUnique(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-checkUnique", true, getClass());
        KmssMessages messages = new KmssMessages();
        // 单位名称
        String fdName = request.getParameter("fdName");
        String fdCategoryId = request.getParameter("fdCategoryId");
        // 原来的fdId
        String fdUnitId = request.getParameter("fdUnitId");
        // 枚举值，true则表示重复了
        String repeat = "false";
        try {
            // A name counts as duplicate only among units of the same category, given by
            // fdCategoryId.
            if (StringUtil.isNotNull(fdName)) {
                HQLInfo hql = new HQLInfo();
                String wb = "kmImissiveUnit.fdName =:fdName and kmImissiveUnit.fdCategory.fdId =:fdCategoryId";
                hql.setParameter("fdName", fdName);
                // fdCategoryId is bound exactly as received, even when the parameter is absent.
                hql.setParameter("fdCategoryId", fdCategoryId);
                // 编辑操作，排除自身记录
                if (StringUtil.isNotNull(fdUnitId)) {
                    wb += " and kmImissiveUnit.fdId<>:fdUnitId";
                    hql.setParameter("fdUnitId", fdUnitId);
                }
                hql.setWhereBlock(wb);
                List l = getServiceImp(request).findList(hql);
                if (l.size() > 0) {
                    repeat = "true";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            messages.addError(e);
        }
        KmssReturnPage returnpage = KmssReturnPage.getInstance(request);
        returnpage.addMessages(messages).addButton(1).save(request);
        TimeCounter.logCurrentTime("Action-checkUnique", false, getClass());
        JSONObject json = new JSONObject();
        json.put("repeat", repeat);
        response.setCharacterEncoding("UTF-8");
        response.getWriter().append(json.toString());
        response.getWriter().flush();
        response.getWriter().close();
        return null;
    }

    /**
     * 核心方法，检测单位称谓唯一性
     */
    public ActionForward checkPronounsCodeUnique(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // 称谓
        String pronounsCode = request.getParameter("pronounsCode");
        // 当前Id
        String unitId = request.getParameter("unitId");
        // 当为true时为不重复
        boolean flag = Boolean.TRUE;
        try {
            // A blank code is treated as unique without querying.
            if (StringUtils.isNotBlank(pronounsCode)) {
                HQLInfo hqlInfo = new HQLInfo();
                String whereBlock = "kmImissiveUnit.fdPronounsCode = :pronounsCode";
                if (StringUtils.isNotBlank(unitId)) {
                    whereBlock += " and kmImissiveUnit.fdId <> :unitId";
                    hqlInfo.setParameter("unitId", unitId);
                }
                hqlInfo.setWhereBlock(whereBlock);
                hqlInfo.setParameter("pronounsCode", pronounsCode);
                // findFirstOne is enough here, since a single existing record decides the answer.
                // This check looks at every unit, whatever its availability or nature.
                Object obj = getServiceImp(request).findFirstOne(hqlInfo);
                if (obj != null) {
                    // 如果查询存在该条记录，则当前称谓有重复存在
                    flag = Boolean.FALSE;
                }
            }
        } catch (Exception e) {
            // Exceptions are only printed, and flag stays true, so a failed check answers
            // "unique".
            e.printStackTrace();
        }
        response.setCharacterEncoding("UTF-8");
        // PrintWriter.print(boolean) writes the text true or false to the response.
        response.getWriter().print(flag);
        response.getWriter().flush();
        response.getWriter().close();
        return null;
    }
    
    /**
     * 核心方法，根据单位名字检测唯一性
     */
    public ActionForward checkUniqueByName(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-checkUnique", true, getClass());
        KmssMessages messages = new KmssMessages();
        // 单位名称
        String fdName = request.getParameter("fdUnitName");
        // 枚举值，true则表示重复了
        String repeat = "false"; 
        // The name is checked against the category where new units created by name are placed, the
        // same target addUnit is expected to use.
        try {
            if (StringUtil.isNotNull(fdName)) {
                String fdCategoryId = ""; 
                //获取后台预设的新单位信息的保存的分类ID
                SysUnitConfig kmImissiveConfig = new SysUnitConfig();
                Map map = kmImissiveConfig.getDataMap();
                if (!map.isEmpty()) {
                    String outCategoryId = (String) map.get("outCategoryId");
                    if (StringUtil.isNotNull(outCategoryId)) {
                        fdCategoryId = outCategoryId;
                    }
                }
                //如果未设置，则取第一个分类
                if (StringUtil.isNull(fdCategoryId)) {
                    HQLInfo hqlInfo = new HQLInfo();
                    hqlInfo.setWhereBlock("1=1");
                    List<KmImissiveUnitCategory> unitCates = getUnitCategoryServiceImp().findList(hqlInfo);
                    if (unitCates.size() > 0) {
                        KmImissiveUnitCategory kmImissiveUnitCategory = unitCates.get(0);
                        fdCategoryId = kmImissiveUnitCategory.getFdId();
                    }
                } 
                
                HQLInfo hql = new HQLInfo();
                String wb = "kmImissiveUnit.fdName =:fdName";
                // If no category exists at all, fdCategoryId stays empty and the name is checked
                // across every unit.
                if (StringUtil.isNotNull(fdCategoryId)) {
                    wb  = StringUtil.linkString(wb," and ","kmImissiveUnit.fdCategory.fdId =:fdCategoryId");
                    hql.setParameter("fdCategoryId", fdCategoryId);
                } 
                hql.setParameter("fdName", fdName); 
                hql.setWhereBlock(wb); 
                List l = getServiceImp(request).findList(hql);
                if (l.size() > 0) {
                    repeat = "true";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            messages.addError(e);
        }
        KmssReturnPage returnpage = KmssReturnPage.getInstance(request);
        returnpage.addMessages(messages).addButton(1).save(request);
        TimeCounter.logCurrentTime("Action-checkUnique", false, getClass());
        JSONObject json = new JSONObject();
        json.put("repeat", repeat);
        response.setCharacterEncoding("UTF-8");
        response.getWriter().append(json.toString());
        response.getWriter().flush();
        response.getWriter().close();
        return null;
    }

    /**
     * 核心方法，外部单位伴随人员组织添加单位功能
     */
    public ActionForward addUnit(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-addUnit", true, getClass());
        KmssMessages messages = new KmssMessages();
        String fdUnitName = request.getParameter("fdUnitName");
        JSONObject json = new JSONObject();
        try {
            // The service creates the unit from the name alone and returns JSON describing it. The
            // JSON goes into the request attribute lui-source for the lui-source forward.
            json = getServiceImp(request).addUnit(fdUnitName);
            request.setAttribute("lui-source", json.toString());
            UserOperHelper.setOperSuccess(true);
        } catch (Exception e) {
            messages.addError(e);
            // The operation log records the outcome through setOperSuccess, called for both
            // success and failure.
            UserOperHelper.setOperSuccess(false);
        }
        if (messages.hasError()) {
            KmssReturnPage returnpage = KmssReturnPage.getInstance(request);
            // On failure the message page has no buttons (addButton(0)) and the failure forward is
            // used instead of the JSON source.
            returnpage.addMessages(messages).addButton(0).save(request);
            return mapping.findForward("failure");
        } else {
            return mapping.findForward("lui-source");
        }
    }

    /**
     * 同步OA单位数据至人员组织单位
     */
    public ActionForward syncUnit(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-addUnit", true, getClass());
        KmssMessages messages = new KmssMessages();
		// fdLevel is passed to the service unchanged; its meaning is settled by updateSyncUnit.
		String fdLevels = request.getParameter("fdLevel");
        JSONArray array = new JSONArray();
        try {
			// The service's JSON array is written back as is.
			array = getServiceImp(request).updateSyncUnit(fdLevels);
			UserOperHelper.setOperSuccess(true);
        } catch (Exception e) {
        	messages.addError(e);
        	// When the service throws, array still holds the empty array created above, so the
        	// caller receives a single failure message.
        	array.add("同步失败！请查看后台日志！");
        	e.printStackTrace();
        	UserOperHelper.setOperSuccess(false);
        }
        response.setCharacterEncoding("UTF-8");
        response.getWriter().append(array.toString());
        response.getWriter().flush();
        response.getWriter().close();
        return null;
    }
	
    /**
     * 删除一个或者多个对象
     */
    public ActionForward deleteall(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-deleteall", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Requests that are not POST are rejected before any id is read.
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			String[] ids= request.getParameterValues("List_Selected");
			// With area authorization enabled, ids the user cannot delete are dropped first. The
			// message reports how many were dropped. Example: 5 selected with 3 allowed gives 2.
			if (ISysAuthConstant.IS_AREA_ENABLED && ids != null) {
				// 过滤掉无权限删除的ID
				String[] authIds = SysAuthAreaUtils.removeNoAuthIds(ids, request,
						"method=delete&fdId=${id}");
				int noAuthIdNum = ids.length - authIds.length;
				if (noAuthIdNum > 0) {
					messages.addMsg(new KmssMessage(
							"sys-authorization:area.batch.operation.info",
							noAuthIdNum));
				}
				ids = authIds;
				// If the filter removes every id, no delete call is made, and the request still
				// ends on the success forward apart from the notice.
				if (!ArrayUtils.isEmpty(ids)) {
					getServiceImp(request).delete(ids);
				}
			} else if (ids != null) {
				// Without area authorization the selected ids are deleted as sent. A request with
				// no List_Selected deletes nothing.
				getServiceImp(request).delete(ids);
			}
		} catch (Exception e) {
			//判断异常类型是否为外键约束
			if(e instanceof DataIntegrityViolationException ||
					e instanceof ConstraintViolationException){
				messages.addError(new KmssMessage(
						"sys-unit:kmImissiveUnit.dataIntegrityViolation.message").setThrowable(e).setMessageType(1));
			}
			else{
				messages.addError(e);
			}
		}
		KmssReturnPage returnpage = KmssReturnPage.getInstance(request);
		returnpage.addMessages(messages).addButton(1).save(request);
		TimeCounter.logCurrentTime("Action-deleteall", false, getClass());
		if (messages.hasError()) {
			// getActionForward decides the page from whether errors were collected. Informational
			// messages alone still lead to success.
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("success", mapping, form, request, response);
		}
	}

    /**
     * Marks the selected units as invalid through the service, with the same POST-only rule and
     * the same constraint-violation message as deleteall. There is no area filtering here.
     */
    public ActionForward updateInvalidBatch(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-updateInvalidBatch", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            if (!"POST".equals(request.getMethod())) {
                throw new UnexpectedRequestException();
            }
            String[] ids = request.getParameterValues("List_Selected");
            // The List_Selected values are handed to updateInvalid without any check in this
            // action.
            getServiceImp(request).updateInvalid(ids);
        } catch (Exception e) {
            //判断异常类型是否为外键约束
            if(e instanceof DataIntegrityViolationException ||
                    e instanceof ConstraintViolationException){
                messages.addError(new KmssMessage(
                        "sys-unit:kmImissiveUnit.dataIntegrityViolation.message").setThrowable(e).setMessageType(1));
            }
            else{
                messages.addError(e);
            }
        }
        KmssReturnPage returnpage = KmssReturnPage.getInstance(request);
        returnpage.addMessages(messages).addButton(1).save(request);
        TimeCounter.logCurrentTime("Action-updateInvalidBatch", false, getClass());
        if (messages.hasError()) {
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("success", mapping, form, request, response);
        }
    }

    /**
     * 核心方法，批量转移单位分类
     */
    public ActionForward updateTransferBatch(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-updateInvalidBatch", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            // Same POST-only rule as the other batch handlers.
            if (!"POST".equals(request.getMethod())) {
                throw new UnexpectedRequestException();
            }
            String[] ids = request.getParameterValues("List_Selected");
            String categoryId = request.getParameter("categoryId");
            // The service moves every selected unit into the category identified by categoryId.
            getServiceImp(request).updateTransferBatch(ids, categoryId);
        } catch (Exception e) {
            //判断异常类型是否为外键约束
            if(e instanceof DataIntegrityViolationException ||
                    e instanceof ConstraintViolationException){
                messages.addError(new KmssMessage(
                        "sys-unit:kmImissiveUnit.dataIntegrityViolation.message").setThrowable(e).setMessageType(1));
            }
            else{
                messages.addError(e);
            }
        }
        KmssReturnPage returnpage = KmssReturnPage.getInstance(request);
        returnpage.addMessages(messages).addButton(1).save(request);
        TimeCounter.logCurrentTime("Action-updateInvalidBatch", false, getClass());
        if (messages.hasError()) {
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("success", mapping, form, request, response);
        }
    }

    /**
     * 导出单位数据到excel
     */
    public ActionForward exportUnits(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-exportUnits", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            String id = request.getParameter("ids");
            // 获取勾选的单位ID,截取字符串获取数组
            String[] ids = id.split(",");
            if (ids != null) {
                // The content type and the download header are set before the workbook is written,
                // because headers must be in place before body bytes are sent.
                response.setContentType(
                        "application/vnd.ms-excel; charset=UTF-8");
                String filename = ResourceUtil
                        .getString("sys-unit:kmImissiveUnit.export");
                // The localized export title is encoded for the browser and ".xls" is appended,
                // matching the HSSF binary format of the workbook.
                filename = encodeFileName(request, filename) + ".xls";
                response.addHeader("Content-Disposition",
                        "attachment;filename=\"" + filename + "\"");
                HSSFWorkbook workbook = getServiceImp(request)
                        .exportUnits(ids);
                // The workbook is streamed straight into the response body, which is why success
                // returns null instead of a forward.
                workbook.write(response.getOutputStream());
            }
        } catch (Exception e) {
            messages.addError(e);
        }
        KmssReturnPage returnpage = KmssReturnPage.getInstance(request);
        returnpage.addMessages(messages).addButton(1).save(request);
        TimeCounter.logCurrentTime("Action-exportUnits", false, getClass());
        // Only on error does this handler forward to the failure page; a successful export has
        // already answered with the file.
        if (messages.hasError()) {
            return getActionForward("failure", mapping, form, request,
                    response);
        }
        return null;
    }

    /**
     * 拷贝新建
     */
	public ActionForward copy(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		TimeCounter.logCurrentTime("Action-copy",true,getClass());
		KmssMessages messages = new KmssMessages();
		String fdCopyId = request.getParameter("fdCopyId");
		try {
			if(StringUtil.isNotNull(fdCopyId)){
				// The copy is built from the unit named by fdCopyId. With no fdCopyId, nothing is
				// set and the edit page opens with the current form.
				ActionForm newForm = getNewFormFromUnit(fdCopyId, request);
				if(newForm!=form){
					// Registering the new form under its form name makes the edit page render the
					// copy instead of the mapped form.
					request.setAttribute(getFormName(newForm, request), newForm);
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-copy",false,getClass());
		if (messages.hasError()){
			KmssReturnPage returnpage = KmssReturnPage.getInstance(request);
			returnpage.addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			// A successful copy opens the edit page; because the form's method is "add", saving it
			// creates a new unit.
			return getActionForward("edit", mapping, form, request, response);
		}
	}

    /**
     * 对导出的文件名进行编码
     */
    private static String encodeFileName(HttpServletRequest request,
            String oldFileName) throws UnsupportedEncodingException {
        // The header is uppercased, so the browser checks below ignore letter case.
        String userAgent = request.getHeader("User-Agent").toUpperCase();
        // 使用IE或是Edge浏览器
    	if (userAgent.indexOf("MSIE") > -1 || userAgent.indexOf("TRIDENT") > -1
    			|| userAgent.indexOf("EDGE") > -1) {
            oldFileName = URLEncoder.encode(oldFileName, "UTF-8");
            oldFileName = oldFileName.replace("+", "%20");
        } else {
            // Other browsers get the UTF-8 bytes repacked one byte per char as ISO-8859-1, so the
            // header carries the raw UTF-8 bytes for the browser to decode.
            oldFileName = new String(oldFileName.getBytes("UTF-8"),
                    "ISO8859-1");
        }
        return oldFileName;
    }
	
    /**
     * Builds an unsaved form from an existing unit for copy. The source unit itself is left as it
     * is.
     */
    private ActionForm getNewFormFromUnit(String fdUnitId,
    		HttpServletRequest request) throws Exception{
		// The unit is loaded by id as KmImissiveUnit, and the conversion creates a new form object
		// because null is passed as the target.
		KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) getServiceImp(request).findByPrimaryKey(fdUnitId, KmImissiveUnit.class, true);
		KmImissiveUnitForm kmImissiveUnitForm = (KmImissiveUnitForm) getServiceImp(request).convertModelToForm(null, kmImissiveUnit, new RequestContext(request));
        // The pronouns code and the code are cleared, so that checkPronounsCodeUnique and
        // checkUniqueCode do not match the source unit on the copy. The user has to enter new
        // values.
        kmImissiveUnitForm.setFdPronounsCode(null);
        // A new id keeps the copy from being saved over the source unit.
        kmImissiveUnitForm.setFdId(IDGenerator.generateID());
        kmImissiveUnitForm.setFdCode("");
        // The localized tips.cpoy.unit.name text from sys-unit is appended to the original name
        // for the request locale, so the copy can be told apart from its source.
        kmImissiveUnitForm.setFdName(kmImissiveUnitForm.getFdName() + ResourceUtil.getString("tips.cpoy.unit.name","sys-unit",request.getLocale())); 
        //为“新建”状态
        kmImissiveUnitForm.setMethod_GET("add");
		return kmImissiveUnitForm;
	}
    
	/**
	 *校验是否为被淘汰的单位
	 */
    public ActionForward checkDecUnit(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-checkDecUnit", true, getClass());
        KmssMessages messages = new KmssMessages();
        String fdUnitId = request.getParameter("fdUnitId");
        String decFlag = "false";
        try {
            if (StringUtil.isNotNull(fdUnitId)) {
                // Nature 2 marks an eliminated unit, and decFlag becomes "true" only for such a
                // unit. A missing unit or an empty fdUnitId answers "false".
                KmImissiveUnit unit = (KmImissiveUnit) getServiceImp(
                        request).findByPrimaryKey(fdUnitId);
				if (unit != null && unit.getFdNature() == 2) {
					decFlag = "true";
				}
            }
        } catch (Exception e) {
            e.printStackTrace();
            messages.addError(e);
        }
        KmssReturnPage returnpage = KmssReturnPage.getInstance(request);
        returnpage.addMessages(messages).addButton(1).save(request);
        TimeCounter.logCurrentTime("Action-checkDecUnit", false, getClass());
        JSONObject json = new JSONObject();
        json.put("decFlag", decFlag);
        response.setCharacterEncoding("UTF-8");
        response.getWriter().append(json.toString());
        response.getWriter().flush();
        response.getWriter().close();
        return null;
    }
    
    /**
     * 移除已被淘汰的单位
     */
    public ActionForward removeDecUnit(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-removeDecUnit", true, getClass());
        KmssMessages messages = new KmssMessages();
        StringBuilder idSb = new StringBuilder();
        StringBuilder nameSb = new StringBuilder();
        String fdUnitIds = request.getParameter("fdUnitIds");
        try {
            if (StringUtil.isNotNull(fdUnitIds)) {
				// Every id is loaded in one findByPrimaryKeys call, and the result keeps only
				// units whose nature is not 2.
				String[] ids = fdUnitIds.split(";");
				List<KmImissiveUnit> units = this.getServiceImp(request)
						.findByPrimaryKeys(ids);
				if (!CollectionUtils.isEmpty(units)) {
					for (KmImissiveUnit unit : units) {
						// Kept units append their id and name with a trailing ";". The lists
						// follow the order of the service result.
						if (unit.getFdNature() != 2) {
							idSb.append(unit.getFdId()).append(";");
							nameSb.append(unit.getFdName()).append(";");
						}
					}
				}
            }
        } catch (Exception e) {
            e.printStackTrace();
            messages.addError(e);
        }
        KmssReturnPage returnpage = KmssReturnPage.getInstance(request);
        returnpage.addMessages(messages).addButton(1).save(request);
        TimeCounter.logCurrentTime("Action-removeDecUnit", false, getClass());
        JSONObject json = new JSONObject();
        String unitIds = "";
        String unitNames = "";
        // The trailing ";" is dropped only when something was kept. Example: "u1;u2" with u2 of
        // nature 2 yields fdUnitIds "u1", and when every unit is eliminated both fields are empty
        // strings.
        if (idSb.length() > 0) {
            unitIds = idSb.substring(0, idSb.length()-1);
        }
        if (nameSb.length() > 0) {
        	unitNames = nameSb.substring(0, nameSb.length()-1);
        }
        json.put("fdUnitIds", unitIds);
        json.put("fdUnitNames", unitNames);
        response.setCharacterEncoding("UTF-8");
        response.getWriter().append(json.toString());
        response.getWriter().flush();
        response.getWriter().close();
        return null;
    }
}
