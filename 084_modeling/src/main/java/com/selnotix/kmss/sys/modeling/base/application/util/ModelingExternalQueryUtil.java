/*
 * Static helpers that turn an external query, or a model's dictionary, into list-view settings.
 * getListviewDisplay picks the display columns in one of two ways: when displayType is "0" it
 * builds default columns from the model's list-view dictionary properties via getColumns;
 * otherwise it uses the configured displayField JSON. It then joins the "field" values into a
 * comma-separated string. getColumns is also public on its own and emits one column object per
 * property that passes its relation-table filter.
 */
package com.selnotix.kmss.sys.modeling.base.application.util;

import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModelProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.modeling.base.application.jmodel.config.ExternalQueryConfig;
import com.selnotix.kmss.sys.modeling.base.application.model.ModelingExternalQuery;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppListviewBaseForm;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppListviewForm;
import com.selnotix.kmss.sys.modeling.base.result.model.ListviewCondition;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppListviewDictUtil;
import com.selnotix.kmss.sys.xform.base.service.SysFormUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingExternalQueryUtil {

    private static final Logger logger = LoggerFactory.getLogger(ModelingExternalQueryUtil.class);

    /**
     * Used only through its getter and setter; none of the static methods read it.
     */
    private ModelingExternalQuery modelingExternalQuery;

    public ModelingExternalQuery getModelingExternalQuery() {
        return this.modelingExternalQuery;
    }

    public void setModelingExternalQuery(ModelingExternalQuery modelingExternalQuery) {
        this.modelingExternalQuery = modelingExternalQuery;
    }

    public static ListviewCondition getListviewCondition(ModelingExternalQuery modelingExternalQuery) throws Exception {
        return new ListviewCondition(modelingExternalQuery);
    }

    public static String getListviewDisplay(ModelingExternalQuery modelingExternalQuery) throws Exception {
        ExternalQueryConfig externalQueryConfig = new ExternalQueryConfig(modelingExternalQuery.getFdConfig());
        // 显示方式
        String fdDisplay = null;
        // Display type "0" means no explicit display config is used. The columns are regenerated
        // from the model's "listview" dictionary properties, then serialized so both branches feed
        // the same parsing below.
        if ("0".equals(externalQueryConfig.getDisplayType())) {
            ModelingAppListviewBaseForm mainForm = new ModelingAppListviewForm();
            mainForm.setFdModelId(modelingExternalQuery.getFdModel().getFdId());
            mainForm.setFdModelName(modelingExternalQuery.getFdModel().getFdMainModelName());
            List<SysDictCommonProperty> propertyList = ModelingAppListviewDictUtil.getDictPropertyList(mainForm,
                    "listview");
            JSONArray formFields = getColumns(propertyList);
            fdDisplay = formFields.toString();
        } else {
            fdDisplay = externalQueryConfig.getDisplayField();
        }
        StringBuilder fields = new StringBuilder();
        // Every array element must be a JSON object. Elements without a "field" key are skipped,
        // and a null or empty display gives "".
        if (StringUtil.isNotNull(fdDisplay)) {
            JSONArray arr = JSONArray.fromObject(fdDisplay);
            for (Object obj : arr) {
                JSONObject json = (JSONObject) obj;
                if (json.containsKey("field")) {
                    fields.append(json.getString("field")).append(",");
                }
            }
            // Trims the trailing separator: fields a and b build "a,b," and this turns it into
            // "a,b".
            if (fields.toString().endsWith(",")) {
                fields = new StringBuilder(fields.substring(0, fields.length() - 1));
            }
        }
        return fields.toString();
    }

    /**
     * 根据字典属性生成列配置
     *
     * @param properties
     * @return
     */
    public static JSONArray getColumns(List<SysDictCommonProperty> properties) {
        JSONArray formFields = new JSONArray();
        for (int i = 0; i < properties.size(); i++) {
            SysDictCommonProperty property = properties.get(i);
            String value = property.getName();
            JSONObject item = new JSONObject();
            String name;
            // Extended properties carry their own label text; other properties resolve their
            // caption through their resource message key.
            if (property instanceof SysDictExtendProperty) {
                name = ((SysDictExtendProperty) property).getLabel();
            } else {
                name = ResourceUtil.getString(property.getMessageKey());
                if (property instanceof SysDictModelProperty) {
                    // A property that references another model gets a dotted path to that model's
                    // display property. For example, docCreator whose target displays fdName
                    // yields the field docCreator.fdName.
                    value += "." + SysDataDict.getInstance().getModel(property.getType()).getDisplayProperty();
                }
            }
            item.put("text", name);
            item.put("field", value);
            item.put("type", property.getType());
            item.put("businessType", property.getBusinessType());
            String tempTable = property.getRelationTable();
            // Keeps properties with no relation table, and those whose table name is not wrapped
            // in underscores. A table named "_x_" drops the property from the columns entirely.
            if (!StringUtil.isNotNull(tempTable) || !(tempTable.startsWith("_") && tempTable.endsWith("_"))) {
                String customElement = property.getCustomElementProperties();
                if (StringUtil.isNotNull(customElement)) {
                    // A custom element string that fails to convert is ignored, and the column is
                    // still added without it.
                    try {
                        item.put("customElement", SysFormUtil.transStr2JSON(customElement));
                    } catch (Exception e) {
                    }
                }
                // Textarea columns are limited to the display and normal modes.
                if ("textarea".equals(property.getBusinessType())) {
                    item.put("only", "display;normal");
                }
                formFields.add(item);
            }
        }
        return formFields;
    }
}
