/*
 * Narrows a relation search query using conditions on template-defined extend properties of a
 * document model. buildExtendHqlInfo loads the extend dictionary through the loader bean
 * registered for the model and keeps only the conditions that name extend properties
 * (getExtendCondtionsMap). It then picks every cached template whose defines cover all of those
 * properties (getDefineTemplateMap). For each such template it loads that template's dictionary
 * and writes a subquery over the model joined to the template's extend entity, with one AND-ed
 * clause per condition and values bound as para_N parameters. The subqueries are OR-ed together
 * and AND-ed onto the existing where block, while private helpers supply entity aliases, join
 * conditions, typed parameter values and comparison expressions.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.property.service.ISysPropertyDictLoader;
import com.selnotix.kmss.sys.property.util.SysPropertyCache;
import com.selnotix.kmss.sys.property.util.SysPropertyCacheUtil;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationExtendDictLoader;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationExtendSearchBean;
import com.selnotix.kmss.sys.relation.model.SysRelationCondition;
import com.selnotix.kmss.sys.relation.util.SysRelationExtendPluginUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.Session;

/**
 * Keeps no per-query state between calls apart from the injected loader; all query text is
 * produced inside buildExtendHqlInfo and the two public map helpers it calls.
 */
public class SysPropertyRelationExtendSearchBean implements ISysRelationExtendSearchBean {
    /**
     * Loads the dictionary of each matching template by extend file path and model name; injected
     * through the setter below and dereferenced only once a template has matched.
     */
    protected ISysPropertyDictLoader sysPropertyDictLoader;

    public void setSysPropertyDictLoader(ISysPropertyDictLoader sysPropertyDictLoader) {
        this.sysPropertyDictLoader = sysPropertyDictLoader;
    }


