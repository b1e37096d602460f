/*
 * Runs a workflow node that takes back the child subprocesses started from a configured subprocess
 * node and copies their results into the parent document. doExecute picks the children still
 * waiting to be taken back and tests the configured rule (any, all or a formula). If the rule
 * holds, doRecover copies field values, detail-table rows and attachments from the in-scope child
 * documents into the main document and marks every picked child as taken back. When the rule
 * fails, execute parks the node on waitForSignal, and runOperation retries doExecute once a child
 * reports back. While doExecute runs, the current RecoverContext is held in a ThreadLocal that
 * getRunningRecoverContext exposes. The detailHandled flag links the attachment helpers to
 * doRecover.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IDocStatusModel;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.config.dict.SysDictAttachmentProperty;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.formula.exception.VarNotFoundException;
import com.selnotix.kmss.sys.formula.parser.IForumlaVarProvider;
import com.selnotix.kmss.sys.formula.provider.ModelVarProvider;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.ILbpmAuditNoteAccessService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.NoExecutionEnvironment;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.pvm.builder.CompositeElement;
import com.selnotix.kmss.sys.lbpmservice.node.subprocess.configuration.DetaileTableMapping;
import com.selnotix.kmss.sys.lbpmservice.node.subprocess.configuration.FieldNameTemp;
import com.selnotix.kmss.sys.lbpmservice.event.seriesprocess.configuration.Paramenter;
import com.selnotix.kmss.sys.lbpmservice.node.subprocess.configuration.RecoverNodeConfiguration;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNoteReader;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmAuditNoteService;
import com.selnotix.kmss.sys.metadata.dao.ISysMetadataDao;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendElementProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.exception.KmssUnExpectFieldException;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

public class RecoverSubProcessNodeBehaviour extends
        AbstractSubProcessNodeBehaviour {
    protected Logger logger = LoggerFactory
            .getLogger(RecoverSubProcessNodeBehaviour.class);

    /**
     * Reset to false at the start of each doRecover and set to true when
     * handleAttachment(subModel, mainModel, key) finishes copying without an exception; doRecover
     * reads it to skip its own detail-table attachment pass. It lives on the behaviour instance,
     * not on the RecoverContext.
     */
    private boolean detailHandled = false;

    /**
     * doExecute returns true only when children exist but the rule is not yet met; the node then
     * waits for a signal. A false result means the node already finished, either because nothing
     * was left to take back or because the recovery was done.
     */
    @Override
    public void execute(TaskExecutionContext context) throws Exception {
        if (doExecute(context)) {
            logger.debug("@@=======回收节点等待回收流程...=========");
            context.waitForSignal();
        }
    }

    /**
     * Returns true to mean "keep waiting" and false to mean "node finished". It is called from
     * execute and again from runOperation, so each call re-reads the configuration and re-selects
     * the children from the process instance.
     */
    @SuppressWarnings("unchecked")
    protected boolean doExecute(TaskExecutionContext context)
            throws Exception {
        // The node definition must be a RecoverSubProcessNode; its raw config content is parsed
        // again on every call.
        RecoverNodeConfiguration configuration = new RecoverNodeConfiguration(
                ((RecoverSubProcessNode) context.getNodeDefinition())
                        .getConfigContent());

        // 获得当前节点需回收的流程
        List<LbpmProcess> subs = findSubProcess(context, configuration);
        // With no child left at sub-status 0 for the configured node, a system audit note with the
        // empty-jump message is written, the finish hook runs and false is returned, so execute
        // does not wait.
        if (subs == null || subs.size() == 0) {
            logger.warn("@@=======回收子流程：无可回收的子流程!=====");
            saveAuditNote(context, new String[]{
                    "{0}-{1}%%sys-lbpmservice:lbpmProcess.processor.identity.system;sys-lbpmservice:lbpmOperations.fdOperType.processor.recover",
                    "sys-lbpmservice:lbpmNode.opInfo.subprocess.recover.empty.jump"});
            onNodeFinish(context);
            return false;
        }

        // The child documents are not loaded here; RecoverContext.getSubModels loads them on first
        // use.
        RecoverContext recoverContext = new RecoverContext(context,
                subs, configuration);

        try {
			// Set before isRecover so that formula rules and anything called during recovery can
			// reach the context through getRunningRecoverContext; the finally block clears it on
			// every exit, including the early return true and any exception.
			setRunningRecoverContext(recoverContext);
			// 判断是否满足节点执行条件
			if (!isRecover(recoverContext)) {
				// Returning from inside the try still runs the finally block, so the ThreadLocal
				// is cleared while the node waits.
				return true;
			}
			// The returned count is the number of child documents inside the configured variable
			// scope, which may be zero; it is appended after "%%" in the audit-note message below.
			int scopeRecoverSize = doRecover(context, recoverContext);
			saveAuditNote(context, new String[] {
					"{0}-{1}%%sys-lbpmservice:lbpmProcess.processor.identity.system;sys-lbpmservice:lbpmOperations.fdOperType.processor.recover",
					"sys-lbpmservice:lbpmNode.opInfo.subprocess.recover.process%%"
							+ scopeRecoverSize });
			// The finish hook runs only after the success audit note is written, and only on the
			// two finishing paths, never while waiting.
			onNodeFinish(context);
			logger.debug("@@=======回收节点成功回收流程!==========");
		} finally {
			removeRunningRecoverContext();
		}

		return false;
	}

    /**
     * Empty hook called whenever the node finishes, both when nothing was taken back and after a
     * successful recovery; subclasses can override it.
     */
    protected void onNodeFinish(TaskExecutionContext context) {
    }

    /**
     * Runs the normal operation first. When the temporary parameter
     * "doRecoverForSubProcessFinished" is the string "true" and the result status is "30",
     * recovery is tried again. If doExecute still needs to wait, EMPTYRESULT replaces the result;
     * otherwise the original result is kept because the node has just finished.
     */
    @Override
    protected ExecuteResult runOperation(TaskExecutionContext context,
                                         OperationParameters parameters) throws Exception {
        ExecuteResult result = super.runOperation(context, parameters);
        // The constant-first equals makes a missing temporary parameter count as false instead of
        // failing.
        if ("true".equals(context.getExecuteParameters().getTempParameters()
                .get("doRecoverForSubProcessFinished"))) {
            if (result != null &&
                    "30".equals(result.getStatus())) {
                // 仍需等待回收时返回空结果
                if (doExecute(context)) {
                    result = ExecuteResult.EMPTYRESULT;
                }
            }
        }
        return result;
    }

    // 根据字段名获取主文档字典
    @SuppressWarnings("unchecked")
    private SysDictCommonProperty getDictByPropertyName(IBaseModel mainModel,
                                                        String propertyName) throws Exception {
        // The dictionary cached on the model is used first, and the metadata parser is used only
        // when none is attached. The result is null when the property name is not in the map.
        SysDictModel sysDictModel = mainModel.getSysDictModel();
        if (sysDictModel == null) {
            sysDictModel = sysMetadataParser.getDictModel(mainModel);
        }
        Map<String, SysDictCommonProperty> map = sysDictModel.getPropertyMap();
        return map.get(propertyName);
    }

    // 获取名称的 firstName 或 subName
    private String getPropertyName(String fieldName, boolean type) {
        // Splits at the first dot: with type true, "fdTable.fdName" gives "fdTable"; with type
        // false, it gives "fdName". With no dot and type false, the whole name is returned because
        // substring(0) is taken.
        int index = fieldName.indexOf(".");
        String propertyName = "";
        if (type) {
            propertyName = fieldName.substring(0, index);
        } else {
            propertyName = fieldName.substring(index + 1);
        }
        return propertyName;
    }

    // 设置字段值
    @SuppressWarnings("unchecked")
    private void setFieldValue(List<Map<String, Object>> childTable,
                               Map<String, Object> row, FieldNameTemp fieldNameTemp,
                               boolean isAttach, IBaseModel subModel, IBaseModel mainModel) {
        // For one master detail row, every child row is scanned and the master row's match-key
        // value is compared with the child row's key value. On a match, the child's source column
        // value is written into the master row's target column. Because each match overwrites the
        // previous one, the last matching child row wins. Example: a master key of "A" and child
        // rows [{key "B", val 1}, {key "A", val 2}] leave 2 in the target column.
        Object masterField = row.get(fieldNameTemp.getMasterSubName());
        for (int j = 0; j < childTable.size(); j++) {
            Map<String, Object> childRow = childTable.get(j);
            Object childField = childRow.get(fieldNameTemp.getChildSubName());
            // Plain string keys are compared with equals; a master value that is null or not a
            // String never matches here.
            if (masterField instanceof String && masterField.equals(childField)) {
                row.put(fieldNameTemp.getMasterIdSuffix(),
                        childRow.get(fieldNameTemp.getSubPropertyName()));
                // For attachment columns, the copied value is an attachment key, so that key's
                // files are moved over from the child as well.
                if (isAttach) {
                    String key = (String) childRow.get(fieldNameTemp
                            .getSubPropertyName());
                    handleAttachment(subModel, mainModel, key);
                }
            }
            // Organisation values are stored as maps and are matched by the string form of their
            // "id" entry, not by the whole map.
            if (masterField instanceof Map && childField instanceof Map) {
                String masterOrgId = ((Map<String, Object>) masterField)
                        .get("id").toString();
                String childOrgId = ((Map<String, Object>) childField).get("id")
                        .toString();
                if (masterOrgId.equals(childOrgId)) {
                    row.put(fieldNameTemp.getMasterIdSuffix(),
                            childRow.get(fieldNameTemp.getSubPropertyName()));
                    if (isAttach) {
                        String key = (String) childRow.get(fieldNameTemp
                                .getSubPropertyName());
                        handleAttachment(subModel, mainModel, key);
                    }
                }
            }
        }
    }

    // 处理附件
    private void handleAttachment(IBaseModel subModel, IBaseModel mainModel,
                                  String key) {
        // A null or empty key means the row has no attachment, so nothing is deleted or copied and
        // detailHandled is left unchanged.
        if (StringUtil.isNull(key)) {
            return;
        }
        try {
            // The main document's attachments under the same key are deleted first, so that a
            // repeated recovery replaces them instead of adding duplicates.
            List<?> atts = sysAttMainCoreInnerService.findByModelKey(
                    ModelUtil.getModelClassName(mainModel), mainModel.getFdId(),
                    key);
            for (int i = 0; i < atts.size(); i++) {
                sysAttMainCoreInnerService.delete((IBaseModel) atts.get(i));
            }
            atts = sysAttMainCoreInnerService.findByModelKey(
                    ModelUtil.getModelClassName(subModel), subModel.getFdId(),
                    key);
            for (int i = 0; i < atts.size(); i++) {
                // Each child attachment is cloned by the service, re-pointed at the main
                // document's id and class name under the same key, and then saved with update.
                SysAttMain attMain = sysAttMainCoreInnerService
                        .clone((SysAttMain) atts.get(i));
                attMain.setFdModelId(mainModel.getFdId());
                attMain.setFdModelName(ModelUtil.getModelClassName(mainModel));
                sysAttMainCoreInnerService.update(attMain);
            }
            // Reached only when both loops finish; detailHandled then tells doRecover that
            // detail-table attachments are already handled.
            detailHandled = true;
            return;
        } catch (Exception ex) {

            // Failures are printed and swallowed, so the recovery continues and detailHandled
            // keeps its previous value.
            ex.printStackTrace();
        }
    }

    // 将子文档明细表字段映射到主文档明细表对应字段
    @SuppressWarnings("unchecked")
    private void detailTableFieldMapping(TaskExecutionContext context,
                                         RecoverContext recoverContext, List<IDocStatusModel> variableScopeModels,
                                         DetaileTableMapping detaileTableMapping) throws Exception {
        // One mapping copies values between a child detail table and a master detail table by
        // matching rows on a key column. For each parameter with a $column$ expression, the master
        // key column and target column are looked up in the master table's dictionary, the master
        // rows are walked, and for each in-scope child whose key column has the same type,
        // setFieldValue copies the matching values.
        List<Paramenter> paramenters = detaileTableMapping
                .getMappingParamenters();
        if (paramenters == null || paramenters.isEmpty()) {
            return;
        }
        for (Paramenter param : paramenters) {
            FieldNameTemp fieldNameTemp = new FieldNameTemp(
                    detaileTableMapping, param);
            String expression = param.getExpression().getValue();
            String fieldName = "";
            // Only expressions wrapped in "$...$" name a field; any other parameter is skipped.
            if (expression.startsWith("$") && expression.endsWith("$")) {
                fieldName = expression.substring(1, expression.length() - 1);
            } else {
                continue;
            }
            IBaseModel masterMainModel = recoverContext.getContext()
                    .getMainModel();
            SysDictCommonProperty masterProperty = getDictByPropertyName(
                    masterMainModel, fieldNameTemp.getMasterFirstName());

            // property is the master key column used for matching; masterField, below, is the
            // master column that receives the copied value.
            SysDictCommonProperty property = ((SysDictExtendSubTableProperty)
                    masterProperty).getElementDictExtendModel().getPropertyMap().get(fieldNameTemp.getMasterSubName());

            SysDictCommonProperty masterField = ((SysDictExtendSubTableProperty)
                    masterProperty).getElementDictExtendModel().getPropertyMap().get(fieldNameTemp.getMasterIdSuffix());

            boolean isDetaillAttach = false;
            // When the target column is not an ordinary field, it is looked for among the table's
            // attachment columns and, if found, stands in as a String property flagged as an
            // attachment, so its values are handled as attachment keys.
            if (masterField == null) {
                String mpp = fieldNameTemp.getMasterIdSuffix();
                List<SysDictAttachmentProperty> attList = ((SysDictExtendSubTableProperty)
                        masterProperty).getElementDictExtendModel().getAttachmentPropertyList();
                for (SysDictAttachmentProperty attachProperty : attList) {
                    if (attachProperty.getName().equals(mpp)) {
                        SysDictCommonProperty p = new SysDictCommonProperty();
                        p.setName(attachProperty.getName());
                        p.setType("String");
                        masterField = p;
                        isDetaillAttach = true;
                    }
                }
                // A target that is neither a field nor an attachment column leaves nothing to
                // write, so the parameter is skipped.
                if (masterField == null) {
                    continue;
                }
            }

            // Only String keys, organisation-person keys or attachment targets go on to row
            // matching; keys of any other type are left unmapped.
            if ("String".equals(property.getType())
                    || "com.selnotix.kmss.sys.organization.model.SysOrgPerson"
                    .equals(property.getType()) || isDetaillAttach) {
                if (!(masterProperty instanceof SysDictExtendSubTableProperty)) {
                    continue;
                }

                List<Map<String, Object>> masterTable = (List<Map<String, Object>>) sysMetadataParser
                        .getFieldValue(masterMainModel,
                                fieldNameTemp.getMasterFirstName(), false);

                for (int i = 0; i < masterTable.size(); i++) {
                    Map<String, Object> row = masterTable.get(i);

                    for (IBaseModel subModel : variableScopeModels) {
                        SysDictCommonProperty childDetailedProperty = getDictByPropertyName(
                                subModel, fieldNameTemp.getChildFirstName());

                        SysDictCommonProperty childproperty = ((SysDictExtendSubTableProperty)
                                childDetailedProperty).getElementDictExtendModel().getPropertyMap().get(fieldNameTemp
                                .getChildSubName());

                        // A child takes part only when its key column has exactly the same
                        // dictionary type as the master key column, so the comparison in
                        // setFieldValue works on like values.
                        if (property.getType().equals(childproperty.getType())) {
                            List<Map<String, Object>> childTable = (List<Map<String, Object>>) sysMetadataParser
                                    .getFieldValue(subModel,
                                            fieldNameTemp.getChildFirstName(),
                                            false);
                            setFieldValue(childTable, row, fieldNameTemp,
                                    isDetaillAttach, subModel, masterMainModel);
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only for parameters whose target type is "Attachment[]". The child's value, whether a
     * list or a single object, is flattened into strings, and each string is used as an attachment
     * key to move that key's files from the child to the main document. A null value moves
     * nothing.
     */
    @SuppressWarnings("unchecked")
    private void handleAttachment(Paramenter param, Object obj,
                                  IBaseModel subModel, IBaseModel mainModel) {
        String type = (param.getName().getType());
        if (!"Attachment[]".equals(type)) {
            return;
        }
        List<String> values = new ArrayList<String>();
        if (obj != null) {
            if (obj instanceof List) {
                List<?> objList = (List<?>) obj;
                for (Object objItem : objList) {
                    values.add(objItem.toString());
                }
            } else {
                values.add(obj.toString());
            }
        }
        for (int i = 0; i < values.size(); i++) {
            handleAttachment(subModel, mainModel, values.get(i));
        }
    }

    /**
     * Carries out one recovery. It selects the in-scope children and works out each parameter's
     * value, either read directly from the children or from the rule engine, writing it into the
     * main document under the configured detail-table rule. It then copies attachment parameters,
     * detail-table attachments when not already handled, and the detail-table mappings, saves the
     * extended data, and finally marks every picked child as taken back.
     */
    @SuppressWarnings("unchecked")
    private int doRecover(TaskExecutionContext context,
                          RecoverContext recoverContext) throws Exception {
        // Scope filtering is by the first character of each child document's status; see
        // getVariableScopeModels.
        List<IDocStatusModel> variableScopeModels = getVariableScopeModels(
                recoverContext.getSubModels(), recoverContext.getConfig());
        if (logger.isDebugEnabled()) {
            logger.debug("所在范围回收文档数为：" + variableScopeModels.size());
        }
        int scopeRecoverSize = variableScopeModels.size();

        // Cleared per recovery so that a previous run on the same behaviour instance cannot
        // suppress this run's detail-attachment pass.
        detailHandled = false;

        // When no child is in scope, no value or attachment is written, but the children are still
        // marked as taken back after this block.
        if (!variableScopeModels.isEmpty()) {
            IRuleProvider ruleProvider = getRuleProvider(context);
            RuleFact fact = getRuleFact(context);
            // The list provider and the list of in-scope documents are passed as rule parameters,
            // so a formula variable resolves across all children at once; the model name is
            // cleared to match.
            ListModelVarProvider vp = new ListModelVarProvider();
            fact.addParameter(vp);
            fact.addParameter(variableScopeModels);
            fact.setModelName(null);

            IBaseModel mainModel = recoverContext.getContext().getMainModel();
            for (Paramenter param : recoverContext.getConfig()
                    .getParamenters()) {
                String script = param.getExpression().getValue();
                fact.setScript(script);
                // When the script itself calls ".get(0)", the provider must return a list even for
                // a single child, otherwise that call would run on an unwrapped value.
                vp.setHasGet(fact.getScript().indexOf(".get(0)") != -1);
                Object value = null;
                List<Object> values = new ArrayList<Object>();
                for (IBaseModel subModel : variableScopeModels) {
                    // Direct reading only works for "$field$" expressions on organisation
                    // multi-value or attachment columns; any other expression yields null here and
                    // falls back to the rule engine below.
                    Object obj = getFieldExpressionValue(subModel, script);
                    // Attachment-typed parameters move their files per child here, before the
                    // values are merged.
                    handleAttachment(param, obj, subModel, mainModel);
                    if (obj != null) {
                        if (obj instanceof List) {
                            List<?> objList = (List<?>) obj;
                            for (Object objItem : objList) {
                                values.add(objItem);
                            }
                        } else {
                            values.add(obj);
                        }
                    }
                }
                // Values from all children are merged into one flat list; a single item is
                // unwrapped. Example: child A gives ["x","y"] and child B gives "z", so the value
                // is ["x","y","z"]; one child giving only "x" makes the value "x".
                if (!values.isEmpty()) {
                    if (values.size() == 1) {
                        value = values.get(0);
                    } else {
                        value = values;
                    }
                }
                // The formula is evaluated only when direct reading produced nothing, which
                // includes fields that exist but are empty.
                if (value == null) {
                    value = ruleProvider.executeRules(fact);
                }

                if (logger.isDebugEnabled()) {
                    logger.debug("回收参数为：name-text = "
                            + param.getName().getText() + ", name-value = "
                            + param.getName().getValue() + ", value = "
                            + value);
                }
                // isUpdate标记是否有修改的明细表数据,如果有那么就进行保存操作
                boolean isUpdate = false;
                // A dotted target names a detail-table column as "table.column"; an undotted one
                // is a main-document field written directly at the end of the loop.
                String fieldName = param.getName().getValue();
                int index = fieldName.indexOf('.');
                if (index > -1) {
                    //逐行替换
                    if (recoverContext.getConfig().getRecoverParamSetValueRule() == RecoverNodeConfiguration.RecoverParamSetValueRule.REPLACE) {
                        String firstPropertyName = fieldName.substring(0, index);
                        String subPropertyName = fieldName.substring(index + 1);
                        IExtendDataModel dataModel = (IExtendDataModel) mainModel;
                        // The rows come straight from the main document's extended model data, so
                        // the removals below change the stored table itself; the main document
                        // must be an IExtendDataModel.
                        List<Map<String, Object>> parentValue = (List<Map<String, Object>>) dataModel.getExtendDataModelInfo().getModelData().get(firstPropertyName);
                        int sizeOfValue = 0;
                        //计算回收结果的数量
                        if (value instanceof List) {
                            List<?> vs = (List<?>) value;
                            sizeOfValue = vs.size();
                        } else if (value instanceof Object[]) {
                            Object[] vs = (Object[]) value;
                            sizeOfValue = vs.length;
                        } else if (value instanceof Object) {
                            sizeOfValue = 1;
                        }
                        // Example: 2 rows and 3 values clears the column in both rows and removes
                        // none; 5 rows and 3 values clears rows 0 to 2, and the iterator removes
                        // rows 3 and 4.
                        if (parentValue.size() <= sizeOfValue) {
                            for (int vIndex = 0; vIndex < parentValue.size(); vIndex++) {
                                Map<String, Object> row = parentValue.get(vIndex);
                                row.remove(subPropertyName);
                            }
                        } else {
                            for (int vIndex = 0; vIndex < sizeOfValue; vIndex++) {
                                Map<String, Object> row = parentValue.get(vIndex);
                                row.remove(subPropertyName);
                            }
                            Iterator<Map<String, Object>> it = parentValue.iterator();
                            int i = 0;
                            while (it.hasNext()) {
                                it.next();
                                if (i >= sizeOfValue) {
                                    it.remove();
                                }
                                i++;
                            }
                        }
                        sysMetadataParser.setFieldValue(mainModel,
                                fieldName, value);
                        // Rows that setFieldValue added without an id receive a generated fdId.
                        checkDetailTableId(mainModel, fieldName);
                    } else {
                        // 如果回收的返回值是一个List并且多于1个，则需要考虑回收多实例节点的情况
                        if (variableScopeModels.size() > 1 && (value instanceof List)) {
                            // 附件字段不按顺序回填
                            String type = (param.getName().getType());
                            if (!"Attachment[]".equals(type)) {
                                List sValue = (List) value;
                                List oValue = (List) sysMetadataParser
                                        .getFieldValue(mainModel, fieldName, false);

                                // 回收多实例节点的情况下，需要从流程变量中拿前一个节点执行的顺序值确定从哪里开始回收
                                for (int i = 0; i < variableScopeModels.size(); i++) {
                                    // The process parameter "SPInx_<subprocess node>_<child
                                    // document id>" holds the detail-row index that the child was
                                    // started from.
                                    String sIndex = context
                                            .getProcessParameters()
                                            .getInstanceParamValue(
                                                    context.getProcessInstance(),
                                                    "SPInx_"
                                                            + recoverContext
                                                            .getConfig()
                                                            .getSubProcessNode()
                                                            + "_"
                                                            + variableScopeModels
                                                            .get(i).getFdId());
                                    // Children without a stored index are skipped. sValue.get(i)
                                    // is paired with the i-th child, which lines up when each
                                    // child contributes one item. Example: indexes 2 and 0 with
                                    // values ["a","b"] put "a" in row 2 and "b" in row 0; each
                                    // index must be below the row count.
                                    if (StringUtil.isNotNull(sIndex)) {
                                        int parseInt = Integer.parseInt(sIndex);
                                        isUpdate = true;
                                        oValue.set(parseInt, sValue.get(i));
                                    }
                                }
                                if (isUpdate) {
                                    sysMetadataParser.setFieldValue(mainModel,
                                            fieldName, oValue);
                                    //为回收后的明细表数据加上id
                                    checkDetailTableId(mainModel, fieldName);
                                }
                            }
                        } else if (variableScopeModels.size() == 1) {
                            // 附件字段不按顺序回填
                            String type = (param.getName().getType());
                            if (!"Attachment[]".equals(type)) {
                                // 这里取到原明细表的值
                                List oValue = (List) sysMetadataParser
                                        .getFieldValue(mainModel, fieldName, false);
                                String sIndex = context
                                        .getProcessParameters()
                                        .getInstanceParamValue(
                                                context.getProcessInstance(),
                                                "SPInx_"
                                                        + recoverContext.getConfig()
                                                        .getSubProcessNode()
                                                        + "_"
                                                        + variableScopeModels.get(0)
                                                        .getFdId());

                                if (StringUtil.isNotNull(sIndex)) {
                                    int parseInt = Integer.parseInt(sIndex);
                                    isUpdate = true;
                                    oValue.set(parseInt, value);
                                    sysMetadataParser.setFieldValue(mainModel,
                                            fieldName, oValue);
                                    //为回收后的明细表数据加上id
                                    checkDetailTableId(mainModel, fieldName);
                                }
                            }
                        }

                        // When no child had a stored index, or the value was not positional, the
                        // whole value is written to the column as in a plain assignment.
                        if (!isUpdate) {
                            sysMetadataParser.setFieldValue(mainModel,
                                    fieldName, value);
                            //为回收后的明细表数据加上id
                            checkDetailTableId(mainModel, fieldName);
                        }
                    }
                } else {
                    sysMetadataParser.setFieldValue(mainModel, fieldName,
                            value);
                    //为回收后的明细表数据加上id
                    checkDetailTableId(mainModel, fieldName);
                }
            }

            // 处理回收参数附件
            for (Paramenter param : recoverContext.getConfig()
                    .getAttachmentParamenters()) {
                String newKey = param.getName().getValue();
                String key = param.getExpression().getValue();
                for (Iterator<IDocStatusModel> it = variableScopeModels
                        .iterator(); it.hasNext(); ) {
                    IDocStatusModel variableScopeModel = it.next();
                    List<?> atts = sysAttMainCoreInnerService
                            .findByModelKey(ModelUtil
                                    .getModelClassName(variableScopeModel),
                                    variableScopeModel.getFdId(), key);
                    for (int i = 0; i < atts.size(); i++) {
                        SysAttMain attMain = sysAttMainCoreInnerService
                                .clone((SysAttMain) atts.get(i));
                        attMain.setFdModelId(mainModel.getFdId());
                        attMain.setFdModelName(ModelUtil
                                .getModelClassName(mainModel));
                        attMain.setFdKey(newKey);
                        sysAttMainCoreInnerService.update(attMain);
                    }
                }
            }

            // 处理回收明细表附件
            if (!detailHandled) {
                for (Paramenter param : recoverContext.getConfig()
                        .getAttachmentParamenters4DetailAttachment()) {
                    String newKey = param.getName().getValue();
                    String key = param.getExpression().getValue();
                    if (newKey.indexOf(".") != -1) {
                        // Reading the main document's column also gives empty attachment cells a
                        // generated "uid_" key, so every row has a key to store files under.
                        Object value = getFieldExpressionValue(
                                context.getMainModel(),
                                "$" + newKey + "$");
                        if (value instanceof List) {
                            List list = (List) value;
                            // With one master row per in-scope child, the n-th row's key receives
                            // the n-th child's files, after the main document's files under that
                            // key are deleted.
                            if (list.size() == variableScopeModels.size()) {
                                int n = 0;
                                for (Iterator<IDocStatusModel> it = variableScopeModels
                                        .iterator(); it.hasNext(); ) {
                                    IDocStatusModel variableScopeModel = it
                                            .next();
                                    String attKey = (String) list.get(n++);
                                    List<?> atts = sysAttMainCoreInnerService
                                            .findByModelKey(
                                                    ModelUtil
                                                            .getModelClassName(mainModel),
                                                    mainModel.getFdId(),
                                                    attKey);
                                    for (int i = 0; i < atts.size(); i++) {
                                        sysAttMainCoreInnerService
                                                .delete((IBaseModel) atts
                                                        .get(i));
                                    }

                                    atts = sysAttMainCoreInnerService
                                            .findByModelKey(
                                                    ModelUtil
                                                            .getModelClassName(variableScopeModel),
                                                    variableScopeModel
                                                            .getFdId(), key);
                                    for (int i = 0; i < atts.size(); i++) {
                                        SysAttMain attMain = sysAttMainCoreInnerService
                                                .clone((SysAttMain) atts
                                                        .get(i));
                                        attMain.setFdModelId(mainModel
                                                .getFdId());
                                        attMain.setFdModelName(ModelUtil
                                                .getModelClassName(mainModel));
                                        attMain.setFdKey(attKey);
                                        sysAttMainCoreInnerService
                                                .update(attMain);
                                    }
                                }
                            } else {
                                // Otherwise, the list of keys is lined up against all children
                                // whose status starts with '0' or '3' and above, regardless of
                                // scope. Extra generated keys are added so that each such child
                                // has one; for example, 3 such children and 1 key means 2 keys are
                                // added, and the extended list is written back.
                                List<IDocStatusModel> all = new ArrayList<IDocStatusModel>();
                                for (IDocStatusModel model : recoverContext
                                        .getSubModels()) {
                                    if (model.getDocStatus().charAt(0) == '0'
                                            || model.getDocStatus().charAt(0) >= '3') {
                                        all.add(model);
                                    }
                                }

                                int n = 0;
                                if (list.size() < all.size()) {
                                    for (int i = list.size(); i < all.size(); i++) {
                                        list.add(IDGenerator.generateID());
                                    }
                                    sysMetadataParser.setFieldValue(
                                            context.getMainModel(),
                                            newKey,
                                            list);
                                }

                                for (Iterator<IDocStatusModel> it = all
                                        .iterator(); it.hasNext(); ) {
                                    IDocStatusModel variableScopeModel = it
                                            .next();
                                    // n advances before the scope checks, so a skipped child still
                                    // uses up its row key and the later children keep their
                                    // positions.
                                    String attKey = (String) list.get(n++);
                                    // These two checks put the configured scope back in force:
                                    // PASS_ALL skips children with status '0', and DISCARD_ALL
                                    // skips those at '3' or above.
                                    if (recoverContext.getConfig()
                                            .getVariableScope() == RecoverNodeConfiguration.VariableScope.PASS_ALL
                                            && variableScopeModel
                                            .getDocStatus().charAt(0) == '0') {
                                        continue;
                                    }
                                    if (recoverContext
                                            .getConfig()
                                            .getVariableScope() == RecoverNodeConfiguration.VariableScope.DISCARD_ALL
                                            && variableScopeModel
                                            .getDocStatus().charAt(0) >= '3') {
                                        continue;
                                    }
                                    List<?> atts = sysAttMainCoreInnerService
                                            .findByModelKey(
                                                    ModelUtil
                                                            .getModelClassName(mainModel),
                                                    mainModel.getFdId(),
                                                    attKey);
                                    for (int i = 0; i < atts.size(); i++) {
                                        sysAttMainCoreInnerService
                                                .delete((IBaseModel) atts
                                                        .get(i));
                                    }

                                    atts = sysAttMainCoreInnerService
                                            .findByModelKey(
                                                    ModelUtil
                                                            .getModelClassName(variableScopeModel),
                                                    variableScopeModel
                                                            .getFdId(), key);
                                    for (int i = 0; i < atts.size(); i++) {
                                        SysAttMain attMain = sysAttMainCoreInnerService
                                                .clone((SysAttMain) atts
                                                        .get(i));
                                        attMain.setFdModelId(mainModel
                                                .getFdId());
                                        attMain.setFdModelName(ModelUtil
                                                .getModelClassName(mainModel));
                                        attMain.setFdKey(attKey);
                                        sysAttMainCoreInnerService
                                                .update(attMain);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // 将子文档明细表字段映射到主文档明细表对应字段
            List<DetaileTableMapping> detaileTableMappings = recoverContext
                    .getConfig().getDetaileTableMappings();
            // Detail-table mappings run last, after values and attachments, so their row matching
            // sees the values just recovered.
            if (detaileTableMappings != null && !detaileTableMappings.isEmpty()) {
                for (DetaileTableMapping detaileTableMapping : detaileTableMappings) {
                    detailTableFieldMapping(context, recoverContext,
                            variableScopeModels, detaileTableMapping);
                }
            }
            // The changed extended data is saved into the model and then persisted through the
            // DAO; a main document that is not an IExtendDataModel skips this step.
            if (mainModel instanceof IExtendDataModel) {
                IExtendDataModel dataModel = (IExtendDataModel) mainModel;
                dataModel.getExtendDataModelInfo().saveModelData();
                sysMetadataDao.update(dataModel);
            }
        }

        // Every picked child, including those outside the scope, is set to sub-status 2 and then
        // saved. findSubProcess only takes sub-status 0, so the child is not picked again.
        for (LbpmProcess sub : recoverContext.getSubs()) {
            sub.setFdSubStatus(2); // 已经回收
            recoverSubProcessNote(context, sub);
            accessManager.update(sub);
        }
        return scopeRecoverSize;
    }//doRecover

    // 对子流程的审批记录、处理人身份 进行回收
    @SuppressWarnings("unused")
    private void recoverSubProcessNote(TaskExecutionContext context, LbpmProcess subProcess) throws Exception {
        // Does nothing unless the node enables note recovery. Otherwise it loads the child's
        // process definition and its audit notes, keeps the notes from the configured node ids,
        // adds one heading note for this node to the parent process, and copies each kept note
        // under that heading's execution id, marked as a recovered note.
        RecoverSubProcessNode recoverSubProcessNode =(RecoverSubProcessNode)context.getNodeDefinition();

        if(!recoverSubProcessNode.isRecoverSubProcessNote()){
            return;
        }

        LbpmProcess lbpmProcess = context.getProcessInstance();
        ILbpmAuditNoteService auditNoteService = (ILbpmAuditNoteService)SpringBeanUtil.getBean("lbpmAuditNoteService");
        ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil.getBean("lbpmProcessExecuteService");
        ProcessInstanceInfo load = processExecuteService.load(subProcess);

        Boolean isLangSupportEnabled = NodeInstanceUtils.isLangSuportEnabled();

        //查询子流程下的所有处理记录
        List<LbpmAuditNote> lbpmAuditNotes = auditNoteService.findAllByProcessId(subProcess.getFdId());

        // Node ids are separated by ";". With none configured, no child note passes the filter and
        // only the heading note is written.
        String[] recoverNoteNodeIds = (recoverSubProcessNode.getRecoverSubNoteNodeIds() == null ? new String[]{} : recoverSubProcessNode.getRecoverSubNoteNodeIds().split(";"));
        List<String> recoverList = Arrays.asList(recoverNoteNodeIds);
        List<NodeDefinition> nodeDefinitions = load.getProcessDefinitionInfo().getDefinition().getNodes();
        List<String> recoverNoteNodeIdList = new ArrayList<>();
        for (String node : recoverList) {
            // 新多实例节点
            if (node.contains("-")) {
                String[] nodes = node.split("-");
                String nodeId = nodeDefinitions.stream().filter(nodeDefinition -> nodes[0].equals(nodeDefinition.getGroupNodeId()) && nodes[1].equals(nodeDefinition.getSourceSubId()))
                        .map(CompositeElement::getId).findFirst().orElse(node);
                recoverNoteNodeIdList.add(nodeId);
            } else {
                recoverNoteNodeIdList.add(node);
            }
        }

        lbpmAuditNotes = lbpmAuditNotes.stream().filter(s-> recoverNoteNodeIdList.contains(s.getFdFactNodeId())).collect(Collectors.toList());

        // 解析recoverSubDisplayId里的代码，如果解析出子流程分组名，并将其作为 回收子流程审批记录 的节点名
        String recoverSubDisplayName = recoverSubProcessNode.getRecoverSubDisplayName();
        // A configured display formula, evaluated against the child document, overrides the static
        // display name.
        if(StringUtil.isNotNull(recoverSubProcessNode.getRecoverSubDisplayId())){
            recoverSubDisplayName = this.parseRule(context, subProcess, recoverSubProcessNode.getRecoverSubDisplayId());
        }
        ILbpmAuditNoteAccessService lbpmAuditNoteAccessService = context.getServiceManager().getLbpmAuditNoteAccessService();

        String actName = "{0}-{1}%%sys-lbpm-engine:lbpmProcess.processor.identity.system;sys-lbpmservice-node-subprocess:FlowChartObject.Lang.Node.recoverNote";

        final ISysOrgElementService ese = (ISysOrgElementService)SpringBeanUtil.getBean("sysOrgElementService");
        // This fixed organisation element is later added as a reader on each copied note's
        // context.
        SysOrgElement orgElement = (SysOrgElement) ese.findByPrimaryKey("1183b0b84ee4f581bba001c47a78b39d");

        // The heading note is created through the access service and then moved onto the parent
        // process and this node, with no workitem or node id and a new execution id that the
        // copied notes will share.
        LbpmAuditNote recoverAuditNote = (LbpmAuditNote) lbpmAuditNoteAccessService
                .add(new AuditNoteContext(context, "recoverNote",
                        actName, "", ""));
        recoverAuditNote.setFdProcess(lbpmProcess);
        recoverAuditNote.setFdFactNodeId(recoverSubProcessNode.getId());
        recoverAuditNote.setFdWorkitemId(null);
        recoverAuditNote.setFdNodeId(null);
        recoverAuditNote.setFdExecutionId(IDGenerator.generateID());
        recoverAuditNote.setFdFactNodeName(recoverSubDisplayName);

        recoverAuditNote.setFdParentExecutionId(IDGenerator.generateID());

        if (isLangSupportEnabled) {
            //一些语言初始化
            resetRecoverLangs(recoverAuditNote, recoverSubDisplayName);
        }

        // 清除可查看人员
        List<LbpmAuditNoteReader> readerList = recoverAuditNote.getReaderList();
        // The heading note's reader list is emptied before it is saved.
        readerList.clear();
        auditNoteService.update(recoverAuditNote);


        for (LbpmAuditNote auditNote : lbpmAuditNotes) {
            // Each copy is first created through the access service so that it gets its own id,
            // then every property is copied from the source note.
            AuditNoteContext noteContext = new AuditNoteContext(context, null, auditNote.getFdActionName(), auditNote.getFdActionInfo(), auditNote.getFdAuditNote());
            List<SysOrgElement> sysOrgElementList = new ArrayList<>();
            sysOrgElementList.add(orgElement);
            noteContext.getReaders().addAll(sysOrgElementList);

            //对子流程的审批记录 进行回收,由子流程的审批记录 添加新纪录组成
            LbpmAuditNote lbpmAuditNote = (LbpmAuditNote) lbpmAuditNoteAccessService.add(noteContext);
            //重置id
            String fdId = lbpmAuditNote.getFdId();
            // copyProperties also copies the source's fdId, so the new id is saved before the copy
            // and put back after it; otherwise the update would target the child's note.
            BeanUtils.copyProperties(auditNote, lbpmAuditNote);
            lbpmAuditNote.setFdId(fdId);

            lbpmAuditNote.setFdProcess(lbpmProcess);
            lbpmAuditNote.setFdFactNodeId(recoverSubProcessNode.getId());
            lbpmAuditNote.setFdWorkitemId(null);
            // By default, the copy hangs under the heading note's execution id, with the creation
            // time reset to now.
            lbpmAuditNote.setFdExecutionId(recoverAuditNote.getFdExecutionId());
            lbpmAuditNote.setFdParentExecutionId(recoverAuditNote.getFdExecutionId());
            lbpmAuditNote.setFdCreateTime(new Date());
            // Concurrent-branch notes keep their own execution id, and notes with a parent
            // execution keep both ids, so their branch structure carries over from the child
            // process.
            if ("_concurrent_branch".equals(auditNote.getFdActionKey())) {
                lbpmAuditNote.setFdExecutionId(auditNote.getFdExecutionId());
            } else if (StringUtil.isNotNull(auditNote.getFdParentExecutionId())) {
                lbpmAuditNote.setFdExecutionId(auditNote.getFdExecutionId());
                lbpmAuditNote.setFdParentExecutionId(auditNote.getFdParentExecutionId());
            }
            // 清除可查看人员
            lbpmAuditNote.setReaderList(new ArrayList<>());
            lbpmAuditNote.setRtReaderList(new ArrayList<>());

            // 标记为回收的审批记录
            JSONObject extInfo = null;
            // Any existing extension JSON from the source note is kept and extended; a missing one
            // starts as an empty object.
            if (StringUtil.isNotNull(auditNote.getFdExtInfo())) {
                extInfo = JSONObject.fromObject(auditNote.getFdExtInfo());
            } else {//初始化
                extInfo = new JSONObject();
            }
            // put replaces any existing "isRecoverNote" value.
            extInfo.put("isRecoverNote", "true");
            lbpmAuditNote.setFdExtInfo(extInfo.toString());
            auditNoteService.update(lbpmAuditNote);
        }
    }


    /**
     * When fdLangs holds a JSON array (not empty and not the literal text "null"), every entry's
     * "value" is set to the display name, so each language shows the same node name.
     */
    protected void resetRecoverLangs(LbpmAuditNote auditNote,String displayName) {
        String langs = auditNote.getFdLangs();
        if (StringUtil.isNotNull(langs) && !"null".equals(langs)) {
            NodeInstanceUtils.getUserLangKey();
            JSONArray array = JSONArray.fromObject(langs);
            for (int i = 0; i < array.size(); i++) {
                JSONObject jo = array.getJSONObject(i);
                jo.put("value", displayName);
            }
            auditNote.setFdLangs(array.toString());
            return;
        }
    }

    /**
     * 解析子流程分组名公式
     */
    protected String parseRule(TaskExecutionContext context, LbpmProcess lbpmProcess,
                               String script) {
        //根据流程对应的文档重新构建执行环境
        IBaseModel model = context.getServiceManager().getMainModelPerstenceService()
                .findByPrimaryKey(lbpmProcess.getFdModelId(), lbpmProcess.getFdModelName(), true);
        // The display formula is evaluated against the child's own document, loaded by its model
        // id and class, in an environment without an execution. LbpmFunction formulas are allowed,
        // and the result is requested as a String.
        IRuleProvider ruleProvider = context.getServiceManager().getRuleService()
                .getRuleProvider(new NoExecutionEnvironment(model));

        // 支持计算公式
        ruleProvider.addRuleParser(LbpmFunction.class.getName());

        RuleFact fact = new RuleFact(model);
        fact.setScript(script);
        fact.setReturnType("String");
        // If evaluation throws, the error is logged and this fixed fallback text is returned, so
        // recovery is not stopped by a bad formula.
        String recoverSubDisplayName = "未解析到子流程分组名";
        try {
            recoverSubDisplayName = (String) ruleProvider.executeRules(fact);
        }catch (Exception e){
            logger.error("公式解析出错",e);
        }
        return recoverSubDisplayName;
    }

    /**
     * The first two entries of the array become the action text and the info text of a new audit
     * note for the current task.
     */
    private void saveAuditNote(TaskExecutionContext context,
                               String[] ni) throws Exception {
        AuditNoteContext auditNoteContext = new AuditNoteContext(context,
                ni[0], ni[1]);
        context.getServiceManager().getLbpmAuditNoteAccessService()
                .add(auditNoteContext);
    }

    /**
     * Filters by the first character of each document's status and keeps the original order.
     * PASS_ALL keeps '3' and above, DISCARD_ALL keeps '0', and any other scope keeps both.
     * Example: statuses "00", "20" and "30" give "30" under PASS_ALL, "00" under DISCARD_ALL and
     * "00","30" otherwise; "20" is never kept.
     */
    private List<IDocStatusModel> getVariableScopeModels(
            List<IDocStatusModel> subModels,
            RecoverNodeConfiguration configuration) {
        List<IDocStatusModel> vsm = new ArrayList<IDocStatusModel>();
        switch (configuration.getVariableScope()) {
            case PASS_ALL:
                for (IDocStatusModel model : subModels) {
                    // The comparison is by character code, so any first character from '3' upward
                    // counts.
                    if (model.getDocStatus().charAt(0) >= '3') {
                        vsm.add(model);
                    }
                }
                break;
            case DISCARD_ALL:
                for (IDocStatusModel model : subModels) {
                    if (model.getDocStatus().charAt(0) == '0') {
                        vsm.add(model);
                    }
                }
                break;
            default:
                for (IDocStatusModel model : subModels) {
                    if (model.getDocStatus().charAt(0) == '0'
                            || model.getDocStatus().charAt(0) >= '3') {
                        vsm.add(model);
                    }
                }
                break;
        }
        return vsm;
    }

    @SuppressWarnings("unchecked")
    private void checkDetailTableId(IBaseModel model, String fieldName) throws KmssUnExpectFieldException, Exception {
        int index = fieldName.indexOf('.');
        if (fieldName.indexOf('.') > -1) {
            String firstPropertyName = fieldName.substring(0, index);
            SysDictCommonProperty property = model.getSysDictModel().getPropertyMap().get(firstPropertyName);
            if (property instanceof SysDictExtendSubTableProperty) {

                Object subTable = sysMetadataParser.getFieldValue(
                        model, firstPropertyName, false);

                if (subTable != null && (subTable instanceof List)) {
                    List<?> subList = (List<?>) subTable;
                    for (int i = 0; i < subList.size(); i++) {
                        Map<String, Object> row = (Map<String, Object>) subList
                                .get(i);
                        Object fdId = row.get("fdId");
                        if (fdId == null) {
                            row.put("fdId", IDGenerator.generateID());
                        }
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Object getFieldExpressionValue(IBaseModel model, String expression) {
        String fieldName = null;
        if (expression.startsWith("$") && expression.endsWith("$")) {
            fieldName = expression.substring(1, expression.length() - 1);
        } else {
            return null;
        }
        try {
            SysDictModel dictModel = sysMetadataParser.getDictModel(model);
            if (dictModel == null) {
                return null;
            }
            if (fieldName.indexOf('.') > -1) {
                // 是明细表字段
                int index = fieldName.indexOf(".");
                String firstPropertyName = fieldName.substring(0, index);
                String subPropertyName = fieldName.substring(index + 1);

                SysDictCommonProperty commonProperty = dictModel
                        .getPropertyMap().get(firstPropertyName);
                if (!(commonProperty instanceof SysDictExtendSubTableProperty)) {
                    return null;
                }
                Object o = ((SysDictExtendSubTableProperty) commonProperty)
                        .getElementDictExtendModel().getPropertyMap().get(subPropertyName);

                boolean isDetailAttch = false;
                // As in detailTableFieldMapping, a column found only among the attachment columns
                // stands in as a String element and is flagged as an attachment.
                if (o == null) {
                    List<SysDictAttachmentProperty> attList = ((SysDictExtendSubTableProperty)
                            commonProperty).getElementDictExtendModel().getAttachmentPropertyList();
                    for (SysDictAttachmentProperty attachProperty : attList) {
                        if (attachProperty.getName().equals(subPropertyName)) {
                            isDetailAttch = true;
                            SysDictExtendElementProperty p = new SysDictExtendElementProperty();
                            p.setName(attachProperty.getName());
                            p.setType("String");
                            o = p;
                        }
                    }
                }

                if (!(o instanceof SysDictExtendElementProperty)) {
                    return null;
                }

                SysDictExtendElementProperty elementProperty = (SysDictExtendElementProperty) o;
                // Organisation types are recognised by their package prefix and count only when a
                // multi-value separator is set.
                if ((elementProperty.getType().contains("com.selnotix.kmss.sys.organization.model")
                        && StringUtil.isNotNull(elementProperty.getMutiValueSplit())) || isDetailAttch) {

                    Object subTable = sysMetadataParser.getFieldValue(
                            model, firstPropertyName, false);
                    if (subTable != null && (subTable instanceof List)) {

                        List<?> subList = (List<?>) subTable;
                        List<Object> vs = new ArrayList<Object>();
                        for (int i = 0; i < subList.size(); i++) {
                            Map<String, Object> row = (Map<String, Object>) subList
                                    .get(i);
                            Object obj = row.get(subPropertyName);
                            // An empty attachment cell gets a new "uid_" key written into the row
                            // itself, changing the model's data so that files can later be stored
                            // under that key.
                            if(isDetailAttch){
                                if(obj == null ||"".equals(obj)){
                                    obj = "uid_"+ IDGenerator
                                            .generateID();
                                    row.put(subPropertyName,obj);
                                }
                            }
                            if (obj != null) {
                                vs.add(obj);
                            }
                        }
                        // An empty result list becomes null, so the caller falls back to the
                        // formula.
                        if (!vs.isEmpty()) {
                            return vs;
                        }
                    }
                }
            } else {
                SysDictCommonProperty commonProperty = dictModel
                        .getPropertyMap().get(fieldName);
                if (!(commonProperty instanceof SysDictExtendElementProperty)) {
                    return null;
                }
                SysDictExtendElementProperty elementProperty = (SysDictExtendElementProperty) commonProperty;
                if (!(elementProperty.getType().contains("com.selnotix.kmss.sys.organization.model")
                        && StringUtil.isNotNull(elementProperty.getMutiValueSplit()))
                        || !(model instanceof IExtendDataModel)) {
                    return null;
                }
                Map<String, Object> m_data = ((IExtendDataModel) model)
                        .getExtendDataModelInfo().getModelData();
                return m_data.get(fieldName);
            }
        } catch (Exception e) {
            logger.error("根据变量id获取表单数据时出错！");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Counts the children whose process status is "30" or "00". ANY needs at least one, ALL or no
     * type needs all of them, and FORMULA evaluates the rule script over every child document, not
     * only the in-scope ones. Example: statuses "30", "20" and "00" give a count of 2, so ANY
     * passes and ALL waits.
     */
    private boolean isRecover(RecoverContext recoverContext)
            throws Exception {
        int count = 0;
        int size = recoverContext.getSubs().size();
        for (LbpmProcess sub : recoverContext.getSubs()) {
            if ("30".equals(sub.getFdStatus()) || "00".equals(sub.getFdStatus())) {
                count++;
            }
        }
        RecoverNodeConfiguration.RecoverRule rule = recoverContext.getConfig().getRecoverRule();
        switch (rule.getType()) {
            case ANY:
                if (count > 0) {
                    return true;
                } else {
                    return false;
                }
            case FORMULA:
                IRuleProvider provider = this.getRuleProvider(recoverContext
                        .getContext());
                RuleFact fact = getRuleFact(recoverContext.getContext());
                fact.addParameter(new ListModelVarProvider());
                fact.addParameter(recoverContext.getSubModels());
                fact.setModelName(null);
                fact.setScript(rule.getExpression().getValue());
                // The formula must return a Boolean; the list provider is created fresh with
                // hasGet false, so single values are unwrapped.
                return (Boolean) provider.executeRules(fact);
            case ALL:
            default:
                if (count == size) {
                    return true;
                } else {
                    return false;
                }
        }
    }

    /**
     * Picks the children of the current process started from the configured subprocess node that
     * are still at sub-status 0; doRecover moves them to 2.
     */
    private List<LbpmProcess> findSubProcess(TaskExecutionContext context,
                                             RecoverNodeConfiguration config) {
        List<LbpmProcess> subs = new ArrayList<LbpmProcess>();
        if (logger.isDebugEnabled()) {
            logger.debug("@主流程子流程数为：" + context.getProcessInstance().getFdChildren().size());
        }
        for (LbpmProcess sub : context.getProcessInstance().getFdChildren()) {
            if (config.getSubProcessNode().equals(sub.getFdParentNodeId())
                    && sub.getFdSubStatus() == 0) {
                subs.add(sub);
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("@当前节点可回收子流程数：" + subs.size());
        }
        return subs;
    }

    /**
     * Resolves a formula variable across several documents by asking ModelVarProvider for each one
     * and merging the answers into one list.
     */
    static class ListModelVarProvider implements IForumlaVarProvider {
        private final ModelVarProvider modelVarProvider = new ModelVarProvider();
        /**
         * Set per parameter by doRecover; it stays false in isRecover, where a one-element list is
         * unwrapped.
         */
        private boolean hasGet = false;
        public void setHasGet(boolean hasGet){
        	this.hasGet=hasGet;
        }
        @SuppressWarnings("unchecked")
        @Override
        public Object getValue(Object contextData, String varName)
                throws Exception, VarNotFoundException {
            // With hasGet false and exactly one item, the item itself is returned; otherwise, the
            // whole list, so ".get(0)" in a script still works.
            List list = (List) getPrivateValue(contextData, varName);
            if(!hasGet && list.size()==1){
            	return list.get(0);
            }else{
            	return list;
            }
        }

        @SuppressWarnings("unchecked")
        private Object getPrivateValue(Object contextData, String varName) throws Exception,
                VarNotFoundException {
            // Collections and object arrays are walked item by item; any other value, null
            // included, is wrapped in a one-element list.
            if (contextData instanceof Collection) {
                return getListValue((Collection<?>) contextData, varName);
            } else if (contextData != null && contextData.getClass().isArray()) {
                return getListValue(Arrays.asList((Object[]) contextData), varName);
            } else {
                ArrayList<Object> list = new ArrayList<Object>();
                list.add(contextData);
                return getListValue(list, varName);
            }
        }

        private Collection<Object> getListValue(Collection<?> collection,
                                                String varName) throws VarNotFoundException, Exception {
            // Collection answers are flattened: document A giving "x" and document B giving
            // ["y","z"] yield ["x","y","z"].
            List<Object> list = new ArrayList<Object>(collection.size());
            for (Object data : collection) {
                Object docValue = modelVarProvider.getValue(data, varName);
                if (docValue instanceof Collection) {
                    list.addAll((Collection<?>) docValue);
                } else {
                    list.add(docValue);
                }
            }
            return list;
        }
    }

    /**
     * Holds one recovery's task context, picked child processes and configuration, plus their
     * documents, loaded on demand.
     */
    public class RecoverContext {
        TaskExecutionContext context;

        List<IDocStatusModel> subModels;

        List<LbpmProcess> subs;

        RecoverNodeConfiguration config;

        RecoverContext(TaskExecutionContext context, List<LbpmProcess> subs,
                       RecoverNodeConfiguration config) {
            this.context = context;
            this.subs = subs;
            this.config = config;
        }

        public TaskExecutionContext getContext() {
            return context;
        }

        /**
         * Loaded on first call and cached, in the same order as getSubs, so index i of both lists
         * refers to the same child.
         */
        public List<IDocStatusModel> getSubModels() throws Exception {
            if (subModels == null) {
                subModels = convertProcessToModel(subs);
            }
            return subModels;
        }

        private List<IDocStatusModel> convertProcessToModel(List<LbpmProcess> subs)
                throws Exception {
            List<IDocStatusModel> models = new ArrayList<IDocStatusModel>(subs.size());
            for (LbpmProcess sub : subs) {
                // Each child's main document is fetched by its model id and class, and it must
                // implement IDocStatusModel for the status-based scope filters.
                models.add((IDocStatusModel) context.getServiceManager()
                        .getMainModelPerstenceService()
                        .findByPrimaryKey(sub.getFdModelId(),
                                sub.getFdModelName(), false));
            }
            return models;
        }

        public List<LbpmProcess> getSubs() {
            return subs;
        }

        public RecoverNodeConfiguration getConfig() {
            return config;
        }
    }

    /**
     * Collaborators are set through the public setters below; doRecover and the lookup helpers
     * depend on them.
     */
    private ISysMetadataParser sysMetadataParser;
    private ISysMetadataDao sysMetadataDao;
    private AccessManager accessManager;

    public void setSysMetadataParser(ISysMetadataParser sysMetadataParser) {
        this.sysMetadataParser = sysMetadataParser;
    }

    public void setSysMetadataDao(ISysMetadataDao sysMetadataDao) {
        this.sysMetadataDao = sysMetadataDao;
    }

    public void setAccessManager(AccessManager accessManager) {
        this.accessManager = accessManager;
    }

    /**
     * Each thread sees only the context that its own doExecute set; it is cleared in doExecute's
     * finally block.
     */
    private static final ThreadLocal<RecoverContext> recoverContextHolder = new ThreadLocal<RecoverContext>();

    /**
     * Returns null on any thread that is not inside doExecute's recovery block.
     */
    public static final RecoverContext getRunningRecoverContext() {
        return recoverContextHolder.get();
    }

    private final static void setRunningRecoverContext(
            RecoverContext recoverContext) {
        recoverContextHolder.set(recoverContext);
    }

    private final static void removeRunningRecoverContext() {
        recoverContextHolder.remove();
    }

    /**
     * Used for all attachment lookups, deletes, clones and updates between the child and main
     * documents.
     */
    private ISysAttMainCoreInnerService sysAttMainCoreInnerService;

    public void setSysAttMainCoreInnerService(
            ISysAttMainCoreInnerService sysAttMainCoreInnerService) {
        this.sysAttMainCoreInnerService = sysAttMainCoreInnerService;
    }
}
