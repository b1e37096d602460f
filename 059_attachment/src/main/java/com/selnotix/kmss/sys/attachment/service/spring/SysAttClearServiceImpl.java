/*
 * Runs scheduled cleanup jobs for attachment records and their stored files. moveHisAttachments
 * copies a batch of history-version attachment main records into a backup table with a due time
 * and deletes them from the main table. It then moves the physical file, its _convert directory
 * and its _bak file for each due backup row to a separate destination root, recording the outcome
 * in a status field. The deletion jobs remove temporary or auto-saved attachments and share
 * hasMoreAttMain, so a file still referenced by another main record is kept and only the record is
 * removed. The job context given to moveHisAttachments is stored in a field that move reads for
 * logging, so move relies on that call having set it.
 */
package com.selnotix.kmss.sys.attachment.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsCenterUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsoaassistUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.model.SysAttMainBak;
import com.selnotix.kmss.sys.attachment.model.SysAttMainHistoryConfig;
import com.selnotix.kmss.sys.attachment.plugin.HistoryVersionPlugin;
import com.selnotix.kmss.sys.attachment.plugin.HistoryVersionPluginData;
import com.selnotix.kmss.sys.attachment.plugin.wpsAddons.util.SysAttachmentWpsAddonsLockUtils;
import com.selnotix.kmss.sys.attachment.service.ISysAttClearService;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainBakService;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.attachment.util.SysAttConfigUtil;
import com.selnotix.kmss.sys.cache.CacheConfig;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.filestore.location.interfaces.ISysFileLocationProxyService;
import com.selnotix.kmss.sys.filestore.location.util.SysFileLocationUtil;
import com.selnotix.kmss.sys.filestore.model.SysAttCatalog;
import com.selnotix.kmss.sys.filestore.model.SysAttFile;
import com.selnotix.kmss.sys.filestore.model.SysAttFileBak;
import com.selnotix.kmss.sys.filestore.service.ISysAttFileBakService;
import com.selnotix.kmss.sys.filestore.service.ISysAttUploadService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;
import com.sunbor.web.tag.Page;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.transaction.TransactionStatus;

/**
 * 附件清理服务
 */
public class SysAttClearServiceImpl implements ISysAttClearService {
	protected static final Logger logger = LoggerFactory.getLogger(SysAttClearServiceImpl.class);
	/**
	 * Threshold of 60 * 1000 = 60000 ms (one minute) that doDel uses to decide whether two uploads
	 * by the same user are close enough for the older one to be deleted.
	 */
	public static final long gap = 60 * 1000;
	/**
	 * Service fields filled by the setters below; the job methods call them directly, so all four
	 * must be injected before any job runs.
	 */
	private ISysAttMainCoreInnerService sysAttMainService;
	private ISysAttMainBakService sysAttMainBakService;
	private ISysAttFileBakService sysAttFileBakService;
	protected ISysAttUploadService sysAttUploadService;

	public void setSysAttMainService(
			ISysAttMainCoreInnerService sysAttMainService) {
		this.sysAttMainService = sysAttMainService;
	}

	public void setSysAttMainBakService(ISysAttMainBakService sysAttMainBakService) {
		this.sysAttMainBakService = sysAttMainBakService;
	}

	public void setSysAttFileBakService(ISysAttFileBakService sysAttFileBakService) {
		this.sysAttFileBakService = sysAttFileBakService;
	}

	public void setSysAttUploadService(ISysAttUploadService sysAttUploadService) {
		this.sysAttUploadService = sysAttUploadService;
	}


