/*
 * Keeps the current user's follow settings for tags and categories, saving them through the base
 * service and reloading SysFollowRuleCache after changes. updateMyFollow reads the request and
 * works in three steps. It first removes category settings for modules the user dropped. It then
 * turns typed tag names into tag records. Finally, for each submitted entry, it compares the
 * stored active settings with the submitted ids, deleting the ones no longer present and adding
 * the new ones. Deleting settings first removes their document links with a bulk HQL delete. The
 * read methods join ids and names with ';' for display, and findTags pages a user's tag settings.
 */
package com.selnotix.kmss.sys.follow.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.follow.cache.SysFollowRuleCache;
import com.selnotix.kmss.sys.follow.model.SysFollowPersonConfig;
import com.selnotix.kmss.sys.follow.model.SysFollowPersonDocRelated;
import com.selnotix.kmss.sys.follow.service.ISysFollowPersonConfigService;
import com.selnotix.kmss.sys.follow.util.PluginUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.tag.model.SysTagTags;
import com.selnotix.kmss.sys.tag.service.ISysTagTagsService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

public class SysFollowPersonConfigServiceImp extends BaseServiceImp implements ISysFollowPersonConfigService {
    private Log logger = LogFactory.getLog(SysFollowPersonConfigServiceImp.class);

    // 启用
    private final String ENABLED = "1";

    /**
     * Sets the last-modified time, saves the setting, and records operation-log content under the
     * "update" operation key. The cache is reloaded only when isReload is true, so batch callers
     * pass false and reload once at the end.
     */
    @Override
    public String add(IBaseModel modelObj, boolean isReload) throws Exception {
        SysFollowPersonConfig config = (SysFollowPersonConfig) modelObj;
        config.setFdLastModifiedTime(new Date());
        String rtnVal = super.add(config);
        if (UserOperHelper.allowLogOper("update", this.getModelName())) {
            UserOperContentHelper.putAdd(config, "fdFollowId", "fdFollowName", "follower", "fdModelName", "fdStatus", "fdType");
        }
        if (isReload) {
            this.reloadFollowRule();
        }
        return rtnVal;
    }

    /**
     * Single saves always reload the rule cache.
     */
    @Override
    public String add(IBaseModel modelObj) throws Exception {
        return this.add(modelObj, true);
    }

    @Override
    public void update(IBaseModel modelObj, boolean isReload) throws Exception {
        SysFollowPersonConfig config = (SysFollowPersonConfig) modelObj;
        config.setFdLastModifiedTime(new Date());
        super.update(config);
        if (isReload) {
            this.reloadFollowRule();
        }
    }

    @Override
    public void update(IBaseModel modelObj) throws Exception {
        this.update(modelObj, true);
    }

