/*
 * Renders an organization-address picker form field for the PC view, writing HTML and JavaScript
 * into a StringBuffer for the view, edit, hidden and read-only modes. The constructor casts the
 * field tag to AddressTag and keeps it; every renderer reads its settings from that tag (property
 * id and name, split char, org type, multi-select, callback, dept limit). Edit mode either emits a
 * quick-selection script with new-style markup or falls back to read-only markup whose click
 * handler comes from getDialogJs. When the property name has the XForm prefix, displayed names are
 * replaced by department-level names loaded through the "KmssBaseService" bean. If that lookup
 * fails, the names already submitted are shown.
 */
package com.selnotix.kmss.web.taglib.xform.pc;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.AddressTag;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class AddressHrPcRender extends AbstractFieldElementPcRender {

	/**
	 * The same object as fieldTag, cast once so the address getters are available; setters called
	 * through it (setUseNewStyle, setStyle) change the tag itself, so later rendering sees those
	 * changes.
	 */
	private AddressTag addressTag = null;

	public AddressHrPcRender(PageContext pageContext,
			AbstractFieldElementTag fieldTag) {
		super(pageContext, fieldTag);
		// Any tag that is not an AddressTag fails here with a ClassCastException when the renderer
		// is constructed.
		addressTag = (AddressTag) fieldTag;

		// IE5 兼容模式下不使用新样式
		HttpServletResponse resp = (HttpServletResponse) pageContext.getResponse();
		// Only a response header already set with exactly the value "IE=5" turns the new style
		// off, which sends editing mode down the read-only-plus-dialog branch.
		String XUACompatible = resp.getHeader("X-UA-Compatible");
		if ("IE=5".equals(XUACompatible)) {
			addressTag.setUseNewStyle(false);
		}
	}

	/**
	 * Builds the onclick call to Dialog_HrAddress, whose arguments are the multi-select flag, the
	 * __id and __name attributes read with jQuery at click time, the quoted split char, the
	 * unquoted org type, the callback or null, six nulls and an optional quoted dept limit.
	 * Example: mulSelect false, split char ";", org type 8, no callback and no limit give
	 * Dialog_HrAddress(false,$(this).attr('__id'),$(this).attr('__name'),';',8,null,null,null,null,null,null,null);
	 */
	private String getDialogJs() {
		StringBuffer sb = new StringBuffer();
		sb.append("Dialog_HrAddress").append("(")
				.append(addressTag.isMulSelect()).append(",")
				.append("$(this).attr('__id')").append(",")
				.append("$(this).attr('__name')").append(",'")
				.append(addressTag.getSplitChar()).append("',")
				.append(addressTag.getOrgType());
		if (addressTag.getOnValueChange() != null) {
			// Wraps the configured handler so that __CallXFormAddressOnValueChange receives the
			// dialog's first two bound fields along with it.
			sb
					.append(",")
					.append(
							"function(){__CallXFormAddressOnValueChange(this.fieldList[0],this.fieldList[1],")
					.append(addressTag.getOnValueChange()).append(");}");
		} else {
			sb.append(",").append("null");
		}
		// These positional placeholders push the dept limit, when present, into the thirteenth
		// argument.
		for (int i = 0; i < 6; i++) {
			sb.append(",null");
		}
		if(StringUtil.isNotNull(addressTag.getDeptLimit())){
			sb.append(",'"+addressTag.getDeptLimit()+"'");
		}

		sb.append(");");
		return sb.toString();
	}

	/**
	 * Overridden with an empty body, so nothing is added at this step; the change handler is
	 * passed into the generated dialog and quick-selection calls instead.
	 */
	@Override
	protected void prepareOnValueChange(StringBuffer results)
			throws JspException {
	}

	@Override
	protected void renderElementInViewMode(StringBuffer results)
			throws JspException {
		// Ids and names are treated as parallel lists, where index i of one belongs to index i of
		// the other.
		List<String> idList = acquireValueList(addressTag.getPropertyId());
		List<String> nameList = acquireValueList(addressTag.getPropertyName());

		//超链接
		if (addressTag.isShowLink()) {
			// With links on and at least one id, each id becomes an anchor to the person-zone view
			// page in a new window, and the method returns early. With no ids, it falls through to
			// plain text.
			String cxpath = ((HttpServletRequest) pageContext.getRequest())
					.getContextPath();
			//XForm中机构name更自定义
			nameList = getNameList(idList, nameList);
			if(idList.size() > 0){
				for (int i = 0; i < idList.size(); i++) {
					results
					.append("<a class=\"com_author\" href=\"")
					.append(cxpath)
					.append(
							"/sys/person/sys_person_zone/sysPersonZone.do?method=view&fdId=")
							.append(idList.get(i)).append("\" target=\"_blank\">");
					results.append(nameList.get(i));
					results.append("</a>");
				}
				return;
			}
		}

		// Plain text is the names joined by listToString, using department-level names in XForm
		// use.
		String names = getNamesByIds(idList, nameList);
		results.append(names);
	}

	@Override
	protected void renderElementInEditingMode(StringBuffer results)
			throws JspException {
		// Both branches below emit markup that calls functions from these scripts, so they are
		// included first.
		results.append("<script>Com_IncludeFile('dialog.js|data.js|jquery.js');</script>");
		boolean useNewStyle = addressTag.isUseNewStyle();

		if (useNewStyle) {
			results
					.append("<script>Com_IncludeFile('styles.css|jquery.ui.widget.js|jquery.marcopolo.js|jquery.manifest.js','js/jquery-plugin/manifest/');</script>");
			
			results.append("<script>");
			results.append("$(document).ready(function(){");

			// Placeholders 0 to 2 are quoted strings (property id, property name, split char); 3
			// is the org type, 4 the multi-select flag, 5 the JSON array of preselected entries, 6
			// the callback, 7 a literal null and 8 the quoted dept limit, or empty when it is
			// null.
			String funStr = "Address_QuickSelection(\"{0}\",\"{1}\",\"{2}\",{3},{4},{5},{6},{7},\"{8}\");";
			String idsStr = acquireValue(addressTag.getPropertyId(), addressTag
					.getIdValue());
			// Stays an empty JSON array when the id property and the tag's id value yield nothing.
			String valuesStr = "[]";
			if (StringUtil.isNotNull(idsStr)) {
				List<String> names = null;
				// 名称取值：nameValue优先
				boolean needEscape = true;
				if (StringUtil.isNotNull(addressTag.getNameValue())) {
					// String.split treats the split char as a regular expression, and the trimmed
					// nameValue is cut the same way as the ids below.
					String[] namesStr = addressTag.getNameValue().trim().split(
							addressTag.getSplitChar());
					names = Arrays.asList(namesStr);
				}
				else {
					needEscape = false;
					names = acquireValueList(addressTag.getPropertyName(),
							null);
				}
				// Each id is paired with the name at the same index to build {"id":...,
				// "name":...} entries.
				String[] ids = idsStr.split(addressTag.getSplitChar());
                JSONArray values = new JSONArray();
				String name = "";
				for (int i = 0; i < ids.length; i++) {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("id", ids[i]);
					name = getName(ids[i], names.get(i), !needEscape);
					jsonObj.put("name", needEscape ? StringUtil.XMLEscape(name) : name);
					values.add(jsonObj);
				}
				valuesStr = values.toString();
			}

			String onValueChange = "null";
			if (addressTag.getOnValueChange() != null) {
				onValueChange = new StringBuilder(
						"function(rtn, objs){_NewXformAddressCallback(").append(
						addressTag.getOnValueChange()).append(
						",rtn, objs);}").toString();
			}

			// Example: id "fdIds", name "fdNames", split ";", org type 8, single select, no ids,
			// no callback, no limit give
			// Address_QuickSelection("fdIds","fdNames",";",8,false,[],null,null,"");
			results.append(MessageFormat.format(funStr, addressTag
					.getPropertyId(), addressTag.getPropertyName(), addressTag
					.getSplitChar(), addressTag.getOrgType(), addressTag
					.isMulSelect(), valuesStr, onValueChange, "null",addressTag.getDeptLimit()!=null?addressTag.getDeptLimit():""));

			results.append("});");
			results.append("</script>");
			
			// In the new style the field markup carries data attributes for the quick-selection
			// script, and the dialog opens from the orgelement div.
			if (addressTag.isTextarea()) {
				addShowEditTextareaPropertyeNameHtml(results);
			} else {
				addShowEditInputPropertyeNameHtml(results);
			}
		} else {
			// Without the new style, edit mode reuses the read-only markup with validation on and
			// a click handler that opens the dialog.
			if (addressTag.isTextarea()) {
				addReadOnlyTextareaPropertyeNameHtml(results, true, true);
			} else {
				addReadOnlyInputPropertyeNameHtml(results, true, true);
			}
		}
		// The required marker is appended after whichever branch ran.
		prepareRequired(results);
	}

	@Override
	protected void renderElementInHiddenMode(StringBuffer results)
			throws JspException {
		// Hidden mode writes both values as hidden inputs, so id and name are still submitted.
		addHiddenPropertyeIdHtml(results);
		addHiddenPropertyeNameHtml(results);
	}

	@Override
	protected void renderElementInReadOnlyMode(StringBuffer results)
			throws JspException {
		// Unlike editing, no validation and no click handler are added, so the dialog cannot be
		// opened.
		if (addressTag.isTextarea()) {
			addReadOnlyTextareaPropertyeNameHtml(results, false, false);
		} else {
			addReadOnlyInputPropertyeNameHtml(results, false, false);
		}
	}

	/**
	 * Builds an outer div whose __id and __name attributes are read by getDialogJs at click time.
	 * Inside go the hidden id input, a read-only textarea with the names, and an empty orgelement
	 * div.
	 */
	protected void addReadOnlyTextareaPropertyeNameHtml(StringBuffer results,
			boolean needValidation, boolean inEditing) throws JspException {
		// Sets the default width on the tag itself when no style was given, before prepareStyle
		// writes it.
		if (StringUtil.isNull(addressTag.getStyle()))
			addressTag.setStyle("width:100%");

		results.append("<div class='inputselectmul' ");
		if (inEditing)
			results.append(new StringBuilder(" onclick=\"").append(
					getDialogJs()).append("\" ").toString());
		prepareStyle(results);
		results.append(new StringBuilder(" __id='").append(addressTag.getPropertyId()).append("'")
				.toString());
		results.append(new StringBuilder(" __name='").append(addressTag.getPropertyName())
				.append("'").toString());
		results.append(">");

		addHiddenPropertyeIdHtml(results);

		results.append("<div class=\"textarea\"><textarea");
		prepareAdditionalAttributes(results);
		prepareAttribute(results, "name", addressTag.getPropertyName());
		prepareAttribute(results, "class", addressTag.getClassName());
		if (needValidation) {
			prepareValidation(results);
		}
		prepareOtherAttributes(results);
		results.append(" readOnly>");
		// The textarea shows the raw name value from the property or nameValue, with no XForm
		// department-name lookup, unlike the input variant.
		results.append(acquireValue(addressTag.getPropertyName(), addressTag.getNameValue()));
		results.append("</textarea></div>");
		
		results.append("<div ");
		prepareAttribute(results, "class", "orgelement");
		results.append(" ></div>");
		
		results.append("</div>");
	}

	protected void addReadOnlyInputPropertyeNameHtml(StringBuffer results,
			boolean needValidation, boolean inEditing) throws JspException {
		if (StringUtil.isNull(addressTag.getStyle()))
			addressTag.setStyle("width:100%");

		// The wrapper class marks whether the field is editable or purely read-only.
		results.append(
				new StringBuilder("<div class='")
						.append(inEditing ? "inputselectsgl"
								: "inputselectsglreadonly").append("' ")
						.toString());
		if (inEditing)
			results.append(new StringBuilder("onclick=\"")
					.append(getDialogJs()).append("\"").toString());
		prepareStyle(results);
		results.append(new StringBuilder(" __id='").append(addressTag.getPropertyId()).append("'")
				.toString());
		results.append(new StringBuilder(" __name='").append(addressTag.getPropertyName())
				.append("'").toString());
		results.append(">");
		addHiddenPropertyeIdHtml(results);

		results.append("<div class=\"input\"><input");
		prepareAdditionalAttributes(results);
		prepareAttribute(results, "name", addressTag.getPropertyName());
		List<String> idList = acquireValueList(addressTag.getPropertyId());
		List<String> nameList = acquireValueList(addressTag.getPropertyName());
		// The input's value goes through getNamesByIds, so XForm fields show department-level
		// names here.
		String names = getNamesByIds(idList, nameList);
		prepareAttribute(results, "value", names);
		prepareType(results, "text");
		if (needValidation) {
			prepareValidation(results);
		}

		if (inEditing)
			results.append(" _edit = 'true'");
		results.append(" readOnly /></div>");
		results.append("<div ");
		prepareAttribute(results, "class", "orgelement");
		results.append(" ></div>");

		results.append("</div>");
	}

	protected void addHiddenPropertyeNameHtml(StringBuffer results)
			throws JspException {
		results.append("<input");
		prepareAttribute(results, "name", addressTag.getPropertyName());
		// The hidden name input takes its value from the name property, or from the tag's generic
		// value.
		prepareValue(results, addressTag.getPropertyName(), addressTag.getValue());
		prepareType(results, "hidden");
		results.append(" />");
	}

	protected void addHiddenPropertyeIdHtml(StringBuffer results)
			throws JspException {
		results.append("<input");
		prepareAttribute(results, "name", addressTag.getPropertyId());
		// xform-name ties the hidden id input to its name property.
		prepareAttribute(results, "xform-name", addressTag.getPropertyName());
		prepareValue(results, addressTag.getPropertyId(), addressTag.getIdValue());
		prepareType(results, "hidden");
		results.append(" />");
	}

	/**
	 * Builds a link that opens the same dialog but finds its bound fields through helper
	 * functions, and passes neither the null placeholders nor a dept limit.
	 */
	protected void addSelectButtonHtml(StringBuffer results) {
		results.append("<a href=\"javascript:void(0);\" onclick=\"").append(
				"Dialog_HrAddress(").append(addressTag.isMulSelect()).append(
				",__getAddressTagBindingFieldId(this),").append(
				"__getAddressTagBindingFieldName(this),'").append(
				addressTag.getSplitChar()).append("',").append(
				addressTag.getOrgType());
		if (addressTag.getOnValueChange() != null) {
			results
					.append(",")
					.append(
							"function(){__CallXFormAddressOnValueChange(this.fieldList[0],this.fieldList[1],")
					.append(addressTag.getOnValueChange()).append(");}");
		}
		results.append(");\">").append(
				ResourceUtil.getString("dialog.selectOrg")).append("</a>");
	}

	@Override
	protected List<String> doValueOnSeparator(String valueStr) {
		// Splits on the split char inside a character class, dropping surrounding whitespace; with
		// ";" the text "a ; b;c" becomes [a, b, c].
		String[] values = valueStr.split("\\s*["
				+ addressTag.getSplitChar() + "]\\s*");
		return Arrays.asList(values);
	}

	protected void addShowEditTextareaPropertyeNameHtml(StringBuffer results)
			throws JspException {
        if (StringUtil.isNull(addressTag.getStyle())) {
			addressTag.setStyle("width:100%");
		}

		results.append("<div class='inputselectmul' ");
		prepareStyle(results);
		results.append(">");
		addHiddenPropertyeIdHtml(results);
		
		// The new style puts the real name value, name attribute and validation on a hidden
		// textarea. The visible textarea has an mf_ prefixed xform-name, data attributes and no
		// server-written content.
		if (addressTag.isUseNewStyle()) {
			// 扩展模式：加overflow:auto;
			results.append("<div class=\"textarea\" style=\"overflow:auto;\">");
			results.append("<textarea style=\"display:none;\"");
			prepareAttribute(results, "xform-type", "newAddressHidden");
			prepareAttribute(results, "xform-name", addressTag.getPropertyName());
			prepareAttribute(results, "name", addressTag.getPropertyName());
			prepareValidation(results);
			prepareAdditionalAttributes(results);
			prepareOtherAttributes(results);
			results.append(">");
			results.append(acquireValue(addressTag.getPropertyName(),
							addressTag.getNameValue()));
			results.append("</textarea>");
			results.append("<textarea xform-type=\"newAddress\"");
			prepareAttribute(results, "xform-name", new StringBuilder("mf_")
					.append(addressTag.getPropertyName()).toString());
		}
		else {
			// 默认模式：加overflow:visible;
			results.append("<div class=\"textarea\" style=\"overflow:visible;\"><textarea");
		}

		prepareAdditionalAttributes(results);
		if (addressTag.isUseNewStyle()) {
			prepareAttribute(results, "data-propertyId", addressTag.getPropertyId());
			prepareAttribute(results, "data-propertyName", addressTag
					.getPropertyName());
			prepareAttribute(results, "data-splitChar", addressTag.getSplitChar());
			prepareAttribute(results, "data-orgType", addressTag.getOrgType());
			prepareAttribute(results, "data-isMulti", addressTag.isMulSelect());
		}
		else {
			prepareAttribute(results, "name", addressTag.getPropertyName());
		}
		prepareAttribute(results, "class", addressTag.getClassName());

		prepareValidation(results);
		prepareOtherAttributes(results);
		results.append(" >");
		
		if (!addressTag.isUseNewStyle()) {
			results.append(acquireValue(addressTag.getPropertyName(),
					addressTag.getNameValue()));
		}
		
		results.append("</textarea></div>");

		results.append("<div ");
		// The orgelement div carries the dialog click handler and the __id and __name attributes
		// it reads.
		prepareAttribute(results, "onclick", getDialogJs());
		results.append(new StringBuilder(" __id='").append(addressTag.getPropertyId()).append("'")
				.toString());
		results.append(new StringBuilder(" __name='").append(addressTag.getPropertyName())
				.append("'").toString());
		prepareAttribute(results, "class", "orgelement");
		results.append(" ></div>");

		results.append("</div>");
	}

	protected void addShowEditInputPropertyeNameHtml(StringBuffer results)
			throws JspException {
		if (StringUtil.isNull(addressTag.getStyle()))
			addressTag.setStyle("width:100%");

		results.append("<div class='inputselectsgl' ");
		prepareStyle(results);
		results.append(">");
		addHiddenPropertyeIdHtml(results);
		
		// The hidden input here also gets the names from getNamesByIds and a callback attribute
		// with the wrapped change handler, or "null".
		if (addressTag.isUseNewStyle()) {
			// 扩展模式：加overflow:visible;
			results.append("<div class=\"input\" style=\"overflow:visible;\">");
			results.append("<input style=\"display:none;\"");
			
			prepareAttribute(results, "xform-type", "newAddressHidden");
			prepareAttribute(results, "xform-name", addressTag.getPropertyName());
			prepareAdditionalAttributes(results);
			prepareAttribute(results, "type", "text");
			prepareAttribute(results, "name", addressTag.getPropertyName());
			prepareValue(results, addressTag.getPropertyName(), addressTag.getNameValue());
			
			List<String> idList = acquireValueList(addressTag.getPropertyId());
			List<String> nameList = acquireValueList(addressTag
					.getPropertyName());
			String names = getNamesByIds(idList, nameList);
			
			prepareAttribute(results, "value", names);
			
			String onValueChange = "null";
			if (addressTag.getOnValueChange() != null) {
				onValueChange = new StringBuilder(
						"function(rtn, objs){_NewXformAddressCallback(").append(
						addressTag.getOnValueChange()).append(
						",rtn, objs);}").toString();
			}
			prepareAttribute(results, "callback", onValueChange);
			
			prepareValidation(results);
			results.append(" _edit = 'true'");
			
			results.append("/>");
			results.append("<input xform-type=\"newAddress\"");
			prepareAttribute(results, "xform-name", new StringBuilder("mf_")
					.append(addressTag.getPropertyName()).toString());
		}
		else {
			// 默认模式：加overflow:visible;
			results.append("<div class=\"input\" style=\"overflow:visible;\"><input");
		}

		prepareAdditionalAttributes(results);
		if (addressTag.isUseNewStyle()) {
			prepareAttribute(results, "data-propertyId", addressTag
					.getPropertyId());
			prepareAttribute(results, "data-propertyName", addressTag
					.getPropertyName());
			prepareAttribute(results, "data-splitChar", addressTag
					.getSplitChar());
			prepareAttribute(results, "data-orgType", addressTag.getOrgType());
			prepareAttribute(results, "data-isMulti", addressTag.isMulSelect());
		}
		else {
			// Without the new style, the visible input itself is the named, valued and editable
			// field.
			prepareAttribute(results, "name", addressTag.getPropertyName());
			prepareValue(results, addressTag.getPropertyName(),
					addressTag.getNameValue());
			results.append(" _edit = 'true'");
		}
		prepareType(results, "text");


		prepareValidation(results);
		results.append(" /></div>");

		results.append("<div ");
		prepareAttribute(results, "onclick", getDialogJs());
		results.append(new StringBuilder(" __id='").append(addressTag.getPropertyId()).append("'")
				.toString());
		results.append(new StringBuilder(" __name='").append(addressTag.getPropertyName())
				.append("'").toString());
		prepareAttribute(results, "class", "orgelement");
		results.append(" ></div>");

		results.append("</div>");
	}

	// 属性名以 extendDataFormInfo.value( 开头时视为在XForm中使用
	private boolean isUseByXForm() {
		String propertyName = addressTag.getPropertyName();
		String xformPrefix = "extendDataFormInfo.value(";
		if (StringUtil.isNotNull(propertyName)
				&& propertyName.startsWith(xformPrefix)) {
			return true;
		}
		return false;
	}

	/**
	 * Outside XForm use, this returns the default name. Otherwise it loads the organization
	 * element by primary key and returns its department-level names, escaped when asked. Any
	 * exception, including the one a null lookup result throws, falls back to the default name.
	 */
	private String getName(String fdId, String defaultName, boolean needEscape) {
		String name = null;
		
		// 非XForm不转名称
		if (!isUseByXForm()) {
			return defaultName;
		}
		
		try {
			IBaseService baseService = (IBaseService) SpringBeanUtil
					.getBean("KmssBaseService");
			SysOrgElement orgElement = (SysOrgElement) baseService
					.findByPrimaryKey(fdId, SysOrgElement.class, true);
			name = orgElement.getDeptLevelNames();
			name = needEscape ? StringUtil.XMLEscape(name) : name;
		} catch (Exception e) {
			name = defaultName;
		}

		return name;
	}

	/**
	 * Fetches all ids in one IN query, maps each id to its department-level names and builds the
	 * result in the order of the ids. Each missing or empty entry is replaced by the submitted
	 * name at the same index. Any exception returns the submitted names unchanged.
	 */
	private List<String> getNameList(List<String> ids, List<String> names) {
		if (!isUseByXForm()) {
			return names;
		}

		List<String> nameList = new ArrayList<String>();
		// No ids yields an empty list without querying.
		if (ArrayUtil.isEmpty(ids)) {
			return nameList;
		}

		try {
			IBaseService baseService = (IBaseService) SpringBeanUtil
					.getBean("KmssBaseService");

			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setModelName(SysOrgElement.class.getName());
			hqlInfo.setWhereBlock(hqlInfo.getModelTable()
					+ ".fdId in (:ids)");
			hqlInfo.setParameter("ids", ids);

			List list = baseService.findList(hqlInfo);
			Map<String, String> id2NameMap = new HashMap<String, String>();
			if (!ArrayUtil.isEmpty(list)) {
				for (Object obj : list) {
					SysOrgElement org = (SysOrgElement) obj;
					id2NameMap.put(org.getFdId(), org.getDeptLevelNames());
				}
			}

			for (int i = 0; i < ids.size(); i++) {
				String id = ids.get(i);
				String name = id2NameMap.get(id);
				if (name != null) {
					// A blank name is trimmed to empty before escaping, and other names are
					// escaped as they are; the null check below then decides whether the submitted
					// name takes its place.
					name = StringUtil.XMLEscape(name.trim().length() == 0 ? name
										.trim() : name);
				}
				if(StringUtil.isNull(name)){
					name = names.get(i);
				}
				nameList.add(name);
			}
			return nameList;
		} catch (Exception e) {
			nameList = names;
		}

		return nameList;
	}

	private String getNamesByIds(List<String> ids, List<String> names) {
		// Only XForm fields go through the lookup; others join the submitted names directly.
		if (isUseByXForm()) {
			String rtnNames = "";
			List<String> nameList = getNameList(ids, names);
			rtnNames = listToString(nameList);
			return rtnNames;
		}

		return listToString(names);
	}
}
