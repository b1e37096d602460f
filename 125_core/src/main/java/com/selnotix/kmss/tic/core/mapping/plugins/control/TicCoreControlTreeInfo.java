/*
 * Looks up business categories and transaction settings through two injected services and turns
 * each match into a TicCoreMappingControlTreeVo tagged with the caller's plugin key, for a
 * tree-style picker. Category listing goes one level below a parent. Function listing and search
 * first widen a category id to every category whose fdHierarchyId contains it, then load the
 * available settings in those categories. getParamsTemplate parses a stored XML definition, and
 * loopSetTemplate recursively turns its named nodes into input and output parameter fields. The
 * query methods rely on both services having been set through their setters.
 */
package com.selnotix.kmss.tic.core.mapping.plugins.control;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsField;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsTemplate;
import com.selnotix.kmss.tic.core.cacheindb.spi.model.TicCacheParameter;
import com.selnotix.kmss.tic.core.common.model.TicCoreBusiCate;
import com.selnotix.kmss.tic.core.common.model.TicCoreTransSett;
import com.selnotix.kmss.tic.core.common.service.ITicCoreBusiCateService;
import com.selnotix.kmss.tic.core.common.service.ITicCoreTransSettService;
import com.selnotix.kmss.tic.core.util.DomUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.util.encoders.Base64;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TicCoreControlTreeInfo extends HibernateDaoSupport implements ITicCoreMappingControlDispatcher {

	/**
	 * Serves getCateInfo and the category-widening step of getFuncDataList and searchDataList.
	 */
	private ITicCoreBusiCateService ticCoreBusiCateService;

	public ITicCoreBusiCateService getTicCoreBusiCateService() {
		return ticCoreBusiCateService;
	}

	public void setTicCoreBusiCateService(ITicCoreBusiCateService ticCoreBusiCateService) {
		this.ticCoreBusiCateService = ticCoreBusiCateService;
	}

	@Override
	public List<TicCoreMappingControlTreeVo> getCateInfo(String selectId, String pluginKey, String fdAppType)
			throws Exception {
		// Returns the direct children of selectId, or the root categories when selectId is null or
		// empty, limited to fdAppType and ordered by fdOrder; the capacity of 1 only sizes the
		// list at first and does not cap it.
		List<TicCoreMappingControlTreeVo> cateList = new ArrayList<TicCoreMappingControlTreeVo>(1);
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "";

		if (StringUtil.isNull(selectId)) {
			whereBlock = " ticCoreBusiCate.hbmParent.fdId is null ";

		} else {
			whereBlock = " ticCoreBusiCate.hbmParent.fdId=:hbmParentFdId ";
			hqlInfo.setParameter("hbmParentFdId", selectId);

		}
		hqlInfo.setWhereBlock(whereBlock + " and ticCoreBusiCate.fdAppType = :fdAppType ");
		hqlInfo.setParameter("fdAppType", fdAppType);
		hqlInfo.setOrderBy(" ticCoreBusiCate.fdOrder ");
		List<TicCoreBusiCate> resList = ticCoreBusiCateService.findList(hqlInfo);

		for (Iterator<TicCoreBusiCate> iterator = resList.iterator(); iterator.hasNext();) {
			TicCoreBusiCate category = iterator.next();
			TicCoreMappingControlTreeVo ticSysCateVo = new TicCoreMappingControlTreeVo(category.getFdId(),
					category.getFdName(), pluginKey);
			cateList.add(ticSysCateVo);
		}

		return cateList;

	}

	/**
	 * 作为控件使用，搜索数据，根据名字搜索服务
	 * 
	 * @param cateId 服务分类 为空是 查询所有服务
	 * @return 服务数据
	 * @throws Exception
	 */
	@Override
	public List<TicCoreMappingControlTreeVo> searchDataList(String cateId, String pluginKey, String fdAppType,
			String keyword) throws Exception {
		String whereBlock = null;
		List<TicCoreMappingControlTreeVo> ticSysFuncVos = new ArrayList<TicCoreMappingControlTreeVo>();
		HQLInfo hqlFunc = new HQLInfo();
		if (!StringUtil.isNull(cateId)) {
			whereBlock = "ticCoreBusiCate.fdAppType = :fdAppType";

			String inStr = "";
			List ticSapRfcCategoryFdIdList = new ArrayList();
			HQLInfo hqlInfoCate = new HQLInfo();
			hqlInfoCate.setSelectBlock("ticCoreBusiCate.fdId");
			// The like pattern matches any category of this app type whose fdHierarchyId contains
			// cateId as a substring, so the chosen category and any category whose hierarchy id
			// includes it are all searched.
			hqlInfoCate.setWhereBlock(whereBlock + " and ticCoreBusiCate.fdHierarchyId like :fdHierarchyId");
			hqlInfoCate.setParameter("fdAppType", fdAppType);
			hqlInfoCate.setParameter("fdHierarchyId", "%" + cateId + "%");
			ticSapRfcCategoryFdIdList = ticCoreBusiCateService.findValue(hqlInfoCate);
			for (Iterator iterator = ticSapRfcCategoryFdIdList.iterator(); iterator.hasNext();) {
				String idTmp = (String) iterator.next();
				// Builds a quoted, comma-separated id list for the IN clause; ids x and y give
				// 'x','y'.
				inStr += ("".equals(inStr) ? "'" + idTmp + "'" : ",'" + idTmp + "'");
			}
			// With no matching category the method returns an empty list, so the settings query
			// never runs with an empty IN list.
			if ("".equals(inStr)) {
				return ticSysFuncVos;
			}

			// With or without a category, the keyword is matched against the setting's own
			// fdName.
			whereBlock = "ticCoreTransSett.fdCategory.fdId in (" + inStr + ") and ticCoreTransSett.fdIsAvailable=1 "
					+ "and ticCoreTransSett.fdAppType = :fdAppType"+" and  ticCoreTransSett.fdName like :keyword ";
			hqlFunc.setWhereBlock(whereBlock);
			hqlFunc.setParameter("fdAppType", fdAppType);
			hqlFunc.setParameter("keyword", "%" + keyword + "%");
		} else {
			// Without a category, every available setting of the app type whose name contains the
			// keyword is searched.
			whereBlock = "  ticCoreTransSett.fdIsAvailable=1 " + "and ticCoreTransSett.fdAppType = :fdAppType"+" and  ticCoreTransSett.fdName like :keyword";
			hqlFunc.setWhereBlock(whereBlock);
			hqlFunc.setParameter("fdAppType", fdAppType);
			hqlFunc.setParameter("keyword", "%" + keyword + "%");
		}
		List<TicCoreTransSett> resList = ticCoreTransSettService.findList(hqlFunc);
		// Each setting becomes one tree node carrying its id, its name and the caller's pluginKey.
		for (Iterator iterator = resList.iterator(); iterator.hasNext();) {
			TicCoreTransSett ticCoreTransSett = (TicCoreTransSett) iterator.next();
			TicCoreMappingControlTreeVo tsv = new TicCoreMappingControlTreeVo(ticCoreTransSett.getFdId(),
					ticCoreTransSett.getFdName(), pluginKey);
			ticSysFuncVos.add(tsv);
		}

		return ticSysFuncVos;
	}

	@Override
	public List<TicCoreMappingControlTreeVo> getFuncDataList(String cateId, String pluginKey, String fdAppType)
			throws Exception {
		// Used only for the category lookup; it is replaced below by the settings filter.
		String whereBlock = "ticCoreBusiCate.fdAppType = :fdAppType";
		List<TicCoreMappingControlTreeVo> ticSysFuncVos = new ArrayList<TicCoreMappingControlTreeVo>();
		HQLInfo hqlFunc = new HQLInfo();
		// Same category widening as searchDataList, but with no keyword: every available setting
		// in the matched categories is returned, or every available setting of the app type when
		// cateId is empty.
		if (!StringUtil.isNull(cateId)) {
			String inStr = "";
			List ticSapRfcCategoryFdIdList = new ArrayList();
			HQLInfo hqlInfoCate = new HQLInfo();
			hqlInfoCate.setSelectBlock("ticCoreBusiCate.fdId");
			hqlInfoCate.setWhereBlock(whereBlock + " and ticCoreBusiCate.fdHierarchyId like :fdHierarchyId");
			hqlInfoCate.setParameter("fdAppType", fdAppType);
			hqlInfoCate.setParameter("fdHierarchyId", "%" + cateId + "%");
			ticSapRfcCategoryFdIdList = ticCoreBusiCateService.findValue(hqlInfoCate);
			for (Iterator iterator = ticSapRfcCategoryFdIdList.iterator(); iterator.hasNext();) {
				String idTmp = (String) iterator.next();
				inStr += ("".equals(inStr) ? "'" + idTmp + "'" : ",'" + idTmp + "'");
			}
			if ("".equals(inStr)) {
				return ticSysFuncVos;
			}
			whereBlock = "ticCoreTransSett.fdCategory.fdId in (" + inStr + ") and ticCoreTransSett.fdIsAvailable=1 "
					+ "and ticCoreTransSett.fdAppType = :fdAppType";
			hqlFunc.setWhereBlock(whereBlock);
			hqlFunc.setParameter("fdAppType", fdAppType);
		} else {
			whereBlock = "ticCoreTransSett.fdIsAvailable=1 and ticCoreTransSett.fdAppType = :fdAppType";
			hqlFunc.setWhereBlock(whereBlock);
			hqlFunc.setParameter("fdAppType", fdAppType);
		}
		List<TicCoreTransSett> resList = ticCoreTransSettService.findList(hqlFunc);
		for (Iterator iterator = resList.iterator(); iterator.hasNext();) {
			TicCoreTransSett ticCoreTransSett = (TicCoreTransSett) iterator.next();
			TicCoreMappingControlTreeVo tsv = new TicCoreMappingControlTreeVo(ticCoreTransSett.getFdId(),
					ticCoreTransSett.getFdName(), pluginKey);
			ticSysFuncVos.add(tsv);
		}

		return ticSysFuncVos;
	}

	@Override
	public String getTemplateXml(String data) throws Exception {
		return null;
	}

	/**
	 * 递归遍历模板节点，将带 name 属性的 field 节点转换为参数字段
	 */
	private void loopSetTemplate(NodeList nodeList, List<RelationParamsField> paramsField, String xpath,
			String namePath) throws Exception {
		// xpath and namePath grow with each level of nesting; fields are appended to paramsField
		// in document order.
		int len = nodeList.getLength();
		for (int i = 0; i < len; i++) {
			Node curNode = nodeList.item(i);
			// Text, comment and other non-element nodes are skipped.
			if (null != curNode && Node.ELEMENT_NODE == curNode.getNodeType()) {
				String nodeName = curNode.getNodeName();
				String ctype;
				String maxlength;
				String isoptional;
				NamedNodeMap attrMap = curNode.getAttributes();
				Node nameNode = attrMap.getNamedItem("name");
				Node titleNode = attrMap.getNamedItem("title");
				String name;
				String curXpath;
				String curNamePath = namePath;
				if (null != nameNode) {
					name = nameNode.getNodeValue();
					// The display path prefers a non-empty title over the name, joined with dots;
					// with parent path ORDER and title Qty it becomes ORDER.Qty.
					if (null != titleNode && !"".equals(titleNode.getNodeValue()))
						curNamePath = namePath.equals("") ? titleNode.getNodeValue() : namePath + "." + titleNode.getNodeValue();
					else
						curNamePath = namePath.equals("") ? name : namePath + "." + name;

					// Starting from "/" with an unnamed import wrapper, a field named A gets the
					// xpath //import/field[@name='A'].
					curXpath = xpath + "/" + nodeName + "[@name=\'" + name + "\']";
					RelationParamsField childField = new RelationParamsField();
					// uuId is the Base64 of the xpath's UTF-8 bytes, so it stays the same for the
					// same path.
					childField.setUuId(new String(Base64.encode(curXpath.getBytes("UTF-8")), "UTF-8"));
					childField.set_xpath(curXpath);
					// Drops the leading // and turns slashes into dots; //import/field[@name='A']
					// becomes import.field[@name='A'].
					childField.setFieldId(curXpath.replace("//", "").replaceAll("/", "."));
					// Named nodes other than field, such as structures, are not added themselves;
					// their children are visited with the longer xpath and name path.
					if (!"field".equals(nodeName)) {
						loopSetTemplate(curNode.getChildNodes(), paramsField, curXpath, curNamePath);
					}
					else {
						Node ctypeNode = attrMap.getNamedItem("ctype");
						// Type, length and required flags are set only when ctype is present; a
						// field without ctype is still added, carrying only its uuId, xpath and
						// fieldId.
						if (null != ctypeNode) {
							ctype = ctypeNode.getNodeValue();
							maxlength = attrMap.getNamedItem("maxlength").getNodeValue();
							isoptional = attrMap.getNamedItem("isoptional").getNodeValue();
							attrMap.getNamedItem("disp");
							childField.set_multi("0");
							childField.set_ctype(ctype);
							childField.set_minlength("0");
							childField.set_maxlength(maxlength);
							// An isoptional value of "true" gives _required "1"; any other value
							// gives "0".
							childField.set_required(isoptional.equals("true") ? "1" : "0");
							// curNamePath already ends with this field's title or name; path
							// ORDER.Qty with name QTY gives ORDER.Qty_QTY.
							childField.setFieldName(curNamePath + "_" + name);
						}
						paramsField.add(childField);
					}
				}
				else if (curNode.hasChildNodes()) {
					curXpath = xpath + "/" + nodeName;
					loopSetTemplate(curNode.getChildNodes(), paramsField, curXpath, curNamePath);
				}
			}
		}
	}

	@Override
	public RelationParamsTemplate getParamsTemplate(String key, String fdData) throws Exception {
		// The source is fixed to TIC_SAP; key is passed through unchanged.
		RelationParamsTemplate paramsTemplate = new RelationParamsTemplate();
		paramsTemplate.set_source("TIC_SAP");
		paramsTemplate.set_key(key);

		Document templateDoc = DomUtil.stringToDoc(fdData);
		List<RelationParamsField> insParamsField = new ArrayList<>();
		// Inputs come from /jco/import and from tables marked isin='1'.
		NodeList nodeList = DomUtil.selectNode("/jco/import|/jco/tables/table[@isin='1']", templateDoc);
		// Starting at "/" makes every generated xpath begin with "//".
		loopSetTemplate(nodeList, insParamsField, "/", "");
		paramsTemplate.setIns(insParamsField);
		List<RelationParamsField> outsParamsField = new ArrayList<>();
		// Outputs come from /jco/export and from tables marked isin='0', walked the same way into
		// their own list.
		NodeList outNodeList = DomUtil.selectNode("/jco/export|/jco/tables/table[@isin='0']", templateDoc);
		loopSetTemplate(outNodeList, outsParamsField, "/", "");
		paramsTemplate.setOuts(outsParamsField);
		return paramsTemplate;
	}

	@Override
	public RelationParamsTemplate execute(String fdData, RelationParamsTemplate params, String funcId)
			throws Exception {
		return null;
	}

	/**
	 * Serves the settings queries in getFuncDataList and searchDataList.
	 */
	private ITicCoreTransSettService ticCoreTransSettService;

	public ITicCoreTransSettService getTicCoreTransSettService() {
		return ticCoreTransSettService;
	}


	public void setTicCoreTransSettService(ITicCoreTransSettService ticCoreTransSettService) {
		this.ticCoreTransSettService = ticCoreTransSettService;
	}

	@Override
	public void cache(TicCacheParameter parameter) throws Exception {
	}

}
