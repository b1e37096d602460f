/*
 * Renders a category summary and stores it as the preview record. Categories are read in fdOrder,
 * and each becomes a row with its name, id and count of maps. The rows are passed as topPrevList
 * to the FreeMarker template kmapsPre.ftl. The rendered text is put on the first existing
 * KmsKmapsPreview, or on a new one when none exists, then saved and returned.
 */
package com.selnotix.kmss.kms.kmaps.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsCategory;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsCategoryPreview;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsPreview;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsCategoryService;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsMainService;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsPreviewService;
import com.selnotix.kmss.util.StringUtil;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmsKmapsPreviewServiceImp extends BaseServiceImp
		implements IKmsKmapsPreviewService {

	private IKmsKmapsCategoryService kmsKmapsCategoryService;
	private IKmsKmapsMainService kmsKmapsMainService;

	@Override
    public String updateCategoryPre() throws Exception {
		List<KmsKmapsCategoryPreview> templatePreTopList = getMainContent();
		StringBuffer fdPreContent = new StringBuffer();
		StringWriter out = null;
		try {
			Configuration cfg = new Configuration();
			// With an empty base path, kmapsPre.ftl is looked up on the classpath in this class's
			// package.
			cfg.setClassForTemplateLoading(this.getClass(), "");
			Template tmpl = cfg.getTemplate("kmapsPre.ftl");
			Map root = new HashMap();
			root.put("topPrevList", templatePreTopList);
			out = new StringWriter();
			tmpl.process(root, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Closing a StringWriter has no effect, so its buffer still holds the rendered text.
		fdPreContent = out.getBuffer();

		// Only the first preview record found is reused, and its content is overwritten.
		List<KmsKmapsPreview> kmsKmapsPreviewList = findList("", "");
		KmsKmapsPreview kmapsPre = null;
		if (kmsKmapsPreviewList.size() > 0) {
			kmapsPre = kmsKmapsPreviewList.get(0);
		} else {
			kmapsPre = new KmsKmapsPreview();
		}
		kmapsPre.setFdPreContent(fdPreContent.toString());
		kmapsPre.setDocAlterTime(new Date());
		update(kmapsPre);
		return fdPreContent.toString();
	}

	/**
	 * Returns an empty list when there are no categories. tempList is always left null.
	 */
	public List<KmsKmapsCategoryPreview> getMainContent()
			throws Exception {
		String fdId = "";
		String fdName = "";
		List<KmsKmapsCategoryPreview> kmsKmapsCategoryPreviewList = new ArrayList<KmsKmapsCategoryPreview>();
		List<KmsKmapsCategory> categoryList = kmsKmapsCategoryService.findList("",
				"kmsKmapsCategory.fdOrder");
		if (categoryList.size() > 0) {
			for (int i = 0; i < categoryList.size(); i++) {
				KmsKmapsCategoryPreview kmsKmapsCategoryPreview = new KmsKmapsCategoryPreview();
				KmsKmapsCategory kmsKmapsCategory = categoryList
						.get(i);
				fdId = kmsKmapsCategory.getFdId();
				fdName = kmsKmapsCategory.getFdName();
				kmsKmapsCategoryPreview.setTempName(fdName);
				kmsKmapsCategoryPreview.setCategoryId(fdId);
				kmsKmapsCategoryPreview
						.setDocAmount(getTotalMapCount(fdId));
				kmsKmapsCategoryPreview.setTempList(null);
				kmsKmapsCategoryPreviewList.add(kmsKmapsCategoryPreview);
			}
		} else {
			return kmsKmapsCategoryPreviewList;
		}
		return kmsKmapsCategoryPreviewList;
	}

	/**
	 * Counts maps by loading the whole matching list and taking its size. An empty categoryId
	 * leaves the where block empty, so every map is counted. A non-empty id is written inside
	 * quotes into the HQL text.
	 */
	private Integer getTotalMapCount(String categoryId) throws Exception {
		String whereBlock = "";
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setAuthCheckType("SYS_NONE");
		if (StringUtil.isNotNull(categoryId)) {
			whereBlock = "kmsKmapsMain.docCategory.fdId='"
					+ categoryId + "'";
		}
		hqlInfo.setWhereBlock(whereBlock);
		List list = kmsKmapsMainService.findList(hqlInfo);
		return list.size();

	}

	public void setKmsKmapsMainService(
			IKmsKmapsMainService kmsKmapsMainService) {
		this.kmsKmapsMainService = kmsKmapsMainService;
	}

	public void setKmsKmapsCategoryService(
			IKmsKmapsCategoryService kmsKmapsCategoryService) {
		this.kmsKmapsCategoryService = kmsKmapsCategoryService;
	}

}
