/*
 * Regenerates the mobile JSP for all property templates returned by the template service. It loads
 * the templates, then looks up the JSP builder registered for the mobile module name with the ext
 * flag set. For each template whose build result is not empty, it stores the markup in
 * fdJspContentPda through the service and rewrites the "_pda.jsp" file under the web root. When no
 * template exists or no such builder is registered, nothing is changed and OK is still returned.
 */
package com.selnotix.kmss.sys.property.transfer.transferversion;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.property.builder.jsp.IJspBuilder;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.property.service.ISysPropertyTemplateService;
import com.selnotix.kmss.sys.property.util.BuilderPluginUtil;
import com.selnotix.kmss.sys.property.util.FileWriterUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysPropertyPdaVersionTransferTask implements ISysAdminTransferTask {

	protected final Logger logger = LoggerFactory
			.getLogger(this.getClass());
	/**
	 * Looked up as the modelName of a jspBuilder extension in BuilderPluginUtil, so it must equal
	 * the model the mobile builder extension is declared under.
	 */
	private static final String extension_pda_modelname = "com.selnotix.kmss.sys.property.mobile";
	@Override
	public SysAdminTransferResult run(
			SysAdminTransferContext sysAdminTransferContext) {
		ISysPropertyTemplateService sysPropertyTemplateService = (ISysPropertyTemplateService) SpringBeanUtil
		.getBean("sysPropertyTemplateService");
		try {
			IJspBuilder jspBuilderPluginPda = null;
			HQLInfo hqlInfo = new HQLInfo();
			List<SysPropertyTemplate> list = sysPropertyTemplateService.findList(hqlInfo);
			if(list.size()>0){
				// Passing true picks only an entry whose ext parameter is true; an entry with no
				// ext parameter counts as false and is passed over.
				jspBuilderPluginPda = BuilderPluginUtil.getJspBuilderByModelName(extension_pda_modelname, true);
			}
			if(jspBuilderPluginPda!=null){
				for (SysPropertyTemplate sysPropertyTemplate : list) {
					String jspPda = jspBuilderPluginPda.build(sysPropertyTemplate);
					if(StringUtil.isNotNull(jspPda)){
						sysPropertyTemplate.setFdJspContentPda(jspPda);
						// The template is saved before its file is written, so a write failure
						// after this line leaves the new database value in place while the
						// exception stops the rest of the loop.
						sysPropertyTemplateService.update(sysPropertyTemplate);
						// 然后写出手机端jsp文件
						String filePath = FileWriterUtil.getWebContentPath()+sysPropertyTemplate.getFdExtendFilePath();
						// If fdExtendFilePath holds the form getExtendFilePath builds, e.g.
						// "/km/review/xform/abc/abc", this names the same file writeJspPda writes
						// next. The false result of delete for a file that does not exist is
						// ignored.
						File pdaFile = new File(filePath + "_pda.jsp");
						pdaFile.delete();
						FileWriterUtil.writeJspPda(
								sysPropertyTemplate.getFdModelName(), sysPropertyTemplate
										.getFdId(), jspPda);
					}
				}
			}
		} catch (Exception e) {
			// Any exception ends the whole loop and is rethrown so the task is not reported OK.
			logger.error("执行设置属性模板中fdJspContentPda字段与生成jsp文件异常",e);
			throw new RuntimeException(e);
		}
		// Reached after any number of templates, including zero, were processed without an
		// exception.
		return SysAdminTransferResult.OK;
	}
}
