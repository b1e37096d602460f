/*
 * Turns a list of records into a single-sheet workbook for a list-view export. The columns come
 * either from the caller's semicolon-separated selection or from the view's display setting, and
 * both are resolved into result columns by ModelingAppListviewDictUtil. Each column becomes a
 * titled, typed header, and each record becomes one row whose values follow column order. Subject
 * fields, extension fields, subtable fields, process handler and node fields, id fields and rich
 * text each get their own value handling. Null is returned when there are no records or no columns
 * resolve.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictIdProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.ftsearch.index.html.HtmlParserExtractor;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.result.model.ListviewResultColumn;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.excel.Column;
import com.selnotix.kmss.util.excel.Sheet;
import com.selnotix.kmss.util.excel.WorkBook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description 列表视图导出帮助类
 */
public class ModelingAppListviewExportUtil {
    private static Logger logger = LoggerFactory.getLogger(ModelingAppListviewExportUtil.class);


    public static WorkBook buildWorkBook(ModelingAppListviewBase listviewModel, String fdColumns, Locale locale, List modelList, String fdKeepRtfStyle) throws Exception {
        // No records means no file: the caller gets null rather than an empty workbook.
        if (modelList == null || modelList.size() == 0) {
            return null;
        }

        String propertyArr;
        // Selected fields "a;b" are wrapped as [{"field":"a"},{"field":"b"}] so they go through
        // the same resolver as the view's own display setting.
        if(!StringUtil.isNull(fdColumns)){//选择导出字段
            JSONArray arr = new JSONArray();
            String[] columns = fdColumns.split(";");
            for(String column:columns){
                JSONObject json = new JSONObject();
                json.put("field",column);
                arr.add(json);
            }
            propertyArr = arr.toString();
        } else {
            propertyArr = listviewModel.getFdDisplay();
        }

        //根据显示字段获取结果列
        List<ListviewResultColumn> columnList = ModelingAppListviewDictUtil.getResultColumnByJSONArray(
                propertyArr, listviewModel, false);

        WorkBook workbook = new WorkBook();
        workbook.setLocale(locale);
        Sheet sheet = new Sheet();
        // The title is the view name plus a localized suffix; it names both the sheet and the
        // download file.
        String title = listviewModel.getFdName();
        title += ResourceUtil.getString("sys-search:search.export.data", locale);
        sheet.setTitle(title);
        // When no column resolves, the error is logged and null is returned, and the workbook
        // created above is discarded.
        if (ArrayUtil.isEmpty(columnList)) {
            logger.error(ResourceUtil.getString("sys-search:search.export.error.fdDisplayIsEmpty", locale));
            return null;
        }
        for (ListviewResultColumn column : columnList) {
            Column col = new Column();
            SysDictCommonProperty commonProperty = column.getPropertyAuto();
            if (commonProperty instanceof SysDictExtendProperty) {
                // A subtable column gets its header from setSubTableTitles and skips the normal
                // title and type steps below.
                if (commonProperty instanceof SysDictExtendSubTableProperty) {
                    setSubTableTitles((SysDictExtendSubTableProperty) commonProperty, column.getProperty(), sheet);
                    continue;

                }
                col.setTitle(((SysDictExtendProperty) commonProperty).getLabel());
            } else {
                col.setTitle(
                        ResourceUtil.getString(commonProperty.getMessageKey(), locale));
            }
            setColumnType(col, commonProperty);
            sheet.addColumn(col);
        }
        List contentList = new ArrayList();
        for (Object model : modelList) {
            // The row array is sized to columnList, so index i always refers to the i-th resolved
            // column.
            Object[] values = new Object[columnList.size()];
            for (int i = 0; i < columnList.size(); i++) {
                ListviewResultColumn column = columnList.get(i);
                SysDictCommonProperty commonProperty = column.getPropertyAuto();
                //特殊处理标题类型
                if ("docSubject".equals(commonProperty.getName())) {
                    JSONObject json = new JSONObject();
                    json.put("value", ModelUtil.getModelPropertyString(model, column.getPropertyAuto().getName(), ";", locale));
                    String fdLink = ModelUtil.getModelUrl(model);
                    json.put("fdLink", (ResourceUtil.getKmssConfigString("kmss.urlPrefix") + fdLink));
                    values[i] = json;
                } else if (commonProperty instanceof SysDictExtendProperty && model instanceof IExtendDataModel) {
                    SysDictExtendProperty extProperty = (SysDictExtendProperty) commonProperty;
                    IExtendDataModel dataModel = (IExtendDataModel) model;
                    if (extProperty instanceof SysDictExtendSubTableProperty) {
                        // A subtable cell holds a nested Sheet instead of a plain value.
                        values[i] = getSubTableSheet((SysDictExtendSubTableProperty) extProperty, column.getProperty(), dataModel);
                    } else {
                        values[i] = ModelingAppListviewResultUtil.getExtendPropertyValue(extProperty, dataModel);
                    }
                } else { //处理流程状态
                    // The flag lets process fields skip the ordinary property read below.
                    boolean isProcessed = false;//标记是否已处理流程相关字段

                    //添加对 ModelingAppModelMain 流程节点和处理人的特殊处理
                    if (model instanceof ModelingAppModelMain) {
                        ModelingAppModelMain modelMain = (ModelingAppModelMain) model;
                        // The process is looked up per record, and only for main-model records.
                        LbpmProcess process = ModelingLbpmUtil.getProcess(modelMain);
                        String name=column.getPropertyAuto().getName();

                        if ("LbpmExpecterLog_fdHandler".equals(name)) {// 处理流程处理人
                            values[i] = ModelingLbpmUtil.getCurHanderNames(process);
                            isProcessed = true;
                        } else if ("LbpmExpecterLog_fdNode".equals(name)) { // 处理流程当前节点
                            values[i] = ModelingLbpmUtil.getCurNodesName(process);
                            isProcessed = true;

                        }
                    }
                    // 如果不是流程相关字段，则按普通属性处理
                    if (!isProcessed) {
                        // Id columns are checked on getProperty, not getPropertyAuto, and are read
                        // raw and converted with toString instead of formatted.
                        if (column.getProperty() instanceof SysDictIdProperty) {
                            Object property = PropertyUtils.getProperty(model, column.getPropertyAuto().getName());
                            values[i] = property.toString();

                        } else {
                            values[i] = ModelUtil.getModelPropertyString(model, column.getPropertyAuto().getName(), ";", locale);

                        }

                    }
                }
                // Unless the caller passes exactly "true", rich-text values are reduced to plain
                // text; this runs after every value branch above.
                if (!"true".equals(fdKeepRtfStyle)) {
                    if ("RTF".equals(commonProperty.getType())) {
                        values[i] = HtmlParserExtractor.extractText(values[i].toString(), "utf-8");
                    }
                }
            }
            contentList.add(values);
        }
        sheet.setContentList(contentList);
        workbook.addSheet(sheet);
        workbook.setFilename(title);
        return workbook;
    }

