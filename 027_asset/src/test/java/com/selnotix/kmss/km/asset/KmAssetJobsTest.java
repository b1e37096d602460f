package com.selnotix.kmss.km.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.asset.model.KmAssetApplyBase;
import com.selnotix.kmss.km.asset.model.KmAssetApplyBuyList;
import com.selnotix.kmss.km.asset.model.KmAssetApplyDeal;
import com.selnotix.kmss.km.asset.model.KmAssetApplyInventory;
import com.selnotix.kmss.km.asset.model.KmAssetApplyRent;
import com.selnotix.kmss.km.asset.model.KmAssetApplyRentList;
import com.selnotix.kmss.km.asset.model.KmAssetApplyRepair;
import com.selnotix.kmss.km.asset.model.KmAssetApplyRepairList;
import com.selnotix.kmss.km.asset.model.KmAssetApplyStock;
import com.selnotix.kmss.km.asset.model.KmAssetApplyStockList;
import com.selnotix.kmss.km.asset.model.KmAssetApplyTask;
import com.selnotix.kmss.km.asset.model.KmAssetApplyTaskDetail;
import com.selnotix.kmss.km.asset.model.KmAssetApplyTemplate;
import com.selnotix.kmss.km.asset.model.KmAssetCard;
import com.selnotix.kmss.km.asset.model.KmAssetCardLife;
import com.selnotix.kmss.km.asset.model.KmAssetCategory;
import com.selnotix.kmss.km.asset.service.IKmAssetCardLifeService;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.cluster.ClusterBehindLicence;
import com.selnotix.kmss.sys.cluster.interfaces.Event_ClusterReady;
import com.selnotix.kmss.sys.lbpmservice.LbpmDefaultTemplate;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;

import org.junit.Test;

/** The asset jobs as the administrator: address categories and their addresses, card lives and application lines. */
public class KmAssetJobsTest {

	static final String C = "/km/asset/km_asset_address_cate/kmAssetAddressCate.do",
			A = "/km/asset/km_asset_address/kmAssetAddress.do",
			L = "/km/asset/km_asset_card_life/kmAssetCardLife.do", B = "/km/asset/km_asset_apply_buy_list/kmAssetApplyBuyList.do",
			S = "/km/asset/km_asset_apply_stock_list/kmAssetApplyStockList.do",
			T = "/km/asset/km_asset_apply_task_detail/kmAssetApplyTaskDetail.do", OK = "操作成功";

	@Test
	public void keepsAddressesInCategories() throws Exception {
		String run = "addr" + System.nanoTime();
		assertTrue(go(C, "method", "add").contains("name=\"fdName\""));
		assertTrue(go(C, "method", "save", "fdName", run, "fdOrder", "1").contains(OK));
		String cate = find("kmAssetAddressCateService", "kmAssetAddressCate.fdName = '" + run + "'").getFdId();
		assertTrue(go(C, "method", "list", "rowsize", "1000").contains(run));
		String copy = go(C, "method", "copy", "fdCopyId", cate);
		assertTrue(copy, copy.contains("name=\"method\" value=\"save\"") && copy.contains(" " + run + "\""));
		assertTrue(go(A, "method", "add", "categoryId", cate).contains("value=\"" + run + "\""));
		for (String n : new String[] { "a", "b" }) {
			assertTrue(go(A, "method", "save", "fdAddress", run + n, "fdOrder", "1", "fdIsvalidate", "true",
					"fdAssetAddressCateId", cate).contains(OK));
		}
		assertTrue(go(A, "method", "save", "fdAddress", run + "a", "fdAssetAddressCateId", cate)
				.contains("该地点名称已存在"));
		String list = go(A, "method", "list", "rowsize", "1000", "isDialog", "1", "fdAddressName", run);
		assertTrue(list, list.contains(run + "a") && list.contains(run + "b"));
		String a = find("kmAssetAddressService", "kmAssetAddress.fdAddress = '" + run + "a'").getFdId();
		String view = go(A, "method", "view", "fdId", a);
		assertTrue(view, view.contains("<span id=\"fdAssetAddressCateName\">" + run + "</span>"));
		assertTrue(go(A, "method", "update", "fdId", a, "fdAddress", run + "b", "fdAssetAddressCateId", cate)
				.contains("该地点名称已存在"));
		assertTrue(go(A, "method", "update", "fdId", a, "fdAddress", run + "c", "fdAssetAddressCateId", cate)
				.contains(OK));
		assertTrue(go(A, "method", "view", "fdId", a).contains("<span id=\"fdAddress\">" + run + "c</span>"));
		// saveadd keeps the address and opens a blank form; the same name again is refused
		assertTrue(go(A, "method", "saveadd", "fdAddress", run + "d", "fdAssetAddressCateId", cate).contains("name=\"fdAddress\" value=\"\""));
		assertTrue(go(A, "method", "saveadd", "fdAddress", run + "d", "fdAssetAddressCateId", cate).contains("该地点名称已存在"));
		assertTrue(go(A, "method", "showAddress", "isMul", "true").contains("id=\"add\""));
		// an Excel import: a new address is kept, a name that exists fails its row
		String imported = upload(A, new String[][] { { "order", "address", "category", "valid" }, { "1", run + "x", run, "是" },
				{ "2", run + "b", run, "" } });
		assertTrue(imported, imported.contains("<p id=\"result\">1 / 1 / 0</p>"));
		assertTrue(go(A, "method", "list", "rowsize", "1000", "isDialog", "1", "fdAddressName", run + "x").contains(run + "x"));
	}

