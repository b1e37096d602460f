/*
 * Builds the tag filter configuration for a document model. The enabled groups for that model are
 * loaded in fdOrder, and only the first one is used: each of its details becomes a category entry
 * that lists the names of active tags in that detail's categories. The JSON method serialises that
 * same list. The mix-data method gets the groups from the mix service that the
 * sysTagDataMixfactory bean returns, and SysTagLocalDataService.getGroups calls straight back into
 * getTagGroupByModelName.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.tag.model.SysTagGroup;
import com.selnotix.kmss.sys.tag.model.SysTagGroupDetail;
import com.selnotix.kmss.sys.tag.service.ISysTagDataMixService;
import com.selnotix.kmss.sys.tag.service.ISysTagGroupService;
import com.selnotix.kmss.sys.tag.service.ISysTagTagsService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysTagGroupServiceImp extends ExtendDataServiceImp implements
        ISysTagGroupService {

    private static Log tagGrouplogger = LogFactory
            .getLog(SysTagGroupServiceImp.class);

    /**
     * Set by its setter and used only for the per-detail tag-name queries, so it must be set
     * before getTagGroupByModelName runs.
     */
    private ISysTagTagsService sysTagTagsService;

    public void setSysTagTagsService(ISysTagTagsService sysTagTagsService) {
        this.sysTagTagsService = sysTagTagsService;
    }

    @Override
    public List<Map<String, Object>> getTagGroupByModelName(String modelName)
            throws Exception {
        List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>();
        // A null or empty model name returns an empty list and runs no query.
        if (StringUtil.isNull(modelName))
            return rtnList;
        HQLInfo info = new HQLInfo();
        info.setWhereBlock("sysTagGroup.fdModelName =:modelName and sysTagGroup.fdEnabled = 1");
        info.setParameter("modelName", modelName);
        info.setOrderBy("fdOrder asc");
        List groupList = this.findList(info);
        // Only the first enabled group by fdOrder is read, and any others for the same model are
        // ignored; with no enabled group the empty list is returned.
        if (!ArrayUtil.isEmpty(groupList)) {
            SysTagGroup group = (SysTagGroup) groupList.get(0);
            List<SysTagGroupDetail> details = group.getFdDetails();
            // Checked once before the loop, so each detail's tag names are added to the find
            // operation log only when logging is allowed for this model.
            boolean syslogFlag = UserOperHelper.allowLogOper("Action_Find",
                    this.getModelName());
            for (SysTagGroupDetail detail : details) {
                Map<String, Object> map = new HashMap<String, Object>();
                HQLInfo tagInfo = new HQLInfo();
                tagInfo.setJoinBlock("left join sysTagTags.fdCategorys tagcates");
                // Matches tags with status 1 that belong to any category linked to this detail;
                // the subquery resolves the detail's categories by its id.
                tagInfo.setWhereBlock("sysTagTags.fdStatus = 1 and tagcates.fdId in (select cates.fdId from SysTagGroupDetail detail left join detail.fdCates cates where detail.fdId=:detailId)");
                tagInfo.setParameter("detailId", detail.getFdId());
                // With this select block the query returns tag names as strings rather than tag
                // entities.
                tagInfo.setSelectBlock("sysTagTags.fdName");
                List<String> tagList = sysTagTagsService.findList(tagInfo);
                // Entries follow the order of the group's details, each giving the detail name as
                // categoryName and its tag names as tags.
                map.put("categoryName", detail.getFdName());
                map.put("tags", tagList);
                rtnList.add(map);
                if (syslogFlag)
                    UserOperContentHelper.putFind(detail.getFdId(),
                            tagList.toString(),
                            SysTagGroupDetail.class.getName());
            }
            return rtnList;
        }
        return rtnList;
    }

    @Override
    public JSONArray getTagGroupJsonByModelName(String modelname)
            throws Exception {
        return JSONArray.fromObject(getTagGroupByModelName(modelname));
    }

    @Override
    public List<Map<String, Object>> getMixDataTagGroupByModelName(
            String modelName) throws Exception {
        List<Map<String, Object>> tagList = null;
        SysTagDataMixFactory mixFactory = (SysTagDataMixFactory) SpringBeanUtil
                .getBean("sysTagDataMixfactory");
        // Failures in the bean lookup or in getBean are not caught here and propagate to the
        // caller.
        ISysTagDataMixService mixService = mixFactory.getBean();
        try {
            tagList = mixService.getGroups(modelName);
        } catch (Exception e) {
            // An exception from getGroups is logged and swallowed, so the caller gets null instead
            // of a list and must handle both.
            tagGrouplogger.error("获取标签筛选配置错误!", e);
        }
        return tagList;
    }
}
