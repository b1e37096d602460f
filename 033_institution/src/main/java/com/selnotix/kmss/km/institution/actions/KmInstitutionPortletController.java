/*
 * Serves a JSON endpoint that returns one page of institution knowledge documents as portal table
 * data. listPortlet asks the lazily looked-up portlet bean for a Page built from the request
 * context. On failure it returns an error RestResponse; on success getListData turns the page into
 * a TableDataVO with eleven column definitions and one row of matching cells per document.
 * getFdAbolishLink builds an HTML link to a document's abolish record, or an alert link when there
 * is none.
 */
package com.selnotix.kmss.km.institution.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.km.institution.model.KmInstitutionKnowledge;
import com.selnotix.kmss.km.institution.service.spring.KmInstitutionKnowledgePortlet;
import com.selnotix.kmss.km.institution.util.AbolishUtil;
import com.selnotix.kmss.sys.portal.cloud.dto.CellDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.ColumnDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.RowDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.TableDataVO;
import com.selnotix.kmss.sys.portal.cloud.util.ListDataUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.RestResponse;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 制度知识门户列表 Controller
 *
 */
@Controller
@RequestMapping("/data/km-institution/kmInstitutionPortlet")
public class KmInstitutionPortletController {

	/**
	 * Cached portlet bean, filled on the first call to its getter.
	 */
	private KmInstitutionKnowledgePortlet kmInstitutionKnowledgePortlet;

	public KmInstitutionKnowledgePortlet getKmInstitutionKnowledgePortlet() {
		// The bean is looked up in the Spring context only while the field is still null.
		if (kmInstitutionKnowledgePortlet == null) {
			kmInstitutionKnowledgePortlet = (KmInstitutionKnowledgePortlet) SpringBeanUtil
					.getBean("kmInstitutionKnowledgePortlet");
		}
		return kmInstitutionKnowledgePortlet;
	}

	@RequestMapping(value = "/listPortlet", produces = { "application/json;charset=UTF-8" })
    @ResponseBody
	public RestResponse<?> listPortlet(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		RequestContext requestCtx = new RequestContext(request, true);

		Page page = null;
		// Any failure is printed and returned as an error response keyed "error.httpStatus.500"
		// with the exception message; otherwise the page is wrapped by RestResponse.ok.
		try {
			page = getKmInstitutionKnowledgePortlet().getPageData(requestCtx);
		} catch (Exception e) {
			e.printStackTrace();
			return RestResponse.error("error.httpStatus.500", e.getMessage());
		}
		return RestResponse.ok(getListData(page, requestCtx));
	}

