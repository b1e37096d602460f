/*
 * Loads one content-pack file from a directory under the web root into the system, inside a single
 * transaction. initialization() builds fileStorePath and must run before initName(), because
 * initName() validates that path and sets the shared isValid flag and the file object t.
 * initializeData() then does nothing unless isValid is true. Word-type packs go to
 * dataWordHandler; Excel packs run initResultSet, then each row of the decrypted or plain workbook
 * through dataExcelRowHandler, then doResultSet. The transaction is committed on success or rolled
 * back on any exception, and a success or failure message is returned.
 */
package com.selnotix.kmss.kms.common.sysinit;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IKmssSystemInitBean;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.TransactionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

public abstract class KmsAbstractContentPackSystemInitBean<T> implements IKmssSystemInitBean {

	/**
	 * Built from getClass(), so log entries carry the concrete subclass name.
	 */
	protected Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * 初始化数据类型枚举
	 */
	protected KmsContentPackEnum kmsContentPack;

	protected IBaseService mainService;

	/**
	 * 只有当此变量为true时才执行数据初始化的操作
	 */
	protected boolean isValid;

	/**
	 * 分类目录
	 */
	protected String cateStorePath;
	/**
	 *文件存放路径
	 */
	protected String fileStorePath;

	/**
	 * 内容包相关文件最终对象
	 */
	protected T t;
	/**
	 * 初始化名称
	 */
	protected String initName;
	/**
	 * 成功之后返回信息国际化
	 */
	protected String successMessageKey;
	/**
	 * 失败之后返回信息国际化
	 */
	protected String failureMessageKey;

	/**
	 * 获取文件系统web根目录
	 */
	protected String webContentPath;

	/**
	 * 初始化存放路径，目录不存在时创建
	 */
	protected  void initialization() {
		String webContentPath = ConfigLocationsUtil.getWebContentPath();
		// The Java literal is two backslash characters, so each doubled backslash in the path
		// becomes one forward slash.
		webContentPath = StringUtils.replace(webContentPath, "\\\\","/") ;
		// Makes sure exactly one slash comes before the suffix, e.g. "/opt/web" and "/opt/web/"
		// both give "/opt/web/resource/content_pack/".
		this.webContentPath = webContentPath.endsWith("/")?
				webContentPath+"resource/content_pack/":webContentPath+"/resource/content_pack/";
		// cateStorePath has to be set before this call; a null value is appended as the text
		// "null".
		this.fileStorePath = this.webContentPath + cateStorePath ;
		File file = new File(fileStorePath);
		if (!file.exists()) {
			// The result of mkdirs is ignored; a directory created here is empty and will fail
			// validation later.
			file.mkdirs();
		}
	}

	@Override
	public String initName() {
		// 验证文件目录结构,并获取最终做初始化的文件
		validThisSysInit();
		if (!isValid) {
			return null;
		}
		return this.initName;
	}

	/**
	 * 验证文件信息是否合法
	 */
	protected void validThisSysInit() {
		File file = new File(fileStorePath);
		if(!file.isDirectory()) {
			logger.warn("{}: {}，不存在该目录或者不是一个目录,执行被忽略!",initName, fileStorePath);
			return ;
		}
		File[] files = file.listFiles();
		if(ArrayUtils.isEmpty(files)) {
			logger.warn("{}: {} 管理制度内容初始化文件为空,执行被忽略!",initName, fileStorePath);
			return ;
		}

		// 自定义合法性检查
		String cusValidMsg = customizeInitValid(files);
		// Each early return leaves isValid unchanged; only passing every check sets it to true.
		if (cusValidMsg != null) {
			logger.warn(cusValidMsg);
			return ;
		}
		isValid = true;
	}


	/**
	 * 自定义合法性检查
	 *
	 * @param files
	 * @return 返回null代表合法，否则返回不能执行原因
	 */
	@SuppressWarnings("unchecked")
	protected String customizeInitValid(File[] files) {
		// The caller has already ensured that files is not empty, so files[0] always exists.
		if(files.length>1) {
			return String.format("%s 目录{%s}下只能有一个文件,执行被忽略!",initName, fileStorePath);
		}
		// This is an unchecked cast, so with the default check T must accept a File; a subclass
		// that uses another T has to override this method.
		t =   (T) files[0];
		return null;
	}

