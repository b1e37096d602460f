/*
 * Reads data for a robot node by running a configured SQL query and writing the returned columns
 * onto the process's main document. execute parses the node configuration and hands it, with the
 * task context, to a DSAction run on the configured connection. Inside that action, input
 * parameters are evaluated as formulas to build the query arguments, and the rows are collected
 * per output parameter. Sub-table columns get generated row ids and default values, and the merged
 * values are set on the main model, which is then saved once. The metadata parser injected through
 * the setter handles dictionary lookup, field writes and the save.
 */
package com.selnotix.kmss.sys.lbpmservice.node.robotnode.support;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.component.dbop.ds.DSAction;
import com.selnotix.kmss.component.dbop.ds.DSTemplate;
import com.selnotix.kmss.component.dbop.ds.DataSet;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;

import java.sql.Date;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 执行SQL读取操作（该服务方法允许配置多个[输入参数、]、[输出参数]），实现不使用流程引擎内部映射框架进行与数据库的交互的功能
 * 
 */
public class RobotNodeReadUseSQLServiceImp extends AbstractRobotNodeServiceImp {

    private static final Logger logger = LoggerFactory
            .getLogger(RobotNodeReadUseSQLServiceImp.class);

    /**
     * Injected through setSysMetadataParser and used without a null check by loadResultSetValues
     * and saveMainModel, so it has to be set before any node runs.
     */
    private ISysMetadataParser sysMetadataParser;

    @Override
    public void execute(TaskExecutionContext context) throws Exception {
        String cfgContent = getConfigContent(context);
        // A node with no configuration content does nothing: no query runs and the document is not
        // touched.
        if (cfgContent == null) {
            return;
        }
        // Every tab, carriage return and line feed is removed from the whole text before parsing,
        // including those inside the SQL and formula strings, so the parsed values contain none of
        // them.
        JSONObject json = JSONObject
                .fromObject(cfgContent.replaceAll("\t|\r|\n", ""));

        if (logger.isDebugEnabled()) {
            logger.debug(
                    new StringBuilder("RobotNodeReadUseSQLService cfg: ").append(json).toString());
        }

        // The action reads the context and configuration back out of this map under the keys
        // "json" and "context", so the keys here and in doAction must match.
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("json", json);
        paramMap.put("context", context);
        // The "dbConnect" value from the configuration selects the data source whose DataSet the
        // action receives.
        DSTemplate.execute((String) json.get("dbConnect"),
                new DSAction<Map<String, Object>>(paramMap) {

                    @Override
                    public Object doAction(DataSet ds, Map<String, Object> param) throws Exception {

                        TaskExecutionContext context = (TaskExecutionContext) param.get("context");
                        JSONObject json = (JSONObject) param.get("json");

                        ResultSet resultSet = getResultSetByParams(context, json, ds);

                        // The result set from the query is consumed directly by saveMainModel
                        // inside the same action.
                        saveMainModel(context, json, resultSet);

                        return null;
                    }

                });
    }

    /**
     * Binds the evaluated input parameters to the configured SQL and returns the result set of the
     * query; with no "inputParams" entry the argument map is empty.
     */
    private ResultSet getResultSetByParams(TaskExecutionContext context, JSONObject json, DataSet ds)
            throws Exception {
        String sql = (String) json.get("sql");

        if (logger.isDebugEnabled()) {
            logger.debug(
                    new StringBuilder("RobotNodeReadUseSQLService sql: ").append(sql).toString());
        }

        JSONArray inputParams = (JSONArray) json.get("inputParams");
        ds.setParametersInPreparation(sql, prepareParamsValue(context, inputParams));
        return ds.executeQuery();
    }

