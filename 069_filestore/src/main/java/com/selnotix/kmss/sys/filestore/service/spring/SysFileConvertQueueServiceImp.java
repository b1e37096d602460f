/*
 * Keeps conversion tasks unique per file and converter key. addQueue finds the first task matching
 * both and either returns it unchanged or, with reset, puts it back to waiting; if none exists it
 * creates a waiting task. The two PDF helpers call addQueue with key "toPDF", the configured PDF
 * converter type, dispenser "remote" and serverUrl as the converter parameter, and differ only in
 * reset. getUnassignedTask pages through the waiting tasks.
 */
package com.selnotix.kmss.sys.filestore.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.filestore.model.SysFileConvertQueue;
import com.selnotix.kmss.sys.filestore.service.ISysFileConvertQueueService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.Date;

/**
 * Conversion tasks: one task per file and converter key.
 */
public class SysFileConvertQueueServiceImp extends BaseServiceImp implements ISysFileConvertQueueService {

	public static final int PAGE_SIZE = 100;

	@Override
	public Page getUnassignedTask(int pageNo) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// A task is waiting when its status is 0 and its finish flag is unset or false. Results
		// come oldest first, 100 rows per page.
		hqlInfo.setWhereBlock("sysFileConvertQueue.fdConvertStatus = :status"
				+ " and (sysFileConvertQueue.fdIsFinish is null or sysFileConvertQueue.fdIsFinish = :finish)");
		hqlInfo.setParameter("status", Integer.valueOf(0));
		hqlInfo.setParameter("finish", Boolean.FALSE);
		hqlInfo.setOrderBy("sysFileConvertQueue.fdCreateTime asc");
		hqlInfo.setPageNo(pageNo);
		hqlInfo.setRowSize(PAGE_SIZE);
		return findPage(hqlInfo);
	}

	@Override
	public boolean isExist(String queueId) throws Exception {
		return StringUtil.isNotNull(queueId) && getBaseDao().isExist(getModelName(), queueId);
	}

	private String getPdfConverterType() {
		String type = ResourceUtil.getKmssConfigString("sys.att.convert.pdf.type");
		// An unset or empty setting falls back to "Aspose".
		return StringUtil.isNull(type) ? "Aspose" : type;
	}

	@Override
	public SysFileConvertQueue addQueueToPDF(String fileId, String fileName, String modelName, String modelId,
			String modelUrl, String attMainId, String serverUrl) throws Exception {
		return addQueue(fileId, fileName, modelName, modelId, modelUrl, attMainId, "toPDF", getPdfConverterType(),
				"remote", serverUrl, false);
	}

	@Override
	public SysFileConvertQueue addOrUpdateToPDFQueue(String fileId, String fileName, String modelName,
			String modelId, String modelUrl, String attMainId, String serverUrl) throws Exception {
		return addQueue(fileId, fileName, modelName, modelId, modelUrl, attMainId, "toPDF", getPdfConverterType(),
				"remote", serverUrl, true);
	}

	@Override
	public SysFileConvertQueue addQueue(String fileId, String fileName, String modelName, String modelId,
			String modelUrl, String attMainId, String converterKey, String converterType, String dispenser,
			String converterParam, boolean reset) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysFileConvertQueue.fdFileId = :fdFileId and sysFileConvertQueue.fdConverterKey = :key");
		hqlInfo.setParameter("fdFileId", fileId);
		hqlInfo.setParameter("key", converterKey);
		SysFileConvertQueue queue = (SysFileConvertQueue) findFirstOne(hqlInfo);
		if (queue != null) {
			// Reset applies whether or not the task was finished. The old name, model, converter
			// type and convert number are kept; only the attachment, status, finish flag, status
			// time and parameter change.
			if (reset) {
				queue.setFdAttMainId(attMainId);
				queue.setFdConvertStatus(0);
				queue.setFdIsFinish(false);
				queue.setFdStatusTime(new Date());
				queue.setFdConverterParam(converterParam);
				update(queue);
			}
			return queue;
		}
		queue = new SysFileConvertQueue();
		queue.setFdFileId(fileId);
		queue.setFdFileName(fileName);
		// The extension is the lower-cased text after the last dot: "Report.DOCX" gives "docx",
		// "a.tar.gz" gives "gz", and a name without a dot, or a null name, gives "".
		queue.setFdFileExtName(fileName != null && fileName.lastIndexOf('.') >= 0
				? fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase() : "");
		queue.setFdModelName(modelName);
		queue.setFdAttModelId(modelId);
		queue.setFdModelUrl(modelUrl);
		queue.setFdAttMainId(attMainId);
		queue.setFdConverterKey(converterKey);
		queue.setFdConverterType(converterType);
		queue.setFdDispenser(dispenser);
		queue.setFdConverterParam(converterParam);
		queue.setFdConvertStatus(0);
		// A new task starts with convert number 0, status 0 and not finished, which is exactly
		// what getUnassignedTask selects.
		queue.setFdConvertNumber(0);
		queue.setFdIsFinish(false);
		queue.setFdCreateTime(new Date());
		queue.setFdStatusTime(new Date());
		add(queue);
		return queue;
	}
}
