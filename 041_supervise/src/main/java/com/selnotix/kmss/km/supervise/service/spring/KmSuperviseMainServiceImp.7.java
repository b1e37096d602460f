package com.selnotix.kmss.km.supervise.service.spring;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.supervise.dao.IKmSuperviseMainDao;
import com.selnotix.kmss.km.supervise.model.KmSuperviseLevel;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTemplet;
import com.selnotix.kmss.km.supervise.model.KmSuperviseUrgency;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseLevelService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseTempletService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseUrgencyService;
import com.selnotix.kmss.km.supervise.util.KmSuperviseUtil;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.workflow.engine.WorkflowEngineContext;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfProcessSubService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.io.IOUtils;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.context.ApplicationListener;

public class KmSuperviseMainServiceImp extends ExtendDataServiceImp implements IKmSuperviseMainService,ApplicationListener {

	private ISysOrgCoreService sysOrgCoreService;

	private IKmSuperviseLevelService kmSuperviseLevelService;

	private IKmSuperviseUrgencyService kmSuperviseUrgencyService;

	private ISysAttMainCoreInnerService sysAttMainService;

	private ISysWfProcessSubService sysWfProcessSubService;

	/**
	 * 解析Excel数据
	 */
	@Override
	@SuppressWarnings("unchecked")
	public JSONObject addImportData(InputStream data, String fdTemplateId,Locale locale) throws Exception {

		JSONObject result = new JSONObject();
		org.apache.poi.ss.usermodel.Sheet sheet = null;
		Workbook wb = null;

		JSONArray titles = new JSONArray();
		JSONArray errorRows = new JSONArray();
		JSONArray otherErrors = new JSONArray();
		final int columnSize = 13;
		int successCount = 0;
		int errorCount = 0;

		try {
			wb = WorkbookFactory.create(data);
			sheet = wb.getSheetAt(0);
		} catch (IOException e) {
			otherErrors.add(e.getMessage());
		} catch (InvalidFormatException e) {
			otherErrors.add(e.getMessage());
		}

		if (sheet.getLastRowNum() < 1 || sheet.getRow(0).getLastCellNum() < columnSize - 1) {
			otherErrors.add(getStr("kmSuperviseMain.import.template.fileError"));
			return result;
		}

		for (int i = 1; i <= sheet.getLastRowNum(); i++) {
			Row rows = sheet.getRow(i);
			int y = i + 1;
			JSONObject temp = new JSONObject();
			KmSuperviseMain main = new KmSuperviseMain();
			if(rows!=null){
				int j = 0;
				for(j=0;j<columnSize;j++){
					if(StringUtil.isNotNull(KmSuperviseUtil.getCellValue(rows.getCell(j)))){
						break;
					}
				}
				if(j==columnSize){
					continue;
				}
				String fdName = KmSuperviseUtil.getCellValue(rows.getCell(0));
				if (StringUtil.isNotNull(fdName)){
					main.setDocSubject(fdName);
				}else{
					this.addRowError(temp, y, 0, ResourceUtil.getString("kmSuperviseMain.import.notnull","km-supervise", locale, getStr("kmSuperviseMain.docSubject")));
				}

				String fdType = KmSuperviseUtil.getCellValue(rows.getCell(1));
				if (StringUtil.isNotNull(fdType)){
					//截取
					String[] mfdType = fdType.split("/");
					HQLInfo hqlInfo = new HQLInfo();
					hqlInfo.setWhereBlock("kmSuperviseTemplet.fdName = :fdName");
					hqlInfo.setParameter("fdName", mfdType[mfdType.length-1]);
					List<KmSuperviseTemplet> list = ((IKmSuperviseTempletService)SpringBeanUtil.getBean("kmSuperviseTempletService")).findList(hqlInfo);
					if(list!=null&&list.size()!=0){
						boolean flag=false;
						for (KmSuperviseTemplet kmSuperviseTemplet : list){
							String name=getFullName(kmSuperviseTemplet);
							if(name.equals(fdType)){
								main.setDocTemplate(kmSuperviseTemplet);
								flag=true;
								break;
							}else{
								continue;
							}
						}
						if(!flag){
							this.addRowError(temp, y, 1, getStr("kmSuperviseMain.import.extendCategory"));
						}
					}else{
						this.addRowError(temp, y, 1, ResourceUtil.getString("kmSuperviseMain.import.notfind","km-supervise", locale, getStr("kmSuperviseMain.docTemplate")));
					}
				}else{
					this.addRowError(temp, y, 1, ResourceUtil.getString("kmSuperviseMain.import.notnull","km-supervise", locale, getStr("kmSuperviseMain.docTemplate")));
				}

				//责任领导
				String fdLead = KmSuperviseUtil.getCellValue(rows.getCell(2));
				if (StringUtil.isNotNull(fdLead)){
					List<SysOrgPerson> list = sysOrgCoreService.findByName(fdLead, 8);
					if(list!=null&&list.size()!=0){
						main.setFdLead(list.get(0));
					}else{
						this.addRowError(temp, y, 2, ResourceUtil.getString("kmSuperviseMain.import.notfind","km-supervise", locale, getStr("kmSuperviseMain.fdLead")));
					}
				}else{
					this.addRowError(temp, y, 2, ResourceUtil.getString("kmSuperviseMain.import.notnull","km-supervise", locale, getStr("kmSuperviseMain.fdLead")));
				}

				//承办人
				String fdSponsor = KmSuperviseUtil.getCellValue(rows.getCell(3));
				if (StringUtil.isNotNull(fdSponsor)){
					List<SysOrgPerson> list = sysOrgCoreService.findByName(fdSponsor, 8);
					if(list!=null&&list.size()!=0){
						main.setFdSponsor(list.get(0));
					}else{
						this.addRowError(temp, y, 3, ResourceUtil.getString("kmSuperviseMain.import.notfind","km-supervise", locale, getStr("kmSuperviseMain.fdSponsor")));
					}
				}else{
					this.addRowError(temp, y, 3, ResourceUtil.getString("kmSuperviseMain.import.notnull","km-supervise", locale, getStr("kmSuperviseMain.fdSponsor")));
				}

				//承办部门
				String fdUnit = KmSuperviseUtil.getCellValue(rows.getCell(4));
				if (StringUtil.isNotNull(fdUnit)){
					List<SysOrgPerson> list = sysOrgCoreService.findByName(fdUnit, 3);
					if(list!=null&&list.size()!=0){
						main.setFdUnit(list.get(0));
					}else{
						this.addRowError(temp, y, 4, ResourceUtil.getString("kmSuperviseMain.import.notfind","km-supervise", locale, getStr("kmSuperviseMain.fdUnit")));
					}
				}else{
					this.addRowError(temp, y, 4, ResourceUtil.getString("kmSuperviseMain.import.notnull","km-supervise", locale, getStr("kmSuperviseMain.fdUnit")));
				}

				//责任人
				String fdResponsible = KmSuperviseUtil.getCellValue(rows.getCell(5));
				if (StringUtil.isNotNull(fdResponsible)){
					List<SysOrgPerson> list = sysOrgCoreService.findByName(fdResponsible, 8);
					if(list!=null&&list.size()!=0){
						main.setFdResponsible(list.get(0));
					}else{
						this.addRowError(temp, y, 5, ResourceUtil.getString("kmSuperviseMain.import.notfind","km-supervise", locale, getStr("kmSuperviseMain.fdResponsible")));
					}
				}else{
					this.addRowError(temp, y, 5, ResourceUtil.getString("kmSuperviseMain.import.notnull","km-supervise", locale, getStr("kmSuperviseMain.fdResponsible")));
				}

				//分送人获取，可选
				String fdRecipients = KmSuperviseUtil.getCellValue(rows.getCell(6));
				if (StringUtil.isNotNull(fdRecipients)){
					String fdRecipientStr [] = fdRecipients.split("、");
					List<SysOrgElement> list ;
					List<SysOrgElement> list2 = new ArrayList<SysOrgElement>();
					for(int x=0;fdRecipientStr.length>x;x++){
						list = sysOrgCoreService.findByName(fdRecipientStr[x], 8);
						if(list!=null&&list.size()>0){
							list2.add(list.get(0));
						}
					}
					if(list2!=null&&list2.size()>0){
						main.setFdRecipients(list2);
					}
				}

				//督办级别
				String fdLevel = KmSuperviseUtil.getCellValue(rows.getCell(7));
				if (StringUtil.isNotNull(fdLevel)){
					HQLInfo hqlInfo = new HQLInfo();
					hqlInfo.setWhereBlock(" fdName =:fdName");
					hqlInfo.setParameter("fdName", fdLevel);
					List<KmSuperviseLevel>list = kmSuperviseLevelService.findList(hqlInfo);
					if(list!=null&&list.size()>0){
						main.setFdLevel(list.get(0));
					}else{
						this.addRowError(temp, y, 7, ResourceUtil.getString("kmSuperviseMain.import.notfind","km-supervise", locale, getStr("kmSuperviseMain.fdLevel")));
					}
				}

				//紧急程度
				String fdUrgency = KmSuperviseUtil.getCellValue(rows.getCell(8));
				if (StringUtil.isNotNull(fdUrgency)){
					HQLInfo hqlInfo = new HQLInfo();
					hqlInfo.setWhereBlock(" fdName =:fdName");
					hqlInfo.setParameter("fdName", fdUrgency);
					List<KmSuperviseUrgency>list = kmSuperviseUrgencyService.findList(hqlInfo);
					if(list!=null&&list.size()>0){
						main.setFdUrgency(list.get(0));
					}else{
						this.addRowError(temp, y, 8, ResourceUtil.getString("kmSuperviseMain.import.notfind","km-supervise", locale, getStr("kmSuperviseMain.fdUrgency")));
					}
				}

				//办结时间
				String fdApprovalTime = KmSuperviseUtil.getCellValue(rows.getCell(9));
				if (StringUtil.isNotNull(fdApprovalTime)){
					try {
						Date fdApprovalDate = DateUtil.convertStringToDate(fdApprovalTime, DateUtil.PATTERN_DATETIME);
						main.setFdApprovalTime(fdApprovalDate);
					} catch (Exception e) {
						this.addRowError(temp, y, 9, ResourceUtil.getString("kmSuperviseMain.import.mustDate","km-supervise", locale, getStr("kmSuperviseMain.fdApprovalTime")));
					}
				}else{
					this.addRowError(temp, y, 9, ResourceUtil.getString("kmSuperviseMain.import.notnull","km-supervise", locale, getStr("kmSuperviseMain.fdApprovalTime")));
				}

				//截止时间
				String fdFinishTime = KmSuperviseUtil.getCellValue(rows.getCell(10));
				if (StringUtil.isNotNull(fdFinishTime)){
					try {
						Date fdFinishDate = DateUtil.convertStringToDate(fdFinishTime, DateUtil.PATTERN_DATETIME);
						main.setFdFinishTime(fdFinishDate);
					} catch (Exception e) {
						this.addRowError(temp, y, 10, ResourceUtil.getString("kmSuperviseMain.import.mustDate","km-supervise", locale, getStr("kmSuperviseMain.fdFinishTime")));
					}
				}else{
					this.addRowError(temp, y, 10, ResourceUtil.getString("kmSuperviseMain.import.notnull","km-supervise", locale, getStr("kmSuperviseMain.fdFinishTime")));
				}

				//具体内容
				String fdContent = KmSuperviseUtil.getCellValue(rows.getCell(11));
				if (StringUtil.isNotNull(fdContent)){
					main.setFdContent(fdContent);
				}

				//相关附件
				String attMain = KmSuperviseUtil.getCellValue(rows.getCell(12));
				if (StringUtil.isNotNull(attMain)){
					this.setAttachment(temp, y, attMain, main);
				}

				//验证不通过的行记入错误列表，否则保存并启动流程
				if (temp.get("errRowNumber")!= null) {
					JSONArray rowArray = new JSONArray();
					for (int k = 0; k < columnSize; k++) {
						String value = KmSuperviseUtil.getCellValue(rows.getCell(k));
						rowArray.add(value);
					}
					temp.put("contents", rowArray);
					errorRows.add(temp);
					errorCount++;
				} else {
					try {
						setModelValue(main);
						super.add(main);
						/*** 自动处理  start***/
						WorkflowEngineContext subContext = this.sysWfProcessSubService.init(main, "kmSuperviseMain", main.getDocTemplate(), "kmSuperviseMain");
						this.sysWfProcessSubService.doAction(subContext, main);
						/*** 自动处理  end***/
						successCount++;
					} catch (Exception e) {
						e.printStackTrace();
						otherErrors.add(e.getMessage());
						errorCount++;
					}
				}
			}
		}

		int hasError = 0;
		if(!(otherErrors.size() <= 0) || !(errorRows.size() <= 0)) {
			hasError = 1;
		}
		result.put("hasError", hasError);
		result.put("errorRows", errorRows);
		result.put("otherErrors",otherErrors);
		if(hasError == 1){
			titles.add(getStr("kmSuperviseMain.lineNumber"));
			titles.add(getStr("kmSuperviseMain.docSubject"));
			titles.add(getStr("kmSuperviseMain.docTemplate"));
			titles.add(getStr("kmSuperviseMain.fdLead"));
			titles.add(getStr("kmSuperviseMain.fdSponsor"));
			titles.add(getStr("kmSuperviseMain.fdUnit"));
			titles.add(getStr("kmSuperviseMain.fdResponsible"));
			titles.add(getStr("kmSuperviseMain.fdRecipients"));
			titles.add(getStr("kmSuperviseMain.fdLevel"));
			titles.add(getStr("kmSuperviseMain.fdUrgency"));
			titles.add(getStr("kmSuperviseMain.fdApprovalTime"));
			titles.add(getStr("kmSuperviseMain.fdFinishTime"));
			titles.add(getStr("kmSuperviseMain.fdContent"));
			titles.add(getStr("kmSuperviseMain.attFinish"));
			titles.add(getStr("kmSuperviseMain.errorDetails"));
			result.put("titles", titles);
			String importMsg = ResourceUtil.getString("kmSuperviseMain.import.format.msg","km-supervise", locale, new Object[]{successCount, errorCount});
			result.put("importMsg", importMsg);
		}else{
			String importMsg = ResourceUtil.getString("kmSuperviseMain.import.format.msg.succ","km-supervise", locale, new Object[]{successCount});
			result.put("importMsg", importMsg);
		}
		return result;
	}
	/**
	 * 设置model对象
	 * 设置创建时间和创建人为默认值
	 */
	private void setModelValue(KmSuperviseMain kmSuperviseMain) throws Exception {
		if(kmSuperviseMain.getDocCreateTime()==null){
			kmSuperviseMain.setDocCreateTime(new Date());
		}
		if(kmSuperviseMain.getDocCreator()==null){
			kmSuperviseMain.setDocCreator(UserUtil.getUser());
		}
		kmSuperviseMain.setDocStatus("20");
		kmSuperviseMain.setDocDeleteFlag(0);
	}
	/**
	 * 添加异常记录，包含错误行数、错误列数（多个列）及错误信息
	 * @param temp
	 * @param errRowNumber  错误行
	 * @param errColNumber  错误列
	 * @param errInfo       错误信息
	 */
	private void addRowError(JSONObject temp, int errRowNumber, int errColNumber, String errInfo) {
		temp.put("errRowNumber", errRowNumber);
		if (temp.get("errColNumbers") == null) {
			temp.put("errColNumbers",errColNumber + "");
		} else {
			temp.put("errColNumbers",temp.getString("errColNumbers") + "," + errColNumber);
		}
		if (temp.get("errInfos") == null) {
			temp.put("errInfos",errInfo);
		} else {
			temp.put("errInfos",temp.getString("errInfos") + "<br>" + errInfo);
		}
	}

