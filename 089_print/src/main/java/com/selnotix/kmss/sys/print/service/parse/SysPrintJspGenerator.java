/*
 * Turns print-template HTML into JSP text. Each execute overload loads the template's main model
 * class to fill a SysPrintGenerateContext, takes a fresh control list from controlsFor, and runs
 * SysPrintParseExecutor over a SysPrintParseLexer. It then stores the JSP and its file path back
 * on the template without writing the new file. reGenerate and overWrite later write that stored
 * JSP to disk: reGenerate only when the file is missing, and overWrite after deleting it and after
 * doPrepareContent has moved each detailsTable block into its own included JSP. The static
 * controls list is the only shared state.
 */
package com.selnotix.kmss.sys.print.service.parse;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.print.interfaces.ISysPrintTemplateModel;
import com.selnotix.kmss.sys.print.model.SysPrintTemplate;
import com.selnotix.kmss.sys.print.model.SysPrintTemplateHistory;
import com.selnotix.kmss.sys.print.service.controls.ISysPrintControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintAccountMoneyControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintAddressControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintAdvancedDetailsTableControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintAreaCategoryControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintAttachmentControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintAuditShowControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintBookinfoControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintBookticketControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintBrControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintBudgetRuleControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintCheckboxControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintCirculationOpinionShowControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintCompanyControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintCompositeControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintCostCenterControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintCurrencyControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintDateFormatControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintDayCountControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintDefaultControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintDetailsTableContorl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintDivControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintDocImgControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintExpenseItemControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintFSelectControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintFieldLayoutControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintFormulaCalculationControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintInputControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintInputRadioControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintInternalOrderControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintJspControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintLabelControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintLinkTextControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintMapControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintMassDataControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintMutiTabControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintNewAddressControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintOcrXFormControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintPostLevelControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintProcessControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintProjectControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintQRCodeControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintRelationCheckboxControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintRelationChooseControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintRelationRadioControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintRelationRuleControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintRelationSelectControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintRelevanceControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintRftControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintRightControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintSelectControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintStandardRuleControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintTableControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintTextareaControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintUploadAttachmentControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintUploadImgControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintVehicleBerthControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintVoteNodeControl;
import com.selnotix.kmss.sys.print.service.controls.SysPrintWbsNumberControl;
import com.selnotix.kmss.sys.print.util.SysPrintFileUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.htmlparser.lexer.Lexer;

public class SysPrintJspGenerator {

	/**
	 * Shared by every call and refilled, under its own lock, by controlsFor on each generation;
	 * each call parses with its own copy, in the order the controls were added.
	 */
	private static final List<ISysPrintControl> controls = new ArrayList<ISysPrintControl>();

