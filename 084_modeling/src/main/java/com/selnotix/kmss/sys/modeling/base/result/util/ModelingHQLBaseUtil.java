/*
 * Builds the query behind a modeling list from a ModelingHqlBaseContext, filling that context's
 * HQLInfo block by block. beforeBuild sets the from block, the join to the form entity and the
 * order-by. afterBuild turns the context's where entries into where fragments, then adds the
 * model-version limit and the optional tree and custom-SQL limits, and finally merges the join
 * fragments gathered along the way. Each entry goes, by property type, to a builder that appends a
 * fragment to the context and binds named parameters para_N; the builders pass a running index
 * along so names stay unique across the main and sub-table contexts. Some predefined entries, the
 * org-with-subordinates case and custom SQL run their own queries first and turn the ids they find
 * into IN conditions.
 */
package com.selnotix.kmss.sys.modeling.base.result.util;

import com.selnotix.kmss.common.dao.HQLCombiner;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmUtil;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingHqlBaseContext;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingPropertyWithJoin;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingWhereEntry;
import com.selnotix.kmss.sys.modeling.base.util.ModelingFormulaUtil;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainTree;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.hibernate.query.NativeQuery;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 建模查询HQL公共处理
 *
 */
public class ModelingHQLBaseUtil {
    /**
     * Shared logger; the build steps use it to write the from, where, parameter, join and order
     * blocks at debug level.
     */
    private static Logger logger = LoggerFactory.getLogger(ModelingHQLBaseUtil.class);

    /**
     * Keys for the four blocks held in a ModelingPropertyWithJoin: the resolved property path, the
     * join fragment, the where fragment that links the joined entity to the main one, and a
     * separate left join used for organisation fields.
     */
    public static String BLOCK_NAME_PNAME = "propertyName";
    public static String BLOCK_NAME_JOIN = "joinBlock";
    public static String BLOCK_NAME_WHERE = "whereBlock";
    public static String BLOCK_NAME_OTHER_JOIN = "otherJoinBlock";// 非对象引用的关联关系

    /**
     * 构造前
     *
     * @param baseCxt
     */
    public static void beforeBuild(ModelingHqlBaseContext baseCxt) {
        // Must run before afterBuild. setFromToHql replaces the join block with the form-entity
        // join, and setOrderToHql resolves order fields against the same table aliases.
        HQLInfo hqlInfo = baseCxt.getHqlInfo();

        // The from block and the default join are set first, so the order items built below can
        // refer to the main alias and the form alias.
        setFromToHql(baseCxt);

        // The from block is only logged here; nothing below changes it.
        if (logger.isDebugEnabled()) {
            logger.debug(
                    new StringBuilder("modeling-buildHQL,from::").append(hqlInfo.getFromBlock())
                            .toString());
        }

        // 排序条件
        setOrderToHql(baseCxt);
    }

