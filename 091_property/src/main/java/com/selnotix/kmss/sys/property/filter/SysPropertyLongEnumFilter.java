/*
 * Narrows the enum filter to Long-typed defines, and binds the selected values as Long objects
 * instead of strings. Option building is inherited unchanged.
 */
package com.selnotix.kmss.sys.property.filter;

import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.property.filter.hql.HQLFragment;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Arrays;

public class SysPropertyLongEnumFilter extends SysPropertyEnumFilter {
    /**
     * Unlike the base class, this accepts checkbox as well as radio and select, but only when the
     * define's type is "Long".
     */
    public boolean accept(SysDictModel sysDictModel, SysPropertyDefine sysPropertyDefine) throws Exception {
        String displayType = sysPropertyDefine.getFdDisplayType();
        String type = sysPropertyDefine.getFdType();
        if ((!"Long".equals(type)) || ((!"radio".equals(displayType)) && (!"checkbox".equals(displayType))
                && (!"select".equals(displayType))))
            return false;
        return true;
    }

    @Override
    public HQLFragment doResultFilter(SysDictModel sysDictModel, String parpertyName, String value) throws Exception {
        HQLFragment hqlFragment = new HQLFragment();
        String val = format(value);
        if (StringUtil.isNotNull(val))
            if (val.indexOf(getSplitStr()) > 0) {
                // "3;7" splits into ["3","7"] and becomes IN with 3L and 7L. An empty inner part
                // such as "3;;7" reaches Long.valueOf("") and throws NumberFormatException out of
                // this method.
                String[] newStr = val.split(getSplitStr());
                Long[] log = new Long[newStr.length];
                for (int i = 0; i < newStr.length; i++) {
                    log[i] = Long.valueOf(newStr[i]);
                }
                HQLWrapper hqlWrapper = HQLUtil.buildPreparedLogicIN(parpertyName,
                        new StringBuilder(String.valueOf(parpertyName)).append("0_").toString(), Arrays.asList(log));
                hqlFragment.setWhereBlock(hqlWrapper.getHql());
                hqlFragment.setParameters(hqlWrapper.getParameterList());
                return hqlFragment;
            } else {
                // The parameter name uses the prefix "longEnum_". The same prefix is used here,
                // "text_" in the text filter and "enum_" in the other enum filters, each followed
                // by the next HQLUtil.getFieldIndex() value.
                String index = new StringBuilder("longEnum_").append(HQLUtil.getFieldIndex()).toString();
                hqlFragment.setWhereBlock(new StringBuilder(String.valueOf(parpertyName)).append(" = :").append(index)
                        .toString());
                // A value with no usable separator must parse as a whole Long, so "abc" throws
                // here rather than producing an empty fragment.
                hqlFragment.setParameter(new HQLParameter(index, Long.valueOf(val)));
            }
        return hqlFragment;
    }
}