	/**
	 * SysPrintInputControl keeps the context passed in; controlsFor calls this for every
	 * generation, so each call gets an instance for its own context.
	 */
	private static void initControls(SysPrintGenerateContext genContext) {
		controls.add(new SysPrintDefaultControl());
		controls.add(new SysPrintLabelControl());
		controls.add(new SysPrintTableControl());
		controls.add(new SysPrintInputControl(genContext));
		controls.add(new SysPrintDetailsTableContorl());
		controls.add(new SysPrintAdvancedDetailsTableControl());
		controls.add(new SysPrintProcessControl());//流程
		controls.add(new SysPrintAttachmentControl());
		controls.add(new SysPrintRftControl());
		controls.add(new SysPrintAuditShowControl()); //	审批意见
		controls.add(new SysPrintCirculationOpinionShowControl()); //审批意见
		controls.add(new SysPrintInputRadioControl());
		controls.add(new SysPrintSelectControl());
		controls.add(new SysPrintCheckboxControl());
		controls.add(new SysPrintAddressControl());//地址本
		controls.add(new SysPrintLinkTextControl());
		controls.add(new SysPrintRelationSelectControl());
		controls.add(new SysPrintRightControl());//权限
		controls.add(new SysPrintTextareaControl());
		controls.add(new SysPrintJspControl());
		controls.add(new SysPrintBrControl());
		controls.add(new SysPrintUploadImgControl());
		controls.add(new SysPrintUploadAttachmentControl());
		controls.add(new SysPrintDivControl());
		controls.add(new SysPrintCompositeControl()); //组合控件
		controls.add(new SysPrintBookticketControl());
		controls.add(new SysPrintBookinfoControl());
		controls.add(new SysPrintMutiTabControl());
		controls.add(new SysPrintDocImgControl()); //文档模板
		controls.add(new SysPrintMapControl());
		controls.add(new SysPrintRelationRadioControl());
		controls.add(new SysPrintRelationCheckboxControl());
		controls.add(new SysPrintRelevanceControl());//关联查询
		controls.add(new SysPrintRelationChooseControl());//业务关联
		controls.add(new SysPrintRelationRuleControl());
		controls.add(new SysPrintFieldLayoutControl());
		controls.add(new SysPrintNewAddressControl());//新版地址本
		controls.add(new SysPrintFormulaCalculationControl());
		controls.add(new SysPrintQRCodeControl());
		controls.add(new SysPrintFSelectControl());
		controls.add(new SysPrintMassDataControl()); //批量数据
		controls.add(new SysPrintVoteNodeControl()); //投票
		controls.add(new SysPrintOcrXFormControl()); //票据导入
		controls.add(new SysPrintCompanyControl()); //公司选择卡片
		controls.add(new SysPrintCostCenterControl()); //成本中心选择卡片
		controls.add(new SysPrintProjectControl()); //项目选择卡片
		controls.add(new SysPrintPostLevelControl()); //等级选择卡片
		controls.add(new SysPrintExpenseItemControl()); //费用项选择卡片
		controls.add(new SysPrintVehicleBerthControl()); //车票选择卡片
		controls.add(new SysPrintBudgetRuleControl()); //基础模型规则选择卡片
		controls.add(new SysPrintStandardRuleControl()); //基础模型规则选择卡片
		controls.add(new SysPrintCurrencyControl()); //币种选择卡片
		controls.add(new SysPrintAreaCategoryControl()); //里程单位
		controls.add(new SysPrintAccountMoneyControl()); //金额
		controls.add(new SysPrintDayCountControl()); //天数
		controls.add(new SysPrintWbsNumberControl()); //wbs
		controls.add(new SysPrintInternalOrderControl()); //内部订单
		controls.add(new SysPrintDateFormatControl()); //时间格式
	}

	/**
	 * Clearing first keeps the list at one set of controls; without it each call would append
	 * another full set behind the previous ones before copying.
	 */
	private static List<ISysPrintControl> controlsFor(SysPrintGenerateContext genContext) {
		synchronized (controls) {
			controls.clear();
			initControls(genContext);
			return new ArrayList<ISysPrintControl>(controls);
		}
	}

	/**
	 * A SysPrintTemplateHistory model is handed to its own overload; any other model must
	 * implement ISysPrintTemplateModel, or the cast below throws ClassCastException.
	 */
	public static void execute(SysPrintGenerateContext genContext) throws Exception {
		IBaseModel model = genContext.getModel();
		if (model instanceof SysPrintTemplateHistory) {
			execute((SysPrintTemplateHistory) model);
			return;
		}
		ISysPrintTemplateModel tmpModel = (ISysPrintTemplateModel) model;
		SysPrintTemplate temp = tmpModel.getSysPrintTemplate();
		List<SysPrintTemplate> list = new ArrayList<SysPrintTemplate>();
		list.add(temp);
		// Sub-templates and related templates are combined with the main template in list so each
		// gets its own JSP below; the isEmpty guards skip the merge when there are none.
		if(!ArrayUtil.isEmpty(temp.getFdSubTemplates())) {
			ArrayUtil.concatTwoList(temp.getFdSubTemplates(), list);
		}
		//拼接关联模板
		if(!ArrayUtil.isEmpty(temp.getFdRelTemplates())) {
			ArrayUtil.concatTwoList(temp.getFdRelTemplates(), list);
		}
		// The main model class is loaded once for the whole set, so every template in list is
		// generated against the main template's property map, dictionary entry and form class.
		IBaseModel mainModel = (IBaseModel) ClassUtils.forName(temp.getFdMainModelName()).newInstance();
		Map propertyMap = mainModel.getToFormPropertyMap().getPropertyMap();
		String formname = mainModel.getFormClass().getName();
		SysDictModel dictModel = SysDataDict.getInstance().getModel(temp.getFdMainModelName());
		genContext.setMap(propertyMap);
		genContext.setDictModel(dictModel);
		genContext.setMainFormName(formname);
		genContext.setMainModelName(temp.getFdMainModelName());
		// One timestamp for the whole call, so every template in the set gets the same
		// yyyyMMddHHmm prefix in its generated path.
		Date date = new Date();
		for (SysPrintTemplate template : list) {
			String fileName = template.getFdTmpFileName();
			genContext.setHtml(template.getFdTmpXml());
			// A fresh list per template, built after the context already holds this template's
			// HTML.
			List<ISysPrintControl> callControls = controlsFor(genContext);
			// A template without XML parses as empty text, giving a JSP that holds only the page
			// head.
			if (genContext.getHtml() == null) {
				genContext.setHtml("");
			}
			// The capacity is only a starting size; the head is appended before parsing so it
			// precedes everything the parser emits.
			StringBuilder jsp = new StringBuilder(genContext.getHtml().length());
			jsp.append(getJspHead());
			Lexer lexer = new SysPrintParseLexer(genContext.getHtml());
			SysPrintParseContext ctx = new SysPrintParseContext(lexer, jsp, callControls);
			// The executor's output reaches jsp through ctx, and jsp is read back once execute()
			// returns.
			SysPrintParseExecutor executor = new SysPrintParseExecutor(ctx);
			// 解析html
			executor.execute();
			String path = "";
			// A template standing alone (no parent, sub, default or related templates) gets a path
			// from the model id alone. A template in a set gets model id, '/', the shared stamp,
			// '_' and its own id, e.g. 'm1/<stamp>_t2', so set members do not share one file. An
			// existing fdTmpFileName is reused in both cases.
			if(template.getFdParentTemplate() == null 
					&& ArrayUtil.isEmpty(template.getFdSubTemplates())
					&& template.getFdDefaultTemplate() == null
					&& ArrayUtil.isEmpty(template.getFdRelTemplates())) {
				path = StringUtils.isBlank(fileName)?SysPrintFileUtil.genPath(model.getFdId()):fileName;
			}else {
				path = StringUtils.isBlank(fileName)?SysPrintFileUtil.genPath(model.getFdId()+"/"+DateUtil.convertDateToString(date, "yyyyMMddHHmm")+"_"+template.getFdId()):fileName;
			}
			
			// Only the path and JSP text are stored on the template; nothing is written to disk
			// here, which reGenerate or overWrite do later.
			template.setFdTmpFileName(path);
			template.setFdDisplayJsp(jsp.toString());
		}
		
	}

