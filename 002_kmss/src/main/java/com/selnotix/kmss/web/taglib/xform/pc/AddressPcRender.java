/*
 * Renders an organization-address form field as HTML and inline JavaScript for PC pages, with
 * separate output for view, edit, hidden and read-only modes. The field is a pair of values,
 * selected ids and their display names, read through the inherited acquireValue/acquireValueList
 * helpers and split by the tag's split character. In edit mode it either emits an
 * Address_QuickSelection call seeded with the current id/name pairs as JSON (new style) or
 * read-only boxes whose click opens Dialog_Address. When names are not supplied they are looked up
 * per id through the organization element service, unless the organization config's dept-level
 * display setting equals 2. The constructor and the box builders mutate the shared AddressTag,
 * switching off new style and defaulting the style.
 */
package com.selnotix.kmss.web.taglib.xform.pc;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrganizationConfig;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.AddressTag;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;

public class AddressPcRender extends AbstractFieldElementPcRender {

	/**
	 * Same object the constructor passes to the parent as fieldTag, so setStyle and setUseNewStyle
	 * calls made here change the tag that the inherited prepare methods are given.
	 */
	private AddressTag addressTag = null;

	/**
	 * Filled lazily by getSysOrgElementService from the Spring bean "sysOrgElementService", so
	 * read it only through that getter.
	 */
	private ISysOrgElementService sysOrgElementService;

	public AddressPcRender(PageContext pageContext, AbstractFieldElementTag fieldTag) {
		super(pageContext, fieldTag);
		// Throws ClassCastException if this renderer is built for a field tag that is not an
		// AddressTag.
		addressTag = (AddressTag) fieldTag;
		// IE=5兼容模式下不使用新样式
		HttpServletResponse resp = (HttpServletResponse) pageContext
				.getResponse();
		// Only a header already set on the response before this renderer is constructed is seen
		// here; "IE=5" forces the old-style edit markup.
		String XUACompatible = resp.getHeader("X-UA-Compatible");
		if ("IE=5".equals(XUACompatible)) {
			addressTag.setUseNewStyle(false);
		}
	}

	/**
	 * Builds the onclick script for the dialog. Example with mulSelect true, splitChar ";",
	 * orgType 8, no callback, no dept limit and isExternal null:
	 * "Dialog_Address(true,$(this).attr('__id'),$(this).attr('__name'),';',8,null,null,null,null,null,null,null,null);".
	 * The ids and names come from the clicked element's __id and __name attributes, which every
	 * caller writes onto that element.
	 */
	private String getDialogJs() {
		StringBuffer sb = new StringBuffer();
		sb.append("Dialog_Address").append("(").append(addressTag.isMulSelect())
				.append(",")
				.append("$(this).attr('__id')").append(",").append("$(this).attr('__name')")
				.append(",'").append(addressTag.getSplitChar()).append("',")
				.append(addressTag.getOrgType());
		// The callback forwards the dialog's two bound fields and the tag's onValueChange
		// expression to __CallXFormAddressOnValueChange.
		if (addressTag.getOnValueChange() != null) {
			sb.append(",")
					.append("function(){__CallXFormAddressOnValueChange(this.fieldList[0],this.fieldList[1],").append(
							addressTag.getOnValueChange()).append(");}");
		} else {
			sb.append(",").append("null");
		}
		// Six literal nulls keep positional alignment so the dept limit and isExternal land in the
		// following argument slots.
		for (int i = 0; i < 6; i++) {
			sb.append(",").append("null");
		}
		// A non-empty dept limit is passed as a single-quoted JavaScript string; an empty or null
		// limit becomes null.
		sb.append(",").append(StringUtil.isNotNull(addressTag.getDeptLimit()) ? ("'" + addressTag.getDeptLimit() + "'") : "null");
		// When isExternal is null the argument is omitted entirely rather than passed as null.
		if(addressTag.getIsExternal() != null) {
			sb.append("," + addressTag.getIsExternal());
		}
		sb.append(");");
		return sb.toString();
	}

	/**
	 * Left empty because onValueChange is wired into the dialog and quick-selection callbacks
	 * instead of through this hook.
	 */
	@Override
	protected void prepareOnValueChange(StringBuffer results)
			throws JspException {
	}

