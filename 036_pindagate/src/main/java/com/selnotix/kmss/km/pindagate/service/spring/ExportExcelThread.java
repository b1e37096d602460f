/*
 * Runs a background export of one KmPindagateMain's response analysis to Excel, stores the result
 * as an attachment, notifies people and clears the exporting flag. The constructor resolves
 * services by Spring bean name. Then run loads the main record and picks a path: one .xls when
 * participateNumber is at most maxRowSize, otherwise several workbooks zipped together. Both paths
 * call saveAttachment and then, in a finally block, send. Any failing step records its message in
 * the shared errorMsg field, which becomes the notice content. send notifies the persons listed as
 * targets for this main ID, deletes those target rows and resets fdIsExporting to '0'.
 */
package com.selnotix.kmss.km.pindagate.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.km.pindagate.model.KmPindagateConfig;
import com.selnotix.kmss.km.pindagate.model.KmPindagateMain;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateMainService;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateResponseService;
import com.selnotix.kmss.km.pindagate.util.ExportExcelUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplace;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.ss.usermodel.Workbook;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.springframework.jdbc.support.JdbcUtils;
import org.hibernate.engine.spi.SessionImplementor;

public class ExportExcelThread extends Thread {

	private static final Log logger = LogFactory.getLog(ExportExcelThread.class);
	/**
	 * These start null and the constructor fills them by bean name, so no work needs injection
	 * from outside.
	 */
	private IKmPindagateResponseService kmPindagateResponseService = null;
	private IKmPindagateMainService kmPindagateMainService = null;
	private ISysAttMainCoreInnerService sysAttMainService = null;
	private ISysNotifyMainCoreService sysNotifyMainCoreService = null;
	private ISysOrgPersonService sysOrgPersonService = null;
	private IBaseDao dao = null;
	private String fdMainId;
	private int maxRowSize;
	/**
	 * Chooses the export path in run and also names the file on disk, e.g. 120 gives
	 * EXPORT_EXCEL_FILE_PATH + fdMainId + "/120.xls".
	 */
	private int participateNumber ;
	/**
	 * Stays null unless an export step or saveAttachment fails; send passes it through as the
	 * notice content.
	 */
	private String errorMsg = null;

	/**
	 * Assigned in run; stays null if findByPrimaryKey throws there.
	 */
	private KmPindagateMain kmPindagateMain = null;
	public ExportExcelThread(String fdMainId, int maxRowSize,int participateNumber) {
		this.fdMainId = fdMainId;
		this.maxRowSize = maxRowSize;
		this.participateNumber =  participateNumber;
		if(kmPindagateResponseService == null){
			kmPindagateResponseService = (IKmPindagateResponseService) SpringBeanUtil.getBean("kmPindagateResponseService");
		}
		if(kmPindagateMainService == null){
			kmPindagateMainService = (IKmPindagateMainService) SpringBeanUtil.getBean("kmPindagateMainService");
		}
		if(sysAttMainService == null){
			sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		}
		if(sysNotifyMainCoreService == null){
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil.getBean("sysNotifyMainCoreService");
		}
		if(sysOrgPersonService == null){
			sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil.getBean("sysOrgPersonService");
		}
		if(dao == null){
			dao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
		}		
	}
	