	/**
	 * Resolves and creates the destination root for moved history files; moveHisAttachments calls
	 * it once as a validity check before touching data, and move calls it again for each file.
	 */
	public String getDestRoot() throws Exception {
		String destRoot = null;

		SysAttMainHistoryConfig config = new SysAttMainHistoryConfig();
		String rootType = config.getRootType();

		if("0".equals(rootType)) {
			// Root type "0" builds the path under the resource path; for example, a resource path
			// "D:\res\" becomes "D:/res/temphistoryatt". The regex "\\\\" matches one backslash,
			// so every backslash becomes a forward slash.
			destRoot = ResourceUtil.getKmssConfigString("kmss.resource.path").replaceAll("\\\\", "/");

			if(!destRoot.endsWith("/")){
				destRoot += "/";
			}
			destRoot += "temphistoryatt";
		} else {
			// Any other root type uses the configured path, normalised to forward slashes and with
			// one trailing slash removed, so it compares cleanly with its canonical form below.
			destRoot = config.getRootPath().replaceAll("\\\\", "/");

			if(destRoot.endsWith("/")){
				destRoot = destRoot.substring(0,destRoot.length() - 1);
			}

			File temp = new File(destRoot);
			try {
				// The configured path must already be absolute and canonical: "D:\his\" normalises
				// to "D:/his" and matches, but a relative "his" resolves to the working directory
				// and throws.
				String path = temp.getCanonicalPath().replaceAll("\\\\", "/");

				if(!StringUtils.equals(path, destRoot)) {
					throw new RuntimeException(config.getRootPath() + " 不是有效的绝对路径，识别为 " + path);
				}
			} catch (IOException e) {
				throw new RuntimeException(config.getRootPath() + " 不是有效的绝对路径");
			}
		}

		File dir = new File(destRoot);

		// Creates the directory when it is missing; a failed mkdirs is reported as an exception,
		// which moveHisAttachments turns into an abort message.
		if(!dir.exists() && !dir.mkdirs()) {
			throw new RuntimeException(destRoot + " 不是正常路径或没有读写权限");
		}

		return destRoot;
	}

	/**
	 * Set by moveHisAttachments and read by move for its log messages, so it always holds the
	 * context of the latest moveHisAttachments call on this instance.
	 */
	private SysQuartzJobContext context;

	/**
	 * 移出附件历史版本到本地目录
	 * 1.关闭的，不做处理
	 * 2.文件存储不是本地的，不受理
	 * 3.查询没有版本管理的附件（新加模块支持在插件中标记支持历史版本附件功能）
	 * 4.文件兼容，原文件、转换文件、历史版本文件
	 */
	@Override
	public void moveHisAttachments(SysQuartzJobContext context) {
		// Storing the context first is required because move logs through this field rather than
		// through a parameter.
		this.context = context;
		context.logMessage("定时移出附件历史版本开始");

		long start = System.currentTimeMillis();


		try {

			SysAttMainHistoryConfig config = new SysAttMainHistoryConfig();
			if(!"true".equals(config.getAttClearEnable())){
                context.logMessage("定时移出附件历史版本中止，未开启开关");
                return;
            }

            // Only the "server" storage key proceeds, because move works on local java.io.File
            // paths under the catalog or resource root.
            String key = SysFileLocationUtil.getKey(null);

            if(!"server".equals(key)){
                context.logMessage("定时移出附件历史版本中止，附件存储类型是云存储");
                return;
            }

			try {
				// Validates the destination root before any record is backed up, so a bad root
				// never leaves rows marked pending with no place to move them.
				getDestRoot();
			} catch (Exception e1) {
				context.logMessage("定时移出附件历史版本中止，" + e1.getMessage());
				return;
			}
			//移动多少天前
			Integer days = Integer.valueOf(config.getAttKeepDays());
			// Builds the due time as midnight today plus attKeepDays; with "30", a row backed up
			// today becomes due at midnight 30 days ahead. A non-numeric value throws and is
			// logged by the outer catch.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.add(Calendar.DAY_OF_YEAR, days);
			Date movingTime = calendar.getTime();
			//每次处理的条数
			Integer count = Integer.valueOf(config.getAttClearCount());


            // count, taken from attClearCount, caps how many main records getToMove2 fetches per
            // run, but it does not cap the move phase.
            long s = 0;
			
			//没有启用历史版本管理
			List<SysAttMain> toDelList2 = new ArrayList<>();
			List<SysAttMain> toMoveList2 = new ArrayList<>();
			s = System.currentTimeMillis();
			// Fills both lists with the same page of records; only the first list is used
			// afterwards.
			getToMove2(count, toDelList2, toMoveList2);
			context.logMessage("查询没有启用版本管理的附件，cost = " + (System.currentTimeMillis() - s));
			s = System.currentTimeMillis();
			// Each selected main record is copied into the backup table with status left for the
			// query to find, and then removed from the main table.
			addBak(toDelList2, movingTime);
			context.logMessage("待移出的主文档备份到bak表，size="+toDelList2.size()+"，cost = " + (System.currentTimeMillis() - s));

			//移动
			s = System.currentTimeMillis();
			// Picks up every pending backup row whose due time has passed, including rows backed
			// up by earlier runs, not only the ones added just now.
			List<SysAttMainBak> sysAttMainBaks = selectBakToMoving();
			if(CollectionUtils.isEmpty(sysAttMainBaks)){
				// Replaces a null result with an empty list so the size in the log message below
				// can be read safely.
				sysAttMainBaks = Collections.EMPTY_LIST;
			}

			context.logMessage("查询bak表当前可以移出的主文档记录，size="+sysAttMainBaks.size()+"，cost = " + (System.currentTimeMillis() - s));

			if(!CollectionUtils.isEmpty(sysAttMainBaks)){
				s = System.currentTimeMillis();
				// move can throw, and an exception ends this loop; rows not yet processed keep
				// status 0 and are selected again by the next run.
				for (SysAttMainBak bak : sysAttMainBaks) {
					move(bak);
				}
				context.logMessage("移动处理完成，cost = " + (System.currentTimeMillis() - s));
			}

		} catch (Exception e) {
			context.logError("定时移出附件历史版本执行异常", e);
		}

			// Logged after both success and a caught exception, but not after the early returns
			// above, which log their own message.
			context.logMessage("定时移出附件历史版本结束，cost = " + (System.currentTimeMillis() - start));
	}


