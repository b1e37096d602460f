/*
 * Keeps a model's per-category list-column records (SysListShow) in step with its data-dictionary
 * properties and with extension-point configuration, and answers queries on which columns are
 * selected, unselected, default or sortable. initFields rebuilds two instance fields, allFileds
 * and cleanlist, while creating or updating records; deleteInvalidFields then reads those same
 * fields to remove stored records that the last initFields did not produce, so it has to follow
 * initFields for the same model name and category on the same instance. updateSelectedFields and
 * updateSortFields change selection, width, order and the canSort state, and selection changes are
 * also written to the user-operation log. Most queries first resolve a category id through the
 * category service and filter on the resulting entity.
 */
package com.selnotix.kmss.sys.profile.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictComplexProperty;
import com.selnotix.kmss.sys.config.dict.SysDictIdProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModelProperty;
import com.selnotix.kmss.sys.config.dict.SysDictSimpleProperty;
import com.selnotix.kmss.sys.log.util.oper.IUserAddOper;
import com.selnotix.kmss.sys.log.util.oper.IUserUpdateDetailOper;
import com.selnotix.kmss.sys.log.util.oper.IUserUpdateOper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.profile.model.SysListShow;
import com.selnotix.kmss.sys.profile.model.SysListshowCategory;
import com.selnotix.kmss.sys.profile.service.ISysListShowService;
import com.selnotix.kmss.sys.profile.service.ISysListshowCategoryService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;

/**
 * findList, add, update, delete, findByPrimaryKey and getBaseDao used throughout are inherited
 * from ExtendDataServiceImp; every where block here refers to the entity through the alias
 * sysListShow.
 */