	/**
	 * A failed lookup is only printed, so the export still proceeds. Example: with maxRowSize
	 * 1000, participateNumber 1000 takes the single-file path and 1001 takes the zip path.
	 */
	@Override
	public void run() {
		try {
			kmPindagateMain = (KmPindagateMain) kmPindagateMainService.findByPrimaryKey(fdMainId, KmPindagateMain.class, true);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(participateNumber <= maxRowSize){
			exportSingleExcelFile();
		}else{
			try {
				exportMultiExcelFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 参与人员不超过导出上限时导出单个文件
	 */
	private void exportSingleExcelFile() {
		// The millisecond timestamp only makes the attachment's display name differ between runs.
		// The file on disk is named by participant count instead.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String time = df.format(new Date());
		String fileName = ResourceUtil.getString("kmPindagateMain.toolControl.analysisResponses",
				"km-pindagate") + time + ".xls";
		
		String filePath = ExportExcelUtil.EXPORT_EXCEL_FILE_PATH + fdMainId + "/" + participateNumber + ".xls";
		File file = new File(ExportExcelUtil.EXPORT_EXCEL_FILE_PATH + fdMainId);
		try {
			// Called with a null path; the workbook returned here is written to disk below.
			Workbook workbook = kmPindagateResponseService
					.exportExcelFiles(fdMainId, null, maxRowSize);
			// Empties the folder for this main ID before writing, so an earlier export file does
			// not remain beside the new one; if the folder is absent it is created.
			if(file.isDirectory()){
				File[] files = file.listFiles();
				for (File f : files) {
					f.delete();
				} 
			}else{
				file.mkdirs();
			}
			FileOutputStream exportFile = null;
			try {
				exportFile = new FileOutputStream(filePath);
				workbook.write(exportFile);
			} catch (Exception e) {
				// 出错则删除文件夹下的文件
				if(file.isDirectory()){
					File[] files = file.listFiles();
					for (File f : files) {
						f.delete();
					} 
				}
				logger.error("参与人员数据分析结果导出到服务器指定目录出错！", e);
			}finally{
				// An exception from flush or close propagates to the outer catch, which sets
				// errorMsg.
				if(exportFile != null){
					exportFile.flush();
					exportFile.close();
				}
			}
			// 存储文件为附件
			saveAttachment(fileName, "application/vnd.ms-excel", filePath);
		} catch (Exception e) {
			// Covers building the workbook, preparing the folder and closing the stream; send
			// still runs from the finally block.
			errorMsg = ResourceUtil.getString("kmPindagateResponse.resultsDetail.export.fail", "km-pindagate");
			logger.error("导出excel发送错误错误！", e);
		}finally{
			try {
				// Runs on success and failure alike, so a notice is sent and the exporting flag
				// reset either way; errorMsg stays null unless building the workbook or saving the attachment failed.
				send(kmPindagateMain, fileName, errorMsg);
			} catch (Exception e){
				logger.error("通知操作人发生错误！",e);
			}
		}
	}
	
	/**
	 * 参与人员大于导出上限时导出多个文件并打包
	 */
	private void exportMultiExcelFile(){
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String time = df.format(new Date());
		String fileName = ResourceUtil.getString("kmPindagateMain.toolControl.analysisResponses",
				"km-pindagate") + time + ".zip";
		// Each run writes its separate workbooks into its own timestamp-suffixed folder, so
		// concurrent exports of different records do not mix files.
		String filePath = ExportExcelUtil.EXPORT_EXCEL_FILE_PATH + "workbook" + time;
		File file = new File(filePath);
		if(!file.isDirectory()){
			file.mkdirs();
		}
		try {
			// The returned workbook is ignored; the service is asked to write its files into
			// filePath.
			kmPindagateResponseService.exportExcelFiles(fdMainId, filePath, maxRowSize);
			// The path attached on the next lines assumes zipExcelFiles places the archive at
			// EXPORT_EXCEL_FILE_PATH + zipFileName.
			String zipFileName = fdMainId + "/" + participateNumber + ".zip";
			ExportExcelUtil.zipExcelFiles(file, zipFileName, fdMainId);
			saveAttachment(fileName, "application/zip", ExportExcelUtil.EXPORT_EXCEL_FILE_PATH + fdMainId + "/" + participateNumber + ".zip");
		} catch (IOException e) {
			errorMsg = ResourceUtil.getString("kmPindagateResponse.resultsDetail.export.fail", "km-pindagate");
			e.printStackTrace();
		}catch (Exception e) {
			errorMsg = ResourceUtil.getString("kmPindagateResponse.resultsDetail.export.fail", "km-pindagate");
			e.printStackTrace();
		}finally{
			try {
				send(kmPindagateMain, fileName, errorMsg);
			} catch (Exception e){
				logger.error("通知操作人发生错误！",e);
			}
		}
	}
	
	/**
	 * 存储文件为附件
	 * @param fileName
	 * @param contentType
	 * @param filePath
	 * @return
	 */
	private SysAttMain saveAttachment(String fileName, String contentType, String filePath) {
		// Binds the attachment to the loaded main record under key "resultsDetail". That record
		// must be non-null, since these setters run outside the try.
		SysAttMain sysAttMain = new SysAttMain();
		sysAttMain.setFdModelId(kmPindagateMain.getFdId());
		sysAttMain.setFdModelName(ModelUtil.getModelClassName(kmPindagateMain));
		sysAttMain.setFdKey("resultsDetail");
		sysAttMain.setFdFileName(fileName);
		sysAttMain.setDocCreateTime(new Date());
		sysAttMain.setFdContentType(contentType);
		InputStream in = null;
		try {  
			in = new FileInputStream(filePath);
			sysAttMain.setInputStream(in);
			// The size comes from available() on the freshly opened stream before add consumes it.
			sysAttMain.setFdSize((double)in.available());	
			sysAttMainService.add(sysAttMain);
		} catch (Exception e) {
			// Failure is recorded in errorMsg instead of thrown, so callers carry on to send with
			// the failure text.
			errorMsg = ResourceUtil.getString("kmPindagateResponse.resultsDetail.export.fail", "km-pindagate");
			logger.error("参与人员数据分析结果存为附件出错！", e);
		}finally{
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sysAttMain;
	}
	
	/**
	 * 通知导出操作人，并重置导出状态
	 */
	private void send(KmPindagateMain kmPindagateMain, String fileName,
			String message) {
		// Recipients are the persons whose IDs appear in KmPindagateTarget rows for this main ID.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysOrgPerson.fdId in (select kmPindagateTarget.orgPersonId from com.selnotix.kmss.km.pindagate.model.KmPindagateTarget kmPindagateTarget where kmPindagateTarget.pindagateId =:pindagateId)");
		hqlInfo.setParameter("pindagateId", fdMainId);
		try {
			List<SysOrgPerson> notifyTargets = sysOrgPersonService.findList(hqlInfo);
			NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-pindagate:kmPindagateMain.notify.exportExcel");
			notifyContext.setKey("kmPindagate.notify.exportExcel");
			notifyContext.setFlag(2);
			KmPindagateConfig config = new KmPindagateConfig();
			// The notify type comes from a newly constructed KmPindagateConfig.
			notifyContext.setNotifyType(config.getNotifyType());
			notifyContext
			.setLink("/km/pindagate/km_pindagate_main/kmPindagateMain.do?method=view&fdId="
					+ this.kmPindagateMain.getFdId());
			// On success message is null, so the notice content is null and the text comes from
			// the context key and the fileName replacement.
			notifyContext.setContent(message);
			notifyContext.setNotifyTarget(notifyTargets);
			NotifyReplace notifyReplace = new NotifyReplace();
			notifyReplace.addReplaceText(
					"km-pindagate:kmPindagateMain.exportExcel.fileName",
					fileName);
			sysNotifyMainCoreService.sendNotify(kmPindagateMain, notifyContext,
					notifyReplace);
			// Target rows are removed only after sendNotify returns, so a failed notification
			// leaves them in place.
			String sql = "delete from km_pindagate_target where pindagate_id=?";
			PreparedStatement ps = null;
			try {
				// Borrows the connection of the DAO's current Hibernate session. Only the
				// statement is closed here; the connection stays with the session.
				ps = ((SessionImplementor) dao.getHibernateSession()).connection()
						.prepareStatement(sql);
				ps.setString(1, kmPindagateMain.getFdId());
				ps.executeUpdate();// 执行删除
			} catch (HibernateException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				if(ps != null){
					JdbcUtils.closeStatement(ps);					
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// In the finally block the flag is reset even when lookup, notification or deletion
			// failed. This update's own errors are only printed.
			String hql = "update KmPindagateMain set fdIsExporting= '0' where fdId = :fdId";
			Query query;
			try {
				query = kmPindagateMainService.getBaseDao().getHibernateSession().createQuery(hql);
				query.setParameter("fdId", fdMainId);
				query.executeUpdate();
			} catch (HibernateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
