/*
 * Drives the ask module's web actions, portlets, scheduled job and SOAP service against a running
 * server, logged in as admin. data() builds shared fixtures once under a unique run prefix: two
 * people, a parent category with child categories x and y, topic one (5 replies) in x and topic
 * two (9 replies) in y. Every test reads these static fixtures, and some change rows the others
 * also read, such as topic one's post time and status. Rows are checked either in returned page
 * text, matched by the run prefix, or by reading them back through Spring services.
 */
package com.selnotix.kmss.kms.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.ask.model.KmsAskAgree;
import com.selnotix.kmss.kms.ask.model.KmsAskCategory;
import com.selnotix.kmss.kms.ask.model.KmsAskConfig;
import com.selnotix.kmss.kms.ask.model.KmsAskMoney;
import com.selnotix.kmss.kms.ask.model.KmsAskPost;
import com.selnotix.kmss.kms.ask.model.KmsAskPre;
import com.selnotix.kmss.kms.ask.model.KmsAskTopic;
import com.selnotix.kmss.kms.ask.service.IKmsAskTopicService;
import com.selnotix.kmss.kms.ask.webservice.form.KmsAskAnswerRequest;
import com.selnotix.kmss.kms.ask.webservice.form.KmsAskRequest;
import com.selnotix.kmss.kms.ask.webservice.service.IKmsAskWebservice;
import com.selnotix.kmss.kms.common.model.KmsCommonDataPush;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.webservice2.SysWebserviceJobsTest;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/** The questions-and-answers jobs as the administrator, on a category tree with two topics. */
public class KmsAskJobsTest {

	/**
	 * A is the ask module's URL prefix; OK and FAIL are the success and failure messages that
	 * action pages contain.
	 */
	static final String A = "/kms/ask/", OK = "操作成功", FAIL = "操作失败";

	/**
	 * Unique per run (nanoTime), so names created here never match rows left by earlier runs in
	 * the same database.
	 */
	static String run;

	static KmsAskCategory parent;

	static KmsAskTopic one, two;

	static SysOrgPerson p1, p2;

	@BeforeClass
	public static void data() throws Exception {
		// The server has to be up before service() looks up any Spring bean.
		KmssServer.start();
		run = "ka" + System.nanoTime();
		p1 = person(run + "p1");
		p2 = person(run + "p2");
		// A null parent makes this a top-level category; x and y below are its children.
		parent = category(run, null);
		// topic() backdates a 5-reply topic by 60000 ms, so one is a minute older than two, which
		// the newest-first check in portlets relies on.
		one = topic(run + "a", category(run + "x", parent), 5);
		two = topic(run + "b", category(run + "y", parent), 9);
	}

	@Test
	public void portlets() throws Exception {
		// The category portlet returns parent's children as JSON objects whose text is the
		// category name.
		String cates = go(A + "kms_ask_category/kmsAskCategoryPortlet.do", "method", "portlet", "categoryId", parent.getFdId());
		assertTrue(cates.contains("\"text\":\"" + run + "x\"") && cates.contains("\"text\":\"" + run + "y\""));
		// The bare run prefix is not a category id, so the portlet answers with an empty JSON
		// array.
		assertEquals("[]", go(A + "kms_ask_category/kmsAskCategoryPortlet.do", "method", "portlet", "categoryId", run));
		String p = A + "kms_ask_portlet/kmsAskPortlet.do";
		// With s_category set, each row also carries a category cell; topic a appears as link text
		// and child y's name as a category cell.
		String latest = go(p, "method", "getLatestAsk", "fdCategoryId", parent.getFdId(), "type", "hot", "s_category", "true");
		assertTrue(latest.contains(">" + run + "a</a>") && latest.contains("<td class=\"category\">" + run + "y</td>"));
		String classic = go(p, "method", "getLatestAskClassic", "fdCategoryId", parent.getFdId(), "type", "new");
		// Type new orders newest first: two ("b", posted now) must come before one ("a", posted a
		// minute earlier).
		assertTrue(classic.indexOf("\"text\":\"" + run + "b\"") < classic.indexOf("\"text\":\"" + run + "a\""));
		// The creator field holds the poster's name, and p1 was created with name run + "p1".
		assertTrue(classic.contains("\"creator\":\"" + run + "p1\""));
		// A non-numeric rowsize makes the portlet answer with the failure message.
		assertTrue(go(p, "method", "getLatestAsk", "rowsize", "x").contains(FAIL));
	}

