/*
 * Manages SysLogExport records and their zip files. add creates a record in state 0, with a
 * download expiry seven days after the export date, a log type derived from listMethod and
 * eventType, and a file name built from that type and the time. The export worker later calls
 * updateExportState with 1 and a row count on success, or with 4 on failure. download returns a
 * zip's bytes by id. updateClearExpireFile skips calls made within an hour of the last run, which
 * it records in a static field; otherwise it marks expired records 4 or 2 and deletes their zips,
 * while a user delete marks a record 3.
 */
package com.selnotix.kmss.sys.log.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.log.model.SysLogExport;
import com.selnotix.kmss.sys.log.service.ISysLogExportService;
import com.selnotix.kmss.sys.log.util.SysLogUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.export.util.SysLogExportFileUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 日志导出服务
 *
 */
public class SysLogExportServiceImp extends ExtendDataServiceImp implements
        ISysLogExportService{

    private static Log log = LogFactory.getLog(SysLogExportServiceImp.class);

    // 下载文件过期时间 - 7天
    private static final int FILE_EXPIRE_DATE = 7 * 24 * 60 * 60 * 1000;
    // 自动清理间隔 - 1小时
    private static final int AUTO_CLEAR_EXCEL_INTERNAL = 1 * 60 * 60 * 1000;
    // 上次自动清除时间
    private static long AUTO_CLEAR_EXCEL_LASTTIME = 0;

	/**
	 * Filled lazily by getSysNotifyMainCoreService from the Spring context when no value was set.
	 */
	private ISysNotifyMainCoreService sysNotifyMainCoreService;

    @Override
	public IBaseModel convertBizFormToModel(IExtendForm _form,
            IBaseModel model,
            ConvertorContext _convertorContext) throws Exception {
        model = super.convertBizFormToModel(_form, model,
                _convertorContext);
		return model;
	}

    /**
     * Builds a new export record stamped with the current time and user, then lets SysLogUtil copy
     * request values onto it.
     */
    public IBaseModel initBizModelSetting(RequestContext requestContext)
            throws Exception {
        SysLogExport sysLogExport = new SysLogExport();
        sysLogExport.setFdExportDate(new Date());
        sysLogExport.setFdOperator(UserUtil.getUser());
        SysLogUtil.initModelFromRequest(sysLogExport, requestContext);
        return sysLogExport;
    }

    public void initCoreServiceFormSetting(IExtendForm _form, IBaseModel model,
            RequestContext requestContext) throws Exception {

	}

	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		if (sysNotifyMainCoreService == null) {
            sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
                    .getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}

	/**
	 * The expiry is the export time plus 604800000 ms, which is seven days. State 0 means the
	 * export is running. The persisted id is returned, and the background export uses it as fdId.
	 */
	@Override
    public String add(String listMethod, String eventType) throws Exception {
        SysLogExport model = new SysLogExport();
        // 设置导出日期
        model.setFdExportDate(new Date());
        // 设置下载过期时间
        model.setFdDownloadExpire(
                new Date(model.getFdExportDate().getTime() + FILE_EXPIRE_DATE));
        model.setFdOperator(UserUtil.getUser());
        // 设置状态 - 执行中
		model.setFdState(0);
        int logType = analyzeLogType(listMethod, eventType);
        model.setFdLogType(logType);
		model.setFdFileName(createFileName(logType, model.getFdExportDate()));
		return super.add(model);
	}

	/**
	 * Types below 0 keep the default prefix. Otherwise the prefix comes from the sys-log resource
	 * key enums.export_log_type.<type>, and the export time is appended in the yyyyMMdd_HHmmss
	 * pattern after an underscore.
	 */
	private String createFileName(int logType, Date date) {
		String fileName = "日志";
		if (logType > -1) {
            fileName = ResourceUtil.getString("enums.export_log_type." + logType,
                    "sys-log");
		}

		if (date != null) {
			// A new SimpleDateFormat is created on each call because that class is not
			// thread-safe.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			fileName = fileName + "_" + sdf.format(date);
		}

		return fileName;
	}

	/**
	 * listMethod is checked before eventType. For example, "listOrg" with eventType "system" gives
	 * 4, not 3. A pair that matches nothing gives -1.
	 */
	private int analyzeLogType(String listMethod, String eventType) {
		int logType = -1;
		if("listOrg".equals(listMethod)) {
            logType = 4;
        } else if("listAuth".equals(listMethod)) {
            logType = 5;
        } else if ("oper".equals(eventType)) {
            logType = 0;
        } else if ("login".equals(eventType)) {
            logType = 1;
        } else if ("logout".equals(eventType)) {
            logType = 2;
        } else if ("system".equals(eventType)) {
            logType = 3;
        } else if ("notify".equals(eventType)) {
            logType = 6;
        }

        return logType;
    }

    /**
     * A user delete logs the operation, then marks the record with state 3 and removes its zip.
     * The row is updated, not removed.
     */
    public void delete(IBaseModel modelObj) throws Exception {
        UserOperHelper.logDelete(modelObj);
        delete(modelObj, 3);
    }
    
    /**
     * Sets the given state, deletes the zip at the path derived from the id, and then saves the
     * model through update.
     */
    public void delete(IBaseModel modelObj, int state) throws Exception {
        SysLogExport model = (SysLogExport) modelObj;
        if (log.isDebugEnabled()) {
            log.debug("日志导出删除 fdId=" + model.getFdId() + " fileName="
					+ model.getFdFileName() + " setState->" + state);
        }

        // 1 修改数据模型中的状态
        model.setFdState(state);

        // 2 删除导出的zip文件
        String zipFilePath = SysLogExportFileUtil
				.getZipFilePath(modelObj.getFdId());
		SysLogExportFileUtil.deleteFile(zipFilePath);

		super.update(modelObj);
	}

	/**
	 * Reads the whole zip into memory. A missing file and an IOException while reading both end in
	 * the FileNotFoundException below, and the IOException is printed and swallowed.
	 */
	@Override
    public byte[] download(String fdId) throws Exception {
		String path = SysLogExportFileUtil.getZipFilePath(fdId);
		File file = new File(path);
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
                return IOUtils
                        .toByteArray(fis);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

        throw new FileNotFoundException("未找到下载文件");
    }

    @Override
    public void updateExportState(String fdId, int state) throws Exception {
        // A missing record is skipped, but the failure clean-up below still runs for that id.
        SysLogExport model = (SysLogExport) findByPrimaryKey(fdId);
		if (model != null) {
			model.setFdState(state);
        }

        // 失败时
        if (state == 4) {
            // State 4 removes this id's Excel folder. The zip is not touched here.
            String excelFolder = SysLogExportFileUtil
					.getExcelFileFolder(fdId);
			// 删除生成excel文件
			SysLogExportFileUtil.deleteFile(excelFolder);
		}
	}

	/**
	 * Same as the two-argument form, but it also stores the exported row count on the record.
	 */
	@Override
    public void updateExportState(String fdId, int state, long num)
            throws Exception {
		SysLogExport model = (SysLogExport) findByPrimaryKey(fdId);
		if (model != null) {
			model.setFdState(state);
			model.setFdCount(num);
        }

        // 失败时
        if (state == 4) {
            String excelFolder = SysLogExportFileUtil
					.getExcelFileFolder(fdId);
			// 删除生成excel文件
			SysLogExportFileUtil.deleteFile(excelFolder);
		}
	}

	@Override
    public synchronized void updateClearExpireFile() {
        // The method is synchronized, so on one instance, the time check and the update of the
        // last-run time cannot interleave.
        long time = new Date().getTime();
		// With an interval of 3600000 ms, a call 30 minutes after the last run returns at once. A
		// call 61 minutes later runs and stores its own time first, so a run that fails also waits
		// an hour.
		if (time - AUTO_CLEAR_EXCEL_INTERNAL <= AUTO_CLEAR_EXCEL_LASTTIME) {
            // 没到执行的时间
            return;
		}
		AUTO_CLEAR_EXCEL_LASTTIME = time;
		log.info("开始清理日志导出过期文件");
		try {
			// 清理过期文件
			List<SysLogExport> list = findExpireDatas();
			if (log.isDebugEnabled()) {
				log.debug("日志导出待清理文件数量："
						+ (list == null ? 0 : list.size()));
			}
			if (list != null) {
				for (SysLogExport model : list) {
					// Records still in state 0 at expiry never finished, so they become 4.
					// Finished records in state 1 become 2.
					if(model.getFdState()==0){//正在执行中
						delete(model, 4);
					}else{
						delete(model, 2);
					}
				}
			}
			log.info("清理日志导出过期文件完成");
		} catch (Exception e) {
			log.error("清理日志导出过期文件时发生异常", e);
		}
	}

    /**
     * Matches records whose expiry is at or before now and whose state is 0 or 1. Records already
     * marked 2, 3 or 4 are therefore not picked again.
     */
    private List<SysLogExport> findExpireDatas() throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				"sysLogExport.fdDownloadExpire <= :date "
						+ "and (sysLogExport.fdState = :fdState1 or sysLogExport.fdState = :fdState2)");
		hqlInfo.setParameter("date", new Date());
		hqlInfo.setParameter("fdState1", 0);
		hqlInfo.setParameter("fdState2", 1);
		return findList(hqlInfo);
	}

}
