/*
 * Imports a mapping spreadsheet through a service and serves a blank Excel template for that
 * spreadsheet. Upload hands the uploaded file's stream to the service and picks a forward from the
 * outcome. Download builds a one-sheet workbook whose first row holds column titles and whose
 * second row holds column descriptions, both read from two private maps keyed 0 to 9, and writes
 * it straight into the response body.
 */
package com.selnotix.kmss.sys.ftsearch.expand.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.ftsearch.expand.forms.TattEkpSysForm;
import com.selnotix.kmss.sys.ftsearch.expand.service.ITattEkpSysService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.util.IOUtils;

public class TattEkpSysAction extends ExtendAction {

	protected ITattEkpSysService tattEkpSysService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (tattEkpSysService == null) {
			tattEkpSysService = (ITattEkpSysService) getBean("tattEkpSysService");
		}
		return tattEkpSysService;
	}

	public ActionForward Upload(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		TattEkpSysForm theForm = (TattEkpSysForm) form;
		FormFile file = theForm.getFile();
		// The stream is obtained before the try block, so a failure to open the upload propagates
		// as an exception instead of becoming a message.
		InputStream is = file.getInputStream();
		boolean boo = false;
		try {
			 // The service reads the whole stream. Only a true result forwards to the success
			 // page; an error forwards to the failure page, otherwise null is returned.
			 boo = ((ITattEkpSysService) getServiceImp(request)).adduploadfile(is);
		} catch (Exception e) {
			// Any exception from the service becomes an error message, and the user is sent to the
			// failure page with it.
			messages.addError(e);
		}
		if (messages.hasError()) {

			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		if(boo){
			return getActionForward("success", mapping, form, request, response);
		}
		// With no error and a false result, no forward is returned.
		return null;
	}

	public ActionForward download(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		OutputStream os = null;
		try {
			os = response.getOutputStream();
			response.setContentType("application/x-msdownload");
			// The file name is URL-encoded as UTF-8 so the non-ASCII name fits in the header.
			response.setHeader("Content-Disposition",
					"attachment; filename="
							+ URLEncoder.encode("权限对应模板.xls", "UTF-8"));
			HSSFWorkbook workbook = new HSSFWorkbook();
			HSSFCellStyle style = workbook.createCellStyle();
			style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			HSSFSheet sheet = workbook.createSheet("sheet1");
			HSSFRow row = sheet.createRow(0);
			HSSFRow row2 = sheet.createRow(1);
			Map titleMap = this.getTitle();
			Map titleDesMap = this.getTitleDes();
			// The column count comes from the title map, which has 10 entries, and both loops use
			// it. The description map must therefore hold the same keys 0 to length-1, or a cell
			// gets a null value.
			int length = titleMap.size();
			for (int j = 0; j < length; j++) {
				HSSFCell cell = row.createCell(j);
				// The int j is boxed to an Integer, matching the Integer keys put into the map, so
				// the lookup finds each title.
				cell.setCellValue((String) titleMap.get(j));
				cell.setCellStyle(style);
			}
			for (int k = 0; k < length; k++) {
				HSSFCell cell = row2.createCell(k);
				cell.setCellValue((String) titleDesMap.get(k));
				cell.setCellStyle(style);
			}
			// The workbook is written directly to the response stream, so no page forward is
			// needed afterwards.
			workbook.write(os);
			os.flush();
			return null;
		} catch (IOException e) {
			// An IOException is only printed, and null is still returned.
			e.printStackTrace();
		} finally {
			// The stream is closed whether or not writing succeeded, and any failure while closing
			// is ignored.
			IOUtils.closeQuietly(os);
		}
		return null;
	}

	private Map getTitle() {
		Map titleMap = new HashMap();
		// Keys are column indexes. Columns 6 to 9 repeat the titles of columns 2 to 5.
		titleMap.put(0, "EKPid");
		titleMap.put(1, "EKP用户名");
		titleMap.put(2, "对应用户系统");
		titleMap.put(3, "对应系统用户id");
		titleMap.put(4, "对应用户名");
		titleMap.put(5, "用户类型");
		titleMap.put(6, "对应用户系统");
		titleMap.put(7, "对应系统用户id");
		titleMap.put(8, "对应用户名");
		titleMap.put(9, "用户类型");
		return titleMap;
	}

	private Map getTitleDes() {
		Map titleDesMap = new HashMap();
		// Each key matches the same column's title key, so every description lands under its title
		// in the second row.
		titleDesMap.put(0, "EKP组织架构或人员标识");
		titleDesMap.put(1, "OA3.0组织架构或人员名称");
		titleDesMap.put(2, "对应到哪个系统");
		titleDesMap.put(3, "对应系统的组织架构或者人员标识主键");
		titleDesMap.put(4, "对应系统的组织架构或者人员名称");
		titleDesMap.put(5, "外系统标识主键是用户、部门还是公司等类型");
		titleDesMap.put(6, "对应到哪个系统");
		titleDesMap.put(7, "对应系统的组织架构或者人员标识主键");
		titleDesMap.put(8, "对应系统的组织架构或者人员名称");
		titleDesMap.put(9, "外系统标识主键是用户、部门还是公司等类型");
		return titleDesMap;
	}

}