	@Test
	public void agreesAndPoints() throws Exception {
		// An answer by p2 to topic one, added straight through the service so the agree action has
		// a post to act on.
		KmsAskPost post = new KmsAskPost();
		post.setDocContent(run);
		post.setFdKmsAskTopic(one);
		post.setFdPoster(p2);
		post.setFdPostTime(new Date());
		service("kmsAskPostService").add(post);
		String agree = A + "kms_ask_agree/kmsAskAgree.do";
		// Agreeing twice to the same post as admin succeeds both times, which is why the count
		// below is 2.
		assertTrue(go(agree, "method", "save", "fdPostId", post.getFdId()).contains(OK));
		assertTrue(go(agree, "method", "save", "fdPostId", post.getFdId()).contains(OK));
		// An id that names no post; its page is not checked, but the count of 2 just below shows
		// it added no agreement to this post.
		go(agree, "method", "save", "fdPostId", run);
		assertEquals(Integer.valueOf(2), ((KmsAskPost) service("kmsAskPostService").findByPrimaryKey(post.getFdId(), null, true)).getFdAgreeNum());
		// Finds this post's agreements through an HQL where block built from the generated post
		// id.
		java.util.List<?> agrees = service("kmsAskAgreeService").findList("kmsAskAgree.fdKmsAskPost.fdId = '" + post.getFdId() + "'", null);
		assertTrue(go(agree, "method", "list", "rowsize", "1000").contains(((KmsAskAgree) agrees.get(0)).getFdId()));
		// The add page renders a form field that binds the agreement to its post.
		assertTrue(go(agree, "method", "add").contains("name=\"fdKmsAskPostId\""));
		// an agreement's view and edit fail: its form reads the answer's docSubject, which an answer lacks
		assertTrue(go(agree, "method", "view", "fdId", ((KmsAskAgree) agrees.get(0)).getFdId()).contains("fdKmsAskPost.docSubject"));
		// Deleting the second agreement leaves exactly one, as the next line checks.
		assertTrue(KmssServer.pageGet("admin", agree, "method", "delete", "fdId", ((KmsAskAgree) agrees.get(1)).getFdId()).body.contains(OK));
		assertEquals(1, service("kmsAskAgreeService").findList("kmsAskAgree.fdKmsAskPost.fdId = '" + post.getFdId() + "'", null).size());
		String alter = A + "kms_ask_money_alter/kmsAskMoneyAlter.do";
		String ids = p1.getFdId() + ";" + p2.getFdId();
		// An empty fdType adds 50 to every id in the ";"-separated list, here both p1 and p2.
		assertTrue(go(alter, "method", "update", "fdPersonIds", ids, "fdType", "", "fdMoneyAlter", "50").contains(OK));
		// Type "-" subtracts 20 from p1 only, so p1 ends at 50 - 20 = 30, the value checked below.
		assertTrue(go(alter, "method", "update", "fdPersonIds", p1.getFdId(), "fdType", "-", "fdMoneyAlter", "20").contains(OK));
		// Leaving fdType out altogether fails, unlike sending it empty.
		assertTrue(KmssServer.pageGet("admin", alter, "method", "update", "fdPersonIds", ids, "fdMoneyAlter", "1").body.contains(FAIL));
		assertEquals(Integer.valueOf(30), ((KmsAskMoney) service("kmsAskMoneyService").findByPrimaryKey(p1.getFdId())).getFdMoneyFree());
		String money = A + "kms_ask_money/kmsAskMoney.do";
		// p2 only received the +50, so its portlet shows fdMoneyFree 50.
		assertTrue(go(money, "method", "getMoneyPortlet", "fdPersonId", p2.getFdId()).contains("\"fdMoneyFree\":50"));
		// An unknown person id gives an empty JSON object.
		assertEquals("{}", go(money, "method", "getMoneyPortlet", "fdPersonId", run));
		// A money record's id is its person's id, as the findByPrimaryKey call above also shows.
		assertTrue(go(money, "method", "list", "rowsize", "1000").contains("<td class=\"fdId\">" + p1.getFdId() + "</td>"));
		// Hands both records' ids, a field name and a new value to the common module's
		// edit-and-delete checks.
		com.selnotix.kmss.kms.common.KmsCommonJobsTest.editsAndDeletes(money, p1.getFdId(), p2.getFdId(), "fdMoneyFree", "77");
	}

