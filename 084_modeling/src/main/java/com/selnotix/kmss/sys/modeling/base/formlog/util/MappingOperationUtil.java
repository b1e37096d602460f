/*
 * Extracts the form fields that an operation's input parameters refer to, as field-mapping
 * records. fieldMappings parses fdInParam as JSON and hands the "viewNew", "view" and "trigger"
 * entries, in that order, to viewMapping or triggerMapping, appending each result. The helpers
 * build template records from the held operation: its main model for expressions, and its view
 * model for new-view element ids. ModelingFieldMappingUtil then adds the records to their lists.
 * The operation must be set before fieldMappings is called.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.util;

import com.selnotix.kmss.sys.modeling.base.formlog.enums.MappingComLocalEnum;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MappingOperationUtil {

    private static final Logger logger = LoggerFactory.getLogger(MappingOperationUtil.class);
    private SysModelingOperation operation;

    public MappingOperationUtil() {
    }

    public MappingOperationUtil(SysModelingOperation operation) {
        this.operation = operation;
    }

    public SysModelingOperation getOperation() {
        return this.operation;
    }

    public void setOperation(SysModelingOperation operation) {
        this.operation = operation;
    }

    // 初始化一个字段映射对象
    private ModelingFieldMapping getTempModel(MappingComLocalEnum comLocalEnum) {
        // Template for formula fields, tied to the operation's main model and named after the
        // operation.
        ModelingFieldMapping mapping = new ModelingFieldMapping(this.operation);
        ModelingAppModel modelingAppModel = this.operation.getModelMain();
        mapping.setModelMain(modelingAppModel);
        mapping.setLocal(comLocalEnum);
        mapping.setFdComTitle(this.operation.getFdName());
        return mapping;
    }

    // 初始化一个字段映射对象
    private ModelingFieldMapping getViewTempModel(
            MappingComLocalEnum comLocalEnum) {
        // Without a view model there is nothing to tie new-view element ids to, so callers get
        // null and must check for it.
        if (this.operation.getViewModel() == null) {
            return null;
        }
        ModelingFieldMapping mapping = new ModelingFieldMapping(this.operation);
        ModelingAppModel modelingAppModel = this.operation.getViewModel();
        mapping.setModelMain(modelingAppModel);
        mapping.setLocal(comLocalEnum);
        mapping.setFdComTitle(this.operation.getFdName());
        return mapping;
    }

    /**
     * 
     * @return 映射关系
     */
    public List<ModelingFieldMapping> fieldMappings() {
        List<ModelingFieldMapping> allMapping = new ArrayList<>();
        String fdInParam = this.operation.getFdInParam();
        // A null or empty parameter string means no mappings.
        if (StringUtil.isNull(fdInParam)) {
            return allMapping;
        }
        // Unlike the helpers below, this method does not catch a parse failure here, so it reaches
        // the caller.
        JSONObject incJson = JSONObject.fromObject(fdInParam);
        //新表单字段
        if (incJson.containsKey("viewNew")) {
            // "viewNew" entries are also read against the view model; "view" entries are read
            // against the main model only.
            List<ModelingFieldMapping> viewNewMapping = viewMapping(
                    incJson.get("viewNew"), true);
            allMapping.addAll(viewNewMapping);
        }
        //旧表单字段
        if (incJson.containsKey("view")) {
            List<ModelingFieldMapping> viewMapping = viewMapping(
                    incJson.get("view"), false);
            allMapping.addAll(viewMapping);
        }
        //触发程序
        if (incJson.containsKey("trigger")) {
            List<ModelingFieldMapping> triggerMapping = triggerMapping(
                    incJson.get("trigger"));
            allMapping.addAll(triggerMapping);
        }
        return allMapping;
    }

    /**
     * 表单设置
     * 
     * @param view
     * @param isViewNew
     * @return
     */
    private List<ModelingFieldMapping> viewMapping(Object view,
            boolean isViewNew) {
        List<ModelingFieldMapping> allMapping = new ArrayList<>();
        ModelingFieldMapping mappingMain = getTempModel(
                MappingComLocalEnum.VIEW);
        ModelingFieldMapping mappingView = null;
        // For new-view settings the view-model template is required; with no view model the whole
        // "viewNew" block yields nothing.
        if (isViewNew) {
            mappingView = getViewTempModel(MappingComLocalEnum.VIEW);
            if (mappingView == null) {
                return allMapping;
            }
        }
        // Only a JSON array is read; any other value gives an empty list.
        if (view instanceof JSONArray) {
            try {
                JSONArray array = (JSONArray) view;
                for (int i = 0; i < array.size(); i++) {
                    JSONObject fItem = array.getJSONObject(i);
                    if (isViewNew) {
                        // A new-view entry without "ele" is skipped whole, expression included;
                        // old-view entries never read "ele".
                        if (!fItem.containsKey("ele")) {
                            continue;
                        }
                        String eleId = fItem.getString("ele");
                        // Example: {"ele":"fd_x","expression":{...}} adds fd_x under the view
                        // model, then the fields of the expression under the main model.
                        ModelingFieldMappingUtil.putMappingList(eleId,
                                mappingView, allMapping);
                    }

                    if (fItem.containsKey("expression")) {
                        JSONObject expression = fItem.getJSONObject("expression");
                        ModelingFieldMappingUtil.parserFormula(expression,
                                mappingMain, allMapping);
                    }
                }
            } catch (Exception e) {
                // A malformed entry stops the loop, and the records gathered so far are still
                // returned.
                logger.warn("格式转换失败【" + view + "】", e);
            }
        }
        return allMapping;
    }

    /**
     * 触发程序
     * 
     * @param target
     * @return
     */
    private List<ModelingFieldMapping> triggerMapping(Object target) {
        List<ModelingFieldMapping> allMapping = new ArrayList<>();
        // Trigger expressions are tagged INC and read against the main model; entries without
        // "expression" are skipped.
        ModelingFieldMapping mappingMain = getTempModel(
                MappingComLocalEnum.INC);
        if (target instanceof JSONArray) {
            try {
                JSONArray array = (JSONArray) target;
                for (int i = 0; i < array.size(); i++) {
                    JSONObject fItem = array.getJSONObject(i);
                    if (fItem.containsKey("expression")) {
                        JSONObject expression = fItem.getJSONObject("expression");
                        ModelingFieldMappingUtil.parserFormula(expression,
                                mappingMain, allMapping);
                    }
                }
            } catch (Exception e) {
                // As in viewMapping, a failure keeps the records already collected.
                logger.warn("格式转换失败【" + target + "】", e);
            }
        }
        return allMapping;
    }

}
