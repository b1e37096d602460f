/*
 * Serves the web requests for managing search synonym groups, each held by the synonym service as
 * one comma-separated string: listing by page, querying by word, adding, editing, updating and
 * deleting groups, and uploading or downloading them as a text file. Form-style handlers collect
 * problems in a KmssMessages and forward to "failure" or their success view depending on whether
 * any error was recorded. Most handlers first call confirmES, which reads an engine type loaded
 * once into a static field, and refuse the operation when a different engine is configured. Both
 * service beans are fetched lazily through their getters and cached in instance fields. Handlers
 * that write the response body themselves return null.
 */
package com.selnotix.kmss.sys.ftsearch.expand.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.ftsearch.expand.forms.SysFtsearchSynonymForm;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchSynonym;
import com.selnotix.kmss.sys.ftsearch.interfaces.ILoadOnesearchConfigService;
import com.selnotix.kmss.sys.ftsearch.interfaces.ISynonymSearchService;
import com.selnotix.kmss.sys.ftsearch.util.BytesEncodingDetect;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class SysFtsearchSynonymAction extends ExtendAction {
	/**
	 * Cached synonym service, filled on first use by getSynonymSearchService, so handlers go
	 * through the getter rather than this field.
	 */
	private ISynonymSearchService synonymSearchService;

	private ILoadOnesearchConfigService loadOnesearchConfigService;

	/**
	 * Read only once, when the class loads, so every instance and every call sees the same engine
	 * type.
	 */
	private static String type = null;
	static {
		type = ResourceUtil.getKmssConfigString("sys.ftsearch.config.engineType");
	}
	// 配置了非elasticsearch的引擎类型时返回true，此时不允许同义词操作
	private boolean confirmES() {
		// 未配置引擎类型,直接返回false
		if (type == null) {
			return false;
		}
		// type 是elasticsearch,直接返回false
		if ("elasticsearch".equals(type)) {
			return false;
		}
		// 其他引擎，返回true
		return true;
	}

	/**
	 * Looks up the "synonymSearchService" bean on the first call and reuses it afterwards.
	 */
	public ISynonymSearchService getSynonymSearchService() {
		if (synonymSearchService == null) {
			synonymSearchService = (ISynonymSearchService) getBean(
					"synonymSearchService");
		}
		return synonymSearchService;
	}
	public ILoadOnesearchConfigService getLoadOnesearchConfigService() {
		// The bean is looked up only when confirmES is false, meaning no engine type or
		// "elasticsearch"; otherwise this getter returns null.
		if (loadOnesearchConfigService == null && confirmES() == false) {
			loadOnesearchConfigService = (ILoadOnesearchConfigService) getBean(
					"loadOnesearchConfigService");
		}
		return loadOnesearchConfigService;
	}

	public ActionForward deleteall(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-deleteall", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Any method other than POST raises UnexpectedRequestException, which the catch below
			// turns into an error message and a failure forward.
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			String[] ids = request.getParameterValues("List_Selected");
			// An empty selection marks an error without a message text, which is enough to send
			// the request to the failure forward.
			if (ids == null || ids.length == 0) {
				messages.setHasError();
			}
			if (!messages.hasError()) {
				// The whole id list is logged as one delete entry before any deletion runs, so the
				// log names every selected id even when a later delete fails.
				if (UserOperHelper.allowLogOper("deleteall",
						SysFtsearchSynonym.class.getName())) {
					String idstr = Arrays.toString(ids);

					UserOperContentHelper.putDelete(idstr, null,
							SysFtsearchSynonym.class.getName());
				}
				// Deletion stops at the first id the service reports as not deleted; ids handled
				// before it stay deleted.
				for (String id : ids) {
					boolean flag = getSynonymSearchService().deleteSynonym(id);
					if (!flag) {
						messages.setHasError();
						break;
					}
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				1).save(request);

		TimeCounter.logCurrentTime("Action-deleteall", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("success", mapping, form, request, response);
		}

	}

	/**
	 * 同义词文件上传功能..
	 */
	public ActionForward uploadSynonym(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		// 判断搜索配置是否是ES引擎,如果是，进行提示，不允许操作。
		if (confirmES()) {
			messages.addError(
					new KmssMessage("sys-ftsearch-expand:elasticsearch.error.message"));
		} else {
			try {
				SysFtsearchSynonymForm sysFtsearchSynonymForm = (SysFtsearchSynonymForm) form;
				// Only the end of the name is tested: it must end with "txt" to be read, otherwise
				// a format error is added.
				String fileName = sysFtsearchSynonymForm.getSynonymFile()
						.getFileName();
				// 只接受txt文件
				if (fileName.endsWith("txt")) {
					InputStream inputStream = sysFtsearchSynonymForm
							.getSynonymFile().getInputStream();
					// 对同义词的编码进行解析
					BytesEncodingDetect bytesEncodingDetect = new BytesEncodingDetect();
					// The whole upload is read into memory first because the encoding detector
					// needs the raw bytes, and the same bytes are then decoded again through a
					// reader.
					byte[] bytes = IOUtils.toByteArray(inputStream);
					int code = bytesEncodingDetect.detectEncoding(bytes);
					// The detector's result indexes nicename to get a charset name, which
					// InputStreamReader then uses to decode each line.
					String codoType = BytesEncodingDetect.nicename[code];
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(
									new ByteArrayInputStream(bytes), codoType));
					String readLine = null;
					ISynonymSearchService synonymSearchService = getSynonymSearchService();
					// Each line is one synonym group; lines without a comma are skipped without
					// any message.
					while ((readLine = reader.readLine()) != null) {
						// The per-line try lets the loop continue after a failed line, so one bad
						// line does not stop the rest, but its error still makes the whole upload
						// forward to failure.
						try {
							if (readLine.contains(",")) {
								// 获取到一行同义词，解析成key让每一个词，并查相应的同义词组。最后将同义词增加到该文件中
								String[] words = readLine.trim().split(",");
								Set<String> synonymSet = new HashSet<>();
								// Stays true unless some word's stored group equals this line as a
								// word set, in which case the line counts as already stored.
								boolean isExist = true;
								// 1.查询已存在的同义词
								for (String string : words) {
									List<String> list = synonymSearchService
											.querySynonymByWord(string, 1, 10);
									if (list != null && list.size() > 0) {
										String synonymString = list.get(0);
										// 如果当前同义词和已存在的同义词是预期结果，则忽略当前同义词，
										if (compareSynonym(readLine,
												synonymString)) {
											isExist = false;
											break;
										}
										// A set, so a group found through several words of the
										// line is collected, deleted and merged only once.
										synonymSet.add(list.get(0));
									}
								}
								// 2.删除已在的同义词
								for (String string : synonymSet) {
									synonymSearchService.deleteSynonym(string);
								}
								// 3.重新构造同义词组。并添加到同义词文件中
								if (synonymSet.size() > 0) {
									// Example: the line "a,b" with a stored group "b,c" gives
									// wordSet {a,b,c}; the added string follows HashSet iteration
									// order, not input order.
									Set<String> wordSet = new HashSet<>();
									for (String synonymWord : synonymSet) {
										wordSet.addAll(Arrays
												.asList(synonymWord.split(",")));
									}
									wordSet.addAll(Arrays.asList(words));
									synonymSearchService
											.addSynonym(conbineString(wordSet));
									// 记录日志
									if (UserOperHelper.allowLogOper(
											"uploadSynonym",
											SysFtsearchSynonym.class.getName())) {
										UserOperContentHelper.putAdd(
												conbineString(wordSet));
									}
								} else {
									// Reached with nothing collected: either no word had a stored
									// group and the line is added exactly as read, untrimmed, or a
									// matching group was found before any other group was
									// collected and nothing is written.
									if (isExist) {
										// 4.直接添加到同义词文件中
										synonymSearchService
												.addSynonym(readLine);
										// 记录日志
										if (UserOperHelper.allowLogOper(
												"uploadSynonym",
												SysFtsearchSynonym.class
														.getName())) {
											UserOperContentHelper
													.putAdd(readLine);
										}
									}
								}
							}
						} catch (Exception e) {
							// 单行处理失败时记录错误并跳过该行
							messages.addError(new KmssMessage("同义词上传失败"));
						}
					}
				} else {
					messages.addError(new KmssMessage("上传正确的文件格式"));
				}

			} catch (Exception e) {
				// Any failure outside the line loop, such as reading or decoding the file, yields
				// one generic failure message.
				messages.addError(new KmssMessage("同义词上传失败"));
			}
		}

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("success", mapping, form, request, response);
		}
	}

	/**
	 * 比较该行的同义词和已添加的同义词组是否相同，相同，则表明已添加过了，不需要再添加
	 * 
	 * @param word
	 * @param synonym
	 */
	private boolean compareSynonym(String word, String synonym) {
		// Returns true when both comma lists have the same length and every element of synonym
		// appears in word; "a,b" against "b,a" is true, "a,b" against "a,c" is false because "c"
		// is missing. Elements are compared exactly, so surrounding spaces make them differ.
		String[] words = word.split(",");
		String[] synonyms = synonym.split(",");
		if (words.length != synonyms.length) {
			return false;
		}
		for (String subSynonym : synonyms) {
			boolean flag = true;
			for (String subWord : words) {
				if (subSynonym.equals(subWord)) {
					flag = false;
					break;
				}
			}
			if (flag) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 合并set集合，主要用于同义词同词
	 * 
	 * @param words
	 */
	private String conbineString(Set<String> words) {
		// Returns null for null or empty input.
		if (words == null || words.size() == 0) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		for (String word : words) {
			builder.append(word).append(",");
		}
		// Cuts the single trailing comma: {a,b} builds "a,b," and returns "a,b".
		return builder.substring(0, builder.length() - 1);
	}

	public ActionForward downloadSynonym(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		ISynonymSearchService synonymSearchService = getSynonymSearchService();
		// Page 1 with size Integer.MAX_VALUE asks the service for every stored group in one call.
		List<String> synonymList = synonymSearchService
				.querySynonymByPage(1, Integer.MAX_VALUE);
		// reset clears headers and buffered output already set, before the attachment headers are
		// applied.
		response.reset();
		response.setContentType("application/octet-stream;charset=gbk");
		response.setHeader("Content-Disposition",
				"attachment; filename=synonym.txt");
		// The writer follows the gbk charset set in the content type above, so the file is written
		// in that charset.
		PrintWriter writer = response.getWriter();
		if (UserOperHelper.allowLogOper("downloadSynonym",
				SysFtsearchSynonym.class.getName())) {
			if (synonymList != null && synonymList.size() > 0) {
				// The whole list is logged as one find entry, and only when it is non-empty.
				String idstr = Arrays.toString(synonymList.toArray());

				UserOperContentHelper.putFind(idstr, null,
						SysFtsearchSynonym.class.getName());
			}
		}
		if (synonymList == null) {
			synonymList = new ArrayList<>();
		}
		for (String string : synonymList) {
			// Entries containing "totalLine" are the row-count entries that list parses, not
			// groups, so they are left out of the file.
			if (string.contains("totalLine")) {
				continue;
			}
			writer.write(string);
			writer.write("\r\n");
		}
		writer.flush();
		// Returns null because the response body has already been written.
		return null;
	}

	/**
	 * 添加同义词
	 */
	public ActionForward addSynonym(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		// 判断搜索配置是否是ES引擎,如果是，进行提示，不允许操作。
		if (confirmES()) {
			messages.addError(
					new KmssMessage("sys-ftsearch-expand:elasticsearch.error.message"));
		}
		String synonymWord = request.getParameter("synonymWord");
		if (StringUtils.isBlank(synonymWord)) {
			messages.addError(new KmssMessage("添加的同义词不能为空!!"));
		}
		if (!messages.hasError()) {
			// The parameter is passed to the service as entered, without trimming or
			// formatSynonym.
			boolean flag = getSynonymSearchService().addSynonym(synonymWord);
			if (!flag) {
				messages.addError(new KmssMessage("添加同义词失败，请稍后在试!!"));
			} else {
				// 记录操作日志
				if (UserOperHelper.allowLogOper("addSynonym",
						SysFtsearchSynonym.class.getName())) {
					// Logged only after the service reports success.
					UserOperContentHelper.putAdd(synonymWord);
				}
			}
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("success", mapping, form, request, response);
		}

	}

	/**
	 * 按同义词进行查询,查询结果只会显示一条同义词组
	 */
	public ActionForward querySynonym(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		// 判断搜索配置是否是ES引擎,如果是，进行提示，不允许操作。
		if (confirmES()) {
			messages.addError(
					new KmssMessage("sys-ftsearch-expand:elasticsearch.error.message"));
		}
		String queryString = request.getParameter("queryString");
		if (StringUtils.isBlank(queryString)) {
			messages.addError(new KmssMessage("查询词不能为空!!"));
		}
		if (!messages.hasError()) {
			// 查询15条数据
			List<String> synonymList = getSynonymSearchService()
					.querySynonymByWord(queryString, 1, 15);
			Page page = new Page();
			List<Object> syfList = new ArrayList<>();
			if (synonymList == null) {
				synonymList = new ArrayList<>();
			}
			for (String string : synonymList) {
				SysFtsearchSynonym sysFtsearchSynonym = new SysFtsearchSynonym();
				// The id is the decimal hashCode of the group string; for example "a" gives "97".
				sysFtsearchSynonym.setFdId(string.hashCode() + "");
				sysFtsearchSynonym.setFdSynonymSet(string);
				sysFtsearchSynonym.setDocCreatorName("管理员");
				syfList.add(sysFtsearchSynonym);
			}
			page.setPageno(1);// 设置当前页数
			page.setTotalrows(syfList.size());// 设置总行数
			page.setRowsize(15);
			// excecute runs after page number, total rows and row size are set; the row list is
			// attached afterwards.
			page.excecute();
			page.setList(syfList);
			request.setAttribute("queryPage", page);
			SysFtsearchSynonymForm sysFtsearchSynonymForm = (SysFtsearchSynonymForm) form;
			// Puts the query back into the submitted form so the list page can show it.
			sysFtsearchSynonymForm.setQueryString(queryString);

		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("list", mapping, form, request, response);
		}

	}

	/**
	 * 给页面返回同义词组及其对应的输入词
	 */
	public ActionForward querySynonymbyAjax(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// 判断搜索配置是否是ES引擎,如果是，不允许操作。
		if (confirmES()) {
			return null;
		}
		String queryString = request.getParameter("fdSynonym");
		if (StringUtils.isBlank(queryString)) {
			return null;
		}
		response.setContentType("application/text;charset=UTF-8");
		// Semicolons are removed and the text is split on "\n", one query word per line; a "\r"
		// left at a line end is removed by trim before querying, but the map below stores the
		// untrimmed line.
		String[] words = queryString.replace(";", "").split("\\n");
		// 1.查询已存在的同义词
		Map<String, List<String>> resultMap = new HashMap<>();
		for (String string : words) {
			if (StringUtils.isBlank(string)) {
				continue;
			}
			// 索取到一个同义词组
			List<String> resultList = getSynonymSearchService()
					.querySynonymByWord(string.trim(), 1, 15);
			if (resultList != null && resultList.size() > 0) {
				String searchSynonym = resultList.get(0);
				// Groups the input lines by the first group each finds: lines "a" and "b" both
				// finding "a,b,c" give {"a,b,c":["a","b"]}; lines with no group are left out.
				if (resultMap.containsKey(searchSynonym)) {
					resultMap.get(searchSynonym).add(string);
				} else {
					List<String> searchList = new ArrayList<>();
					searchList.add(string);
					resultMap.put(searchSynonym, searchList);
				}
			}
		}
		PrintWriter writer = response.getWriter();
		// The map is written as a JSON object keyed by group string; a blank input or a
		// non-elasticsearch engine returns earlier with no body.
		writer.write(JSONObject.fromObject(resultMap).toString());
		writer.flush();
		writer.close();
		return null;
	}

	/**
	 * 分页查询
	 */
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		KmssMessages messages = new KmssMessages();
		// 判断搜索配置是否是ES引擎，如果是，进行提示，不允许操作。
		if (confirmES()) {
			messages.addError(
					new KmssMessage("sys-ftsearch-expand:elasticsearch.error.message"));
		}
		if (!messages.hasError()) {
			try {
				// 分页查询
				String pageNo = request.getParameter("pageno");
				// A missing pageno defaults to 1 and a missing rowsize to the
				// kmss.listpage.rowsize setting; both are parsed as ints, and a non-number ends up
				// in the catch as an error.
				if (StringUtils.isBlank(pageNo)) {
					pageNo = "1";
				}
				String pageSize = request.getParameter("rowsize");
				if (StringUtils.isBlank(pageSize)) {
					pageSize = ResourceUtil
							.getKmssConfigString("kmss.listpage.rowsize");
				}
				List<String> synonymList = getSynonymSearchService()
						.querySynonymByPage(Integer.parseInt(pageNo),
								Integer.parseInt(pageSize));
				// The total row count comes only from a "totalLine" entry, taking the text after
				// "=", e.g. "totalLine=42" gives 42; a null result sets "0", and a non-null result
				// without such an entry leaves it null, so the parse below throws into the catch.
				String totalLine = null;
				if (synonymList == null) {
					synonymList = new ArrayList<>();
					totalLine = "0";
				}

				Page page = new Page();
				List<Object> syfList = new ArrayList<>();
				for (String string : synonymList) {
					if (string.contains("totalLine")) {
						totalLine = string.split("=")[1].trim();
					} else {
						SysFtsearchSynonym sysFtsearchSynonym = new SysFtsearchSynonym();
						// The group string is used as both id and content.
						sysFtsearchSynonym.setFdId(string);
						sysFtsearchSynonym.setFdSynonymSet(string);
						sysFtsearchSynonym.setDocCreatorName("管理员");
						syfList.add(sysFtsearchSynonym);
					}

				}
				// The page's row size comes from the config setting or 15, not from the rowsize
				// parameter used for the query.
				String listPage = ResourceUtil
						.getKmssConfigString("kmss.listpage.rowsize");
				if (StringUtils.isNotBlank(listPage)) {
					page.setRowsize(Integer.parseInt(listPage));
				} else {
					page.setRowsize(15);
				}

				page.setPageno(Integer.parseInt(pageNo));// 设置当前页数
				page.setTotalrows(Integer.parseInt(totalLine));// 设置总行数
				page.excecute();
				page.setList(syfList);
				request.setAttribute("queryPage", page);
			} catch (Throwable e) {
				// 搜索服务节点不可用时给出提示
				if ("org.elasticsearch.client.transport.NoNodeAvailableException"
						.equals(e.getClass().getName())) {
					messages.addError(new KmssMessage(
							"sys-ftsearch-expand:elasticsearch.error.message"));
				} else {
					messages.addError(e);
				}
			}
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				0).save(request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("list", mapping, form, request, response);
		}

	}

	public ActionForward edit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		KmssMessages messages = new KmssMessages();
		// 判断搜索配置是否是ES引擎,如果是，进行提示，不允许操作。
		if (confirmES()) {
			messages.addError(
					new KmssMessage("sys-ftsearch-expand:elasticsearch.error.message"));
		}
		TimeCounter.logCurrentTime("Action-edit", false, getClass());
		String synonym = request.getParameter("fdSynonym");
		SysFtsearchSynonymForm synonymForm = new SysFtsearchSynonymForm();
		synonymForm.setMethod_GET("edit");
		// The raw comma string becomes fdId, while the shown set puts each word on its own CRLF
		// line, e.g. "a,b" shows as "a" and "b"; formatSynonym reverses this conversion.
		synonymForm.setFdId(synonym);
		synonym = synonym.replace(",", "\r\n");
		synonymForm.setFdSynonymSet(synonym);
		synonymForm.setDocCreatorName("管理员");
		request.setAttribute("sysFtsearchSynonymForm", synonymForm);
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("edit", mapping, form, request, response);
		}
	}

	public ActionForward view(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		// 判断搜索配置是否是ES引擎,如果是，进行提示，不允许操作。
		if (confirmES()) {
			messages.addError(
					new KmssMessage("sys-ftsearch-expand:elasticsearch.error.message"));
		}
		TimeCounter.logCurrentTime("Action-edit", false, getClass());
		String synonym = request.getParameter("fdSynonym");
		SysFtsearchSynonymForm synonymForm = new SysFtsearchSynonymForm();
		// Unlike edit, the set is shown as the raw comma string, and the messages are saved on
		// both paths.
		synonymForm.setFdSynonymSet(synonym);
		synonymForm.setFdId(synonym);
		synonymForm.setDocCreatorName("管理员");
		request.setAttribute("sysFtsearchSynonymForm", synonymForm);
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				0).save(request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("view", mapping, form, request, response);
		}
	}

	@Override
	protected IBaseService getServiceImp(
			HttpServletRequest request) {
		// Provides no base service; the handlers here call getSynonymSearchService directly.
		return null;
	}

	/**
	 * 新增同义词，打开编辑页面
	 */
	@Override
	public ActionForward add(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-add", true, getClass());
		KmssMessages messages = new KmssMessages();
		// 判断搜索配置是否是ES引擎,如果是，进行提示，不允许操作。
		if (confirmES()) {
			messages.addError(new KmssMessage("sys-ftsearch-expand:elasticsearch.error.message"));
		}
		try {
			SysFtsearchSynonymForm synonymForm = new SysFtsearchSynonymForm();
			// fdId is the literal text "null", not a null reference.
			synonymForm.setFdId("null");
			synonymForm.setMethod_GET("add");
			// Replacing form makes the forward below receive the new empty form, which is also
			// stored under the name getFormName gives.
			form = synonymForm;
			request.setAttribute(getFormName(synonymForm, request), synonymForm);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-add", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("edit", mapping, form, request, response);
		}
	}

	/**
	 * 列表界面，删除某条同义词
	 */
	public ActionForward deleteSynonym(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The timing marks reuse the "Action-deleteall" label.
		TimeCounter.logCurrentTime("Action-deleteall", true, getClass());
		KmssMessages messages = new KmssMessages();
		// 判断搜索配置是否是ES引擎,如果是，进行提示，不允许操作。
		if (confirmES()) {
			messages.addError(
					new KmssMessage("sys-ftsearch-expand:elasticsearch.error.message"));
		}
		try {
			String synonymWord = request.getParameter("synonymWord");
			if (StringUtils.isBlank(synonymWord)) {
				// A blank word marks an error without a message text, which still sends the
				// request to failure.
				messages.setHasError();
			}
			if (!messages.hasError()) {
				// The whole group string is what the service deletes.
				boolean flag = getSynonymSearchService()
						.deleteSynonym(synonymWord);
				if (!flag) {
					messages.addError(
							new KmssMessage("删除操作失败，请稍后在试!"));
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				1).save(request);

		TimeCounter.logCurrentTime("Action-deleteall", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("success", mapping, form, request, response);
		}
	}

	/**
	 * 更新同义词组
	 */
	public ActionForward updateSynonym(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		// 判断搜索配置是否是ES引擎,如果是，进行提示，不允许操作。
		if (confirmES()) {
			messages.addError(
					new KmssMessage("sys-ftsearch-expand:elasticsearch.error.message"));
		}
		String srcSynonym = request.getParameter("srcSynonym");
		String targetSynonym = request.getParameter("targetSynonym");
		if (StringUtils.isBlank(srcSynonym)
				|| StringUtils.isBlank(targetSynonym)) {
			messages.addError(new KmssMessage("需要更改的同义词不能为空!"));
		} else {
			// formatSynonym runs only when both values are present.
			targetSynonym = formatSynonym(targetSynonym.trim());
		}
		try {
			if (!messages.hasError()) {
				// Both values reach the service ending in ";", matching formatSynonym's output; a
				// src of "a,b" becomes "a,b;".
				if (!srcSynonym.endsWith(";")) {
					srcSynonym += ";";
				}
				boolean flag = getSynonymSearchService()
						.updateSynonym(srcSynonym, targetSynonym);
				if (!flag) {
					messages.addError(
							new KmssMessage("更新同义词失败，请稍后在试!"));
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("success", mapping, form, request, response);
		}

	}

	/**
	 * 格式化输入的同义词
	 * 
	 * @param targetSynonym
	 */
	private String formatSynonym(String targetSynonym) {
		// Example after the caller's trim: "a\r\nb\nc" becomes "a,b,c" and then "a,b,c;"; only one
		// trailing comma is removed.
		targetSynonym = targetSynonym.replace("\r\n", ",").replace("\n", ",");
		if (targetSynonym.endsWith(",")) {
			targetSynonym = targetSynonym.substring(0,
					targetSynonym.length() - 1);
		}
		if (!targetSynonym.endsWith(";")) {
			targetSynonym += ";";
		}
		return targetSynonym;
	}

    /**
	 * 加载 onesearch 中的配置
	 *
	 * @throws Exception
	 */
	public ActionForward loadOnesearchConfig(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// 判断搜索配置是否是ES引擎,如果是，不允许操作。
		if (confirmES()) {
			return null;
		}
		// Reached only when confirmES is false, the same condition under which the getter looks up
		// the bean, so the lookup happens here on first use.
		Map<String, String> configMap = getLoadOnesearchConfigService()
				.loadOnesearchConfig();
		// The map is sent as a JSON object with content type text/html, and null is returned
		// because the body is already written.
		JSONObject jObject = JSONObject.fromObject(configMap);
		response.setContentType("text/html;charset=utf-8");
		PrintWriter pWriter = response.getWriter();
		pWriter.write(jObject.toString());
		pWriter.flush();
		return null;
	}

}