	@Test
	public void previewsPushesAndClosing() throws Exception {
		// A preview tied to the parent category, added through the service, then looked for in the
		// list page by its content.
		KmsAskPre pre = new KmsAskPre();
		pre.setFdCategoryId(parent.getFdId());
		pre.setDocContent(run + "pre");
		service("kmsAskPreService").add(pre);
		assertTrue(go(A + "kms_ask_pre/kmsAskPre.do", "method", "list", "rowsize", "1000").contains(run + "pre"));
		// A push record for topic two with status "1", under the run prefix as model name.
		KmsCommonDataPush pushed = new KmsCommonDataPush();
		pushed.setFdModelId(two.getFdId());
		pushed.setFdModelName(run);
		pushed.setStatus("1");
		service("kmsCommonDataPushService").add(pushed);
		// Accepting a push for a document that already has a push record returns the
		// already-pushed message instead of creating another.
		assertTrue(go(A + "kms_ask_data_push/kmsAskDataPush.do", "method", "accept", "fdModelId", two.getFdId(),
				"modelName", run).contains("该文档已推送过"));
		// For this model name the action returns an empty unsolved list together with the push
		// label.
		assertEquals("{\"unsolveAskList\":[],\"datapush\":\"推送到\"}", go(A + "kms_ask_data_push/kmsAskDataPush.do", "method", "getPushModels", "modelName", run));
		String cfg = A + "kms_ask_config/kmsAskConfig.do";
		// Stores fdDayBase 3 and fdDayWarn 1 in the ask config through value(key) parameters.
		assertTrue(go(cfg, "method", "update", "modelName", KmsAskConfig.class.getName(), "value(fdDayBase)", "3",
				"value(fdDayWarn)", "1").contains(OK));
		// Backdates topic one by 5 days, 5 * 24 * 3600 * 1000 ms, while two keeps its creation
		// time.
		one.setFdPostTime(new Date(System.currentTimeMillis() - 5 * 24 * 3600 * 1000L));
		service("kmsAskTopicService").update(one);
		((IKmsAskTopicService) service("kmsAskTopicService")).quartzAnswer(null);
		// After the job, one, five days old, has status 2 while two, created now, is still at its
		// starting status 0.
		assertEquals(Integer.valueOf(2), ((KmsAskTopic) service("kmsAskTopicService").findByPrimaryKey(one.getFdId(), null, true)).getFdStatus());
		assertEquals(Integer.valueOf(0), ((KmsAskTopic) service("kmsAskTopicService").findByPrimaryKey(two.getFdId(), null, true)).getFdStatus());
	}

	@Test
	public void sharesAQuestion() throws Exception {
		// The sharing action belongs to the common module; the topic's class name identifies what
		// kind of document is shared.
		String share = "/kms/common/kms_share/kmsShareMain.do", model = KmsAskTopic.class.getName();
		// Shares topic one with p1 and p2 as a to-do, with a reason that viewAll must later show.
		assertEquals("{\"flag\":true}", go(share, "method", "shareToPerson", "fdModelId", one.getFdId(), "fdModelName", model,
				"fdShareMode", "1", "goalPersonIds", p1.getFdId() + ";" + p2.getFdId(), "goalModelName",
				SysOrgPerson.class.getName(), "fdShareReason", run + "why", "fdShareType", "todo"));
		// A share with no goal persons still answers flag true.
		assertEquals("{\"flag\":true}", go(share, "method", "shareToPerson", "fdModelId", one.getFdId(), "fdModelName", model,
				"fdShareMode", "1", "fdShareReason", run + "again"));
		// viewAll lists both shares' reasons and the shared topic's subject.
		String all = go(share, "method", "viewAll", "fdModelId", one.getFdId(), "fdModelName", model, "fdShareMode", "1");
		assertTrue(all.contains(run + "why") && all.contains(run + "again") && all.contains("<td class=\"docSubject\">" + run + "a</td>"));
		// Without fdModelId the action answers with its missing-id-or-model-name message.
		assertTrue(go(share, "method", "viewAll", "fdModelName", model).contains("缺少文档ID或模型名"));
	}

