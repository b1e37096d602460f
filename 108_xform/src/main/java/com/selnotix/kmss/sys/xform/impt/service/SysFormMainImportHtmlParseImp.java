/*
 * Walks form HTML with htmlparser and builds a model of tables, rows, cells and controls inside a
 * SysFormMainImportHtmlParseContext. parseHtml visits the top-level tags. Standard-layout tables
 * feed their rows and cells into one shared main table, while detail tables record only their id
 * and label. Inside each cell, elements carrying a formdesign attribute become control wrappers,
 * and container types are unwrapped. Text labels are indexed by id so that a later control can
 * bind to its label and share its text and dictionary extension property. A bound control chosen
 * for import may then be removed from the cell layout together with its label.
 */
package com.selnotix.kmss.sys.xform.impt.service;

import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.xform.impt.ISysFormMainImportHtmlParse;
import com.selnotix.kmss.sys.xform.impt.resolve.ISysFormMainImportCssStyleResolve;
import com.selnotix.kmss.sys.xform.impt.resolve.SysFormMainImportCssStyleResolveImp;
import com.selnotix.kmss.sys.xform.impt.wrapper.ControlWrapper;
import com.selnotix.kmss.sys.xform.impt.wrapper.TableWrapper;
import com.selnotix.kmss.sys.xform.impt.wrapper.TdWrapper;
import com.selnotix.kmss.sys.xform.impt.wrapper.TrWrapper;
import com.selnotix.kmss.sys.xform.util.LangUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.NodeIterator;
import org.htmlparser.util.NodeList;
import org.springframework.web.util.HtmlUtils;

