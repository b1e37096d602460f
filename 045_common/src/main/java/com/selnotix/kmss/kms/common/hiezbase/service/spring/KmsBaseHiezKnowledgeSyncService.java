/*
 * Shared base for model-specific knowledge sync services: it checks sync arguments and builds the
 * JSON pieces that a subclass assembles into each synced record. getBySync validates the type and
 * date window, then leaves the actual query to the subclass's getByHiezSync. The final helpers
 * turn creators, authors, attachments and tags into small arrays of fdId and name objects. They
 * use the attachment, tag, read log and smart tag services injected through the setters, which
 * must be set before any helper that needs them runs.
 */
package com.selnotix.kmss.kms.common.hiezbase.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.common.smartlabel.model.SmartTag;
import com.selnotix.kmss.kms.common.smartlabel.service.IKmsSmartTagService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.doc.model.SysDocAuthor;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrgPost;
import com.selnotix.kmss.sys.readlog.service.ISysReadLogService;
import com.selnotix.kmss.sys.tag.model.SysTagMain;
import com.selnotix.kmss.sys.tag.model.SysTagMainRelation;
import com.selnotix.kmss.sys.tag.service.ISysTagMainService;

import java.lang.reflect.Method;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class KmsBaseHiezKnowledgeSyncService {

    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    protected ISysAttMainCoreInnerService sysAttMainService;

    protected ISysTagMainService sysTagMainService;

    protected ISysReadLogService sysReadLogService;

    protected IKmsSmartTagService smartTagService;

    /**
     * type must be "0" or "1". For "0" the check fails only when both bounds are blank, so one
     * bound is enough; for "1" startDateTime is required and endDateTime may be blank. Example:
     * type "1" with start set and end blank passes, while type "0" with both blank throws.
     */
    private void validate(String type, String startDateTime, String endDateTime) throws Exception{
        if(StringUtils.isBlank(type) || (!"0".equals(type) && !"1".equals(type))){
            throw new Exception("错误：同步类型错误 type -> " + type);
        }

        if("0".equals(type) && StringUtils.isBlank(startDateTime) && StringUtils.isBlank(endDateTime)){
            throw new Exception("错误：全量同步startDateTime、endDateTime不能为空");
        }

        if("1".equals(type) && StringUtils.isBlank(startDateTime)){
            throw new Exception("错误：增量量同步startDateTime不能为空");
        }
    }


    public JSONArray getBySync(String type, String startDateTime, String endDateTime) throws Exception{
        validate(type, startDateTime, endDateTime);
        return getByHiezSync(type, startDateTime, endDateTime);
    }

    protected abstract JSONArray getByHiezSync(String type, String startDateTime, String endDateTime) throws Exception;

    /**
     * A null creator gives an empty object. The department key is added only when the person has a
     * parent element, and the posts key only when the post list is non-empty, so consumers must
     * treat both keys as optional.
     */
    protected final JSONObject getSyncHiezCreatorInfo(SysOrgPerson docCreator) throws Exception{
        JSONObject creatorInfo = new JSONObject();
        if (docCreator == null){
            return creatorInfo;
        }
        creatorInfo.put("fdId", docCreator.getFdId());
        creatorInfo.put("fdLoginName", docCreator.getFdLoginName());
        creatorInfo.put("fdName", docCreator.getFdName());
        JSONObject department = new JSONObject();

        SysOrgElement dept = docCreator.getFdParent();
        if (dept!=null){
            department.put("fdId", dept.getFdId());
            department.put("depName", dept.getFdName());
            creatorInfo.put("department", department);
        }
        List<SysOrgPost> posts = docCreator.getHbmPosts();
        if (CollectionUtils.isEmpty(posts)){
            return creatorInfo;
        }
        JSONArray arrs = new JSONArray();
        JSONObject item = null;
        for (SysOrgPost post : posts) {
            item = new JSONObject();
            item.put("fdId", post.getFdId());
            item.put("fdName", post.getFdName());
            arrs.add(item);
        }
        creatorInfo.put("posts", arrs);
        return creatorInfo;
    }

    /**
     * Authors with no org element are skipped, so the array can be shorter than the input list; a
     * null or empty list gives an empty array.
     */
    protected final JSONArray getSyncHiezfdAuthor(List<SysDocAuthor> fdDocAuthorList) throws Exception{
        JSONArray arrs = new JSONArray();
        if (CollectionUtils.isEmpty(fdDocAuthorList)){
           return arrs;
        }
        SysOrgElement ele = null;
        JSONObject item = null;
        for (SysDocAuthor author : fdDocAuthorList) {
            ele = author.getFdSysOrgElement();
            if (ele == null){
                continue;
            }
            item = new JSONObject();
            item.put("fdId", ele.getFdId());
            item.put("fdName", ele.getFdName());
            arrs.add(item);
        }
        return arrs;
    }

    /**
     * Any blank argument returns an empty array without querying; otherwise each attachment stored
     * under that key for the record becomes an object holding its fdId and its file name as
     * fdName.
     */
    protected final JSONArray getSyncHiezFdAttmain(String key, String fdId, String modelName) throws Exception{
        JSONArray arrs = new JSONArray();
        if(StringUtils.isBlank(key) || StringUtils.isBlank(fdId) || StringUtils.isBlank(modelName)){
            return arrs;
        }
        List<SysAttMain> atts = sysAttMainService.findByModelKey(modelName, fdId, key);
        if (CollectionUtils.isEmpty(atts)){
            return arrs;
        }
        JSONObject item;
        for (SysAttMain att : atts) {
            item = new JSONObject();
            item.put("fdId", att.getFdId());
            item.put("fdName", att.getFdFileName());
            arrs.add(item);
        }
        return arrs;
    }

    /**
     * Only the first tag main record returned is read. Every relation under it becomes an entry
     * carrying the relation fdId, the tag name and that record's model id as docId.
     */
    protected final JSONArray getSyncHiezFdTag(IBaseModel model, String key) throws Exception{
        JSONArray arrs = new JSONArray();
        List<SysTagMain> list = sysTagMainService.getCoreModels(model, key);
        if (CollectionUtils.isEmpty(list)){
            return arrs;
        }
        SysTagMain tagMain = list.get(0);
        List<SysTagMainRelation> tagRelations = tagMain.getSysTagMainRelationList();
        if (CollectionUtils.isEmpty(tagRelations)){
            return arrs;
        }
        JSONObject item = null;
        for (SysTagMainRelation tag : tagRelations) {
            item = new JSONObject();
            item.put("fdId", tag.getFdId());
            item.put("fdName", tag.getFdTagName());
            item.put("docId", tagMain.getFdModelId());
            arrs.add(item);
        }
        return arrs;
    }

    /**
     * Calls getHiezSyncInfo on KmsCategoryUtil by reflection, so no compile-time reference to that
     * class is needed. Any failure to load, find or invoke it is logged and the empty array is
     * returned instead.
     */
    protected JSONArray getHiezSyncInfo(String fdId, String fdModelName) throws Exception{
        JSONArray arrs = new JSONArray();
        try{
            Class clazz = Class.forName("com.selnotix.kmss.kms.category.util.KmsCategoryUtil");
            if(clazz == null){
                return arrs;
            }
            Method getHiezSyncInfo = clazz.getMethod("getHiezSyncInfo", String.class, String.class);
            if(getHiezSyncInfo == null){
                return arrs;
            }
            arrs = (JSONArray) getHiezSyncInfo.invoke(clazz, fdId, fdModelName);
        }catch (Exception e){
            logger.error(e.getMessage(),e);
        }
        return arrs;
    }

    /**
     * Upsert keyed by model id and model name. An existing smart tag has its ids and names
     * overwritten, otherwise a new one is filled in, and the same update call saves either case.
     */
    public void updateSmartTag(String fdId, String fdModelName, String tagIds, String tagNames) throws Exception {
        SmartTag smartTag = smartTagService.getByFdModelIdAndFdModelName(fdId, fdModelName);
        if (smartTag == null) {
            // 新建
            smartTag = new SmartTag();
            smartTag.setFdModelId(fdId);
            smartTag.setFdModelName(fdModelName);
        }
        smartTag.setFdTagIds(tagIds);
        smartTag.setFdTagNames(tagNames);
        smartTagService.update(smartTag);
    }

    /**
     * Every literal "${fdId}" in the dictionary URL is replaced; for example "x?id=${fdId}" with
     * fdId "abc" gives "x?id=abc".
     */
    protected String getSysDicModelUrl(SysDictModel dictModel, String fdId) {
        return dictModel.getUrl().replace("${fdId}", fdId);
    }

    /**
     * Passes the record's id and model name straight to the read log service and returns its
     * count.
     */
    protected int getSyncHiezReadNum(String fdId, String fdModelName) throws Exception{
        return sysReadLogService.getReadLogCount(fdId, fdModelName);
    }

    public void setSysAttMainService(ISysAttMainCoreInnerService sysAttMainService) {
        this.sysAttMainService = sysAttMainService;
    }

    public void setSysTagMainService(ISysTagMainService sysTagMainService) {
        this.sysTagMainService = sysTagMainService;
    }

    public void setSysReadLogService(ISysReadLogService sysReadLogService) {
        this.sysReadLogService = sysReadLogService;
    }

    public void setSmartTagService(IKmsSmartTagService smartTagService) {
        this.smartTagService = smartTagService;
    }

}