	/**
	 * A card of a category, saved on its screen, with its life, the index data, and the buy lines of applications; the
	 * life of a card as JSON (getCardLifes with an id) meets the card's cycle back to itself in json-lib.
	 */
	@Test
	public void keepsCardLivesAndApplicationLines() throws Exception {
		String run = "card" + System.nanoTime();
		KmssServer.start();
		KmAssetCategory category = new KmAssetCategory();
		category.setFdName(run);
		category.setFdOrder(1);
		((IBaseService) SpringBeanUtil.getBean("kmAssetCategoryService")).add(category);
		String cards = "/km/asset/km_asset_card/kmAssetCard.do";
		assertTrue(go(cards, "method", "add").contains("name=\"fdAssetCategoryId\""));
		assertTrue(go(cards, "method", "save", "fdName", run, "fdCode", run, "fdAssetCategoryId", category.getFdId())
				.contains(OK));
		KmAssetCard card = (KmAssetCard) find("kmAssetCardService", "kmAssetCard.fdCode = '" + run + "'");
		assertTrue(go(cards, "method", "save", "fdName", run + "part", "fdCode", run + "part", "fdParentId",
				card.getFdId()).contains(OK));
		assertTrue(go(cards, "method", "list", "rowsize", "1000").contains(run + "part"));
		String listed = go(cards, "method", "listChildren", "categoryId", category.getFdId(), "rowsize", "1000");
		assertTrue(listed, listed.contains(">" + run + "<") && !listed.contains(run + "part"));
		assertTrue(go(cards, "method", "view", "fdId", card.getFdId()).contains("<span id=\"fdCode\">" + run + "</span>"));
		// batch edit: the chosen field (1, the standard) of both cards; and the import's progress (none running)
		assertTrue(go(cards, "method", "batchEdit", "fdIds", card.getFdId() + ";" + find("kmAssetCardService", "kmAssetCard.fdCode = '" + run + "part'").getFdId(),
				"List_Selected", "1", "fdStandard", "std" + run).contains(OK));
		String batch = go(cards, "method", "addBatchEdit", "batchEditFdIds", card.getFdId() + ";" + run);
		assertTrue(batch, batch.contains("value=\"batchEdit\"") && batch.contains("name=\"fdIds\" value=\"" + card.getFdId() + ";" + run + "\""));
		String std = go(cards, "method", "list", "rowsize", "1000");
		assertEquals(2, std.split("std" + run).length - 1);
		assertTrue(!go(cards, "method", "getProgressData").contains("\"importState\":-1"));
		assertTrue(KmssServer.pageGet("admin", cards, "method", "view", "fdId", run).body.contains("记录不存在或已被删除"));
		IBaseService base = (IBaseService) SpringBeanUtil.getBean("KmssBaseService");
		assertEquals("{\"isExist\":\"true\"}", go(cards, "method", "checkUniqueCode", "fdCode", run).trim());
		assertEquals("{\"isExist\":\"false\"}", go(cards, "method", "checkUniqueCode", "fdCode", run, "fdCardId", card.getFdId()).trim());
		assertEquals("{\"array\":[]}", go(cards, "method", "checkIsLocked", "List_Selected", card.getFdId()).trim());
		assertTrue(go(cards, "method", "loadAssetCard", "ids", card.getFdId()).contains(run));
		String joined = go("/km/asset/km_asset_apply_deal/kmAssetApplyDeal.do", "method", "getSubJoinAndSelf", "cardIds", card.getFdId());
		assertTrue(joined, joined.contains("\"fdCardCode\":\"" + run + "\"") && joined.contains("\"fdCardCode\":\"" + run + "part\""));
		for (String n : new String[] { "a", "b" }) {
			KmAssetCardLife life = new KmAssetCardLife();
			life.setFdAssetCardFdid(card);
			life.setFdOperType("in");
			life.setFdOperContent("life " + run + n);
			life.setFdApplyDate(new Date());
			((IBaseService) SpringBeanUtil.getBean("kmAssetCardLifeService")).add(life);
			KmAssetApplyBuyList line = new KmAssetApplyBuyList();
			line.setFdName("buy " + run + n);
			line.setFdStandard("std " + n);
			base.add(line);
		}
		List<?> lives = ((IKmAssetCardLifeService) SpringBeanUtil.getBean("kmAssetCardLifeService")).getCardLife(card.getFdId());
		assertEquals("life " + run + "b", ((KmAssetCardLife) lives.get(0)).getFdOperContent());
		assertEquals(2, lives.size());
		String pda = go(cards, "method", "getCardLife4pda", "cardId", card.getFdId(), "rowsize", "1000");
		assertTrue(pda, pda.contains(">life " + run + "a<") && pda.contains(">life " + run + "b<"));
		// a content without a colon still lists its record
		assertEquals(2, go(cards, "method", "getCardLife", "cardId", card.getFdId()).split("\"date\"").length - 1);
		KmAssetCard part = (KmAssetCard) find("kmAssetCardService", "kmAssetCard.fdCode = '" + run + "part'");
		KmAssetCardLife in = new KmAssetCardLife();
		in.setFdAssetCardFdid(part);
		in.setFdOperType("入库");
		in.setFdOperContent("名称：" + run + "in");
		in.setFdApplyDate(new Date());
		((IBaseService) SpringBeanUtil.getBean("kmAssetCardLifeService")).add(in);
		assertTrue(go(cards, "method", "getCardLife", "cardId", part.getFdId()).contains("\"fdOperContent\":\"入库：" + run + "in\""));
		assertTrue(KmssServer.pageGet("admin", cards, "method", "delete", "fdId", part.getFdId()).body.contains(OK));
		assertTrue(KmssServer.pageGet("admin", cards, "method", "view", "fdId", part.getFdId()).body.contains("记录不存在或已被删除"));
		assertEquals("{}", go(L, "method", "getCardLifes").trim());
		assertEquals("{\"count\":100}", go("/km/asset/km_asset_card/kmAssetCardIndex.do", "method", "count").trim());
		String lines = go(B, "method", "list", "rowsize", "1000");
		assertTrue(lines.contains(">buy " + run + "a<") && lines.contains(">buy " + run + "b<"));
		IBaseModel a = find("kmAssetApplyBuyListService", "kmAssetApplyBuyList.fdName = 'buy " + run + "a'");
		assertTrue(go(B, "method", "view", "fdId", a.getFdId()).contains("<span id=\"fdStandard\">std a</span>"));
		assertTrue(KmssServer.pageGet("admin", B, "method", "view", "fdId", run).body.contains("记录不存在或已被删除"));
	}

