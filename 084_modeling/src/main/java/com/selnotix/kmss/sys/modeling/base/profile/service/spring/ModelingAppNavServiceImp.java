/*
 * Stores application navigation menus and turns a saved menu into the grouped node tree the front
 * end displays. findNavByAppId picks one menu per application. getIndexNavs passes its JSON
 * content through ModelingAppNavUtil.refreshNavContent to drop entries for deleted forms. It then
 * hands each child entry to ModelingAppNavUtil.covertNavNodeByCfg, which returns a node or null.
 * add and update fill in creator and creation time when these are missing, and copyNav relies on
 * add to save each duplicate.
 */
package com.selnotix.kmss.sys.modeling.base.profile.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.profile.model.ModelingAppNav;
import com.selnotix.kmss.sys.modeling.base.profile.service.IModelingAppNavService;
import com.selnotix.kmss.sys.modeling.base.profile.util.ModelingAppNavUtil;
import com.selnotix.kmss.sys.modeling.base.service.spring.ModelingOperLogBaseService;
import com.selnotix.kmss.sys.modeling.base.util.SysModelingUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.BeanUtils;

public class ModelingAppNavServiceImp extends ModelingOperLogBaseService implements IModelingAppNavService {
    /**
     * Builds an unsaved menu with the current user as creator and the current time, then applies
     * the request through SysModelingUtil.initModelFromRequest.
     */
    public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
        ModelingAppNav modelingAppNav = new ModelingAppNav();
        modelingAppNav.setDocCreateTime(new Date());
        modelingAppNav.setDocCreator(UserUtil.getUser());
        SysModelingUtil.initModelFromRequest(modelingAppNav, requestContext);
        return modelingAppNav;
    }

    @Override
    public ModelingAppNav findNavByAppId(String fdAppId) throws Exception {
        // Sorts by fdOrder ascending, then by creation time newest first, and returns only the
        // first row. For example, two menus that share fdOrder 1 resolve to the more recently
        // created one. If the application has no menu, the result is null.
        HQLInfo hql = new HQLInfo();
        hql.setModelName(getModelName());
        hql.setWhereBlock(hql.getModelTable() + ".fdApplication.fdId=:fdAppId");
        hql.setOrderBy("modelingAppNav.fdOrder , modelingAppNav.docCreateTime desc");
        hql.setParameter("fdAppId", fdAppId);
        List<ModelingAppNav> navs = (List<ModelingAppNav>) this.findValue(hql);
        if (navs.size() > 0) {
            return navs.get(0);
        }
        return null;
    }

    @Override
    public void deleteCoreModels(ModelingApplication app) throws Exception {
        // Removes every menu of the application, one at a time, through this service's delete.
        HQLInfo hql = new HQLInfo();
        hql.setModelName(getModelName());
        hql.setWhereBlock(hql.getModelTable() + ".fdApplication.fdId=:fdAppId");
        hql.setParameter("fdAppId", app.getFdId());
        List<ModelingAppNav> navs = (List<ModelingAppNav>)this.findValue(hql);
        for (int i = 0; i < navs.size(); i++) {
            this.delete(navs.get(i));
        }
    }

    @Override
    public void update(IBaseModel modelObj) throws Exception {
        // Only missing values are filled in, so a stored creator and creation time are kept on
        // update.
        ModelingAppNav nav = (ModelingAppNav)modelObj;
        if (nav.getDocCreator() == null) {
            nav.setDocCreator(UserUtil.getUser());
        }
        if (nav.getDocCreateTime() == null) {
            nav.setDocCreateTime(new Date());
        }
        super.update(modelObj);
    }

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        // Same defaulting as update; a caller that sets creator or time itself, as copyNav does,
        // keeps its values.
        ModelingAppNav nav = (ModelingAppNav)modelObj;
        if (nav.getDocCreator() == null) {
            nav.setDocCreator(UserUtil.getUser());
        }
        if (nav.getDocCreateTime() == null) {
            nav.setDocCreateTime(new Date());
        }
        return super.add(modelObj);
    }

    @Override
    public JSONArray getIndexNavs(List<ModelingAppNav> navs) throws Exception {
        // Only the first menu in the list is used. An empty list raises NoRecordException rather
        // than returning an empty array.
        if (navs.size() > 0) {
            ModelingAppNav nav = navs.get(0);
            return getIndexNavs(nav.getFdNavContent());
        } else {
            throw new NoRecordException();
        }
    }

    @Override
    public JSONArray getIndexNavs(String fdNavContent) throws Exception {
        // Null or empty content yields an empty array.
        JSONArray resultArray = new JSONArray();
        if (StringUtil.isNull(fdNavContent)) {
            return resultArray;
        }
        // The true flag limits pruning to form entries, so listview entries pass through to the
        // per-node conversion, which does its own existence check.
        fdNavContent = ModelingAppNavUtil.refreshNavContent(fdNavContent
        		, true);
        JSONArray fdNavs = JSONArray.fromObject(fdNavContent);
        if (fdNavs.isEmpty()) {
            return resultArray;
        }
        for (int i = 0; i < fdNavs.size(); i++) {
            JSONObject navCfg = fdNavs.getJSONObject(i);
            // Each top-level entry becomes a group, and only its direct children are converted;
            // deeper levels are not read here. An entry with no text is skipped entirely.
            if (navCfg.optString("text", "").isEmpty()) {
                continue;
            }
            JSONObject navGroup = new JSONObject();
            navGroup.put("title", navCfg.get("text"));
            // expand is carried as a string and defaults to "true" when the entry lacks it.
            navGroup.put("expand", navCfg.optString("expand", "true"));
            JSONArray children = (JSONArray) navCfg.get("children");
            JSONArray nodes = buildNavNodes(children);
            // A group is added only if at least one child survived conversion, so a group whose
            // targets are all deleted or forbidden disappears.
            if (!nodes.isEmpty()) {
                navGroup.put("nodes", nodes);
                resultArray.add(navGroup);
            }
        }
        return resultArray;
    }

    private JSONArray buildNavNodes(JSONArray navs) throws Exception {
        // Children that are null or empty give an empty array, which the caller treats as an empty
        // group.
        if (ArrayUtil.isEmpty(navs)) {
            return new JSONArray();
        }
        JSONArray navNodes = new JSONArray();
        for (int i = 0; i < navs.size(); i++) {
            JSONObject object = (JSONObject) navs.get(i);
            // A null result means the target is missing, unauthorised or of an unknown type, and
            // that node is left out.
            JSONObject navNode = ModelingAppNavUtil.covertNavNodeByCfg(object);
            if (navNode != null) {
                navNodes.add(navNode);
            }
        }
        return navNodes;
    }
    /**
     * 保存复制的导航菜单
     * 
     * @param ids
     * @throws Exception
     */
    @Override
    public void copyNav(String[] ids) throws Exception {
        String docSubject = null;
        ModelingAppNav modelingAppNav = null;
        ModelingAppNav copyModelingAppNav = null;
        // One timestamp is shared by every copy made in this call, for the subject suffix and for
        // the creation and modified times.
        Date nowDate = new Date();
        for (int i = 0; i < ids.length; i++) {
            IBaseModel baseModel = this.findByPrimaryKey(ids[i]);
            // Ids with no stored record are skipped silently.
            if (baseModel != null ) {
                modelingAppNav = (ModelingAppNav) baseModel;
                copyModelingAppNav = new ModelingAppNav();
                // Spring's BeanUtils copies properties by reference, so the permission lists below
                // are rebuilt as new lists. This keeps the copy from holding the same list objects
                // as the source.
                BeanUtils.copyProperties(modelingAppNav, copyModelingAppNav);
                // The subject gets the hour and minute appended. For example, "Main" copied at
                // 14:05 becomes "Main_1405复制".
                docSubject = modelingAppNav.getDocSubject() + "_"
                        + new SimpleDateFormat("HHmm").format(nowDate) + "复制";
                // Clearing the id keeps the copy from carrying the source record's id.
                copyModelingAppNav.setFdId(null);
                copyModelingAppNav.setDocSubject(docSubject);
                List<SysOrgElement> authReadersList = new ArrayList<SysOrgElement>();
                authReadersList.addAll(modelingAppNav.getAuthReaders());
                copyModelingAppNav.setAuthReaders(authReadersList);
                List<SysOrgElement> authAllReadersList = new ArrayList<SysOrgElement>();
                authAllReadersList.addAll(modelingAppNav.getAuthAllReaders());
                copyModelingAppNav.setAuthAllReaders(authAllReadersList);
                List<SysOrgElement> authOtherReadersList = new ArrayList<SysOrgElement>();
                authOtherReadersList.addAll(modelingAppNav.getAuthOtherReaders());
                copyModelingAppNav.setAuthOtherReaders(authOtherReadersList);
                List<SysOrgElement> authEditorsList = new ArrayList<SysOrgElement>();
                authEditorsList.addAll(modelingAppNav.getAuthEditors());
                copyModelingAppNav.setAuthEditors(authEditorsList);
                List<SysOrgElement> authOtherEditorsList = new ArrayList<SysOrgElement>();
                authOtherEditorsList.addAll(modelingAppNav.getAuthOtherEditors());
                copyModelingAppNav.setAuthOtherEditors(authOtherEditorsList);
                List<SysOrgElement> authAllEditorsList = new ArrayList<SysOrgElement>();
                authAllEditorsList.addAll(modelingAppNav.getAuthAllEditors());
                copyModelingAppNav.setAuthAllEditors(authAllEditorsList);
                copyModelingAppNav.setDocCreateTime(nowDate);
                copyModelingAppNav.setFdLastModifiedTime(nowDate);
                copyModelingAppNav.setDocCreator(UserUtil.getUser());
                this.add(copyModelingAppNav);
            }
        }

    }


}