public class SysListShowServiceImp extends ExtendDataServiceImp implements
        ISysListShowService {

    /**
     * Looked up together with the model name and the element name "listShowConfig"; each matching
     * extension is read for its "page", "customized" and "default" parameters.
     */
    private final static String LISTSHOWCONFIG_EXTENSION_POINT_ID = "com.selnotix.kmss.sys.listshow.listShowConfig";

    /**
     * Value of fdStatus for a column shown in the list; getSelectedFields filters on it.
     */
    private static final String selected = "1";

    /**
     * Value of fdStatus for a column that is only offered; every record created by initFields
     * starts with it.
     */
    private static final String unselected = "0";

    /**
     * Field name to counter: initFields puts 1 for each field it creates or refreshes, and
     * deleteInvalidFields raises the counter once per stored record with that field, so fields
     * left at exactly 1 are deleted. Example: map {a:1, b:1} and stored rows a and c give a:2,
     * b:1, c:1, so b and c are deleted; a field missing from the map but stored twice reaches 2
     * and is kept.
     */
    Map<String, Integer> allFileds = new HashMap<String, Integer>();

    /**
     * Names of RTF simple properties seen by the last initFields; deleteInvalidFields removes
     * their rows because RTF properties are never added or updated as columns.
     */
    List cleanlist = new ArrayList();

    /**
     * Injected by setter; turns the category id passed to most methods into the entity used as a
     * query parameter.
     */
    private ISysListshowCategoryService sysListshowCategoryService;

    public void setSysListshowCategoryService(
            ISysListshowCategoryService sysListshowCategoryService) {
        this.sysListshowCategoryService = sysListshowCategoryService;
    }

    /**
     * Returns every record of the model name in all categories, with no status or category filter.
     */
    @Override
    public List getAllFields(String modelName) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(" sysListShow.fdModelname = :fdModelname");
        hqlInfo.setParameter("fdModelname", modelName);
        return this.findList(hqlInfo);
    }

    /**
     * Clears and refills allFileds and cleanlist, so calling it again discards what an earlier
     * call gathered.
     */
    @Override
    public void initFields(String modelName, String fdId) throws Exception {
        allFileds.clear();
        cleanlist.clear();

        // The category is dereferenced for getFdPage inside the extension loop, and its entity is
        // the fdCategory parameter of every query below.
        SysListshowCategory category = (SysListshowCategory) sysListshowCategoryService
                .findByPrimaryKey(fdId);
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo
                .setWhereBlock(" sysListShow.fdModelname = :fdModelname and sysListShow.fdCategory = :fdCategory");
        hqlInfo.setParameter("fdModelname", modelName);
        hqlInfo.setParameter("fdCategory", category);

        String customized = null;
        // Only the first extension whose "page" equals the category's page supplies the customized
        // list; the break stops at it.
        IExtension[] extensions = Plugin.getExtensions(
                LISTSHOWCONFIG_EXTENSION_POINT_ID, modelName, "listShowConfig");
        for (IExtension extension : extensions) {
            String page = Plugin.getParamValueString(extension, "page");
            if (page.equals(category.getFdPage())) {
                customized = Plugin
                        .getParamValueString(extension, "customized");
                break;
            }
        }
        if (StringUtil.isNotNull(customized)) {
            // The customized value is a comma-separated list of "field;messageKey" pairs, e.g.
            // "fieldA;msg.a,fieldB;msg.b" gives two fields; an entry without ';' makes the index-1
            // read throw.
            String[] customizedField = customized.split(",");

            for (int i = 0; i < customizedField.length; i++) {

                String customizedValue = customizedField[i];

                String[] customizedValue2 = customizedValue.split(";");

                String name = customizedValue2[0];
                String message = customizedValue2[1];

                HQLInfo hqlInfoCustomized = new HQLInfo();
                hqlInfoCustomized
                        .setWhereBlock(" sysListShow.fdModelname = :fdModelname and sysListShow.fdField = :fdField and sysListShow.fdCategory = :fdCategory");
                hqlInfoCustomized.setParameter("fdModelname", modelName);
                hqlInfoCustomized.setParameter("fdField", name);
                hqlInfoCustomized.setParameter("fdCategory", category);
                // The query already filters on fdField equal to name, so every returned record
                // matches and each one gets the configured message key, a default sort of 0 and an
                // update.
                List sysListShows = this.findList(hqlInfoCustomized);
                if (sysListShows.size() > 0) {
                    boolean exis = false;
                    for (int j = 0; j < sysListShows.size(); j++) {
                        SysListShow sysListShowTemp = (SysListShow) sysListShows
                                .get(j);
                        if (name.equals(sysListShowTemp.getFdField())) {
                            exis = true;// 存在该数据
                            sysListShowTemp.setFdMessagekey(message);
                        }

                        if (sysListShowTemp.getFdSort() == null) {
                            sysListShowTemp.setFdSort(0);
                        }

                        if (exis) {// 更新该数据
                            allFileds.put(sysListShowTemp.getFdField(), 1);
                            this.update(sysListShowTemp);
                        }
                    }
                } else {
                    // No stored record for the customized field yet: a new unselected, unsortable
                    // column with sort 0 is added and counted in allFileds.
                    SysListShow sysListShow = new SysListShow();
                    sysListShow.setFdField(name);
                    sysListShow.setFdMessagekey(message);
                    sysListShow.setFdModelname(modelName);
                    sysListShow.setFdStatus(unselected);
                    sysListShow.setFdCategory(category);
                    sysListShow.setFdSort(0);
                    sysListShow.setCanSort("0");// 只有简单数据类型属性才可以排序，RTF、Text、Model、只能显示，不能排序
                    allFileds.put(sysListShow.getFdField(), 1);
                    this.add(sysListShow);
                }
            }

        }
        // Loaded after the customized pass, so records created there are found below; a dictionary
        // property with the same field name then overwrites the customized message key with the
        // dictionary one.
        List sysListShows = this.findList(hqlInfo);
        List list = SysDataDict.getInstance().getModel(modelName)
                .getPropertyList();
        for (int i = 0; i < list.size(); i++) {
            // Dispatch is by exact simple class name, so property kinds other than the two handled
            // here, including the ID property that isOptionProperty accepts, pass the filter but
            // create nothing.
            String name = list.get(i).getClass().getSimpleName();
            boolean canShow = isOptionProperty(
                    (SysDictCommonProperty) list.get(i));
            if (!canShow) {
                continue;
            }
            if ("SysDictSimpleProperty".equals(name)) {
                SysDictSimpleProperty sysDictSimpleProperty = (SysDictSimpleProperty) list
                        .get(i);
                // RTF properties still go through the matching below, but they are neither updated
                // nor added, and their names are queued for deletion by deleteInvalidFields.
                if ("RTF".equals(sysDictSimpleProperty.getType())) {
                    cleanlist.add(sysDictSimpleProperty.getName());
                }
                if (sysListShows.size() > 0) {
                    boolean flag = false;
                    SysListShow sysListShowTemp = new SysListShow();
                    // The loop does not break, so if several stored records carry the same field
                    // the last one is the one refreshed.
                    for (int j = 0; j < sysListShows.size(); j++) {
                        SysListShow sysListShow = (SysListShow) sysListShows
                                .get(j);
                        if (sysDictSimpleProperty.getName()
                                .equals(sysListShow.getFdField())) {
                            flag = true;
                            // 存在
                            sysListShowTemp = sysListShow;
                        }
                    }
                    // Existing column: the message key is refreshed from the dictionary, enumType
                    // is only overwritten when the dictionary gives one (never cleared), and
                    // continue skips creating a duplicate.
                    if (flag) {
                        sysListShowTemp.setFdMessagekey(
                                sysDictSimpleProperty.getMessageKey());
                        if (StringUtil
                                .isNotNull(sysDictSimpleProperty.getEnumType()))
                            sysListShowTemp
                                    .setEnumType(sysDictSimpleProperty
                                            .getEnumType());
                        if (sysListShowTemp.getFdSort() == null) {
                            sysListShowTemp.setFdSort(0);
                        }
                        // Counted even for RTF properties that are not updated, so they are not
                        // treated as unknown by deleteInvalidFields.
                        allFileds.put(sysListShowTemp.getFdField(), 1);
                        if (!"RTF".equals(sysDictSimpleProperty.getType())) {
                            // 修改属性只能显示字段信息
                            this.update(sysListShowTemp);
                        }
                        continue;
                    }

                }
                sysDictSimpleProperty = (SysDictSimpleProperty) list.get(i);
                // Reached when there are no stored records at all or none matched this property's
                // name.
                SysListShow sysListShow = new SysListShow();
                sysListShow.setFdField(sysDictSimpleProperty.getName());
                sysListShow.setFdMessagekey(sysDictSimpleProperty.getMessageKey());
                sysListShow.setFdModelname(modelName);
                sysListShow.setFdStatus(unselected);
                sysListShow.setFdSort(0);
                sysListShow.setFdFieldType(sysDictSimpleProperty.getType());
                sysListShow.setFdCategory(category);
                if (StringUtil.isNotNull(sysDictSimpleProperty.getEnumType()))
                    sysListShow.setEnumType(sysDictSimpleProperty.getEnumType());
                // Only Long, DateTime and Date columns start sortable (canSort "1"); every other
                // simple type gets "0".
                if ("Long".equals(sysDictSimpleProperty.getType())
                        || "DateTime".equals(sysDictSimpleProperty.getType())
                        || "Date".equals(sysDictSimpleProperty.getType())) {
                    sysListShow.setCanSort("1");
                } else {
                    sysListShow.setCanSort("0");
                }
                // An RTF property is counted but never stored, so its counter stays at 1 and
                // deleteInvalidFields issues a delete that matches no new row.
                allFileds.put(sysListShow.getFdField(), 1);
                if (!"RTF".equals(sysDictSimpleProperty.getType())) {
                    this.add(sysListShow);
                }
            } else if ("SysDictModelProperty".equals(name)) {
                SysDictModelProperty sysDictModelProperty = (SysDictModelProperty) list
                        .get(i);
                String displayProperty = null;
                // A model-valued property is shown through the referenced model's display
                // property, falling back to "fdName" when that is empty.
                displayProperty = SysDataDict.getInstance()
                        .getModel(sysDictModelProperty.getType())
                        .getDisplayProperty();

                if (sysListShows.size() > 0) {
                    boolean flag = false;
                    SysListShow sysListShowTemp = new SysListShow();
                    for (int j = 0; j < sysListShows.size(); j++) {
                        SysListShow sysListShow = (SysListShow) sysListShows
                                .get(j);
                        // A stored record matches if it uses the bare property name or the dotted
                        // display path; e.g. property "owner" with no display property matches
                        // "owner" or "owner.fdName".
                        if (sysDictModelProperty.getName()
                                .equals(sysListShow.getFdField())
                                || (sysDictModelProperty.getName() + "."
                                        + (StringUtil.isNotNull(displayProperty)
                                                ? displayProperty
                                                : "fdName"))
                                                .equals(sysListShow
                                                        .getFdField())) { // 添加model类型字段后面加.+displayProperty显示字段
                            // 存在
                            flag = true;
                            sysListShowTemp = sysListShow;
                        }
                    }
                    if (flag) {
                        sysListShowTemp.setFdMessagekey(
                                sysDictModelProperty.getMessageKey());
                        if (sysListShowTemp.getFdSort() == null) {
                            sysListShowTemp.setFdSort(0);
                        }
                        // Counted under the stored field text, which may be the bare name or the
                        // dotted path, so either form survives deleteInvalidFields.
                        allFileds.put(sysListShowTemp.getFdField(), 1);
                        this.update(sysListShowTemp);
                        continue;
                    }

                }
                sysDictModelProperty = (SysDictModelProperty) list.get(i);

                // New model columns are always stored with the dotted path, field type "Model" and
                // canSort "0".
                String fdFiled = null;
                SysListShow sysListShow = new SysListShow();
                sysListShow.setFdMessagekey(sysDictModelProperty.getMessageKey());
                sysListShow.setFdModelname(modelName);
                sysListShow.setFdStatus(unselected);
                sysListShow.setFdFieldType("Model");
                sysListShow.setFdSort(0);
                if (StringUtil.isNotNull(displayProperty))
                    fdFiled = sysDictModelProperty.getName() + "."
                            + displayProperty;
                else
                    fdFiled = sysDictModelProperty.getName() + ".fdName";
                sysListShow.setFdField(fdFiled);
                sysListShow.setFdCategory(category);
                sysListShow.setCanSort("0");// 只有简单数据类型属性才可以排序，RTF、Text、Model、只能显示，不能排序
                allFileds.put(sysListShow.getFdField(), 1);
                this.add(sysListShow);
            }
        }
    }

    /**
     * Deletes every record of the category whatever its model name, one entity at a time through
     * delete.
     */
    @Override
    public void deleteFieldsByProp(String fdCategoryId) throws Exception {
        HQLInfo hqlIno = new HQLInfo();
        hqlIno.setWhereBlock("sysListShow.fdCategory = :fdCategory");
        hqlIno.setParameter("fdCategory",
                sysListshowCategoryService.findByPrimaryKey(fdCategoryId));
        List sysListShows = this.findList(hqlIno);
        List list = new ArrayList();
        if (sysListShows.size() > 0) {

            for (int j = 0; j < sysListShows.size(); j++) {
                SysListShow sysListShow = (SysListShow) sysListShows.get(j);
                this.delete(sysListShow);
            }
        }
    }

    /**
     * Relies on allFileds and cleanlist from the preceding initFields on this instance; with both
     * empty, nothing is deleted.
     */
    @Override
    public void deleteInvalidFields(String modelName, String fdId)
            throws Exception {
        // 删除不会重新初始化的字段
        if (cleanlist.size() > 0) {
            this.deleteFields(fdId, modelName, cleanlist);
        }

        HQLInfo hqlIno = new HQLInfo();
        hqlIno.setWhereBlock(
                " sysListShow.fdModelname = :fdModelname and sysListShow.fdCategory = :fdCategory");
        hqlIno.setParameter("fdModelname", modelName);
        hqlIno.setParameter("fdCategory",
                sysListshowCategoryService.findByPrimaryKey(fdId));
        List sysListShows = this.findList(hqlIno);
        List list = new ArrayList();
        // If allFileds is empty the counting pass is skipped entirely, so no stored record is
        // removed as unknown.
        if (sysListShows.size() > 0 && allFileds.size() > 0) {
            for (int j = 0; j < sysListShows.size(); j++) {
                SysListShow sysListShow = (SysListShow) sysListShows.get(j);
                // Stored rows raise an existing counter to 2 or more; a row whose field is not in
                // the map starts a counter at 1, marking it for deletion unless a second row with
                // that field follows.
                Integer cc = allFileds.get(sysListShow.getFdField());
                if (cc != null) {
                    allFileds.put(sysListShow.getFdField(), ++cc);
                } else {
                    // 从数据字典中无法获取的字段类型
                    allFileds.put(sysListShow.getFdField(), 1);
                }
            }
            for (@SuppressWarnings("unchecked")
            Map.Entry<String, Integer> entry : allFileds.entrySet()) {
                // Exactly 1 means the field was either produced by initFields with no stored row
                // or stored without being produced by initFields.
                if (entry.getValue() == 1) {
                    list.add(entry.getKey());
                }
            }
            if (list.size() > 0) {
                this.deleteFields(fdId, modelName, list);
            }
        }
    }

    /**
     * Bulk HQL delete run directly on the Hibernate session rather than through delete per entity;
     * both callers here only pass non-empty field lists.
     */
    public void deleteFields(String fdId, String modelName, List fdFields)
            throws Exception {
        String hql = "delete from " + SysListShow.class.getName()
                + " sysListShow where sysListShow.fdModelname = :fdModelname and sysListShow.fdField in (:fdField) and sysListShow.fdCategory = :fdCategory";
        Query query = getBaseDao().getHibernateSession().createQuery(hql);
        query.setParameter("fdModelname", modelName);
        query.setParameterList("fdField", fdFields);
        query.setParameter("fdCategory",
                sysListshowCategoryService.findByPrimaryKey(fdId));
        query.executeUpdate();
    }

    /**
     * Selected columns come back ordered by fdSort, which updateSelectedFields sets to each
     * column's position in its id list.
     */
    @Override
    public List getSelectedFields(String fdId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(
                " sysListShow.fdCategory = :fdCategory and sysListShow.fdStatus = :fdStatus");
        hqlInfo.setParameter("fdCategory",
                sysListshowCategoryService.findByPrimaryKey(fdId));
        hqlInfo.setParameter("fdStatus", selected);
        hqlInfo.setOrderBy("sysListShow.fdSort");
        return this.findList(hqlInfo);
    }

    /**
     * Looks for extensions on the category's page and returns the stored records named in their
     * ';'-separated "default" parameter, or null (not an empty list) when none is found.
     */
    @Override
    public List getDefaultFields(String fdId, String modelName)
            throws Exception {
        SysListshowCategory category = (SysListshowCategory) sysListshowCategoryService
                .findByPrimaryKey(fdId);
        String page = category.getFdPage();
        IExtension[] extensions = Plugin.getExtensions(
                LISTSHOWCONFIG_EXTENSION_POINT_ID, modelName, "listShowConfig");
        String defaultFields = null;
        SysListshowCategory fdCategory = (SysListshowCategory) sysListshowCategoryService
                .findByPrimaryKey(fdId);
        List list = new ArrayList();
        // Every extension matching the page is processed, so two such extensions naming the same
        // field add that record twice.
        if (extensions != null) {
            for (IExtension extension : extensions) {
                String pageTemp = Plugin.getParamValueString(extension, "page");
                if (page.equals(pageTemp)) {
                    defaultFields = Plugin.getParamValueString(extension,
                            "default");
                    if (StringUtil.isNotNull(defaultFields)) {
                        String[] defaultField = defaultFields.split(";");
                        for (int i = 0; i < defaultField.length; i++) {
                            HQLInfo hqlInfo = new HQLInfo();
                            hqlInfo
                                    .setWhereBlock(
                                            " sysListShow.fdCategory = :fdCategory and sysListShow.fdField = :fdField");
                            hqlInfo.setParameter("fdCategory", fdCategory);
                            hqlInfo.setParameter("fdField", defaultField[i]);
                            // Filtered by category and field only, not by model name; just the
                            // first matching record is used.
                            List sysListShows = this.findList(hqlInfo);
                            if (sysListShows.size() > 0) {
                                list.add(sysListShows.get(0));
                            }

                        }
                    }
                }

            }
        }
        if (list.size() > 0) {
            return list;
        }
        return null;
    }

    /**
     * Returns the unselected columns of the category in no set order.
     */
    @Override
    public List getUnselectedFields(String fdId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(
                " sysListShow.fdCategory = :fdCategory and sysListShow.fdStatus = :fdStatus");
        hqlInfo.setParameter("fdCategory",
                sysListshowCategoryService.findByPrimaryKey(fdId));
        hqlInfo.setParameter("fdStatus", unselected);
        return this.findList(hqlInfo);
    }

    /**
     * Returns only columns whose canSort is "2" or "3", the values updateSortFields gives to the
     * chosen sort column.
     */
    @Override
    public List getCanSortField(String fdId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(
                " sysListShow.fdCategory = :fdCategory and (sysListShow.canSort = :canSort or sysListShow.canSort = :canSort2)");
        hqlInfo.setParameter("fdCategory",
                sysListshowCategoryService.findByPrimaryKey(fdId));
        hqlInfo.setParameter("canSort", "2");
        hqlInfo.setParameter("canSort2", "3");
        return this.findList(hqlInfo);
    }

    /**
     * Returns every column whose canSort is "1", "2" or "3", leaving out those with "0".
     */
    @Override
    public List getCanSortFields(String fdId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(
                " sysListShow.fdCategory = :fdCategory"
                        + " and (sysListShow.canSort = :canSort"
                        + " or sysListShow.canSort = :canSort2"
                        + " or sysListShow.canSort = :canSort3)");
        hqlInfo.setParameter("fdCategory",
                sysListshowCategoryService.findByPrimaryKey(fdId));
        hqlInfo.setParameter("canSort", "1");
        hqlInfo.setParameter("canSort2", "2");
        hqlInfo.setParameter("canSort3", "3");
        return this.findList(hqlInfo);
    }

    @Override
    public void updateSelectedFields(String ids, String selectType,
            String selectWidth) throws Exception {
        // ids and selectWidth are parallel comma-separated lists; the -1 limit keeps trailing
        // empty widths so indexes still line up, e.g. "100,," gives ["100","",""]. With no widths,
        // an array of nulls is used and each width becomes "".
        String[] fdIds = ids.split(",");
        String[] fdWidth = null;
        if (selectWidth == null || "".equals(selectWidth)) {
            fdWidth = new String[fdIds.length];
        } else {
            fdWidth = selectWidth.split(",", -1);
        }

        // selectType "0" is logged as removing the column from the list; any other value is logged
        // as adding it.
        boolean isDel = "0".equals(selectType);
        SysListshowCategory cate = null;
        IUserUpdateDetailOper createOper4Detail = null;
        IUserAddOper putAdd = null;
        for (int i = 0; i < fdIds.length; i++) {
            SysListShow sysListShow = (SysListShow) this
                    .findByPrimaryKey(fdIds[i]);
            // The category and its log entry are taken from the first record only, so all ids are
            // expected to belong to that one category.
            if (cate == null) {
                cate = sysListShow.getFdCategory();
                IUserUpdateOper cateOper = UserOperContentHelper
                        .putUpdate(cate);
                createOper4Detail = cateOper.createOper4Detail("showList",
                        SysListShow.class.getName());
            }

            if (isDel) {
                createOper4Detail.putDelete(sysListShow.getFdId(),
                        sysListShow.getFdField());
            } else {
                putAdd = createOper4Detail.putAdd(sysListShow.getFdId(),
                        sysListShow.getFdField());
            }
            // putAdd is only assigned when isDel is false, so the extra log detail is written for
            // additions and skipped for removals.
            if (putAdd != null)
                putAdd.putSimple("fdStatus", selectType);
            sysListShow.setFdStatus(selectType);
            // A missing width or the literal text "null" is stored as an empty width.
            if (StringUtil.isNull(fdWidth[i])
                    || "null".equals(fdWidth[i])) {
                if (putAdd != null)
                    putAdd.putSimple("fdWidth", "");
                sysListShow.setFdWidth("");
            } else {
                if (putAdd != null)
                    putAdd.putSimple("fdWidth", fdWidth[i]);
                sysListShow.setFdWidth(fdWidth[i]);
            }
            if (putAdd != null)
                putAdd.putSimple("fdSort", i);
            // The column's position in the ids list becomes its sort order, e.g. ids "c,a,b" give
            // c=0, a=1, b=2.
            sysListShow.setFdSort(i);
            this.update(sysListShow);
        }
    }

    /**
     * Sets the chosen record's canSort to sortType; on every other record "1" stays, "2" or "3"
     * goes back to "1" and anything else becomes "0". Example: A "2", B "1", C "0" with B chosen
     * and "3" gives A "1", B "3", C "0". Every record of the category is updated.
     */
    @Override
    public void updateSortFields(String id, String sortType,
            String fdCategoryId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(" sysListShow.fdCategory = :fdCategory");
        hqlInfo.setParameter("fdCategory",
                sysListshowCategoryService.findByPrimaryKey(fdCategoryId));
        List<SysListShow> sysListShows = this.findList(hqlInfo);
        for (SysListShow sysListShow : sysListShows) {
            if (id.equals(sysListShow.getFdId())) {
                sysListShow.setCanSort(sortType);
            } else {
                if (!"1".equals(sysListShow.getCanSort())) {
                    if ("2".equals(sysListShow.getCanSort())
                            || "3".equals(sysListShow.getCanSort())) {
                        sysListShow.setCanSort("1");
                    } else {
                        sysListShow.setCanSort("0");
                    }
                }
            }
            this.update(sysListShow);
        }
    }

    // id为该sysListshowCategory对象
    @Override
    public List getUnselectedFieldsElese(String fdId, List list)
            throws Exception {
        // The ids of the given records are quoted into the where block itself, e.g. ids a and b
        // give "not in ('a','b')"; a null or empty list adds no exclusion.
        HQLInfo hqlInfo = new HQLInfo();
        String whereBlock = hqlInfo.getWhereBlock();
        String fdIds = null;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (fdIds == null) {
                    fdIds = "'" + ((SysListShow) list.get(i)).getFdId() + "'";
                } else {
                    fdIds = fdIds + ",'" + ((SysListShow) list.get(i)).getFdId()
                            + "'";
                }
            }
        }
        hqlInfo.setWhereBlock(
                " sysListShow.fdCategory = :fdCategory and sysListShow.fdStatus = :fdStatus"
                        + (fdIds == null ? ""
                                : " and sysListShow.fdId not in (" + fdIds
                                        + ")"));
        hqlInfo.setParameter("fdCategory",
                sysListshowCategoryService.findByPrimaryKey(fdId));
        hqlInfo.setParameter("fdStatus", unselected);
        return this.findList(hqlInfo);
    }

    /**
     * A displayable property without a message key is rejected first; after that, ID properties
     * are accepted, displayable non-complex properties are accepted and all others are rejected.
     */
    private boolean isOptionProperty(SysDictCommonProperty commonProperty) {
        if (commonProperty.isCanDisplay()
                && StringUtil.isNull(commonProperty.getMessageKey())) {
            return false;
        }
        if (commonProperty instanceof SysDictIdProperty) {
            return true;
        } else if (commonProperty.isCanDisplay()
                && !(commonProperty instanceof SysDictComplexProperty)) {
            return true;
        }
        return false;
    }

}