	/**
	 * The card template (its columns from the card's data dictionary), an import of two cards (their status by its label)
	 * and a row without a name, the export page and the export of the two as Excel (the category as its path) and their
	 * print page.
	 */
	@Test
	public void importsExportsAndPrintsCards() throws Exception {
		String run = "imp" + System.nanoTime(), cards = "/km/asset/km_asset_card/kmAssetCard.do";
		KmssServer.start();
		KmAssetCategory category = new KmAssetCategory();
		category.setFdName(run);
		category.setFdOrder(1);
		((IBaseService) SpringBeanUtil.getBean("kmAssetCategoryService")).add(category);
		org.apache.poi.hssf.usermodel.HSSFRow head = new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.ByteArrayInputStream(
				KmssServer.pageGet("admin", cards, "method", "downloadTemplet").bytes)).getSheetAt(0).getRow(0);
		String[][] rows = new String[4][23];
		for (int j = 0; j < 23; j++) {
			rows[0][j] = head.getCell(j).getStringCellValue();
			rows[1][j] = rows[2][j] = rows[3][j] = "";
		}
		assertEquals("资产名称", rows[0][0]);
		assertEquals("资产分类", rows[0][2]);
		for (int r = 1; r < 4; r++) {
			rows[r][0] = r < 3 ? run + (char) ('a' + r - 1) : "";
			rows[r][1] = run + (char) ('a' + r - 1);
			rows[r][2] = run;
			rows[r][19] = "使用中";
		}
		rows[1][7] = "US";
		upload(cards, rows);
		String progress = "";
		// the import's thread reports its end before it commits the cards: they are waited for too
		for (int i = 0; i < 100 && !(progress.contains("\"importState\":1") && progress.contains("第4行")
				&& find("kmAssetCardService", "kmAssetCard.fdCode = '" + run + "a'") != null
				&& find("kmAssetCardService", "kmAssetCard.fdCode = '" + run + "b'") != null); i++) {
			Thread.sleep(100);
			progress = go(cards, "method", "getProgressData");
		}
		assertTrue(progress, progress.contains("\"failCount\":1,\"successCount\":2") && progress.contains("第4行资产名称：不能为空"));
		// the status is read by its label (the enumeration kmAssetCard_fdAssetStatus): 2, in use
		assertEquals("2", ((KmAssetCard) find("kmAssetCardService", "kmAssetCard.fdCode = '" + run + "a'")).getFdAssetStatus());
		// a currency shorter than three characters is kept as it is
		assertEquals("US", ((KmAssetCard) find("kmAssetCardService", "kmAssetCard.fdCode = '" + run + "a'")).getFdFirstUnit());
		String a = find("kmAssetCardService", "kmAssetCard.fdCode = '" + run + "a'").getFdId(),
				b = find("kmAssetCardService", "kmAssetCard.fdCode = '" + run + "b'").getFdId();
		// the export page posts the chosen cards and columns to exportResult
		String export = go(cards, "method", "exportExcel", "checkIdValues", a + ";" + b);
		assertTrue(export, export.contains("value=\"exportResult\"") && export.contains("name=\"checkIdValues\" value=\"" + a + ";" + b + "\""));
		org.apache.poi.hssf.usermodel.HSSFSheet sheet = new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.ByteArrayInputStream(
				KmssServer.pageGet("admin", cards, "method", "exportResult", "checkIdValues", a + ";" + b, "fdColumns",
						"fdName;fdAssetCategory", "fdModelName", KmAssetCard.class.getName()).bytes)).getSheetAt(0);
		assertEquals("资产名称", sheet.getRow(1).getCell(0).getStringCellValue());
		assertEquals(run + "a", sheet.getRow(2).getCell(0).getStringCellValue());
		assertEquals(run, sheet.getRow(3).getCell(1).getStringCellValue());
		String print = go(cards, "method", "addBatchPrint", "batchPrintFdIds", a + "," + b);
		assertTrue(print, print.contains(">" + run + "a<") && print.contains(">" + run + "b<"));
		assertTrue(go(cards, "method", "deleteall", "List_Selected", a, "List_Selected", b).contains(OK));
		assertTrue(KmssServer.pageGet("admin", cards, "method", "view", "fdId", b).body.contains("记录不存在或已被删除"));
	}

	/** The lines of the other kinds of application, two of each: listed, one viewed, an unknown one refused. */
	@Test
	public void listsTheLinesOfEachKind() throws Exception {
		KmssServer.start();
		IBaseService base = (IBaseService) SpringBeanUtil.getBean("KmssBaseService");
		for (String kind : new String[] { "ChangeList", "DealList", "DivertList", "GetList", "InList", "RentList", "RepairList",
				"ReturnList", "RepairExpend" }) {
			String path = "/km/asset/km_asset_apply_" + kind.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase() + "/kmAssetApply" + kind + ".do";
			Class<?> model = Class.forName(KmAssetApplyBase.class.getPackageName() + ".KmAssetApply" + kind);
			String a = base.add((IBaseModel) model.getDeclaredConstructor().newInstance()),
					b = base.add((IBaseModel) model.getDeclaredConstructor().newInstance());
			String list = go(path, "method", "list", "rowsize", "1000");
			assertTrue(kind + list, list.contains(">" + a + "<") && list.contains(">" + b + "<"));
			assertTrue(kind, go(path, "method", "view", "fdId", a).contains("fdId=" + a + "\""));
			assertTrue(kind, go(path, "method", "view", "fdId", "x" + a).contains("记录不存在或已被删除"));
		}
	}

	/**
	 * A rent line and a repair line name their application by its id and subject; an item of a task names its card by the
	 * card's name, both as the card's and as its own.
	 */
	@Test
	public void namesTheApplicationAndCardOfALine() throws Exception {
		String run = "line" + System.nanoTime();
		KmssServer.start();
		IBaseService base = (IBaseService) SpringBeanUtil.getBean("KmssBaseService");
		KmAssetApplyRent rent = new KmAssetApplyRent();
		rent.setDocSubject(run + "rent");
		base.add(rent);
		KmAssetApplyRentList rentLine = new KmAssetApplyRentList();
		rentLine.setFdApplyRent(rent);
		String view = go("/km/asset/km_asset_apply_rent_list/kmAssetApplyRentList.do", "method", "view", "fdId", base.add(rentLine));
		assertTrue(view, view.contains("<span id=\"fdApplyRentId\">" + rent.getFdId() + "</span>")
				&& view.contains("<span id=\"fdApplyRentName\">" + run + "rent</span>"));
		KmAssetApplyRepair repair = new KmAssetApplyRepair();
		repair.setDocSubject(run + "repair");
		base.add(repair);
		KmAssetApplyRepairList repairLine = new KmAssetApplyRepairList();
		repairLine.setFdApplyRepair(repair);
		view = go("/km/asset/km_asset_apply_repair_list/kmAssetApplyRepairList.do", "method", "view", "fdId", base.add(repairLine));
		assertTrue(view, view.contains("<span id=\"fdApplyRepairId\">" + repair.getFdId() + "</span>")
				&& view.contains("<span id=\"fdApplyRepairName\">" + run + "repair</span>"));
		KmAssetApplyTaskDetail item = new KmAssetApplyTaskDetail();
		item.setFdName(run + "item");
		item.setFdAssetCard(card(run));
		view = go(T, "method", "view", "fdId", base.add(item));
		assertTrue(view, view.contains("<span id=\"fdAssetCardName\">" + run + "</span>") && view.contains("<span id=\"fdName\">" + run + "</span>"));
	}

	/** A stock document with two lines to receive, and an inventory task with two items. */
	@Test
	public void keepsStockLinesAndTaskItems() throws Exception {
		String run = "stock" + System.nanoTime();
		KmssServer.start();
		IBaseService base = (IBaseService) SpringBeanUtil.getBean("KmssBaseService");
		KmAssetApplyStock stock = new KmAssetApplyStock();
		stock.setDocSubject(run);
		stock.setFdNo("no" + run);
		stock.setDocStatus("30");
		base.add(stock);
		KmAssetApplyTask task = new KmAssetApplyTask();
		task.setDocSubject(run);
		task.setDocStatus("30");
		base.add(task);
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			KmAssetApplyStockList line = new KmAssetApplyStockList();
			line.setFdName(run + i);
			line.setFdStockAmount(3);
			line.setFdReceiveAmount(i * 3);
			line.setFdAssetApplyStock(stock);
			line.setFdStockDate(new Date());
			ids[i] = base.add(line);
			KmAssetApplyTaskDetail item = new KmAssetApplyTaskDetail();
			item.setFdName(run + i);
			item.setFdStatus("2");
			item.setFdTask(task);
			base.add(item);
		}
		String loaded = go(S, "method", "loadStockList", "ids", ids[0] + ";" + ids[1]);
		assertTrue(loaded, loaded.contains("\"stockFdNo\":\"no" + run + "\"") && loaded.contains("\"fdName\":\"" + run + "1\""));
		// the lines still to receive (the second is received in full)
		String open = go(S, "method", "list", "isDialog", "0", "keywords", run, "rowsize", "1000");
		assertTrue(open, open.contains(">" + run + "0<") && !open.contains(">" + run + "1<"));
		assertEquals("{\"success\":true,\"data\":2}", go(T, "method", "countTaskItem", "taskId", task.getFdId(), "fdStatus", "2").trim());
		assertEquals("{\"success\":true,\"data\":0}", go(T, "method", "countTaskItem", "taskId", task.getFdId()).trim());
		String items = go(T, "method", "manageList", "fdTaskId", task.getFdId(), "rowsize", "1000", "q.fdTask", task.getFdId());
		assertTrue(items, items.contains(">" + run + "0<") && items.contains(">" + run + "1<"));
	}

	/**
	 * A disposal of a card through the module's own flow: drafted on its screen, submitted, passed at the review node and
	 * ended; the card is locked while it waits (a second disposal of it is refused), and the flow's end disposes of it
	 * (status 5, no responsible person) and unlocks it.
	 */
	@Test
	public void disposesACardThroughItsFlow() throws Exception {
		String run = "deal" + System.nanoTime(), P = "/km/asset/km_asset_apply_deal/kmAssetApplyDeal.do", cards = "/km/asset/km_asset_card/kmAssetCard.do";
		KmAssetCard card = card(run);
		String id = submit(P, KmAssetApplyDeal.class, run, "fdIsDealSubjoin", "false", "fdApplyDealListForms[0].fdAssetCardId",
				card.getFdId(), "fdApplyDealListForms[0].fdDealType", "1");
		assertTrue(go(cards, "method", "checkIsLocked", "List_Selected", card.getFdId()).contains(run));
		// the applications' common screen finds it among the kinds and sends it to its kind's view (an unknown id to an empty one)
		String base = "/km/asset/km_asset_apply_base/kmAssetApplyBase.do", kind = KmAssetApplyDeal.class.getName();
		String to = KmssServer.pageGet("admin", base, "method", "view4Base", "fdId", id, "fdSubclassModelname", kind).location;
		assertTrue(to, to.replaceAll(";jsessionid=[^?]*", "").endsWith(P + "?method=view&fdId=" + id));
		to = KmssServer.pageGet("admin", base, "method", "view4Base", "fdId", run, "fdSubclassModelname", kind).location;
		assertTrue(to, to.replaceAll(";jsessionid=[^?]*", "").endsWith(P + "?method=view&fdId="));
		String tid = find("kmAssetApplyTemplateService", "kmAssetApplyTemplate.fdName = '" + run + "'").getFdId();
		assertEquals("km/asset/km_asset_apply_deal/kmAssetApplyDeal.do?method=add&fdTemplateId=" + tid, go(base, "method", "loadAssetApplyTemplate", "tempId", tid));
		String print = KmssServer.pageGet("admin", P, "method", "print", "fdId", id).body;
		assertTrue(print, print.contains("<span id=\"docSubject\">" + run + "</span>"));
		// a second disposal of the locked card is refused
		String again = go(P, "method", "save", "docSubject", run + "x", "fdApplyTemplateId", find("kmAssetApplyTemplateService",
				"kmAssetApplyTemplate.fdName = '" + run + "'").getFdId(), "fdIsDealSubjoin", "false", "docStatus", "20",
				"fdApplyDealListForms[0].fdAssetCardId", card.getFdId());
		assertTrue(again, again.contains("锁定：&lt;br&gt;" + run + ":" + run));
		pass(P, KmAssetApplyDeal.class, id, run);
		// the flow-finish listener may commit a moment later
		for (int i = 0; i < 200 && !"5".equals(card(run).getFdAssetStatus()); i++) {
			Thread.sleep(100);
		}
		assertEquals("5", card(run).getFdAssetStatus());
		assertEquals(null, card(run).getFdResponsiblePerson());
		assertEquals("{\"array\":[]}", go(cards, "method", "checkIsLocked", "List_Selected", card.getFdId()).trim());
	}

	/** An inventory of a card through its flow: its end writes the status the inventory found (4, under repair) to the card. */
	@Test
	public void takesInventoryThroughItsFlow() throws Exception {
		String run = "inv" + System.nanoTime(), P = "/km/asset/km_asset_apply_inventory/kmAssetApplyInventory.do";
		String id = submit(P, KmAssetApplyInventory.class, run, "fdDetail_Form[0].fdAssetCardId", card(run).getFdId(),
				"fdDetail_Form[0].fdAssetStatus", "4");
		pass(P, KmAssetApplyInventory.class, id, run);
		for (int i = 0; i < 200 && !"4".equals(card(run).getFdAssetStatus()); i++) {
			Thread.sleep(100);
		}
		assertEquals("4", card(run).getFdAssetStatus());
		String deleted = go(P, "method", "deleteall", "List_Selected", id);
		assertTrue(deleted, deleted.contains(OK));
		assertTrue(KmssServer.pageGet("admin", P, "method", "view", "fdId", id).body.contains("记录不存在或已被删除"));
	}

	/** The command-line main FormatUtil prints its two samples: two decimals, then two decimals with thousands separators. */
	@Test
	public void formatUtilMainRuns() throws Exception {
		assertEquals(List.of("88.33", "88,888.33"),
				List.of(KmssServer.printed(() -> com.selnotix.kmss.km.asset.util.FormatUtil.main(new String[0])).split("\\R")));
	}

	/** The card of the code (made in use, the administrator's, when there is none). */
	static KmAssetCard card(String code) throws Exception {
		KmAssetCard card = (KmAssetCard) find("kmAssetCardService", "kmAssetCard.fdCode = '" + code + "'");
		if (card == null) {
			card = new KmAssetCard();
			card.setFdName(code);
			card.setFdCode(code);
			card.setFdAssetStatus("2");
			card.setFdResponsiblePerson(((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin"));
			((IBaseService) SpringBeanUtil.getBean("kmAssetCardService")).add(card);
		}
		return card;
	}

	/**
	 * Drafts an application of a new template (of the model's key, in a category) on its screen with the fields given and
	 * submits it: the submit is queued, and its id is given back once it waits at the review node (status 20).
	 */
	static String submit(String path, Class<?> model, String run, String... fields) throws Exception {
		KmssServer.start();
		String key = model.getSimpleName() + "Doc";
		LbpmDefaultTemplate.of(model.getName(), KmAssetApplyTemplate.class.getName(), key);
		SpringBeanUtil.getApplicationContext().publishEvent(new Event_ClusterReady(ClusterBehindLicence.start()));
		SysCategoryMain cate = new SysCategoryMain();
		cate.setFdName(run);
		cate.setFdModelName(KmAssetApplyTemplate.class.getName());
		((IBaseService) SpringBeanUtil.getBean("sysCategoryMainService")).add(cate);
		KmAssetApplyTemplate template = new KmAssetApplyTemplate();
		template.setFdName(run);
		template.setFdTempKey(key);
		template.setFdIsAvailable(true);
		template.setDocCategory(cate);
		((IBaseService) SpringBeanUtil.getBean("kmAssetApplyTemplateService")).add(template);
		// the applications' number rule (an application of any kind is numbered as the applications' base)
		assertTrue(go("/sys/number/sys_number_main/sysNumberMain.do", "method", "save", "fdName", run, "fdModelName",
				KmAssetApplyBase.class.getName(), "fdOrder", "1", "fdDefaultFlag", "0", "fdTemplateFlag", "0", "fdContent",
				"[{\"type\":\"const\",\"id\":\"100\",\"name\":\"D-\",\"ruleData\":{\"value\":\"D-\"}},{\"type\":\"flow\",\"id\":\"101\","
						+ "\"name\":\"001\",\"ruleData\":{\"len\":\"3\",\"period\":\"3\",\"start\":\"1\",\"firstStart\":\"1\",\"step\":\"1\",\"areas\":[]}}]")
				.contains(OK));
		String add = go(path, "method", "add", "fdTemplateId", template.getFdId()), id = field(add, "fdId");
		List<String> posted = new java.util.ArrayList<>(List.of("method", "save", "fdId", id, "docSubject", run, "fdApplyTemplateId",
				template.getFdId(), "fdCreatorId", field(add, "fdCreatorId"), "fdSubclassModelname", field(add, "fdSubclassModelname"), "docStatus", "20", "sysWfBusinessForm.fdProcessId",
				field(add, "sysWfBusinessForm.fdProcessId"), "sysWfBusinessForm.fdParameterJson",
				field(add, "sysWfBusinessForm.fdParameterJson").replace("&quot;", "\"")));
		posted.addAll(List.of(fields));
		String save = KmssServer.page("admin", path, posted.toArray(new String[0])).body;
		assertTrue(save, save.contains(OK));
		JSONArray nodes = LbpmDefaultTemplate.awaitReviewNode(id);
		// (a view is opened with GET: its page reads the method it was opened with)
		String waiting = KmssServer.pageGet("admin", path, "method", "view", "fdId", id).body;
		assertTrue(nodes + waiting, waiting.contains("<span id=\"docStatus\">20</span>") && waiting.contains(">D-"));
		return id;
	}

	/** The administrator passes the application at its review node; its process ends (status 30). */
	static void pass(String path, Class<?> model, String id, String run) throws Exception {
		LbpmDefaultTemplate.passFromPanel(id, model.getName(), LbpmDefaultTemplate.awaitReviewNode(id), run);
		String view = null;
		for (int i = 0; i < 200 && !(view = KmssServer.pageGet("admin", path, "method", "view", "fdId", id).body)
				.contains("<span id=\"docStatus\">30</span>"); i++) {
			Thread.sleep(100);
		}
		assertTrue(view, view.contains("<span id=\"docStatus\">30</span>"));
	}

	static String field(String page, String name) {
		return page.replaceAll("(?s).*name=\"" + java.util.regex.Pattern.quote(name) + "\" value=\"([^\"]*)\".*", "$1");
	}

	static IBaseModel find(String service, String where) throws Exception {
		KmssServer.start();
		return (IBaseModel) ((IBaseService) SpringBeanUtil.getBean(service)).findFirstOne(where, null);
	}

	/** Posts the rows as the Excel sheet (field "file") of an import page, with method=importExcel. */
	static String upload(String path, String[][] rows) throws Exception {
		org.apache.poi.hssf.usermodel.HSSFWorkbook book = new org.apache.poi.hssf.usermodel.HSSFWorkbook();
		org.apache.poi.hssf.usermodel.HSSFSheet sheet = book.createSheet();
		for (int i = 0; i < rows.length; i++) {
			for (int j = 0; j < rows[i].length; j++) {
				if (!rows[i][j].isEmpty()) {
					(sheet.getRow(i) == null ? sheet.createRow(i) : sheet.getRow(i)).createCell(j).setCellValue(rows[i][j]);
				}
			}
		}
		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		body.write("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"i.xls\"\r\n\r\n".getBytes("UTF-8"));
		book.write(body);
		body.write("\r\n--b--\r\n".getBytes("UTF-8"));
		java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(KmssServer.start() + path + "?method=importExcel").openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("X-Test-As-User", "admin");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
		conn.setDoOutput(true);
		conn.getOutputStream().write(body.toByteArray());
		return new String(conn.getInputStream().readAllBytes(), "UTF-8");
	}

	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
