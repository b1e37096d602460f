/*
 * Copies extension field values between a form's formData map and a model's modelData map, driven
 * by the dictionary model that the metadata parser returns for the model. Form-to-model walks the
 * dictionary's properties: it copies attachment values, formats each submitted value through the
 * parser, appends change history under "<name>_record" keys and rebuilds sub-table rows by
 * matching fdId, recursing once per row. Model-to-form walks the model's stored keys instead,
 * turning dates, numbers and nested rows into display values and applying multi-language text. The
 * sub-table loop and the index-appending step share the request attribute
 * "currentHandlerRowIndex". Each public conversion that gets past its guards ends by storing the
 * model's dictionary in the request context.
 */
package com.selnotix.kmss.sys.metadata.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseCreateInfoModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictAttachmentProperty;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dao.ISysMetadataDao;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendElementProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataForm;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.metadata.service.ISysDictExtendMultiLangService;
import com.selnotix.kmss.sys.metadata.service.ISysMetadataService;
import com.selnotix.kmss.sys.metadata.util.ExtendPropertyRecordUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.NumberUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 元数据服务实现类
 */
public class SysMetadataServiceImp
        implements ISysMetadataService {

    private static final SysDictCommonProperty SysDictExtendProperty = null;
    /**
     * Records the errors that history recording and row-index appending swallow, so a failure
     * there never stops a conversion.
     */
    private Log logger = LogFactory.getLog(this.getClass());
    /**
     * Injected through the setter; used to initialise new models and to recalculate fields on
     * newly created sub-table rows.
     */
    private ISysMetadataDao sysMetadataDao = null;
    /**
     * Injected through the setter; every conversion dereferences it without a null check, so it
     * must be set before any public method is called.
     */
    private ISysMetadataParser sysMetadataParser = null;

    /**
     * Returns without doing anything, not even saveDict, unless the form and model both carry
     * extend data and the parser yields a SysDictExtendModel for the model.
     */
    @Override
    public void convertFormToModel(IExtendForm form, IBaseModel model,
                                   RequestContext requestContext)
            throws Exception {
        if (!(form instanceof IExtendDataForm)
                || !(model instanceof IExtendDataModel)) {
            return;
        }

        SysDictModel dictModel = sysMetadataParser.getDictModel(model);
        if (!(dictModel instanceof SysDictExtendModel)) {
            return;
        }
        SysDictExtendModel dictExtendModel = (SysDictExtendModel) dictModel;

        Map<String, Object> formData = ((IExtendDataForm) form)
                .getExtendDataFormInfo().getFormData();
        Map<String, Object> modelData = ((IExtendDataModel) model)
                .getExtendDataModelInfo().getModelData();
        // modelData is edited in place, so entries for properties absent from the form keep their
        // previous values.
        convertFormToModel(formData, modelData, dictExtendModel,
                (IExtendDataModel) model, requestContext);

        // 保存字典信息
        saveDict(model, requestContext);
    }

    /**
     * 转化form为model,用于将表单的formData(包括明细表)映射到model的modelData
     *
     * @param formData          表单的formData,用户输入值
     * @param modelData         实体的modelData,用于get默认值
     * @param dictExtendModel   字典模型,包含扩展字段信息
     * @param model             实体模型,存储key-value键值对数据
     * @param requestContext    请求上下文，包含客户端请求参数的一个封装
     */
    private void convertFormToModel(Map<String, Object> formData,
                                    Map<String, Object> modelData,
                                    SysDictExtendModel dictExtendModel, IExtendDataModel model,
                                    RequestContext requestContext) throws Exception {

        // Raw list; entries that are not SysDictExtendProperty instances are skipped by the loop
        // below.
        List properties = dictExtendModel.getPropertyList();
        // 附件定义
        List<SysDictAttachmentProperty> attachmentList = dictExtendModel.getAttachmentPropertyList();
        // Attachments are copied before the property loop and are expected as strings; a missing
        // or null form entry leaves the model's existing value untouched.
        for (SysDictAttachmentProperty attachment : attachmentList) {
            Object value = formData.get(attachment.getName());
            if((String) value == null){
                continue;
            }
            modelData.put(attachment.getName(), (String) value);
        }
        for (int i = 0; i < properties.size(); i++) {

            Object property = properties.get(i);
                // 字典元素,包含明细表,文本框,日期等元素
            if (property instanceof SysDictExtendProperty) {

                SysDictExtendProperty extendProperty = (SysDictExtendProperty) property;
                // 表单不存在该属性
                if (!formData.containsKey(extendProperty.getName())) {
                    continue;
                }

                // History is recorded before the new value is written, so updateRecord still reads
                // the previous model value as the old one; any exception there is logged and the
                // save carries on.
                try{
                    // 保留表单修改痕迹
                    updateRecord(model, requestContext, extendProperty, modelData, formData);
                }catch (Exception e){
                    if(logger.isErrorEnabled()){
                        logger.error("表单留痕异常", e);
                    }
                }

                // 获取表单值
                Object value = formData.get(extendProperty.getName());
                // The row suffix is appended before formatInputValue, so the suffix becomes part
                // of the stored value and of the compared and recorded value only through this
                // path.
                value = concatSubTableRowIndex(value, extendProperty, requestContext);

                if (!(extendProperty instanceof SysDictExtendSubTableProperty)) {// 非明细表
                    // The parser turns raw form input into the property's stored type, which the
                    // comparison code later treats as Date, BigDecimal, model, Map or List.
                    Object formatInputValue = sysMetadataParser.formatInputValue(value, extendProperty);
                    // 启用多语言
                    setMultiLangIfNecessary(extendProperty, formatInputValue);
                    modelData.put(extendProperty.getName(), formatInputValue);
                } else {// 明细表

                    // A sub-table entry whose value is not a list is ignored, so the model keeps
                    // its existing rows for that property.
                    if (!(value instanceof List)) {
                        continue;
                    }
                    List<Map<String, Object>> formValues = (List) value;
                    // Existing rows; matched rows are removed from this list as they are found,
                    // and the property is later replaced by newModelValues, so rows missing from
                    // the form are dropped. Example: model rows A, B, C and form rows B plus one
                    // without fdId give B and one new row.
                    List<Map<String, Object>> modelValues = (List) modelData
                            .get(extendProperty.getName());

                    // 新增明细表时,将空引用转化为新对象
                    if (modelValues == null) {
                        modelValues = new ArrayList<Map<String, Object>>();
                    }

                    // 新明细表
                    List<Map<String, Object>> newModelValues = new ArrayList<Map<String, Object>>();

                    SysDictExtendSubTableProperty subTableProperty =
                            (SysDictExtendSubTableProperty) extendProperty;
                    SysDictExtendModel childDictModel = subTableProperty
                            .getElementDictExtendModel();

                    int size = formValues.size();
                    // Saved so that, when this loop runs inside an outer sub-table row, the
                    // parent's row index can be put back after the inner rows are processed; at
                    // top level it is null.
                    Object outerRowIndex = requestContext == null ? null
                            : requestContext.getAttribute("currentHandlerRowIndex");
                    for (int j = 0; j < size; j++) {
                        Map<String, Object> childForm = formValues.get(j);
                        Map<String, Object> childModel = null;

                        // 获取明细表id
                        String id = (String)childForm.get("fdId");

                        // A row with fdId reuses the matching model row; if no model row matches,
                        // a new row is built that keeps the submitted id, while a row without fdId
                        // gets a generated id.
                        if (!StringUtil.isNull(id)) {
                            for (int k = 0; k < modelValues.size(); k++) {
                                // Because a match is removed, a duplicate fdId in the form matches
                                // only once; the second occurrence becomes a new row carrying the
                                // same id.
                                if (id.equals(modelValues.get(k).get("fdId"))) {
                                    childModel = modelValues.get(k);
                                    // 避免下次重复搜索,提高性能
                                    modelValues.remove(k);
                                    break;
                                }
                            }
                        } else {
                            id = IDGenerator.generateID();
                        }

                        // 新增明细表Model
                        if (childModel == null) {
                            childModel = new HashMap<String, Object>();
                            // 生成fdId
                            childModel.put("fdId", id);
                            // 明细表使用最大值计算
                            sysMetadataDao.recalculateSubTableFields(model, true, subTableProperty,
                                    childModel);
                        } else {
                            childModel.put("fdId", id);
                        }

                        // The index is 1-based and set before the recursive call, so
                        // concatSubTableRowIndex sees it while this row's fields are converted.
                        // Each row overwrites it, and nested sub-tables overwrite it for their own
                        // rows; the outer value is restored after the loop.
                        requestContext.setAttribute("currentHandlerRowIndex", String.valueOf(j +1));
                        // The child dictionary drives the row's fields, while the top-level model
                        // is passed down so history recording and DAO calls still refer to the
                        // owning document.
                        this.convertFormToModel(childForm, childModel, childDictModel, model,
                                requestContext);

                        newModelValues.add(childModel);
                    }
                    // Restores the saved value (null at top level) so later fields of the parent
                    // row do not pick up this sub-table's last row number.
                    if (requestContext != null) {
                        requestContext.setAttribute("currentHandlerRowIndex", outerRowIndex);
                    }

                    // Rows are stored in the order the form submitted them, not the model's
                    // previous order.
                    modelData.put(extendProperty.getName(), newModelValues);
                }

            }
        }

    }

    /**
     * 将明细表索引号拼接到文本属性值中
     *
     * @param inputVal
     * @param extendProperty
     * @return
     */
    private Object concatSubTableRowIndex(Object inputVal, SysDictExtendProperty extendProperty, RequestContext requestContext) {
        // Appends only when the value is a non-string object, a non-empty string, or an empty
        // string on a property without a default value, and the property is flagged for it, has
        // business type inputText and type String, and a row index is present. The index is
        // zero-padded to three digits: "A" in row 7 becomes "A007", an empty value in row 2
        // becomes "002", and row 1234 gives "A1234".
        try {
            // 将明细表索引号拼接到文本原始值中
            if (((inputVal != null && !(inputVal instanceof String)) ||
                    (inputVal instanceof String && StringUtil.isNotNull((String) inputVal)) ||
                    (inputVal instanceof String && "".equals(inputVal)
                            && StringUtil.isNull(extendProperty.getDefaultValue())))     // 手动删掉默认值
                    && extendProperty.isConcatSubTableRowIndex()
                    && "inputText".equals(extendProperty.getBusinessType())
                    && "String".equals(extendProperty.getType())
                    && requestContext != null && requestContext.getAttribute("currentHandlerRowIndex")!= null) {

                String index = requestContext.getAttribute("currentHandlerRowIndex").toString();
                // Accepts an optional sign followed by digits; a digit string too large for int
                // makes parseInt throw, which is caught below and leaves the value unchanged.
                Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
                if(StringUtil.isNotNull(index) && pattern.matcher(index).matches()){
                    index = String.format("%03d",Integer.parseInt(index));
                    inputVal = inputVal.toString() + index.toString();
                }
            }
        } catch (Exception e) {
            // On any failure the original input value is returned unchanged.
            logger.error("拼接明细表索引号失败",e);
        }
        return inputVal;
    }

    /**
     * 更新记录
     *
     * @param model             实体模型,存储key-value键值对数据
     * @param requestContext    请求上下文，包含客户端请求参数的一个封装
     * @param extendProperty    字典元素
     * @param modelData         实体的modelData,用于get默认值
     * @param formData          表单的formData,用户输入值
     * @throws Exception
     */
    private void updateRecord(IExtendDataModel model, RequestContext requestContext, SysDictExtendProperty extendProperty,
                              Map<String, Object> modelData, Map<String, Object> formData) throws Exception {
        // 判断是否为要保留痕迹的属性
        if(!ExtendPropertyRecordUtil.isRecordProperty(extendProperty.getBusinessType()) && extendProperty.getIsMark() == null){
            // Only properties whose business type is a record type, or that have an isMark value
            // set, keep history.
            return;
        }
        String extendDataXML = model.getExtendDataXML();
        Object value = formData.get(extendProperty.getName());   // 表单值
        Object lastVal = modelData.get(extendProperty.getName());    // 已存在model值

        // A same-reference check first, which also covers both values being null, avoids
        // formatting the input.
        boolean isEqual = value == lastVal;

        if(!isEqual){
            isEqual = isEqualLastVal(extendProperty, modelData, value);
        }

        // 当文档为新建并且数据未改变，或数据变化时，则进行留痕处理
        if ((!isEqual || (StringUtil.isNull(extendDataXML) && isEqual))) {

            // 获取要保存的表单值
            Object recordVal = getRecordVal(model, requestContext, extendProperty, modelData, value);

            String recordName = extendProperty.getName() + "_record";
            List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();    // 历史记录集合
            Map<String, Object> record = new HashMap<String, Object>();

            // An existing history list is appended to; otherwise, if an old value exists, a first
            // entry is seeded from the document creator and creation time, which requires the
            // model to implement IBaseCreateInfoModel.
            if (modelData.containsKey(recordName)) {
                // 已存在记录
                records = (List<Map<String, Object>>) modelData.get(extendProperty.getName() + "_record");
            } else if(lastVal != null){
                // 加入首记录
                Date createTime = ((IBaseCreateInfoModel) model).getDocCreateTime();

                String creatorId = ((IBaseCreateInfoModel) model).getDocCreator().getFdId();    // 文档创建者id
                String creatorName = ((IBaseCreateInfoModel) model).getDocCreator().getFdName();    // 文档创建者名称
                Map<String, Object> firstRecord = new HashMap<String, Object>();
                // The old value is formatted with the same date rules as new values, so first and
                // later entries hold comparable strings.
                firstRecord.put("data", this.formatDate(lastVal, extendProperty.getType()));
                firstRecord.put("time", createTime);
                firstRecord.put("id", creatorId);
                firstRecord.put("name", creatorName);
                records.add(firstRecord);

            }

            // Each entry holds the displayed value, the current time and the current user's id and
            // name.
            record.put("data", recordVal);
            record.put("time", Calendar.getInstance().getTime());
            record.put("id", UserUtil.getUser().getFdId());
            record.put("name", UserUtil.getUser().getFdName());
            records.add(record);

            // Replaces or creates the "<name>_record" list, which sits in modelData beside the
            // property itself.
            modelData.put(extendProperty.getName() + "_record", records);
        }
    }

    /**
     * 判断属性值与最近一次编辑是否相同
     * @param extendProperty 表单属性
     * @param modelData 实体的modelData,用于get默认值
     * @param value 表单值
     * @return
     * @throws Exception
     */
    private boolean isEqualLastVal(SysDictExtendProperty extendProperty, Map<String, Object> modelData, Object value)
            throws Exception {
        Object lastVal = modelData.get(extendProperty.getName());    // 已存在model值
        // Sub-table properties always count as equal here, so their history is written only while
        // the model has no extendDataXML, and the recorded data for them is null.
        if (!(extendProperty instanceof SysDictExtendSubTableProperty)) {
            // 新属性值
            Object newVal = sysMetadataParser.formatInputValue(value, extendProperty);
            // Two nulls are equal; exactly one null means a change.
            if (lastVal == null && newVal == null) {
                // 原都为空
                return true;
            } else if (newVal == null && lastVal != null || newVal != null && lastVal == null) {
                return false;
            } else if (extendProperty instanceof SysDictExtendElementProperty) {    // 地址本
                Map<String, String> lastValMap = (Map<String, String>) lastVal;  // 最近一次编辑的值
                Map<String, String> newValMap = (Map<String, String>) newVal;    // 新编辑字段值
                if ((lastValMap.get("id") != null || newValMap.get("id") != null)
                        && !(lastValMap.get("id") != null && newValMap.get("id") != null && lastValMap.get("id").equals(newValMap.get("id")))) {
                    return false;
                }
            } else if (newVal instanceof List) {    // 多选属性
                if (((List) newVal).size() != ((List) lastVal).size()) {
                    return false;
                }
                for (int i = 0; i < ((List) newVal).size(); i++) {
                    Object newListVal = ((List) newVal).get(i);
                    Object lastListVal = ((List) lastVal).get(i);
                    if (!compareVal(newListVal, lastListVal)) {
                        return false;
                    }

                }
            } else if (!compareVal(newVal, lastVal)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 比较两个字段值是否相等
     * @param newVal 新值
     * @param lastVal 旧值
     * @return
     */
    private boolean compareVal(Object newVal, Object lastVal){
        // lastVal is cast to newVal's type. Dates compare by milliseconds, BigDecimals by
        // compareTo so 1.0 equals 1.00, models by fdId, and anything else by toString.
        if (newVal instanceof Date){
            if (((Date) newVal).getTime() != (((Date) lastVal).getTime())){
                return false;
            }
        } else if (newVal instanceof BigDecimal) {
            if (((BigDecimal) newVal).compareTo((BigDecimal)lastVal) !=0) {
                return false;
            }
        } else if (newVal instanceof IBaseModel) {
            String newEnumId = ((IBaseModel) newVal).getFdId();
            String lastEnumId = ((IBaseModel) lastVal).getFdId();
            if (!newEnumId.equals(lastEnumId)) {
                return false;
            }
        }else if (!newVal.toString().equals(lastVal.toString()) && newVal != lastVal) {
            return false;
        }
        return true;
    }

    /**
     * 获取需要保存的值
     * @param model
     * @param requestContext
     * @param extendProperty
     * @param modelData
     * @param value
     * @return
     * @throws Exception
     */
    private Object getRecordVal(IExtendDataModel model, RequestContext requestContext,
                                SysDictExtendProperty extendProperty, Map<String, Object> modelData, Object value) throws Exception {
        Object rtnVal;
        // For non-sub-table properties the stored value is formatted as on save, enum values are
        // replaced by their label, and dates become strings; sub-tables record null.
        if (!(extendProperty instanceof SysDictExtendSubTableProperty)) {
            rtnVal = sysMetadataParser.formatInputValue(value, extendProperty);
            if (extendProperty.isEnum()) {
                rtnVal = ExtendPropertyRecordUtil.getPropretyLabel(extendProperty, rtnVal);
            }
            String type = extendProperty.getType();
            rtnVal = this.formatDate(rtnVal, type);
        } else {
            rtnVal = null;
        }
        return rtnVal;
    }

    /**
     * 格式化日期格式
     * @param value
     * @param type
     * @return
     */
    private Object formatDate(Object value, String type){
        // Dates become "yyyy-MM-dd HH:mm" by default, date-only for type "Date" and hours and
        // minutes for type "Time", matched case-insensitively; any other value is returned
        // unchanged.
        if(value instanceof Date){
            String reg = "yyyy-MM-dd HH:mm";
            if("Date".equalsIgnoreCase(type)){
                reg = "yyyy-MM-dd";
            }else if("Time".equalsIgnoreCase(type)){
                reg = "HH:mm";
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat(reg);
            return dateFormat.format((Date)value);
        }else{
            return value;
        }
    }

    /**
     * Applies the same guards as the form-to-model direction and also skips saveDict when they
     * fail.
     */
    @Override
    public void convertModelToForm(IExtendForm form, IBaseModel model,
                                   RequestContext requestContext)
            throws Exception {
        if (!(form instanceof IExtendDataForm)
                || !(model instanceof IExtendDataModel)) {
            return;
        }

        SysDictModel dictModel = sysMetadataParser.getDictModel(model);
        if (!(dictModel instanceof SysDictExtendModel)) {
            return;
        }

        SysDictExtendModel dictExtendModel = (SysDictExtendModel) dictModel;
        IExtendDataForm extendDataForm = (IExtendDataForm) form;
        IExtendDataModel extendDataModel = (IExtendDataModel) model;
        // 可扩展路径
        extendDataForm.getExtendDataFormInfo()
                .setExtendFilePath(extendDataModel.getExtendFilePath());

        Map<String, Object> formData = extendDataForm.getExtendDataFormInfo()
                .getFormData();
        // Cleared before filling, so the form ends up holding only keys derived from the current
        // modelData.
        formData.clear();// 避免显示上次的值

        Map<String, Object> modelData = extendDataModel.getExtendDataModelInfo()
                .getModelData();

        convertModelToForm(formData, modelData, dictExtendModel, requestContext);

        // 保存字典信息
        saveDict(model, requestContext);
    }

    /**
     *
     * @param formData        表单的formData,用于接收值
     * @param modelData       实体的modelData,用于存储key-value键值对数据
     * @param dictExtendModel 字典模型,包含扩展字段信息
     * @param requestContext  请求上下文，包含客户端请求参数的一个封装
     * @throws Exception
     */
    private void convertModelToForm(Map<String, Object> formData,
                                    Map<String, Object> modelData,
                                    SysDictExtendModel dictExtendModel,
                                    RequestContext requestContext)
            throws Exception {
        // Iterates the model's keys rather than the dictionary's properties, so properties never
        // stored produce no form entry, and null values are skipped.
        Iterator<String> it = modelData.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            Object value = modelData.get(key);
            if (value == null) {// 过滤空值
                continue;
            }

            SysDictCommonProperty property = dictExtendModel
                    .getPropertyMap().get(key);

            // Attachment values are copied as strings before the dictionary lookup result is used.
            List<SysDictAttachmentProperty> attachs = dictExtendModel.getAttachmentPropertyList();
            for (SysDictAttachmentProperty atta : attachs) {
                if(key.equals(atta.getName())){
                    formData.put(key, (String) value);
                    break;
                }
            }

            // A key not in the dictionary is converted only when it is a template-row name; for a
            // key like "detail_index_0" the text before the last "_index_", "detail", is looked up
            // as a sub-table and the value is converted as a single row map.
            if (property == null) {// 不再字典中
                if (SysDictExtendSubTableProperty
                        .isTemplateRowName(key)) {// 模板行
                    int lastIndex = key.lastIndexOf("_index_");
                    String newKey = key.substring(0, lastIndex);
                    property = dictExtendModel
                            .getPropertyMap().get(newKey);

                    if (property == null) {// 子不再字典中
                        continue;
                    }

                    // The base property found for a template row is assumed to be a sub-table
                    // property.
                    SysDictExtendModel childDict = ((SysDictExtendSubTableProperty) property)
                            .getElementDictExtendModel();

                    // 转化子表
                    Map<String, Object> modelChild = (Map<String, Object>) value;
                    Map<String, Object> formChild = new HashMap<String, Object>();
                    convertModelToForm(formChild, modelChild, childDict, requestContext);
                    formData.put(key, formChild);
                }
            } else {
                // The property type, lowercased, selects datetime, date or time formatting,
                // falling back to date; formatting uses the request locale, so requestContext must
                // be non-null here.
                if (value instanceof Date) {
                    String type = property.getType().toLowerCase();
                    if (!"datetime".equals(type) && !"date".equals(type)
                            && !"time".equals(type)) {
                        type = "date";
                    }
                    formData.put(key, DateUtil.convertDateToString((Date) value,
                            type, requestContext.getLocale()));
                } else if (value instanceof BigDecimal) {
                    // A scale of -1 means no rounding; otherwise half-up rounding is applied, so
                    // 2.345 with scale 2 is shown as "2.35".
                    if (property instanceof SysDictExtendSimpleProperty) {
                        SysDictExtendSimpleProperty esp = (SysDictExtendSimpleProperty) property;
                        int scale = esp.getScale();
                        if (scale != -1) {
                            formData.put(key, ((BigDecimal) value)
                                    .setScale(scale, BigDecimal.ROUND_HALF_UP)
                                    .toString());
                        } else {
                            formData.put(key, value.toString());
                        }
                    } else {
                        formData.put(key, value.toString());
                    }
                } else if (value instanceof Double) {
                    if (property instanceof SysDictExtendSimpleProperty) {
                        SysDictExtendSimpleProperty esp = (SysDictExtendSimpleProperty) property;
                        int scale = esp.getScale();
                        if (scale != -1) {
                            formData.put(key, NumberUtil
                                    .roundDecimal(((Double) value), scale));
                        } else {
                            formData.put(key, NumberUtil
                                    .toSimpleString(((Double) value)));
                        }
                    } else {
                        formData.put(key, NumberUtil
                                .toSimpleString(((Double) value)));
                    }
                } else if (value instanceof Map) {
                    formData.put(key, value);
                } else if (value instanceof List) {
                    SysDictExtendModel childDict = ((SysDictExtendSubTableProperty) property)
                            .getElementDictExtendModel();
                    List<Map<String, Object>> formChildren = new ArrayList<Map<String, Object>>();
                    formData.put(key, formChildren);
                    List<Map<String, Object>> modelChildren = (List<Map<String, Object>>) value;
                    for (int i = 0; i < modelChildren.size(); i++) {
                        Map<String, Object> modelChild = modelChildren.get(i);
                        Map<String, Object> formChild = new HashMap<String, Object>();
                        formChildren.add(formChild);
                        convertModelToForm(formChild, modelChild, childDict, requestContext);
                    }
                } else {
                    formData.put(key, value.toString());
                }
                // 启用多语言
                Object obj = getMultiLangIfNecessary(property, value, modelData);
                if (obj instanceof String){
                    value = (String) obj;
                    formData.put(key, value.toString());
                }

            }
        }
    }

    /**
     * Looks up the multi-language service bean by name on every call and hands it the property and
     * the already formatted value, before the value is put into modelData.
     */
    public void setMultiLangIfNecessary(SysDictExtendProperty dictExtendProperty, Object val){
        ISysDictExtendMultiLangService sysDictExtendMultiLangService =
                (ISysDictExtendMultiLangService) SpringBeanUtil.getBean("sysDictExtendMultiLangService");
        sysDictExtendMultiLangService.setMultiLang(dictExtendProperty, val);
    }

    /**
     * Returns null for properties that are not extend properties; otherwise returns whatever the
     * multi-language service yields for the value and the full modelData.
     */
    public Object getMultiLangIfNecessary(SysDictCommonProperty dictCommonProperty, Object val,
                                          Map<String, Object> modelData) {
        if (dictCommonProperty instanceof SysDictExtendProperty){
            SysDictExtendProperty dictExtendProperty = (SysDictExtendProperty) dictCommonProperty;
            ISysDictExtendMultiLangService sysDictExtendMultiLangService =
                    (ISysDictExtendMultiLangService) SpringBeanUtil.getBean("sysDictExtendMultiLangService");
            return sysDictExtendMultiLangService.getMultiLang(dictExtendProperty, val, modelData);
        }
        return null;

    }

    @Override
    public void initModelSetting(RequestContext request, IBaseModel model)
            throws Exception {
        // The DAO initialises the model first so the dictionary stored afterwards reflects the
        // initialised model.
        sysMetadataDao.init(request, model);
        // 保存字典信息
        saveDict(model, request);
    }

    @Override
    public void readModelSetting(IBaseModel model, RequestContext requestContext)
            throws Exception {
        // Values to apply come from the request attribute "INIT_MODELDATA_KEY"; when it is absent
        // nothing is set and saveDict is not called.
        Map<String, Object> values = (Map<String, Object>) requestContext
                .getAttribute("INIT_MODELDATA_KEY");
        if (values == null) {
            return;
        }
        Set<String> keys = values.keySet();
        for (String key : keys) {
            // Each entry is written through the parser, one field per key.
            sysMetadataParser.setFieldValue(model, key, values.get(key));
        }
        // 保存字典信息
        saveDict(model, requestContext);
    }

    /**
     * Stores the model's dictionary in the request context under the model class name, "#" and the
     * model's fdId; models without extend data are ignored, and requestContext must be non-null.
     */
    private void saveDict(IBaseModel model, RequestContext requestContext) {
        if (model instanceof IExtendDataModel) {
            requestContext.setAttribute(
                    ModelUtil.getModelClassName(model) + "#" + model.getFdId(),
                    ((IExtendDataModel) model).getSysDictModel());
        }
    }

    public void setSysMetadataDao(ISysMetadataDao sysMetadataDao) {
        this.sysMetadataDao = sysMetadataDao;
    }

    public void setSysMetadataParser(ISysMetadataParser sysMetadataParser) {
        this.sysMetadataParser = sysMetadataParser;
    }
}