public class SysFormMainImportHtmlParseImp implements
		ISysFormMainImportHtmlParse {
	private static final Log logger = LogFactory
			.getLog(SysFormMainImportHtmlParseImp.class);

	private String html = "";

	/**
	 * Checked with contains in parseDesignElement, so the list passed to the constructor must not
	 * be null. The no-argument constructor keeps this empty list and the empty HTML.
	 */
	private List<String> importFieldIds = new ArrayList<String>();

	public SysFormMainImportHtmlParseImp(String html,
			List<String> importFieldIds) {
		this.html = html;
		this.importFieldIds = importFieldIds;
	}

	public SysFormMainImportHtmlParseImp() {
	}

	/**
	 * One context per parser instance, and every parse method reads and writes it. Calling
	 * parseHtml twice on the same instance therefore appends to the same main table and lists.
	 */
	private SysFormMainImportHtmlParseContext sysFormMainImportContextImp = new SysFormMainImportHtmlParseContext();

	public SysFormMainImportHtmlParseContext getSysFormMainImportContextImp() {
		return sysFormMainImportContextImp;
	}

	public void setSysFormMainImportContextImp(
			SysFormMainImportHtmlParseContext sysFormMainImportContextImp) {
		this.sysFormMainImportContextImp = sysFormMainImportContextImp;
	}

	/**
	 * 解析表单的dom树
	 */
	@Override
	public SysFormMainImportHtmlParseContext parseHtml() throws Exception {
		Parser parser = Parser.createParser(html, "UTF-8");
		NodeIterator iterator = parser.elements();
		for (;iterator.hasMoreNodes();) {
			Node node = iterator.nextNode();
			// 只解析根节点
			if (node instanceof TagNode) {
				TagNode tagNode = (TagNode) node;
				// Top-level text and comment nodes are ignored. Nested tags are reached only
				// through the table, row, cell and design-element methods.
				parseTagNode(tagNode);
			}
		}
		return sysFormMainImportContextImp;
	}

	/**
	 * 解析html元素，选择性解析表格和控件
	 */
	public void parseTagNode(Node node) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			// 解析table
			String tagName = tagNode.getTagName();
			// A tr or td dispatched here does not create a wrapper of its own. It reuses the
			// current row or cell wrapper left in the context by earlier parsing.
			if ("table".equalsIgnoreCase(tagName)) {
				parseTable(tagNode);
			} else if ("tr".equalsIgnoreCase(tagName)) {
				parseTr(tagNode);
			} else if ("td".equalsIgnoreCase(tagName)) {
				parseTd(tagNode);
			} else {
				parseOther(tagNode);
			}
		}
	}

	/**
	 * 解析表格
	 * 
	 * @param tagNode
	 * @throws Exception
	 */
	public void parseTable(TagNode tagNode) throws Exception {
		// A table with any other fd_type, or with none, is skipped together with everything inside
		// it.
		String fdType = tagNode.getAttribute("fd_type");
		if ("standardTable".equalsIgnoreCase(fdType)) {
			// 标准布局表格
			parseStandTable(tagNode);
		}
		if ("detailsTable".equalsIgnoreCase(fdType)) {
			// 明细表表格
			parseDetailTable(tagNode);
		}
	}

	/**
	 * 解析标准布局的表格
	 * 
	 * @param tagNode
	 * @throws Exception
	 */
	public void parseStandTable(TagNode tagNode) throws Exception {
		// 获取主表表格
		TableWrapper mainTableWrapper = sysFormMainImportContextImp
				.getMainTableWrapper();
		List<TableWrapper> tableWrappers = sysFormMainImportContextImp
				.getTableWrappers();
		// 如果主表表格不存在创建
		if (mainTableWrapper == null) {
			// Only the first standard table creates the main table. Every later one sets it as
			// current again and appends its rows.
			mainTableWrapper = new TableWrapper();
			sysFormMainImportContextImp.setMainTableWrapper(mainTableWrapper);
			// 是否是明细表表格
			mainTableWrapper.setDetailTable(false);
			tableWrappers.add(mainTableWrapper);
		}
		// 设置当前表格
		sysFormMainImportContextImp.setCurrentTableWrapper(mainTableWrapper);
		// Only direct tr children of the table are handled. Any other child tag, such as a tbody,
		// is passed over along with its contents.
		NodeList children = tagNode.getChildren();
		for (int i = 0; i < children.size(); i++) {
			Node node = children.elementAt(i);
			if (node instanceof TagNode) {
				TagNode childTagNode = (TagNode) node;
				String tagName = childTagNode.getTagName();
				if ("tr".equalsIgnoreCase(tagName)) {
					// The row is made current before parseTr runs, so the cells created there
					// attach to this row.
					TrWrapper trWrapper = new TrWrapper();
					trWrapper.setOwner(mainTableWrapper);
					mainTableWrapper.getTrWrappers().add(trWrapper);
					sysFormMainImportContextImp.setCurrentTrWrapper(trWrapper);
					parseTr(childTagNode);
				}
			}
		}
	}

	/**
	 * 解析明细表表格
	 * 
	 * @param tagNode
	 */
	public void parseDetailTable(TagNode tagNode) {
		// No rows or cells are built for a detail table, so the controls inside it are not
		// collected.
		TableWrapper tableWrapper = new TableWrapper();
		tableWrapper.setDetailTable(true);
		List<TableWrapper> tableWrappers = sysFormMainImportContextImp
				.getTableWrappers();
		String id = tagNode.getAttribute("id");
		tableWrapper.setName(id);
		String label = tagNode.getAttribute("label");
		tableWrapper.setLabel(label);
		tableWrappers.add(tableWrapper);
	}

	/**
	 * 解析表格行
	 * 
	 * @param tagNode
	 * @throws Exception
	 */
	public void parseTr(TagNode tagNode) throws Exception {
		NodeList children = tagNode.getChildren();
		// A row without children adds no cells.
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				Node node = children.elementAt(i);
				// 取出节点为td的节点
				if (node instanceof TagNode) {
					TagNode childNode = (TagNode) node;
					String tagName = childNode.getTagName();
					if ("td".equalsIgnoreCase(tagName)) {
						// The order matters: a fresh cell is made current and appended to the
						// current row before parseTd runs, because parseTd fills whichever cell
						// the context holds.
						TdWrapper tdWrapper = new TdWrapper();
						// 设置当前tdWrapper
						TrWrapper trWrapper = sysFormMainImportContextImp
								.getCurrentTrWrapper();
						sysFormMainImportContextImp.setCurrentTdWrapper(tdWrapper);
						trWrapper.getTdWrappers().add(tdWrapper);
						parseTd(childNode);
					}
				}
			}
		}
	}

	/**
	 * 解析表格单元格
	 * 
	 * @param tagNode
	 * @throws Exception
	 */
	public void parseTd(TagNode tagNode) throws Exception {
		// Position and span values are stored as raw attribute strings; none of them is converted
		// to a number here.
		String rowIndex = tagNode.getAttribute("row");
		String colIndex = tagNode.getAttribute("column");
		String colSpan = tagNode.getAttribute("colspan");
		String rowSpan = tagNode.getAttribute("rowspan");
		String style = tagNode.getAttribute("style");
		// 设置值
		TdWrapper tdWrapper = sysFormMainImportContextImp.getCurrentTdWrapper();
		tdWrapper.setRowStartIndex(rowIndex);
		tdWrapper.setColStartIndex(colIndex);
		tdWrapper.setColSpan(colSpan);
		tdWrapper.setRowSpan(rowSpan);
		// 处理样式
		JSONObject styleObj = parseStyle(style);
		// Resolved style entries are merged into the cell's existing style object, so a repeated
		// key takes the later value.
		tdWrapper.getStyleObj().putAll(styleObj);
		// 获取子控件
		NodeList children = tagNode.getChildren();
		// Only direct children with a formdesign attribute qualify. They are all collected first
		// and then parsed in document order. Deeper elements are reached only through the
		// container elements handled in parseDesignElement.
		List<TagNode> canApplyTagNodes = new ArrayList<TagNode>();
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				Node childNode = children.elementAt(i);
				// 可以被解析的标签
				if (isDesignElement(childNode)) {
					TagNode childTagNode = (TagNode) childNode;
					canApplyTagNodes.add(childTagNode);
				}
			}
		}
		for (TagNode ele : canApplyTagNodes) {
			// 解析子控件
			parseDesignElement(ele);
		}
	}

	// 解析样式转化为json对象
	public JSONObject parseStyle(String style) throws Exception {
		ISysFormMainImportCssStyleResolve cssStyleResolve = new SysFormMainImportCssStyleResolveImp();
		return cssStyleResolve.resolve(style);
	}

	/**
	 * 判断当前元素是否是表单设计器中的元素
	 * 
	 * @param node
	 * @return
	 */
	public boolean isDesignElement(Node node) {
		if (!(node instanceof TagNode)) {
			return false;
		}
		TagNode tagNode = (TagNode) node;
		// Any value that StringUtil.isNotNull accepts counts; the value itself is never inspected.
		String formDesigner = tagNode.getAttribute("formdesign");
		if (StringUtil.isNotNull(formDesigner)) {
			return true;
		}
		return false;
	}

	/**
	 * 解析表单设计器元素
	 * 
	 * @param tagNode
	 * @throws Exception
	 */
	public void parseDesignElement(TagNode tagNode) throws Exception {
		String fdType = tagNode.getAttribute("fd_type");
		// 容器类元素本身跳过
		if ("divcontrol".equalsIgnoreCase(fdType)
				|| "right".equalsIgnoreCase(fdType)) {
			// 继续解析内部子控件
			NodeList children = tagNode.getChildren();
			// Containers add no wrapper of their own. Their design-element children are parsed
			// recursively into the same current cell.
			for (int i = 0; children != null && i < children.size(); i++) {
				Node node = children.elementAt(i);
				if (isDesignElement(node)) {
					parseDesignElement((TagNode) node);
				}
			}
			return;
		}
		if ("textLabel".equalsIgnoreCase(fdType)) {
			ControlWrapper controlWrapper = new ControlWrapper();
			controlWrapper.setLabel(true);
			String style = tagNode.getAttribute("style");
			JSONObject fdValuesObj = getFdValuesObj(tagNode);
			controlWrapper.setValueObj(fdValuesObj);
			// Both fields default to an empty string. Several labels without an id therefore share
			// the empty key in textLabels, and the last one parsed wins.
			String name = fdValuesObj.optString("id", "");
			String text = fdValuesObj.optString("content", "");
			// When multiple languages are enabled, the content is replaced by LangUtil's value for
			// this id and the user's language. There is no fallback to the fd_values content here.
			if (SysLangUtil.isLangEnabled()) {
				//多语言 替换
				text = getLabelById(name,"content");
			}
			Map<String, ControlWrapper> textLabels = sysFormMainImportContextImp
					.getTextLabels();
			// 将当前控件添加到当前单元格
			TdWrapper tdWrapper = sysFormMainImportContextImp.getCurrentTdWrapper();
			// A label goes into both lists. controlWrappers keeps it in layout order among the
			// other controls, while labelWrappers lets a later control find the cell that holds
			// its label.
			tdWrapper.getControlWrappers().add(controlWrapper);
			tdWrapper.getLabelWrappers().add(controlWrapper);
			JSONObject styleObj = parseStyle(style);
			if (logger.isInfoEnabled()) {
				logger.info("解析控件id: " + name + ", label:" + text + ", fd_values:"
						+ fdValuesObj.toString() + ", style:"
						+ styleObj.toString());
			}
			controlWrapper.setStyleObj(styleObj);
			controlWrapper.setName(name);
			controlWrapper.setText(text);
			textLabels.put(name, controlWrapper);
		} else {
			// 其他控件
			ControlWrapper controlWrapper = new ControlWrapper();
			controlWrapper.setLabel(false);
			JSONObject fdValuesObj = getFdValuesObj(tagNode);
			controlWrapper.setValueObj(fdValuesObj);
			String name = fdValuesObj.optString("id", "");
			String label = fdValuesObj.optString("label", "");
			String content = fdValuesObj.optString("content", "");
			// Read with an empty default. For an unbound control, textLabels.get finds nothing
			// unless some label was registered under the empty id.
			Object labelBindId = fdValuesObj.optString("_label_bind_id", "");
			//多语言
			if(SysLangUtil.isLangEnabled()){
				// A translation is looked up only for a non-empty property, and label is preferred
				// over content. Without language support, content is never used as the text, so a
				// control with only content gets an empty text.
				if(StringUtil.isNotNull(label)){
					label = getLabelById(name,"label");
				}else if(StringUtil.isNotNull(content)){
					label = getLabelById(name,"content");
				}
			}

			TdWrapper tdWrapper = sysFormMainImportContextImp
					.getCurrentTdWrapper();
			tdWrapper.getControlWrappers().add(controlWrapper);
			controlWrapper.setText(label);
			controlWrapper.setName(name);
			if (logger.isInfoEnabled()) {
				logger.info("解析控件id: " + name + ", label:" + label
						+ ", fd_values:" + fdValuesObj.toString() + ", ");
			}
			Map<String, ControlWrapper> textLabels = sysFormMainImportContextImp
					.getTextLabels();
			// Binding works only if the label appeared earlier in the document and was therefore
			// already registered.
			ControlWrapper labelControlWrapper = textLabels.get(labelBindId);
			// 判断当前控件是否有绑定Lable，如果有处理label显示
			if (labelControlWrapper != null) {
				// The label and the control end up with the same text and the same extension
				// property, both derived from the control's own id.
				controlWrapper.setText(label);
				controlWrapper.setBindControl(true);
				// 扩展字段
				controlWrapper.setDictExtendProperty(getDictExtendPropertyById(name));
				labelControlWrapper.setText(label);
				labelControlWrapper.setBindControl(true);
				// 扩展字段
				labelControlWrapper.setDictExtendProperty(getDictExtendPropertyById(name));
			}
			// 判断控件id是否在导入字段id中
			if ((importFieldIds.contains(name) && labelControlWrapper != null)
					|| "auditShow".equalsIgnoreCase(fdType)) {
				// 获取单元格首个控件绑定的label id
				String _label_bind_id = tdWrapper
						.getControlWrappers().get(0).getValueObj()
						.optString("_label_bind_id", "");
				// Reached when the control is chosen for import and bound to a label, or when its
				// fd_type is auditShow. The bind id checked belongs to the cell's first control,
				// not to this control. get(0) cannot fail because this control was just added, and
				// when that first control has no _label_bind_id nothing is removed.
				if (StringUtil.isNotNull(_label_bind_id)) {
					// 移除控件
					tdWrapper.getControlWrappers().remove(controlWrapper);
					// 在表格中查找绑定字段的单元格
					TrWrapper trWrapper = sysFormMainImportContextImp
							.getCurrentTrWrapper();
					// The search covers only the row currently set in the context.
					List<TdWrapper> tdWrappers = trWrapper.getTdWrappers();
					// Searches the current row for the cell whose first label is named by the bind
					// id; cells in the row that hold no label are skipped.
					for (TdWrapper td : tdWrappers) {
						if (td.getLabelWrappers().isEmpty()) {
							continue;
						}
						String _name = td.getLabelWrappers()
								.get(0).getName();
						if (_label_bind_id.equals(_name)) {
							// 移除label
							td.getLabelWrappers().remove(labelControlWrapper);
							td.getControlWrappers().remove(controlWrapper);
							break;
						}
					}
				}
			}

		}
		
	}

	/**
	 * 根据id获取扩展字段
	 * @param id
	 * @return
	 */
	public SysDictExtendProperty getDictExtendPropertyById(String id) {
		List<SysDictExtendProperty> dictExtendPropertys = sysFormMainImportContextImp
				.getDictExtendPropertys();
		// A linear search that returns the first property whose name equals the id. A null id or
		// an empty list always gives null.
		for (int i = 0; i < dictExtendPropertys.size(); i++) {
			SysDictExtendProperty dictExtendProperty = dictExtendPropertys
					.get(i);
			if (StringUtil.isNotNull(id) && id.equals(dictExtendProperty.getName())) {
				return dictExtendProperty;
			}
		}
		return null;
	}

	/**
	 * 处理其他元素
	 * @param node
	 * @throws Exception
	 */
	public void parseOther(Node node) throws Exception {
		// Top-level tags that are not tables, rows or cells are parsed only if they are design
		// elements, and they are added to whichever cell is currently set in the context.
		if (isDesignElement(node)) {
			TagNode tagNode = (TagNode) node;
			parseDesignElement(tagNode);
		}
	}

	public JSONObject getFdValuesObj(TagNode tagNode) throws Exception {
		// Starts as an empty object, so a null node or a missing or empty fd_values still returns
		// an object whose optString calls give their defaults.
		JSONObject fdValuesObj = new JSONObject();
		if (tagNode != null) {
			String fdValues = tagNode.getAttribute("fd_values");
			if (StringUtil.isNotNull(fdValues)) {
				// CRLF is replaced before a lone LF so that each pair becomes one break. After
				// unescaping, "a&#13;&#10;b" becomes "a<br>b", so no raw newline reaches the JSON
				// text.
				fdValues = fdValues.replaceAll("&#13;&#10;",
						HtmlUtils.htmlEscape("<br>")).replaceAll("&#10;",
								HtmlUtils.htmlEscape("<br>"));
				// Unescaping runs after the replacement, so the escaped br tags come back as
				// literal br text inside the JSON strings.
				fdValues = HtmlUtils.htmlUnescape(fdValues);
				fdValuesObj = JSONObject.fromObject(fdValues);
			}
		}
		return fdValuesObj;
	}

	public String getLabelById(String fdId, String type) throws Exception {
		// The language comes from the current user's locale, so the same HTML can give different
		// label text for different users. The map is read from the context on every call.
		Locale locale = ResourceUtil.getLocaleByUser();
		Map langMap = sysFormMainImportContextImp.getLangMap();
		return LangUtil
				.getValueFromJSON(langMap, fdId, type, locale.getLanguage());
	}

}