	@Override
	protected void renderElementInViewMode(StringBuffer results)
			throws JspException {
		// With showLink, each id becomes a link to the person-zone view page opened in a new
		// window, with the name at the same index as its text.
		if (addressTag.isShowLink()) {
			String cxpath = ((HttpServletRequest) pageContext.getRequest()).getContextPath();
			List<String> nameList = null;
			List<String> idList = acquireValueList(addressTag.getPropertyId());
			// An empty id list falls through to the plain hidden-inputs-plus-text rendering below.
			if (idList.size() > 0) {
				nameList = acquireValueList(addressTag.getPropertyName());
				for (int i = 0; i < idList.size(); i++) {
					results.append(
					        new StringBuilder(
									"<a class=\"com_author\" href=\"")
							        .append(cxpath)
									.append(
											"/sys/person/sys_person_zone/sysPersonZone.do?method=view&fdId=")
									.append(StringUtil.XMLEscape(idList.get(i))).append("\" target=\"_blank\">").toString());
					results.append(StringUtil.XMLEscape(nameList.get(i)));
					results.append("</a>");
				}
				// Returning here skips the hidden inputs, so a linked view posts no id or name
				// values.
				return;
			}
		}
		// Plain view keeps both values as hidden inputs and shows the names resolved by
		// getConfigDeptLevelNames.
		addHiddenPropertyeIdHtml(results);
		addHiddenPropertyeNameHtml(results);
		results.append("<span class='addressName'>");
		results.append(StringUtil.XMLEscape(getConfigDeptLevelNames(acquireValue(addressTag
				.getPropertyId(), addressTag.getIdValue()))));
		results.append("</span>");
	}

	@Override
	protected void renderElementInEditingMode(StringBuffer results)
			throws JspException {
		// Loaded in both styles because the old-style boxes also call Dialog_Address on click.
		results.append("<script>Com_IncludeFile('dialog.js|data.js|jquery.js');</script>");// 引入dialog.js等脚本
		boolean useNewStyle = addressTag.isUseNewStyle();
		if (useNewStyle) {
			results
				.append("<script>Com_IncludeFile('styles.css|jquery.ui.widget.js|jquery.marcopolo.js|jquery.manifest.js','js/jquery-plugin/manifest/');</script>");
			results.append("<script>");
			results.append("$(document).ready(function(){");
			// Placeholders in order: id field, name field, split character, org type, multi-select
			// flag, initial values JSON, callback, a literal null, dept limit (quoted, empty when
			// unset) and isExternal. MessageFormat writes a null argument as the text "null".
			String funStr = "Address_QuickSelection(\"{0}\",\"{1}\",\"{2}\",{3},{4},{5},{6},{7},\"{8}\",{9});";

			String idsStr = acquireValue(addressTag.getPropertyId(), addressTag.getIdValue());
			String valuesStr = "[]";
			// With no current ids the widget starts with the empty array "[]".
			if (StringUtil.isNotNull(idsStr)) {

				List<String> names = null;
				boolean needEscape = true;
				// Names given on the tag are trimmed and split with String.split, which treats the
				// split character as a regular expression, then XML-escaped; names looked up from
				// the service are inserted unescaped.
				if (StringUtil.isNotNull(addressTag.getNameValue())) {
					String[] namesStr = addressTag.getNameValue().trim().split(
							addressTag.getSplitChar());
					names = Arrays.asList(namesStr);
				} else {
					// 获取部门层级名称
					needEscape = false;
					names = getConfigDeptLevelNameList(idsStr);
				}

				String[] ids = idsStr.split(addressTag.getSplitChar());
				JSONArray values = new JSONArray();
				// Pairs ids and names by position. Example: ids "a;b" and names "Ann;Bob" with
				// splitChar ";" give [{"id":"a","name":"Ann"},{"id":"b","name":"Bob"}].
				for (int i = 0; i < ids.length; i++) {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("id", ids[i]);
					jsonObj.put("name",
							needEscape ? StringUtil.XMLEscape(names.get(i))
									: names.get(i));
					values.add(jsonObj);
				}
				valuesStr = values.toString();
			}
			// The new-style callback receives rtn and objs from the widget and passes them on
			// together with the tag's onValueChange expression.
			String onValueChange = "null";
			if (this.addressTag.getOnValueChange() != null) {
				onValueChange = "function(rtn, objs){_NewXformAddressCallback("
						+ this.addressTag.getOnValueChange()
						+ ",rtn, objs);}";
			}

			results.append(MessageFormat.format(
					funStr,
					addressTag.getPropertyId(),
					addressTag.getPropertyName(),
					addressTag.getSplitChar(),
					addressTag.getOrgType(),
					addressTag.isMulSelect(),
					valuesStr,
					onValueChange,
					"null",
					addressTag.getDeptLimit() != null ? addressTag
							.getDeptLimit() : "",addressTag.getIsExternal()));
			results.append("});");
			results.append("</script>");
			// The markup the script attaches to is emitted after the script block, inside the same
			// render call.
			if (this.addressTag.isTextarea()) {
				addShowEditTextareaPropertyeNameHtml(results);
			} else {
				addShowEditInputPropertyeNameHtml(results);
			}
		} else {
			// Old style uses the read-only boxes with validation on and a click handler that opens
			// the dialog.
			if (this.addressTag.isTextarea()) {
				this.addReadOnlyTextareaPropertyeNameHtml(results, true, true);
			} else {
				this.addReadOnlyInputPropertyeNameHtml(results, true, true);
			}
		}

		// Required-field handling is appended last, after the field markup in either style.
		prepareRequired(results);
	}

