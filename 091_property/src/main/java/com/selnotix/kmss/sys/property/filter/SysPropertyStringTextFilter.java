/*
 * Filters String properties shown as text or textarea by substring, binding the entered text
 * wrapped in % wildcards to a like comparison.
 */
package com.selnotix.kmss.sys.property.filter;

import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.property.constant.SysPropertyConstant;
import com.selnotix.kmss.sys.property.filter.hql.HQLFragment;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;

public class SysPropertyStringTextFilter extends SysPropertyTextFilter implements SysPropertyConstant {
    /**
     * Accepts only String defines whose display type is text or textarea.
     */
    public boolean accept(SysDictModel sysDictModel, SysPropertyDefine sysPropertyDefine) throws Exception {
        String displayType = sysPropertyDefine.getFdDisplayType();
        String type = sysPropertyDefine.getFdType();
        if (((!"text".equals(displayType)) && (!"textarea".equals(displayType))) || (!"String".equals(type)))
            return false;
        return true;
    }

    @Override
    public HQLFragment doResultFilter(SysDictModel sysDictModel, String parpertyName, String value) throws Exception {
        HQLFragment hqlFragment = new HQLFragment();
        String val = format(value);
        // The parameter name is taken before the blank check, so a blank value still uses up one
        // HQLUtil.getFieldIndex() value.
        String index = new StringBuilder("text_").append(HQLUtil.getFieldIndex()).toString();
        if (StringUtil.isNotNull(val)) {
            hqlFragment.setWhereBlock(
                    new StringBuilder(String.valueOf(parpertyName)).append(" like :").append(index).toString());
            // The value is wrapped as "%val%", so "abc" matches any stored text that contains
            // "abc".
            hqlFragment.setParameter(new HQLParameter(index, new StringBuilder("%").append(val).append("%").toString()));
        }
        return hqlFragment;
    }

    @Override
    protected String format(String str) {
        return str;
    }

    @Override
    protected String getSplitStr() {
        return ";";
    }
}
