/*
 * Writes each print template's CSS text to a file named after its JSP template file, swapping the
 * .jsp part for .css. execute and overWrite(SysPrintTemplate) gather a main template plus its sub
 * and related templates. They then delete and rewrite the CSS file of every listed template whose
 * file name is set. The history overload of overWrite rewrites only one file. Both reGenerate
 * overloads create a file only when none exists yet, and leave any existing CSS untouched.
 */
package com.selnotix.kmss.sys.print.service.parse;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.print.interfaces.ISysPrintTemplateModel;
import com.selnotix.kmss.sys.print.model.SysPrintTemplate;
import com.selnotix.kmss.sys.print.model.SysPrintTemplateHistory;
import com.selnotix.kmss.sys.print.util.SysPrintFileUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SysPrintCssGenerator {
	
	/**
	 * 生成css
	 * @param genContext
	 * @throws Exception 
	 */
	public static void execute(SysPrintGenerateContext genContext) throws Exception{
		IBaseModel model = genContext.getModel();
		// Throws ClassCastException unless the context's model implements ISysPrintTemplateModel,
		// so the caller must have set a model that carries a template.
		ISysPrintTemplateModel tmpModel = (ISysPrintTemplateModel) model;
		SysPrintTemplate temp = tmpModel.getSysPrintTemplate();
		// The main template goes into the list first; sub and related templates are passed to
		// ArrayUtil.concatTwoList with this list only when they are non-empty.
		List<SysPrintTemplate> list = new ArrayList<SysPrintTemplate>();
		list.add(temp);
		if (!ArrayUtil.isEmpty(temp.getFdSubTemplates())) {
			ArrayUtil.concatTwoList(temp.getFdSubTemplates(), list);
		}
		if (!ArrayUtil.isEmpty(temp.getFdRelTemplates())) {
			ArrayUtil.concatTwoList(temp.getFdRelTemplates(), list);
		}
		for (SysPrintTemplate template : list) {
			String fileName = template.getFdTmpFileName();
			// A template whose file name fails StringUtil.isNotNull gets no CSS file.
			if (StringUtil.isNotNull(fileName)) {
				// replace removes every ".jsp" occurrence, so "print_1.jsp" maps to "print_1.css".
				// Any old file is deleted before genFile writes the current getFdCss content.
				SysPrintFileUtil.deleteFile(fileName.replace(".jsp", "") + ".css");
				SysPrintFileUtil.genFile(template.getFdCss(),
						fileName.replace(".jsp", "") + ".css");
			}
		}
	}
	
	/**
	 * 重新生成 css
	 * @param template
	 * @throws Exception 
	 */
	public static void reGenerate(SysPrintTemplate template) throws Exception{ //重新生成
		String fileName = template.getFdTmpFileName();
		if (StringUtil.isNotNull(fileName)) {
			// An existing CSS file is kept as it is, even if getFdCss has changed since; only
			// overWrite forces new content.
			if(SysPrintFileUtil.existsFile(fileName.replace(".jsp", "") + ".css")){
				return;
			}else{
				SysPrintFileUtil.genFile(template.getFdCss(),
						fileName.replace(".jsp", "") + ".css");
			}
		}
	}
	
	/**
	 * 重新生成 css
	 * @param template
	 * @throws Exception 
	 */
	public static void reGenerate(SysPrintTemplateHistory template) throws Exception{ //重新生成
		String fileName = template.getFdTmpFileName();
		if (StringUtil.isNotNull(fileName)) {
			// Same check-then-create rule as the template overload, applied to the history
			// record's own file name.
			if(SysPrintFileUtil.existsFile(fileName.replace(".jsp", "") + ".css")){
				return;
			}else{
				SysPrintFileUtil.genFile(template.getFdCss(),
						fileName.replace(".jsp", "") + ".css");
			}
		}
	}
	
	/***
	 * 直接覆盖
	 * @param printTemplate
	 * @throws Exception 
	 */
	public static void overWrite(SysPrintTemplate printTemplate) throws Exception {
		// Same collection and rewrite steps as execute, but the template is passed in directly
		// instead of being read from a generation context.
		SysPrintTemplate temp = printTemplate;
		List<SysPrintTemplate> list = new ArrayList<SysPrintTemplate>();
		list.add(temp);
		if (!ArrayUtil.isEmpty(temp.getFdSubTemplates())) {
			ArrayUtil.concatTwoList(temp.getFdSubTemplates(), list);
		}
		if (!ArrayUtil.isEmpty(temp.getFdRelTemplates())) {
			ArrayUtil.concatTwoList(temp.getFdRelTemplates(), list);
		}
		for (SysPrintTemplate template : list) {
			String fileName = template.getFdTmpFileName();
			if (StringUtil.isNotNull(fileName)) {
				SysPrintFileUtil.deleteFile(fileName.replace(".jsp", "") + ".css");
				SysPrintFileUtil.genFile(template.getFdCss(),
						fileName.replace(".jsp", "") + ".css");
			}
		}
	}
	
	/***
	 * 直接覆盖
	 * @param template
	 * @throws Exception 
	 */
	public static void overWrite(SysPrintTemplateHistory template) throws Exception {
		// Only this history record's own file is rewritten; no sub or related templates are
		// visited.
		String fileName = template.getFdTmpFileName();
		if (StringUtil.isNotNull(fileName)) {
			SysPrintFileUtil.deleteFile(fileName.replace(".jsp", "") + ".css");
			SysPrintFileUtil.genFile(template.getFdCss(), fileName.replace(".jsp", "") + ".css");
		}
	}
}
