/*
 * Builds form options from an HQL query run through an IBaseService bean, looked up by name in the
 * Spring web application context. acquireResult assembles the select, where and order-by blocks
 * from the attributes and may add a locale-suffixed column after each multilingual property. It
 * then runs the query with the SYS_READER check type and maps each row to a value, an escaped name
 * and a default flag, and query failures surface as JspException. getSourceKey encodes all six
 * attributes, and release clears them so the tag instance can be reused.
 */
package com.selnotix.kmss.web.taglib.xform;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.jsp.JspException;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 根据Bean来获取数据源
 */
public class BeanDataSourceTag extends AbstractDataSourceTag {

	protected String serviceBean = null;

	protected String orderBy = null;

	protected String selectBlock = null;

	protected String whereBlock = null;
	
	protected String defaultValues = null;
	
	protected String langSupport=null;	//多语言支持

	@Override
	@SuppressWarnings("unchecked")
	protected List<DataSourceType> acquireResult() throws JspException {
		// getBean fails if serviceBean names no bean, and the cast fails unless the bean is an
		// IBaseService.
		ApplicationContext ctx = WebApplicationContextUtils
				.getRequiredWebApplicationContext(pageContext.getServletContext());
		IBaseService service = (IBaseService) ctx.getBean(serviceBean);
		HQLInfo hqlInfo = new HQLInfo();
		String _selectBlock = selectBlock;
		// Without a select attribute, the model's fdId and fdName are selected with its table name
		// as prefix, giving the value and text columns.
		if (StringUtil.isNull(_selectBlock)) {
			String modelName = ModelUtil.getModelTableName(service.getModelName());
			_selectBlock = modelName
					+ ".fdId,"
					+ modelName
					+ ".fdName";
		}
		int[] valueIndexs = null;
		int[] textIndexs = null;
		// Multilingual handling needs the platform switch on and langSupport exactly true;
		// otherwise both index arrays stay null.
		if(SysLangUtil.isLangEnabled() 
				&& "true".equals(langSupport)){	//多语言支持
			String[] selectNames = _selectBlock.split(",");
			StringBuffer buf = new StringBuffer();
			// col tracks positions in the rewritten select list, which grows by one extra column
			// after each multilingual property.
			int col = 0;
			for(int i=0;i<selectNames.length;i++){
				String select = selectNames[i];
				String propertyName = select.trim();
				if(propertyName.contains(".")){
					propertyName = propertyName.substring(propertyName
							.indexOf('.') + 1);
				}
				// For example, t.fdId,t.fdName with only fdName multilingual becomes
				// t.fdId,t.fdName, then t.fdName with the locale country appended, giving
				// valueIndexs {0} and textIndexs {1,2}.
				buf.append(",").append(selectNames[i]);
				if(SysLangUtil.isPropertyLangSupport(service.getModelName(), propertyName)){
					buf.append(",").append(selectNames[i])
							.append(SysLangUtil.getCurrentLocaleCountry());
					// Only the first piece supplies the value; each later piece overwrites
					// textIndexs, so the last piece decides the text.
					if(i==0) {
						valueIndexs = new int[] {i, i + 1};
					} else {
						textIndexs = new int[] {col, col + 1};
					}
					col += 2;
				}else{
					if(i==0) {
						valueIndexs = new int[] {i};
					} else {
						textIndexs = new int[] {col};
					}
					col++;
				}
			}
			if(buf.length()>0)
				_selectBlock = buf.deleteCharAt(0).toString();
		}
		hqlInfo.setSelectBlock(_selectBlock);
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy(orderBy);
		hqlInfo.setAuthCheckType("SYS_READER");
		List rtnList = null;
		try {
			rtnList = service.findValue(hqlInfo);
		} catch (Exception ex) {
			throw new JspException(ex);
		}
		List valueList = null;
		if (StringUtil.isNotNull(defaultValues)) {
			// Separators are semicolons or commas with optional spaces, so 'a; b,c' yields a, b
			// and c; a row is marked default when its final value is in this list.
			String[] valueArr = defaultValues.split("\\s*[;,]\\s*");
			valueList = Arrays.asList(valueArr);
		}
		List<DataSourceType> result = new ArrayList<DataSourceType>();
		for (int i = 0; i < rtnList.size(); i++) {
			Object rtnVal = rtnList.get(i);
			if (rtnVal == null) {
				continue;
			}
			String optValue = null;
			String optText = null;
			if (rtnVal instanceof Object[]) {
				Object[] rtnVals = (Object[]) rtnVal;
				// Empty rows and rows with a null first column are skipped, as are the null rows
				// above.
				if(rtnVals.length==0 || rtnVals[0]==null)
					continue;
				if(valueIndexs==null){
					optValue = rtnVals[0].toString();
					if (rtnVals.length > 1 && rtnVals[1] != null)
						optText = rtnVals[1].toString();
					else
						optText = optValue;
				}else{
					// A non-blank localized column replaces the base one, so the row [id, name,
					// nameX] with textIndexs {1,2} shows nameX, or name if nameX is blank.
					optValue = rtnVals[valueIndexs[0]].toString();
					if(valueIndexs.length>1 && rtnVals[valueIndexs[1]]!=null){
						String _optValue = rtnVals[valueIndexs[1]].toString();
						if(StringUtil.isNotNull(_optValue))
							optValue = _optValue;
					}
					if(textIndexs!=null){
						optText = rtnVals[textIndexs[0]]!=null ? rtnVals[textIndexs[0]].toString() : optValue;
						if(textIndexs.length>1 && rtnVals[textIndexs[1]]!=null){
							String _optText = rtnVals[textIndexs[1]].toString();
							if(StringUtil.isNotNull(_optText)) 
								optText = _optText;
						}
					}else
						optText = optValue;
				}
			} else {
				optValue = rtnVal.toString();
				optText = optValue;
			}
			DataSourceType dsType = new DataSourceType();
			dsType.setValue(optValue);
			// Only the text is XML-escaped; the value is kept as read from the row.
			dsType.setName(StringUtil.XMLEscape(optText));
			dsType.setIsDefault(valueList != null
					&& valueList.contains(optValue));
			result.add(dsType);
		}
		return result;
	}

	/**
	 * @param serviceBean
	 *            The serviceBean to set.
	 */
	public void setServiceBean(String serviceBean) {
		this.serviceBean = serviceBean;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public void setSelectBlock(String selectBlock) {
		this.selectBlock = selectBlock;
	}

	public void setWhereBlock(String whereBlock) {
		this.whereBlock = whereBlock;
	}

	public void setDefaultValues(String values) {
		this.defaultValues = values;
	}

	/**
	 * @return the langSupport
	 */
	public String getLangSupport() {
		return langSupport;
	}

	/**
	 * @param langSupport the langSupport to set
	 */
	public void setLangSupport(String langSupport) {
		this.langSupport = langSupport;
	}

	@Override
	protected String getSourceKey() {
		StringBuffer buff = new StringBuffer("bean:");
		buff.append("serviceBean:").append(getSafeKey(serviceBean));
		buff.append("orderBy:").append(getSafeKey(orderBy));
		buff.append("selectBlock:").append(getSafeKey(selectBlock));
		buff.append("whereBlock:").append(getSafeKey(whereBlock));
		buff.append("defaultValues:").append(getSafeKey(defaultValues));
		buff.append("langSupport:").append(getSafeKey(langSupport));
		return buff.toString();
	}

	@Override
	public void release() {
		super.release();
		serviceBean = null;
		orderBy = null;
		selectBlock = null;
		whereBlock = null;
		defaultValues = null;
		langSupport=null;
	}

}