	/**
	 * 制度知识列表数据
	 *
	 * @param pageData 分页
	 * @param request 请求
	 * @return 表格列表数据
	 */
	private TableDataVO getListData(Page pageData, RequestContext request) {
		// Column definitions come first; each row cell below reuses the same property string as
		// its col key.
		TableDataVO table = new TableDataVO();
		// 设置表格数据
		List<RowDataVO> datas = new ArrayList<RowDataVO>();
		ColumnDataVO col = null;
		RowDataVO rowData = null;
		List<ColumnDataVO> columns = new ArrayList<ColumnDataVO>();
		List<CellDataVO> cells = null;
		CellDataVO cell = null;

		// 设置表头
		col = new ColumnDataVO();
		col.setProperty("fdId");
		// A hidden fdId column without a title carries each row's id.
		col.setRenderType("hidden");
		columns.add(col);
		col = new ColumnDataVO();
		col.setProperty("docSubject");
		col.setTitle(
				ResourceUtil.getString("km-institution:kmInstitution.docSubject"));
		col.setAlign("left");
		columns.add(col);
		col = new ColumnDataVO();
		col.setProperty("fdNumber");
		col.setTitle(
				ResourceUtil.getString("km-institution:kmInstitution.fdNumber"));
		columns.add(col);
		col = new ColumnDataVO();
		col.setProperty("docStatus");
		col.setTitle(ResourceUtil.getString(
				"km-institution:kmInstitution.kmInstitutionKnowledge.docStatus"));
		columns.add(col);
		col = new ColumnDataVO();
		col.setProperty("docDept.fdName");
		col.setTitle(
				ResourceUtil.getString("sys-doc:sysDocBaseInfo.docDept"));
		columns.add(col);
		col = new ColumnDataVO();
		col.setProperty("docCreator");
		col.setTitle(
				ResourceUtil.getString("sys-doc:sysDocBaseInfo.docCreator"));
		columns.add(col);
		col = new ColumnDataVO();
		col.setProperty("docPublishTime");
		col.setTitle(
				ResourceUtil.getString("km-institution:kmInstitution.docPublishTime"));
		columns.add(col);
		col = new ColumnDataVO();
		col.setProperty("fdAbolishTime");
		col.setTitle(ResourceUtil.getString(
				"km-institution:kmInstitution.fdAbolishTime"));
		columns.add(col);
		col = new ColumnDataVO();
		col.setProperty("fdOverdue");
		col.setTitle(ResourceUtil.getString(
				"km-institution:kmInstitution.fdOverdue"));
		columns.add(col);
		col = new ColumnDataVO();
		col.setProperty("docCreateTime");
		col.setTitle(ResourceUtil.getString(
				"km-institution:kmInstitutionKnowledge.docCreateTime"));
		columns.add(col);
		col = new ColumnDataVO();
		col.setProperty("docAlterTime");
		col.setTitle(
				ResourceUtil.getString("sys-doc:sysDocBaseInfo.docAlterTime"));
		columns.add(col);

		// The page list is cast without a check; a null or empty list yields a table with columns
		// and no rows.
		List<KmInstitutionKnowledge> topics = (List<KmInstitutionKnowledge>) pageData
				.getList();
		if (topics != null && !topics.isEmpty()) {
			for (KmInstitutionKnowledge topic : topics) {
				rowData = new RowDataVO();
				cells = new ArrayList<CellDataVO>();

				cell = new CellDataVO();
				cell.setCol("fdId");
				cell.setValue(topic.getFdId());
				cells.add(cell);
				cell = new CellDataVO();
				cell.setCol("docSubject");
				cell.setValue(topic.getDocSubject());
				// The subject cell links to the knowledge document's view page for this row's id.
				cell.setHref("/km/institution/km_institution_knowledge/kmInstitutionKnowledge.do?method=view&fdId="
						+ topic.getFdId());
				cells.add(cell);
				cell = new CellDataVO();
				cell.setCol("fdNumber");
				cell.setValue(topic.getFdNumber());
				cells.add(cell);
				cell = new CellDataVO();
				cell.setCol("docStatus");
				// The raw status code is converted to display text by ListDataUtil.
				cell.setValue(ListDataUtil.getDocStatusString(topic.getDocStatus()));
				cells.add(cell);
				cell = new CellDataVO();
				cell.setCol("docDept.fdName");
				//docDept有值才设置value，不然会出现null
				if(topic.getDocDept() != null){
					cell.setValue(topic.getDocDept().getFdName());
				}
				cells.add(cell);
				cell = new CellDataVO();
				cell.setCol("docCreator");
				// The creator is read without a null check, unlike the department above.
				cell.setValue(topic.getDocCreator().getFdName());
				cells.add(cell);
				cell = new CellDataVO();
				cell.setCol("docPublishTime");
				// Date cells receive a value only when the date is set, formatted as "date" in the
				// request locale; the cell is still added, so every row has eleven cells.
				if(topic.getDocPublishTime() != null) {
					cell.setValue(DateUtil.convertDateToString(
							topic.getDocPublishTime(),
							"date", request.getLocale()));
				}
				cells.add(cell);
				cell = new CellDataVO();
				cell.setCol("fdAbolishTime");
				if(topic.getFdAbolishTime() != null) {
					cell.setValue(DateUtil.convertDateToString(
							topic.getFdAbolishTime(),
							"date", request.getLocale()));
				}
				cells.add(cell);
				cell = new CellDataVO();
				cell.setCol("fdOverdue");
				if(topic.getFdOverdue() != null) {
					cell.setValue(DateUtil.convertDateToString(
							topic.getFdOverdue(),
							"date", request.getLocale()));
				}
				cells.add(cell);
				cell = new CellDataVO();
				cell.setCol("docCreateTime");
				if(topic.getDocCreateTime() != null) {
					cell.setValue(DateUtil.convertDateToString(
							topic.getDocCreateTime(),
							"date", request.getLocale()));
				}
				cells.add(cell);
				cell = new CellDataVO();
				cell.setCol("docAlterTime");
				if(topic.getDocAlterTime() != null) {
					cell.setValue(DateUtil.convertDateToString(
							topic.getDocAlterTime(),
							"date", request.getLocale()));
				}
				cells.add(cell);

				// 设置行数据
				rowData.setCells(cells);
				datas.add(rowData);
			}
		}
		// Columns and rows are set together on the table returned to listPortlet.
		table.setColumns(columns);
		table.setData(datas);
		return table;
	}

	/**
	 * 生成制度失效文档链接
	 * @param knowledge
	 * @return
	 */
	private String getFdAbolishLink(KmInstitutionKnowledge knowledge) {
		String abolishId = null;
		// An abolish id is looked up only for status "50"; any other status goes straight to the
		// alert link.
		if ("50".equals(knowledge.getDocStatus())){
			abolishId = AbolishUtil.getAbolishId(knowledge);
		}
		if(abolishId != null){
			// Opens the abolish record's view page in a new window using the URL formatted by
			// ListDataUtil.
			return "<a class=\"btn_txt\" href=\"javascript:void(0);\" "
			+ "onclick=\"window.open('"
			+ ListDataUtil
			.formatUrl("/km/institution/km_inst_knowledge_abolish/kmInstitutionKnowledgeAbolish.do?method=view&fdId="+abolishId)
			+ "')\">"
			+ ResourceUtil
			.getString(
				"km-institution:tree.abolish.kmdoc")
			+ "</a>";
		}
		// When there is no abolish id, the link shows the same label but only alerts the
		// "noExisted" message.
		return "<a class=\"btn_txt\" href=\"javascript:void(0);\" onclick=\"alert('"
		+ ResourceUtil.getString("km-institution:kmInstitution.fdAbolish.noExisted")
		+ "')\">"+ ResourceUtil
		.getString(
				"km-institution:tree.abolish.kmdoc") + "</a>";
	}
}
