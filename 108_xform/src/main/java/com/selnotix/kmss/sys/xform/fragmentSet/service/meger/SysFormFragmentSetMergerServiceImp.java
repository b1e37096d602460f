/*
 * Merges a fragment set history into a form template's designer HTML, metadata XML and
 * multilingual JSON, and finds controls whose names or labels clash with the template's own. The
 * merge methods return the merged text and never set it on the template. execMegerJsp instead
 * hands the template to the generate service. Membership in a fragment set is tracked by a
 * fragmentSetId entry in each XML element's customElementProperties JSON. execMegerXml writes that
 * entry, and isConflict reads it to tell the set's own earlier controls from real clashes.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.service.meger;

import bsh.This;

import com.selnotix.kmss.sys.xform.base.model.AbstractFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseIterator;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;
import com.selnotix.kmss.sys.xform.base.service.spring.SysFormGenerateService;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSet;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSetHistory;
import com.selnotix.kmss.sys.xform.service.DictLoadService;
import com.selnotix.kmss.sys.xform.service.FileService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;

public class SysFormFragmentSetMergerServiceImp implements ISysFormFragmentSetMergeService {
  private static final Log logger = LogFactory.getLog(This.class);
  private FileService fileService;
  private SysFormGenerateService sysFormGenerateService;
  private DictLoadService sysFormDictLoadService;

  public void setFileService(FileService fileService) {
    this.fileService = fileService;
  }

  public void setSysFormGenerateService(SysFormGenerateService sysFormGenerateService) {
    this.sysFormGenerateService = sysFormGenerateService;
  }

  /**
   * Looked up from the Spring context on the first call, then cached in the field.
   */
  public DictLoadService getSysFormDictLoadService() {
    if (this.sysFormDictLoadService == null) {
      this.sysFormDictLoadService = ((DictLoadService) SpringBeanUtil.getBean("sysFormDictLoadService"));
    }
    return this.sysFormDictLoadService;
  }

  /**
   * Copies the designer HTML node by node. A span is replaced only when its flagtype is
   * fragmentSet (case-insensitive) and its fragmentsetid equals this set's id. Its controlid is
   * kept and its content becomes the history's designer HTML. All other nodes, including spans of
   * other fragment sets, pass through toHtml unchanged. Empty template HTML gives "", not null.
   */
  public String execMegerHtml(MegerContext megerContext) {
    AbstractFormTemplate template = megerContext.getTemplate();
    String oldFdDesignerHtml = template.getFdDesignerHtml();
    if (StringUtil.isNull(oldFdDesignerHtml)) {
      return "";
    }
    Lexer lexer = ParseUtils.newLexer(oldFdDesignerHtml);
    StringBuilder sb = new StringBuilder();

    ParseIterator iterator = new ParseIterator(lexer);

    SysFormFragmentSetHistory fragmentSet = (SysFormFragmentSetHistory) megerContext.getFragmentSet();
    while (iterator.hasNext()) {
      ParseElement elem = iterator.nextNode();
      Node node = elem.getNode();

      if ((node instanceof TagNode)) {
        TagNode tagNode = (TagNode) node;
        String tagName = tagNode.getTagName();
        String flagType = tagNode.getAttribute("flagtype");
        if ((StringUtil.isNotNull(flagType)) && (flagType.equalsIgnoreCase("fragmentSet"))
            && ("span".equalsIgnoreCase(tagName))) {
          String fdFragmentSetId = tagNode.getAttribute("fragmentsetid");
          String controlId = tagNode.getAttribute("controlid");
          String fdId = fragmentSet.getSysFormFragmentSet().getFdId();
          // The comparison uses the fragment set's id, not the history's, so a span written from
          // any version of the set still matches.
          if (fdId.equals(fdFragmentSetId)) {
            // replace the whole fragment set span with the fragment set's current html
            String newFdDesignerHtml = fragmentSet.getFdDesignerHtml();
            // The span is rebuilt from three attributes only, so any other attributes on the old
            // span are dropped.
            sb.append("<span flagtype='fragmentSet' controlid='" + controlId
                + "' fragmentsetid='" + fdId + "' >");
            sb.append(newFdDesignerHtml);
            sb.append("</span>");
            ParseIterator nodeIt = elem.newParseIterator();
            nodeIt.moveToEnd();
          } else {
            sb.append(node.toHtml());
          }
        } else {
          sb.append(node.toHtml());
        }
      } else {
        sb.append(node.toHtml());
      }
    }

    return sb.toString();
  }

  /**
   * Only the template is passed on; the fragment set in the context is not read here.
   */
  public void execMegerJsp(MegerContext megerContext) throws Exception {
    AbstractFormTemplate template = megerContext.getTemplate();
    this.sysFormGenerateService.execGenerate(template);
  }

  /**
   * First removes the template's named elements tagged with this set's id, then appends tagged
   * clones of the fragment set's named elements. Elements without a name attribute are skipped on
   * both sides. With no fragment set metadata, the template XML is returned as is. Empty template
   * XML is parsed as an empty model root. The result is the root's XML, with no declaration.
   */
  public String execMegerXml(MegerContext megerContext)
      throws DocumentException {
    AbstractFormTemplate template = megerContext.getTemplate();
    SysFormFragmentSetHistory fragmetSetHistory = (SysFormFragmentSetHistory) megerContext.getFragmentSet();

    String tempXml = "<model></model>";
    String templateXml = template.getFdMetadataXml();
    String fragmentSetXml = fragmetSetHistory.getFdMetadataXml();
    if (StringUtil.isNull(fragmentSetXml)) {
      fragmentSetXml = tempXml;
      return templateXml;
    }
    if (StringUtil.isNull(templateXml)) {
      templateXml = tempXml;
    }
    if (StringUtil.isNull(fragmentSetXml)) {
      return tempXml;
    }

    org.dom4j.Document templateDoc = org.dom4j.DocumentHelper
        .parseText(templateXml);
    Element templateRoot = templateDoc.getRootElement();

    org.dom4j.Document fragmentSetDoc = org.dom4j.DocumentHelper
        .parseText(fragmentSetXml);
    SysFormFragmentSet fragmentSet = fragmetSetHistory.getSysFormFragmentSet();
    String fdFragmentSetId = fragmentSet.getFdId();

    Element fragmentSetDocRoot = fragmentSetDoc.getRootElement();

    Iterator<Element> fragmentSetIt = fragmentSetDocRoot.elementIterator();
    Iterator<Element> templateIt = templateRoot.elementIterator();
    String custormProperty = "";
    // drop the template elements that came from this fragment set
    while (templateIt.hasNext()) {
      Element element = templateIt.next();
      if (element.attribute("name") == null) {
        continue;
      }
      custormProperty = element.attributeValue("customElementProperties");

      if (StringUtil.isNotNull(custormProperty)) {
        // This is a substring test on the raw JSON text, so the id also matches wherever it
        // appears inside another value.
        if (custormProperty.indexOf(fdFragmentSetId) > -1) {
          templateRoot.remove(element);
        }
      }
    }

    // copy in the fragment set's elements, tagged with its id
    while (fragmentSetIt.hasNext()) {
      Element fragmentSetEle = fragmentSetIt.next();
      if (fragmentSetEle.attribute("name") == null) {
        continue;
      }
      // For a sub-table, the container and each of its direct children are tagged.
      if ("extendSubTableProperty".equals(fragmentSetEle.getName())) {
        // dom4j clones are detached, so they can be added to the template document without an
        // illegal-add error.
        Element ele = (Element) fragmentSetEle.clone();
        for (Iterator extendSubItr = ele.elementIterator(); extendSubItr
            .hasNext();) {
          Element next = (Element) extendSubItr.next();
          addFragmentSetFlag(next, fdFragmentSetId);
        }

        addFragmentSetFlag(ele, fdFragmentSetId);
        templateRoot.add(ele);
      } else {
        if (fragmentSetEle.attribute("name") == null) {
          continue;
        }
        Element ele = (Element) fragmentSetEle.clone();
        addFragmentSetFlag(ele, fdFragmentSetId);
        templateRoot.add(ele);
      }
    }
    String metadaXml = templateRoot.asXML();

    return metadaXml;
  }

  /**
   * Adds the id to the existing JSON instead of overwriting it. {"a":1} becomes
   * {"a":1,"fragmentSetId":"X"}; an element with no attribute gets {"fragmentSetId":"X"}; an older
   * fragmentSetId is replaced. Text that is not a JSON object makes JSONObject.fromObject throw.
   */
  public void addFragmentSetFlag(Element ele, String fragmentSetId) {
    String custormProperty = ele
        .attributeValue("customElementProperties");
    JSONObject jsonObject = new JSONObject();
    if (StringUtil.isNotNull(custormProperty)) {
      jsonObject = JSONObject.fromObject(custormProperty);
    }
    jsonObject.put("fragmentSetId", fragmentSetId);
    ele.addAttribute("customElementProperties", jsonObject.toString());
  }

  /**
   * Flattens the named top-level elements into name, label and property records, in document
   * order. An extendSubTableProperty element gives one record for itself plus one per named child,
   * and each child is given the parent's customElementProperties. Empty XML gives an empty list;
   * malformed XML throws DocumentException.
   */
  public List<MegerDictExtendProperty> getNameAndLabelByXml(String xml) throws DocumentException {
    List<MegerDictExtendProperty> rtnVal = new ArrayList();
    if (StringUtil.isNull(xml)) {
      return rtnVal;
    }
    org.dom4j.Document document = org.dom4j.DocumentHelper.parseText(xml);
    Element root = document.getRootElement();
    Iterator<Element> eleIt = root.elementIterator();
    String name = "";
    String label = "";
    String customElementProperties = "";
    while (eleIt.hasNext()) {
      Element ele = eleIt.next();
      if (ele.attribute("name") == null) {
        continue;
      }
      MegerDictExtendProperty dictProperty;
      if ("extendSubTableProperty".equals(ele.getName())) {
        name = ele.attributeValue("name");
        label = ele.attributeValue("label");
        customElementProperties = ele
            .attributeValue("customElementProperties");
        dictProperty = buildDictProperty(name, label,
            customElementProperties);
        rtnVal.add(dictProperty);
        Iterator subTableIt = ele.elementIterator();
        while (subTableIt.hasNext()) {
          Element subTabEle = (Element) subTableIt.next();
          if (subTabEle.attribute("name") == null) {
            continue;
          }
          name = subTabEle.attributeValue("name");
          label = subTabEle.attributeValue("label");
          customElementProperties = ele
              .attributeValue("customElementProperties");
          dictProperty = buildDictProperty(name, label,
              customElementProperties);
          rtnVal.add(dictProperty);
        }
      } else {
        name = ele.attributeValue("name");
        label = ele.attributeValue("label");
        customElementProperties = ele
            .attributeValue("customElementProperties");

        dictProperty = buildDictProperty(name, label,
            customElementProperties);
        rtnVal.add(dictProperty);
      }
    }

    return rtnVal;
  }

  private MegerDictExtendProperty buildDictProperty(String name, String label, String custormProperty) {
    MegerDictExtendProperty dictExtendProperty = new MegerDictExtendProperty();
    dictExtendProperty.setName(name);
    dictExtendProperty.setLabel(label);
    dictExtendProperty.setCustomElementProperties(custormProperty);
    return dictExtendProperty;
  }

  /**
   * Compares each named fragment set control with every template control and returns one map per
   * clashing control, holding the template's "name" and/or "label". A match does not count when
   * the template control's properties contain this set's id. Example: fragment name f1, template
   * f1 with {"fragmentSetId":"S"}, set id S gives no entry; without the property it gives
   * {name=f1}.
   */
  public List<Map<String, String>> isConflict(MegerContext megerContext)
      throws Exception {
    SysFormFragmentSetHistory fragmentSetHistory = (SysFormFragmentSetHistory) megerContext
        .getFragmentSet();
    SysFormFragmentSet sysFormFragmentSet = fragmentSetHistory
        .getSysFormFragmentSet();
    String fdFragmentSetId = sysFormFragmentSet.getFdId();
    String fragmentSetMetadataXml = fragmentSetHistory.getFdMetadataXml();
    List<MegerDictExtendProperty> fragmentSetXmlMap = getNameAndLabelByXml(
        fragmentSetMetadataXml);
    AbstractFormTemplate template = megerContext.getTemplate();
    String templateMetadataXml = template.getFdMetadataXml();
    List<MegerDictExtendProperty> templateXmlMap = getNameAndLabelByXml(
        templateMetadataXml);
    MegerDictExtendProperty dictProperty;
    MegerDictExtendProperty templateDictProperty;
    List<Map<String, String>> rtnVal;
    String name ="";
    String label = "";
    String customProperty = "";
    rtnVal = new ArrayList();

    // a template control conflicts when it shares a name or label but does not belong to this fragment set
    Map conflictMap = new HashMap();
    for (Iterator it = fragmentSetXmlMap.iterator(); it.hasNext();) {
      dictProperty = (MegerDictExtendProperty) it.next();
      name = dictProperty.getName();
      label = dictProperty.getLabel();
      // A fresh map per fragment control keeps result entries separate; when several template
      // controls clash, later ones overwrite the same key.
      conflictMap = new HashMap();
      for (Iterator templateIt = templateXmlMap.iterator(); templateIt
          .hasNext();) {
        templateDictProperty = (MegerDictExtendProperty) templateIt
            .next();
        customProperty = templateDictProperty
            .getCustomElementProperties();
        if (label != null && label.equals(templateDictProperty.getLabel())) {
          if (StringUtil.isNull(customProperty)) {
            conflictMap.put("label", templateDictProperty.getLabel());
          }
          if (StringUtil.isNotNull(customProperty) && customProperty.indexOf(
              fdFragmentSetId) < 0) {
            conflictMap.put("label", templateDictProperty.getLabel());
          }
        }
        // name needs no null guard because getNameAndLabelByXml keeps only elements that have a
        // name attribute.
        if (name.equals(templateDictProperty.getName())) {
          if (StringUtil.isNull(customProperty)) {
            conflictMap.put("name", templateDictProperty.getName());
          }
          if (StringUtil.isNotNull(customProperty)) {
            if (customProperty.indexOf(fdFragmentSetId) < 0) {
              conflictMap.put("name", templateDictProperty.getName());
            }
          }
        }
      }
      if (!conflictMap.isEmpty()) {
        rtnVal.add(conflictMap);
      }
    }
    return rtnVal;
  }

  /**
   * Runs isConflict against each target and keys non-empty results by the target's fdId, so an
   * empty map means nothing clashes. src must really be a SysFormFragmentSetHistory, because
   * isConflict casts it again.
   */
  public Map<String, List<Map<String, String>>> getConfilctControls(
      SynchronousContext synchronousContext) throws Exception {
    AbstractFormTemplate src = (AbstractFormTemplate) synchronousContext.getSrc();
    List targets = synchronousContext.getTargets();
    Map rtnVal = new HashMap();
    MegerContext megerContext = new MegerContext();
    megerContext.setFragmentSet(src);

    for (Iterator localIterator = targets.iterator(); localIterator
        .hasNext();) {
      Object baseModel = localIterator.next();
      SysFormTemplateHistory templateHistory = (SysFormTemplateHistory) baseModel;

      megerContext.setTemplate(templateHistory);
      List<Map<String, String>> conflict = isConflict(megerContext);
      if (!ArrayUtil.isEmpty(conflict)) {
        rtnVal.put(templateHistory.getFdId(), conflict);
      }
    }

    return rtnVal;
  }

  /**
   * Merges by c_id. A fragment entry replaces every template entry with the same c_id in place;
   * otherwise it is appended. Entries with an empty c_id are always appended. Example: template
   * [a, b(v1)] and fragment [b(v2), c] give [a, b(v2), c]. json-lib's getString throws when an
   * entry has no c_id.
   */
  public String execMegerMultiLang(MegerContext megerContext) {
    SysFormFragmentSetHistory fragmentSetHistory = (SysFormFragmentSetHistory) megerContext.getFragmentSet();
    String fragmentSetMultiLang = fragmentSetHistory
        .getFdMultiLangContent();
    AbstractFormTemplate template = megerContext.getTemplate();
    String templateMultiLang = template.getFdMultiLangContent();

    JSONArray jsonArray = JSONArray.fromObject(fragmentSetMultiLang);
    JSONArray templateMultiLangJsonArray = JSONArray
        .fromObject(templateMultiLang);
    JSONObject frag = new JSONObject();
    String fragControlId = "";
    // Appended entries are searched by later iterations, so of two fragment entries with the same
    // c_id, the second replaces the first.
    for (int i = 0; i < jsonArray.size(); i++) {
      boolean isAdd = true;
      frag = jsonArray.getJSONObject(i);
      fragControlId = frag.getString("c_id");
      for (int j = 0; j < templateMultiLangJsonArray.size(); j++) {
        JSONObject temp = templateMultiLangJsonArray.getJSONObject((j));
        if ((StringUtil.isNotNull(fragControlId))
            && (fragControlId.equals(temp.getString("c_id")))) {
          templateMultiLangJsonArray.set(j, frag);
          isAdd = false;
        }
      }

      if (isAdd) {
        templateMultiLangJsonArray.add(frag);
      }
    }

    return templateMultiLangJsonArray.toString();
  }
}