	/**
	 * Builds its own context, deletes the JSP file this template last produced, and regenerates
	 * only this template, keying the path on getFdModelId.
	 */
	public static void execute(SysPrintTemplate template) throws Exception {
		SysPrintGenerateContext genContext = new SysPrintGenerateContext();
		IBaseModel mainModel = (IBaseModel) ClassUtils.forName(template.getFdMainModelName()).newInstance();
		Map propertyMap = mainModel.getToFormPropertyMap().getPropertyMap();
		String formname = mainModel.getFormClass().getName();
		SysDictModel dictModel = SysDataDict.getInstance().getModel(template.getFdMainModelName());
		genContext.setMap(propertyMap);
		genContext.setDictModel(dictModel);
		genContext.setMainFormName(formname);
		genContext.setMainModelName(template.getFdMainModelName());
		Date date = new Date();
		String fileName = template.getFdTmpFileName();
		if(StringUtil.isNotNull(fileName)){
			//删除已生成的旧文件
			SysPrintFileUtil.deleteFile(fileName.replace(".jsp", "")+".jsp");
		}
		genContext.setHtml(template.getFdTmpXml());
		List<ISysPrintControl> callControls = controlsFor(genContext);
		if (genContext.getHtml() == null) {
			genContext.setHtml("");
		}
		StringBuilder jsp = new StringBuilder(genContext.getHtml().length());
		jsp.append(getJspHead());
		Lexer lexer = new SysPrintParseLexer(genContext.getHtml());
		SysPrintParseContext ctx = new SysPrintParseContext(lexer, jsp, callControls);
		SysPrintParseExecutor executor = new SysPrintParseExecutor(ctx);
		// 解析html
		executor.execute();
		String path = "";
		if(template.getFdParentTemplate() == null 
				&& ArrayUtil.isEmpty(template.getFdSubTemplates())
				&& template.getFdDefaultTemplate() == null
				&& ArrayUtil.isEmpty(template.getFdRelTemplates())) {
			path = StringUtils.isBlank(fileName)?SysPrintFileUtil.genPath(template.getFdModelId()):fileName;
		}else {
			// Same path rule as the set-aware overload, keyed on fdModelId instead of the model's
			// own id.
			path = StringUtils.isBlank(fileName)?SysPrintFileUtil.genPath(template.getFdModelId()+"/"+DateUtil.convertDateToString(date, "yyyyMMddHHmm")+"_"+template.getFdId()):fileName;
		}
		
		template.setFdTmpFileName(path);
		template.setFdDisplayJsp(jsp.toString());
	}
	
