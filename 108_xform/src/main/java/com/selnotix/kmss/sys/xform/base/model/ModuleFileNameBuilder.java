/*
 * Builds the relative storage path for a template's custom file, grouping files under a folder
 * derived from the template's model class name.
 */
package com.selnotix.kmss.sys.xform.base.model;

import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSet;
import com.selnotix.kmss.util.StringUtil;

/**
 * 默认的按照模块名字归类
 */
public class ModuleFileNameBuilder implements IFileNameBuilder {

    @Override
	public String build(BaseFormTemplate<?> template) {
        // Only display type 2 gets a computed path; any other value returns the stored file name
        // unchanged.
        if (template.getFdDisplayType() == 2) {// xform
            StringBuilder fileName = new StringBuilder();
            fileName.append(getFolderName(template.getFdModelName()));
            // Common templates and fragment sets use their id twice, so id t1 at edition 3 gives
            // folder/xform/common/t1/t1_v3.
            if (template instanceof SysFormCommonTemplate || template instanceof SysFormFragmentSet) {// 公共模板
                fileName.append("/").append("xform/common").append("/")
                        .append(template.getFdId()).append("/")
                        .append(template.getFdId()).append("_v")
                        .append(template.getFdTemplateEdition());
            } else {
				// Mode 4 and default-web-form templates are named by their own id; the others are
				// named by model id, so they share one name per edition within a model.
				if ((template.getFdMode() != null && template.getFdMode() == 4) || template.getFdIsDefWebForm()) {
					fileName.append("/").append("xform/define").append("/")
							.append(template.getFdModelId()).append("/")
							.append(template.getFdId())
							.append("_v")
							.append(template.getFdTemplateEdition());
				} else {
					fileName.append("/").append("xform/define").append("/")
							.append(template.getFdModelId()).append("/")
							.append(template.getFdModelId()).append("_v")
							.append(template.getFdTemplateEdition());
				}
            }
            return fileName.toString();
        }
		return template.getFdFormFileName();
    }

	private String getFolderName(String modelName) {
		if (StringUtil.isNull(modelName)) {
			return "";
		}
		// Keeps the two segments after the package prefix, e.g.
		// com.selnotix.kmss.sys.news.model.SysNewsMain gives sys/news.
		String folder = modelName.substring(modelName
				.indexOf("com.selnotix.kmss.")
				+ "com.selnotix.kmss.".length());
		// The inner indexOf finds the first dot and the outer one finds the next dot, so
		// everything from the second dot on is dropped.
		folder = folder.substring(0, folder.indexOf(".", folder.indexOf(".")+1));
		return folder.replace(".", "/");
	}
}