	@Override
	protected void renderElementInHiddenMode(StringBuffer results)
			throws JspException {
		// Hidden mode writes only the id and name hidden inputs, with no visible text.
		this.addHiddenPropertyeIdHtml(results);
		this.addHiddenPropertyeNameHtml(results);
	}

	@Override
	protected void renderElementInReadOnlyMode(StringBuffer results)
			throws JspException {
		if (this.addressTag.isTextarea()) {
			// Read-only mode gets no click handler and no validation attributes.
			this.addReadOnlyTextareaPropertyeNameHtml(results, false, false);
		} else {
			this.addReadOnlyInputPropertyeNameHtml(results, false, false);
		}
	}

	/**
	 * Writes an outer div carrying __id/__name (and the dialog onclick when editing), the hidden
	 * id input, a read-only textarea holding the escaped names, and an empty orgelement div.
	 */
	protected void addReadOnlyTextareaPropertyeNameHtml(StringBuffer results,
			boolean needValidation, boolean inEditing) throws JspException {
		// Defaults the style on the tag before prepareStyle is called for the outer div.
		if (StringUtil.isNull(addressTag.getStyle())) {
			addressTag.setStyle("width:100%");
		}
		results.append("<div class='inputselectmul' ");
		if (inEditing) {
			results.append(" onclick=\"" + getDialogJs() + "\" ");
		}
		this.prepareStyle(results);
		results.append(" __id='" + this.addressTag.getPropertyId() + "'");
		results.append(" __name='" + this.addressTag.getPropertyName() + "'");

		results.append(">");
		this.addHiddenPropertyeIdHtml(results);
		results.append("<div class=\"textarea\"><textarea");
		this.prepareAdditionalAttributes(results);
		this.prepareAttribute(results, "name", this.addressTag.getPropertyName());
		this.prepareAttribute(results, "class", this.addressTag.getClassName());
		if (needValidation) {
			this.prepareValidation(results);
		}
		this.prepareOtherAttributes(results);
		results.append(" readOnly>");

		results.append(StringUtil.XMLEscape(acquireValue(this.addressTag.getPropertyName(),
				this.addressTag.getNameValue())));
		results.append("</textarea></div>");
		results.append("<div ");
		this.prepareAttribute(results, "class", "orgelement");
		results.append(" ></div>");
		results.append("</div>");
	}

	protected void addReadOnlyInputPropertyeNameHtml(StringBuffer results,
			boolean needValidation, boolean inEditing) throws JspException {
		if (StringUtil.isNull(addressTag.getStyle())) {
			addressTag.setStyle("width:100%");
		}
		// The CSS class distinguishes an editable box from a purely read-only one.
		results.append("<div class='" + (inEditing ? "inputselectsgl": "inputselectsglreadonly") + "' ");
		if (inEditing) {
			results.append("onclick=\"" + this.getDialogJs() + "\"");
		}
		this.prepareStyle(results);
		results.append(" __id='" + this.addressTag.getPropertyId() + "'");
		results.append(" __name='" + this.addressTag.getPropertyName() + "'");
		results.append(">");
		this.addHiddenPropertyeIdHtml(results);
		results.append("<div class=\"input\">");

		results.append("<input");
		this.prepareAdditionalAttributes(results);
		this.prepareAttribute(results, "name", this.addressTag.getPropertyName());
		this.prepareValue(results, this.addressTag.getPropertyName(),
				this.addressTag.getNameValue());
		this.prepareType(results, "text");
		if (needValidation) {
			this.prepareValidation(results);
		}
		if (inEditing) {
			// The _edit marker appears only on inputs rendered in editing mode.
			results.append(" _edit = 'true'");
		}
		results.append(" readOnly />");
		results.append("</div>");
		results.append("<div ");
		this.prepareAttribute(results, "class", "orgelement");
		results.append(" ></div>");
		results.append("</div>");
	}