	/** The questions SOAP service adds a question as p1, then p2's answer to it (named by its relateId); an address outside the caller's list is refused. */
	@Test
	public void askSoapService() throws Exception {
		String bean = "kmsAskWebservice";
		// A SOAP client for the bean, using an account created for that bean.
		IKmsAskWebservice ask = SysWebserviceJobsTest.client(IKmsAskWebservice.class, bean, SysWebserviceJobsTest.account(bean, null));
		KmsAskRequest question = new KmsAskRequest();
		// The relateId is what the answer below names as its fdTopicId.
		question.setRelateId(run + "q");
		question.setPriviledgeKey(run);
		question.setDocSubject(run + "soap");
		question.setDocContent("why");
		question.setFdPosterType("0");
		question.setFdKmsAskCategoryId(parent.getFdId());
		// The creator is given as JSON with a LoginName; the poster check below expects it to
		// resolve to p1.
		question.setFdDocCreator("{\"LoginName\":\"" + run + "p1\"}");
		assertEquals("success", ask.addAsk(question));
		KmsAskAnswerRequest answer = new KmsAskAnswerRequest();
		answer.setFdTopicId(run + "q");
		answer.setDocContent(run + "because");
		answer.setFdDocCreator("{\"LoginName\":\"" + run + "p2\"}");
		// The return value is not checked; the post lookup below shows the answer was stored.
		ask.answerQuestion(answer);
		// The subject contains the run prefix, so exactly this run's question is found.
		KmsAskTopic topic = (KmsAskTopic) service("kmsAskTopicService").findList("kmsAskTopic.docSubject = '" + run + "soap'", null).get(0);
		assertEquals(p1.getFdId(), topic.getFdPoster().getFdId());
		KmsAskPost post = (KmsAskPost) service("kmsAskPostService").findList("kmsAskPost.fdKmsAskTopic.fdId = '" + topic.getFdId() + "'", null).get(0);
		assertEquals(run + "because", post.getDocContent());
		assertEquals(p2.getFdId(), post.getFdPoster().getFdId());
		SysWebserviceJobsTest.assertRefused(IKmsAskWebservice.class, bean, p -> p.addAsk(question));
	}

	/**
	 * Name and login name are equal, so both the SOAP LoginName and the displayed creator name can
	 * use run + "p1".
	 */
	static SysOrgPerson person(String name) throws Exception {
		SysOrgPerson p = new SysOrgPerson();
		p.setFdName(name);
		p.setFdLoginName(name);
		service("sysOrgPersonService").add(p);
		return p;
	}

	/**
	 * Every category gets order 1; up is null for the top level.
	 */
	static KmsAskCategory category(String name, KmsAskCategory up) throws Exception {
		KmsAskCategory c = new KmsAskCategory();
		c.setFdName(name);
		c.setFdOrder(1);
		c.setFdParent(up);
		service("kmsAskCategoryService").add(c);
		return c;
	}

	/**
	 * Topics start at status 0 with p1 as poster; post time is now minus 60000 ms only when
	 * replies is 5 (topic one), and now otherwise (topic two).
	 */
	static KmsAskTopic topic(String subject, KmsAskCategory cate, int replies) throws Exception {
		KmsAskTopic t = new KmsAskTopic();
		t.setDocSubject(subject);
		t.setFdKmsAskCategory(cate);
		t.setFdPoster(p1);
		t.setFdStatus(0);
		t.setFdReplyCount(replies);
		t.setFdPostTime(new Date(System.currentTimeMillis() - (replies == 5 ? 60000 : 0)));
		service("kmsAskTopicService").add(t);
		return t;
	}

	/**
	 * Looks up a bean by name and casts it to the common service interface.
	 */
	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	/**
	 * Fetches a page as admin with name/value pairs as request parameters and returns only its
	 * body.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
