/*
 * Runs as a Callable that remaps the stored history data of a batch of records to one template and
 * returns how many records were remapped. For each id it loads the record through the table-move
 * service. It remaps the record only when the record exists, its extension file path contains the
 * template id or is a common-template path, and checkTemplate accepts the path. Each id is handled
 * in its own try block, so a failing record is logged and the rest of the batch still runs.
 */
package com.selnotix.kmss.sys.xform.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.service.ISysFormDbTableMoveService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateService;
import com.selnotix.kmss.sys.xform.service.SysFormFileMannager;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MoveHistoryDataTask implements Callable<Integer> {

	private static final Log logger = LogFactory
			.getLog(MoveHistoryDataTask.class);

	/**
	 * Ids of the records to process, each looked up under fdModelName.
	 */
	private List<String> fdIds;

	private String fdModelName;

	private String fdTemplateId;

	public MoveHistoryDataTask(List<String> fdIds, String fdModelName,
			String fdTemplateId) {
		this.fdIds = fdIds;
		this.fdModelName = fdModelName;
		this.fdTemplateId = fdTemplateId;
	}

	@Override
	public Integer call() throws Exception {
		ISysFormDbTableMoveService sysFormDbTableMoveService = (ISysFormDbTableMoveService) SpringBeanUtil
				.getBean("sysFormDbTableMoveService");
		int success = 0;
		int i = 0;
		for (String fdId : fdIds) {
			try {
				logger.warn("更新：" + fdId + "fdModelName:" + fdModelName);
				IExtendDataModel extendDataModel = (IExtendDataModel) sysFormDbTableMoveService
						.findByPrimaryKey(fdId, fdModelName, true);
				// A null path becomes an empty string, so the contains, common-template and
				// xform/common tests below do not fail on null.
				String extendFilePath = extendDataModel.getExtendFilePath() == null
						? ""
						: extendDataModel.getExtendFilePath();
				SysFormFileMannager mannager = SysFormFileMannager.getInstance();
				if (sysFormDbTableMoveService.isExist(fdId, fdModelName)
						&& (extendFilePath.contains(fdTemplateId)
								|| mannager.isCommonTemp(extendFilePath))
						&& checkTemplate(fdTemplateId, extendFilePath)) {
					sysFormDbTableMoveService.updateReMappingHistoryData(fdId,
							fdModelName);
					// Counts only records that passed every check and were remapped; skipped or
					// failed ids are not counted.
					success++;
				}
				logger.warn("更新：" + fdId + "fdModelName:" + fdModelName + "end");
			} catch (Exception e) {
				logger.error("move History Data error", e);
			}
		}
		return success;
	}

	/**
	 * Looks up the top-level template, where fdParentForm is null, for the given template id. It
	 * rejects the path only when the first such template has mode 2 and a common template set
	 * while the path lacks xform/common. When no template is found, the path is accepted.
	 */
	private boolean checkTemplate(String fdTemplateId, String fdFilePath)
			throws Exception {
		Boolean isTrue = true;
		HQLInfo info = new HQLInfo();
		String where = " sysFormTemplate.fdModelId=:fdModelId and sysFormTemplate.fdParentForm is null";
		info.setWhereBlock(where);
		info.setParameter("fdModelId", fdTemplateId);
		ISysFormTemplateService sysFormTemplateService = (ISysFormTemplateService) SpringBeanUtil
				.getBean("sysFormTemplateService");
		List<SysFormTemplate> tempList = sysFormTemplateService.findList(info);
		if (!ArrayUtil.isEmpty(tempList)) {
			SysFormTemplate temp = tempList.get(0);
			if (temp.getFdMode().intValue() == 2 && temp.getFdCommonTemplate() != null
					&& fdFilePath.indexOf("xform/common") <= -1) {
				isTrue = false;
				logger.warn("更新：" + fdTemplateId + "fdModelName:" + fdModelName
						+ " - " + "业务模板数据跟表单模式模式不对应");
			}
		}
		return isTrue;
	}
}