    /**
     * Rewrites the where block of hqlInfo in place and binds parameters on it. index is the first
     * suffix used for parameter names (para_5, para_6, ...). It is a copy, so the counter advanced
     * here does not reach the caller. With no conditions, no loader bean name, no extend
     * dictionary, no extend properties among the conditions, no fully matching template, or an
     * exception inside the try block, the block becomes only the wrapped original. Otherwise it
     * becomes original and (subquery or subquery ...).
     */
    @Override
    public void buildExtendHqlInfo(IBaseService service, RequestContext request, HQLInfo hqlInfo,
                                   Map<String, SysRelationCondition> conditions, int index) throws Exception {
        // The model name drives three lookups: the loader bean name, the table alias written into
        // the HQL, and the base dictionary used to tell ordinary properties from extend ones.
        String modelName = service.getModelName();
        String whereBlock = hqlInfo.getWhereBlock();
        StringBuffer whereBuffer = new StringBuffer();
        // The original block is parenthesized so an OR inside it cannot bind with the AND appended
        // later; an empty block becomes 1=1 so the appended and (...) still forms a valid
        // expression.
        if (!StringUtil.isNull(whereBlock)) {
            whereBuffer.append('(').append(whereBlock).append(')');
        } else {
            whereBuffer.append("1=1");
        }

        // Dictionaries loaded during this call, keyed by extend file path plus underscore plus
        // model name, so several templates sharing one dictionary load it only once; nothing is
        // kept between calls.
        Map<String, SysDictExtendModel> dictAllMap = new HashMap<String, SysDictExtendModel>();

        Session session = service.getBaseDao().getHibernateSession();
        // With an empty condition map nothing below runs, and the where block is just rewritten
        // into its wrapped form.
        if (!conditions.isEmpty()) {
            // The loader is looked up by bean name per model; a model without a registered name
            // gets no extend conditions. The bean lookup and cast run before the try, so a missing
            // bean, or one of another type, makes this method throw.
            String dictLoader = SysRelationExtendPluginUtil.getExtendDictLoader(modelName);
            if (StringUtil.isNotNull(dictLoader)) {
                ISysRelationExtendDictLoader relationExtendDictLoader = (ISysRelationExtendDictLoader) SpringBeanUtil.getApplicationContext().getBean(dictLoader);
                // Anything thrown while building is printed and swallowed. whereBuffer receives
                // the extend part only at the very end, so a failure leaves the where block at its
                // original wrapped form.
                try {
                    /*加载查询的模板字典属性*/
                    SysDictExtendModel sysDictExtendModel=relationExtendDictLoader.loadExtendDict(request);
                    // A null extend dictionary adds no extend clause.
                    if(sysDictExtendModel !=null) {

                        //得到待查属性Map,key:属性编码,value:属性
                        Map<String, SysDictCommonProperty> extendPropertyMap = getExtendCondtionsMap(conditions, sysDictExtendModel, modelName);
                        //如果待查属性Map为空,直接返回已有的whereBlock
                        if (!extendPropertyMap.isEmpty() && extendPropertyMap != null) {
                            //得到属性所在模板Map,key:模板id,value:模板
                            Map<String, SysPropertyCache.TemplateCache> DefineTemplateMap = getDefineTemplateMap(session, extendPropertyMap, sysDictExtendModel);
                            // Collects one subquery per matching template. x counts those already
                            // written so each later one is preceded by or, meaning a document
                            // qualifies if it meets every condition under any one template.
                            StringBuffer extendWhereBlock = new StringBuffer();

                            int x = 0;
                            //循环模板Map,找到所找属性所在得模板,并拼接sql
                            Iterator tempIt = DefineTemplateMap.keySet().iterator();
                            while (tempIt.hasNext()) {
                                String tempkey = (String) tempIt.next();
                                SysPropertyCache.TemplateCache sysPropertyTemplate = DefineTemplateMap.get(tempkey);
                                if (sysPropertyTemplate != null) {
                                    SysDictExtendModel dictModel = null;
                                    // Two templates with the same extend file path and model name
                                    // resolve to the same cached dictionary object.
                                    String key = sysPropertyTemplate.getExtendFilePath() + "_" + sysPropertyTemplate.getModelName();
                                    if (dictAllMap.containsKey(key)) {
                                        dictModel = dictAllMap.get(key);
                                    } else {
                                        // First use of this dictionary in the call: load it and
                                        // remember it for later templates with the same key.
                                        dictModel = (SysDictExtendModel) this.sysPropertyDictLoader
                                                .loadDict(sysPropertyTemplate.getExtendFilePath(),
                                                        sysPropertyTemplate.getModelName());
                                        dictAllMap.put(key, dictModel);
                                    }

                                    if (x > 0) {
                                        extendWhereBlock.append(" or ");
                                    }
                                    // subField1 is the extra FROM item and subField2 the join
                                    // condition. For an entity name ending in _ab they are ",
                                    // <entity> _ab" and "_ab.fdId = docKnowledge.fdId". subField2
                                    // may grow below with sub-table parent joins, but only for
                                    // this template, since it is redeclared on each pass.
                                    String subField1 = getDictModelSubField1(dictModel);
                                    String subField2 = getDictModelSubField2(dictModel);

                                    // The outer entity is referenced through its table-name alias.
                                    // The subquery selects ids of the same entity under alias
                                    // docKnowledge joined to the template's extend entity, e.g.
                                    // T.fdId in ( select docKnowledge.fdId from T docKnowledge, E
                                    // _ab where ... The closing parenthesis is added after this
                                    // template's clauses.
                                    String tableName = ModelUtil.getModelTableName(modelName);
                                    extendWhereBlock.append(tableName + ".fdId in ( select docKnowledge.fdId from "
                                            + tableName + " docKnowledge" + subField1 + " where ");

                                    // Condition text for this template only; y counts clauses
                                    // already kept so that each later clause is prefixed with and.
                                    StringBuffer childWhere = new StringBuffer();
                                    int y = 0;
                                    //循环待查属性Map,拼接属性条件sql
                                    Iterator proIt = extendPropertyMap.keySet().iterator();
                                    while (proIt.hasNext()) {
                                        String proKey = (String) proIt.next();
                                        SysDictCommonProperty extendProperty = extendPropertyMap
                                                .get(proKey);
                                        if (extendProperty != null) {
                                            String fdName = extendProperty
                                                    .getName();
                                            String type = extendProperty
                                                    .getType();
                                            // Conditions are looked up by the property's name; an
                                            // extend property with no condition under that key is
                                            // skipped and adds no clause.
                                            SysRelationCondition condition = conditions
                                                    .get(fdName);
                                            if (condition == null) {
                                                continue;
                                            }
                                            // Parameter roles depend on the type below. epara0 is
                                            // a single text value, a semicolon list of values or
                                            // ids, or a comparison operator (eq, gt, lt, ge, le,
                                            // bt). epara1 and epara2 are bounds, a display-text
                                            // fragment, or hierarchy node ids. The string 1 in
                                            // eparav turns a text equality into a contains match.
                                            String epara0 = condition.getFdParameter1();
                                            String epara1 = condition.getFdParameter2();
                                            String epara2 = condition.getFdParameter3();
                                            String eparav = condition
                                                    .getFdBlurSearch() == null ? ""
                                                    : condition.getFdBlurSearch().toString();
                                            // rtnValues[0] is alias.name of the property in the
                                            // template's entity or in one of its sub-table
                                            // entities. It is empty when that dictionary has no
                                            // such property, and then the property is skipped for
                                            // this template.
                                            String[] rtnValues = formatPropertyWithJoin(extendProperty, dictModel);
                                            String propertyName = rtnValues[0];
                                            if (StringUtil.isNotNull(propertyName)) {
                                                // clauseStart marks where this clause begins (before
                                                // its and), and clauseBody where its content begins
                                                // after the opening parenthesis. Comparing lengths
                                                // later shows whether any branch wrote something, so
                                                // an empty clause can be cut back out.
                                                int clauseStart = childWhere.length();
                                                if (y > 0) {
                                                    childWhere.append(" and ");
                                                }
                                                childWhere.append("(");
                                                int clauseBody = childWhere.length();
                                                // Properties with enumerated values: text types
                                                // store several selected values joined by
                                                // semicolons, so each requested id is matched four
                                                // ways, as the whole value, the first entry, a
                                                // middle entry and the last entry. Other types use
                                                // an IN list.
                                                if (StringUtil.isNotNull(extendProperty.getEnumValues())) {
                                                    if ("String".equals(type) || "RTF".equals(type)) {
                                                        if (StringUtil.isNotNull(epara0)) {
                                                            // Example: epara0 a;b at index 5 gives p like
                                                            // :para_5 or p like :para_6 or p like :para_7 or p
                                                            // like :para_8 bound to a, a;%, %;a;% and %;a,
                                                            // followed by or and the same four forms for b.
                                                            String[] ids = ArrayUtil.toStringArray(epara0
                                                                    .split(";"));
                                                            for (int m = 0; m < ids.length; m++) {
                                                                childWhere
                                                                        .append(propertyName + " like :para_" + index);
                                                                hqlInfo.setParameter(
                                                                        "para_" + index, ids[m]);
                                                                index++;

                                                                childWhere
                                                                        .append(" or ")
                                                                        .append(propertyName + " like :para_" + index);
                                                                hqlInfo.setParameter(
                                                                        "para_" + index, ids[m] + ";%");
                                                                index++;

                                                                childWhere
                                                                        .append(" or ")
                                                                        .append(propertyName + " like :para_" + index);
                                                                hqlInfo.setParameter(
                                                                        "para_" + index, "%;" + ids[m]
                                                                                + ";%");
                                                                index++;

                                                                childWhere
                                                                        .append(" or ")
                                                                        .append(propertyName + " like :para_" + index);
                                                                hqlInfo.setParameter(
                                                                        "para_" + index, "%;" + ids[m]);
                                                                // The or between ids is written only when another id
                                                                // follows, so the last id's four forms close the
                                                                // clause body without a trailing or.
                                                                if (m < ids.length - 1) {
                                                                    childWhere.append(" or ");
                                                                }
                                                                index++;
                                                            }
                                                            index++;
                                                        }
                                                    } else if (StringUtil.isNotNull(epara0)) {
                                                        // Non-text enumerations: each semicolon-separated
                                                        // value becomes one IN placeholder converted by
                                                        // toParameterValue. Integer values 1;3 at index 2
                                                        // give p in (:para_2,:para_3) bound to 1 and 3. A
                                                        // blank epara0 writes nothing, and the empty clause
                                                        // is removed later.
                                                        String[] enumValues = epara0.split(";");
                                                        childWhere.append(propertyName + " in (");
                                                        for (int m = 0; m < enumValues.length; m++) {
                                                            if (m > 0) {
                                                                childWhere.append(",");
                                                            }
                                                            childWhere.append(":para_" + index);
                                                            hqlInfo.setParameter(
                                                                    "para_" + index,
                                                                    toParameterValue(type, enumValues[m]));
                                                            index++;
                                                        }
                                                        childWhere.append(")");
                                                    }

                                                } else if ("String".equals(type) || "RTF".equals(type)) {
                                                    // Free text: flag 1 gives p like %value% (contains),
                                                    // any other flag an exact equality; epara0 is bound
                                                    // as given.
                                                    if ("1".equals(eparav)) {
                                                        childWhere.append(propertyName + " like :para_" + index);
                                                        hqlInfo.setParameter(
                                                                "para_" + index, "%" + epara0
                                                                        + "%");
                                                        index++;
                                                    } else {
                                                        childWhere.append(propertyName + " = :para_" + index);
                                                        hqlInfo.setParameter(
                                                                "para_" + index, epara0);
                                                        index++;
                                                    }
                                                } else if ("Integer".equals(type)
                                                        || "Long".equals(type)
                                                        || "Double".equals(type)) {
                                                    // Numeric bounds are bound as typed values, and
                                                    // epara1/epara2 are then overwritten with their
                                                    // placeholder names, so getLogicExpression receives
                                                    // names rather than values. For example, bt with 10
                                                    // and 20 at index 4 gives p>=:para_4 and p<=:para_5.
                                                    if (StringUtil.isNotNull(epara1)) {
                                                        hqlInfo.setParameter(
                                                                "para_" + index,
                                                                toParameterValue(type, epara1));
                                                        epara1 = ":para_" + index;
                                                        index++;
                                                    }
                                                    if (StringUtil.isNotNull(epara2)) {
                                                        hqlInfo.setParameter(
                                                                "para_" + index,
                                                                toParameterValue(type, epara2));
                                                        epara2 = ":para_" + index;
                                                        index++;
                                                    }

                                                    childWhere
                                                            .append(getLogicExpression(
                                                                    propertyName,
                                                                    epara0,
                                                                    epara1, epara2));
                                                } else if ("Date".equals(type)
                                                        || "Time".equals(type)) {
                                                    // Date and Time values are parsed with the date
                                                    // pattern for the request's locale. The lower bound
                                                    // is always bound and the upper one only when given;
                                                    // the same operator mapping as for numbers then
                                                    // applies.
                                                    hqlInfo.setParameter(
                                                            "para_" + index,
                                                            DateUtil
                                                                    .convertStringToDate(
                                                                            epara1,
                                                                            "date",
                                                                            request
                                                                                    .getLocale()));
                                                    epara1 = ":para_" + index;
                                                    index++;
                                                    if (!StringUtil
                                                            .isNull(epara2)) {
                                                        hqlInfo.setParameter(
                                                                "para_" + index,
                                                                DateUtil
                                                                        .convertStringToDate(
                                                                                epara2,
                                                                                "date",
                                                                                request
                                                                                        .getLocale()));
                                                        epara2 = ":para_"
                                                                + index;
                                                        index++;
                                                    }

                                                    childWhere
                                                            .append(getLogicExpression(
                                                                    propertyName,
                                                                    epara0,
                                                                    epara1, epara2));
                                                } else if ("DateTime"
                                                        .equals(type)) {
                                                    // DateTime columns carry a time of day, so whole-day
                                                    // comparisons use midnight values: d is the start of
                                                    // day D taken from epara1, and c is the start of day
                                                    // D+1.
                                                    Date d = DateUtil
                                                            .convertStringToDate(
                                                                    epara1,
                                                                    "date",
                                                                    request
                                                                            .getLocale());
                                                    Calendar c = Calendar
                                                            .getInstance();
                                                    c.setTime(d);
                                                    c.add(Calendar.DAY_OF_MONTH,
                                                            1);
                                                    // gt and le compare with the start of D+1, so le
                                                    // includes all of day D and gt begins after it; eq,
                                                    // lt, ge and bt compare with the start of D.
                                                    if ("gt".equals(epara0)
                                                            || "le"
                                                            .equals(epara0)) {
                                                        hqlInfo.setParameter(
                                                                "para_" + index,
                                                                c.getTime());
                                                        epara1 = ":para_"
                                                                + index;
                                                        index++;
                                                    } else {
                                                        hqlInfo.setParameter(
                                                                "para_" + index,
                                                                d);
                                                        epara1 = ":para_"
                                                                + index;
                                                        index++;
                                                    }
                                                    // A given upper bound is also moved to the next
                                                    // day's start, so bt D to E becomes p>=start of D
                                                    // and p<=start of E+1, which covers the whole of day
                                                    // E.
                                                    if (!StringUtil
                                                            .isNull(epara2)) {
                                                        Date d2 = DateUtil
                                                                .convertStringToDate(
                                                                        epara2,
                                                                        "date",
                                                                        request
                                                                                .getLocale());
                                                        Calendar c2 = Calendar
                                                                .getInstance();
                                                        c2.setTime(d2);
                                                        c2.add(
                                                                Calendar.DAY_OF_MONTH,
                                                                1);
                                                        hqlInfo.setParameter(
                                                                "para_" + index,
                                                                c2.getTime());
                                                        epara2 = ":para_"
                                                                + index;
                                                        index++;
                                                    } else if ("eq"
                                                            .equals(epara0)) {
                                                        epara0 = "bt";
                                                        hqlInfo.setParameter(
                                                                "para_" + index,
                                                                c.getTime());
                                                        epara2 = ":para_"
                                                                + index;
                                                        index++;
                                                    }
                                                    childWhere
                                                            .append(getLogicExpression(
                                                                    propertyName,
                                                                    epara0,
                                                                    epara1, epara2));
                                                } else {
                                                    // Any other type is treated as the name of a related
                                                    // model. epara0 lists ids to match exactly; failing
                                                    // that, epara1 is a text fragment matched against
                                                    // the related model's display property; failing
                                                    // that, epara2 lists ids of hierarchy nodes whose
                                                    // subtrees are matched. Only the first non-empty
                                                    // parameter is used.
                                                    if (!StringUtil
                                                            .isNull(epara0)) {
                                                        String[] fdIds = epara0.split(";");
                                                        childWhere
                                                                .append(propertyName
                                                                        + ".fdId in (");
                                                        for (int m = 0; m < fdIds.length; m++) {
                                                            if (m > 0) {
                                                                childWhere.append(",");
                                                            }
                                                            childWhere.append(":para_" + index);
                                                            hqlInfo.setParameter(
                                                                    "para_" + index, fdIds[m]);
                                                            index++;
                                                        }
                                                        childWhere.append(")");
                                                    } else if (!StringUtil
                                                            .isNull(epara1)) {
                                                        // The display property name comes from the data
                                                        // dictionary entry of the model named by type,
                                                        // giving p.<display property> like :para_N bound to
                                                        // %fragment%.
                                                        childWhere
                                                                .append(propertyName
                                                                        + "."
                                                                        + SysDataDict
                                                                        .getInstance()
                                                                        .getModel(
                                                                                type)
                                                                        .getDisplayProperty()
                                                                        + " like :para_"
                                                                        + index);
                                                        hqlInfo.setParameter(
                                                                "para_" + index,
                                                                "%" + epara1
                                                                        + "%");
                                                        index++;
                                                    } else if (!StringUtil
                                                            .isNull(epara2)) {
                                                        // Each id is loaded as a record of model type and
                                                        // its fdHierarchyId is read. hidList keeps only the
                                                        // shortest prefixes, since a node's subtree already
                                                        // contains the subtree of any descendant.
                                                        String[] ids = ArrayUtil
                                                                .toStringArray(epara2
                                                                        .split(";"));
                                                        List hidList = new ArrayList();
                                                        for (int j = 0; j < ids.length; j++) {
                                                            boolean join = false;
                                                            String hid = (String) PropertyUtils
                                                                    .getProperty(
                                                                            service
                                                                                    .findByPrimaryKey(
                                                                                            ids[j],
                                                                                            type,
                                                                                            true),
                                                                            "fdHierarchyId");
                                                            // Example: hierarchy ids 0a0b0, 0a0 and 0c0. 0a0b0
                                                            // is added first; 0a0 replaces it because 0a0b0
                                                            // starts with 0a0; 0c0 starts with neither and is
                                                            // added, leaving 0a0 and 0c0.
                                                            for (int k = 0; k < hidList
                                                                    .size(); k++) {
                                                                String hid2 = (String) hidList
                                                                        .get(k);
                                                                if (hid
                                                                        .startsWith(hid2)) {
                                                                    join = true;
                                                                    break;
                                                                } else if (hid2
                                                                        .startsWith(hid)) {
                                                                    // The shorter prefix replaces the longer one at the
                                                                    // same position in the list.
                                                                    hidList.set(k,
                                                                            hid);
                                                                    join = true;
                                                                    break;
                                                                }
                                                            }
                                                            if (!join) {
                                                                hidList.add(hid);
                                                            }
                                                        }
                                                        // One prefix test per kept hierarchy id, OR-ed
                                                        // inside its own parentheses, e.g. (p.fdHierarchyId
                                                        // like '0a0%' or p.fdHierarchyId like '0c0%').
                                                        childWhere.append("(");
                                                        for (int j = 0; j < hidList.size(); j++) {
                                                            if (j > 0) {
                                                                childWhere
                                                                        .append(" or ");
                                                            }
                                                            childWhere
                                                                    .append(propertyName
                                                                            + ".fdHierarchyId like '"
                                                                            + hidList
                                                                            .get(j)
                                                                            + "%'");
                                                        }
                                                        childWhere.append(")");
                                                    }
                                                }

                                                // Nothing was written after the opening parenthesis,
                                                // so the buffer is cut back to clauseStart. This
                                                // removes the and and the parenthesis, and y stays
                                                // unchanged so the next clause gets no dangling and.
                                                if (childWhere.length() == clauseBody) {
                                                    childWhere.setLength(clauseStart);
                                                } else {
                                                    // For a property in a sub table, its parent join is
                                                    // added to this template's join condition, so the
                                                    // sub-table rows are tied to the outer document.
                                                    if (StringUtil.isNotNull(rtnValues[2])) {
                                                        subField2 += " and " + rtnValues[2];
                                                    }
                                                    childWhere.append(")");
                                                    y++;
                                                }
                                            }
                                        }
                                    }
                                    // Both helper strings are always non-empty, so the join
                                    // condition is appended after the property clauses, or alone
                                    // when none was kept. The distinct type of hqlInfo is then set
                                    // to 1.
                                    if (StringUtil.isNotNull(subField1)
                                            && StringUtil.isNotNull(subField2)) {
                                        if (childWhere.length() > 0) {
                                            childWhere.append(" and ");
                                        }
                                        childWhere.append(subField2)
                                                .append(" ");
                                        if (1 != hqlInfo
                                                .getDistinctType()) {
                                            hqlInfo
                                                    .setDistinctType(1);
                                        }
                                    }
                                    // The closing parenthesis ends the subquery opened by in (. x
                                    // counts it so the next template is joined with or.
                                    x++;
                                    childWhere.append(")");
                                    extendWhereBlock.append(childWhere);
                                }
                            }
                            // When no template matched, the extend block is empty and the where
                            // block keeps only the original condition.
                            if (StringUtil.isNotNull(extendWhereBlock
                                    .toString())) {
                                whereBuffer.append(" and (")
                                        .append(extendWhereBlock).append(")");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs on every path, so even without extend conditions hqlInfo ends up holding the
        // wrapped block.
        hqlInfo.setWhereBlock(whereBuffer.toString());
    }


    // 返回 索引0=属性所在表别名.属性名，索引2 如果是明细表下的属性，需要多一个主表连接
    private static String[] formatPropertyWithJoin(SysDictCommonProperty property, SysDictExtendModel dictModel) {
        // Slot 1 is never written here. The dictionary's own properties are compared by column,
        // and the first match gives the main entity alias plus name. A sub-table property gives
        // the sub-entity alias plus name and a join, e.g. _row.name and _row.fdParent.fdId =
        // T.fdId. With no match all slots stay empty.
        String[] rtnVal = {"", "", ""};
        String propertyName = property.getName();
        List<SysDictCommonProperty> ps = dictModel.getPropertyList();
        // Properties are scanned in dictionary order, and the scan ends at the first direct column
        // match or the first sub table holding the property, whichever comes first.
        for (int si = 0; si < ps.size(); si++) {
            SysDictCommonProperty p = ps.get(si);
            if (p.getColumn().equals(property.getColumn())) {
                String subField = dictModel.getEntityName();
                // The alias is the entity name from its last underscore onward, underscore
                // included.
                subField = subField.substring(subField.lastIndexOf("_"));
                rtnVal[0] += subField + "." + propertyName;
                break;
            } else if (p instanceof SysDictExtendSubTableProperty) {
                SysDictExtendSubTableProperty subProperty = (SysDictExtendSubTableProperty) p;
                SysDictExtendModel subDictModel = subProperty.getElementDictExtendModel();
                // Membership uses the list's contains, i.e. equals on the property object, unlike
                // the column comparison used for direct properties.
                if (subDictModel.getPropertyList().contains(property)) {
                    String subField = subDictModel.getEntityName();
                    subField = subField.substring(subField.lastIndexOf("_"));
                    rtnVal[0] += subField + "." + propertyName;
                    // The parent join names the main model's table alias, the same alias the outer
                    // query uses for the document.
                    rtnVal[2] += subField + ".fdParent.fdId = "
                            + ModelUtil.getModelTableName(dictModel.getModelName()) + ".fdId";
                    return rtnVal;
                }

            }
        }
        return rtnVal;
    }


    /**
     * Prefixed with a comma so it can be appended right after the subquery's first FROM item.
     */
    private static String getDictModelSubField1(SysDictExtendModel dictModel) {
        String subField = getDictModelSubField(dictModel);
        return ", " + dictModel.getEntityName() + " " + subField;
    }

    /**
     * Joins each extend-entity row to the document in the subquery by shared fdId.
     */
    private static String getDictModelSubField2(SysDictExtendModel dictModel) {
        String subField = getDictModelSubField(dictModel);
        return subField + ".fdId = docKnowledge.fdId";
    }

    /**
     * Alias is the entity name from its last underscore on, e.g. a name ending in _ab gives _ab. A
     * name without an underscore makes substring(-1) throw, which the caller's catch turns into no
     * extend clause.
     */
    private static String getDictModelSubField(SysDictExtendModel dictModel) {
        String subField = dictModel.getEntityName();
        return subField.substring(subField.lastIndexOf("_"));
    }


    /**
     * Numeric types are trimmed and parsed, so Integer " 7 " gives 7. A value that does not parse
     * throws NumberFormatException, which the caller's try block catches. Other types return the
     * value untrimmed.
     */
    private static Object toParameterValue(String type, String value) {
        String v = value.trim();
        if ("Integer".equals(type)) {
            return Integer.valueOf(v);
        }
        if ("Long".equals(type)) {
            return Long.valueOf(v);
        }
        if ("Double".equals(type)) {
            return Double.valueOf(v);
        }
        return value;
    }

    /**
     * type is the operator, and value1/value2 are already placeholder names. bt needs both and
     * yields an inclusive range; any other operator returns null.
     */
    private static String getLogicExpression(String property, String type,
                                             String value1, String value2) {
        if ("eq".equals(type)) {
            return property + "=" + value1;
        }
        if ("gt".equals(type)) {
            return property + ">" + value1;
        }
        if ("lt".equals(type)) {
            return property + "<" + value1;
        }
        if ("ge".equals(type)) {
            return property + ">=" + value1;
        }
        if ("le".equals(type)) {
            return property + "<=" + value1;
        }
        if ("bt".equals(type)) {
            return property + ">=" + value1 + " and " + property + "<="
                    + value2;
        }
        return null;
    }

    /**
     * 得到待查属性map
     */
    public Map<String, SysDictCommonProperty> getExtendCondtionsMap(Map<String, SysRelationCondition> conditions, SysDictExtendModel sysDictExtendModel, String modelName) {
        // Only names missing from the base model and mapped to a SysDictExtendProperty in the
        // extend dictionary are kept, keyed by the full item name. An empty condition map gives an
        // empty result.
        Map<String, SysDictCommonProperty> extendCondtionsMap = new HashMap<String, SysDictCommonProperty>();
        SysDictCommonProperty property;
        Iterator it = conditions.keySet().iterator();
        SysDictModel commonDictModel = SysDataDict.getInstance().getModel(modelName);
        while (it.hasNext()) {
            String key = (String) it.next();
            SysRelationCondition condition = conditions.get(key);
            String propertyName = condition.getFdItemName();
            if (StringUtil.isNotNull(propertyName)) {
                // Only the segment before the first dot is looked up, so an item name a.b is
                // skipped whenever a is an ordinary property of the base model.
                property = commonDictModel.getPropertyMap()
                        .get(propertyName.split("\\.")[0]);
                if (property == null) {
                    property = sysDictExtendModel
                            .getPropertyMap().get(propertyName);
                    if (property != null
                            && property instanceof SysDictExtendProperty) {
                        extendCondtionsMap.put(propertyName, property);
                    }
                }
            }
        }

        return extendCondtionsMap;

    }

    /**
     * 得到属性所在模板的map
     */
    public Map<String, SysPropertyCache.TemplateCache> getDefineTemplateMap(Session session, Map<String, SysDictCommonProperty> extendPropertyMap, SysDictExtendModel sysDictExtendModel) throws Exception {
        // A template qualifies when the number of its defines whose structure name equals a
        // requested key adds up to the number of requested properties. For keys x and y, a
        // template defining x, y and z scores 2 and qualifies, while one defining only x scores 1
        // and does not. Results are keyed by template id.
        Map<String, SysPropertyCache.TemplateCache> tempNew = new HashMap<String, SysPropertyCache.TemplateCache>();
        if (!extendPropertyMap.isEmpty() && extendPropertyMap != null) {
            int kk = extendPropertyMap.size();
            List<SysPropertyCache.TemplateCache> queryResult = SysPropertyCacheUtil.getTemplateCache();
            for (int j = 0; j < queryResult.size(); j++) {
                SysPropertyCache.TemplateCache template = queryResult.get(j);
                List<SysPropertyCache.DefineCache> defines = template.getDefineds();
                int k = 0;
                // For each define every requested key is compared, so k counts the (define, key)
                // pairs with equal names.
                for (SysPropertyCache.DefineCache define : defines) {
                    String structureName = define.getStructureName();
                    Iterator it = extendPropertyMap.keySet().iterator();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        if (key.equals(structureName)) {
                            k++;
                        }
                    }
                }
                if (k == kk) {
                    tempNew.put(template.getTemplateId(), template);
                }
            }
            return tempNew;
        } else {
            return tempNew;
        }
    }

}