	/**
	 * Unlike the visible boxes, which use getNameValue, this hidden name input takes its fallback
	 * value from the tag's getValue.
	 */
	protected void addHiddenPropertyeNameHtml(StringBuffer results)
			throws JspException {
		results.append("<input");
		this.prepareAttribute(results, "name", this.addressTag.getPropertyName());
		this.prepareValue(results, this.addressTag.getPropertyName(),
				this.addressTag.getValue());
		this.prepareType(results, "hidden");
		results.append(" />");
	}

	protected void addHiddenPropertyeIdHtml(StringBuffer results)
			throws JspException {
		results.append("<input");
		// 设置地址本id值
		this.prepareAttribute(results, "name", this.addressTag.getPropertyId());

		// 设置地址本name字段名称
		this.prepareAttribute(results, "xform-name", this.addressTag
				.getPropertyName());
		this.prepareValue(results, this.addressTag.getPropertyId(),
				this.addressTag.getIdValue());
		this.prepareType(results, "hidden");
		results.append(" />");
	}

	/**
	 * Builds a select link whose ids and names come from the __getAddressTagBindingFieldId/Name
	 * helpers; it passes no callback argument at all when onValueChange is null, and no dept limit
	 * or isExternal arguments.
	 */
	protected void addSelectButtonHtml(StringBuffer results) {
		results
				.append("<a href=\"javascript:void(0);\" onclick=\"")
				.append(
				        "Dialog_Address(")
						.append(this.addressTag.isMulSelect())
						.append(",__getAddressTagBindingFieldId(this),")
						.append("__getAddressTagBindingFieldName(this),'")
						.append(this.addressTag.getSplitChar()).append("',")
						.append(this.addressTag.getOrgType());
		if (this.addressTag.getOnValueChange() != null) {
			results
					.append(",")
					.append(
							"function(){__CallXFormAddressOnValueChange(this.fieldList[0],this.fieldList[1],").append(
							this.addressTag.getOnValueChange()).append(");}");
		}
		results.append(");\">").append(ResourceUtil.getString("dialog.selectOrg"))
				.append("</a>");
	}

	@Override
	protected List<String> doValueOnSeparator(String valueStr) {
		// Every character of splitChar becomes a separator inside a regex character class, and
		// surrounding whitespace is trimmed. Example: splitChar ";" gives the pattern \s*[;]\s*,
		// so "a ; b" yields ["a","b"].
		String[] values = valueStr.split("\\s*["
				+ this.addressTag.getSplitChar() + "]\\s*");
		return Arrays.asList(values);
	}