    /**
     * 构造后
     *
     * @param baseCxt
     * @throws Exception
     */
    public static void afterBuild(ModelingHqlBaseContext baseCxt) throws Exception {
        // where条件
        setWhereToHql(baseCxt);

        // 范围条件
        setVersionLimitToHql(baseCxt);

        // 分类树条件
        if (baseCxt.isForTree()) {
            // The tree limit is added only for tree views; it reads widgetId, parentId and
            // fdHierarchyId and quietly adds nothing if either id is missing.
            setWhere4TreeToHql(baseCxt);
        }

        // The custom SQL limit is added only when the sql-where type is Y. This step, the tree
        // limit and the version limit all append to the where block with linkString after
        // setWhereToHql, which replaces the where block with the context's own. Moving them ahead
        // of it would lose them.
        if (ModelingHQLConstant.SQL_WHERE_TYPE_Y.equals(baseCxt.getSqlWhereType())) {
            setWhere4SqlHql(baseCxt);
        }

        // 关联条件
        setJoinToHql(baseCxt);

        // The joins are merged last because setWhereToHql, through entryConvertToTemps, is what
        // fills the context's joinTemps and limitTemps that setJoinToHql reads.
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("modeling-buildHQL,where::")
                    .append(baseCxt.getHqlInfo().getWhereBlock()).toString());
        }
        // This list now also holds the parameters copied in from every sub-table context by
        // setWhereToHql.
        List<HQLParameter> parameters = baseCxt.getHqlInfo().getParameterList();
        if (logger.isDebugEnabled()) {
            logger.debug("modeling-buildHQL,param:::=======");
        }
        // Writes one name, value and type line per bound parameter so a failing query can be
        // matched against its bindings.
        for (int i = 0; i < parameters.size(); i++) {
            HQLParameter p = parameters.get(i);
            logger.debug(
                    new StringBuilder(String.valueOf(p.getName())).append(":\t").append(p.getValue())
                            .append(":\t").append(p.getType())
                            .toString());
        }
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("modeling-buildHQL,join::")
                    .append(baseCxt.getHqlInfo().getJoinBlock()).toString());
            logger.debug(new StringBuilder("modeling-buildHQL,order::")
                    .append(baseCxt.getHqlInfo().getOrderBy()).toString());
        }
    }

    /**
     * 执行自定义SQL条件，将查得的id作为in条件并入where
     *
     * @param baseCxt
     */
    private static void setWhere4SqlHql(ModelingHqlBaseContext baseCxt) throws Exception {
        // The custom block is run as native SQL on the database, and the ids it returns become an
        // IN limit on the main table's fdId.
        HQLInfo hqlInfo = baseCxt.getHqlInfo();
        List<String> templist = new ArrayList<>();
        // The custom block is plain native SQL from the context; its named parameters are filled
        // from the context's sql entries below.
        String hql = baseCxt.getSqlWhereBlock();

        // With the sql-where type set but no SQL given, the query gets the always-false "1!=1", so
        // it returns no rows at all rather than ignoring the limit.
        if (StringUtil.isNull(hql)) {
            hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", "1!=1"));
            return;
        }

        // The query runs on the Hibernate session of the service bean registered as
        // KmssBaseService.
        IBaseService baseService = (IBaseService) SpringBeanUtil.getBean("KmssBaseService");
        Query query = baseService.getBaseDao().getHibernateSession().createNativeQuery(hql);

        // Each sql entry's property name is used as the native parameter name and its value is
        // bound to it.
        List<ModelingWhereEntry> sqlList = baseCxt.getSqlEntryList();
        for (ModelingWhereEntry sqlEntry : sqlList) {
            query.setParameter(sqlEntry.getPropertyName(), sqlEntry.getValue());
        }
        // A row is either a single id column or an Object[] when the SQL selects several columns.
        List result = query.list();

        // A String row is used as is; for an Object[] row the first column is cast to String. Rows
        // of any other type are skipped.
        if (result != null && result.size() > 0) {
            for (int i = 0; i < result.size(); i++) {
                Object obj = result.get(i);
                if (obj instanceof String) {
                    templist.add(obj.toString());
                } else if (obj instanceof Object[]) {
                    templist.add((String)((Object[]) result.get(i))[0]);
                }
            }
            // Duplicates are dropped through a HashSet, so ["a","b","a"] gives two ids in no set
            // order.
            Set<String> tempSet = new HashSet<>();
            tempSet.addAll(templist);
            List<String> finalList = new ArrayList<>();
            finalList.addAll(tempSet);
            // The ids are matched against the main table alias's fdId, for example "t.fdId in
            // ('a','b')" in whatever form HQLUtil.buildLogicIN produces.
            String sql = HQLUtil.buildLogicIN(
                    new StringBuilder(String.valueOf(baseCxt.getTableName())).append(".fdId")
                            .toString(),
                    finalList);
            hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", sql));
        } else {
            // When the custom SQL finds nothing the main query must also find nothing, hence the
            // always-false condition.
            hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", "1!=1"));
        }
    }

    /**
     * 集成排序条件到hql
     *
     * @param baseCxt
     */
    public static void setOrderToHql(ModelingHqlBaseContext baseCxt) {
        // Rebuilds the order-by from scratch each call; any order already on hqlInfo is replaced.
        HQLInfo hqlInfo = baseCxt.getHqlInfo();
        // Each key is a field name and each value is the sort direction that is written after it,
        // such as asc or desc.
        Map<String, String> orderMap = baseCxt.getOrderMap();
        StringBuilder orderBuffer = new StringBuilder();
        // Each item either ends with a comma or is empty for a field that is not in the
        // dictionary.
        for (Map.Entry<String, String> entry : orderMap.entrySet()) {
            orderBuffer.append(buildOrderItem(baseCxt, entry));
        }

        // Drops the one trailing comma: "_a.x asc,_a.y desc," becomes "_a.x asc,_a.y desc". With
        // no valid fields the order-by is set to "".
        if (orderBuffer.length() > 0
                && orderBuffer.charAt(orderBuffer.length() - 1) == ',') {
            orderBuffer.replace(orderBuffer.length() - 1, orderBuffer.length(), "");
        }
        hqlInfo.setOrderBy(orderBuffer.toString());
    }

    public static String buildOrderItem(ModelingHqlBaseContext context,
                                        Map.Entry<String, String> entry) {
        // Order keys are looked up in the dictionary model by the plain field name.
        Map<String, SysDictCommonProperty> propertyMap = context.getDictModel()
                .getPropertyMap();
        // An extend-form field is qualified with the form alias and any other field with the main
        // model's alias.
        String xformTableName = context.getXformTableName();
        String fdModelTableName = context.getTableName();

        //field:排序字段
        String field = entry.getKey().trim();
        // 只取小数点前的部分
        if (field.contains(".")) {
            // Only the part before the first dot is kept, so "fdAmount.fdId" sorts on fdAmount.
            field = field.substring(0, field.indexOf("."));
        }
        // 字段不在字典中时忽略
        if(!propertyMap.containsKey(field)) {
            // An unknown field gives "", so setOrderToHql simply leaves it out of the list.
            return "";
        }
        SysDictCommonProperty property = propertyMap.get(field);
        // Resolves the dictionary property to its query path with the same rules the where
        // conditions use, so order and filter refer to the same alias.
        ModelingPropertyWithJoin propertyWithJoin = formatPropertyWithJoin(property,
                (SysDictExtendModel) context.getDictModel(), context.getFdMainModelName(),
                property.getName());
        String propertyName = propertyWithJoin.getProperName();
        // With multi-language on and a language-aware field, a non-official locale sorts on the
        // localized column: the country is appended to the name, so "docSubject" with country "XX"
        // becomes "docSubjectXX".
        if (SysLangUtil.isLangEnabled() && property.isLangSupport()) {
            String localeCountry = SysLangUtil.getCurrentLocaleCountry();
            if (StringUtil.isNotNull(localeCountry)
                    && !localeCountry.equals(SysLangUtil.getOfficialLang())) {
                propertyName = new StringBuilder(String.valueOf(propertyName))
                        .append(localeCountry).toString();
            }
        }
        // Extend properties live on the form entity joined in setFromToHql; all others are on the
        // main model.
        String fieldTable = property instanceof SysDictExtendProperty ? xformTableName
                : fdModelTableName;
        // formatPropertyWithJoin already prefixes extend fields with their alias, so the alias is
        // added only when the path does not contain it yet, which avoids "_a._a.x".
        if (!propertyName.contains(fieldTable)) {
            propertyName = new StringBuilder(String.valueOf(fieldTable)).append(".")
                    .append(propertyName).toString();
        }

        // Returns one item such as "_a.fdAmount desc," with the trailing comma that setOrderToHql
        // trims.
        return new StringBuilder(String.valueOf(propertyName)).append(" ").append(entry.getValue())
                .append(",").toString();
    }

    /**
     * 构造HQL where条件
     *
     * @param baseCxt
     * @throws Exception
     */
    public static void setWhereToHql(ModelingHqlBaseContext baseCxt) throws Exception {
        // 输入项转换为临时量
        entryConvertToTemps(baseCxt);

        // Converting the entries first fills the context's where fragments, joins and limits,
        // which toWhereBlock and setJoinToHql then read.
        HQLInfo hqlInfo = baseCxt.getHqlInfo();

        // 主模型主的查询条件
        hqlInfo.setWhereBlock(baseCxt.toWhereBlock());

        // The main where block from toWhereBlock replaces whatever was on hqlInfo. The sub-table
        // conditions are then appended to it.
        StringBuilder sb = new StringBuilder(hqlInfo.getWhereBlock());

        // 处理明细表查询
        List<ModelingHqlBaseContext> hqlBaseContextList = baseCxt.getHqlBaseContextList();
        // Sub-table contexts are processed in list order; their entries were already turned into
        // fragments with the shared running index.
        for (ModelingHqlBaseContext modelingHqlBaseContext : hqlBaseContextList) {
            HQLInfo childHqlInfo = modelingHqlBaseContext.getHqlInfo();
            // The sub-table where is read before the "0" branch below rebuilds it on the child's
            // own HQLInfo.
            String whereBlock = modelingHqlBaseContext.toWhereBlock();

            // A sub-table condition is added only when the main where is non-empty too; otherwise
            // it is dropped, but its parameters are still copied into the main list below.
            if (sb.length() > 0 && StringUtil.isNotNull(whereBlock)) {

                // 如果明细表需要两个where组合
                if ("0".equals(modelingHqlBaseContext.getGroupLinkWhereType())) {
                    // Group type "0" turns the sub-table condition into its own query: the child
                    // gets a from block, where and joins, selects only its table's fdId, and the
                    // main rows with those ids are excluded. setFromToHql adds a link condition to
                    // the child where, which the next line then replaces.
                    setFromToHql(modelingHqlBaseContext);
                    childHqlInfo.setWhereBlock(modelingHqlBaseContext.toWhereBlock());
                    childHqlInfo
                            .setSelectBlock(
                                    new StringBuilder(String
                                            .valueOf(modelingHqlBaseContext.getTableName()))
                                                    .append(".fdId").toString());

                    // The child's join fragments are merged into the child's own join block, not
                    // the main one; setJoinToHql on the main context later skips "0" children for
                    // the same reason.
                    setJoinToHql(modelingHqlBaseContext);
                    // hqlCombiner turns the child HQLInfo into one HQL string. The child's named
                    // parameters stay on its parameter list and are copied into the main list
                    // below, which works only because the shared index kept their names unique.
                    HQLCombiner hqlCombiner = (HQLCombiner) SpringBeanUtil.getBean("hqlCombiner");
                    HQLWrapper hqlWrapper = hqlCombiner.buildQueryHQL(childHqlInfo);
                    String hql = hqlWrapper.getHql();
                    // Produces "t.fdId not in (select ...)" where t is the main table alias.
                    sb.append(" and ")
                            .append(new StringBuilder(String.valueOf(baseCxt.getTableName()))
                                    .append(".fdId not in (").toString())
                            .append(hql).append(")");
                } else {
                    // Other group types simply AND the sub-table fragment into the main where; the
                    // joins it needs are merged into the main join block in setJoinToHql.
                    sb.append(" and ").append(whereBlock);
                }
            }
            // 将明细表的条件参数添加到主表的参数列表中
            hqlInfo.getParameterList().addAll(childHqlInfo.getParameterList());

        }
        // The combined main and sub-table where is written back once, after all children are
        // handled.
        hqlInfo.setWhereBlock(sb.toString());
    }

    /**
     * 集成join条件到hql
     *
     * @param baseCxt
     */
    public static void setJoinToHql(ModelingHqlBaseContext baseCxt) {
        // Merges the join fragments collected while converting entries into the join block set by
        // setFromToHql, for the main context and then for each parallel sub-table.
        HQLInfo hqlInfo = baseCxt.getHqlInfo();

        // Join fragments come either as comma-style ", Entity alias" pieces or as explicit left or
        // inner join clauses.
        List<String> joinTemps = baseCxt.getJoinTemps();

        // Limits are keyed by the text before their first dot, so "_b.fdParent.fdId = t.fdId" is
        // keyed "_b". Each limit must contain a dot, and a later limit with the same alias
        // replaces an earlier one.
        List<String> limitTemps = baseCxt.getLimitTemps();
        Map<String, String> limitTempMap = new HashMap<String, String>();
        for (String limiTemp :limitTemps) {
            int index = limiTemp.indexOf(".");
            String key = limiTemp.substring(0, index);
            limitTempMap.put(key, limiTemp);
        }

        // With no joins collected, the join block from setFromToHql stays as it is.
        if (joinTemps.size() > 0) {
            StringBuffer buff = new StringBuffer();
            if (StringUtil.isNotNull(hqlInfo.getJoinBlock())) {
                buff.append(hqlInfo.getJoinBlock());
            }
            for (int i = 0; i < joinTemps.size(); i++) {
                // 仅添加不存在的join，避免同一个表join多次
                String joinTemp = joinTemps.get(i);
                // A fragment with no inner, left or right in it is taken as comma style. The first
                // character, the comma, is cut off and leading spaces are trimmed, so ", Form_b
                // _b" becomes "Form_b _b".
                if (!joinTemp.contains("inner") && !joinTemp.contains("left") && !joinTemp.contains("right")) {
                    String joinTempJoin = joinTemps.get(i).substring(1);
                    // 去除字符串开头空字符
                    String START_SPACES_REGEX = "^\\s+";
                    String EMPTY_STRING = "";
                    joinTempJoin = joinTempJoin.replaceFirst(START_SPACES_REGEX, EMPTY_STRING);
                    // The key runs from the last underscore to the end, so "Form_b _b" gives "_b",
                    // the same alias that the limit map is keyed by.
                    int joinIndex = joinTempJoin.lastIndexOf("_");
                    String joinKey = joinTempJoin.substring(joinIndex, joinTempJoin.length());
                    String limitTempOn = "";
                    if (limitTempMap.containsKey(joinKey)) {
                        limitTempOn = limitTempMap.get(joinKey);
                    }

                    // The comma piece is rewritten as " left join  Form_b _b on <limit>". A piece
                    // with no matching limit is dropped, and text already in the block is not
                    // added again.
                    if (StringUtil.isNotNull(limitTempOn) && buff.indexOf(joinTempJoin) < 0) {
                        buff.append(new StringBuilder(" left join  ").append(joinTempJoin).append(" on ").append(limitTempOn).toString());
                    }
                } else {
                    // Explicit join clauses are copied as is unless the same text is already in
                    // the block, so a shared join is added only once.
                    if (buff.indexOf(joinTemp) < 0) {
                        buff.append(joinTemp);
                    }
                }
            }
            // The rebuilt block, holding the earlier joins plus the new ones, replaces the join
            // block.
            hqlInfo.setJoinBlock(buff.toString());
        }

        // Sub-table joins go into the main context's hqlInfo; each pass starts from the block the
        // previous pass wrote, so they add up.
        List<ModelingHqlBaseContext> hqlBaseContextList = baseCxt.getHqlBaseContextList();
        for (ModelingHqlBaseContext modelingHqlBaseContext : hqlBaseContextList) {
            modelingHqlBaseContext.getHqlInfo();

            List<String> joinSubTemps = modelingHqlBaseContext.getJoinTemps();

            // Same alias-to-limit map as above, built from this sub-table's own limits.
            List<String> limitSubTemps = modelingHqlBaseContext.getLimitTemps();
            Map<String, String> limitSubTempMap = new HashMap<String, String>();
            for (String limiSubTemp :limitSubTemps) {
                int subIndex = limiSubTemp.indexOf(".");
                String subKey = limiSubTemp.substring(0, subIndex);
                limitSubTempMap.put(subKey, limiSubTemp);
            }

            // 明细表条件与主表条件并列时，明细表的关联并入主表的join
            if (!"0".equals(modelingHqlBaseContext.getGroupLinkWhereType())) {
                // Only parallel sub-tables, the ones whose group type is not "0", need their joins
                // in the main query; "0" ones were built into their own sub-query in
                // setWhereToHql.
                if (joinSubTemps.size() > 0) {
                    StringBuffer buffSub = new StringBuffer();
                    if (StringUtil.isNotNull(hqlInfo.getJoinBlock())) {
                        buffSub.append(hqlInfo.getJoinBlock());
                    }
                    for (int i = 0; i < joinSubTemps.size(); i++) {
                        // 仅添加不存在的join，避免同一个表join多次
                        String joinSubTemp = joinSubTemps.get(i);
                        // Same rewrite of comma pieces into left joins as for the main context,
                        // using this sub-table's limits.
                        if (!joinSubTemp.contains("inner") && !joinSubTemp.contains("left") && !joinSubTemp.contains("right")) {
                            String joinSubTempJoin = joinSubTemps.get(i).substring(1);
                            // 去除字符串开头空字符
                            String START_SPACES_REGEX = "^\\s+";
                            String EMPTY_STRING = "";
                            joinSubTempJoin = joinSubTempJoin.replaceFirst(START_SPACES_REGEX, EMPTY_STRING);
                            int joinSubIndex = joinSubTempJoin.lastIndexOf("_");
                            String joinSubKey = joinSubTempJoin.substring(joinSubIndex, joinSubTempJoin.length());
                            String limitSubTempOn = "";
                            if (limitSubTempMap.containsKey(joinSubKey)) {
                                limitSubTempOn = limitSubTempMap.get(joinSubKey);
                            }

                            // As above, a piece with no matching limit or already in the main join
                            // block is skipped.
                            if (StringUtil.isNotNull(limitSubTempOn)
                                    && buffSub.indexOf(joinSubTempJoin) < 0) {
                                buffSub.append(new StringBuilder(" left join  ").append(joinSubTempJoin).append(" on ").append(limitSubTempOn).toString());
                            }
                        } else {
                            if (buffSub.indexOf(joinSubTemp) < 0) {
                                buffSub.append(joinSubTemp);
                            }
                        }
                    }
                    // Stores the main join block with this sub-table's joins added.
                    hqlInfo.setJoinBlock(buffSub.toString());
                }
            }
        }
    }

    /**
     * 设置from模块内容
     *
     * @param baseCxt
     */
    public static void setFromToHql(ModelingHqlBaseContext baseCxt) {
        // Sets the from block, the join to the form entity and a matching link condition in the
        // where block.
        HQLInfo hqlInfo = baseCxt.getHqlInfo();
        // Sets distinct type 1, which the file's own comment marks as distinct by default.
        hqlInfo.setDistinctType(1); // 默认就distinct
        // 主模型名称
        SysDictExtendModel sysDictModel = (SysDictExtendModel) baseCxt.getDictModel();
        // The main model's class name becomes both hqlInfo's model name and the entity in the from
        // block.
        String fdMainModelName = baseCxt.getFdMainModelName();

        hqlInfo.setModelName(fdMainModelName);
        // The table alias comes from ModelUtil, and every main-table path in this file is written
        // as alias.field.
        String fdModelTableName = ModelUtil.getModelTableName(fdMainModelName);// 模型表别名
        // Gives "<model class name> <alias>".
        hqlInfo.setFromBlock(
                new StringBuilder(String.valueOf(fdMainModelName)).append(" ").append(fdModelTableName)
                        .toString());

        // The form alias is the entity name from its last underscore on, keeping the underscore,
        // so "Form_abc" gives "_abc". The entity name must contain an underscore.
        String xformTableName = sysDictModel.getEntityName();
        xformTableName = xformTableName.substring(xformTableName.lastIndexOf("_"));
        // The join block is replaced, not appended to, so any join set earlier on this HQLInfo is
        // lost; for a "0" sub-table context this resets its joins before setJoinToHql adds them
        // again.
        String joinBlock = new StringBuilder(" left join ")
                .append(sysDictModel.getEntityName()).append(" ").append(xformTableName).append(" on ")
                .append(xformTableName).append(".fdId = ")
                .append(fdModelTableName).append(".fdId ").toString();

        hqlInfo.setJoinBlock(joinBlock);

        // The same fdId link is also ANDed onto the existing where block with linkString.
        String joinWhere = new StringBuilder(String.valueOf(xformTableName))
                .append(".fdId = ")
                .append(fdModelTableName).append(".fdId ")
                .toString();

        // where条件
        joinWhere = StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", joinWhere);
        // setWhereToHql later replaces the where block with toWhereBlock() for the main context.
        hqlInfo.setWhereBlock(joinWhere);
    }

    /**
     * 设置分类树的where限制
     *
     * @param baseCxt
     */
    public static void setWhere4TreeToHql(ModelingHqlBaseContext baseCxt) {
        // These are request parameters; the tree node's parent and hierarchy can also come from
        // context attributes.
        String widgetId = baseCxt.getParameter("widgetId");
        String parentId = baseCxt.getParameter("parentId");
        String fdHierarchyId = baseCxt.getParameter("fdHierarchyId");

        // An attribute fills in only when the parameter is empty.
        if (StringUtil.isNull(parentId) && baseCxt.getAttribute("parentId") != null) {
            parentId = (String) baseCxt.getAttribute("parentId");
        }
        if (StringUtil.isNull(fdHierarchyId) && baseCxt.getAttribute("fdHierarchyId") != null) {
            fdHierarchyId = (String) baseCxt.getAttribute("fdHierarchyId");
        }
        // Without both a parent and a hierarchy id the tree limit is left out and all rows stay
        // visible.
        if (StringUtil.isNull(parentId) || StringUtil.isNull(fdHierarchyId)) {
            // 参数错误
            return;
        }

        // Puts the hierarchy id into the x-delimited form that fdHierarchyId uses, so the like
        // prefix below lines up.
        fdHierarchyId = formatHierarchyId(fdHierarchyId);
        HQLInfo hqlInfo = baseCxt.getHqlInfo();
        // The tree entity is added as a comma cross-join named modelingAppModelMainTree; the where
        // conditions below tie it to the form rows.
        String treeJoin = new StringBuilder(String.valueOf(hqlInfo.getJoinBlock())).append(" , ")
                .append(ModelingAppModelMainTree.class.getName())
                .append(" modelingAppModelMainTree").toString();
        hqlInfo.setJoinBlock(treeJoin);

        String fdModelName = baseCxt.getFdMainModelName();
        String xformTableName = baseCxt.getXformTableName();
        StringBuilder treeWhere = new StringBuilder();
        treeWhere.append(xformTableName).append(".fdId = ");
        // Simple mains and full mains link to the tree through different associations, chosen by
        // the main model's class name.
        if (ModelingAppSimpleMain.class.getName().equals(fdModelName)) {
            treeWhere.append("modelingAppModelMainTree.modelingAppSimpleMain.fdId");
        } else {
            treeWhere.append("modelingAppModelMainTree.modelingAppModelMain.fdId");
        }
        // The like prefix plus the not-equal check keep only nodes below the given one: with
        // "x1x2x", "x1x2x3x" matches but "x1x2x" itself does not.
        treeWhere.append(" and ").append("modelingAppModelMainTree.fdHierarchyId like :fdHierarchyIdLike");
        treeWhere.append(" and ").append("modelingAppModelMainTree.fdHierarchyId != :fdHierarchyId");
        treeWhere.append(" and ").append(
                "modelingAppModelMainTree.fdControlId = :fdControlId");

        // fdControlId limits the tree rows to the widget that owns the tree.
        hqlInfo.setParameter("fdControlId", widgetId);
        hqlInfo.setParameter("fdHierarchyIdLike",
                new StringBuilder(String.valueOf(fdHierarchyId)).append('%')
                        .toString());
        hqlInfo.setParameter("fdHierarchyId", fdHierarchyId);

        // The tree conditions are ANDed onto the current where block.
        hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ",
                treeWhere.toString()));
    }

    /**
     * 集成可见范围限制到where中
     *
     * @param baseCxt
     */
    public static void setVersionLimitToHql(ModelingHqlBaseContext baseCxt) {
        // 版本限制,只查询本版本和基础版本
        HQLInfo hqlInfo = baseCxt.getHqlInfo();

        // 将上下文中的权限检查参数设置到hqlInfo
        for (Map.Entry<Enum<SysAuthConstant.CheckType>,Object> ent : baseCxt.getCheckParams().entrySet()) {
            // Check parameters are copied here, after setWhereToHql, so the AllCheck NO set by
            // predefined approval entries in buildWherePredefinedBlock is carried over.
            hqlInfo.setCheckParam(ent.getKey(), ent.getValue());
        }

        // The current model supplies both version ids used below.
        ModelingAppModel modelingAppModel = baseCxt.getFdModel();
        // Uses the same main alias as setFromToHql.
        String modelName = ModelUtil.getModelTableName(baseCxt.getFdMainModelName());
        StringBuilder versionWhere = new StringBuilder();
        // Builds "(t.fdModel.fdId=:fdBaseModelId or t.fdModel.fdId=:fdModelId or
        // t.fdModel.fdBaseModelId=:fdBaseModelId)": rows of the base model, of this model, or of
        // any model derived from the base.
        versionWhere.append('(').append(modelName).append(".fdModel.fdId")
                .append("=:fdBaseModelId").append(" or ").append(modelName).append(".fdModel.fdId")
                .append("=:fdModelId").append(" or ").append(modelName)
                .append(".fdModel.fdBaseModelId").append("=:fdBaseModelId").append(')');

        // ANDed with linkString onto the where block that setWhereToHql produced.
        hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ",
                versionWhere.toString()));

        // When the model has no base id, fdBaseModelId falls back to its own id, so the limit
        // covers this model and models based on it.
        hqlInfo.setParameter("fdModelId", modelingAppModel.getFdId());
        if (StringUtil.isNotNull(modelingAppModel.getFdBaseModelId())) {
            hqlInfo.setParameter("fdBaseModelId", modelingAppModel.getFdBaseModelId());
        } else {
            hqlInfo.setParameter("fdBaseModelId", modelingAppModel.getFdId());
        }
    }

    /**
     * 查询输入项转换where临时量,根据输入项的参数类型匹配查询对应方式
     *
     * @param baseCxt
     *            上下文参数
     * @throws Exception
     */
    public static void entryConvertToTemps(ModelingHqlBaseContext baseCxt) throws Exception {
        // One index runs through every entry of the main and sub-table contexts, so each para_N
        // name is unique after the sub-table parameters are merged into the main list.
        int index = 0;
        // 先处理动态表单条件
        List<ModelingWhereEntry> dyEntries = baseCxt.getDyWhereEntryList();
        // Dynamic-form entries come first and are marked dynamic, so appendWhereTemp can keep them
        // apart from the plain ones.
        if (!ArrayUtil.isEmpty(dyEntries)) {
            index = entryConvertToTemps(baseCxt, dyEntries, index, true);
        }

        // 普通查询条件
        List<ModelingWhereEntry> entries = baseCxt.getWhereEntryList();
        // Plain entries are skipped entirely when the where type is ALL.
        if (!ArrayUtil.isEmpty(entries) && !ModelingHQLConstant.WHERE_TYPE_ALL.equals(baseCxt.getWhereType())) {
            index = entryConvertToTemps(baseCxt, entries, index, false);
        }

        List<ModelingHqlBaseContext> hqlBaseContextList = baseCxt.getHqlBaseContextList();
        // Each sub-table context converts its own dynamic and plain entries with the same rules
        // and the shared index.
        for (ModelingHqlBaseContext modelingHqlBaseContext : hqlBaseContextList) {
            // 处理明细表的动态表单条件
            List<ModelingWhereEntry> dySubEntries = modelingHqlBaseContext.getDyWhereEntryList();
            if (!ArrayUtil.isEmpty(dySubEntries)) {
                index = entryConvertToTemps(modelingHqlBaseContext, dySubEntries, index, true);
            }
            // 明细表条件
            List<ModelingWhereEntry> subEntries = modelingHqlBaseContext.getWhereEntryList();
            if (!ArrayUtil.isEmpty(subEntries) && !ModelingHQLConstant.WHERE_TYPE_ALL.equals(modelingHqlBaseContext.getWhereType())) {
                index = entryConvertToTemps(modelingHqlBaseContext, subEntries, index, false);
            }
        }
    }


    public static int entryConvertToTemps(ModelingHqlBaseContext baseCxt, List<ModelingWhereEntry> entries,
                                          int index, boolean isDynamic) throws Exception {
        // The loop's position i becomes each entry's running index; the returned index is the next
        // free para_N number.
        for (int i = 0; i < entries.size(); i++) {
            ModelingWhereEntry entry = entries.get(i);
            // Entries flagged as illegal values are skipped, except when the context source is
            // trigger.
            if ((entry.isIllegalValue()) && !"trigger".equals(baseCxt.getContextSource())) {
                continue;
            }

            // 如果有预定义SQL
            if (StringUtil.isNotNull(entry.getPredefinedName())) {
                // Predefined entries such as create, approval and approved bypass type dispatch
                // and build their condition from ids found by a separate query.
                index = buildWherePredefinedBlock(baseCxt, index, entry);
            } else {
                // The path is resolved only once per entry and cached on it, along with its join
                // blocks, so later calls reuse it.
                if (entry.getPropertyName() == null) {
                    SysDictCommonProperty property = entry.getEntry().getProperty();
                    String type = property.getType();
                    ModelingPropertyWithJoin propertyWithJoin = formatPropertyWithJoin(property,
                            baseCxt);
                    entry.setpropertyWithJoin(propertyWithJoin);
                    entry.setPropertyName(propertyWithJoin.getProperName());
                    // Organisation-typed properties are compared by name when the entry asks for a
                    // name lookup, otherwise by id, for example "_a.fdHandler.fdId".
                    if (type.contains("com.selnotix.kmss.sys.organization.model.SysOrg")) {
                        if (entry.getQueryAddrFdName()) {
                            entry.setPropertyName(new StringBuilder(String.valueOf(propertyWithJoin.getProperName())).append(".fdName").toString());
                        } else {
                            entry.setPropertyName(new StringBuilder(String.valueOf(propertyWithJoin.getProperName())).append(".fdId").toString());
                        }
                    }
                    entry.setPropertyType(type);
                }
                // 类型 and和or
                entry.setWhereType(baseCxt.getWhereType());
                // 序号
                entry.setRunningIndex(i);
                // The type-specific builder appends the where fragment and returns the index moved
                // past any parameters it bound.
                index = singleEntryConvertToTemp(baseCxt, index, entry, isDynamic);
            }
        }

        // A second pass collects joins for every entry, including skipped illegal and predefined
        // ones that still have a dictionary entry, so later stages can use their paths.
        for (ModelingWhereEntry entry : entries) {
            ModelingPropertyWithJoin propertyWithJoin = entry.getpropertyWithJoin();
            if (propertyWithJoin == null) {
                if (entry.getEntry() == null) {
                    continue;
                }
                propertyWithJoin = formatPropertyWithJoin(entry.getEntry().getProperty(), baseCxt);
            }
            // Each piece is needed before the next: with no join, no limit or other join is added,
            // and with no limit no other join is added. A main-table extend field gives a join and
            // a limit; an org field adds the other join too.
            String blockJoinStr = propertyWithJoin.getBlockJoin();
            if (StringUtil.isNull(blockJoinStr)) {
                continue;
            }
            baseCxt.appendJoinTemp(blockJoinStr);

            String blockWhereStr = propertyWithJoin.getBlockWhere();
            if (StringUtil.isNull(blockWhereStr)) {
                continue;
            }
            baseCxt.appendLimitTemp(blockWhereStr);

            String blockOtherJoinStr = propertyWithJoin.getBlockOtherJoin();
            if (StringUtil.isNull(blockOtherJoinStr)) {
                continue;
            }
            baseCxt.appendJoinTemp(blockOtherJoinStr);
        }

        // Returns the index after this list so the caller can pass it on to the next list.
        return index;

    }

    /**
     * 查询输入项转换where临时量
     *
     * @param baseCxt
     * @param index
     * @param entry
     * @param isDynamic
     * @throws Exception
     */
    public static int singleEntryConvertToTemp(ModelingHqlBaseContext baseCxt,
                                               int index, ModelingWhereEntry entry, boolean isDynamic)
            throws Exception {
        // The same illegal-value filter as in the list loop, for callers that call this method
        // directly.
        if ((entry.isIllegalValue()) && !"trigger".equals(baseCxt.getContextSource())) {
            return index;
        }

        SysDictCommonProperty property = entry.getEntry().getProperty();

        // The type set on the entry, which is the dictionary type for converted entries, wins over
        // the property's own.
        String type = StringUtil.isNotNull(entry.getPropertyType()) ? entry.getPropertyType() : property.getType();

        // An empty or not-empty query takes priority over every type-specific rule.
        if (entry.isEmptyQuery()) {
            buildHQLEmptyWhere(entry,baseCxt,isDynamic);
        }else {
            // 单据状态单独处理
            if ("docStatus".equals(property.getName())) {
                // docStatus is checked before the enum and String cases and has its own
                // semicolon-split handling.
                return buildHQLDocStatusWhere(entry,baseCxt,index,isDynamic);
            } else if (StringUtil.isNotNull(property.getEnumValues())
                    || StringUtil.isNotNull(property.getEnumType())) {
                // Any property with enum values or an enum type goes through the enum builders,
                // whatever its base type.
                index = buildHQLEnumWhere(entry,baseCxt,index,isDynamic);
            } else if ("String".equals(type) || "RTF".equals(type)) {
                // String and RTF share one builder, which upper-cases only String values.
                index = buildHQLStringOrRTFWhere(entry,baseCxt,index,isDynamic);
            } else if (isNumberProperty(property)) {
                index = buildHQLNumberWhere(entry,baseCxt,index,isDynamic);
            } else if ("Date".equals(type) || "Time".equals(type)) {
                // Date and Time are parsed as "date"; DateTime as "datetime".
                index = buildHQLDateWhere(entry,baseCxt,index,isDynamic,"date");
            } else if ("DateTime".equals(type)) {
                index = buildHQLDateWhere(entry,baseCxt,index,isDynamic,"datetime");
            } else if (entry.isIncludeSub()) {
                // Include-subordinates only applies to types that none of the cases above matched,
                // typically organisation fields.
                buildHQLWhereByOrgCludeSub(entry,baseCxt,isDynamic);
            } else {
                // Anything else becomes a literal IN list built from the semicolon-split value.
                buildHQLOtherWhere(entry,baseCxt,isDynamic);
            }
        }
        // The empty, number, include-sub and other builders bind no para_N names, so in those
        // cases the index comes back unchanged.
        return index;
    }

    /**
     * 构造空查询条件
     *
     * @param entry
     * @param baseCxt
     * @param isDynamic
     */
    public static void buildHQLEmptyWhere(ModelingWhereEntry entry, ModelingHqlBaseContext baseCxt,
                                          boolean isDynamic) {
        // The raw operator is mapped to its query operator; an operator that does not map adds
        // nothing.
        String operate = ModelingOperatorTranslate.toOperator(entry.getOperate());
        if (StringUtil.isNull(operate)) {
            return;
        }
        StringBuilder emptyWhereBuilder = new StringBuilder();
        String type = entry.getPropertyType();
        String propertyName = entry.getPropertyName();
        // 为空查询条件
        if (ModelingOperatorTranslate.OPERATE_EQ.equals(operate)
                || ModelingOperatorTranslate.OPERATE_LIKE.equals(operate)) {
            //empty query
            if ("String".equals(type) || "RTF".equals(type)) {
                // Equals and like mean "is empty": for text, null or an empty string, "(p is null
                // or p = '')"; for other types only null.
                emptyWhereBuilder.append(
                        new StringBuilder(" (").append(propertyName).append(" is null or ").append(propertyName).append(" = '')").toString());
            } else {
                emptyWhereBuilder.append(new StringBuilder(String.valueOf(propertyName)).append(" is null").toString());
            }
        } else if (ModelingOperatorTranslate.OPERATE_NE.equals(operate)) {
            //not empty query
            if ("String".equals(type) || "RTF".equals(type)) {
                // Not-equal means "has a value": text must be non-null and of length above 0,
                // other types only non-null.
                emptyWhereBuilder.append(
                        new StringBuilder(" (").append(propertyName).append(" is not null and length(").append(propertyName).append(") > 0)").toString());
            } else {
                emptyWhereBuilder.append(new StringBuilder(String.valueOf(propertyName)).append(" is not null").toString());
            }
        }
        // For any other operator the builder stays empty, and an empty fragment is appended.
        baseCxt.appendWhereTemp(emptyWhereBuilder, isDynamic);
    }

    public static int buildHQLEnumWhere(ModelingWhereEntry entry,
                                        ModelingHqlBaseContext baseCxt, int index, boolean isDynamic) {
        // Checkbox and fSelect fields store several choices in one value, so they use the
        // multi-value builders; all other enums use the single-choice builder.
        String businessType = entry.getEntry().getProperty().getBusinessType();
        if (StringUtil.isNotNull(businessType)
                && ("inputCheckbox".equals(businessType) || "fSelect".equals(businessType))) {
            return buildCheckBoxHql(entry,baseCxt,index,isDynamic);
        } else {
            return buildRadioHql(entry,baseCxt,index,isDynamic);
        }
    }

    public static int buildHQLStringOrRTFWhere(ModelingWhereEntry entry,
                                               ModelingHqlBaseContext baseCxt, int index, boolean isDynamic) {
        // Builds one parameter-bound comparison, plus the localized column as an OR alternative
        // when there is one.
        String operate = ModelingOperatorTranslate.toOperator(entry.getOperate());
        HQLInfo hqlInfo = baseCxt.getHqlInfo();
        boolean isLangSupport = entry.getEntry().getProperty().isLangSupport();
        String propertyName = entry.getPropertyName();
        String propertyName_lang = null;
        // The localized column is used only when multi-language is on, the field supports it and
        // its name differs from the base name.
        if (SysLangUtil.isLangEnabled() && isLangSupport) {
            propertyName_lang = SysLangUtil.getLangFieldName(propertyName);
            if (propertyName.equals(propertyName_lang)) {
                propertyName_lang = null;
            }
        }
        String where_lang = "";// 多语言
        String value = entry.getValue();
        StringBuilder stringWhereBuilder = new StringBuilder();
        // String values are compared without regard to case by upper-casing both the column and
        // the bound value.
        if ("String".equals(entry.getPropertyType())) {
            // 处理多语言
            if (StringUtil.isNotNull(propertyName_lang)) {
                // The localized column reuses the same parameter: "(UPPER(p) like :para_3 or
                // UPPER(p_lang) like :para_3)".
                where_lang = new StringBuilder(" or UPPER(").append(propertyName_lang).append(") ")
                        .append(operate).append(" :para_").append(index).toString();
            }
            stringWhereBuilder.append(new StringBuilder("(UPPER(").append(propertyName)
                    .append(") ").append(operate).append(" :para_")
                    .append(index).append(where_lang)
                    .append(")").toString());
            // Like and not like wrap the value in wildcards: "ab" binds "%AB%".
            if ("like".equals(operate) || "not like".equals(operate)) {
                hqlInfo.setParameter(new StringBuilder("para_").append(index).toString(),
                        new StringBuilder("%").append(value.toUpperCase()).append("%").toString());
            } else {
                hqlInfo.setParameter(new StringBuilder("para_").append(index).toString(),
                        new StringBuilder().append(value.toUpperCase()).toString());
            }

            // For != with a non-empty value, null rows also match. The extra OR sits outside the
            // parentheses: "(UPPER(p) != :para_3) or p is null".
            if ("!=".equals(operate) && StringUtil.isNotNull(value.toUpperCase())) {
                stringWhereBuilder
                        .append(
                                new StringBuilder(" or ").append(propertyName).append(" is null")
                                        .toString());
            }
        } else {
            // 处理多语言
            if (StringUtil.isNotNull(propertyName_lang)) {
                // RTF values are compared as entered, without UPPER.
                where_lang = new StringBuilder(" or ").append(propertyName_lang).append(" ")
                        .append(operate).append(" :para_")
                        .append(index).toString();
            }
            stringWhereBuilder.append(new StringBuilder("(").append(propertyName).append(" ")
                    .append(operate).append(" :para_").append(index).append(where_lang)
                    .append(")").toString());

            if ("like".equals(operate) || "not like".equals(operate)) {
                hqlInfo.setParameter(new StringBuilder("para_").append(index).toString(),
                        new StringBuilder("%").append(value).append("%").toString());
            } else {
                hqlInfo.setParameter(new StringBuilder("para_").append(index).toString(),
                        new StringBuilder().append(value).toString());
            }

            if ("!=".equals(operate) && StringUtil.isNotNull(value.toUpperCase())) {
                stringWhereBuilder
                        .append(
                                new StringBuilder(" or ").append(propertyName).append(" is null")
                                        .toString());
            }
        }
        // Exactly one parameter is bound, so the index moves on by one.
        index++;
        baseCxt.appendWhereTemp(stringWhereBuilder, isDynamic);
        return index;
    }

    public static int buildHQLDocStatusWhere(ModelingWhereEntry entry,
                                             ModelingHqlBaseContext baseCxt, int index, boolean isDynamic) {
        // docStatus allows several statuses joined by semicolons, OR-ed together.
        String operate = ModelingOperatorTranslate.toOperator(entry.getOperate());
        HQLInfo hqlInfo = baseCxt.getHqlInfo();
        boolean isLangSupport = entry.getEntry().getProperty().isLangSupport();
        String propertyName = entry.getPropertyName();
        String propertyName_lang = null;
        if (SysLangUtil.isLangEnabled() && isLangSupport) {
            propertyName_lang = SysLangUtil.getLangFieldName(propertyName);
            if (propertyName.equals(propertyName_lang)) {
                propertyName_lang = null;
            }
        }
        String where_lang = "";// 多语言
        String value = entry.getValue();
        // "20;30" gives two ids; each gets its own parameter.
        String[] ids = ArrayUtil
                .toStringArray(value.split(";"));
        StringBuilder stringWhereBuilder = new StringBuilder();
        // With index 5 and "20;30" this builds "UPPER(p) = :para_5 or UPPER(p) = :para_6" with no
        // outer parentheses, and leaves the index at 8 after the extra step below.
        if ("String".equals(entry.getPropertyType())) {
            for (int i = 0; i < ids.length; i++) {
                // 处理多语言
                if (StringUtil.isNotNull(propertyName_lang)) {
                    // The localized alternative refers to the current id's parameter number.
                    where_lang = new StringBuilder(" or UPPER(").append(propertyName_lang).append(")")
                            .append(" ").append(operate).append(" :para_").append(index)
                            .toString();
                }
                if (i == 0) {
                    stringWhereBuilder
                            .append(new StringBuilder("UPPER(").append(propertyName).append(")")
                                    .append(" ").append(operate).append(" :para_")
                                    .append(index).append(where_lang)
                                    .toString());
                } else {
                    stringWhereBuilder
                            .append(
                                    new StringBuilder(" or UPPER(").append(propertyName)
                                            .append(")").append(" ").append(operate).append(" :para_")
                                            .append(index).append(where_lang)
                                            .toString());
                }
                // Only like wraps each id in wildcards; other operators bind the upper-cased id as
                // is.
                if ("like".equals(operate)) {
                    hqlInfo.setParameter(new StringBuilder("para_").append(index).toString(),
                            new StringBuilder("%").append(ids[i].toUpperCase()).append("%")
                                    .toString());
                } else {
                    hqlInfo.setParameter(new StringBuilder("para_").append(index).toString(),
                            new StringBuilder().append(ids[i].toUpperCase())
                                    .toString());
                }
                index++;
            }
        } else {
            // 处理多语言
            if (StringUtil.isNotNull(propertyName_lang)) {
                // Non-String statuses bind the whole value as one parameter, without splitting on
                // semicolons.
                where_lang = new StringBuilder(" or ").append(propertyName_lang).append(" ")
                        .append(operate).append(" :para_")
                        .append(index).toString();
            }
            stringWhereBuilder.append(new StringBuilder("(").append(propertyName).append(" ")
                    .append(operate).append(" :para_").append(index).append(where_lang)
                    .append(")").toString());
            if ("like".equals(operate)) {
                hqlInfo.setParameter(new StringBuilder("para_").append(index).toString(),
                        new StringBuilder("%").append(value).append("%").toString());
            } else {
                hqlInfo.setParameter(new StringBuilder("para_").append(index).toString(),
                        new StringBuilder().append(value).toString());
            }
        }
        // This extra step means the String branch skips one number; the names stay unique either
        // way.
        index++;
        baseCxt.appendWhereTemp(stringWhereBuilder, isDynamic);
        return index;
    }

    public static int buildHQLNumberWhere(ModelingWhereEntry entry,
                                          ModelingHqlBaseContext baseCxt, int index, boolean isDynamic)
            throws ParseException {

        // Numbers are written into the expression by ModelingOperatorTranslate, so no parameters
        // are bound and the index does not change.
        StringBuilder numberWhereBuffer = new StringBuilder();
        String value = entry.getValue();
        // Like makes no sense for numbers, so the entry's own operator is changed to equals; the
        // entry stays changed after this call.
        if (ModelingOperatorTranslate.OPERATE_LIKE.equals(entry.getOperate())) {
            entry.setOperate(ModelingOperatorTranslate.OPERATE_EQ);
        }
        // "1;10" gives a two-value expression such as a range, and "5" a one-value comparison; any
        // values past the second are ignored.
        String[] valueArray = value.split(";");
        String propertyName = entry.getPropertyName();
        if (valueArray.length >= 2) {
            numberWhereBuffer.append(new StringBuilder("(").append(
                    ModelingOperatorTranslate.getLogicExpression(propertyName,
                            entry.getOperate(), valueArray[0], valueArray[1]))
                    .append(")")
                    .toString());
        } else {
            numberWhereBuffer.append(new StringBuilder("(")
                    .append(ModelingOperatorTranslate.getLogicExpression(propertyName,
                            entry.getOperate(), valueArray[0], null)).append(")")
                    .toString());
        }

        baseCxt.appendWhereTemp(numberWhereBuffer, isDynamic);
        // The index is returned unchanged since nothing was bound.
        return index;
    }

    public static int buildHQLDateWhere(ModelingWhereEntry entry,
                                        ModelingHqlBaseContext baseCxt, int index, boolean isDynamic, String type)
            throws ParseException {
        // The raw operator is compared directly with OPERATE_EQ, OPERATE_NE and the codes bt, gt
        // and le.
        String operate = entry.getOperate();
        String value1st = entry.getValueFirst();
        String value2nd = entry.getValueSecond();
        // 没有操作符或没有分开的值时，从value中按分号拆分
        if (StringUtil.isNull(operate) || StringUtil.isNull(value1st) && StringUtil.isNull(value2nd)) {
            String v = entry.getValue();
            value1st = v;
            if (v.contains(";")) {
                String[] vs = v.split(";");
                if (vs.length != 2) {
                    return index;
                }
                value1st = vs[0];
                value2nd = vs[1];
            }
        }
        // Dates are parsed with the context's locale.
        Locale locale = baseCxt.getLocale();
        HQLInfo hqlInfo = baseCxt.getHqlInfo();
        //init date.
        Date d1 = ModelingFormulaUtil.convertStringToDate(value1st, type, locale);
        Date d2 = ModelingFormulaUtil.convertStringToDate(value2nd, type, locale);
        if (d1 == null && d2 == null) {
            return index;
        }

        // The end-time variants of each bound are used below when the input had no time part.
        Date d1_end = ModelingFormulaUtil.getDateOfTheEndTime(d1);
        Date d2_end = ModelingFormulaUtil.getDateOfTheEndTime(d2);
        String propertyName = entry.getPropertyName();
        StringBuilder whereBuilder = new StringBuilder();

        // Equals covers the whole span of d1: "(p>=:para_N and p<=:para_N_end)". The end comes
        // from getDateOfTheEndTimeAddOneMINUTE, and the _end suffix lets both share one index
        // step.
        if (ModelingOperatorTranslate.OPERATE_EQ.equals(operate)) {
            if (d1 == null) {
                return index;
            }
            hqlInfo.setParameter(new StringBuilder("para_").append(index).toString(), d1);
            value1st = new StringBuilder(":para_").append(index).toString();
            String paraEnd = new StringBuilder("para_").append(index).append("_end").toString();
            String pEnd = new StringBuilder(":").append(paraEnd).toString();
            hqlInfo.setParameter(paraEnd, ModelingFormulaUtil.getDateOfTheEndTimeAddOneMINUTE(d1));
            whereBuilder.append(
                    new StringBuilder("(").append(propertyName).append(">=").append(value1st)
                            .append(" and ").append(propertyName).append("<=").append(pEnd)
                            .append(")").toString());
            index++;
            baseCxt.appendWhereTemp(whereBuilder, isDynamic);
            return index;
        }
        //解析 != 操作符
        else if (ModelingOperatorTranslate.OPERATE_NE.equals(operate)) {
            if (d1 == null) {
                return index;
            }
            hqlInfo.setParameter(new StringBuilder("para_").append(index).toString(), d1);
            value1st = new StringBuilder(":para_").append(index).toString();
            String paraEnd = new StringBuilder("para_").append(index).append("_end").toString();
            String pEnd = new StringBuilder(":").append(paraEnd).toString();
            hqlInfo.setParameter(paraEnd, ModelingFormulaUtil.getDateOfTheEndTimeAddOneMINUTE(d1));
            whereBuilder.append(new StringBuilder("(").append(propertyName).append(" < ")
                    .append(value1st).append(" or ").append(propertyName).append(" > ")
                    .append(pEnd).toString());
            whereBuilder
                    .append(
                            new StringBuilder(" or ").append(propertyName).append(" is null )")
                                    .toString());
            index++;
            baseCxt.appendWhereTemp(whereBuilder, isDynamic);
            return index;
        }
        // now d1 or d2 is not null.
        if (d1 != null && d2 != null) {
            // A bound with no colon is taken as date-only, which decides whether its end-time
            // variant is used.
            boolean isDateD1 = value1st.indexOf(":") == -1; // 不含时间部分
            boolean isDateD2 = value2nd.indexOf(":") == -1; // 不含时间部分

            // Between uses d1 as the lower bound and, for a date-only d2, the end-time of d2 as
            // the upper bound, so the last day is fully included; two parameters are bound.
            if ("bt".equals(operate)) {
                hqlInfo.setParameter(new StringBuilder("para_").append(index).toString(), d1);
                value1st = new StringBuilder(":para_").append(index).toString();
                index++;

                hqlInfo.setParameter(new StringBuilder("para_").append(index).toString(),
                        (isDateD2 ? d2_end : d2));
                value2nd = new StringBuilder(":para_").append(index).toString();
                index++;
                operate = "bt";
            } else if ("gt".equals(operate) || "le".equals(operate)) {
                hqlInfo.setParameter(new StringBuilder("para_").append(index).toString(),
                        (isDateD1 ? d1_end : d1));
                value1st = new StringBuilder(":para_").append(index).toString();
                index++;
            } else {
                // Other operators such as ge and lt use d1 as given; value2nd stays the raw text
                // passed to getLogicExpression.
                hqlInfo.setParameter(new StringBuilder("para_").append(index).toString(), d1);
                value1st = new StringBuilder(":para_").append(index).toString();
                index++;
            }
        } else {
            // d1 or d2 exist one.
            boolean d2null = (d2 == null);
            // With one bound only, whether it is date-only is checked on the bound that is
            // present.
            boolean isDate = d2null ? value1st.indexOf(":") == -1
                    : value2nd.indexOf(":") == -1;
            Date d_end = d2null ? d1_end : d2_end;
            Date d = d2null ? d1 : d2;
            if ("bt".equals(operate)) {
                // Between with only a start becomes ge, and with only an end becomes le. This
                // happens only with separately given bounds, since the semicolon path needs two
                // parts.
                operate = d2null ? "ge" : "le";
            }
            if ("gt".equals(operate) || "le".equals(operate)) {
                hqlInfo.setParameter(new StringBuilder("para_").append(index).toString(),
                        (isDate ? d_end : d));
            } else {
                hqlInfo.setParameter(new StringBuilder("para_").append(index).toString(), d);
            }

            // Only one parameter is bound in this branch; the expression refers to it through
            // value1st.
            value1st = new StringBuilder(":para_").append(index).toString();
            index++;
        }

        // getLogicExpression builds the final comparison from the operator and the parameter
        // placeholders.
        whereBuilder.append(
                new StringBuilder("(").append(ModelingOperatorTranslate.getLogicExpression(
                        propertyName, operate, value1st, value2nd)).append(")")
                        .toString());

        baseCxt.appendWhereTemp(whereBuilder, isDynamic);
        return index;
    }

    public static void buildHQLOtherWhere(ModelingWhereEntry entry,
                                          ModelingHqlBaseContext baseCxt, boolean isDynamic) {
        // Values are written into the query as quoted literals, not parameters, so the index is
        // not changed.
        String value = entry.getValue();
        String propertyName = entry.getPropertyName();
        // 转义单引号，值以字符串常量拼入查询
        value = value.replace("'", "''");
        value = value.replaceAll(";", "','");
        value = new StringBuilder("'").append(value).append("'").toString();
        // Lists of over 1000 items are split into chunks of at most 1000, each becoming its own
        // IN, joined by OR.
        List<String> result = getOracleSQLIn(value);
        StringBuilder in_str = new StringBuilder();
        for (int i = 0; i < result.size(); i++) {
            if (i > 0) {
                in_str.append(" or ");
            }
            // Both the translated form and the raw "!{notequal}" code count as not-equal.
            if ("!=".equals(entry.getOperate()) || "!{notequal}".equals(entry.getOperate())) {
                // Not-equal needs a path of at least three segments: "_a.fdHandler.fdId" adds "
                // left join _a.fdHandler fdHandler" and "fdHandler.fdId not in (...) or
                // _a.fdHandler is null". Shorter paths add nothing for that chunk.
                String[] propertyNameArr = propertyName.split("\\.");
                if (propertyNameArr.length >= 3) {
                    String propertyField = new StringBuilder(String.valueOf(propertyNameArr[0])).append(".")
                            .append(propertyNameArr[1]).toString();
                    String tableField = propertyNameArr[1];
                    String whereField = new StringBuilder(String.valueOf(propertyNameArr[1])).append(".")
                            .append(propertyNameArr[2]).toString();
                    String joinTemp = new StringBuilder(" left join ").append(propertyField).append(" ")
                            .append(tableField).toString();
                    baseCxt.appendJoinTemp(joinTemp);
                    in_str.append(whereField).append(" not in (").append(result.get(i)).append(")")
                            .append(" or ")
                            .append(propertyField).append(" is null");
                }
            } else {
                // Other operators give "path in ('a','b')".
                in_str.append(propertyName).append(" in (").append(result.get(i)).append(")");
            }

        }

        StringBuilder otherWhereBuilder = new StringBuilder();
        // The chunks are wrapped in one pair of parentheses so the ORs stay grouped.
        otherWhereBuilder.append(new StringBuilder("(").append(in_str).append(")").toString());

        baseCxt.appendWhereTemp(otherWhereBuilder, isDynamic);
    }

    public static void buildHQLWhereByOrgCludeSub(ModelingWhereEntry entry,
                                                  ModelingHqlBaseContext baseCxt, boolean isDynamic) throws Exception {
        String value = entry.getValue();
        String propertyName = entry.getPropertyName();
        // After quoting, splitting on commas and removing the quotes, "a;b" becomes the ids
        // ["a","b"].
        value = value.replaceAll(";", "','");
        value = new StringBuilder("'").append(value).append("'").toString();
        String[] paras = value.split(",");
        if (paras.length == 0) {
            return;
        }
        List ids = new ArrayList();
        for (int i = 0; i < paras.length; i++) {
            ids.add(paras[i].replaceAll("'", ""));
        }
        // The first native query gets the hierarchy ids of the chosen org elements.
        String hierarchyIdSql = "select distinct fd_hierarchy_id from sys_org_element where fd_id in (:ids)";
        NativeQuery hierarchyIdSqlQuery = baseCxt.getBaseService().getBaseDao()
                .getSession().createSQLQuery(hierarchyIdSql);
        hierarchyIdSqlQuery.setParameter("ids", ids);
        List hierarchyIdList = hierarchyIdSqlQuery.list();
        // If none of the chosen elements exist, the condition can never be true.
        if (hierarchyIdList == null || hierarchyIdList.isEmpty()) {
            baseCxt.appendWhereTemp("1!=1", isDynamic);
            return;
        }
        // One like-prefix condition per hierarchy id (hierId0, hierId1, ...), joined by OR, finds
        // each element and everything under it.
        String subIdSql = "select distinct fd_id from sys_org_element where fd_hierarchy_id like :hierId0 ";
        for (int i = 1; i < hierarchyIdList.size(); i++) {
            subIdSql = StringUtil.linkString(subIdSql, " or ", new StringBuilder(" fd_hierarchy_id like :hierId").append(i).toString());
        }
        NativeQuery subIdSqlQuery = baseCxt.getBaseService().getBaseDao()
                .getSession().createSQLQuery(subIdSql);
        for (int i = 0; i < hierarchyIdList.size(); i++) {
            // Each hierarchy id gets a "%" suffix, so it matches itself and all its descendants.
            subIdSqlQuery.setParameter(new StringBuilder("hierId").append(i).toString(), hierarchyIdList.get(i) + "%");
        }
        List subIdList = subIdSqlQuery.list(); // sub id list.

        // The property must then be one of the ids found, in whatever IN form HQLUtil.buildLogicIN
        // produces.
        String otherWhereBuilder = HQLUtil.buildLogicIN(propertyName, subIdList);

        baseCxt.appendWhereTemp(otherWhereBuilder, isDynamic);
    }

    /**
     * 构造where预定义sql
     *
     * @param baseCxt
     * @param index
     * @param entry
     * @throws Exception
     */
    public static int buildWherePredefinedBlock(ModelingHqlBaseContext baseCxt,
                                                int index, ModelingWhereEntry entry) throws Exception {

        // The predefined conditions are placed in the context's inWhereTemps, not straight into
        // the where block.
        HQLInfo hqlInfo = baseCxt.getHqlInfo();

        // hqlinfo原先的where内容-复制后恢复
        StringBuilder whereBuffer = new StringBuilder(
                hqlInfo.getWhereBlock() == null ? "" : hqlInfo.getWhereBlock());

        // Builds the single condition for this entry, which is then added to inWhereTemps.
        StringBuilder inWhereBuffer = new StringBuilder();

        // The predefined name picks the branch; an unknown name adds nothing and leaves the index
        // as is.
        String predefined = entry.getPredefinedName();
        String tableName = baseCxt.getTableName();
        // This list belongs to the context and is changed in place.
        List<String> inWhereTemps = baseCxt.getInWhereTemps();

        // 复制hqlInfo对象
        HQLInfo predHqlInfo = (HQLInfo) hqlInfo.clone();

        // 获取base service，用于查询
        IBaseService baseService = baseCxt.getBaseService();

        // 清空复制对象的参数
        predHqlInfo.getParameterList().clear();

        // "create" limits rows to those created by the current user, through the parameter
        // _docCreator_N; this is the only branch that uses an index.
        if ("create".equals(predefined)) { // 我创建的
            inWhereBuffer.append("(").append(tableName).append(".docCreator.fdId=")
                    .append(":_docCreator_").append(index).append(")");
            inWhereTemps.add(inWhereBuffer.toString());
            hqlInfo.setParameter(new StringBuilder("_docCreator_").append(index).toString(), UserUtil.getUser().getFdId());
            index++;
        } else if ("approval".equals(predefined)) { // 我的审批
            // 已关联待审表时不再处理
            if (hqlInfo.getJoinBlock() != null && hqlInfo.getJoinBlock().contains(",LbpmExpecterLog ")) {
                // If the join block already holds the expecter-log entity, the approval limit is
                // taken as already present and nothing is added.
                return index;
            }
            // The flow helper writes the "my approval" limits into the parameter-free copy;
            // buildInWhereBlock then runs it and turns the matching ids into an IN condition.
            SysFlowUtil.buildLimitBlockForMyApproval(tableName, predHqlInfo);
            buildInWhereBlock(inWhereBuffer,tableName,inWhereTemps,predHqlInfo,baseService,hqlInfo);

            // Sets AllCheck to NO on the context; setVersionLimitToHql later copies it into
            // hqlInfo.
            baseCxt.getCheckParams().put(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
        } else if ("approved".equals(predefined)) {// 我审批记录
            // Same guard for the history-workitem join used by the approved-records limit.
            if (hqlInfo.getJoinBlock() != null && hqlInfo.getJoinBlock().contains(",LbpmHistoryWorkitem ")) {
                return index;
            }
            SysFlowUtil.buildLimitBlockForMyApproved(tableName, predHqlInfo);
            buildInWhereBlock(inWhereBuffer,tableName,inWhereTemps,predHqlInfo,baseService,hqlInfo);

            baseCxt.getCheckParams().put(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
        } else if ("LbpmExpecterLog_fdHandler|fdId".equals(predefined)
                || "LbpmExpecterLog_fdHandler|fdName".equals(predefined)) {
            // 处理人
            if (StringUtil.isNull(entry.getValue())) {  // 值为空时直接返回
                // A handler filter with no value adds no condition.
                return index;
            }
            // 已关联待审表时不再处理
            if (hqlInfo.getJoinBlock() != null && hqlInfo.getJoinBlock().contains(",LbpmExpecterLog ")) {
                return index;
            }
            // The raw operator containing "%" marks a fuzzy match.
            boolean isLike = entry.getOperate().indexOf("%") > -1 ? true : false;
            boolean isNames = "LbpmExpecterLog_fdHandler|fdName"
                    .equals(predefined) ? true : false;
            // Handler names or fuzzy values are first resolved to person ids; exact ids are used
            // as given.
            List<String> orgIds = buildFdHandlerIds(entry.getValue(), isNames,
                    isLike);
            // LbpmUtil returns the HQLInfo to run, which replaces the copy.
            predHqlInfo = LbpmUtil.buildLimitBlockForMyApproval(tableName,
                    predHqlInfo, orgIds);
            buildInWhereBlock(inWhereBuffer,tableName,inWhereTemps,predHqlInfo,baseService,hqlInfo);
            baseCxt.getCheckParams().put(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
        }
        // Puts back the where block captured on entry; the branches above pass their conditions
        // only through inWhereTemps.
        hqlInfo.setWhereBlock(whereBuffer.toString());
        return index;
    }

    private static void buildInWhereBlock(StringBuilder inWhereBuffer,String tableName,
                                          List<String> inWhereTemps,HQLInfo predHqlInfo, IBaseService baseService,HQLInfo hqlInfo) throws Exception {
        // With a service, the flow query is run selecting only the main fdId, and its ids become
        // an IN on the main table.
        if (baseService != null) {
            predHqlInfo.setSelectBlock(
                    new StringBuilder(String.valueOf(tableName)).append(".fdId").toString());
            List<Object[]> list = baseService.findValue(predHqlInfo);
            if (!ArrayUtil.isEmpty(list)) {
                List<String> ids = new ArrayList();
                // Rows are a String id or an Object[] whose first column is the id; empty ids are
                // skipped.
                for (Object object : list) {
                    String fdId = null;
                    if (object instanceof String) {
                        fdId = (String) object;
                    } else if (object instanceof Object[]) {
                        Object[] obj = (Object[]) object;
                        fdId = (String) obj[0];
                    }
                    // 跳过空id
                    if (StringUtil.isNotNull(fdId)) {
                        ids.add(fdId);
                    }
                }
                inWhereBuffer.append("(")
                        .append(HQLUtil.buildLogicIN(
                                new StringBuilder(String.valueOf(tableName)).append(".fdId").toString(),
                                ids))
                        .append(")");
                inWhereTemps.add(inWhereBuffer.toString());
            } else {
                // No matching rows gives the always-false " 1=2 ", so the main query returns
                // nothing.
                inWhereTemps.add(" 1=2 ");
            }
        } else {
            // Without a service, the flow query's where block is embedded as is. The reassignment
            // only changes the local variable, not the caller's hqlInfo.
            hqlInfo = predHqlInfo;
            inWhereBuffer.append("(").append(hqlInfo.getWhereBlock()).append(")");
            inWhereTemps.add(inWhereBuffer.toString());
        }
    }

    private static List<String> buildFdHandlerIds(String authOrgIdOrNames,
                                                  boolean isNames, boolean isLike) throws Exception {
        // "a;b" gives the values ["a","b"].
        String[] idOrNames = authOrgIdOrNames.split(";");
        List<String> ionList = ArrayUtil
                .asList(idOrNames);
        // Exact ids need no lookup and are returned as split.
        if (!isNames && !isLike) {
            return ionList;
        }

        HQLInfo hqlInfo = new HQLInfo();
        StringBuffer whereBf = new StringBuffer();
        // Names are matched on fdName and fuzzy ids on fdId, in both cases returning person ids.
        String propertyName = isNames ? "sysOrgPerson.fdName" : "sysOrgPerson.fdId";
        whereBf.append(" 1=1 ");
        // Fuzzy values build "( p like :whereBlur_0 or p like :whereBlur_1)", binding "%ab%" and
        // "%cd%" for "ab;cd".
        if (isLike) {
            for (int i = 0; i < ionList.size(); i++) {
                String value = ionList.get(i);
                whereBf.append(i == 0 ? " and (" : " or ");
                whereBf.append(propertyName);
                whereBf.append(new StringBuilder(" like :").append("whereBlur_").append(i).toString());
                hqlInfo.setParameter(new StringBuilder("whereBlur_").append(i).toString(), new StringBuilder("%").append(value).append("%").toString());
                if (i == ionList.size() - 1) {
                    whereBf.append(")");
                }
            }
        } else {
            // Exact names are matched with an IN on fdName.
            whereBf.append(" and ");
            whereBf.append(HQLUtil.buildLogicIN(propertyName, ionList));
        }

        hqlInfo.setWhereBlock(whereBf.toString());
        hqlInfo.setSelectBlock("sysOrgPerson.fdId");
        ISysOrgPersonService sysOrgPersonServiceImp = (ISysOrgPersonService) SpringBeanUtil
                .getBean("sysOrgPersonService");
        List orgIds = sysOrgPersonServiceImp.findList(hqlInfo);
        // An empty result is replaced by one placeholder id, which the code marks as such, so the
        // list passed to the flow helper is never empty.
        if (orgIds == null || orgIds.size() == 0) {
            orgIds = new ArrayList();
            // 无结果时放入占位id
            orgIds.add("impossiblePersonFdId");
        }
        return orgIds;
    }

    public static void appendToHQLInfoWhereBlock(HQLInfo hqlInfo,
                                                 StringBuilder whereBuffer) {
        // A null fragment leaves the where block unchanged.
        if (whereBuffer == null) {
            return;
        }
        String where = hqlInfo.getWhereBlock();
        // The new fragment goes first and the old where is wrapped: "new and (old)". The passed
        // builder is itself changed.
        if (StringUtil.isNotNull(where)) {
            whereBuffer.append(" and (").append(where).append(')');
            hqlInfo.setWhereBlock(whereBuffer.toString());
        } else {
            hqlInfo.setWhereBlock(whereBuffer.toString());
        }
    }

    public static String list2Str(List<String> conditionList, String linkType) {
        // Joins the conditions with linkType: ["a","b"] with " and " gives "a and b"; an empty
        // list gives "".
        StringBuffer rs = new StringBuffer();
        for (String condition : conditionList) {
            rs.append(linkType).append(condition);
        }
        if (rs.length() > 0) {
            return rs.substring(linkType.length());
        }
        return rs.toString();

    }

    public static ModelingPropertyWithJoin formatPropertyWithJoin(
            SysDictCommonProperty property, ModelingHqlBaseContext baseCxt) {
        // The context's dictionary model must be a SysDictExtendModel, or the cast fails.
        SysDictExtendModel dictModel = (SysDictExtendModel) baseCxt.getDictModel();
        return formatPropertyWithJoin( property, dictModel,
                baseCxt.getFdMainModelName(), property.getName());
    }

    public static ModelingPropertyWithJoin formatPropertyWithJoin(
            SysDictCommonProperty property, SysDictExtendModel dictModel,
            String modelName, String propertyName) {
        // The result holds four named blocks, filled in only as the property's place needs.
        ModelingPropertyWithJoin propertyWithJoin = new ModelingPropertyWithJoin(
                BLOCK_NAME_PNAME, BLOCK_NAME_JOIN, BLOCK_NAME_WHERE, BLOCK_NAME_OTHER_JOIN);

        // 前端可能会传 fdId.fdId 报错
        if ("fdId.fdId".equals(propertyName)) {
            // A path of "fdId.fdId" gives null, and callers then get no result.
            return null;
        }

        // 非扩展属性
        if (!(property instanceof SysDictExtendProperty)) {
            // Properties of the model itself are resolved by HQLUtil into a path and a join; the
            // where and other-join blocks stay empty.
            String[] rtn = HQLUtil.formatPropertyWithJoin(modelName, propertyName);
            propertyWithJoin.put(BLOCK_NAME_PNAME, rtn[0]);
            propertyWithJoin.put(BLOCK_NAME_JOIN, rtn[1]);
            return propertyWithJoin;
        }

        // A form property not found in the main form's list is looked for in each sub-table's
        // form.
        if (!dictModel.getPropertyList().contains(property)) {
            List<?> ps = dictModel.getPropertyList();
            for (int si = 0; si < ps.size(); si++) {
                SysDictCommonProperty p = (SysDictCommonProperty) ps.get(si);
                if ((Object) p instanceof SysDictExtendSubTableProperty) {
                    SysDictExtendSubTableProperty subProperty = (SysDictExtendSubTableProperty) (Object) p;
                    SysDictExtendModel subDictModel = subProperty
                            .getElementDictExtendModel();
                    if (subDictModel.getPropertyList().contains(property)) {
                        // The sub-table alias is its entity name from the last underscore on, such
                        // as "_b".
                        String subField = subDictModel.getEntityName();
                        subField = subField.substring(subField.lastIndexOf("_"));
                        // tableName + . + 查询的字段
                        propertyWithJoin.append(BLOCK_NAME_PNAME, subField, ".",
                                propertyName);
                        // tableName + 别名
                        propertyWithJoin.append(BLOCK_NAME_JOIN, ", ", subDictModel.getEntityName(),
                                " ", subField);

                        // 组织多值字段，单独关联
                        if (property.getType()
                                .indexOf("com.selnotix.kmss.sys.organization") > -1) {
                            // Organisation fields in a sub-table also get " left join _b.field
                            // field", named after the property.
                            propertyWithJoin.append(BLOCK_NAME_OTHER_JOIN, " left join ",
                                    subField, ".", propertyName, " ", propertyName);
                        }
                        // modelTableName + . + fdId
                        propertyWithJoin.append(BLOCK_NAME_WHERE,
                                subField, ".fdParent.fdId = ", ModelUtil.getModelTableName(
                                        dictModel.getModelName()),
                                ".fdId");
                        // The first sub-table that holds the property wins; if none does, the path
                        // and join stay empty.
                        break;
                    }
                }
            }

        } else {
            // 主表
            String subField = dictModel.getEntityName();
            // Main-form fields give path "_a.field", join ", Form_a _a" and link "_a.fdId = <model
            // alias>.fdId", the fragments that setJoinToHql turns into a left join.
            subField = subField.substring(subField.lastIndexOf("_"));
            // tableName + . + 查询的字段
            propertyWithJoin.append(BLOCK_NAME_PNAME, subField, ".", propertyName);
            // tableName + 别名
            propertyWithJoin.append(BLOCK_NAME_JOIN, ", ", dictModel.getEntityName(), " ", subField);

            // 组织多值字段，单独关联
            if (property.getType().indexOf("com.selnotix.kmss.sys.organization") > -1) {
                propertyWithJoin.append(BLOCK_NAME_OTHER_JOIN, " left join ",
                        subField, ".", propertyName, " ", propertyName);
            }
            // modelTableName + . + fdId
            propertyWithJoin.append(BLOCK_NAME_WHERE, subField, ".fdId = ", ModelUtil
                    .getModelTableName(dictModel.getModelName()), ".fdId");
        }
        // An empty property name gives null, even after the blocks above were filled.
        if (StringUtil.isNull(propertyName)) {
            return null;
        }
        return propertyWithJoin;
    }

    public static List<String> getOracleSQLIn(String para) {
        // Splits a comma-separated literal list into chunks of at most 1000 items, per the
        // chunk-size comment.
        List<String> result = new ArrayList<String>();
        // 每组最多1000项
        int count = 1000;
        // null input gives null, not an empty list.
        if (para == null) {
            return null;
        }
        List<String> parasList = new ArrayList<String>();
        // Up to 1000 items comes back as a one-item list holding the original text.
        String[] paras = para.split(",");
        if (paras.length <= count) {
            parasList.add(para);
            return parasList;
        } else {
            List<String> list = Arrays.asList(paras);
            int len = list.size();
            // This variable first holds the remainder and then the chunk count: 2500 items gives
            // remainder 500, so 3 chunks of items 0-999, 1000-1999 and 2000-2499.
            int size = len % count;
            if (size == 0) {
                size = len / count;
            } else {
                size = len / count + 1;
            }

            for (int i = 0; i < size; i++) {
                int fromIndex = i * count;
                int toIndex = Math.min(fromIndex + count, len);
                // Each chunk is joined again with commas for use inside one IN (...).
                result.add(StringUtil.join(list.subList(fromIndex, toIndex), ","));
            }
        }
        return result;
    }

    public static boolean isNumberProperty(SysDictCommonProperty property) {
        // A null property counts as non-numeric.
        if (property == null) {
            return false;
        }
        String type = property.getType();
        // Only Integer, Long, Double and BigDecimal count as numbers.
        if (!("Integer".equals(type) || "Long".equals(type) || "Double".equals(type)
                || "BigDecimal".equals(type))) {
            return false;
        }
        return true;
    }

    public static boolean isDateOrTimeProperty(SysDictCommonProperty property) {
        // Date, Time and DateTime count; a null property does not.
        if (property == null) {
            return false;
        }
        String type = property.getType();
        if (!("Date".equals(type) || "Time".equals(type) || "DateTime".equals(type))) {
            return false;
        }
        return true;
    }

    public static String formatHierarchyId(String fdHierarchyId) {
        // Empty ids and ids already starting and ending with x are returned as they are.
        if (StringUtil.isNull(fdHierarchyId)
                || (fdHierarchyId.startsWith("x") && fdHierarchyId.endsWith("x"))) {
            return fdHierarchyId;
        }
        // "1;2;3" becomes "x1x2x3x", the form that setWhere4TreeToHql's like prefix needs.
        fdHierarchyId = new StringBuilder("x").append(fdHierarchyId.replace(";", "x"))
                .append("x").toString();
        return fdHierarchyId;
    }

    private static int buildRadioHql(ModelingWhereEntry entry,
                                     ModelingHqlBaseContext baseCxt, int index, boolean isDynamic) {
        // A single-choice enum: String and RTF values compare against parameters, while other
        // types use a typed IN list.
        String operate = ModelingOperatorTranslate.toOperator(entry.getOperate());
        String value = entry.getValue();
        if (StringUtil.isNull(operate)) {
            return index;
        }
        // Like is treated as equals for single choices.
        if (ModelingOperatorTranslate.OPERATE_LIKE.equals(operate)) {
            operate = ModelingOperatorTranslate.OPERATE_EQ;
        }
        StringBuilder enumListWhereBuilder = new StringBuilder("");
        String propertyName = entry.getPropertyName();
        HQLInfo hqlInfo = baseCxt.getHqlInfo();

        // The value may hold several choices separated by ";" or "|".
        if ("String".equals(entry.getPropertyType()) || "RTF".equals(entry.getPropertyType())) {
            enumListWhereBuilder.append("(");
            String[] ids = ArrayUtil
                    .toStringArray(value.split("[;|]"));
            // A single choice gives "(p op :para_N)" and binds the choice as is.
            if (ids.length == 1) {
                String paraIdx = new StringBuilder("para_").append(index).toString();
                enumListWhereBuilder.append(propertyName).append(" ").append(operate).append(" :")
                        .append(paraIdx);
                hqlInfo.setParameter(paraIdx, ids[0]);
            } else {
                // Each choice adds four comparisons: the choice itself, then "id;", ";id;" and
                // ";id", or with "%" wildcards for operators other than "=". They are joined by
                // AND for not like and by OR otherwise.
                for (int i = 0; i < ids.length; i++) {
                    String paraIdx = new StringBuilder("para_").append(index).toString();
                    enumListWhereBuilder.append(propertyName).append(" ").append(operate)
                            .append(" :").append(paraIdx);
                    hqlInfo.setParameter(paraIdx, ids[i]);

                    index++;
                    paraIdx = new StringBuilder("para_").append(index).toString();
                    // Not like must fail every form, so the forms are joined with AND.
                    if (ModelingOperatorTranslate.OPERATE_NOT_LIKE.equals(operate)) {
                        enumListWhereBuilder.append(" and ");
                    } else {
                        enumListWhereBuilder.append(" or ");
                    }
                    enumListWhereBuilder.append(propertyName).append(" ").append(operate)
                            .append(" :").append(paraIdx);
                    // For two choices from index 0 this binds para_0 to para_7; the final step
                    // after the loop leaves the index at 9.
                    String paramVal = ("=".equals(operate)) ? (ids[i] + ";")
                            : (ids[i]
                            + ";%");
                    hqlInfo.setParameter(paraIdx, paramVal);

                    index++;
                    paraIdx = new StringBuilder("para_").append(index).toString();
                    if (ModelingOperatorTranslate.OPERATE_NOT_LIKE.equals(operate)) {
                        enumListWhereBuilder.append(" and ");
                    } else {
                        enumListWhereBuilder.append(" or ");
                    }
                    enumListWhereBuilder.append(propertyName).append(" ").append(operate)
                            .append(" :").append(paraIdx);
                    paramVal = ("=".equals(operate)) ? (new StringBuilder(";")
                            .append(ids[i])
                            .append(";").toString())
                            : (new StringBuilder("%;")
                            .append(ids[i])
                            .append(";%").toString());
                    hqlInfo.setParameter(paraIdx, paramVal);

                    index++;
                    paraIdx = new StringBuilder("para_").append(index).toString();
                    if (ModelingOperatorTranslate.OPERATE_NOT_LIKE.equals(operate)) {
                        enumListWhereBuilder.append(" and ");
                    } else {
                        enumListWhereBuilder.append(" or ");
                    }
                    enumListWhereBuilder.append(propertyName).append(" ").append(operate)
                            .append(" :").append(paraIdx);
                    paramVal = ("=".equals(operate)) ? (new StringBuilder(";")
                            .append(ids[i]).toString())
                            : (new StringBuilder("%;")
                            .append(ids[i]).toString());
                    hqlInfo.setParameter(paraIdx, paramVal);

                    // No connector is added after the last choice, so the group closes cleanly.
                    if (i < (ids.length - 1)) {
                        if (ModelingOperatorTranslate.OPERATE_NOT_LIKE.equals(operate)) {
                            enumListWhereBuilder.append(" and ");
                        } else {
                            enumListWhereBuilder.append(" or ");
                        }
                    }

                    index++;
                }
            }

            enumListWhereBuilder.append(")");
            // 不等于时同时包含空值
            if (ModelingOperatorTranslate.OPERATE_NOT_LIKE.equals(operate)
                    || ModelingOperatorTranslate.OPERATE_NE.equals(operate)) {
                enumListWhereBuilder.append(" or ").append(propertyName)
                        .append(" is null");
            }
            index++;
        } else {
            // Non-text enums use ";" and "|" as separators and then become a typed IN, or NOT IN
            // for negated operators.
            value = value.replaceAll("[;|]", ",");
            StringBuilder in_str = new StringBuilder();
            // 不等于时各分段用and连接
            boolean negate = ModelingOperatorTranslate.OPERATE_NOT_LIKE.equals(operate)
                    || ModelingOperatorTranslate.OPERATE_NE.equals(operate);
            index = appendInParameters(in_str, hqlInfo, propertyName, entry.getPropertyType(),
                    value, negate, index);
            enumListWhereBuilder.append(
                    new StringBuilder("(").append(in_str).append(")").toString());
        }
        baseCxt.appendWhereTemp(enumListWhereBuilder, isDynamic);
        return index;
    }

    private static int buildCheckBoxHql(ModelingWhereEntry entry,
                                        ModelingHqlBaseContext baseCxt, int index, boolean isDynamic) {
        // Multi-choice fields are handled only for equals, not-equal, like and not like; any other
        // operator adds nothing.
        String operate = ModelingOperatorTranslate.toOperator(entry.getOperate());
        entry.getValue();

        if (StringUtil.isNull(operate)) {
            return index;
        }
        if (ModelingOperatorTranslate.OPERATE_EQ.equals(operate)) {
            return buildCheckBoxHqlWithEq(entry,baseCxt,index,isDynamic);
        } else if (ModelingOperatorTranslate.OPERATE_NE.equals(operate)) {
            return buildCheckBoxHqlWithNe(entry,baseCxt,index,isDynamic);
        } else if (ModelingOperatorTranslate.OPERATE_LIKE.equals(operate)) {
            return buildCheckBoxHqlWithLike(entry,baseCxt,index,isDynamic);
        } else if (ModelingOperatorTranslate.OPERATE_NOT_LIKE.equals(operate)) {
            return buildCheckBoxHqlWithNotLike(entry,baseCxt,index,isDynamic);
        }else {
            return index;
        }
    }

    private static int buildCheckBoxHqlWithEq(ModelingWhereEntry entry,
                                              ModelingHqlBaseContext baseCxt, int index, boolean isDynamic) {
        String operate = ModelingOperatorTranslate.toOperator(entry.getOperate());
        String value = entry.getValue();
        if (StringUtil.isNull(operate)) {
            return index;
        }
        // Equality on a multi-choice field is built from like patterns, so the wildcard forms are
        // the ones bound.
        operate= ModelingOperatorTranslate.OPERATE_LIKE;
        StringBuilder enumListWhereBuilder = new StringBuilder("");
        String propertyName = entry.getPropertyName();
        HQLInfo hqlInfo = baseCxt.getHqlInfo();

        if ("String".equals(entry.getPropertyType()) || "RTF".equals(entry.getPropertyType())) {
            enumListWhereBuilder.append("(");
            String[] ids = ArrayUtil.toStringArray(value.split("[;|]"));
            // Each choice must appear as the whole value or as its first, middle or last part
            // ("id", "id;%", "%;id;%", "%;id"). The choices are joined by AND, so every chosen one
            // must be present.
            for (int i = 0; i < ids.length; i++) {
                String paraIdx = new StringBuilder("para_").append(index).toString();
                enumListWhereBuilder.append(" ( ");
                enumListWhereBuilder.append(propertyName).append(" ").append(operate).append(" :").append(paraIdx);
                hqlInfo.setParameter(paraIdx, ids[i]);

                index++;
                paraIdx = new StringBuilder("para_").append(index).toString();
                enumListWhereBuilder.append(" or ")
                        .append(propertyName).append(" ").append(operate).append(" :").append(paraIdx);
                String paramVal = ("=".equals(operate)) ? (ids[i] + ";")
                        : (ids[i] + ";%");
                hqlInfo.setParameter(paraIdx, paramVal);

                index++;
                paraIdx = new StringBuilder("para_").append(index).toString();
                enumListWhereBuilder.append(" or ").append(propertyName).append(" ").append(operate).append(" :").append(paraIdx);
                paramVal = ("=".equals(operate)) ? (new StringBuilder(";").append(ids[i]).append(";").toString())
                        : (new StringBuilder("%;").append(ids[i]).append(";%").toString());
                hqlInfo.setParameter(paraIdx, paramVal);

                index++;
                paraIdx = new StringBuilder("para_").append(index).toString();
                enumListWhereBuilder.append(" or ")
                        .append(propertyName).append(" ").append(operate).append(" :").append(paraIdx);
                paramVal = ("=".equals(operate)) ? (new StringBuilder(";")
                        .append(ids[i]).toString())
                        : (new StringBuilder("%;")
                        .append(ids[i]).toString());
                hqlInfo.setParameter(paraIdx, paramVal);
                enumListWhereBuilder.append(" )");
                // Groups are joined with AND only between choices, not after the last one.
                if (i < (ids.length - 1)) {
                        enumListWhereBuilder.append(" and ");
                }
                index++;
            }
            enumListWhereBuilder.append(")");
            try {
                // The stored text must also be as long as the input's UTF-8 byte count, "a;b"
                // giving 3, which rules out stored values with extra choices of the same pattern.
                enumListWhereBuilder.append(" and  LENGTH(").append(propertyName).append(")").append(" = ").append(value.getBytes("UTF-8").length);
            } catch (UnsupportedEncodingException e) {
                // ignore
            }
            // Four parameters per choice plus this one step: two choices from 0 end at 9.
            index++;
        } else {
            // Non-text values become an IN with typed parameters; the separator here is ";" only.
            value = value.replaceAll(";", ",");
            StringBuilder in_str = new StringBuilder();
            index = appendInParameters(in_str, hqlInfo, propertyName, entry.getPropertyType(),
                    value, false, index);
            enumListWhereBuilder.append(
                    new StringBuilder("(").append(in_str).append(")").toString());
        }
        baseCxt.appendWhereTemp(enumListWhereBuilder, isDynamic);
        return index;
    }

    private static int buildCheckBoxHqlWithNe(ModelingWhereEntry entry,
                                              ModelingHqlBaseContext baseCxt, int index, boolean isDynamic) {
        String operate = ModelingOperatorTranslate.toOperator(entry.getOperate());
        String value = entry.getValue();
        if (StringUtil.isNull(operate)) {
            return index;
        }
        // Not-equal on a multi-choice field is built from not like patterns.
        operate= ModelingOperatorTranslate.OPERATE_NOT_LIKE;
        StringBuilder enumListWhereBuilder = new StringBuilder("");
        String propertyName = entry.getPropertyName();
        HQLInfo hqlInfo = baseCxt.getHqlInfo();

        if ("String".equals(entry.getPropertyType()) || "RTF".equals(entry.getPropertyType())) {
            enumListWhereBuilder.append("(");
            String[] ids = ArrayUtil.toStringArray(value.split("[;|]"));
            // A single choice gives "(p not like :para_N )" bound to the bare choice, plus the
            // null alternative below.
            if (ids.length == 1) {
                String paraIdx = new StringBuilder("para_").append(index).toString();
                enumListWhereBuilder.append(propertyName).append(" ").append(operate).append(" :").append(paraIdx);
                hqlInfo.setParameter(paraIdx, ids[0]);
                enumListWhereBuilder.append(" )");
            } else {
                // Each of several choices gives "( p not like 'id;%' and p not like '%;id;%' and p
                // not like '%;id' )" with three parameters, and the groups are OR-ed.
                for (int i = 0; i < ids.length; i++) {
                    String paraIdx = new StringBuilder("para_").append(index).toString();
                    enumListWhereBuilder.append(" ( ").append(propertyName).append(" ").append(operate).append(" :").append(paraIdx);
                    String paramVal = ("=".equals(operate)) ? (ids[i] + ";")
                            : (ids[i] + ";%");
                    hqlInfo.setParameter(paraIdx, paramVal);

                    index++;
                    paraIdx = new StringBuilder("para_").append(index).toString();
                    enumListWhereBuilder.append(" and ").append(propertyName).append(" ").append(operate).append(" :").append(paraIdx);
                    paramVal = ("=".equals(operate)) ? (new StringBuilder(";").append(ids[i]).append(";").toString())
                            : (new StringBuilder("%;").append(ids[i]).append(";%").toString());
                    hqlInfo.setParameter(paraIdx, paramVal);


                    index++;
                    paraIdx = new StringBuilder("para_").append(index).toString();
                    enumListWhereBuilder.append(" and ").append(propertyName).append(" ").append(operate).append(" :").append(paraIdx);
                    paramVal = ("=".equals(operate)) ? (new StringBuilder(";").append(ids[i]).toString())
                            : (new StringBuilder("%;").append(ids[i]).toString());
                    hqlInfo.setParameter(paraIdx, paramVal);
                    enumListWhereBuilder.append(" )");

                    if (i < (ids.length - 1)) {
                        enumListWhereBuilder.append(" or ");
                    }
                    index++;
                }
                enumListWhereBuilder.append(")");
                try {
                    // A stored value of a different byte length also counts as not equal.
                    enumListWhereBuilder.append(" or  LENGTH(").append(propertyName).append(")").append(" <> ").append(value.getBytes("UTF-8").length);
                } catch (UnsupportedEncodingException e) {
                    // ignore
                }
            }
            // Null rows always match not-equal.
            enumListWhereBuilder.append(" or ").append(propertyName)
                    .append(" is null ");
            index++;
        } else {
            // Non-text values become a typed NOT IN, with chunks joined by AND.
            value = value.replaceAll(";", ",");
            StringBuilder in_str = new StringBuilder();
            index = appendInParameters(in_str, hqlInfo, propertyName, entry.getPropertyType(),
                    value, true, index);
            enumListWhereBuilder.append(
                    new StringBuilder("(").append(in_str).append(")").toString());
        }
        baseCxt.appendWhereTemp(enumListWhereBuilder, isDynamic);
        return index;
    }

    private static int buildCheckBoxHqlWithLike(ModelingWhereEntry entry,
                                                ModelingHqlBaseContext baseCxt, int index, boolean isDynamic) {
        String operate = ModelingOperatorTranslate.toOperator(entry.getOperate());
        String value = entry.getValue();

        if (StringUtil.isNull(operate)) {
            return index;
        }
        // Like on a multi-choice field matches rows holding any of the given choices.
        operate= ModelingOperatorTranslate.OPERATE_LIKE;
        StringBuilder enumListWhereBuilder = new StringBuilder("");
        String propertyName = entry.getPropertyName();
        HQLInfo hqlInfo = baseCxt.getHqlInfo();

        if ("String".equals(entry.getPropertyType()) || "RTF".equals(entry.getPropertyType())) {
            enumListWhereBuilder.append("(");
            String[] ids = ArrayUtil.toStringArray(value.split("[;|]"));
            // Each choice matches in any of four forms ("id", "id;%", "%;id;%", "%;id"), and the
            // choices are OR-ed together.
            for (int i = 0; i < ids.length; i++) {
                String paraIdx = new StringBuilder("para_").append(index).toString();
                enumListWhereBuilder.append(" ( ");
                enumListWhereBuilder.append(propertyName).append(" ").append(operate).append(" :").append(paraIdx);
                hqlInfo.setParameter(paraIdx, ids[i]);

                index++;
                paraIdx = new StringBuilder("para_").append(index).toString();
                enumListWhereBuilder.append(" or ").append(propertyName).append(" ").append(operate).append(" :").append(paraIdx);
                String paramVal = ("=".equals(operate)) ? (ids[i] + ";")
                        : (ids[i] + ";%");
                hqlInfo.setParameter(paraIdx, paramVal);

                index++;
                paraIdx = new StringBuilder("para_").append(index).toString();
                enumListWhereBuilder.append(" or ").append(propertyName).append(" ").append(operate).append(" :").append(paraIdx);
                paramVal = ("=".equals(operate)) ? (new StringBuilder(";").append(ids[i]).append(";").toString())
                        : (new StringBuilder("%;").append(ids[i]).append(";%").toString());
                hqlInfo.setParameter(paraIdx, paramVal);

                index++;
                paraIdx = new StringBuilder("para_").append(index).toString();
                enumListWhereBuilder.append(" or ").append(propertyName).append(" ").append(operate).append(" :").append(paraIdx);
                paramVal = ("=".equals(operate)) ? (new StringBuilder(";").append(ids[i]).toString())
                        : (new StringBuilder("%;").append(ids[i]).toString());
                hqlInfo.setParameter(paraIdx, paramVal);

                enumListWhereBuilder.append(" )");
                if (i < (ids.length - 1)) {
                    enumListWhereBuilder.append(" or ");
                }
                index++;
            }
            enumListWhereBuilder.append(")");
            // Four parameters per choice plus this step.
            index++;
        } else {
            value = value.replaceAll(";", ",");
            StringBuilder in_str = new StringBuilder();
            index = appendInParameters(in_str, hqlInfo, propertyName, entry.getPropertyType(),
                    value, false, index);
            enumListWhereBuilder.append(
                    new StringBuilder("(").append(in_str).append(")").toString());
        }
        baseCxt.appendWhereTemp(enumListWhereBuilder, isDynamic);
        return index;
    }

    private static int buildCheckBoxHqlWithNotLike(ModelingWhereEntry entry,
                                                   ModelingHqlBaseContext baseCxt, int index, boolean isDynamic) {
        String operate = ModelingOperatorTranslate.toOperator(entry.getOperate());
        String value = entry.getValue();
        if (StringUtil.isNull(operate)) {
            return index;
        }
        // Not like on a multi-choice field excludes rows holding any of the given choices.
        operate= ModelingOperatorTranslate.OPERATE_NOT_LIKE;
        StringBuilder enumListWhereBuilder = new StringBuilder("");
        String propertyName = entry.getPropertyName();
        HQLInfo hqlInfo = baseCxt.getHqlInfo();

        if ("String".equals(entry.getPropertyType()) || "RTF".equals(entry.getPropertyType())) {
            enumListWhereBuilder.append("(");
            String[] ids = ArrayUtil.toStringArray(value.split("[;|]"));
            // Each choice must fail all four forms or the value must be null; the per-choice
            // groups are AND-ed so none of the choices may be present.
            for (int i = 0; i < ids.length; i++) {
                String paraIdx = new StringBuilder("para_").append(index).toString();
                enumListWhereBuilder.append(" ( ");
                enumListWhereBuilder.append(propertyName).append(" ").append(operate).append(" :").append(paraIdx);
                hqlInfo.setParameter(paraIdx, ids[i]);

                index++;
                paraIdx = new StringBuilder("para_").append(index).toString();
                enumListWhereBuilder.append(" and ").append(propertyName).append(" ").append(operate).append(" :").append(paraIdx);
                String paramVal = ("=".equals(operate)) ? (ids[i] + ";")
                        : (ids[i] + ";%");
                hqlInfo.setParameter(paraIdx, paramVal);

                index++;
                paraIdx = new StringBuilder("para_").append(index).toString();
                enumListWhereBuilder.append(" and ").append(propertyName).append(" ").append(operate).append(" :").append(paraIdx);
                paramVal = ("=".equals(operate)) ? (new StringBuilder(";").append(ids[i]).append(";").toString())
                        : (new StringBuilder("%;").append(ids[i]).append(";%").toString());
                hqlInfo.setParameter(paraIdx, paramVal);


                index++;
                paraIdx = new StringBuilder("para_").append(index).toString();
                enumListWhereBuilder.append(" and ").append(propertyName).append(" ").append(operate).append(" :").append(paraIdx);
                paramVal = ("=".equals(operate)) ? (new StringBuilder(";").append(ids[i]).toString())
                        : (new StringBuilder("%;").append(ids[i]).toString());
                hqlInfo.setParameter(paraIdx, paramVal);
                // The null alternative sits inside each choice's parentheses.
                enumListWhereBuilder.append(" or ").append(propertyName).append(" is null ");
                enumListWhereBuilder.append(" )");

                if (i < (ids.length - 1)) {
                    enumListWhereBuilder.append(" and ");
                }
                index++;
            }
            enumListWhereBuilder.append(")");
            // Four parameters per choice plus this step, as in the other multi-choice builders.
            index++;
        } else {
            value = value.replaceAll(";", ",");
            StringBuilder in_str = new StringBuilder();
            // Non-text values become a typed NOT IN.
            index = appendInParameters(in_str, hqlInfo, propertyName, entry.getPropertyType(),
                    value, true, index);
            enumListWhereBuilder.append(
                    new StringBuilder("(").append(in_str).append(")").toString());
        }
        baseCxt.appendWhereTemp(enumListWhereBuilder, isDynamic);
        return index;
    }

    private static int appendInParameters(StringBuilder in_str, HQLInfo hqlInfo,
                                          String propertyName, String propertyType, String value,
                                          boolean negate, int index) {
        List<Object> values = new ArrayList<Object>();
        // Values are split on commas, trimmed and blank items dropped; each is converted to the
        // property's type before binding.
        for (String v : value.split(",")) {
            if (v != null && v.trim().length() > 0) {
                values.add(toEnumParameterValue(propertyType, v.trim()));
            }
        }
        // 每组最多1000项
        int count = 1000;
        // Chunks of at most 1000 items: "p in (:para_0,...,:para_999) or p in (:para_1000,...)".
        // Negated chunks use NOT IN joined by AND.
        for (int from = 0; from < values.size(); from += count) {
            if (from > 0) {
                in_str.append(negate ? " and " : " or ");
            }
            in_str.append(propertyName).append(negate ? " not in (" : " in (");
            int to = Math.min(from + count, values.size());
            for (int i = from; i < to; i++) {
                if (i > from) {
                    in_str.append(",");
                }
                String paraIdx = new StringBuilder("para_").append(index).toString();
                in_str.append(":").append(paraIdx);
                hqlInfo.setParameter(paraIdx, values.get(i));
                // Each value has its own para_N name, so the index moves on by the number of
                // values; with none, nothing is appended.
                index++;
            }
            in_str.append(")");
        }
        return index;
    }

    private static Object toEnumParameterValue(String type, String value) {
        // Integer, Long, Double and BigDecimal are parsed from the text, so a non-numeric value
        // throws NumberFormatException.
        if ("Integer".equals(type)) {
            return Integer.valueOf(value);
        } else if ("Long".equals(type)) {
            return Long.valueOf(value);
        } else if ("Double".equals(type)) {
            return Double.valueOf(value);
        } else if ("BigDecimal".equals(type)) {
            return new BigDecimal(value);
        } else if ("Boolean".equals(type)) {
            // Boolean is true for "1" or "true" in any case, and false for anything else.
            return "1".equals(value) || "true".equalsIgnoreCase(value);
        }
        // Other types, String among them, are bound as the trimmed text.
        return value;
    }
}
