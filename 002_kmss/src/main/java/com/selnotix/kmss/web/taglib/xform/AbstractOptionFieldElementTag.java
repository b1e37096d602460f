/*
 * Supplies the choice list for option-style field tags. Options can be handed in from outside; if
 * none were given and dictionary loading is on, doEndTag builds them from the enumeration type
 * configured for the bound property. It does this before the parent writes the rendered field.
 * setOptions appends to the list, and release replaces it with a fresh one.
 */
package com.selnotix.kmss.web.taglib.xform;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.enums.Type;
import com.sunbor.web.tag.enums.ValueLabel;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

/**
 * 字典选项Tag
 * 
 */
public abstract class AbstractOptionFieldElementTag extends
        AbstractFieldElementTag implements IDataSource {

    /**
     * 选项
     */
    protected List<DataSourceType> options = new ArrayList<DataSourceType>();

    @Override
    public int doEndTag() throws JspException {
        // 数据字典装载
        if (options.size() == 0 && getIsLoadDataDict()) {
            SysDictCommonProperty dictProperty = TagUtils
                    .getPropertyByField((HttpServletRequest) pageContext
                            .getRequest(), this.property);
            if (dictProperty != null) {
                String enumType = dictProperty.getEnumType();
                if (StringUtil.isNotNull(enumType)) {
                    this.setOptions(acquireResult(enumType));
                }
            }
        }
        return super.doEndTag(); // 继续走父类逻辑
    }
    /**
     * Builds one DataSourceType per ValueLabel, in the order the type lists them. Any exception
     * raised while looking up or reading the type is rethrown as a JspException with a fixed
     * message and without the cause.
     */
    private List<DataSourceType> acquireResult(String enumsType)
            throws JspException {
        try {
            // 获取配置
            Type type = EnumerationTypeUtil.newInstance().getColumnEnums()
                    .findType(enumsType);
            // 构造对象
            String defaultValue = type.getDefaultValue();
            List<DataSourceType> result = new ArrayList<DataSourceType>();
            for (int i = 0; i < type.getValueLabels().size(); i++) {
                DataSourceType dsType = new DataSourceType();
                ValueLabel valueLabel = (ValueLabel) type.getValueLabels().get(i);
                // 设置值
                String value = valueLabel.getValue();
                dsType.setValue(value);
                // 设置默认值
                dsType.setIsDefault(value.equals(defaultValue));
                String _bundle = valueLabel.getBundle();
                // The label's own bundle is used when present; an empty one falls back to the
                // type's bundle for resolving the label key.
                if (StringUtil.isNull(_bundle)) {
                    _bundle = type.getBundle();
                }
                // 设置文本
                String label = ResourceUtil.getString(valueLabel.getLabelKey(),
                        _bundle);
                dsType.setName(label);
                result.add(dsType);
            }
            return result;
        } catch (Exception ex) {
            throw new JspException("Can't find enumsType");
        }
    }
    /**
     * 装载组件所需的数据
     */
    @Override
    public void setOptions(List<DataSourceType> options) {
        // Appends rather than replaces, so two calls before rendering leave the entries of both
        // lists.
        this.options.addAll(options);
    }
    
    /**
     * 获取组件所需的数据
     */
    public List<DataSourceType> getOptions() {
        return this.options;
    }
    @Override
    public void release() {
        super.release();
        // A new list is assigned instead of clearing the old one, so a list obtained earlier from
        // getOptions keeps its entries.
        options = new ArrayList<DataSourceType>();
    }
    
    private Boolean concentrate = false;
    /**
     * 是否集中化
     * @return
     */
    public Boolean getConcentrate() {
        return concentrate;
    }

    public void setConcentrate(Boolean concentrate) {
        this.concentrate = concentrate;
    }
}