	/**
	 * New style writes a hidden textarea holding the real named value plus a visible textarea
	 * marked newAddress with an "mf_" name and data- attributes for the script; old style writes a
	 * single named textarea.
	 */
	protected void addShowEditTextareaPropertyeNameHtml(StringBuffer results)
			throws JspException {
		if (StringUtil.isNull(addressTag.getStyle())) {
			addressTag.setStyle("width:100%");
		}
		results.append("<div class='inputselectmul' ");
		this.prepareStyle(results);
		results.append(">");
		this.addHiddenPropertyeIdHtml(results);
		if(addressTag.isUseNewStyle()) {
			results.append("<div class=\"textarea\" style=\"overflow:auto;\">");
			results.append("<textarea style=\"display:none;\"");
			this.prepareAttribute(results, "xform-type", "newAddressHidden");
			this.prepareAttribute(results, "xform-name", this.addressTag.getPropertyName());
			this.prepareAttribute(results, "name", this.addressTag.getPropertyName());
			this.prepareValidation(results);
			this.prepareAdditionalAttributes(results);
			this.prepareOtherAttributes(results);
			results.append(">");
			results.append(StringUtil.XMLEscape(acquireValue(this.addressTag.getPropertyName(),this.addressTag.getNameValue())));
			results.append("</textarea>");
			results.append("<textarea xform-type=\"newAddress\"");
			this.prepareAttribute(results, "xform-name", "mf_" + this.addressTag.getPropertyName());
		} else {
			results.append("<div class=\"textarea\" style=\"overflow:visible;\"><textarea");
		}

		this.prepareAdditionalAttributes(results);
		if(addressTag.isUseNewStyle()){
			this.prepareAttribute(results,"data-propertyId",this.addressTag.getPropertyId());
			this.prepareAttribute(results,"data-propertyName",this.addressTag.getPropertyName());
			this.prepareAttribute(results,"data-splitChar",this.addressTag.getSplitChar());
			this.prepareAttribute(results,"data-orgType",this.addressTag.getOrgType());
			this.prepareAttribute(results,"data-isMulti",this.addressTag.isMulSelect());
		}else{
			this.prepareAttribute(results, "name", this.addressTag.getPropertyName());
		}
		this.prepareAttribute(results, "class", this.addressTag.getClassName());
		this.prepareValidation(results);
		this.prepareOtherAttributes(results);
		results.append(" >");
		// In new style the visible textarea is left empty; the names live in the hidden textarea.
		if (!addressTag.isUseNewStyle()) {
			results.append(StringUtil.XMLEscape(acquireValue(this.addressTag.getPropertyName(),this.addressTag.getNameValue())));
		}
		results.append("</textarea></div>");
		results.append("<div ");
		// This orgelement div carries the dialog onclick and the __id/__name attributes that
		// getDialogJs reads from it.
		this.prepareAttribute(results, "onclick", this.getDialogJs());
		results.append(" __id='" + this.addressTag.getPropertyId() + "'");
		results.append(" __name='" + this.addressTag.getPropertyName() + "'");
		this.prepareAttribute(results, "class", "orgelement");
		results.append(" ></div>");
		results.append("</div>");
	}

	/**
	 * Same layout as the textarea variant, with inputs instead; in new style the hidden input also
	 * carries the wrapped onValueChange as its callback attribute.
	 */
	protected void addShowEditInputPropertyeNameHtml(StringBuffer results)
			throws JspException {
		if (StringUtil.isNull(addressTag.getStyle())) {
			addressTag.setStyle("width:100%");
		}
		results.append("<div class='inputselectsgl' ");
		this.prepareStyle(results);
		results.append(">");
		this.addHiddenPropertyeIdHtml(results);
		if(addressTag.isUseNewStyle()) {
			results.append("<div class=\"input\" style=\"overflow:visible;\">");
			results.append("<input style=\"display:none;\"");
			this.prepareAttribute(results, "xform-type", "newAddressHidden");
			this.prepareAttribute(results, "xform-name", this.addressTag.getPropertyName());
			this.prepareAdditionalAttributes(results);
			this.prepareAttribute(results, "type", "text");
			this.prepareAttribute(results, "name", this.addressTag.getPropertyName());
			this.prepareValue(results, this.addressTag.getPropertyName(),this.addressTag.getNameValue());
			String onValueChange = "null";
			if (this.addressTag.getOnValueChange() != null) {
				onValueChange = "function(rtn, objs){_NewXformAddressCallback("
						+ this.addressTag.getOnValueChange()
						+ ",rtn, objs);}";
			}
			this.prepareAttribute(results, "callback", onValueChange);
			this.prepareValidation(results);
			results.append(" _edit = 'true'");
			results.append("/>");
			results.append("<input xform-type=\"newAddress\"");
			this.prepareAttribute(results, "xform-name", "mf_" + this.addressTag.getPropertyName());
		} else {
			results.append("<div class=\"input\" style=\"overflow:visible;\"><input");
		}
		this.prepareAdditionalAttributes(results);

		if(addressTag.isUseNewStyle()){
			this.prepareAttribute(results,"data-propertyId",this.addressTag.getPropertyId());
			this.prepareAttribute(results,"data-propertyName",this.addressTag.getPropertyName());
			this.prepareAttribute(results,"data-splitChar",this.addressTag.getSplitChar());
			this.prepareAttribute(results,"data-orgType",this.addressTag.getOrgType());
			this.prepareAttribute(results,"data-isMulti",this.addressTag.isMulSelect());
		}else {
			this.prepareAttribute(results, "name", this.addressTag.getPropertyName());
			// Old style puts the name value on the visible input itself, marked as editable.
			this.prepareValue(results, this.addressTag.getPropertyName(),this.addressTag.getNameValue());
			results.append(" _edit = 'true'");
		}
		this.prepareType(results, "text");
		this.prepareValidation(results);
		results.append(" /></div>");
		results.append("<div ");
		this.prepareAttribute(results, "onclick", this.getDialogJs());
		results.append(" __id='" + this.addressTag.getPropertyId() + "'");
		results.append(" __name='" + this.addressTag.getPropertyName() + "'");
		this.prepareAttribute(results, "class", "orgelement");
		results.append(" ></div>");
		results.append("</div>");
	}

