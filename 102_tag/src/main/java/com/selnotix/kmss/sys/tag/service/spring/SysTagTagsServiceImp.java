/*
 * Keeps tag records and their category counters in step through the tag lifecycle: creating and
 * counting tags when documents use tag names, enabling and disabling a tag together with its
 * aliases, merging tags, promoting aliases, moving tags between categories, deleting, listing,
 * exporting to Excel and checking imported rows. A tag is an alias when fdMainTagId holds another
 * tag's id, and getHbmAlias gives a main tag's aliases. fdQuoteTimes counts a tag's own uses,
 * while fdCountQuoteTimes on a main tag sums its own uses and its aliases' uses. Each category's
 * fdTagQuoteTimes is raised or lowered whenever a tag joins or leaves it. Category reads and
 * writes go through a category service fetched lazily from the Spring context.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.common.dao.IHQLBuilder;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.IUserUpdateDetailOper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.tag.constant.Constant;
import com.selnotix.kmss.sys.tag.model.SysTagCategory;
import com.selnotix.kmss.sys.tag.model.SysTagTags;
import com.selnotix.kmss.sys.tag.service.ISysTagCategoryService;
import com.selnotix.kmss.sys.tag.service.ISysTagTagsService;
import com.selnotix.kmss.sys.transport.service.ISysTransportImport;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.excel.Column;
import com.selnotix.kmss.util.excel.ExcelOutput;
import com.selnotix.kmss.util.excel.ExcelOutputImp;
import com.selnotix.kmss.util.excel.Sheet;
import com.selnotix.kmss.util.excel.WorkBook;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Generic lookups, lists, pages and saves (findByPrimaryKey, findList, findPage, update) come from
 * BaseServiceImp. The Spring context is held only so the category service can be fetched on first
 * use.
 */