    /**
     * Each delete is followed by a cache reload so removed settings stop matching.
     */
    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        super.delete(modelObj);
        this.reloadFollowRule();
    }

    /**
     * 当前用户指定模块下的所有订阅设置
     * @param type
     * @param modelName 
     * @return
     */
    @Override
    public List<SysFollowPersonConfig> getMyFollowConfig(String type, String modelName) {
        // Returns only the current user's active settings (fdStatus '1'). The type and model
        // filters are added only when they are non-empty, so with both empty every active setting
        // of the user is returned. Checked failures are logged and rethrown unchecked.
        try {
            HQLInfo hqlInfo = new HQLInfo();
            String hql = "sysFollowPersonConfig.follower.fdId=:followerId and sysFollowPersonConfig.fdStatus='1'";
            hqlInfo.setParameter("followerId", UserUtil.getUser().getFdId());
            if (StringUtil.isNotNull(type)) {
                hql += " and sysFollowPersonConfig.fdType=:fdType";
                hqlInfo.setParameter("fdType", type);
            }
            if (modelName != null && !"".equals(modelName)) {
                hql += " and sysFollowPersonConfig.fdModelName =:modelNames";
                hqlInfo.setParameter("modelNames", modelName);
            }
            hqlInfo.setWhereBlock(hql);
            return this.findList(hqlInfo);
        } catch (Exception e) {
            logger.error("查询订阅设置失败", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void deleteConifgByIds(String[] ids, boolean isReload) throws Exception {
        // A null or empty id array does nothing, and the cache is not reloaded either.
        if (ids != null && ids.length > 0) {
            // Document links that point at these settings are removed first, so no link is left
            // referring to a deleted setting.
            String hql = "delete from " + SysFollowPersonDocRelated.class.getName() + " sysFollowPersonDocRelated where sysFollowPersonDocRelated.followConfig.fdId in(:fdIds)";
            Query query = this.getBaseDao().getHibernateSession().createQuery(hql);
            query.setParameterList("fdIds", ArrayUtil.convertArrayToList(ids));
            query.executeUpdate();
            // A bulk HQL delete bypasses the session, so the session is cleared to drop entities
            // that may now be stale before delete(ids) loads and removes the settings.
            this.getBaseDao().getHibernateSession().clear();
            this.delete(ids);
            this.reloadFollowRule();
        }
    }

    /**
     * 重新加载缓存
     */
    @Override
    public void reloadFollowRule() {
        SysFollowRuleCache.reloadFollowRule();
    }

    /**
     * 更新订阅设置
     */
    @SuppressWarnings("unchecked")
    @Override
    public void updateMyFollow(RequestContext requestInfo) throws Exception {
        // followConfig is a JSON array whose objects carry fdFollowIds, fdFollowNames and
        // fdFollowModel as ';'-separated strings. The steps run in order: category deletions, then
        // tag resolution, then the per-entry comparison. JSONNull entries are skipped.
        String followType = requestInfo.getParameter("followType");
        String followConfig = requestInfo.getParameter("followConfig");
        // 待删除的模块名
        String[] followDeleteModelNames = requestInfo.getParameterValues("followDeleteModelNames[]");
        this.deleteCategoryFollow(followDeleteModelNames, followType);
        JSONArray jsonArr = JSONArray.fromObject(followConfig);
        // 处理标签对应的标签对象不存在的情况，自动补充
        jsonArr = this.updateTagsFollowConfig(jsonArr, followType);
        for (int i = 0; i < jsonArr.size(); i++) {
            Object obj = jsonArr.get(i);
            if (!(obj instanceof JSONNull)) {
                JSONObject jsonObj = (JSONObject) obj;
                String fdFollowIds = (String) jsonObj.get("fdFollowIds");
                String fdFollowNames = (String) jsonObj.get("fdFollowNames");
                String fdFollowModel = (String) jsonObj.get("fdFollowModel");
                this.updateFollow(followType, fdFollowIds, fdFollowNames, fdFollowModel);
            }
        }
    }

    /**
     * 删除分类订阅
     * 
     * @param followDeleteModelNames
     * @param followType 
     */
    private void deleteCategoryFollow(String[] followDeleteModelNames, String followType) throws Exception {
        // Only category follows can be dropped by module; for other types this returns at once.
        if (!"category".equals(followType)) {
            return;
        }
        if (followDeleteModelNames != null) {
            int size = followDeleteModelNames.length;
            if (size > 0) {
                HQLInfo hqlInfo = new HQLInfo();
                String hql = "sysFollowPersonConfig.follower.fdId=:followerId and sysFollowPersonConfig.fdStatus='1'";
                hql += " and sysFollowPersonConfig.fdType=:fdType";
                hql += " and sysFollowPersonConfig.fdModelName in (:_followDeleteModelNames)";
                hqlInfo.setParameter("followerId", UserUtil.getUser().getFdId());
                hqlInfo.setParameter("fdType", followType);
                ArrayUtil.convertArrayToList(followDeleteModelNames);
                hqlInfo.setParameter("_followDeleteModelNames", ArrayUtil.convertArrayToList(followDeleteModelNames));
                hqlInfo.setWhereBlock(hql);
                // Selecting only the distinct fdId makes findList return id strings, which are
                // handed to the bulk delete.
                hqlInfo.setSelectBlock("DISTINCT sysFollowPersonConfig.fdId");
                List<String> idList = this.findList(hqlInfo);
                this.deleteConifgByIds(idList.toArray(new String[idList.size()]), false);
            }
        }
    }

    /**
     * 更新订阅设置
     * 
     * @param fdFollowIds
     * @param fdFollowNames
     * @param fdFollowModel
     */
    private void updateFollow(String followType, String fdFollowIds, String fdFollowNames, String fdFollowModel) throws Exception {
        // 当前用户指定模块下的所有订阅设置
        List<SysFollowPersonConfig> list = this.getMyFollowConfig(followType, fdFollowModel);
        // Both strings must be non-null and hold the same number of ';' parts, because matches are
        // removed from the id and name lists at the same index.
        List<String> newConifgIds = ArrayUtil.convertArrayToList(fdFollowIds.split(";"));
        List<String> newConifgNames = ArrayUtil.convertArrayToList(fdFollowNames.split(";"));
        List<String> delIds = new ArrayList<String>();
        for (SysFollowPersonConfig config : list) {
            if (newConifgIds.contains(config.getFdFollowId())) {
                // 并集删除重复
                int index = newConifgIds.indexOf(config.getFdFollowId());
                newConifgIds.remove(index);
                newConifgNames.remove(index);
            } else {
                // 差集
                delIds.add(config.getFdId());
            }
        }
        // 删除订阅设置
        String[] configIds = new String[delIds.size()];
        delIds.toArray(configIds);
        this.deleteConifgByIds(configIds, false);

        // 新增
        try {
            this.addFollowConfig(followType, newConifgIds, newConifgNames, fdFollowModel);
        } catch (Exception e) {
            this.logger.error("订阅设置保存失败");
            throw e;
        }
        // 重新加载缓存
        this.reloadFollowRule();
    }

    /**
     * 添加订阅设置
     * 
     * @param followType
     * @param ids
     * @param names
     * @param modelName 
     * @throws Exception
     */
    private void addFollowConfig(String followType, List<String> ids, List<String> names, String modelName) throws Exception {
        SysFollowPersonConfig followConfig = null;
        for (int i = 0; i < ids.size(); i++) {
            // Blank ids are skipped. This covers the single "" produced by splitting an empty
            // string, so an empty submission only deletes.
            if (!StringUtil.isNull(ids.get(i))) {
                followConfig = new SysFollowPersonConfig();
                // The name is stored both as subject and as follow name. Status "1" makes the new
                // setting visible to getMyFollowConfig.
                followConfig.setFdSubject(names.get(i));
                followConfig.setFdFollowId(ids.get(i));
                followConfig.setFdFollowName(names.get(i));
                followConfig.setDocCreateTime(new Date());
                // 当前用户
                followConfig.setFollower(UserUtil.getUser());
                followConfig.setFdModelName(modelName);
                followConfig.setFdStatus("1");
                followConfig.setFdType(followType);
                this.add(followConfig, false);
            }
        }
    }

    /**
     * 标签订阅
     */
    @Override
    public Map getTagMap() {
        // Example: tags t1 and t2 named "a<b" and "c" give fdFollowId "t1;t2" and fdFollowName
        // "a&lt;b;c". The separator goes only between items, so no tags gives two empty strings.
        List<SysFollowPersonConfig> list = this.getMyFollowConfig("tag", null);
        // 订阅id
        StringBuilder sFollowId = new StringBuilder();
        // 订阅名称
        StringBuilder sFollowName = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            SysFollowPersonConfig config = list.get(i);
            sFollowId.append(config.getFdFollowId());
            String fdFollowName = config.getFdFollowName();
            if (StringUtil.isNotNull(fdFollowName)) {
                // Angle brackets in names are escaped for HTML output; ids are not.
                fdFollowName = fdFollowName.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
            }
            sFollowName.append(fdFollowName);
            if (i < list.size() - 1) {
                sFollowId.append(";");
                sFollowName.append(";");
            }
        }
        HashMap rtnMap = new HashMap();
        rtnMap.put("fdFollowId", sFollowId.toString());
        rtnMap.put("fdFollowName", sFollowName.toString());
        return rtnMap;
    }

    @Override
    public HashMap<String, Object> getCategoryLsit(List<String> modelList) {
        /**
         * 返回的结果集
         * map<模块名，map<一级属性名，二级属性值>>
         * map结构：{
         * 		modelName(key),value(map{
         * 							messageKey,subject键值对,
         * 							fdFollowId,模块对应的分类id数组,
         * 							fdFollowName,模块对应的分类名称数组
         * 						})
         * }
         */
        HashMap<String, Object> resultMap = new HashMap<String, Object>();

        // 订阅id
        StringBuilder sFollowId = null;
        // 订阅名称
        StringBuilder sFollowName = null;
        //分类的list集合
        List<SysFollowPersonConfig> list = null;

        SysFollowPersonConfig config = null;
        Map<String, String> categoryNameMap = null;
        HashMap<String, String> map = null;
        SysDictModel sysDictModel = null;
        String messageKey = null;
        // A module gets an entry only when the user has active category settings in it, so modules
        // without any are absent from the result.
        for (String modelName : modelList) {
            list = this.getMyFollowConfig("category", modelName);
            if (list.size() > 0) {
                sFollowId = new StringBuilder();
                sFollowName = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    config = list.get(i);
                    sFollowId.append(config.getFdFollowId());
                    sFollowName.append(config.getFdFollowName());
                    if (i < list.size() - 1) {
                        sFollowId.append(";");
                        sFollowName.append(";");
                    }
                }
                categoryNameMap = PluginUtil.getCategoryByModel(modelName);
                map = new HashMap<String, String>();
                // The module title is looked up from the data dictionary's message key. The
                // category model name comes from the "templateModel" entry returned by PluginUtil.
                sysDictModel = SysDataDict.getInstance().getModel(modelName);
                messageKey = sysDictModel.getMessageKey();
                map.put("messageKey", ResourceUtil.getString(messageKey));
                map.put("fdFollowId", sFollowId.toString());
                map.put("fdFollowName", sFollowName.toString());
                // 当前模块名称
                map.put("fdModelName", modelName);
                map.put("fdModelCategoryName", categoryNameMap.get("templateModel"));
                resultMap.put(modelName, map);
            }
        }
        return resultMap;
    }

    @SuppressWarnings("unchecked")
    private JSONArray updateTagsFollowConfig(final JSONArray array, final String followType) throws Exception {
        JSONArray rtnArray = new JSONArray();
        // Input that is not of tag type passes through unchanged.
        if (!"tag".equals(followType)) {
            // 非标签类型直接返回
            return array;
        }
        if (!ArrayUtil.isEmpty(array)) {
            // Only the first element is read. An empty array or a JSONNull first element yields an
            // empty array, so updateMyFollow changes no tag settings.
            Object obj = array.get(0);
            if (!(obj instanceof JSONNull)) {
                JSONObject jsonObj = (JSONObject) obj;
                String fdFollowNames = (String) jsonObj.get("fdFollowNames");
                // Blank names yield one entry with empty ids, which makes updateFollow delete
                // every tag setting of the user.
                if (StringUtil.isNull(fdFollowNames)) {
                    JSONObject emptyObj = new JSONObject();
                    emptyObj.put("fdFollowIds", "");
                    emptyObj.put("fdFollowNames", "");
                    rtnArray.add(emptyObj);
                } else {
                    // Splits on ';', ',' or the full-width '；', dropping surrounding spaces.
                    // Example: " java ; spring,java " becomes java, spring, java, and after
                    // removing duplicates in first-seen order it becomes java, spring.
                    String[] tagNames = fdFollowNames.trim().split("\\s*[;,；]\\s*");
                    ArrayList<String> tagList = new ArrayList<String>();
                    // 去重操作
                    for (String tag : tagNames) {
                        if (!tagList.contains(tag)) {
                            tagList.add(tag);
                        }
                    }
                    ISysTagTagsService tagService = (ISysTagTagsService) SpringBeanUtil.getBean("sysTagTagsService");
                    // The tag service gets the distinct names for the current user. Its returned
                    // tags' ids and names are joined with ';' into strs[0] and strs[1].
                    List<SysTagTags> settingTags = tagService.updateValidateAndAddTags(tagList, UserUtil.getUser());
                    // If no tags come back, the result stays empty and existing tag settings are
                    // left untouched.
                    if (!ArrayUtil.isEmpty(settingTags)) {
                        String[] strs = ArrayUtil.joinProperty(settingTags, "fdId:fdName", ";");
                        JSONObject addObj = new JSONObject();
                        addObj.put("fdFollowIds", strs[0]);
                        addObj.put("fdFollowNames", strs[1]);
                        rtnArray.add(addObj);
                    }
                }
            }
        }
        return rtnArray;
    }

    /**
     * 标签订阅栏查询
     * @param userId
     * @param rows
     * @return
     * @throws Exception
     */
	@SuppressWarnings("unchecked")
    @Override
	public List<SysFollowPersonConfig> findTags(String userId, int rows) throws Exception {
		HQLInfo hql = new HQLInfo();
		// Unlike getMyFollowConfig, this filter does not check fdStatus and uses the given user
		// instead of the current one.
		String whereBlock = "sysFollowPersonConfig.follower.fdId =:userId and sysFollowPersonConfig.fdType ='tag'";
		hql.setWhereBlock(whereBlock);
		hql.setParameter("userId", userId);
		// No total count is requested; only the first page of up to rows settings, newest first,
		// is fetched.
		hql.setGetCount(false);
		hql.setOrderBy("sysFollowPersonConfig.docCreateTime desc");
		hql.setPageNo(1);
		hql.setRowSize(rows);
		Page page = this.findPage(hql);
		if (page.getList() != null && page.getList().size() > 0) {
			return page.getList();
		} else {
			return new ArrayList<SysFollowPersonConfig>();
		}
	}

}
