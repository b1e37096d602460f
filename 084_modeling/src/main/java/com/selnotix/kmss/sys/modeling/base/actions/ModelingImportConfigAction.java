/*
 * Web action that lets users define, edit, list and run spreadsheet import configurations for one
 * modeling app model. When a config form is created or loaded, setSelectedItems reads the model's
 * data dictionary and builds what the page shows: candidate columns, columns already chosen,
 * primary-key candidates, and pre-rendered HTML select boxes for foreign-key columns. On save,
 * doSaveOrUpdate turns the submitted form back into a ModelingImportConfig with up to three
 * ordered primary keys and an ordered property list, then passes it to the import-config service.
 * importDoc dispatches on a "type" parameter to show the upload page, stream an Excel template, or
 * run an import and report success and error counts.
 */
package com.selnotix.kmss.sys.modeling.base.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictComplexProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.modeling.base.formlog.action.ModelingFieldMappingDataAction;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingImportConfigForm;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingTransportPropertyForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingImportConfig;
import com.selnotix.kmss.sys.modeling.base.model.ModelingImportKey;
import com.selnotix.kmss.sys.modeling.base.model.ModelingImportProperty;
import com.selnotix.kmss.sys.modeling.base.model.ModelingTransportPrimaryKeyProperty;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingImportConfigService;
import com.selnotix.kmss.sys.modeling.base.util.ImportUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppListviewDictUtil;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbColumn;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.excel.ExcelOutput;
import com.selnotix.kmss.util.excel.ExcelOutputImp;
import com.selnotix.kmss.util.excel.WorkBook;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.hibernate.exception.DataException;

/**
 * 传输设置Action
 */