public class SysTagTagsServiceImp extends BaseServiceImp
        implements ISysTagTagsService, ISysTransportImport,
        ApplicationContextAware {
    /**
     * Set once by Spring through setApplicationContext. Only getSysTagCategoryService reads it.
     */
    private ApplicationContext applicationContext;
    /**
     * Stays null until getSysTagCategoryService first runs, and is cached after that.
     */
    private ISysTagCategoryService sysTagCategoryService;

    /**
     * Spring calls this as part of ApplicationContextAware. It has to run before any category
     * lookup, or the getter below dereferences a null context.
     */
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        this.applicationContext = applicationContext;
    }

    /**
     * Every category access in this class goes through here. The first call resolves the bean
     * named "sysTagCategoryService" and later calls return the cached instance.
     */
    public ISysTagCategoryService getSysTagCategoryService() {
        if (sysTagCategoryService == null) {
            sysTagCategoryService = (ISysTagCategoryService) applicationContext
                    .getBean("sysTagCategoryService");
        }
        return sysTagCategoryService;
    }

    /**
     * Disables one tag and every alias in its getHbmAlias list. Nothing happens when the id is
     * empty or the tag is already disabled, so calling it twice does no extra work.
     */
    @Override
    public void saveInvalidateTag(String id) throws Exception {
        if (StringUtil.isNotNull(id)) {
            SysTagTags sysTagTags = (SysTagTags) findByPrimaryKey(id);
            if (sysTagTags.getFdStatus()
                    .equals(Constant.SYS_TAG_STATUS_INTEGER_TRUE)) {
                // The log permission is read once, before any change, so the aliases and the tag
                // itself are logged or skipped together. The operation name is the plural
                // "saveInvalidateTags" and the model name is the class name.
                Boolean allow = UserOperHelper.allowLogOper(
                        "saveInvalidateTags", SysTagTags.class.getName());
                sysTagTags
                        .setFdStatus(Constant.SYS_TAG_STATUS_INTEGER_FALSE);
                // The empty first branch makes a null or empty alias list a no-op. Only the else
                // branch does any work.
                List alias = sysTagTags.getHbmAlias();
                if (alias == null || alias.size() == 0) {
                } else {
                    for (int j = 0; j < alias.size(); j++) {
                        SysTagTags aliasTag = (SysTagTags) alias.get(j);
                        aliasTag.setFdStatus(
                                Constant.SYS_TAG_STATUS_INTEGER_FALSE);
                        // 日志记录别名标签
                        if (allow) {
                            UserOperContentHelper.putUpdate(aliasTag);
                        }
                        // Each alias is saved before the main tag, and each alias carries the same
                        // disabled status.
                        super.update(aliasTag);
                    }
                }
                if (allow) {
                    UserOperContentHelper.putUpdate(sysTagTags);
                }
                // The main tag is saved last, after all of its aliases.
                super.update(sysTagTags);
            }
        }
    }

    /**
     * Returns a list with at most one element, the category loaded by the fixed id that add() and
     * the list queries also use. When no such category exists the list is empty, not null.
     */
    public List<SysTagCategory> getNoCategory() throws Exception {
        SysTagCategory sysTagCategory = (SysTagCategory) getSysTagCategoryService()
                .findByPrimaryKey("15a38f51c4442416006cbac4015835a1", null,
                        true);
        List<SysTagCategory> list = new ArrayList<SysTagCategory>();
        if (sysTagCategory != null) {
            list.add(sysTagCategory);
        }
        return list;

    }

    /**
     * A null array does nothing. Each id is handled on its own, and saveInvalidateTag skips empty
     * ids.
     */
    @Override
    public void saveInvalidateTags(String[] ids) throws Exception {
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                saveInvalidateTag(ids[i]);
            }
        }
    }

    /**
     * Same loop as saveInvalidateTags, but each id goes to saveValidateTag.
     */
    @Override
    public void saveValidateTags(String[] ids) throws Exception {
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                saveValidateTag(ids[i]);
            }
        }
    }

    /**
     * Mirror of saveInvalidateTag. It acts only on a disabled tag and sets it and all its aliases
     * to enabled. The log permission is checked under getModelName() rather than the class name.
     */
    @Override
    public void saveValidateTag(String id) throws Exception {
        if (StringUtil.isNotNull(id)) {
            SysTagTags sysTagTags = (SysTagTags) findByPrimaryKey(id);
            if (sysTagTags.getFdStatus()
                    .equals(Constant.SYS_TAG_STATUS_INTEGER_FALSE)) {
                // 日志记录启用
                Boolean allow = UserOperHelper.allowLogOper(
                        "saveValidateTags", getModelName());
                sysTagTags
                        .setFdStatus(Constant.SYS_TAG_STATUS_INTEGER_TRUE);
                List alias = sysTagTags.getHbmAlias();
                if (alias == null || alias.size() == 0) {
                } else {
                    for (int j = 0; j < alias.size(); j++) {
                        SysTagTags aliasTag = (SysTagTags) alias.get(j);
                        aliasTag.setFdStatus(
                                Constant.SYS_TAG_STATUS_INTEGER_TRUE);
                        // 日志记录别名标签
                        if (allow) {
                            UserOperContentHelper.putUpdate(aliasTag);
                        }
                        super.update(aliasTag);
                    }
                }
                // 日志记录该标签
                if (allow) {
                    UserOperContentHelper.putUpdate(sysTagTags);
                }
                super.update(sysTagTags);
            }
        }
    }

    /**
     * Merges each tag in TagIds into the first tag whose name equals TargetName. Nothing happens
     * if no tag has that name. Each merged tag and each of its aliases are pointed at that main
     * tag, and their fdQuoteTimes are added to its fdCountQuoteTimes. Example: the main tag's
     * count is 5, and a merged tag has fdQuoteTimes 2 and one alias with 3, so the main tag ends
     * at 5 + 3 + 2 = 10.
     */
    @Override
    public void saveMergerTags(String TargetName, String[] TagIds)
            throws Exception {
        if (StringUtil.isNotNull(TargetName) && TagIds != null) {
            List<SysTagTags> list = findByTagName(TargetName);
            if (list != null && !list.isEmpty()) {
                // This running total starts from the main tag's current aggregate and is written
                // back only once, after the loop.
                Integer count = list.get(0).getFdCountQuoteTimes();
                for (int i = 0; i < TagIds.length; i++) {
                    SysTagTags targetTag = (SysTagTags) findByPrimaryKey(
                            TagIds[i]);
                    List alias = new ArrayList();
                    List<SysTagCategory> fdCategorys = null;

                    alias = targetTag.getHbmAlias();
                    if (alias == null || alias.size() == 0) {
                    } else {
                        for (int j = 0; j < alias.size(); j++) {
                            SysTagTags aliasTag = (SysTagTags) alias.get(j);
                            // Aliases of the merged tag are pointed straight at the main tag, so
                            // no alias ends up pointing at another alias.
                            aliasTag.setFdMainTagId(list.get(0).getFdId());
                            count = count + aliasTag.getFdQuoteTimes();
                            super.update(aliasTag);
                        }
                    }
                    targetTag.setFdMainTagId(list.get(0).getFdId());
                    // The merged tag's aggregate is zeroed because its uses now count toward the
                    // main tag's total.
                    targetTag.setFdCountQuoteTimes(new Integer(0));

                    // 将标签所属分类的fdTagQuoteTimes--
                    fdCategorys = targetTag.getFdCategorys();
                    if (fdCategorys != null) {
                        for (int j = 0; j < fdCategorys.size(); j++) {
                            fdCategorys.get(j).setFdTagQuoteTimes(
                                    fdCategorys.get(j).getFdTagQuoteTimes()
                                            .intValue() - 1);
                            getSysTagCategoryService()
                                    .update(fdCategorys.get(j));
                        }
                    }
                    // The merged tag's own uses are added after its aliases' uses. The order does
                    // not change the sum.
                    count = count + targetTag.getFdQuoteTimes();
                    super.update(targetTag);
                }
                list.get(0).setFdCountQuoteTimes(count);
                super.update(list.get(0));
            }
        }
    }

    /**
     * Reverse of saveMergerTags. tid is the surviving tag, and each name is looked up and merged
     * into it with the same counter arithmetic. Names that match no tag are skipped.
     */
    @Override
    public void saveMergerTagsById(String tid, String[] tagNames)
            throws Exception {
        if (StringUtil.isNotNull(tid) && tagNames != null) {
            SysTagTags targetTag = (SysTagTags) findByPrimaryKey(tid);
            Integer count = targetTag.getFdCountQuoteTimes();
            for (int i = 0; i < tagNames.length; i++) {
                // Only the first tag returned for each name is merged.
                List<SysTagTags> list = findByTagName(tagNames[i]);
                List alias = new ArrayList();
                List<SysTagCategory> fdCategorys = null;
                if (list != null && !list.isEmpty()) {

                    alias = list.get(0).getHbmAlias();
                    if (alias == null || alias.size() == 0) {
                    } else {
                        for (int j = 0; j < alias.size(); j++) {
                            SysTagTags aliasTag = (SysTagTags) alias.get(j);
                            aliasTag.setFdMainTagId(targetTag.getFdId());
                            count = count + aliasTag.getFdQuoteTimes();
                            super.update(aliasTag);
                        }
                    }
                    list.get(0).setFdMainTagId(targetTag.getFdId());
                    list.get(0).setFdCountQuoteTimes(new Integer(0));

                    // 将标签所属分类的fdTagQuoteTimes--
                    fdCategorys = list.get(0).getFdCategorys();

                    if (fdCategorys != null) {
                        for (int j = 0; j < fdCategorys.size(); j++) {
                            fdCategorys.get(j).setFdTagQuoteTimes(
                                    fdCategorys.get(j).getFdTagQuoteTimes()
                                            .intValue() - 1);
                            getSysTagCategoryService()
                                    .update(fdCategorys.get(j));
                        }
                    }

                    count = count + list.get(0).getFdQuoteTimes();
                    super.update(list.get(0));
                }
            }
            // The total for all merged names is stored on the surviving tag in a single update.
            targetTag.setFdCountQuoteTimes(count);
            super.update(targetTag);
        }
    }

    /**
     * Moves tags into the categories listed in tid. The list is split on ';' or ',' with any
     * surrounding whitespace, so "a, b;c" gives the ids a, b and c. tid must not be null, because
     * it is split before any check.
     */
    @Override
    public void saveMoveTags(String tid, String[] ids) throws Exception {
        String[] tids = tid.split("\\s*[;,]\\s*");
        if (tids != null && ids != null) {
            List<SysTagCategory> acates = new ArrayList<SysTagCategory>();
            // 日志
            Boolean allow = UserOperHelper.allowLogOper("saveMoveTags",
                    getModelName());
            // Only enabled tags count toward moved. With three ids of which two are enabled, each
            // target category's counter rises by 2.
            int moved = 0;
            for (int i = 0; i < ids.length; i++) {
                // Each tag is loaded here only to read its status. The loop below loads it again.
                if (((SysTagTags) findByPrimaryKey(ids[i])).getFdStatus()
                        .equals(Constant.SYS_TAG_STATUS_INTEGER_TRUE)) {
                    moved++;
                }
            }
            for (String id : tids) {
                SysTagCategory sysTagCategory = (SysTagCategory) getSysTagCategoryService()
                        .findByPrimaryKey(id);
                // fdTagQuoteTimes += moved
                int times = sysTagCategory.getFdTagQuoteTimes() + moved;
                if (allow) {
                    UserOperContentHelper.putUpdate(sysTagCategory).putSimple(
                            "fdTagQuoteTimes",
                            sysTagCategory.getFdTagQuoteTimes(), times);
                }
                sysTagCategory.setFdTagQuoteTimes(
                        sysTagCategory.getFdTagQuoteTimes() + moved);
                getSysTagCategoryService().update(sysTagCategory); // 更新标签所属分类数目
                // acates gathers the loaded target categories. This one list instance becomes the
                // category list of every enabled tag moved below.
                acates.add(sysTagCategory);
            }
            for (int i = 0; i < ids.length; i++) {
                SysTagTags sysTagTags = (SysTagTags) findByPrimaryKey(ids[i]);
                // Every listed tag is made public. The category swap and the update call run only
                // for enabled tags.
                sysTagTags.setFdIsPrivate(
                        Constant.SYS_TAG_INTEGER_PUBLIC);
                if (sysTagTags.getFdStatus()
                        .equals(Constant.SYS_TAG_STATUS_INTEGER_TRUE)) {
                    // The log detail is built before the list is replaced, so getFdCategorys still
                    // returns the old categories. Those are recorded as deleted and the targets as
                    // added.
                    if (allow) {
                        IUserUpdateDetailOper detail = UserOperContentHelper
                                .putUpdate(sysTagTags).createOper4Detail(
                                        "fdCategorys");
                        // 新增标签分类
                        for (SysTagCategory cate : acates) {
                            detail.putAdd(cate);
                        }
                        // 移除标签分类
                        List<SysTagCategory> orignCats = sysTagTags
                                .getFdCategorys();
                        for (SysTagCategory cate : orignCats) {
                            detail.putDelete(cate);
                        }
                    }
                    // The old categories are decremented before setFdCategorys at the next step.
                    // Swapping the two steps would decrement the new categories instead.
                    for (SysTagCategory cate : sysTagTags.getFdCategorys()) {
                        cate.setFdTagQuoteTimes(cate.getFdTagQuoteTimes() - 1);
                        getSysTagCategoryService().update(cate);
                    }
                    sysTagTags.setFdCategorys(acates);
                    super.update(sysTagTags);
                }
            }
        }
    }

    /**
     * Returns only main tags (fdMainTagId null) in the given category, so aliases are left out. An
     * empty id gives null, not an empty list.
     */
    @Override
    public List findTagsByCategory(String id) throws Exception {
        if (StringUtil.isNotNull(id)) {
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock(
                    "sysTagTags.fdCategorys.fdId=:id and sysTagTags.fdMainTagId is null");
            hqlInfo.setParameter("id", id);
            return this.findList(hqlInfo);
        } else {
            return null;
        }
    }

    /**
     * Detaches the listed tags from main tag sid. Each detached tag becomes its own main tag, with
     * an aggregate equal to its own uses, and the main tag's aggregate drops by the same amount.
     * Example: main count 10 and an alias with fdQuoteTimes 3 give the alias a count of 3 and the
     * main tag 7.
     */
    @Override
    public void saveRemoveAliasTags(String sid, String[] ids)
            throws Exception {
        if (StringUtil.isNotNull(sid) && ids != null) {
            SysTagTags mainTag = (SysTagTags) findByPrimaryKey(sid);
            Integer countQuoteTimes = mainTag.getFdCountQuoteTimes();
            for (int i = 0; i < ids.length; i++) {
                SysTagTags sysTagTags = (SysTagTags) findByPrimaryKey(
                        ids[i]);
                sysTagTags.setFdMainTagId(null);
                sysTagTags.setFdCountQuoteTimes(
                        sysTagTags.getFdQuoteTimes());
                countQuoteTimes = countQuoteTimes
                        - sysTagTags.getFdQuoteTimes();
                super.update(sysTagTags);
            }
            mainTag.setFdCountQuoteTimes(countQuoteTimes);
            super.update(mainTag);
        }
    }

    /**
     * Swaps roles so that alias tid becomes the main tag in place of sid. The other aliases of sid
     * are re-pointed to tid, tid takes sid's aggregate, and sid becomes an alias of tid with an
     * aggregate of 0. Example: sid with count 12 leaves tid at 12 and sid at 0.
     */
    @Override
    public void saveResetMainTag(String sid, String tid) throws Exception {
        if (StringUtil.isNotNull(sid) && StringUtil.isNotNull(tid)) {
            SysTagTags mainTag = (SysTagTags) findByPrimaryKey(sid);
            SysTagTags aliasTargetTag = (SysTagTags) findByPrimaryKey(tid);
            List alias = mainTag.getHbmAlias();
            if (alias == null || alias.size() == 0) {
            } else {
                for (int i = 0; i < alias.size(); i++) {
                    SysTagTags aliasTag = (SysTagTags) alias.get(i);
                    // tid is skipped so it is not made an alias of itself. This relies on the
                    // model's equals.
                    if (!aliasTargetTag.equals(aliasTag)) {
                        aliasTag.setFdMainTagId(aliasTargetTag.getFdId());
                        super.update(aliasTag);
                    }
                }
            }
            // The aggregate moves over unchanged, because the same set of tags is still grouped
            // together.
            aliasTargetTag.setFdCountQuoteTimes(mainTag.getFdCountQuoteTimes());
            aliasTargetTag.setFdMainTagId(null);
            mainTag.setFdMainTagId(aliasTargetTag.getFdId());
            mainTag.setFdCountQuoteTimes(new Integer(0));
            super.update(aliasTargetTag);
            super.update(mainTag);
        }
    }

    /**
     * A tag can be deleted only when its own fdQuoteTimes is 0 and it has no aliases. Otherwise a
     * plain Exception is thrown with a message that the quote count is not zero. The tag's
     * categories are decremented before the record is removed.
     */
    public void delete(IBaseModel modelObj) throws Exception {
        SysTagTags sysTagTags = (SysTagTags) modelObj;
        if (sysTagTags.getFdQuoteTimes() == 0
                && sysTagTags.getHbmAlias().size() == 0) {

            List<SysTagCategory> fdCategorys = sysTagTags.getFdCategorys();
            for (SysTagCategory cate : fdCategorys) {
                cate.setFdTagQuoteTimes(cate.getFdTagQuoteTimes() - 1);
                getSysTagCategoryService().update(cate);
            }
            // The delete is logged before the record is removed, while modelObj is still whole.
            if (UserOperHelper.allowLogOper("Service_Delete", getModelName())) {
                UserOperContentHelper.putDelete(modelObj);
            }
            // dispatchCoreService is inherited and is called only when it has been set. The DAO
            // delete always follows.
            if (dispatchCoreService != null) {
                dispatchCoreService.delete(modelObj);
            }
            getBaseDao().delete(modelObj);
        } else {
            throw new Exception("标签引用次数不为0！");
        }
    }

    /**
     * Every new tag goes through here. A tag with no categories gets the fixed-id category. The
     * name is trimmed, each category's counter is raised by 1, and null status and counters get
     * defaults before the DAO insert. It returns the id from the DAO. The category list must not
     * be null, since its size is read.
     */
    @Override
    public String add(IBaseModel modelObj) throws Exception {
        SysTagTags sysTagTags = (SysTagTags) modelObj;
        List<SysTagCategory> list = sysTagTags.getFdCategorys();
        if (list.size() == 0) {
            SysTagCategory sysTagCategory = (SysTagCategory) getSysTagCategoryService()
                    .findByPrimaryKey("15a38f51c4442416006cbac4015835a1",
                            null, true);
            list.add(sysTagCategory);
        }
        sysTagTags.setFdName(sysTagTags.getFdName().trim());

        // 更新关系表-->标签所属分类数目
        for (SysTagCategory cate : list) {
            // A null counter is treated as 0, so the first tag in a category leaves its counter at
            // 1.
            if (cate.getFdTagQuoteTimes() == null) {
                cate.setFdTagQuoteTimes(0);
            }
            cate.setFdTagQuoteTimes(cate.getFdTagQuoteTimes() + 1);
            getSysTagCategoryService().update(cate);
        }
        // The default status is the literal 1, the same value the list queries below filter on
        // with fdStatus = 1.
        if (sysTagTags.getFdStatus() == null) {
            sysTagTags.setFdStatus(1);
        }
        if (sysTagTags.getFdQuoteTimes() == null) {
            sysTagTags.setFdQuoteTimes(0);
        }
        if (sysTagTags.getFdCountQuoteTimes() == null) {
            sysTagTags.setFdCountQuoteTimes(0);
        }
        // The insert runs after the category counters are updated. The dispatch call follows only
        // when a dispatch service is present.
        String rtnVal = getBaseDao().add(sysTagTags);
        if (dispatchCoreService != null) {
            dispatchCoreService.add(modelObj);
        }
        return rtnVal;
    }

    /**
     * Looks up categories by exact fdId through the category service. An empty id gives null.
     */
    public List<SysTagCategory> findTagsCategoryById(String id)
            throws Exception {
        HQLInfo hqlInCategory = new HQLInfo();
        if (StringUtil.isNotNull(id)) {
            hqlInCategory.setWhereBlock(" sysTagCategory.fdId =:fdId ");
            hqlInCategory.setParameter("fdId", id);
            return getSysTagCategoryService()
                    .findList(hqlInCategory);
        } else {
            return null;
        }

    }

    /**
     * Records a use of each tag name. Blank names are skipped and the rest are trimmed. An unknown
     * name creates a private, enabled tag with both counters at 1 in the fixed-id category. A
     * known alias raises its own fdQuoteTimes and its main tag's aggregate, and a known main tag
     * raises both of its own counters. Using a disabled tag enables it again along with its
     * related tags.
     */
    @Override
    public void updateTags(String[] tagNames, SysOrgPerson docCreator)
            throws Exception {
        if (tagNames != null) {
            for (int i = 0; i < tagNames.length; i++) {
                String tagName = "";
                if (StringUtil.isNull(tagNames[i])) {
                    continue;
                }
                tagName = tagNames[i].trim();
                HQLInfo tagHql = new HQLInfo();
                tagHql.setWhereBlock(" sysTagTags.fdName =:tagName ");
                tagHql.setParameter("tagName", tagName);

                List tagList = this.findList(tagHql);
                if (tagList.size() == 0 || tagList == null) {
                    // 如果不存在：
                    // 记录创建者，时间
                    SysTagTags sysTagTags = new SysTagTags();
                    // The list taken from the fresh model is filled with the fixed-id category and
                    // then set back on the tag.
                    List<SysTagCategory> list = sysTagTags.getFdCategorys();

                    // 无分类标签
                    SysTagCategory sysTagCategory = (SysTagCategory) getSysTagCategoryService()
                            .findByPrimaryKey(
                                    "15a38f51c4442416006cbac4015835a1",
                                    null, true);
                    list.add(sysTagCategory);
                    sysTagTags.setFdCategorys(list);
                    sysTagTags.setFdName(tagName);
                    sysTagTags.setFdCountQuoteTimes(new Integer(1));
                    sysTagTags.setFdQuoteTimes(new Integer(1));
                    sysTagTags.setFdStatus(
                            Constant.SYS_TAG_STATUS_INTEGER_TRUE);
                    sysTagTags.setFdIsPrivate(
                            Constant.SYS_TAG_INTEGER_PRIVATE);
                    sysTagTags.setDocCreateTime(new Date());
                    // 创建者可能为空
                    if (docCreator != null) {
                        sysTagTags.setDocCreator(docCreator);
                    }

                    add(sysTagTags);
                } else {
                    // 如果存在：
                    // tagList.size() == 1
                    SysTagTags sysTagTags = (SysTagTags) tagList.get(0);
                    // Null counters are set to 0 first so the additions below do not fail on
                    // unboxing.
                    if (sysTagTags.getFdQuoteTimes() == null) {
                        sysTagTags.setFdQuoteTimes(0);
                    }
                    if (sysTagTags.getFdCountQuoteTimes() == null) {
                        sysTagTags.setFdCountQuoteTimes(0);
                    }
                    if (StringUtil
                            .isNotNull(sysTagTags.getFdMainTagId())) {
                        SysTagTags fdMainTag = (SysTagTags) findByPrimaryKey(
                                sysTagTags.getFdMainTagId());
                        if (fdMainTag.getFdQuoteTimes() == null) {
                            fdMainTag.setFdQuoteTimes(0);
                        }
                        if (fdMainTag.getFdCountQuoteTimes() == null) {
                            fdMainTag.setFdCountQuoteTimes(0);
                        }
                        // For an alias, the use counts once toward the main tag's aggregate and
                        // once toward the alias's own count. Example: alias 2 and main 9 become 3
                        // and 10.
                        fdMainTag.setFdCountQuoteTimes(
                                fdMainTag.getFdCountQuoteTimes() + 1);
                        sysTagTags.setFdQuoteTimes(
                                sysTagTags.getFdQuoteTimes() + 1);

                        // The status checked is the alias's own. When the alias is disabled, the
                        // main tag, the alias and all the main tag's other aliases are enabled
                        // together.
                        if (sysTagTags.getFdStatus().equals(
                                Constant.SYS_TAG_STATUS_INTEGER_FALSE)) {
                            fdMainTag.setFdStatus(
                                    Constant.SYS_TAG_STATUS_INTEGER_TRUE);
                            sysTagTags.setFdStatus(
                                    Constant.SYS_TAG_STATUS_INTEGER_TRUE);

                            List alias = fdMainTag.getHbmAlias();
                            if (alias == null || alias.size() == 0) {
                            } else {
                                for (int j = 0; j < alias.size(); j++) {
                                    SysTagTags aliasTag = (SysTagTags) alias
                                            .get(j);
                                    // The alias in use is skipped here because it is saved just
                                    // after the main tag.
                                    if (!sysTagTags.equals(aliasTag)) {
                                        aliasTag.setFdStatus(
                                                Constant.SYS_TAG_STATUS_INTEGER_TRUE);
                                        super.update(aliasTag);
                                    }
                                }
                            }

                        }
                        super.update(fdMainTag);
                        super.update(sysTagTags);
                    } else {
                        // A main tag's own use raises both its own count and its aggregate by 1.
                        sysTagTags.setFdQuoteTimes(
                                sysTagTags.getFdQuoteTimes() + 1);
                        sysTagTags.setFdCountQuoteTimes(
                                sysTagTags.getFdCountQuoteTimes() + 1);
                        if (sysTagTags.getFdStatus().equals(
                                Constant.SYS_TAG_STATUS_INTEGER_FALSE)) {
                            sysTagTags.setFdStatus(
                                    Constant.SYS_TAG_STATUS_INTEGER_TRUE);

                            // Enabling a main tag again also enables every one of its aliases.
                            List alias = sysTagTags.getHbmAlias();
                            if (alias == null || alias.size() == 0) {
                            } else {
                                for (int j = 0; j < alias.size(); j++) {
                                    SysTagTags aliasTag = (SysTagTags) alias
                                            .get(j);
                                    aliasTag.setFdStatus(
                                            Constant.SYS_TAG_STATUS_INTEGER_TRUE);
                                    super.update(aliasTag);
                                }
                            }

                        }
                        super.update(sysTagTags);
                    }
                }
            }
        }
    }

    /**
     * Exact, case-sensitive name match. More than one tag may come back, and the callers here use
     * only the first.
     */
    @Override
    public List<SysTagTags> findByTagName(String name) throws Exception {
        HQLInfo hql = new HQLInfo();
        String whereBlock = "sysTagTags.fdName = :name";
        hql.setWhereBlock(whereBlock);
        hql.setParameter("name", name);
        return this.findList(hql);
    }

    /**
     * Same result as findNewTags with the same row count.
     */
    @Override
    public List<SysTagTags> findLatestTags(int rows) throws Exception {
        return findNewTags(rows);
    }

    /**
     * Reads getFdAlias, not the getHbmAlias list the update methods use. The id must match an
     * existing tag.
     */
    @Override
    public List<SysTagTags> findAliasTags(String id) throws Exception {
        SysTagTags sysTagTags = (SysTagTags) findByPrimaryKey(id);
        List aliasList = sysTagTags.getFdAlias();
        return aliasList;
    }

    /**
     * First page of at most rows tags that are main, enabled and public and not in the fixed-id
     * category, with the most-used first by their own fdQuoteTimes. It returns an empty list
     * instead of null when nothing matches.
     */
    @Override
    public List<SysTagTags> findHotTags(int rows) throws Exception {
        HQLInfo hql = new HQLInfo();
        // The public constant is joined into the HQL text. Only the category id is passed as a
        // bound parameter.
        String whereBlock = "sysTagTags.fdMainTagId is null and sysTagTags.fdStatus = 1 and sysTagTags.fdIsPrivate = "
                + Constant.SYS_TAG_INTEGER_PUBLIC
                + " and sysTagTags.fdCategorys.fdId <> :fdCategoryId";
        hql.setWhereBlock(whereBlock);
        hql.setOrderBy("sysTagTags.fdQuoteTimes desc");
        hql.setPageNo(1);
        hql.setRowSize(rows);
        hql.setParameter("fdCategoryId",
                "15a38f51c4442416006cbac4015835a1");
        Page page = this.findPage(hql);
        if (page != null && page.getList().size() > 0) {
            return page.getList();
        }
        return new ArrayList<SysTagTags>();

    }

    /**
     * Same filter as findHotTags, ordered by creation time with the newest first.
     */
    @Override
    public List<SysTagTags> findNewTags(int rows) throws Exception {

        HQLInfo hql = new HQLInfo();
        String whereBlock = "sysTagTags.fdMainTagId is null and sysTagTags.fdStatus = 1 and sysTagTags.fdIsPrivate = "
                + Constant.SYS_TAG_INTEGER_PUBLIC
                + " and sysTagTags.fdCategorys.fdId <> :fdCategoryId";
        hql.setParameter("fdCategoryId",
                "15a38f51c4442416006cbac4015835a1");
        hql.setWhereBlock(whereBlock);
        hql.setOrderBy("sysTagTags.docCreateTime desc");
        hql.setPageNo(1);
        hql.setRowSize(rows);
        Page page = this.findPage(hql);
        if (page != null && page.getList().size() > 0) {
            return page.getList();
        }
        return new ArrayList<SysTagTags>();
    }

    /**
     * Returns a tag for each name, in input order. Existing tags come from a single in(...) query,
     * and missing names are created through add() with counters at 0, the given privacy and
     * creator, and the getNoCategory list. Unlike updateTags, names are not trimmed here and no
     * counter is raised.
     */
    @Override
    public List<SysTagTags> updateValidateAndAddTags(List<String> tagNames,
            SysOrgPerson creator, Integer privateStatus) throws Exception {
        List<SysTagTags> rtnList = new ArrayList<SysTagTags>();

        // This list is read once and the same instance is set on every tag created in this call.
        // If the category is missing the list is empty, and add() then does its own lookup of the
        // fixed id.
        List<SysTagCategory> categoryList = getNoCategory();
        if (!ArrayUtil.isEmpty(tagNames)) {
            HQLInfo tagHql = new HQLInfo();
            tagHql.setWhereBlock(" sysTagTags.fdName in(:tagNames) ");
            tagHql.setParameter("tagNames", tagNames);

            List<SysTagTags> tagList = this.findList(tagHql);

            for (int i = 0; i < tagNames.size(); i++) {
                String tName = tagNames.get(i);

                // 如果存在，则返回tag，否则返回null
                SysTagTags existTag = this.isContains(tagList, tName);

                if (existTag == null) {
                    SysTagTags sysTagTags = new SysTagTags();

                    sysTagTags.setFdName(tName);
                    sysTagTags.setFdCountQuoteTimes(new Integer(0));
                    sysTagTags.setFdQuoteTimes(new Integer(0));
                    sysTagTags.setFdStatus(
                            Constant.SYS_TAG_STATUS_INTEGER_TRUE);
                    sysTagTags.setFdIsPrivate(privateStatus);
                    sysTagTags.setDocCreateTime(new Date());
                    sysTagTags.setDocCreator(creator);
                    sysTagTags.setFdCategorys(categoryList);// 无分类
                    add(sysTagTags);
                    rtnList.add(sysTagTags);
                } else {
                    rtnList.add(existTag);
                }
            }
            return rtnList;
        }

        return rtnList;
    }

    /**
     * Defaults the privacy to the private constant.
     */
    @Override
    public List<SysTagTags> updateValidateAndAddTags(List<String> tagNames,
            SysOrgPerson creator) throws Exception {
        // 默认私有标签
        return updateValidateAndAddTags(tagNames, creator,
                Constant.SYS_TAG_INTEGER_PRIVATE);
    }

    /**
     * Linear search with exact, case-sensitive equals. It returns the first match or null.
     */
    private SysTagTags isContains(List<SysTagTags> list, String tagName) {
        for (SysTagTags tag : list) {
            if (tagName.equals(tag.getFdName())) {
                return tag;
            }
        }
        return null;
    }

    /**
     * Loads the tag ids referenced by SysTagCloudSelected records and keeps the tags whose status
     * is 1. The list is then cut to size. With no ORDER BY, the order is whatever the query
     * returns, and the category arguments play no part.
     */
    @Override
    public List findYearByAllCategory(int size) throws Exception {

        List<SysTagTags> rtnList = new ArrayList<SysTagTags>();
        Session session = getBaseDao().getHibernateSession();
        String sql0 = "select  sysTagCloudSelected.fdSysTagTags.fdId  from SysTagCloudSelected sysTagCloudSelected";
        Query query0 = session.createQuery(sql0);

        List list0 = query0.list();

        for (int i = 0; i < list0.size(); i++) {
            SysTagTags sysTagTags = (SysTagTags) findByPrimaryKey(
                    (String) list0.get(i));
            if (sysTagTags.getFdStatus().intValue() == 1) {
                rtnList.add(sysTagTags);
            }
        }
        // subList returns a view of the first size elements of the collected list.
        if (rtnList.size() > size) {
            rtnList = rtnList.subList(0, size);
        }
        return rtnList;
    }

    /**
     * Marks each listed tag as special. A null array does nothing.
     */
    @Override
    public void saveSpecialTags(String[] ids) throws Exception {
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                this.saveSpecialTags(ids[i]);
            }
        }
    }

    /**
     * Acts only when the special flag is null or false, so a tag that is already special is left
     * alone and not logged again.
     */
    private void saveSpecialTags(String id) throws Exception {
        if (StringUtil.isNotNull(id)) {
            SysTagTags sysTagTags = (SysTagTags) findByPrimaryKey(id);
            if (sysTagTags.getFdIsSpecial() == null || Constant.SYS_TAG_SPECIAL_INTEGER_FALSE
                    .equals(sysTagTags.getFdIsSpecial())) {
                sysTagTags.setFdIsSpecial(
                        Constant.SYS_TAG_SPECIAL_INTEGER_TRUE);
                if (UserOperHelper.allowLogOper("saveSpecialTags",
                        SysTagTags.class.getName())) {
                    UserOperContentHelper.putUpdate(sysTagTags);
                }
                super.update(sysTagTags);
            }
        }
    }

    @Override
    public void saveCommonTags(String[] ids) throws Exception {
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                this.saveCommonTags(ids[i]);
            }
        }
    }

    /**
     * Reverse of the method above. It acts only when the flag is true, and a null flag is left as
     * null.
     */
    private void saveCommonTags(String id) throws Exception {
        if (StringUtil.isNotNull(id)) {
            SysTagTags sysTagTags = (SysTagTags) findByPrimaryKey(id);
            if (Constant.SYS_TAG_SPECIAL_INTEGER_TRUE.equals(
                    sysTagTags.getFdIsSpecial())) {
                sysTagTags.setFdIsSpecial(
                        Constant.SYS_TAG_SPECIAL_INTEGER_FALSE);
                if (UserOperHelper.allowLogOper("saveCommonTags",
                        SysTagTags.class.getName())) {
                    UserOperContentHelper.putUpdate(sysTagTags);
                }
                super.update(sysTagTags);
            }
        }
    }

    /**
     * First page of the user's enabled tags, newest first. Private tags and aliases are included.
     * When nothing matches, an empty list is returned.
     */
    @Override
    public List<SysTagTags> findByUserId(String userId, int rows)
            throws Exception {
        HQLInfo hql = new HQLInfo();
        String whereBlock = "sysTagTags.docCreator.fdId =:userId and sysTagTags.fdStatus=1";
        hql.setWhereBlock(whereBlock);
        hql.setParameter("userId", userId);
        hql.setOrderBy("sysTagTags.docCreateTime desc");
        hql.setRowSize(rows);
        hql.setPageNo(1);
        Page page = this.findPage(hql);
        if (page != null && page.getList().size() > 0) {
            return page.getList();
        }
        return new ArrayList<SysTagTags>();
    }

    /**
     * Writes the rows matching hqlInfo to an Excel workbook, 500 rows per sheet. A count query
     * runs first to get the page count. The same hqlInfo is then rebuilt without the count flag
     * and fetched one page at a time, and each page becomes a sheet with five columns. The
     * workbook is written to the response.
     */
    @Override
    public void exportTagExcel(HQLInfo hqlInfo, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        Page page = new Page();
        WorkBook workbook = new WorkBook();
        List<String> columnList = buildColumn();
        List<Object[]> rtnList = new ArrayList<Object[]>();

        int total = 0;
        // The count flag must be on for the first build and off before the second. The two builds
        // share hqlInfo, so the order matters.
        hqlInfo.setGettingCount(true);
        IHQLBuilder hqlBuilder = (IHQLBuilder) SpringBeanUtil
                .getBean("kmssAuthHQLBuilder");
        HQLWrapper hqlWrapper = hqlBuilder.buildQueryHQL(hqlInfo);
        String hql = hqlWrapper.getHql();
        Session session = getBaseDao().getHibernateSession();
        Query query = session.createQuery(hql);
        HQLUtil.setParameters(query, hqlWrapper.getParameterList());
        Iterator it = query.iterate();
        // The first value of the count query is read as a Long and narrowed to int.
        total = ((Long) it.next()).intValue();
        // Page is used only to turn the total into a number of pages at 500 rows each.
        page.setRowsize(500);
        page.setPageno(0);
        page.setTotalrows(total);
        page.excecute();
        int totalPage = page.getTotal();

        int fdStart = 0;
        int fdEnd = 0;

        String sheetTitle = null;
        String fdIsPrivate = request.getParameter("fdIsPrivate");
        // A fdIsPrivate value of "1" selects the public label. Any other value, or none, selects
        // the private label.
        if ("1".equals(fdIsPrivate)) {
            sheetTitle = ResourceUtil.getString("sysTag.tree.public",
                    "sys-tag");
        } else {
            sheetTitle = ResourceUtil.getString("sysTag.tree.private",
                    "sys-tag");
        }
        String sheetTitleStr = sheetTitle;
        hqlInfo.setGettingCount(false);
        hqlWrapper = hqlBuilder.buildQueryHQL(hqlInfo);
        for (int i = 0; i < totalPage; i++) {
            int pageNo = i + 1;
            Sheet sheet = new Sheet();

            // A page number is added to the title only when there is more than one sheet.
            if (totalPage > 1) {
                sheetTitleStr = sheetTitle + pageNo;
            }
            sheet.setTitle(sheetTitleStr);
            page.setPageno(pageNo);
            page.excecute();
            fdStart = page.getStart();
            Query rtnQuery = session.createQuery(hqlWrapper.getHql());
            HQLUtil.setParameters(rtnQuery, hqlWrapper.getParameterList());
            // The offset is worked out directly, so sheet 3 starts at row 1000 and holds up to 500
            // rows.
            rtnQuery.setFirstResult((pageNo - 1) * 500);
            rtnQuery.setMaxResults(500);
            List<SysTagTags> list = rtnQuery.list();
            for (SysTagTags tag : list) {

                // The five cells follow the header order from buildColumn. The last cell is the
                // aggregate fdCountQuoteTimes, with null written as 0.
                Object[] objs = new Object[5];
                objs[0] = tag.getFdName();

                List<SysTagCategory> fdCategorys = tag.getFdCategorys();
                String fdCategoryStr = "";
                if (fdCategorys == null || fdCategorys.isEmpty()) {
                } else {
                    String sp = "";
                    for (SysTagCategory cate : fdCategorys) {
                        // Category names are joined with ";" and no trailing separator. A tag with
                        // no categories gets an empty cell.
                        fdCategoryStr = fdCategoryStr + sp + cate.getFdName();
                        sp = ";";
                    }
                }

                objs[1] = fdCategoryStr;

                SysOrgPerson docCreator = tag.getDocCreator();
                if (docCreator == null) {
                    objs[2] = "";
                } else {
                    objs[2] = docCreator.getFdName();
                }

                String docCreateTimeStr = DateUtil.convertDateToString(
                        tag.getDocCreateTime(), "datetime",
                        request.getLocale());
                // A blank formatted date is stored as an empty string.
                if (StringUtils.isBlank(docCreateTimeStr)) {
                    docCreateTimeStr = "";
                }
                objs[3] = docCreateTimeStr;

                Integer count = tag.getFdCountQuoteTimes();
                if (count == null) {
                    objs[4] = 0;
                } else {
                    objs[4] = count.intValue();
                }
                rtnList.add(objs);
            }
            Column col = null;
            for (String str : columnList) {
                col = new Column();
                col.setTitle(str);
                sheet.addColumn(col);
            }
            sheet.setContentList(rtnList);
            // A fresh list is started because the sheet keeps a reference to the old one. Reusing
            // it would mix rows across sheets.
            rtnList = new ArrayList<Object[]>();
            workbook.addSheet(sheet);
        }
        // The file name is the public or private label, an underscore and the current time in
        // milliseconds.
        workbook.setFilename(sheetTitle + "_" + System.currentTimeMillis());
        ExcelOutput output = new ExcelOutputImp();

        output.output(workbook, response);
    }

    /**
     * Header labels from the resource bundle, in the order of the row cells built in
     * exportTagExcel.
     */
    private static List<String> buildColumn() {
        List<String> columnList = new ArrayList<String>();
        columnList.add(ResourceUtil
                .getString("sys-tag:sysTagTags.fdName"));
        columnList.add(ResourceUtil
                .getString("sys-tag:sysTagTags.fdCategoryId"));
        columnList.add(ResourceUtil
                .getString("sys-tag:sysTagTags.docCreatorId"));
        columnList.add(ResourceUtil
                .getString("sys-tag:sysTagTags.docCreateTime"));
        columnList.add(ResourceUtil
                .getString("sys-tag:sysTagTags.fdQuoteTimes"));
        return columnList;
    }

    /**
     * Imports a new tag. The fixed-id category is rejected and any existing tag with the same
     * untrimmed name fails the import. A null privacy defaults to 1, and add() then updates the
     * counters and inserts.
     */
    public void addImport(IBaseModel modelObj) throws Exception {
        SysTagTags mainModel = (SysTagTags) modelObj;
        // 标签类型不允许是无标签
        validateCategory(mainModel);

        List<SysTagTags> tagList = findByTagName(mainModel.getFdName());
        if (tagList != null && tagList.size() > 0) {
            throw new KmssRuntimeException(
                    new KmssMessage("sys-tag:sysTagTags.fdName.not.unique"));
        }
        if (mainModel.getFdIsPrivate() == null) {
            mainModel.setFdIsPrivate(1);
        }
        add(mainModel);
    }

    /**
     * Validates the category and fills in a default privacy of 1. It makes no update or save call
     * itself.
     */
    public void updateImport(IBaseModel modelObj) throws Exception {
        SysTagTags mainModel = (SysTagTags) modelObj;
        // 标签类型不允许是无标签
        validateCategory(mainModel);

        if (mainModel.getFdIsPrivate() == null) {
            mainModel.setFdIsPrivate(1);
        }

    }

    /**
     * Throws when any category has the fixed id. A null or empty list passes here, and add() then
     * assigns the fixed-id category itself.
     */
    private void validateCategory(IBaseModel modelObj) {
        SysTagTags mainModel = (SysTagTags) modelObj;
        List<SysTagCategory> fdCategorys = mainModel.getFdCategorys();
        if (fdCategorys != null && fdCategorys.size() > 0) {
            for (SysTagCategory fdCategory : fdCategorys) {
                if ("15a38f51c4442416006cbac4015835a1"
                        .equals(fdCategory.getFdId())) {
                    throw new KmssRuntimeException(new KmssMessage(
                            "sys-tag:sysTagTags.fdCategorys.not.nocat"));
                }
            }
        }

    }

}
