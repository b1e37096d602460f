/*
 * Turns parts of a mind-map configuration into field-mapping records that say which form fields
 * the mind map refers to. Each private helper first builds a template record bound to the held
 * mind map. It then hands a formula, condition string, JSON array, match expression or dialog
 * setting to ModelingFieldMappingUtil, which adds records to a fresh list that the helper returns.
 * The mind map must be set, through the one-argument constructor or setResourcePanel, before any
 * helper runs, because every template reads it.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.util;

import com.selnotix.kmss.sys.modeling.base.business.json.MindMapConfig;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingMindMap;
import com.selnotix.kmss.sys.modeling.base.business.util.ModelingMindMapUtil;
import com.selnotix.kmss.sys.modeling.base.formlog.enums.MappingComLocalEnum;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.TextValue;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MappingMindMapUtil {

    private static final Logger logger = LoggerFactory.getLogger(MappingMindMapUtil.class);
    /**
     * The mind map that every template record is built from; the no-argument constructor leaves it
     * null.
     */
    private ModelingMindMap mindMap;

    public MappingMindMapUtil() {
    }

    public MappingMindMapUtil(ModelingMindMap mindMap) {
        this.mindMap = mindMap;
    }

    public ModelingMindMap getResourcePanel() {
        return this.mindMap;
    }

    public void setResourcePanel(ModelingMindMap mindMap) {
        this.mindMap = mindMap;
    }

    // 初始化一个字段映射对象
    private ModelingFieldMapping getTempModel(MappingComLocalEnum comLocalEnum) {
        // Template for fields the mind map itself uses: besides the location, it records the mind
        // map's main model and its name as the component title, so a null mindMap fails here.
        ModelingFieldMapping mapping = new ModelingFieldMapping(this.mindMap);
        ModelingAppModel modelingAppModel = this.mindMap.getModelMain();
        mapping.setModelMain(modelingAppModel);
        mapping.setLocal(comLocalEnum);
        mapping.setFdComTitle(this.mindMap.getFdName());
        return mapping;
    }

    // 初始化一个字段映射对象（被引用）
    private ModelingFieldMapping getTempPassiveModel(
            MappingComLocalEnum comLocalEnum) {
        // Template for referenced (target) fields: only the mind map and the location are set,
        // with no main model or component title.
        ModelingFieldMapping mapping = new ModelingFieldMapping(this.mindMap);
        mapping.setLocal(comLocalEnum);
        return mapping;
    }

    /**
     * 
     * @return 映射关系
     */
    public List<ModelingFieldMapping> fieldMappings() {
        List<ModelingFieldMapping> allMapping = new ArrayList<>();
        MindMapConfig config = new MindMapConfig();
        boolean flag = ModelingMindMapUtil.buildMindMapConfig(this.mindMap,
                config);
        if (!flag) {
            return allMapping;
        }
        return allMapping;
    }

    private List<ModelingFieldMapping> mappingByTextValue(TextValue tv,
            MappingComLocalEnum localEnum, boolean isTarget) {
        List<ModelingFieldMapping> allMapping = new ArrayList<>();
        // isTarget picks the passive template, so fields of a target carry neither model nor
        // title.
        ModelingFieldMapping mappingTemp = isTarget
                ? getTempPassiveModel(localEnum)
                : getTempModel(localEnum);
        ModelingFieldMappingUtil.parserFormula(tv.getValue(), mappingTemp,
                allMapping);
        return allMapping;
    }

    /**
     * 行列，图层中的解析
     * 
     * @param cfg
     * @param localEnum
     * @return
     */
    private List<ModelingFieldMapping> mappingByTableRowOrCol(JSONObject cfg,
            MappingComLocalEnum localEnum) {
        List<ModelingFieldMapping> allMapping = new ArrayList<>();
        // One template serves both parts, and records from "value" come before those from "text"
        // in the returned list.
        ModelingFieldMapping mappingTemp = getTempModel(localEnum);
        ModelingFieldMappingUtil.parserFormula(cfg.getJSONObject("value"),
                mappingTemp, allMapping);
        ModelingFieldMappingUtil.parserFormula(cfg.getJSONObject("text"),
                mappingTemp, allMapping);
        return allMapping;
    }

    private List<ModelingFieldMapping> conditionMapping(String condition) {
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        // A condition string is read through coverField rather than formula parsing, tagged SEARCH
        // and tied to the mind map's own model.
        ModelingFieldMapping mappingMain = getTempModel(
                MappingComLocalEnum.SEARCH);
        ModelingFieldMappingUtil.coverField(condition, mappingMain,
                mappingList);
        return mappingList;
    }

    // 解析数组的where 和color中的name值
    private List<ModelingFieldMapping> whereOrColorMapping(Object list,
            MappingComLocalEnum localEnum, boolean isTarget) {
        JSONArray array = new JSONArray();
        // Accepts either a ready JSONArray or anything JSONArray.fromObject can convert, such as a
        // list or a JSON array string.
        if (list instanceof JSONArray)
            array = (JSONArray) list;
        else {
            array = JSONArray.fromObject(list);
        }
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        ModelingFieldMapping mappingTemp = isTarget
                ? getTempPassiveModel(localEnum)
                : getTempModel(localEnum);
        // Only items with a "name" object whose "value" is non-empty add a field; e.g.
        // [{"name":{"value":"fd_a"}},{"color":"red"}] adds fd_a only.
        for (int i = 0; i < array.size(); i++) {
            JSONObject fItem = array.getJSONObject(i);
            if (fItem.containsKey("name")) {
                JSONObject name = fItem.getJSONObject("name");
                String value = name.getString("value");
                if (StringUtil.isNotNull(value)) {
                    ModelingFieldMappingUtil.putMappingList(value, mappingTemp,
                            mappingList);
                }
            }
        }
        return mappingList;
    }

    // match1|match2 以并且关系识别的字段。
    private List<ModelingFieldMapping> matchRowOrColMapping(String match,
            MappingComLocalEnum localEnum) {
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        ModelingFieldMapping mappingMain = getTempPassiveModel(localEnum);
        if (match.indexOf("|") > -1) {
            // split takes a regular expression, so the pipe is escaped; "fd_a|fd_b" yields fd_a
            // and fd_b, each added with the same passive template, and split drops trailing empty
            // pieces, so "fd_a|" gives only fd_a.
            String[] matchArray = match.split("\\|");
            for (int i = 0; i < matchArray.length; i++) {
                ModelingFieldMappingUtil.putMappingList(matchArray[i],
                        mappingMain, mappingList);
            }
        } else {
            // Without a pipe the whole string is one field.
            ModelingFieldMappingUtil.putMappingList(match, mappingMain,
                    mappingList);
        }

        return mappingList;
    }

    /**
     * 节点站位内容弹框配置
     * 
     * @param dialog
     * @return
     */
    private List<ModelingFieldMapping> dialogMapping(JSONObject dialog) {
        List<ModelingFieldMapping> mappingList = new ArrayList<>();
        ModelingFieldMapping mappingTemp = getTempPassiveModel(
                MappingComLocalEnum.DIALOG);
        try {

            // Every entry of the dialog's "data" object is checked; only a non-empty string
            // "value" is parsed as a formula, and values of other types are passed over.
            JSONObject data = dialog.getJSONObject("data");
            for (Object key : data.keySet()) {
                String ks = (String) key;
                JSONObject item = data.getJSONObject(ks);
                Object value = item.get("value");
                if (value instanceof String && !StringUtil.isNull((String) value)) {
                    ModelingFieldMappingUtil.parserFormula(value.toString(),
                            mappingTemp, mappingList);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing "data" object or an entry that is not an object, ends
            // the loop here, and the records collected before it are still returned.
            logger.warn("格式转换失败【" + dialog + "】", e);
        }
        return mappingList;
    }

}
