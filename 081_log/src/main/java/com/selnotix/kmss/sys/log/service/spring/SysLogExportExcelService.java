/*
 * Exports system, notify or user-operation log records to Excel files on a background thread.
 * export creates a SysLogExport record, builds a search from the request or the selected ids, and
 * hands an ExportRunner to the thread pool. The runner pages through the matching DAO using scroll
 * ids, writes one workbook per batch, zips the workbooks and records the final state on the export
 * record. The eventType string picks the DAO, the search service and the search builder the same
 * way: "system", "notify", and anything else falls to user operations. Every collaborator arrives
 * through a setter and must be set before export is called.
 */
package com.selnotix.kmss.sys.log.service.spring;

import com.selnotix.kmss.sys.log.common.PageLogExtend;
import com.selnotix.kmss.sys.log.common.dao.IDocBaseDao;
import com.selnotix.kmss.sys.log.dao.ISysLogNotifyDao;
import com.selnotix.kmss.sys.log.dao.ISysLogSystemDao;
import com.selnotix.kmss.sys.log.dao.ISysLogUserOperDao;
import com.selnotix.kmss.sys.log.model.SysLogExport;
import com.selnotix.kmss.sys.log.service.ISysLogEsSearchService;
import com.selnotix.kmss.sys.log.service.ISysLogExportService;
import com.selnotix.kmss.sys.log.service.ISysLogNotifyService;
import com.selnotix.kmss.sys.log.service.ISysLogSystemService;
import com.selnotix.kmss.sys.log.service.ISysLogUserOperService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.elastic.SearchSourceBuilders;
import com.selnotix.kmss.sys.log.util.export.dto.ExcelHeaderBean;
import com.selnotix.kmss.sys.log.util.export.dto.ExportContext;
import com.selnotix.kmss.sys.log.util.export.util.ExportExcelConverter;
import com.selnotix.kmss.sys.log.util.export.util.ExportExcelHeaderUtil;
import com.selnotix.kmss.sys.log.util.export.util.ExportExcelUtil;
import com.selnotix.kmss.sys.log.util.export.util.SysLogExportSearchBuilder;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 日志导出excel服务
 *
 */
public class SysLogExportExcelService {
    private static Log log = LogFactory.getLog(SysLogExportExcelService.class);
	/**
	 * Pending results are written to a workbook once they reach this many rows. The check runs
	 * only after each page, so a batch can exceed this limit by up to one page.
	 */
	private static final int EXCEL_SIGLEONE_MAX_ROWNUM = 5000;
	private ISysLogSystemDao sysLogSystemDao;
	private ISysLogUserOperDao sysLogUserOperDao;
	private ISysLogNotifyDao sysLogNotifyDao;
	private ThreadPoolTaskExecutor logExportThreadPoolExecutor;
	private ISysLogExportService sysLogExportService;

	/**
	 * Any eventType other than "system" or "notify", null included, yields the user-operation DAO.
	 */
	private IDocBaseDao<?> getDao(String eventType) {
		IDocBaseDao<?> dao;
		if ("system".equals(eventType)) {
			dao = sysLogSystemDao;
		} else if("notify".equals(eventType)) {
			dao = sysLogNotifyDao;
		}
			else {
			dao = sysLogUserOperDao;
		}
		return dao;
	}

    /**
     * 导出模式
     * 
     * @param request
     * @param ids
     * @param listMethod
     * @param eventType
     * @throws Exception
     */
    public void export(HttpServletRequest request, String[] ids,
            String listMethod, String eventType) throws Exception {
    	// 创建日志导出对象,并持久化对象
		String fdId = sysLogExportService.add(listMethod, eventType);

		// 根据条件获取对应的搜索Service
		ISysLogEsSearchService searchService = getSearchService(eventType);

    	// 获取查询条件
		SearchSourceBuilders builders = getSearchBuilder(request, ids, listMethod, eventType, searchService);
		
    	// 加入导出线程池执行
		logExportThreadPoolExecutor.execute(new ExportRunner(new ExportContext(builders, listMethod, eventType, fdId)));
    }