	/**
	 * Archives each record by adding a backup copy that carries movingTime and then deleting the
	 * main row; the copy is written first, so the record's data is in the backup table before the
	 * main row is removed.
	 */
	private void addBak(List<SysAttMain> list, Date movingTime) throws Exception {
		if(CollectionUtils.isEmpty(list)){
			return;
		}
		for (SysAttMain attMain : list) {
			SysAttMainBak bak = new SysAttMainBak();
			// Copies the matching bean properties from the main record into the backup, so the
			// backup keeps the same identifiers and the file id that move later looks up.
			BeanUtils.copyProperties(attMain, bak);
			bak.setFdMovingTime(movingTime);
			sysAttMainBakService.getBaseDao().add(bak);
			sysAttMainService.getSysAttMainDao().delete(attMain);
		}
	}

	/**
	 * Selects backup rows still at status 0 whose due time is earlier than now, oldest created
	 * first, with no row limit.
	 */
	private List<SysAttMainBak> selectBakToMoving() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();

		String where = " fdMovingStatus=:fdMovingStatus and fdMovingTime<:fdMovingTime";
		hqlInfo.setWhereBlock(where);
		hqlInfo.setParameter("fdMovingStatus", 0);
		hqlInfo.setParameter("fdMovingTime", new Date());
		//不需要做权限控制
		hqlInfo.setAuthCheckType("SYS_NONE");
		//按照创建时间正排
		hqlInfo.setOrderBy("docCreateTime");