	/**
	 * Reached only from execute(SysPrintGenerateContext); it mirrors the SysPrintTemplate overload
	 * except for the path rule.
	 */
	private static void execute(SysPrintTemplateHistory template) throws Exception {
		SysPrintGenerateContext genContext = new SysPrintGenerateContext();
		IBaseModel mainModel = (IBaseModel) ClassUtils.forName(template.getFdMainModelName()).newInstance();
		Map propertyMap = mainModel.getToFormPropertyMap().getPropertyMap();
		String formname = mainModel.getFormClass().getName();
		SysDictModel dictModel = SysDataDict.getInstance().getModel(template.getFdMainModelName());
		genContext.setMap(propertyMap);
		genContext.setDictModel(dictModel);
		genContext.setMainFormName(formname);
		genContext.setMainModelName(template.getFdMainModelName());
		Date date = new Date();
		String fileName = template.getFdTmpFileName();
		if(StringUtil.isNotNull(fileName)){
			//删除已生成的旧文件
			SysPrintFileUtil.deleteFile(fileName.replace(".jsp", "")+".jsp");
		}
		genContext.setHtml(template.getFdTmpXml());
		List<ISysPrintControl> callControls = controlsFor(genContext);
		if (genContext.getHtml() == null) {
			genContext.setHtml("");
		}
		StringBuilder jsp = new StringBuilder(genContext.getHtml().length());
		jsp.append(getJspHead());
		Lexer lexer = new SysPrintParseLexer(genContext.getHtml());
		SysPrintParseContext ctx = new SysPrintParseContext(lexer, jsp, callControls);
		SysPrintParseExecutor executor = new SysPrintParseExecutor(ctx);
		// 解析html
		executor.execute();
		String path = "";
		// 历史版本无父模版
		// 无关联模版
		path = StringUtils.isBlank(fileName)?SysPrintFileUtil.genPath(template.getFdModelId()):fileName;
		template.setFdTmpFileName(path);
		template.setFdDisplayJsp(jsp.toString());
	}

	/**
	 * Produces the same three lines as getHead(false).
	 */
	private static String getJspHead() {
		return "<%@ page language=\"java\" contentType=\"text/html; charset=UTF-8\" pageEncoding=\"UTF-8\"%>\r\n"
				+ "<%@ include file=\"/resource/jsp/common.jsp\"%>\r\n"
				+ "<%@ page import=\"com.selnotix.kmss.web.taglib.xform.TagUtils\" %>\r\n";
	}

	/**
	 * Writes the stored fdDisplayJsp only when its file is missing, so an existing file stays as
	 * it is even if the stored JSP has changed; a null or empty file name does nothing. Unlike
	 * overWrite, detailsTable blocks are not split out.
	 */
	public static void reGenerate(SysPrintTemplate template) throws Exception {
		String fileName = template.getFdTmpFileName();
		if(StringUtil.isNotNull(fileName)){
			if(SysPrintFileUtil.existsFile(fileName.replace(".jsp", "")+".jsp")) {
				return;
			}
			SysPrintFileUtil.genFile(template.getFdDisplayJsp(), fileName.replace(".jsp", "")+".jsp");
		}
		
	}
	/**
	 * History counterpart of reGenerate, with the same existence check and normalised '.jsp' name.
	 */
	public static void reGenerate(SysPrintTemplateHistory template) throws Exception {
		String fileName = template.getFdTmpFileName();
		if(StringUtil.isNotNull(fileName)){
			if(SysPrintFileUtil.existsFile(fileName.replace(".jsp", "")+".jsp")) {
				return;
			}
			SysPrintFileUtil.genFile(template.getFdDisplayJsp(), fileName.replace(".jsp", "")+".jsp");
		}
		
	}
	/**
	 * Replaces the file in order: delete it, split detailsTable blocks into their own files via
	 * prepareContent, then write the rewritten main JSP under the same name.
	 */
	public static void overWrite(SysPrintTemplate template) throws Exception {
		String fileName = null;
		String fdDisplayJsp = null;
		fileName = template.getFdTmpFileName();
		fdDisplayJsp = template.getFdDisplayJsp();
		if(StringUtil.isNotNull(fileName)){
			SysPrintFileUtil.deleteFile(fileName.replace(".jsp", "")+".jsp");
			fdDisplayJsp = prepareContent(template);
			SysPrintFileUtil.genFile(fdDisplayJsp, fileName.replace(".jsp", "")+".jsp");
		}
	}
	
	/**
	 * 获取明细表的head
	 * @param isImportUICommon 是否导入UI头
	 * @return jsp头
	 */
	public static String getHead(boolean isImportUICommon) {
		// The UI common include goes between the base include and the TagUtils import when
		// requested; doPrepareContent always asks for it.
		String head = "<%@ page language=\"java\" contentType=\"text/html; charset=UTF-8\" pageEncoding=\"UTF-8\"%>\r\n"
				+ "<%@ include file=\"/resource/jsp/common.jsp\"%>\r\n";
		if (isImportUICommon) {
			head += "<%@ include file=\"/sys/ui/jsp/common.jsp\"%>\r\n";
		}
		head += "<%@ page import=\"com.selnotix.kmss.web.taglib.xform.TagUtils\" %>\r\n";
		return head;
	}