	/**
	 * 验证并添加相关附件到当前文档
	 * @param temp       错误记录
	 * @param i          行号
	 * @param path       附件路径，多个以分号分隔
	 * @param mainModel  当前文档
	 * @throws Exception
	 */
	private void setAttachment(JSONObject temp, int i, String path, KmSuperviseMain mainModel) throws Exception {
		String[] attStrs = path.split("[;；]");
		List<String> fileNames = new ArrayList<String>();
		String retunStr = "";
		for(int q = 0; q < attStrs.length; q++) {
			if(!StringUtil.isNull(attStrs[q])){
				File attFile = new File(attStrs[q]);
				String fileLimitType ="1";
				String attDisables = ".js;.bat;.exe;.sh";
				if(StringUtil.isNotNull(ResourceUtil.getKmssConfigString("sys.att.fileLimitType"))){
					fileLimitType=ResourceUtil.getKmssConfigString("sys.att.fileLimitType");
					if(ResourceUtil.getKmssConfigString("sys.att.disabledFileType")!=null){
						attDisables=ResourceUtil.getKmssConfigString("sys.att.disabledFileType");
					}
				}
				//验证附件类型
				if(StringUtil.isNotNull(attStrs[q])){
					String _fileType = null;
					if(attStrs[q].indexOf(".")>-1){
					    _fileType = attStrs[q].substring(attStrs[q].lastIndexOf("."));
					}
					if(StringUtil.isNotNull(_fileType)){
						_fileType = _fileType.toLowerCase();
						String[] files = attDisables.split("[;；]");
						if("1".equals(fileLimitType)){
							Boolean isPass = true;
							for (String f : files) {
								if (_fileType.equals(f)) {
									isPass = false;
									break;
								}
							}
							if (!isPass) {
								this.addRowError(temp, i, 12, ResourceUtil.getString("kmSuperviseMain.import.attachement.typeNotAllow","km-supervise", null,new Object[]{attDisables,attStrs[q]}));
								return;
							}
						}else if("2".equals(fileLimitType)){
							Boolean isPass = false;
							for (String f : files) {
								if (_fileType.equals(f)) {
									isPass = true;
									break;
								}
							}
						    if (!isPass) {
						    	this.addRowError(temp, i, 12, ResourceUtil.getString("kmSuperviseMain.import.attachement.typeOnlyAllow","km-supervise",null,new Object[]{attDisables,attStrs[q]}));
								return;
						    }
						}
					}
				}
				//附件名重复
				if(fileNames.contains(attFile.getName())){
					this.addRowError(temp, i, 12, ResourceUtil.getString("kmSuperviseMain.import.attachement.nameNotAllow","km-supervise", null,attStrs[q]));
					return;
				}
				fileNames.add(attFile.getName());
				if(attFile == null || !attFile.exists()){
					retunStr= retunStr+attStrs[q]+";";
				}
			}
		}
		if(retunStr.length()>0){
			this.addRowError(temp, i, 12, ResourceUtil.getString("kmSuperviseMain.import.attachement.fileNotExist","km-supervise", null,retunStr));
			return;
		}
		//所有文件验证通过后依次进行文件上传
		for(int k = 0; k < attStrs.length; k++) {
			if(!StringUtil.isNull(attStrs[k])) {
				File attFile = new File(attStrs[k]);
				if(attFile != null){
					FileInputStream fileInputStream = new FileInputStream(attFile);
					sysAttMainService.addAttachment(mainModel, "attSupervise", fileInputStream, attFile.getName(), "byte", (double)fileInputStream.available(), attStrs[k]);
					IOUtils.closeQuietly(fileInputStream);
				}
			}
		}
	}

	@Override
	public int getSuperviseCount(String modelId, String modelName) throws Exception {
		return  (((IKmSuperviseMainDao)this.getBaseDao()).getSuperviseCount(modelId,modelName));
	}
}