    /**
     * 设置列的数据类型
     *
     * @param col
     * @param property
     */
    private static void setColumnType(Column col, SysDictCommonProperty property) {
        //扩展简单属性在类型后附加小数位数
        if (property instanceof SysDictExtendSimpleProperty) {
            // The scale is appended to the type name: type "Double" with scale 2 becomes
            // "Double2", and a scale of 0 or less becomes "Double0".
            int scale = ((SysDictExtendSimpleProperty) property).getScale();
            if (scale > 0) {
                col.setType(property.getType() + scale);
            } else {
                col.setType(property.getType() + 0);
            }
        } else {
            col.setType(property.getType());
        }

    }


    private static void setSubTableTitles(SysDictExtendSubTableProperty subProperty, SysDictCommonProperty property, Sheet sheet) {
        // Adds at most one header: the first extension field in the subtable whose name equals the
        // column's property name. If none matches, no column is added.
        SysDictModel subDictModel = subProperty.getElementDictExtendModel();
        List<SysDictCommonProperty> subColumns = subDictModel.getPropertyList();
        for (SysDictCommonProperty subCommonProperty : subColumns) {
            if (!(subCommonProperty instanceof SysDictExtendProperty) || !subCommonProperty.getName().equals(property.getName())) {
                continue;

            }
            Column subcol = new Column();
            subcol.setTitle(((SysDictExtendProperty) subCommonProperty).getLabel());
            setColumnType(subcol, subCommonProperty);
            sheet.addColumn(subcol);
            break;

        }

    }


    private static Sheet getSubTableSheet(SysDictExtendSubTableProperty subProperty, SysDictCommonProperty property, IExtendDataModel dataModel) throws Exception {
        SysDictModel dictModel = subProperty.getElementDictExtendModel();
        // Subtable rows are read from the record's extended data under the subtable's name, with
        // each row a field-to-value map.
        Map<String, Object> modelData = dataModel.getExtendDataModelInfo().getModelData();
        List subList = (List) modelData.get(subProperty.getName());
        // 子表为空时补一行空数据
        if (subList == null || subList.size() == 0) {
            subList = new ArrayList();
            subList.add(new HashMap());
        }

        Sheet sheet = new Sheet();
        List<SysDictCommonProperty> columns = dictModel.getPropertyList();
        List contentList = new ArrayList();
        for (Object o : subList) {
            Map<String, Object> model = (Map<String, Object>) o;
            List<Object> values = new ArrayList<Object>();
            // Each row keeps only the value of the first extension field matching the column's
            // name, giving a one-element array per row, or an empty one if nothing matches.
            for (SysDictCommonProperty commonProperty : columns) {
                if (!(commonProperty instanceof SysDictExtendProperty) || !commonProperty.getName().equals(property.getName())) {
                    continue;

                }
                SysDictExtendProperty extProperty = (SysDictExtendProperty) commonProperty;
                values.add(ModelingAppListviewResultUtil.getSubExtendPropertyValue(extProperty, model));
                break;

            }
            contentList.add(values.toArray());
        }
        sheet.setContentList(contentList);
        return sheet;

    }
}