    /**
     * Runs one export on a pool thread. The expired-file clean-up runs after every export, whether
     * it succeeded or threw.
     */
    class ExportRunner implements Runnable {
    	
    	private ExportContext ctx;
    	
    	public ExportRunner(ExportContext ctx) {
    		this.ctx = ctx;
    	}

		@Override
		public void run() {
			
			try {
				// Errors are logged and swallowed so that the clean-up below still runs.
				excuteExport(ctx);
			} catch (Exception e) {
				log.error("导出日志时发生异常：", e);
			}
			
			// The export service rate-limits this call, so running it after each export does not
			// clear files every time.
			sysLogExportService.updateClearExpireFile();
		}
	}
    
    /**
     * Each pass of the loop fetches one page, adds it to the pending batch, advances from and the
     * scroll id, and writes a workbook when the batch is full or the rows counted so far reach the
     * total. Sheet names record the row range. For example, 12000 total rows in 5000-row pages
     * give 0-5000, 5000-10000 and 10000-12000. Success stores state 1 with the row count, while
     * any exception marks the export 4, which also removes its Excel folder.
     */
    private void excuteExport(ExportContext ctx) throws Exception {

    	String fdId = ctx.getFdId();

    	log.info("导出excel开始：fdId=" + fdId);
    	
    	SearchSourceBuilders builders = ctx.getBuilders();
    	IDocBaseDao dao = getDao(ctx.getEventType());
    	
    	try {
    		SysLogExport model = (SysLogExport) sysLogExportService.findByPrimaryKey(fdId, null, true);
    		String fileName = model.getFdFileName();
    		
    		Integer fdLogType = model.getFdLogType();
    		if (fdLogType == null) {
    			// -1 is the value analyzeLogType gives to unrecognised types. The header and
    			// converter helpers receive it unchanged.
    			fdLogType = -1;
    		}
    		
    		List results = new ArrayList();
    		PageLogExtend page;
    		int i = 0;
    		int excelDatasNum = 0;
    		// The loop stops once the written and pending rows reach the reported total, or after
    		// 100000 passes at most.
    		do {
        		i ++ ;
        		// search gives null once three attempts have failed. The page's rows are then not
        		// added.
        		page = this.search(builders, dao);
        		if (page != null) {
        			results.addAll(page.getList());
        		}
        		
        		if (log.isDebugEnabled()) {
        			log.debug("结果条数：results=" + results.size() + " / excelDatasNum=" + excelDatasNum);
        		}
        		// from grows by one on each pass, and the scroll id from this page goes into the
        		// next search.
        		builders.from(builders.getFrom() + 1);
        		builders.setScrollId(page.getScrollId());
    			// A workbook is written when rows already written plus pending rows reach the
    			// reported total, or when the pending batch reaches 5000. excelDatasNum then
    			// advances by the batch size, and the batch is cleared.
    			if (page.getTotalrows() <= results.size() + excelDatasNum || results.size() >= EXCEL_SIGLEONE_MAX_ROWNUM) {
    				int excelDatasNumTemp = excelDatasNum;
    				excelDatasNum += results.size();
    				String sheetName = excelDatasNumTemp + "-" + excelDatasNum;
    				exportExcel(ctx, sheetName, results, fdLogType);
    				results = new ArrayList();
    			}
               // This page's rows are recorded in the operation log only when logging of export
               // operations on SysLogExport is allowed.
               if (UserOperHelper.allowLogOper("export",
                       SysLogExport.class.getName())) {
                   UserOperHelper.logFindAll(page.getList(), SysLogExport.class.getName());
               }
    		} while (page != null && page.getTotalrows() > results.size() + excelDatasNum && i < 100000);

    		// Packs the workbooks for this fdId into the zip that download later reads by the same
    		// id.
    		ExportExcelUtil.createZipExport(fdId, fileName);
    		sysLogExportService.updateExportState(fdId, 1, excelDatasNum);
    		log.info("导出excel成功：fdId=" + fdId);
    	} catch (Exception e) {
    		log.error("导出excel失败", e);
    		sysLogExportService.updateExportState(fdId, 4);
    	}
	}
    
