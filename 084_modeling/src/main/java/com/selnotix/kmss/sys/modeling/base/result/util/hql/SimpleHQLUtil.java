/*
 * Turns the filter conditions held in a simple modeling query context into numbered where-entries
 * and returns the context's HQL info. buildHQLInfo first switches off the context's permission
 * check for administrators. It then runs the inherited beforeBuild hook and builds the entries of
 * the main context and of each nested simple context from one shared counter, before calling
 * afterBuild. Each condition is matched against the context's dictionary model, including columns
 * of sub-table properties. Entries with illegal values are dropped without using up a number.
 */
package com.selnotix.kmss.sys.modeling.base.result.util.hql;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthRole;
import com.selnotix.kmss.sys.modeling.auth.util.SysModelingAuthUtils;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingConditionEntry;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingHqlBaseContext;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingSimpleHqlContext;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingWhereEntry;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLBaseUtil;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLConstant;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.HQLWhere;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleHQLUtil extends ModelingHQLBaseUtil {

    private static Logger logger = LoggerFactory.getLogger(SimpleHQLUtil.class);

    /**
     * Returns simpleHqlContext.getHqlInfo() after changing the context in place. The counter
     * starts at 0 and is passed through each buildWhereEntries call, so numbers never repeat
     * across the main and nested contexts. For example, if the main context keeps two entries they
     * get 0 and 1, and the first kept entry of a nested context gets 2.
     */
    public static HQLInfo buildHQLInfo(ModelingSimpleHqlContext simpleHqlContext) throws Exception {

        // 管理员，不做权限验证
        SysModelingAuthRole authRole = SysModelingAuthUtils.getSysModelingAuthRole(simpleHqlContext.getFdModel(),
                "doOperation", String.valueOf(2));
        // The check is closed when the role found for the model's doOperation with type "2" passes
        // CheckRole, or when isBusinessAdmin returns true for the model's application; otherwise
        // the context keeps its permission check.
        if (SysModelingAuthUtils.CheckRole(authRole)
                || SysModelingAuthUtils.isBusinessAdmin(simpleHqlContext.getFdModel().getFdApplication())) {
            simpleHqlContext.closeAuthCheck();
        }
        // beforeBuild runs before any entry is built and afterBuild runs after all of them, so
        // both hooks see a context whose auth setting is already final.
        beforeBuild(simpleHqlContext);
        int index = 0;
        index = buildWhereEntries(simpleHqlContext, index);

        List<ModelingHqlBaseContext> hqlBaseContextList = simpleHqlContext.getHqlBaseContextList();
        // Nested contexts that are not ModelingSimpleHqlContext are skipped. Each nested simple
        // context stores its entries in its own lists, not in the main context's lists.
        for(ModelingHqlBaseContext modelingHqlBaseContext : hqlBaseContextList) {
            if(modelingHqlBaseContext instanceof ModelingSimpleHqlContext) {
                index = buildWhereEntries((ModelingSimpleHqlContext) modelingHqlBaseContext, index);
            }
        }

        afterBuild(simpleHqlContext);
        return simpleHqlContext.getHqlInfo();
    }

    /**
     * Builds the condition entries into the dynamic where list first. Then, unless the where type
     * is WHERE_TYPE_ALL, it builds the where entries into the plain where list. It returns the
     * next unused index, which advances only for kept entries, so dropped conditions leave no
     * gaps.
     */
    private static int buildWhereEntries(ModelingSimpleHqlContext simpleHqlContext, int index) {
        List<HQLWhere> conditionEntries = simpleHqlContext.getConditionEntries();

        for (HQLWhere hqlWhere : conditionEntries) {
            ModelingWhereEntry whereEntry = buildWhereEntry(simpleHqlContext, hqlWhere, index);
            if (whereEntry == null) {
                continue;
            }
            simpleHqlContext.getDyWhereEntryList().add(whereEntry);
            index++;
        }

        List<HQLWhere> whereEntries = simpleHqlContext.getWhereEntries();
        // With WHERE_TYPE_ALL the plain where entries are never built, so only the dynamic list is
        // filled from this context.
        if (ModelingHQLConstant.WHERE_TYPE_ALL.equals(simpleHqlContext.getWhereType())) {
            return index;
        }

        for (HQLWhere hqlWhere : whereEntries) {
            ModelingWhereEntry whereEntry = buildWhereEntry(simpleHqlContext, hqlWhere, index);
            if (whereEntry == null) {
                continue;
            }
            simpleHqlContext.getWhereEntryList().add(whereEntry);
            index++;
        }
        return index;
    }

    /**
     * Resolves one condition to a ModelingWhereEntry carrying the given index, the condition's
     * value and operator, and the dictionary property it targets. It returns null when the entry
     * reports an illegal value. If no sub-table column matches, the entry is still returned but
     * has no condition entry set.
     */
    public static ModelingWhereEntry buildWhereEntry(ModelingSimpleHqlContext simpleHqlContext, HQLWhere hqlWhere,
                                                     int index) {
        String fieldName = hqlWhere.getField();
        //地址簿的
        String propertyName = fieldName;
        // The part before the first "|" is taken, but the dot rule below reads the full field name
        // and wins when both are present: "a.b|c" gives "a", and "x|y" gives "x".
        if(fieldName.contains("|")){
            propertyName = fieldName.substring(0,fieldName.indexOf("|"));
        }
        if (fieldName.contains(".")) {
            propertyName = fieldName.substring(0, fieldName.indexOf("."));
        }



        // The property map is looked up by the trimmed name, so a field "sub.col" looks up "sub".
        SysDictCommonProperty p = simpleHqlContext.getDictModel().getPropertyMap()
                .get(propertyName);
        ModelingWhereEntry whereEntry = new ModelingWhereEntry(index, hqlWhere.getValue(),
                hqlWhere.getOperator());
        //普通字典
        if(propertyName.equals(p.getName())){
            //子表
            if(p instanceof SysDictExtendSubTableProperty){
                SysDictExtendSubTableProperty subProperty = (SysDictExtendSubTableProperty) p;
                // Only the second dot segment is compared: "sub.col" matches column "col", and
                // "sub.col.x" still matches "col". Without a dot the whole field name is compared.
                String[] nameArr = fieldName.split("\\.");
                String equalsName = fieldName;
                if (nameArr != null && nameArr.length > 1) {
                    equalsName = nameArr[1];
                }
                List<?> subProperties = subProperty.getElementDictExtendModel().getPropertyList();
                SysDictCommonProperty subP = null;
                // Scans the sub-table's property list in order. The first column whose name
                // matches is used, and the break keeps later matches from overwriting it.
                for(int si =0 ;si < subProperties.size();si++){
                    subP = (SysDictCommonProperty) subProperties.get(si);
                    if(equalsName.equals(subP.getName())){
                        whereEntry.setEntry(new ModelingConditionEntry(subP));
                        break;
                    }
                }
            }else {
                whereEntry.setEntry(new ModelingConditionEntry(p));
            }
        }else {
            //地址簿的
            if(p instanceof SysDictExtendSubTableProperty){
                // When the looked-up name differs from the property's own name, only a sub-table
                // property gets a condition entry; for any other property the entry is left
                // without one.
                SysDictExtendSubTableProperty subProperty = (SysDictExtendSubTableProperty) p;
                String[] nameArr = fieldName.split("\\.");
                String equalsName = fieldName;
                if (nameArr != null && nameArr.length > 1) {
                    equalsName = nameArr[1];
                }
                List<?> subProperties = subProperty.getElementDictExtendModel().getPropertyList();
                SysDictCommonProperty subP = null;
                for(int si = 0; si < subProperties.size(); si++){
                    subP = (SysDictCommonProperty) subProperties.get(si);
                    if(equalsName.equals(subP.getName())){
                        whereEntry.setEntry(new ModelingConditionEntry(subP));
                        break;
                    }
                }
            }
        }

        // Condition type "3" sets the null-query flag, and this happens before the legality check
        // so the flag is already set when isIllegalValue runs.
        if ("3".equals(hqlWhere.getType())) {
            whereEntry.setNullQuery(true);
        }
        // A null return tells buildWhereEntries to skip the entry without using its index, so the
        // next condition reuses the same number.
        if (whereEntry.isIllegalValue()) {
            return null;
        }

        return whereEntry;

    }


}
