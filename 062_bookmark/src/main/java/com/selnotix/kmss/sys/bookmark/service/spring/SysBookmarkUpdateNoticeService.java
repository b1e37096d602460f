/*
 * Notifies users whose bookmarked documents changed since the last stored run time. For every
 * module with a bookmark configuration it finds documents whose configured time field is later
 * than that time, looks for bookmarks on each document created before its update, and sends one
 * notice per bookmark to the bookmark's creator. The run time is kept in BookmarkNotifyConfig,
 * read at the start and overwritten with the current time at the end, so each call covers the
 * window since the previous successful save.
 */
package com.selnotix.kmss.sys.bookmark.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.bookmark.model.SysBookmarkMain;
import com.selnotix.kmss.sys.bookmark.notify.ISysBookmarkNotifyService;
import com.selnotix.kmss.sys.bookmark.service.ISysBookmarkMainService;
import com.selnotix.kmss.sys.bookmark.util.BookmarkNotifyConfig;
import com.selnotix.kmss.sys.config.design.SysCfgBookmark;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysBookmarkUpdateNoticeService {
	private Logger logger = LoggerFactory.getLogger(getClass());

	public static final int PER_SIZE = 5;
	private ISysBookmarkNotifyService sysBookmarkNotifyService = null;
	private ISysBookmarkMainService sysBookmarkMainService = null;

	public void setSysBookmarkNotifyService(
			ISysBookmarkNotifyService sysBookmarkNotifyService) {
		this.sysBookmarkNotifyService = sysBookmarkNotifyService;
	}

	public void setSysBookmarkMainService(
			ISysBookmarkMainService sysBookmarkMainService) {
		this.sysBookmarkMainService = sysBookmarkMainService;
	}

	/*
	 * 通知收藏被更新的文档的收藏者
	 */
	public void notifyCollector() {
		logger.debug("定时通知收藏更新给文档收藏者");
		try {
			BookmarkNotifyConfig ncf = new BookmarkNotifyConfig();
			String lastNotifyTime = ncf.getLastNotifyTime();
			// With no stored time, as on the first call, nothing is scanned or sent and only the
			// current time is saved as the starting point for later calls.
			if (lastNotifyTime != null) {
				List<SysBookmarkMain> toSendList = new ArrayList<SysBookmarkMain>();
				logger.debug("查询有bookmark扩展点的模块");
				Map<String, SysCfgBookmark> bookmarkCfgMap = SysConfigs
						.getInstance().getBookmarks();
				for (String key : bookmarkCfgMap.keySet()) {
					SysCfgBookmark cfg = bookmarkCfgMap.get(key);
					// 根据TimeField取出该业务模块在上次通知时间之后更新的文档列表
					if (cfg != null) {
						String timeField = cfg.getTimeField();
						SysDictModel sysDictModel = SysDataDict.getInstance()
								.getModel(cfg.getModelName());
						IBaseService baseService = (IBaseService) SpringBeanUtil
								.getBean(sysDictModel.getServiceBean());
						HQLInfo hqlInfo = new HQLInfo();
						// The constants ask for no authority check, so the query is not narrowed
						// by the permissions of the user running it.
						hqlInfo
								.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
										SysAuthConstant.AuthCheck.SYS_NONE);
						hqlInfo.setWhereBlock(timeField + "> :lastNotifyTime ");
						// Each row is an Object[] of document id and its time value, read back as
						// model[0] and model[1] below.
						hqlInfo.setSelectBlock("fdId," + timeField);
						hqlInfo.setParameter("lastNotifyTime", DateUtil
								.convertStringToDate(lastNotifyTime,
										"yyyy-MM-dd HH:mm:ss"));
						List<Object[]> models = baseService.findList(hqlInfo);
						logger.debug("当前模块" + cfg.getModelName() + "更新列表=>"
								+ models.size());
						for (Object[] model : models) {
							// 判断该文档是否在收藏中
							HQLInfo bookHqlInfo = new HQLInfo();
							// docCreateTime:收藏时间，早于文档更新时间则是收藏后更新的文档
							bookHqlInfo
									.setWhereBlock("fdModelName=:fdModelName and fdModelId = :fdModelId and docCreateTime<:docAlterTime ");
							bookHqlInfo.setParameter("fdModelName", cfg
									.getModelName());
							bookHqlInfo.setParameter("fdModelId", model[0]);
							bookHqlInfo.setParameter("docAlterTime", model[1]);
							// Bookmarks are matched by model name and document id; a bookmark made
							// at 09:00 on a document updated at 11:00 is included, one made at
							// 12:00 is not.
							List<SysBookmarkMain> tmpToSendList = sysBookmarkMainService
									.findList(bookHqlInfo);
							toSendList.addAll(tmpToSendList);
						}
					}
				}
				// 发送通知
				if (CollectionUtils.isEmpty(toSendList)) {
					logger.debug("收藏夹无更新");
					return;
				}
				logger.debug("待发送=>" + toSendList.size());
				ISysOrgElementService sysOrgElementService = (ISysOrgElementService) SpringBeanUtil
						.getBean("sysOrgElementService");
				// Each bookmark is sent separately with a one-element recipient list holding its
				// creator, so a user with bookmarks on several updated documents receives several
				// notices.
				for (SysBookmarkMain bookmark : toSendList) {
					List<SysOrgElement> orgList = new ArrayList<SysOrgElement>();
					SysOrgElement person = (SysOrgElement) sysOrgElementService
							.findByPrimaryKey(bookmark.getDocCreator()
									.getFdId(), null, true);
					orgList.add(person);
					sysBookmarkNotifyService.notifyCollector(bookmark, orgList);
				}
			}
			// 保存本次时间戳
			ncf.setLastNotifyTime(DateUtil.convertDateToString(new Date(),
					"yyyy-MM-dd HH:mm:ss"));
			ncf.save();
		} catch (Exception e) {
			logger.error("收藏更新通知失败", e);
			e.printStackTrace();
		}
	}
}