public class ModelingImportConfigAction
        extends ModelingFieldMappingDataAction {
    /**
     * Orders property forms by fdOrder ascending, with a null order sorting before any number and
     * two nulls comparing equal. Collections.sort is stable, so entries that all lack an order
     * keep the order they were inserted in. Example: orders null, 2, 1 sort to null, 1, 2.
     */
    class PropertyComparator
            implements Comparator<ModelingTransportPropertyForm> {
        @Override
        public int compare(ModelingTransportPropertyForm o1,
                ModelingTransportPropertyForm o2) {
            if (o1.getFdOrder() == null && o2.getFdOrder() == null) {
                return 0;
            }
            if (o1.getFdOrder() == null) {
                return -1;
            }
            if (o2.getFdOrder() == null) {
                return 1;
            }
            return o1.getFdOrder().compareTo(o2.getFdOrder());
        }
    }

    /**
     * Cached import-config service, filled on the first getServiceImp call and reused after that.
     */
    private IModelingImportConfigService modelingImportConfigService;

    @Override
    protected IModelingImportConfigService getServiceImp(
            HttpServletRequest request) {
        // The bean is looked up by name only while the field is still null; later calls return the
        // cached instance.
        if (modelingImportConfigService == null) {
            modelingImportConfigService = (IModelingImportConfigService) getBean(
                    "modelingImportConfigService");
        }
        return modelingImportConfigService;
    }

    /**
     * Cached app-model service, filled lazily by getModelingAppModelService in the same way.
     */
    private IModelingAppModelService modelingAppModelService;

    // 获取modelingAppModelService
    protected IModelingAppModelService getModelingAppModelService() {
        if (modelingAppModelService == null) {
            modelingAppModelService = (IModelingAppModelService) getBean(
                    "modelingAppModelService");
        }
        return modelingAppModelService;
    }

    /**
     * Prepares the form for a new config. No stored config exists yet, so null is passed to
     * setSelectedItems, which then skips restoring primary keys.
     */
    @Override
    protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        super.createNewForm(mapping, form, request, response);

        // fdModelId is required here; without it an IllegalArgumentException is thrown before any
        // lookup is made.
        String modelId = request.getParameter("fdModelId");
        if (StringUtil.isNull(modelId)) {
            throw new IllegalArgumentException("'fdModelId' can not be null");
        }

        ModelingAppModel appModel = (ModelingAppModel) getModelingAppModelService()
                .findByPrimaryKey(modelId);
        // The table is passed on so isPrimaryKeyOption can reject properties whose database column
        // is a CLOB.
        SysFormDbTable dbTable = getModelingAppModelService()
                .getDbTable(modelId);

        // 查找options以及不允许重定义的属性，保存在selectedPropertyMap中
        setSelectedItems(new RequestContext(request),
                (ModelingImportConfigForm) form, appModel, null, dbTable);

        return form;
    }

    @Override
    protected void loadActionForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // The superclass call must run first: it fills the form from the stored config, and the
        // model id, config id and stored property list read below all come from it.
        super.loadActionForm(mapping, form, request, response);

        ModelingImportConfigForm mainForm = (ModelingImportConfigForm) form;
        ModelingAppModel appModel = (ModelingAppModel) getModelingAppModelService()
                .findByPrimaryKey(mainForm.getFdModelId());
        ModelingImportConfig config = (ModelingImportConfig) getServiceImp(
                request).findByPrimaryKey(mainForm.getFdId());

        SysFormDbTable dbTable = getModelingAppModelService()
                .getDbTable(mainForm.getFdModelId());
        // The stored config is passed so setSelectedItems also restores primaryKey1 to primaryKey3
        // from it.
        setSelectedItems(new RequestContext(request), mainForm,
                appModel, config,dbTable);
    }

    /**
     * 查找options以及不允许重定义的属性，保存在selectedPropertyMap中
     */
    @SuppressWarnings("unchecked")
    public void setSelectedItems(RequestContext request,
            ModelingImportConfigForm form, ModelingAppModel appModel,
            ModelingImportConfig config,
            SysFormDbTable dbTable) {
        // True when no stored config is given; it only decides whether the primary-key slots are
        // restored at the end.
        boolean isAdd = config == null;
        // Names listed here are left out of both the option list and the selected list. Both the
        // form's stored properties and the dictionary properties are checked against it.
        List<String> noSelectedFields = Arrays.asList("docStatus",
                "docCreateTime", "docCreator", "fdModel", "fdFlow", "hbmParent",
                "docSubject", "fdNumber", "fdProcessEndTime");
        SysDataDict dataDict = SysDataDict.getInstance();
        // The dictionary model is built for this app model; its property map resolves stored
        // property names, and its property list supplies the available options.
        SysDictModel dict = ModelingAppListviewDictUtil
                .getSysDictModel(appModel.getFdMainModelName(), appModel.getFdId());
        List<SysDictCommonProperty> props = dict.getPropertyList();
        // Extended properties whose business type is not supported are dropped before any list is
        // built.
        props = filterProps(props);
        // optionMap holds displayable columns keyed by name, and selectedPropertyMap holds chosen
        // ones. A name can sit in both maps until chosen names are removed from optionMap further
        // down.
        Map<String, ModelingTransportPropertyForm> optionMap = new HashMap<String, ModelingTransportPropertyForm>();
        Map<String, ModelingTransportPropertyForm> selectedPropertyMap = new HashMap<String, ModelingTransportPropertyForm>();
        List<ModelingTransportPropertyForm> primaryKeyOptionList = new ArrayList<ModelingTransportPropertyForm>();
        // Both buffers collect property names, each followed by a semicolon, e.g. "fdA;fdB;" with
        // a trailing separator.
        StringBuffer foreignKeyStringBuffer = new StringBuffer();
        StringBuffer notNullPropertyNameSb = new StringBuffer();

        // Maps each foreign-key property name to the HTML option list built from its referenced
        // model.
        Map foreignKeyPropertyOptionHtmlMap = new HashMap();

        // Each entry is a String[3] of property name, display name and the HTML of three select
        // boxes.
        List selectedForeignKeyHtmlList = new ArrayList();

        // When loading, the form's property list holds stored ModelingImportProperty entities, so
        // they are cast and turned into selected entries. A stored property that is missing from
        // the dictionary or is now read-only is dropped without notice.
        if (!ArrayUtil.isEmpty(form.getPropertyList())) {
            for (Object obj : form.getPropertyList()) {
                ModelingImportProperty prop = (ModelingImportProperty) obj;
                if (noSelectedFields.contains(prop.getFdName())) {
                    continue;
                }
                ModelingTransportPropertyForm property = new ModelingTransportPropertyForm();
                property.setFdId(prop.getFdId());
                property.setFdName(prop.getFdName());
                property.setFdOrder(prop.getFdOrder());

                boolean notNull = false;
                String showName = prop.getFdName();
                SysDictCommonProperty sysDictCommonProperty = dict
                        .getPropertyMap().get(prop.getFdName());
                // The key list is copied only here, so only stored entries carry the lookup keys
                // used later to preselect options.
                if (sysDictCommonProperty != null && !sysDictCommonProperty.isReadOnly()) {
                    notNull = sysDictCommonProperty.isNotNull();
                    showName  = ImportUtil.getShowName(sysDictCommonProperty);
                    property.setNotNull(notNull);
                    property.setShowName(showName);
                    property.setKeyList(prop.getKeyList());
                    selectedPropertyMap.put(prop.getFdName(), property);
                }
            }
        }

        // Second pass, over the dictionary itself, builds the options, the primary-key candidates
        // and the foreign-key HTML.
        for (SysDictCommonProperty p : props) {
            if (noSelectedFields.contains(p.getName())) {
                continue;
            }
            // Read-only, hidden and complex properties are never offered.
            if (isOptionProperty(p)) {
                ModelingTransportPropertyForm property = new ModelingTransportPropertyForm();
                property.setFdName(p.getName());

                property.setShowName(ImportUtil.getShowName(p));
                optionMap.put(p.getName(), property);
                // 主键选项
                if (isPrimaryKeyOption(p, dbTable)) {
                    primaryKeyOptionList.add(property);
                }

                // Required properties are forced into the selected list, so a new config starts
                // with every required column chosen. A stored entry already present keeps
                // priority, along with its key list.
                if (p.isNotNull()) {
                    notNullPropertyNameSb.append(p.getName()).append(";");
                    if (!selectedPropertyMap.containsKey(property.getFdName())) {
                        property.setNotNull(p.isNotNull());
                        selectedPropertyMap.put(property.getFdName(), property);
                    }
                }

                // For a foreign key, the referenced model's properties become the lookup options
                // the user can match spreadsheet values against.
                if (ImportUtil.isForeignKeyProperty(p)) {
                    foreignKeyStringBuffer.append(p.getName()).append(";");
                    // The property's type holds the referenced model name, which is the key used
                    // to fetch that model from the data dictionary.
                    SysDictModel foreignKeyModel = dataDict
                            .getModel(p.getType());
                    Collection foreignKeyPropertyCollection = foreignKeyModel
                            .getPropertyMap().values();
                    StringBuffer foreignKeyOptionHTMLStringBuffer = new StringBuffer();
                    for (Iterator iterator = foreignKeyPropertyCollection
                            .iterator(); iterator.hasNext();) {
                        SysDictCommonProperty foreignKeyProperty = (SysDictCommonProperty) iterator
                                .next();

                        // A plain displayable column becomes one option. Its label comes from its
                        // message key and stays empty if there is none.
                        if (isForeignKeyPropertyOptions(foreignKeyProperty)) {
                            foreignKeyOptionHTMLStringBuffer
                                    .append("<option value=\"")
                                    .append(foreignKeyProperty.getName())
                                    .append("\">");
                            if (!StringUtil
                                    .isNull(foreignKeyProperty.getMessageKey())) {
                                foreignKeyOptionHTMLStringBuffer
                                        .append(ResourceUtil.getString(
                                                foreignKeyProperty
                                                        .getMessageKey()));
                            }
                            foreignKeyOptionHTMLStringBuffer.append("</option>");
                        } else if (ImportUtil.isForeignKeyProperty(foreignKeyProperty) && "hbmParent".equals(foreignKeyProperty.getName())) {
                            SysDictModel parentKeyModel = dataDict.getModel(foreignKeyProperty.getType());
                            if (StringUtil.isNotNull(parentKeyModel.getDisplayProperty())) {
                                foreignKeyOptionHTMLStringBuffer
                                        .append("<br/><option value=\"")
                                        .append(foreignKeyProperty.getName())
                                        .append("\">");
                                foreignKeyOptionHTMLStringBuffer.append(ResourceUtil.getString(foreignKeyProperty.getMessageKey()));
                                foreignKeyOptionHTMLStringBuffer.append("</option>");
                            }
                        }
                    }
                    // The map stores the option list before the blank option is prepended below,
                    // so the map value has no empty entry, while the rendered selects do.
                    foreignKeyPropertyOptionHtmlMap.put(p.getName(),
                            foreignKeyOptionHTMLStringBuffer.toString());
                    // The three select boxes are rendered only for foreign keys that are already
                    // selected, either stored or required.
                    if (selectedPropertyMap.containsKey(p.getName())) {
                        StringBuffer selectedForeignKeyHtmlStringBuffer = new StringBuffer();
                        ModelingTransportPropertyForm prop = selectedPropertyMap
                                .get(p.getName());
                        List keyList = prop.getKeyList();
                        // The blank first option lets the second and third select boxes be left
                        // unset.
                        foreignKeyOptionHTMLStringBuffer.insert(0,
                                "<option value=\"\"></option>");
                        String foreignKeyPropertyOptionHtmlString = foreignKeyOptionHTMLStringBuffer
                                .toString();
                        // Renders three select boxes with the same options. The first is marked
                        // required and gets an asterisk, and the i-th box preselects the i-th
                        // stored key. Example: keys [fdName, fdNo] preselect fdName in box one and
                        // fdNo in box two, and leave box three blank.
                        for (int i = 0; i < 3; i++) {
                            StringBuffer oneSelectHtmlSb = new StringBuffer();
                            ModelingImportKey key = null;
                            if (keyList != null && keyList.size() > i) {

                                key = (ModelingImportKey) keyList.get(i);
                            }
                            if (i == 0) {
                                oneSelectHtmlSb
                                        .append("<select name=\"")
                                        .append(p.getName())
                                        .append("\" validate= required subject= \"")
                                        .append(ImportUtil.getShowName(p))
                                        .append("\">");
                            } else {
                                oneSelectHtmlSb.append("<select name=\"")
                                        .append(p.getName()).append("\">");
                            }
                            // The stored key's option is marked by rewriting its opening tag to
                            // include "selected"; only the first match is changed.
                            if (key != null) {
                                String target = new StringBuilder(
                                        "<option value=\"")
                                                .append(key.getFdName())
                                                .append("\">").toString();

                                String replaceTo = new StringBuilder(
                                        "<option value=\"")
                                                .append(key.getFdName())
                                                .append("\" selected>")
                                                .toString();
                                oneSelectHtmlSb.append(
                                        foreignKeyPropertyOptionHtmlString
                                                .replaceFirst(target, replaceTo));

                            } else {
                                oneSelectHtmlSb.append(
                                        foreignKeyPropertyOptionHtmlString);
                            }
                            oneSelectHtmlSb.append("</select>");
                            if (i == 0) {
                                oneSelectHtmlSb
                                        .append("<span class=\"txtstrong\">*</span>");
                            }
                            selectedForeignKeyHtmlStringBuffer
                                    .append(oneSelectHtmlSb);
                        }
                        // Array layout: name, display name, select HTML, as the page reads it.
                        String[] strArray = new String[3];

                        strArray[0] = p.getName();
                        strArray[1] = ImportUtil.getShowName(p);
                        strArray[2] = selectedForeignKeyHtmlStringBuffer
                                .toString();
                        selectedForeignKeyHtmlList.add(strArray);
                    }
                }
            }
        }

        // Chosen names are removed from the options so each column shows in only one list.
        // primaryKeyOptionList is not pruned, so a chosen column can still be picked as a primary
        // key.
        if (!selectedPropertyMap.isEmpty()) {
            for (ModelingTransportPropertyForm p : selectedPropertyMap
                    .values()) {
                optionMap.remove(p.getFdName());
            }
        }

        // Dictionary-built option forms have no fdOrder, so they compare equal and keep the
        // iteration order of the map they came from.
        PropertyComparator comparator = new PropertyComparator();
        List<ModelingTransportPropertyForm> optionList = new ArrayList<ModelingTransportPropertyForm>(
                optionMap.values());
        List<ModelingTransportPropertyForm> propertyList = new ArrayList<ModelingTransportPropertyForm>(
                selectedPropertyMap.values());
        Collections.sort(optionList, comparator);
        Collections.sort(primaryKeyOptionList, comparator);
        // Stored properties sort by their saved fdOrder. Required ones added from the dictionary
        // have a null order and sort ahead of them.
        Collections.sort(propertyList, comparator);

        form.setOptionList(optionList);
        form.setPrimaryKeyOptionList(primaryKeyOptionList);
        form.setPropertyList(propertyList);
        form.setForeignKeyString(foreignKeyStringBuffer.toString());
        form.setForeignKeyPropertyOptionHtmlMap(foreignKeyPropertyOptionHtmlMap);
        // The select HTML list and the required names are passed as request attributes rather than
        // form fields.
        request.setAttribute("selectedForeignKeyHtmlList",
                selectedForeignKeyHtmlList);

        request.setAttribute("notNullPropertyNames",
                notNullPropertyNameSb.toString());

        // In edit mode the stored primary keys are sorted by fdOrder and fill slots 1 to 3 in that
        // order. Any beyond the third are not shown.
        if (!isAdd) {
            List<ModelingTransportPrimaryKeyProperty> primaryKeyPropertyList = config
                    .getPrimaryKeyPropertyList();
            List<ModelingTransportPropertyForm> primaryKeyPropertyFormList = new ArrayList<ModelingTransportPropertyForm>();
            for (int i = 0; i < primaryKeyPropertyList.size(); i++) {
                ModelingTransportPropertyForm property = new ModelingTransportPropertyForm();
                property.setFdId(primaryKeyPropertyList.get(i).getFdId());
                property.setFdName(primaryKeyPropertyList.get(i).getFdName());
                property.setFdOrder(primaryKeyPropertyList.get(i).getFdOrder());
                primaryKeyPropertyFormList.add(property);
            }
            // Sorting by the saved order (1, 2, 3 on save) puts the keys back into the slots they
            // came from when none were skipped.
            Collections.sort(primaryKeyPropertyFormList, comparator);
            if (primaryKeyPropertyFormList.size() > 0) {

                ModelingTransportPropertyForm property = primaryKeyPropertyFormList
                        .get(0);
                form.setPrimaryKey1(property.getFdName());
            }
            if (primaryKeyPropertyFormList.size() > 1) {

                ModelingTransportPropertyForm property = primaryKeyPropertyFormList
                        .get(1);
                form.setPrimaryKey2(property.getFdName());
            }
            if (primaryKeyPropertyFormList.size() > 2) {

                ModelingTransportPropertyForm property = primaryKeyPropertyFormList
                        .get(2);
                form.setPrimaryKey3(property.getFdName());
            }
        }

    }


    /**
     * Supported business types for extended form-designer properties; properties of other kinds
     * are not filtered by this list.
     */
    private final static List<String> businessTypes = Arrays.asList(
            "inputText", "textarea", "inputRadio", "inputCheckbox", "select",
            "fSelect", "datetime", "address", "new_address", "calculation",
            "chinaValue", "placeholder");

    /**
     * Keeps every non-extended property and only those extended properties whose business type is
     * in businessTypes. The input list is not changed; a new list is returned.
     */
    private List<SysDictCommonProperty> filterProps(
            List<SysDictCommonProperty> props) {
        List<SysDictCommonProperty> propList = new ArrayList<SysDictCommonProperty>();
        for (SysDictCommonProperty prop : props) {
            if (prop instanceof SysDictExtendProperty) {
                if (businessTypes.contains(prop.getBusinessType())) {
                    propList.add(prop);
                }
            } else {
                propList.add(prop);
            }
        }
        return propList;
    }

    /**
     * Decides which properties of a referenced model can serve as lookup keys. A property
     * qualifies only if it is displayable, is not itself a foreign key, is not calculated, is
     * mapped to a column and is not rich text.
     */
    private boolean isForeignKeyPropertyOptions(
            SysDictCommonProperty foreignKeyProperty) {
        if (!foreignKeyProperty.isCanDisplay()) {
            return false;
        }
        // 不显示外键
        if (ImportUtil.isForeignKeyProperty(foreignKeyProperty)) {
            return false;
        }
        // 计算字段
        if (foreignKeyProperty instanceof SysDictComplexProperty) {
            SysDictComplexProperty property = (SysDictComplexProperty) foreignKeyProperty;
            if (property.isCalculated()) {
                return false;
            }
        }
        if (StringUtil.isNull(foreignKeyProperty.getColumn())) {
            return false;
        }
        // RTF富文本
        if ("RTF".equals(foreignKeyProperty.getType())) {
            return false;
        }
        return true;
    }

    /**
     * Decides whether a property may be offered as a primary key. A complex property is judged
     * only by its display flag. Any other property is rejected if it is read-only, hidden, rich
     * text, an optional foreign key, or stored as CLOB. It is also rejected if it has no column,
     * unless it is an extended property with a name.
     */
    private boolean isPrimaryKeyOption(SysDictCommonProperty commonProperty,
            SysFormDbTable dbTable) {
        if (commonProperty instanceof SysDictComplexProperty) {
            return commonProperty.isCanDisplay();
        }
        if (commonProperty.isReadOnly()
                || (!StringUtil.isNotNull(commonProperty.getColumn())
                        && !(commonProperty instanceof SysDictExtendProperty
                                && StringUtil
                                        .isNotNull(commonProperty.getName())))
                || !commonProperty.isCanDisplay()) {
            return false;
        }
        // RTF富文本
        if ("RTF".equals(commonProperty.getType())) {
            return false;
        }
        // 外键仅在必填时可作为主键
        if (ImportUtil.isForeignKeyProperty(commonProperty)
                && !(ImportUtil.isForeignKeyProperty(commonProperty)
                        && commonProperty.isNotNull())) {
            return false;
        }

        // 主键的类型不能是数据库中对应的长文本格式
        if (!DBTypeAllowed(commonProperty, dbTable)) {
            return false;
        }
        return true;
    }

    /**
     * Matches table columns to the property by name; any match with data type CLOB rejects it.
     * With no table, or a table with no columns, every property passes.
     */
    private boolean DBTypeAllowed(SysDictCommonProperty commonProperty,
            SysFormDbTable dbTable) {
        if (dbTable == null || ArrayUtil.isEmpty(dbTable.getFdColumns())) {
            return true;
        }
        for (Object obj : dbTable.getFdColumns()) {
            SysFormDbColumn fdColumn = (SysFormDbColumn) obj;
            if (fdColumn.getFdName().equals(commonProperty.getName())) {
                if ("CLOB".equals(fdColumn.getFdDataType())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A property is offered as an option only if it is writable, displayable and not complex.
     */
    private boolean isOptionProperty(SysDictCommonProperty commonProperty) {
        if (commonProperty.isReadOnly() || !commonProperty.isCanDisplay()
                || commonProperty instanceof SysDictComplexProperty) {
            return false;
        }
        return true;
    }

    /**
     * Narrows the list query to one app model and to chosen import types when the request asks for
     * them. Example: q.importType=1&q.importType=2 adds "fdImportType in (:fdImportType)" bound to
     * [1, 2]. A non-numeric value makes Integer.valueOf throw.
     */
    @Override
    protected void changeFindPageHQLInfo(HttpServletRequest request,
            HQLInfo hqlInfo) throws Exception {
        super.changeFindPageHQLInfo(request, hqlInfo);
        String whereBlock = hqlInfo.getWhereBlock();
        // The "1=1 " base lets each added clause begin with "and" whether or not an earlier clause
        // exists.
        if (StringUtil.isNull(whereBlock)) {
            whereBlock = "1=1 ";
        }
        // modelingImportConfig.fdModel.fdId
        String fdModelId = request.getParameter("fdModelId");
        if (StringUtil.isNotNull(fdModelId)) {
            whereBlock = whereBlock
                    + " and modelingImportConfig.fdModel.fdId = :fdModelId ";
            hqlInfo.setParameter("fdModelId", fdModelId);
        }
        // modelingImportConfig.fdImportType in (:fdImportType)
        String[] importTypes = request.getParameterValues("q.importType");
        if (importTypes != null && importTypes.length > 0) {
            whereBlock = whereBlock
                    + " and modelingImportConfig.fdImportType in (:fdImportType) ";
            List<Integer> fdImportType = new ArrayList<Integer>();
            for (String importType : importTypes) {
                fdImportType.add(Integer.valueOf(importType));
            }
            hqlInfo.setParameter("fdImportType", fdImportType);
        }
        hqlInfo.setWhereBlock(whereBlock);
        // The helper runs after the where block with these filters has been stored on hqlInfo.
        HQLHelper.by(request).buildHQLInfo(hqlInfo, ModelingImportConfig.class);
    }

    /**
     * With isSave true, a new config entity is built from the form and added. With isSave false no
     * entity is built, and the form itself goes to the service's updateOld. In both cases the
     * service is called only if no error was collected.
     */
    public void doSaveOrUpdate(ActionForm form, RequestContext request,
            KmssMessages messages, boolean isSave) throws Exception {
        // 转换form至model
        ModelingImportConfigForm configForm = (ModelingImportConfigForm) form;
        // The request's fdId, when present, becomes the entity id; a blank value leaves the id
        // unset.
        String fdId = request.getParameter("fdId");
        ModelingImportConfig config = new ModelingImportConfig();
        if (isSave) {
            if (StringUtil.isNotNull(fdId)) {
                config.setFdId(fdId);
            }
            if (isSave) {
                config.setFdCreateTime(new Date());
                config.setFdCreator(UserUtil.getUser());
            }
            ModelingAppModel appModel = (ModelingAppModel) getModelingAppModelService()
                    .findByPrimaryKey(configForm.getFdModelId());
            config.setFdModel(appModel);

            config.setFdName(configForm.getFdName());
            config.setFdImportType(configForm.getFdImportType());

            // 主键属性处理
            List primaryKeyPropertyList = new ArrayList<ModelingTransportPrimaryKeyProperty>();

            // Each filled slot becomes a key whose fdOrder is the slot number, and empty slots are
            // skipped without renumbering. Example: only slots 1 and 3 give orders 1 and 3; on
            // reload the sorted keys fill primaryKey1 and primaryKey2.
            if (!StringUtil.isNull(configForm.getPrimaryKey1())) {
                ModelingTransportPrimaryKeyProperty primaryKeyProperty = new ModelingTransportPrimaryKeyProperty();
                primaryKeyProperty.setFdName(configForm.getPrimaryKey1());
                primaryKeyProperty.setConfig(config);
                primaryKeyProperty.setFdOrder(1);
                primaryKeyPropertyList.add(primaryKeyProperty);
            }
            if (!StringUtil.isNull(configForm.getPrimaryKey2())) {
                ModelingTransportPrimaryKeyProperty primaryKeyProperty = new ModelingTransportPrimaryKeyProperty();
                primaryKeyProperty.setFdName(configForm.getPrimaryKey2());
                primaryKeyProperty.setConfig(config);
                primaryKeyProperty.setFdOrder(2);
                primaryKeyPropertyList.add(primaryKeyProperty);
            }
            if (!StringUtil.isNull(configForm.getPrimaryKey3())) {
                ModelingTransportPrimaryKeyProperty primaryKeyProperty = new ModelingTransportPrimaryKeyProperty();
                primaryKeyProperty.setFdName(configForm.getPrimaryKey3());
                primaryKeyProperty.setConfig(config);
                primaryKeyProperty.setFdOrder(3);
                primaryKeyPropertyList.add(primaryKeyProperty);
            }

            config.setPrimaryKeyPropertyList(primaryKeyPropertyList);
            primaryKeyPropertyList = null;
            List propertyList = new ArrayList<ModelingImportProperty>();

            // selectedPropertyNames is a semicolon list. Each name's position becomes its fdOrder
            // from 0, e.g. "fdA;fdB" gives fdA order 0 and fdB order 1. Every name is looked up in
            // the dictionary map before use.
            String[] selectedOptions = configForm.getSelectedPropertyNames()
                    .split(";");
            SysDictModel dictModel = ModelingAppListviewDictUtil.getSysDictModel(appModel.getFdMainModelName(),
                    appModel.getFdId());
            Map propertyMap = dictModel.getPropertyMap();
            for (int i = 0; i < selectedOptions.length; i++) {
                SysDictCommonProperty commonProperty = (SysDictCommonProperty) propertyMap
                        .get(selectedOptions[i]);
                ModelingImportProperty property = new ModelingImportProperty();
                property.setFdName(commonProperty.getName());
                property.setFdOrder(new Integer(i));

                // A foreign key sends one value per select box under the property's name. An empty
                // first box adds an error but the loop carries on, so all such errors are
                // collected. Blank values are skipped when keys are built.
                if (ImportUtil.isForeignKeyProperty(commonProperty)) {
                    String[] keys = request
                            .getParameterValues(commonProperty.getName());
                    if (StringUtil.isNull(keys[0])) {
                        String propertyDisplayName = ResourceUtil.getString(
                                commonProperty.getMessageKey(),
                                request.getLocale());
                        messages.addError(new KmssMessage(
                                "sys-transport:sysTransport.error.foreignKeyProperty.empty",
                                propertyDisplayName));
                    }

                    List keyList = new ArrayList<ModelingImportKey>();
                    for (int j = 0; j < keys.length; j++) {
                        if (!StringUtil.isNull(keys[j])) {
                            ModelingImportKey key = new ModelingImportKey(
                                    keys[j]);
                            key.setProperty(property);
                            key.setConfig(config);
                            keyList.add(key);
                        }
                    }
                    property.setKeyList(keyList);
                }

                property.setConfig(config);
                propertyList.add(property);

            }
            config.setPropertyList(propertyList);
        }

        // Nothing is persisted once any error has been recorded, including those added for empty
        // foreign-key boxes.
        if (!messages.hasError()) {
            if (isSave) {
                getServiceImp(request.getRequest()).add(config);
            } else {
                getServiceImp(request.getRequest()).updateOld(configForm,
                        request, messages);
            }
        }
    }

    /**
     * Accepts only POST. Any exception is turned into a message, so the method chooses between the
     * failure and success forwards instead of throwing.
     */
    @Override
    public ActionForward save(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        KmssMessages messages = new KmssMessages();
        try {
            if (!"POST".equals(request.getMethod())) {
                throw new UnexpectedRequestException();
            }
            doSaveOrUpdate(form, new RequestContext(request), messages,
                    true);
        } catch (Exception e) {
            messages.addError(e);
        }

        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        KmssReturnPage.getInstance(request).addMessages(messages)
                .addButton(0).save(request);
        return getActionForward("success", mapping, form, request, response);
    }

    /**
     * Same flow as save, but with isSave false, so doSaveOrUpdate hands the form to updateOld.
     */
    @Override
    public ActionForward update(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        KmssMessages messages = new KmssMessages();
        try {
            if (!"POST".equals(request.getMethod())) {
                throw new UnexpectedRequestException();
            }
            doSaveOrUpdate(form, new RequestContext(request), messages,
                    false);

        } catch (Exception e) {
            messages.addError(e);
        }

        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        KmssReturnPage.getInstance(request).addMessages(messages)
                .addButton(0).save(request);
        return getActionForward("success", mapping, form, request, response);
    }

    /**
     * 导入流程
     *
     */
    public ActionForward importDoc(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // 基于应用模型导入 fdAppModelId
        String appModelId = request.getParameter("fdAppModelId");
        // The app model id is checked before dispatch, so every type needs it. A missing or
        // unknown type returns null without forwarding.
        if (StringUtil.isNull(appModelId)) {
            throw new IllegalArgumentException("fdAppModelId is null");
        }

        String type = request.getParameter("type");
        if ("upload".equals(type)) {
            return upload(mapping, form, request, response);
        }
        if ("downloadTemplet".equals(type)) {
            return downloadTemplet(mapping, form, request, response);
        }
        if ("importData".equals(type)) {
            return importData(mapping, form, request, response);
        }
        return null;
    }

    /**
     * 上传
     * 
     */
    public ActionForward upload(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        // Loads the stored config into the form, rebuilding its lists, before showing the upload
        // page. A load failure is reported through the failure forward.
        KmssMessages messages = new KmssMessages();
        try {
            loadActionForm(mapping, form, request, response);
        } catch (Exception e) {
            messages.addError(e);
        }

        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        KmssReturnPage.getInstance(request).addMessages(messages)
                .addButton(0).save(request);
        return getActionForward("upload", mapping, form, request, response);

    }

    /**
     * 下载EXCEL模板
     * 
     */
    public ActionForward downloadTemplet(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // On success the workbook is written straight to the response and null is returned, so no
        // page forward follows. On failure a message page with a button is shown instead.
        KmssMessages messages = new KmssMessages();

        try {
            String fdId = request.getParameter("fdId");
            if (StringUtil.isNull(fdId)) {
                throw new IllegalArgumentException("fdId is null");
            }
            WorkBook workbook = getServiceImp(request).buildWorkBook(fdId,
                    request.getLocale(), request);
            ExcelOutput output = new ExcelOutputImp();
            output.output(workbook, response);

        } catch (Exception e) {
            messages.addError(e);
            KmssReturnPage.getInstance(request).addButton(1)
                    .addMessages(messages).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        return null;
    }

    /**
     * 导入EXCEL数据
     * 
     */
    public ActionForward importData(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // errorResult keeps this initial value unless errors remain after the summary message is
        // taken off below.
        String errorResult = "null";
        KmssMessages messages = new KmssMessages();
        try {
            ModelingImportConfigForm dyForm = (ModelingImportConfigForm) form;
            String fdId = request.getParameter("fdId");
            // 导入的数据的生效状态
            String dataStatus = request.getParameter("dataStatus");
            // 关闭流程的情况下选择的流程
            String fdAppFlowId = request.getParameter("fdAppFlowId");
            // 开启流程启用
            String enableFlow = request.getParameter("enableFlow");
            request.setAttribute("enableFlow", enableFlow);
            String changeFlow = request.getParameter("changeFlow");
            request.setAttribute("changeFlow", changeFlow);
            String fdAppModelId = request.getParameter("fdAppModelId");
            FormFile file = dyForm.getFile();
            // Messages returned by the service are added to this request's messages; the first one
            // is treated as the summary below.
            messages.concat(getServiceImp(request).importData(file.getInputStream(), fdId, request.getLocale(), false, dataStatus, fdAppFlowId, request,
                    fdAppModelId));
        } catch (Exception e) {
            // A Hibernate DataException is reported with the data-truncation message, and the
            // exception is attached to it.
            if (e instanceof DataException) {
                messages.addError(new KmssMessage(
                        "sys-transport:sysTransport.import.dataTruncation")
                                .setThrowable(e).setMessageType(1));
            } else {
                messages.addError(e);
            }
        }
        // The first message is removed and used as the summary, so the remaining errors are the
        // only ones saved as error JSON. When the summary has at least two parameters, they are
        // read as the success count and the error count.
        KmssMessages errorMsg = new KmssMessages();
        errorMsg.addError(messages.getMessages().remove(0));
        if (messages.hasError()) {
            errorResult = getServiceImp(request).saveExcelErrorJson(messages, request);
        }
        // UTF-8 is set before forwarding so the result page renders non-ASCII text correctly.
        response.setCharacterEncoding("UTF-8");
        KmssMessage firstMessage = errorMsg.getMessages().get(0);
        if (firstMessage.getParameter() != null && firstMessage.getParameter().length >= 2) {
            Object successCount = firstMessage.getParameter()[0];
            Object errorCount = firstMessage.getParameter()[1];
            request.setAttribute("successCount", successCount);
            request.setAttribute("errorCount", errorCount);
        }
        // The summary message is converted to display text, and an empty value is passed to the
        // page as an empty string.
        String successResult = getServiceImp(request).getMessageInfo(firstMessage);
        request.setAttribute("errorResult", StringUtil.isNotNull(errorResult) ? errorResult : "");
        request.setAttribute("successResult", StringUtil.isNotNull(successResult) ? successResult : "");
        return getActionForward("uploadResult", mapping, form, request, response);
    }

    /**
     * 查询出应用模型下所有config
     */
    public ActionForward findConfigs(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Returns every config of the given app model as JSON through the "lui-source" forward; a
        // missing id throws before the service is called.
        String fdAppModelId = request.getParameter("fdAppModelId");
        if (StringUtil.isNull(fdAppModelId)) {
            throw new IllegalArgumentException("fdAppModelId is null");
        }
        JSONObject rtn = getServiceImp(request).findConfigs(fdAppModelId);
        request.setAttribute("lui-source", rtn);
        return getActionForward("lui-source", mapping, form, request, response);
    }
}