    /**
     * 初始化加载
     * @return
     */
	@Override
	public KmssMessages initializeData() {
		if (!isValid) {
			return null;
		}
		// Every path after this point either commits or rolls back this status.
		TransactionStatus status = TransactionUtils.beginNewTransaction();
		try {

			// Non-Excel packs skip initResultSet and doResultSet entirely.
			if (KmsContentPackEnum.KmsFileTypeEnum.EXCEL != kmsContentPack.getFileType()) {
				dataWordHandler(t);
				TransactionUtils.getTransactionManager().commit(status);
				return new KmssMessages().addMsg(
						new KmssMessage(this.successMessageKey));
			}

			initResultSet();

			// If t is not a File, no rows are read, but doResultSet still runs on the empty set
			// prepared by initResultSet.
			if (t instanceof File) {
				fileDecrypt((File) t);
			}
			doResultSet();
			TransactionUtils.getTransactionManager().commit(status);
			return new KmssMessages().addMsg(
					new KmssMessage(this.successMessageKey));
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			TransactionUtils.getTransactionManager().rollback(status);
			return new KmssMessages().addMsg(
					new KmssMessage(this.failureMessageKey).setThrowable(e));
		}
	}

	/**
	 * 文件解密处理
	 */
	protected void fileDecrypt(File f) throws Exception{
		InputStream in = null;
		try {
			com.selnotix.kmss.kms.common.encry.IKmssFileEncrypt fileEncrypt = kmsContentPack.getKmsFileEncrypt();
			if (fileEncrypt != null) {
				in = fileEncrypt.decrypt(new FileInputStream(f));
			} else {
				in = new FileInputStream(f);
			}
			// When an encryptor exists, it receives the raw file stream and this method reads the
			// stream it returns.
			excelDataHandler(in);
		} catch (Exception e) {
			throw e;
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}


	/**
	 * Excel数据处理
	 * @param in
	 * @throws Exception
	 */
	protected void excelDataHandler(InputStream in) throws Exception {
		Workbook wb = WorkbookFactory.create(in);
		try {
			int sheetNum = wb.getNumberOfSheets();
			int itemSheet = kmsContentPack.getBeginSheetNum();
			int beginRowNum = kmsContentPack.getBeginRowNum();
			// Sheets are numbered from 0. For KMAPS_CONTENT (sheet 1, row 1) the first sheet is
			// skipped, and on each later sheet row 0 is skipped.
			for (int i = 0; i < sheetNum; i++) {
				if (i < itemSheet) {
					continue;
				}
				Sheet s = wb.getSheetAt(i);
				if (s == null) {
					continue;
				}
				int lastRowNum = s.getLastRowNum();
				for (int j = 0; j <= lastRowNum; j++) {
					if (j < beginRowNum) {
						continue;
					}
					// POI returns null for a row that is not defined, so handlers must accept a
					// null row.
					dataExcelRowHandler(s.getSheetName(), s.getRow(j));
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// Closing the workbook in finally releases it even when a row handler throws.
			wb.close();
		}
	}

	/***
	 * 获取单元格的值
	 *
	 * @param cell
	 * @return
	 */
	protected String getCellValue(Cell cell) {
		String val = "";
		if (cell == null) {
			return val;
		}
		String raw;
		try {
			// getStringCellValue throws IllegalStateException for numeric, boolean or formula
			// cells. DataFormatter then renders the displayed text, e.g. a numeric 12 becomes
			// "12".
			raw = cell.getStringCellValue();
		} catch (IllegalStateException e) {
			raw = new DataFormatter().formatCellValue(cell);
		}
		if (StringUtils.isBlank(raw)) {
			return val;
		}
		// Blank or whitespace-only cells give ""; other values lose their leading and trailing
		// whitespace.
		val = StringUtils.strip(raw);
		return val;
	}

	/**
	 * 执行方法，在initResultSet()方法之后执行
	 * @throws Exception
	 */
	protected abstract void doResultSet() throws Exception;

	/**
	 * 初始化ResultSet
	 */
	protected abstract void initResultSet() throws Exception;

	/**
	 * word内容处理
	 * @param t
	 */
	protected  void dataWordHandler(T t){};

	/**
	 * 每一行数据处理
	 * @param sheetName
	 * @param row
	 * @throws Exception
	 */
	protected abstract void dataExcelRowHandler(String sheetName, Row row) throws Exception;

	/**
	 * mainService is injected through this setter and is not used by the base class itself.
	 */
	public void setMainService(IBaseService mainService) {
		this.mainService = mainService;
	}
}