    /**
     * Tries the DAO search up to three times in a row, with no pause between attempts. Each
     * failure is logged, and null is returned after the third.
     */
    private PageLogExtend search(SearchSourceBuilders builders, IDocBaseDao<?> dao) throws Exception {
    	// 请求日志服务器发生异常时重试，最多请求3次
        int max = 3;
        for (int i = 1; i <= max; i++) {
            try {
            	return dao.search(builders);
            } catch (Exception e) {
            	log.error("请求日志服务器时发生异常", e);
            	log.info("再次尝试请求日志服务器，重试次数：" + i);
            }
        }
        
        return null;
    }

    /**
     * fileName here is the range label, such as 0-5000, and it names one workbook for this export.
     * Headers and rows both depend on fdLogType.
     */
    private void exportExcel(ExportContext ctx, String fileName, List results, int fdLogType) throws Exception {
    	log.info("生成excel开始：fileName=" + fileName + " / results.size()=" + results.size());
		// 获取导出表头
		List<ExcelHeaderBean> excelHeader = ExportExcelHeaderUtil.getExcelHeader(fdLogType);
		List<String[]> dataList = ExportExcelConverter.convertDataList(fdLogType, results);
		ExportExcelUtil.createOneExcel(ctx.getFdId(), fileName, excelHeader, dataList);
    	log.info("生成excel成功：fileName=" + fileName + " / results.size()=" + results.size());
    }

	/**
	 * Non-empty ids give a search limited to those records. Otherwise eventType picks the builder,
	 * and only the user-operation builder takes listMethod and no search service.
	 */
	private SearchSourceBuilders getSearchBuilder(HttpServletRequest request, String[] ids, String listMethod, String eventType, ISysLogEsSearchService searchService)
			throws Exception {
		SearchSourceBuilders builders = new SearchSourceBuilders();
		if (ids != null && ids.length > 0) {
			// 构建ES查询条件,单条数据查询
			SysLogExportSearchBuilder.buildIdsSearchBuilder(ids, eventType, builders, request, searchService);
		} else {
			//构造查询条件
			if("system".equals(eventType)){
				SysLogExportSearchBuilder.buildSystemSearchBuilder(request, builders, searchService);
			}else if("notify".equals(eventType)) {
				SysLogExportSearchBuilder.buildNotifySearchBuilder(request, builders, searchService);
				
			}else{
				SysLogExportSearchBuilder.buildOperSearchBuilder(request,listMethod, builders);
			}
		}
		return builders;
	}

	/**
	 * 通过类型获取查询搜索Service
	 * 
	 * @param eventType
	 * @return
	 */
	private ISysLogEsSearchService getSearchService(String eventType) {
        // Looked up by bean name on every call. The cast checks that the bean implements the
        // interface for its type.
        ISysLogEsSearchService searchService = null;
		if("system".equals(eventType)){
            searchService = (ISysLogSystemService) SpringBeanUtil
                    .getBean("sysLogSystemService");
		}else if("notify".equals(eventType)) {
			searchService = (ISysLogNotifyService) SpringBeanUtil
					.getBean("sysLogNotifyService");
		
		}else{
            searchService = (ISysLogUserOperService) SpringBeanUtil
                    .getBean("sysLogUserOperService");
		}
		return searchService;
	}

	public void setSysLogSystemDao(ISysLogSystemDao sysLogSystemDao) {
		this.sysLogSystemDao = sysLogSystemDao;
	}

	public void setSysLogUserOperDao(ISysLogUserOperDao sysLogUserOperDao) {
		this.sysLogUserOperDao = sysLogUserOperDao;
	}

	public void setSysLogNotifyDao(ISysLogNotifyDao sysLogNotifyDao) {
		this.sysLogNotifyDao = sysLogNotifyDao;
	}

	public void setLogExportThreadPoolExecutor(ThreadPoolTaskExecutor logExportThreadPoolExecutor) {
		this.logExportThreadPoolExecutor = logExportThreadPoolExecutor;
	}

	public void setSysLogExportService(ISysLogExportService sysLogExportService) {
		this.sysLogExportService = sysLogExportService;
	}

}