	/**
	 * 设置明细单独引入
	 * @param templateHistory 历史模板
	 * @return 处理后的jsp内容
	 */
	public static String prepareContent(SysPrintTemplateHistory templateHistory) throws Exception {

		String fdDisplayJsp = templateHistory.getFdDisplayJsp();
		String fileName = templateHistory.getFdTmpFileName();
		return doPrepareContent(fdDisplayJsp, fileName);
	}

	/**
	 * fileName must not be null, since replace is called on it straight away.
	 */
	public static String doPrepareContent(String fdDisplayJsp, String fileName) throws Exception {
		// fullPath is the name without '.jsp'; each split file becomes fullPath + '__' + originId
		// + '.jsp'.
		String fullPath = fileName.replace(".jsp", "");
		//检测详情表
		{
			// Lazy quantifiers stop each match at the first closing tag, so consecutive tables
			// match separately; the attribute must be single-quoted and written exactly as shown.
			String detailsTableReg = "<detailsTable originId='([\\s\\S]*?)'>[\\s\\S]*?</detailsTable>";
			Pattern detailsTablePattern = Pattern.compile(detailsTableReg);
			// The matcher keeps scanning the text as it was here; reassigning fdDisplayJsp inside
			// the loop does not disturb it.
			Matcher detailsTableMatcher = detailsTablePattern.matcher(fdDisplayJsp);
			String head;
			String content;
			while (detailsTableMatcher.find()) {
				String group = detailsTableMatcher.group(0);
				String originId = detailsTableMatcher.group(1);
				// Ids that are empty or hold a path separator, NUL or '..' leave their block in
				// place unsplit, so the derived file name stays beside fullPath.
				if (StringUtil.isNull(originId) || !isFileNamePart(originId)) {
					continue;
				}
				String importStr = getImportStr(fullPath, originId);
				// String.replace swaps every identical copy of the block at once; e.g. with
				// fileName 'p/a.jsp' and originId 't1' the block becomes a c:import of
				// '/p/a__t1.jsp'.
				fdDisplayJsp = fdDisplayJsp.replace(group, importStr);
				
				head = getHead(true);
				// Only the wrapper tags are stripped; the inner markup becomes the body of the
				// split file after the UI-aware head.
				group = group.replace("<detailsTable originId='" + originId + "'>", "").replace("</detailsTable>", "");
				content = head + group;
				SysPrintFileUtil.genFile(content, fullPath + "__" + originId + ".jsp");
			}
		}

		return fdDisplayJsp;
	}
	
	/**
	 * Accepts only a bare name segment: 't1' passes, while 'a/b', 'a\b' and '..x' are rejected.
	 */
	private static boolean isFileNamePart(String name) {
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf('\0') < 0 && !name.contains("..");
	}

	public static String prepareContent(SysPrintTemplate template) throws Exception {

		String fdDisplayJsp = template.getFdDisplayJsp();
		String fileName = template.getFdTmpFileName();
		return doPrepareContent(fdDisplayJsp, fileName);
	}

	/**
	 * Builds a JSTL c:import of '/' + filePath + '__' + index + '.jsp' that forwards the current
	 * request's method and fdKey parameters to the included table.
	 */
	public static String getImportStr(String filePath, String index) {
		return new StringBuilder("<c:import url=\"/").append(filePath).append("__").append(index)
				.append(".jsp").append("\" charEncoding=\"UTF-8\">")
				.append("<c:param name=\"method\" value=\"${param.method}\" />")
				.append("<c:param name=\"fdKey\" value=\"${param.fdKey}\" /> ").append("</c:import>").toString();
	}
	
	/**
	 * History counterpart of overWrite, with the same delete, split and write order.
	 */
	public static void overWrite(SysPrintTemplateHistory template) throws Exception {
		String fileName = null;
		String fdDisplayJsp = null;
		fileName = template.getFdTmpFileName();
		fdDisplayJsp = template.getFdDisplayJsp();
		if(StringUtil.isNotNull(fileName)){
			SysPrintFileUtil.deleteFile(fileName.replace(".jsp", "")+".jsp");
			fdDisplayJsp = prepareContent(template);
			SysPrintFileUtil.genFile(fdDisplayJsp, fileName.replace(".jsp", "")+".jsp");
		}
	}
}
