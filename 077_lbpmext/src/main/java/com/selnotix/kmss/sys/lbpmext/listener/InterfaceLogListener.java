/*
 * Writes one row to lbpm_interface_log for each InterfaceLogEvent that Spring delivers to this
 * listener. The handler looks up the log service bean and borrows its Hibernate template. Inside
 * the callback it gets a transaction status from TransactionUtils, runs a native INSERT with the
 * event's fields bound by name, and commits. A failure during the insert is logged and rolled back
 * and is not rethrown, so the event publisher gets no exception from the write itself.
 */
package com.selnotix.kmss.sys.lbpmext.listener;

import com.selnotix.kmss.sys.lbpmext.event.InterfaceLogEvent;
import com.selnotix.kmss.sys.lbpmmonitor.model.Interfacelog;
import com.selnotix.kmss.sys.lbpmmonitor.service.IInterfacelogService;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.sql.SQLException;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.springframework.context.ApplicationListener;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.transaction.TransactionStatus;

public class InterfaceLogListener implements
		ApplicationListener<InterfaceLogEvent> {
	private Log logger = LogFactory.getLog(this.getClass());

	@Override
	public void onApplicationEvent(InterfaceLogEvent event) {

		if (event == null) {
			return;
		}
		// The service is looked up on each event, and this call is outside the try block, so a
		// failed bean lookup propagates to the publisher.
		IInterfacelogService interfacelogService = (IInterfacelogService) SpringBeanUtil.getBean("interfacelogService");
		Interfacelog interfacelog = new Interfacelog();

		logger.info("InterfaceLogListener bigin ");

		try {

			if (logger.isInfoEnabled()) {
				logger.info("InterfaceLogListener search get lbpmProcess "
						+ event.getLbpmProcessId());
			}

			// The event is copied into a final local so the anonymous callback below can read it.
			final InterfaceLogEvent tempModelEvent = event;

			// The callback returns the same fixed string whether or not the row was written, so
			// rev does not report the outcome; success or failure shows only in the log.
			String rev = (String) interfacelogService.getBaseDao().getHibernateTemplate()
					.execute(new HibernateCallback() {

						@Override
						public Object doInHibernate(Session session) throws HibernateException {

							// status stays null if beginNewTransaction throws, and only the catch
							// below sets ex; the finally block needs both values to decide whether
							// to roll back.
							TransactionStatus status = null;
							Throwable ex = null;
							try {
								status = TransactionUtils.beginNewTransaction();

								// The primary key is generated here and joined into the statement
								// text, so each call builds a statement with a fresh fd_id; every
								// other column is a named parameter bound below.
								String sqlStatement = "INSERT INTO lbpm_interface_log "
										+ "           (fd_id "
										+ "           ,LBPM_NODE_ID "
										+ "           ,FORM_OUT_GOINGPARAM "
										+ "           ,FUNC_OUT_GOINGPARAM "
										+ "           ,FORM_RETURN_PARAM "
										+ "           ,FUNC_RETURN_PARAM "
										+ "           ,transfer_desc "
										+ "           ,transfer_system "
										+ "           ,transfer_result "
										+ "           ,lbpm_workitem_id "
										+ "           ,fd_model_id "
										+ "           ,fd_fact_node_id "
										+ "           ,fd_model_name "
										+ "           ,interface_Address "
										+ "           ,excut_Begin_Time "
										+ "           ,excut_Ent_Time "
										+ "           ,time_Consuming "
										+ "           ,fd_create_time "
										+ "           ,fd_process_id "
										+ "           ,inferface_Result)" + "      VALUES "
										+ "           ('"
										+ IDGenerator.generateID() + "' "
										+ "           ,:lbpmNodeId "
										+ "           ,:formOutgoingParam "
										+ "           ,:funcOutgoingParam "
										+ "           ,:formReturnParam "
										+ "           ,:funcReturnParam "
										+ "           ,:transferDesc "
										+ "           ,:transferSystem "
										+ "           ,:transferResult "
										+ "           ,:lbpmWorkitemId "
										+ "           ,:fdModelId "
										+ "           ,:lbpmFactNodeId "
										+ "           ,:fdModelName "
										+ "           ,:interfaceAddress "
										+ "           ,:excutBeginTime "
										+ "           ,:excutEntTime "
										+ "           ,:timeConsuming "
										+ "           ,:fdCreateTime "
										+ "           ,:fdProcessId"
										+ "           ,:inferfaceResult)";

								SQLQuery query = session.createSQLQuery(sqlStatement);

								// Each set call must match a :name placeholder exactly; an unbound
								// placeholder or an unknown name makes Hibernate throw, and that
								// exception ends in the catch below.
								query.setString("lbpmNodeId", tempModelEvent.getLbpmNodeId());
								query.setString("formOutgoingParam", tempModelEvent.getFormOutgoingParam());
								query.setString("funcOutgoingParam", tempModelEvent.getFuncOutgoingParam());
								query.setString("formReturnParam", tempModelEvent.getFormReturnParam());
								query.setString("funcReturnParam", tempModelEvent.getFuncReturnParam());
								query.setString("transferDesc", tempModelEvent.getTransferDesc());
								query.setString("transferSystem", tempModelEvent.getTransferSystem());
								query.setString("transferResult", tempModelEvent.getTransferResult());
								query.setString("lbpmWorkitemId", tempModelEvent.getLbpmWorkitemId());
								query.setString("fdModelId", tempModelEvent.getFdModelId());
								query.setString("lbpmFactNodeId", tempModelEvent.getLbpmNodeId());
								query.setString("fdModelName", tempModelEvent.getFdModelName());
								query.setString("interfaceAddress", tempModelEvent.getInterfaceAddress());
								query.setDate("excutBeginTime", tempModelEvent.getExcutBeginTime());
								query.setDate("excutEntTime", tempModelEvent.getExcutEntTime());
								query.setString("timeConsuming", tempModelEvent.getTimeConsuming());
								// The creation time comes from the moment the insert runs, not
								// from the event.
								query.setDate("fdCreateTime", new Date());
								query.setString("fdProcessId", tempModelEvent.getLbpmProcessId());
								query.setString("inferfaceResult", tempModelEvent.getInferfaceResult());

								query.executeUpdate();

								// The commit is reached only after executeUpdate returns. If the
								// commit itself throws, ex is set and the finally block rolls back
								// the same status.
								TransactionUtils.commit(status);

							} catch (Exception e) {
								// 这里只记日志
								ex = e;
								logger.error("insert interfacelog error", e);

							} finally {
								// Example: if beginNewTransaction throws, status is null and no
								// rollback is attempted. If executeUpdate throws, ex and status
								// are both set, so the transaction is rolled back.
								if (ex != null && status != null) {
									TransactionUtils.rollback(status);
								}
							}

							return "sucess";
						}

					});

		} catch (Exception e) {

			// Only errors outside the insert's own catch reach this point, such as failing to get
			// the DAO or template, or a rollback that throws.
			logger.error("InterfaceLogListener error ", e);

		}

		// This line also runs after the catch above, so it is logged even when an error was just
		// logged.
		logger.info("InterfaceLogListener sucess ");

	}

}