		// Rows that move sets to 1, 2 or 3 no longer match status 0, so each backup row is
		// processed at most once.
		return sysAttMainBakService.getBaseDao().findList(hqlInfo);
	}

	/**
	 * Returns the directory that stored file paths are relative to: the catalog path when a
	 * catalog is given, otherwise the resource path, with backslashes normalised.
	 */
	private String getRoot(SysAttCatalog sysAttCatalog){
		String root = ResourceUtil.getKmssConfigString("kmss.resource.path").replaceAll("\\\\", "/");
		if(sysAttCatalog != null){

			root = sysAttCatalog.getFdPath().replaceAll("\\\\", "/");
		}
		// Drops one trailing slash before move appends the stored relative file path to this root.
		if(root.endsWith("/")){
			root = root.substring(0,root.length() - 1);
		}
		return root;
	}

	/**
	 * Moves one backed-up attachment's files and updates its status. Status 2 means the file
	 * record is missing, 3 means the physical file is missing, and 1 means success; only the
	 * success path also backs up and deletes the file record.
	 */
	private void move(SysAttMainBak bak) throws Exception {

		SysAttFile attFile = sysAttUploadService.getFileById(bak.getFdFileId());

		if(attFile == null){
			//标记为出错
			bak.setFdMovingStatus(2);
			sysAttMainBakService.getBaseDao().update(bak);
			context.logMessage("fdId = " + bak.getFdId() + " 关联的文件在att_file表不存在");
			return;
		}
        // Source root comes from the file's own catalog when it has one, so files in different
        // catalogs resolve to their own directories.
        String root = getRoot(attFile.getFdCata());
        String filePath = root + attFile.getFdFilePath();

        File file = new File(filePath);
        if(!file.exists()){
            //标记为物理文件不存在
            bak.setFdMovingStatus(3);
            sysAttMainBakService.getBaseDao().update(bak);
            context.logMessage("fdId = " + bak.getFdId() + " 的物理文件 " + filePath + " 不存在");
            return;
        }

		//相对路径相同
		//原文件转移
		String destRoot = getDestRoot();
		// The destination reuses the same relative path under the new root, keeping the stored
		// directory layout intact.
		String destPath = destRoot + attFile.getFdFilePath();

		File destFile = new File(destPath);
		//如果存在就删除
		if(destFile.exists()){
			// An existing target is deleted first because commons-io FileUtils.moveFile refuses to
			// overwrite an existing destination.
			destFile.delete();
		}
        FileUtils.moveFile(file, destFile);

        //转换目录
		String parentPath =  file.getParentFile().getCanonicalPath();
        File convert = new File(parentPath, bak.getFdFileId() + "_convert");
		if(convert.exists()){
			File destConvert = new File(destFile.getParentFile().getCanonicalPath(), bak.getFdFileId() + "_convert");
			//不存在创建
			if(!destConvert.exists()){
				destConvert.mkdirs();
			}
			//转换目录移动
            FileUtils.copyDirectory(convert, destConvert);
            FileUtils.deleteQuietly(convert);
		}
        //历史目录
        File bakFile = new File(parentPath, bak.getFdFileId() + "_bak");
		if(bakFile.exists()){
			File destBak = new File(destFile.getParentFile().getCanonicalPath(), bak.getFdFileId() + "_bak");
			//存在删除
			if(destBak.exists()){
			    destBak.delete();
			}
            FileUtils.moveFile(bakFile, destBak);
		}
        //标记处理成功
        bak.setFdMovingStatus(Integer.valueOf(1));
        sysAttMainBakService.getBaseDao().update(bak);
        //备份att_file表中的信息
        SysAttFileBak fileBak = new SysAttFileBak();
        BeanUtils.copyProperties(attFile, fileBak);
        sysAttFileBakService.getBaseDao().add(fileBak);
        //删除att_file
        sysAttUploadService.deleteRecord(attFile.getFdId());
	}

	/**
	 * Collects the first count main records that have no model id, oldest first, into list; any of
	 * them whose file id is not used by a record with a model id is also added to toMoveList.
	 */
	private void getToMove1(Integer count, List<SysAttMain> list, List<SysAttMain> toMoveList) throws Exception {
		//查询表单附件 = 没有fdModelId的
		String whereBlock = " fdModelId is null ";

		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setPageNo(1);//第一页
		hqlInfo.setRowSize(count);
		//不需要做权限控制
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
		hqlInfo.setWhereBlock(whereBlock);
		//按照创建时间正排
		hqlInfo.setOrderBy("docCreateTime asc");

		// Page 1 with count rows gives at most count candidates for each call.
		Page page = sysAttMainService.findPage(hqlInfo);

		list.addAll(page.getList());

		//如果没有模块使用，则可以删除
		for (SysAttMain att : list) {

			// Counts other main records that are bound to a model and share this file id; zero
			// means no module still references the file.
			String where = " fdModelId is not null and fdFileId = :fdFileId";

			HQLInfo hql = new HQLInfo();
			hql.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
			hql.setGetCount(true);
			hql.setWhereBlock(where);
			hql.setParameter("fdFileId", att.getFdFileId());

			Page p = sysAttMainService.findPage(hql);

			// Only records whose file has no model-bound reference are marked as movable.
			if(p.getTotalrows() < 1){
				toMoveList.add(att);
			}

		}
	}

	/**
	 * Selects up to count history-version attachment records that have a model id, excluding the
	 * models registered as history-enabled when the history feature is switched on, and adds that
	 * page to both lists.
	 */
	private void getToMove2(Integer count, List<SysAttMain> list, List<SysAttMain> toMoveList) throws Exception {

        List<String> exModels = new ArrayList<>();
        int len = 0;

        // Exclusion applies only when attHistoryEnable is "true" and the plugin returns modules;
        // otherwise every model's history attachments qualify.
        if("true".equals(SysAttMainHistoryConfig.newInstance().getAttHistoryEnable())) {
            Map<String, HistoryVersionPluginData> enabledModules = HistoryVersionPlugin.getEnabledModules();
            if(enabledModules != null) {
                for (String m : enabledModules.keySet()) {
                    exModels.add(m);
                }
                len = exModels.size();
            }
        }

		StringBuilder sb = new StringBuilder();
		// The fixed key limits the query to history-version attachments; records without a model
		// id are left out.
		sb.append(" fdKey='historyVersionAttachment' and fdModelId is not null ");

		if(CollectionUtils.isNotEmpty(exModels)){
			sb.append(" and fdModelName not in (");
			for(String model : exModels){
				sb.append("'").append(model).append("'");
				// len counts down so a comma follows every name except the last: for modules A, B
				// and C the clause becomes " and fdModelName not in ('A','B','C')".
				--len;
				if(len !=0){
					sb.append(",");
				}
			}
			sb.append(")");
		}

		HQLInfo hqlInfo = new HQLInfo();
		// Only the row size is set, so findPage returns a single page of at most count records in
		// creation order.
		hqlInfo.setRowSize(count);
		//不需要做权限控制

		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
		hqlInfo.setWhereBlock(sb.toString());
		//按照创建时间正排
		hqlInfo.setOrderBy("docCreateTime");

		Page page = sysAttMainService.findPage(hqlInfo);

		// Both lists get the same records; the caller backs up and deletes all of them.
		list.addAll(page.getList());
		toMoveList.addAll(page.getList());
	}

	@Override
	public void delHisAttachments(){
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
	}

	/**
	 * Deletes temporary attachment records with key WPSCenterSelfAttachment, together with their
	 * stored files when no other record shares the file. All work runs in one new transaction,
	 * which is committed at the end or rolled back on an uncaught exception.
	 */
	public void delWpsCenterHisAttachments(SysQuartzJobContext context) {
		TransactionStatus status = null;
		try {
			//如果WPS未启用则不执行
			if(!SysAttWpsCenterUtil.isEnable() && !SysAttConfigUtil.isWpsCenterV6Enabled()){
				return;
			}
			// Opened after the enable check, so the early return leaves no transaction open.
			status = TransactionUtils.beginNewTransaction();
			HQLInfo hqlInfo = new HQLInfo();

			hqlInfo.setRowSize(500);
			//不需要做权限控制
			hqlInfo.setAuthCheckType("SYS_NONE");
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.NO);
			hqlInfo.setWhereBlock("sysAttMain.fdKey = :fdKey");
			hqlInfo.setParameter("fdKey", "WPSCenterSelfAttachment");

			Page page = sysAttMainService.findPage(hqlInfo);
			List<SysAttMain> attList = new ArrayList<>(page.getList());
			// getTotal is used as the number of pages. Pages 2 onward are read with the same
			// query before anything is deleted so their offsets stay valid.
			for (int o = 2; o <= page.getTotal(); o++) {
				hqlInfo.setPageNo(o);
				attList.addAll(sysAttMainService.findPage(hqlInfo).getList());
			}
			// Records without a file id are skipped entirely and are not deleted.
			for (SysAttMain att : attList) {
				if (StringUtil.isNotNull(att.getFdFileId())) {
					// A file still referenced by another main record stays in place; only this
					// record is deleted.
					if (hasMoreAttMain(att)) {
						try {
							sysAttMainService.delete(att.getFdId());
						} catch (Exception e) {
							logger.error("删除记录失败：" + att.getFdId(), e);
						}
						continue;
					}
					SysAttFile attFile = sysAttUploadService
							.getFileById(att.getFdFileId());
					if (attFile != null) {
						// Becomes false if deleting either the file or its _convert directory
						// fails, so the records are kept and a later run will find them again.
						Boolean delData = true;
						ISysFileLocationProxyService sysFileLocationService = SysFileLocationUtil
								.getProxyService(attFile.getFdAttLocation());
						try {
							sysFileLocationService
								.deleteFile(attFile.getFdFilePath());
						} catch (Exception e) {
							logger.error("删除文件失败：" + att.getFdFileId(), e);
							delData = false;
						}
						try {
							sysFileLocationService
								.deleteDirectory(
										attFile.getFdFilePath() + "_convert");
						} catch (Exception e) {
							logger.error("删除转换目录失败："
									+ att.getFdFileId() + "_convert", e);
							delData = false;
						}
						// Records are removed only after the storage cleanup succeeded; the file
						// record is removed before the main record.
						if (delData) {
							try {
								sysAttUploadService
									.deleteRecord(att.getFdFileId());
								sysAttMainService.delete(att.getFdId());
							} catch (Exception e) {
								logger.error("删除记录失败："
										+ att.getFdFileId() + " - " + att.getFdId(), e);
							}
						}
					}
				}
			}

			// Per-record failures are only logged, so the commit covers every deletion that did
			// succeed.
			TransactionUtils.commit(status);
		} catch (Exception e) {
			logger.error("delWpsCenterHisAttachments异常: ", e);
			// status is null when the exception occurs before the transaction begins, so rollback
			// is only attempted on a transaction that exists.
			if (status != null) {
				TransactionUtils.rollback(status);
			}
		}
	}
	
	/**
     * 清理WPS中台自动保存产生的附件
     */
    public void delWpsCenterAutoSaveFiles() {

    	// Opens the same cache used by SysAttMainCoreInnerServiceImp, with cache type 3, to read
    	// the auto-save marks written there.
    	CacheConfig config = CacheConfig.get(SysAttMainCoreInnerServiceImp.class);

		KmssCache cache = new KmssCache(SysAttMainCoreInnerServiceImp.class, config.setCacheType(3));
    	// Nothing has been marked when the cache entry is absent, and the method then returns
    	// without any queries.
    	Object m = cache.get("wpsCenterSaveMark");

    	if(m == null){
    		return;
    	}

    	// The mark maps a model id to its model name; each entry names one document whose
    	// auto-saved attachments are to be thinned out.
    	ConcurrentHashMap<String, String> map = (ConcurrentHashMap<String, String>)m;

    	Set<Map.Entry<String, String>> set = map.entrySet();
    	Iterator<Map.Entry<String, String>> it = set.iterator();

    	while (it.hasNext()) {
    		Map.Entry<String, String> en = it.next();
    		HQLInfo hqlInfo = new HQLInfo();
			//不需要做权限控制
			hqlInfo.setAuthCheckType("SYS_NONE");
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.NO);

			// The listed keys are excluded so that the document's own editing, final, revision and
			// similar attachments are never passed to doDel; newest uploads come first.
			String whereBlock = "fdModelId=:fdModelId and fdModelName=:fdModelName and fdKey not in ('editonline','clearAtt','finalAtt','modifyAtt','originalAtt','redheadAtt','revisionAtt','revisionNodeAtt')";
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setParameter("fdModelId", en.getKey());
			hqlInfo.setParameter("fdModelName", en.getValue());
			hqlInfo.setOrderBy("fdUploadTime desc");
			try {
				List<SysAttMain> list = sysAttMainService.findList(hqlInfo);
				// An error for one document is logged and the loop continues with the next entry.
				doDel(list);
			} catch (Exception e) {
				logger.error("doDel异常: ", e);
			}
    	}

    	// Removes the processed entries from the shared mark under a cache-based lock; it retries
    	// every 50 ms until the lock key is found absent.
    	boolean stop = false;

    	//从缓存标记中移除已处理的记录
		while (!stop)
		{

			//拿到锁后处理，否则等待后重试
			Object o = cache.get("wpsCenterSaveMarkLock");

			if(o == null){
                // Claims the lock by writing its key; the finally block below always removes it,
                // including on the early return.
                cache.put("wpsCenterSaveMarkLock", "wpsCenterSaveMarkLock");

				try
				{
					// Re-reads the mark because other code may have added entries while the
					// deletions ran; only keys processed in this run are removed, so newly added
					// marks survive.
					Object newm = cache.get("wpsCenterSaveMark");

					if(newm == null){
	                    return;
					}

					ConcurrentHashMap<String, String> newmap = (ConcurrentHashMap<String, String>)newm;
					// Iterates the earlier snapshot map, so the keys removed are exactly those
					// whose attachments were handled above.
					Iterator<String> keys = map.keySet().iterator();
					while(keys.hasNext()){
						newmap.remove(keys.next());
					}
					cache.put("wpsCenterSaveMark", newmap);
				}finally {
				    // Releases the lock and ends the loop; the loop still sleeps once more before
				    // it checks stop.
				    cache.remove("wpsCenterSaveMarkLock");
				    stop = true;
				}
			}

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {

            }
		}
    }
    
    /**
     * Thins out auto-saved attachments for each uploader. Groups with fewer than three records are
     * left alone; otherwise the newest record and the second-oldest are kept, the oldest is
     * deleted, and each middle record uploaded less than one minute before its newer neighbour is
     * deleted.
     */
    private void doDel(List<SysAttMain> list){
    	
    	if(CollectionUtils.isEmpty(list)){
    		return;
    	}
    	
    	// Groups the records by uploader id, so each user's saves are thinned separately.
    	Map<String, List<SysAttMain>> map = new HashMap<>();
    	for(SysAttMain attMain : list){
    		List<SysAttMain> data = map.get(attMain.getFdUploaderId());
    		if(data == null){
    			data = new ArrayList<>();
    			map.put(attMain.getFdUploaderId(), data);
    		}
    		data.add(attMain);
    	}
    	
    	Iterator<Map.Entry<String, List<SysAttMain>>> it = map.entrySet().iterator();
    	while(it.hasNext()){
    		Map.Entry<String, List<SysAttMain>> en = it.next();
    		List<SysAttMain> li = en.getValue();
    		if(CollectionUtils.isEmpty(li)){
    			continue;
    		}
    		if(li.size() < 3){
    			continue;
    		}
    		// Sorts newest first; the sign of the long difference is mapped to -1, 1 or 0, which
    		// avoids the overflow an int cast of the difference could cause.
    		Collections.sort(li, new Comparator<SysAttMain>(){
				@Override
				public int compare(SysAttMain first, SysAttMain second) {
					long c = first.getFdUploadTime().getTime() - second.getFdUploadTime().getTime();
					if(c > 0){
						return -1;
					}
					if(c < 0){
						return 1;
					}
					return 0;
				}});
    		// With exactly three records no middle record gets compared, so only the oldest at the
    		// last index is deleted.
    		int len = li.size() - 2;
    		if(len == 1){
    			delete(li.get(li.size() - 1));
    			continue;
    		}
    		
    		// Compares each record with its newer neighbour; delete does not remove entries from
    		// li, so the indexes stay valid. Example with five times 10:05:00, 10:04:30, 10:02:00,
    		// 10:01:50 and 09:00: i=2 has a 150 s gap and is kept, i=1 has 30 s and is deleted,
    		// 10:01:50 is kept, and 09:00 is deleted below.
    		for(int i=li.size() - 3; i>0; i--){
    			SysAttMain m1 = li.get(i);
    			SysAttMain m2 = li.get(i - 1);
    			long t1 = m1.getFdUploadTime().getTime();
    			long t2 = m2.getFdUploadTime().getTime();
    			if((t2 - t1) < gap)
    			delete(m1);
    		}
    		
    		// The oldest upload in the group is always deleted.
    		delete(li.get(li.size() - 1));
    	}
    }
    
    /**
     * Deletes one attachment and, when no other record shares its file, the stored file, its
     * _convert directory and its file record. All exceptions are caught and logged, so doDel's
     * loop always continues.
     */
    private void delete(SysAttMain att){
    	
    	try {
			// Online-editing records are never deleted here, even though the query in
			// delWpsCenterAutoSaveFiles already excludes that key.
			if("editonline".equals(att.getFdKey().trim())){
				return;
			}

			if (!StringUtil.isNotNull(att.getFdFileId())) {
				return;
			}

			// A file shared with another record is kept, and only this main record is deleted.
			if (hasMoreAttMain(att)) {
				try {
					sysAttMainService.delete(att.getFdId());
				}catch (Exception e) {
					logger.error("删除记录失败：" + att.getFdId(), e);
				}
				return;
			}

			if (StringUtil.isNotNull(att.getFdFileId())) {
				SysAttFile attFile = sysAttUploadService
						.getFileById(att.getFdFileId());
				if (attFile != null) {
					// Same rule as the scheduled jobs: the records are removed only when both
					// storage deletions succeed.
					Boolean delData = true;
					ISysFileLocationProxyService sysFileLocationService = SysFileLocationUtil
							.getProxyService(attFile.getFdAttLocation());
					try {
						sysFileLocationService.deleteFile(attFile.getFdFilePath());
					} catch (Exception e) {
						logger.error("删除文件失败：" + att.getFdFileId(), e);
						delData = false;
					}
					try {
						sysFileLocationService.deleteDirectory(attFile.getFdFilePath() + "_convert");
					} catch (Exception e) {
						logger.error("删除转换目录失败：" + att.getFdFileId() + "_convert", e);
						delData = false;
					}
					if (delData) {
						try {
							sysAttUploadService.deleteRecord(att.getFdFileId());
							sysAttMainService.delete(att.getFdId());
						} catch (Exception e) {
							logger.error("删除记录失败：" + att.getFdFileId() + " - " + att.getFdId(), e);
						}
					}
                }
            }
		} catch (Exception e) {
			logger.error("delete执行异常，", e);
		}
    }

	/**
	 * Returns true when any main record other than this one points at the same file id, which is
	 * what the deletion paths use to decide whether the stored file can be removed.
	 */
	private boolean hasMoreAttMain(SysAttMain att) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// 不需要做权限控制
		hqlInfo.setAuthCheckType("SYS_NONE");
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
				SysAuthConstant.AreaCheck.NO);
		hqlInfo.setWhereBlock(
				"sysAttMain.fdId != :fdId and sysAttMain.fdFileId = :fdFileId");
		hqlInfo.setParameter("fdId", att.getFdId());
		hqlInfo.setParameter("fdFileId", att.getFdFileId());
		List<SysAttMain> attList = sysAttMainService.findList(hqlInfo);
		if (attList.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Deletes temporary attachment records with key tmpWpsOaassist that have empty model id and
	 * model name, in pages of 100, using the same shared-file check and storage-then-records
	 * deletion order as delWpsCenterHisAttachments.
	 */
	public void delWPSOAassistEmbedHisAttachments(SysQuartzJobContext context) {
		TransactionStatus status = null;
		try {
			//如果WPS未启用则不执行
			if(!SysAttWpsoaassistUtil.isWPSOAassistEmbed()){
				return;
			}
			status = TransactionUtils.beginNewTransaction();
			HQLInfo hqlInfo = new HQLInfo();

			hqlInfo.setRowSize(100);
			//不需要做权限控制
			hqlInfo.setAuthCheckType("SYS_NONE");
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.NO);
			// Matches empty strings rather than nulls, so records whose model fields are null are
			// not selected.
			hqlInfo.setWhereBlock("sysAttMain.fdKey = :fdKey and sysAttMain.fdModelId ='' and sysAttMain.fdModelName = '' ");
			hqlInfo.setParameter("fdKey", "tmpWpsOaassist");

			Page page = sysAttMainService.findPage(hqlInfo);
			List<SysAttMain> attList = new ArrayList<>(page.getList());
			// getTotal is used as the number of pages. Pages 2 onward are read with the same
			// query before anything is deleted so their offsets stay valid.
			for (int o = 2; o <= page.getTotal(); o++) {
				hqlInfo.setPageNo(o);
				attList.addAll(sysAttMainService.findPage(hqlInfo).getList());
			}
			for (SysAttMain att : attList) {
				if (StringUtil.isNotNull(att.getFdFileId())) {
					if (hasMoreAttMain(att)) {
						try {
							sysAttMainService.delete(att.getFdId());
						} catch (Exception e) {
							logger.error("删除记录失败：" + att.getFdId(), e);
						}
						continue;
					}
					SysAttFile attFile = sysAttUploadService
							.getFileById(att.getFdFileId());
					if (attFile != null) {
						Boolean delData = true;
						ISysFileLocationProxyService sysFileLocationService = SysFileLocationUtil
								.getProxyService(attFile.getFdAttLocation());
						try {
							sysFileLocationService
									.deleteFile(attFile.getFdFilePath());
						} catch (Exception e) {
							logger.error("删除文件失败：" + att.getFdFileId(), e);
							delData = false;
						}
						try {
							sysFileLocationService
									.deleteDirectory(
											attFile.getFdFilePath() + "_convert");
						} catch (Exception e) {
							logger.error("删除转换目录失败："
									+ att.getFdFileId() + "_convert", e);
							delData = false;
						}
						if (delData) {
							try {
								sysAttUploadService
										.deleteRecord(att.getFdFileId());
								sysAttMainService.delete(att.getFdId());
							} catch (Exception e) {
								logger.error("删除记录失败："
										+ att.getFdFileId() + " - " + att.getFdId(), e);
							}
						}
					}
				}
			}

			// Failures on single records are only logged, so the commit keeps every deletion that
			// succeeded; an uncaught exception rolls back the whole run.
			TransactionUtils.commit(status);
		} catch (Exception e) {
			logger.error("delWPSOAassistEmbedHisAttachments异常: ", e);
			if (status != null) {
				TransactionUtils.rollback(status);
			}
		}
	}

	/**
	 * Forces a release of the edit locks; a failure is logged and not rethrown, so the scheduled
	 * job itself does not fail.
	 */
	@Override
	public void clearWpsOaassistLocks(SysQuartzJobContext context) {
		try {
			SysAttachmentWpsAddonsLockUtils.forceUnlock();
		}catch (Exception e) {
            logger.error("WPS加载项释放异常编辑锁失败", e);
		}
	}
}
