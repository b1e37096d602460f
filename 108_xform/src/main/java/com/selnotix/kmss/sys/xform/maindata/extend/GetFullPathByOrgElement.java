/*
 * Serves a form relation data source that turns organization element ids into full path strings.
 * The path comes from the element's parent names joined by a separator, optionally followed by the
 * element's own name. Input parameters are read from the template's ins list. Elements are loaded
 * through the injected base service, either all at once or one page at a time with the total count
 * written back to the template. Each element becomes a one-field row named fullpath.
 */
package com.selnotix.kmss.sys.xform.maindata.extend;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsField;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsTemplate;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.SysFormRelationAdapta;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 根据组织架构获取该部门全路径
 *
 */
public class GetFullPathByOrgElement extends SysFormRelationAdapta{

	private static final Log logger = LogFactory.getLog(GetFullPathByOrgElement.class);
	/**
	 * Injected through the setter; getData dereferences it whenever an orgId is supplied.
	 */
	private IBaseService baseService;
	
	// 默认分割符
	private static final String DEFAULT_SEPARATOR = ">>";
	
	public void setBaseService(IBaseService baseService) {
		this.baseService = baseService;
	}

	@Override
	protected List<List<RelationParamsField>> getData(String key, List<RelationParamsField> searchs, List<RelationParamsField> ins) {
		// This overload produces no rows.
		return null;
	}

	@Override
	protected List<List<RelationParamsField>> getData(String key,
			RelationParamsTemplate paramsTemplate) {
		List<List<RelationParamsField>> rows = null;
		// 组织架构ID
		String orgId = null;
		// 路径间分割符，分割符为空时，默认>>路径
		String splitStr = null;
		// 全路径是否包含自身名称，为"1"时包含
		String ifContainsSelf = null;
		
		List<RelationParamsField> ins = paramsTemplate.getIns();
		// When a uuId appears more than once, the last matching field wins.
		if (!ins.isEmpty()) {
			for (int i = 0; i < ins.size(); i++) {
				RelationParamsField field = ins.get(i);
				if("orgId".equals(field.getUuId())){
					orgId = field.getFieldValueForm();
				}
				if("splitStr".equals(field.getUuId())){
					splitStr = field.getFieldValueForm();
				}
				if("ifContainsSelf".equals(field.getUuId())){
					ifContainsSelf = field.getFieldValueForm();
				}
			}
		}
		// Any failure is logged and swallowed; the caller then gets null if it happened before
		// rows was created, or otherwise the rows built so far.
		try {
			// 判断组织架构ID是否为空
			if(StringUtil.isNotNull(orgId)){
				// Multiple ids arrive as one semicolon-separated string, for example "a;b" becomes
				// ["a", "b"] for the in clause.
				String[] orgIds = orgId.split(";");
				List<String> list = ArrayUtil.convertArrayToList(orgIds);
				
				HQLInfo hqlInfo = new HQLInfo();
				String whereBlock = "sysOrgElement.fdId in (:orgIds)";
				hqlInfo.setWhereBlock(whereBlock);
				hqlInfo.setModelName(SysOrgElement.class.getName());
				hqlInfo.setParameter("orgIds", list);
				
				// 数据集加载

				List<SysOrgElement> eles = null;
				// In the paged branch, the template's total row count is updated so the caller can
				// page.
				if (paramsTemplate.isLoadAllData()) {
					eles = baseService.findList(hqlInfo);
				} else {
					hqlInfo.setPageNo(paramsTemplate.getPageSize());
					hqlInfo.setRowSize(paramsTemplate.getPageNum());
					Page outsPage = baseService.findPage(hqlInfo);
					paramsTemplate.setTotalrows(outsPage.getTotalrows());
					eles = outsPage.getList();
				}
				
				rows = new ArrayList<List<RelationParamsField>>();
				for (SysOrgElement ele : eles) {
					// Null entries in the result are skipped and produce no row.
					if (ele != null) {
						List<RelationParamsField> columns = new ArrayList<RelationParamsField>();
						String fullPath = "";
						if(StringUtil.isNotNull(splitStr)){
							fullPath = ele.getFdParentsName(splitStr);
						} else {
							fullPath = ele.getFdParentsName(DEFAULT_SEPARATOR);
						}
						// Example: with splitStr empty, a parent path of "A>>B" and a name of "C"
						// gives "A>>B>>C". An empty parent path gives just "C", with no leading
						// separator.
						if("1".equals(ifContainsSelf)){
							if(StringUtil.isNotNull(fullPath)){
								fullPath += StringUtil.isNotNull(splitStr) ? splitStr : DEFAULT_SEPARATOR;
								fullPath = fullPath + ele.getFdName();
							} else {
								fullPath = fullPath + ele.getFdName();
							}
						}
						columns.add(new RelationParamsField("fullpath", "", fullPath));
						rows.add(columns);
					}
				}
			}
		} catch (Exception e) {
			logger.error("获取全路径报错", e);
		}
		
		return rows;
	}

	@Override
	protected File getTemplateFile(String key) {
		return null;
	}

}
