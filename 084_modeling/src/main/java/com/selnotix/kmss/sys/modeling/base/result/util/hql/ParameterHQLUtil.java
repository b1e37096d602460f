/*
 * Builds HQLInfo for a parameter-driven query context. After beforeBuild, each where parameter
 * becomes a where entry bound to the dictionary property named by the parameter, unless the where
 * type is "all". When the SQL where type is Y, each SQL parameter becomes a SQL entry named after
 * the parameter, and afterBuild then completes the HQLInfo. buildWhereEntry picks the entry form
 * from the parameter's type and value type.
 */
package com.selnotix.kmss.sys.modeling.base.result.util.hql;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingConditionEntry;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingParamHqlContext;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingWhereEntry;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLBaseUtil;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLConstant;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.MetaData;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.Parameter;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParameterHQLUtil extends ModelingHQLBaseUtil {

    private static Logger logger = LoggerFactory
            .getLogger(ParameterHQLUtil.class);

    public static HQLInfo buildHQLInfo(ModelingParamHqlContext paramHqlContext)
            throws Exception {
        // 构建之前
        beforeBuild(paramHqlContext);

        // 处理查询条件
        if (!ModelingHQLConstant.WHERE_TYPE_ALL
                .equals(paramHqlContext.getWhereType())) {
            // Where entries and SQL entries are numbered independently, each starting at 0.
            int index = 0;
            for (Parameter parameter : paramHqlContext
                    .getWhereParameterList()) {
                // 获取当前key
                MetaData md = parameter.getName();
                // The dictionary property is looked up by the value of the parameter's name
                // metadata.
                SysDictCommonProperty p = paramHqlContext.getDictModel()
                        .getPropertyMap().get(md.getValue());
                ModelingWhereEntry whereEntry = buildWhereEntry(parameter,
                        index);
                whereEntry.setEntry(new ModelingConditionEntry(p));
                paramHqlContext.getWhereEntryList().add(whereEntry);
                index++;
            }
        }
        // 处理sql条件
        if (ModelingHQLConstant.SQL_WHERE_TYPE_Y
                .equals(paramHqlContext.getSqlWhereType())) {
            int sqlIndex = 0;
            for (Parameter sqlParameter : paramHqlContext.getSqlParams()) {
                ModelingWhereEntry sqlEntry = buildWhereEntry(sqlParameter,
                        sqlIndex);
                // SQL entries get no dictionary property, so the raw parameter name is used as the
                // property name.
                sqlEntry.setPropertyName(sqlParameter.getName().getValue());
                paramHqlContext.getSqlEntryList().add(sqlEntry);
                sqlIndex++;
            }
        }

        // 构建之后
        afterBuild(paramHqlContext);

        return paramHqlContext.getHqlInfo();
    }

    public static ModelingWhereEntry buildWhereEntry(Parameter parameter,
            int index) {
        // Parameter type "3" produces a null query with a null value and the parameter's match.
        if ("3".equals(parameter.getType().getValue())) {
            // 处理空查询
            ModelingWhereEntry whereEntry = new ModelingWhereEntry(index, null,
                    parameter.getMatch());
            whereEntry.setNullQuery(true);
            return whereEntry;
        }
        MetaData md = parameter.getName();
        String type = md.getType();
        String valueString = parameter.getMatchValueString();
        if ("Integer".equals(type) || "Long".equals(type)
                || "Double".equals(type) || "BigDecimal".equals(type)
                || "Date".equals(type) || "Time".equals(type)
                || "DateTime".equals(type)) {
            // For number and date/time types, a value without ";" is passed twice to the
            // four-argument constructor. "a;b" splits into a first and second value. Splitting
            // with limit -1 keeps an empty tail, so "5;" gives "5" and "".
            if (valueString.indexOf(";") == -1) {
            	return new ModelingWhereEntry(index,valueString, valueString, parameter.getMatch());
            } else {
            	return new ModelingWhereEntry(index,valueString,
            			valueString.split(";")[0],
            			valueString.split(";", -1)[1],
            			parameter.getMatch());
            }
        } else if(type.indexOf("com.selnotix.kmss.sys.organization.model.SysOrg") !=-1){
        	// For organization types, a collection becomes its elements' fdIds joined with ";" and
        	// a single element becomes its fdId. Any other object keeps its toString.
        	Object obj = parameter.getMatchValue();
			String objStr = obj.toString();
			if(obj instanceof Collection) {
				List<String> objId = new ArrayList<String>();
				Iterator<SysOrgElement> iterator = ((Collection) obj).iterator();
				while(iterator.hasNext()) {
					SysOrgElement element = iterator.next();
					objId.add(element.getFdId());
				}
				objStr = StringUtil.join(objId, ";"); 
			}else if(obj instanceof SysOrgElement) {
				objStr = ((SysOrgElement)obj).getFdId();
			}
        	
			return new ModelingWhereEntry(index,objStr ,parameter.getMatch());
		} else {
        	// Any other type uses the match value string as is.
        	return new ModelingWhereEntry(index,valueString,parameter.getMatch());
        }
    }
}