	public ISysOrgElementService getSysOrgElementService() {
		if (sysOrgElementService == null) {
			sysOrgElementService = (ISysOrgElementService) SpringBeanUtil
					.getBean("sysOrgElementService");
		}
		return sysOrgElementService;
	}

	/**
	 * 按照字符串拼接
	 */
	private String getConfigDeptLevelNames(String fdId) {
		// Joins one display name per id, each followed by splitChar, then drops the final
		// character. Element types 1 and 2 use deptLevelNames, other types use fdName. Example:
		// ids "a;b" resolving to X and Y give "X;Y;" and then "X;Y".
		StringBuilder addressName = new StringBuilder();
		try {
			if (StringUtil.isNull(fdId)) {
				return addressName.toString();
			}
			if (!checkDeptLevel()) {
				String[] ids = fdId.split(addressTag.getSplitChar());
				for (int i = 0; i < ids.length; i++) {
					SysOrgElement sysOrgElement = (SysOrgElement) getSysOrgElementService()
							.findByPrimaryKey(ids[i]);
					if (1 != sysOrgElement.getFdOrgType()
							&& 2 != sysOrgElement.getFdOrgType()) {
						addressName.append(
								PropertyUtils.getProperty(sysOrgElement,
										"fdName").toString()).append(
								addressTag.getSplitChar());//拼接分隔符
					} else {
						addressName
								.append(
										PropertyUtils.getProperty(
												sysOrgElement, "deptLevelNames")
												.toString()).append(
										addressTag.getSplitChar());//拼接分隔符
					}
				}
			} else {
				// With dept-level display set to 2, the name field's value is used as given
				// instead of looking anything up.
				addressName.append(acquireValue(this.addressTag.getPropertyName(),
						this.addressTag.getNameValue())).append(addressTag.getSplitChar());//拼接分隔符
			}
		} catch (Exception e) {
			// Any failure is printed and the names joined so far are still returned.
			e.printStackTrace();
		}
		if (StringUtil.isNull(addressName.toString())) {
			return addressName.toString();
		}
		return addressName.toString().substring(0, addressName.length() - 1);//去掉最后的分隔符
	}

	/**
	 * 检查部门层级参数是否开启
	 */
	private boolean checkDeptLevel() {
		// True only when a freshly constructed SysOrganizationConfig reports dept-level display 2;
		// if construction fails the result is false.
		boolean flag = false;
		SysOrganizationConfig config = null;
		try {
			config = new SysOrganizationConfig();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (config != null && 2 == config.getKmssOrgDeptLevelDisplay()) {
			flag = true;
		}
		return flag;
	}

	/**
	 * list 集合
	 */
	private List<String> getConfigDeptLevelNameList(String fdId) {
		// List form of getConfigDeptLevelNames: one entry per id with no separators, an empty list
		// for empty input, and on failure the entries gathered so far.
		List<String> result = new ArrayList<String>();
		try {
			if (StringUtil.isNull(fdId)) {
				return result;
			}
			if (!checkDeptLevel()) {
				String[] ids = fdId.split(addressTag.getSplitChar());
				for (int i = 0; i < ids.length; i++) {
					StringBuilder addressName = new StringBuilder();
					SysOrgElement sysOrgElement = (SysOrgElement) getSysOrgElementService()
							.findByPrimaryKey(ids[i]);
					if (1 != sysOrgElement.getFdOrgType()
							&& 2 != sysOrgElement.getFdOrgType()) {
						addressName.append(
								PropertyUtils.getProperty(sysOrgElement,
										"fdName").toString());//每个名字单独放进去集合
					} else {
						addressName.append(
								PropertyUtils.getProperty(sysOrgElement,
										"deptLevelNames").toString());
					}
					result.add(addressName.toString());
				}
			} else {
				// With the setting at 2, names come from splitting the name property's value, with
				// no fallback value supplied.
				result.addAll(this.acquireValueList(this.addressTag
						.getPropertyName(), null));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