    /**
     * 构造输入参数对应的参数值
     * 
     * @param context
     *            流程环境
     * @param parameters
     *            输入参数
     * @return
     * @throws Exception
     */
    private Map<String, Object> prepareParamsValue(TaskExecutionContext context,
            JSONArray parameters) throws Exception {
        // Keyed by each input parameter's "name"; a repeated name keeps only the last evaluated
        // value, and a null parameter array yields an empty map.
        Map<String, Object> rtnResult = new HashMap<String, Object>();
        if (parameters != null) {// 输入参数
            // One rule provider and one fact serve all parameters; each iteration sets the return
            // type and script again before evaluating, so nothing carries over from the previous
            // parameter.
            IRuleProvider ruleProvider = context.getServiceManager().getRuleService()
                    .getRuleProvider(context.getExecuteParameters());
            ruleProvider.addRuleParser(LbpmFunction.class.getName());
            RuleFact fact = new RuleFact(context.getMainModel());
            int length = parameters.size();
            for (int i = 0; i < length; i++) {
                JSONObject inputParam = (JSONObject) parameters.get(i);

                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuilder("RobotNodeReadUseSQLService input param cfg: ")
                            .append(inputParam).toString());
                }

                String dataType = (String) inputParam.get("dataType");
                fact.setReturnType(dataType);
                // The "idField" entry holds the formula text, evaluated against the main model
                // with the configured data type as its return type.
                fact.setScript((String) inputParam.get("idField"));
                Object value = ruleProvider.executeRules(fact);
                // For DateTime the formula result must be a java.util.Date, otherwise the cast
                // throws; a null result is passed on as null.
                if ("DateTime".equalsIgnoreCase(dataType) && value != null) {// 如果是日期型，就只取数据库所支持的日期范围时间（年月日）
                    value = new Date(((java.util.Date) value).getTime());// util.Date用于传递时分秒）->
                                                                         // sql.Date（只传递年月日）
                }
                rtnResult.put((String) inputParam.get("name"), value);
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuilder("RobotNodeReadUseSQLService input param value: ")
                            .append(value).append(", type:")
                            .append(value == null ? " <NULL> " : value.getClass().getName())
                            .toString());
                }
            }
            return rtnResult;
        } else {
            return rtnResult;
        }
    }

    /**
     * 保存读取到的数据（单行读、多行合并读）到主文档
     * 
     * @param context
     *            流程上下文
     * @param json
     *            节点配置
     * @param resultSet
     *            返回结果集
     * @throws Exception
     */
    private void saveMainModel(TaskExecutionContext context, JSONObject json, ResultSet resultSet)
            throws Exception {
        // Output parameters come from "outParams"; loadResultSetValues iterates them without a
        // null check.
        JSONArray parameters = (JSONArray) json.get("outParams");
        Map<String, Object> values = loadResultSetValues(context, context.getMainModel(), parameters,
                resultSet);

        // When no rows came back or no output parameter is enabled, the map is empty and the model
        // is neither changed nor saved.
        if (values.isEmpty()) {
            return;
        }
        IBaseModel mainModel = context.getMainModel();
        // Keys are property names, "subTable.column" paths or "subTable.fdId" id lists, as built
        // by loadResultSetValues; all are written before the single save.
        for (Map.Entry<String, Object> entry : values.entrySet()) {// 保存主文档数据
            sysMetadataParser.setFieldValue(mainModel, entry.getKey(), entry.getValue());
        }
        sysMetadataParser.saveModel(mainModel);
    }

    /**
     * 读取结果集合中的数据到对应的Java对象的属性
     * 
     * @param context
     *            流程环境
     * @param baseModel
     *            主文档对象
     * @param parameters
     *            输出参数配置信息
     * @param rs
     *            结果集合
     * @return
     * @throws Exception
     */
    private Map<String, Object> loadResultSetValues(TaskExecutionContext context,
            IBaseModel baseModel, JSONArray parameters, ResultSet rs) throws Exception {
        SysDictModel sysDictModel = sysMetadataParser.getDictModel(baseModel);
        Map<String, Object> result = new HashMap<String, Object>();
        // Records which paths have received a value, so a first value that is null still counts as
        // taken and the next row is handled as a repeat rather than as another first write.
        Map<String, Boolean> putRecord = new HashMap<String, Boolean>();
        // Sub-table properties met while reading, used afterwards to fill column defaults;
        // contains relies on the property's equals.
        List<SysDictExtendSubTableProperty> subTableProps = new ArrayList<SysDictExtendSubTableProperty>();
        while (rs.next()) {
            int length = parameters.size();
            for (int i = 0; i < length; i++) {
                JSONObject outParam = (JSONObject) parameters.get(i);
                String isUse = (String) outParam.get("isUse");
                // Only output parameters whose "isUse" is the string "true", in any case, are
                // read; the others are skipped on every row.
                if ("true".equalsIgnoreCase(isUse)) {
                    String cName = (String) outParam.get("name");
                    String pName = (String) outParam.get("idField");
                    Object value = rs.getObject(cName);
                    Object column = result.get(pName);
                    Object hasPut = putRecord.get(pName);
                    String propertyName = pName;
                    // A dotted idField such as "detail.amount" addresses a sub-table column, so
                    // the dictionary lookup uses only the part before the first dot, "detail"; a
                    // name missing from the dictionary gives a null prop.
                    int index = pName.indexOf('.');
                    if (index > -1) {// 明细表列
                        propertyName = propertyName.substring(0, index);
                    }
                    SysDictCommonProperty prop = sysDictModel.getPropertyMap().get(propertyName);
                    if (logger.isDebugEnabled()) {
                        logger.debug(new StringBuilder("ResultSet name: ").append(cName)
                                .append(", value:").append(value).toString());
                    }
                    // The first value for a path is stored as a single value, even for multi-value
                    // properties; it becomes a list only when a second row arrives.
                    if (column == null && hasPut == null) {// 第一次放入到结果集合
                        result.put(pName, value);
                        putRecord.put(pName, true);
                        if (prop instanceof SysDictExtendSubTableProperty) {// 明细表
                            List<String> listString = (List<String>) result.get(propertyName + ".fdId");
                            if(listString==null){
                                result.put(propertyName + ".fdId", new ArrayList<String>());
                            }

                            // Makes the fdId list hold one generated id for the first row; if
                            // another column of the same sub-table already created it, its size is
                            // 1, diff is 0 and no id is added.
                            int diff = 1 - ((List<String>) result.get(propertyName + ".fdId")).size();// 其中一个明细竖列的记录数肯定1
                            for (int j = 0; j < diff; j++) {// 需要增加几个表头
                                ((List<String>) result.get(propertyName + ".fdId"))
                                        .add(IDGenerator.generateID());
                            }

                            if (!subTableProps.contains(prop)) {// 注意：作为值的比较
                                subTableProps.add((SysDictExtendSubTableProperty) prop);
                            }
                        }
                    } else if (prop instanceof SysDictListProperty
                            || prop instanceof SysDictExtendSubTableProperty
                            || prop instanceof SysDictExtendProperty && StringUtil.isNotNull(
                                    ((SysDictExtendProperty) prop).getMutiValueSplit())) {// 多值
                        // Repeated values accumulate for list properties, sub-tables and extend
                        // properties with a multi-value separator. Example: rows giving 5 and then
                        // 7 turn the stored 5 into [5, 7], and a third row with 9 appends to that
                        // same list.
                        if (column instanceof List) {// 已经是多值，继续加
                            List list = (List) column;
                            list.add(value);
                        } else {
                            List<Object> list = new ArrayList<Object>();
                            list.add(column);// 把属性已有值放入列表
                            list.add(value);// 把当前值放入列表
                            result.put(pName, list);// 放结果集合，会覆盖掉第一个值
                            column = list;
                        }
                        if (prop instanceof SysDictExtendSubTableProperty) {// 明细表
                            List list = (List) result.get(pName);
                            List<String> listString = (List<String>) result.get(propertyName + ".fdId");
                            if(listString==null){
                                result.put(propertyName + ".fdId", new ArrayList<String>());
                            }

                            // Keeps one fdId per sub-table row: after the second row the column
                            // list has size 2 and the id list size 1, so diff is 1 and one id is
                            // generated; another column of the same row then finds equal sizes and
                            // adds none.
                            int diff = list.size()
                                    - ((List<String>) result.get(propertyName + ".fdId")).size();
                            for (int j = 0; j < diff; j++) {// 需要增加几个表头
                                ((List<String>) result.get(propertyName + ".fdId"))
                                        .add(IDGenerator.generateID());
                            }

                            if (!subTableProps.contains(prop)) {// 注意：作为值的比较
                                subTableProps.add((SysDictExtendSubTableProperty) prop);
                            }
                        }
                    } else {// 重复赋值非多值的属性（结果集合属性配置有误）
                        // A repeated value for a single-value property, or for a path with no
                        // dictionary property, is dropped with a warning and the first row's value
                        // stays.
                        logger.warn(
                                new StringBuilder("属性[").append(pName).append("]不支持多值写入，默认只读取第一条数据").toString());
                    }
                }
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("RobotNodeReadUseSQLService loadResultSetValues: ")
                    .append(result).toString());
        }
        // Defaults are filled only when something was read and at least one sub-table column was
        // among the outputs.
        if (!result.isEmpty() && !subTableProps.isEmpty()) {// 需要补充字段的默认值
            for (SysDictExtendSubTableProperty sysDictExtendSubTableProperty : subTableProps) {
                addDefaultProp4SubTable(context, sysDictExtendSubTableProperty, result);
            }
            return result;
        }
        return result;
    }

    /**
     * 为明细表的列增加默认值
     * 
     * @param context
     *            流程环境
     * @param prop
     *            当前操作的明细表Bean对象
     * @param result
     *            需要处理的结果集
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void addDefaultProp4SubTable(TaskExecutionContext context, SysDictExtendSubTableProperty prop,
                                         Map<String, Object> result) {
        try {
            // Only extend properties of the sub-table's element model that have a default and no
            // column read from the query receive a value.
            List<SysDictCommonProperty> subTableproperties = prop.getElementDictExtendModel().getPropertyList();
            if (subTableproperties != null && !subTableproperties.isEmpty()) {
                Object ids = result.get(prop.getName() + ".fdId");
                for (SysDictCommonProperty property : subTableproperties) {
                    if (property instanceof SysDictExtendProperty) {
                        String defaultVal = ((SysDictExtendProperty) property).getDefaultValue();
                        if (StringUtil.isNotNull(defaultVal)
                                && !result.containsKey(prop.getName() + "." + property.getName())) {// 需要设定默认值
                            // The default is a formula evaluated once per column, with the
                            // column's type as the return type; the same result is used for every
                            // row.
                            Object value = executeRules(context, property.getType(), defaultVal);
                            // With n row ids the default is repeated n times so it lines up with
                            // the other sub-table column lists, e.g. three ids give a list of
                            // three copies; with no ids a single value is stored.
                            if (ids instanceof List && ids != null && !((List<String>) ids).isEmpty()) {// 此处存在隐患：fdId可能是用户在界面上配置的
                                List valList = new ArrayList();
                                for (int i = 0; i < ((List<String>) ids).size(); i++) {
                                    valList.add(value);
                                }
                                result.put(prop.getName() + "." + property.getName(), valList);
                            } else {
                                result.put(prop.getName() + "." + property.getName(), value);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while adding defaults is logged and swallowed, so saveMainModel still
            // saves the values already read.
            if (logger.isErrorEnabled()) {
                logger.error(new StringBuilder("机器人节点明细表添加默认值出错：").append(e).toString());
            }
        }
    }

    /**
     * Evaluates one formula against the main model with the given return type, building a new rule
     * provider with the process function parser on each call.
     */
    private Object executeRules(TaskExecutionContext context, String type, String script) {
        IRuleProvider ruleProvider = context.getServiceManager().getRuleService()
                .getRuleProvider(context.getExecuteParameters());
        ruleProvider.addRuleParser(LbpmFunction.class.getName());
        RuleFact fact = new RuleFact(context.getMainModel());
        fact.setReturnType(type);
        fact.setScript(script);
        return ruleProvider.executeRules(fact);
    }

    public void setSysMetadataParser(ISysMetadataParser sysMetadataParser) {
        this.sysMetadataParser = sysMetadataParser;
    }
}
