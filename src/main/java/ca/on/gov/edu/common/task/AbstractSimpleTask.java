package ca.on.gov.edu.common.task;

import ca.on.gov.edu.common.callback.ExceptionListener;
import ca.on.gov.edu.common.callback.SuccessListener;
import ca.on.gov.edu.common.exception.ApplicationException;
import ca.on.gov.edu.common.util.DateUtil;
import ca.on.gov.edu.common.util.SchedulerTaskTrackDBLogger;
import ca.on.gov.edu.common.util.SpringApplicationContext;
import ca.on.gov.edu.common.util.StringUtil;
import ca.on.gov.edu.common.util.UserCredentialHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.mail.MailSender;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.stereotype.Service;

/**
 *Basic data synchronization task with following feasible features:
 *
 * <p>1. communicate with admin for the data synchronization success information, error information, etc.
 * <p>2. separate processes of auto data synchronization and manually triggered data synchronization.
 * <p>3. prevent any current running data synchronization to re-run.
 *
 */
public abstract  class AbstractSimpleTask extends AbstractTask implements DataSyncTask,ExceptionListener,SuccessListener {

	public static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Used for the start time stored in the running-task map: 12-hour clock with an AM/PM marker.
	 */
	public static final String DATE_TIME_FORMAT_NOW = "dd-MMM-yyyy hh:mm:ss aaa";

	/**
	 * CCed address of admins/developers for the reports of task success and failure.
	 */
	private String[] adminCCEmailAddresses;

	private Date startTime;
	private Date endTime;

	/**
	 * Set at the start of each run. Decides whether tracking rows are written as manual "M" or
	 * automatic "A".
	 */
	private boolean isManualProcess = false;

	/**
	 * Get mail sender interface.
	 *
	 * <p>Subclass should override this method to get mailSender.
	 *
	 * @return the mail sender, or null if none is available.
	 */
	protected  abstract MailSender getMailSender();

	/**
	 * Retrieve sender email address.
	 *
	 * <p>Subclass should override this method to get the sender email address.
	 *
	 * <p>For example:
	 * <pre>
	 * 	@Value("${reporting.sender.address}")
	 *  private String senderEmailAddress;
	 *
	 * 	@Override
	 *  protected String retrieveEmailSenderAddress() {
	 * 		return this.senderEmailAddress;
	 *  }
	 * </pre>
	 * @return the sender email address.
	 */
	protected abstract  String retrieveEmailSenderAddress();

	/**
	 * Retrieve receiver email address.
	 *
	 * <p>Subclass should override this method to get the receiver email address.
	 *
	 * <p>For example:
	 * <pre>
	 * 	@Value("${dataSyncTask.receiver.address}")
	 *  private String receiverAddress;
	 *
	 * 	@Override
	 *  protected String retrieveEmailReceiverAddress() {
	 * 		return this.receiverAddress;
	 *  }
	 * </pre>
	 * @return the receiver email address.
	 */
	protected abstract  String retrieveEmailReceiverAddress();

	@Override
	public void actionOnSucceeded() {
		sendSuccessEmailNotification();
	}

	@Override
	public void actionOnFailed(Exception exception) {
		sendUnSuccessEmailNotification(exception);
	}

	/**
	 * Manually triggered execution of the data sync process.
	 *
	 * <p>Use <code>execute</code> method for automatic data sync.
	 */
	@Override
	public final void forceExecute() throws ApplicationException {
		log.info("Manually force executing data sync task ...");

		// Key is appIdentifier-taskName, for example "X-SyncTask". The same task in another
		// application gets its own key.
		String taskKey = new StringBuilder(String.valueOf(getAppIdentifer())).append(DELIMITER).append(this.getTaskName()).toString();

		// Captured before any runAs switch below, so the tracking row records who triggered the
		// run, not the run-as user.
		String executor = UserCredentialHelper.getCallerId();

		// The key is claimed in the same step as the check, so of two calls at once only one runs.
		// A run already registered under this key makes this call return quietly, with no tracking
		// row and no email.
		if (currentProcessTaskList.putIfAbsent(taskKey, TASK_TRACK_PROCESS_TYPE_MANUAL) != null) {
			log.warn("forceExecute - " + taskKey + "is running~! - current job aborted~!");
			return ;
		}

		// Set only once the running check has passed, so a refused call leaves the run in progress
		// as it is.
		isManualProcess = true;
		startTime=new Date();

		try {
			// A RuntimeException thrown here is logged, tracked and mailed like one from perform.
			this.preProcess();

			SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT_NOW);
			// Value is processType-caller-startTime, for example "M-<caller>-<formatted start>".
			currentProcessTaskList.put(taskKey,TASK_TRACK_PROCESS_TYPE_MANUAL+DELIMITER
												+UserCredentialHelper.getCallerId()
												+DELIMITER
												+sdf.format(startTime));

			// Only when propagation is disabled does a manual run switch identity. Otherwise
			// perform runs as the caller.
			if(isIdentityPropagationDisabled())
				UserCredentialHelper.runAs(retrieveRunAsUser());

			// Success and failure are handled directly here, not through AbstractTask.execute.
			this.perform();
			this.actionOnSucceeded();
			this.logSuccess(executor);
		} catch(RuntimeException e) {
			// Only RuntimeExceptions reach here. They are tracked and mailed, then rethrown to the
			// caller.
			log.fatal("Manually Data Sync Task failed - ",e);
			this.logFailure(e, executor);
			this.actionOnFailed(e);
			throw e;
		} finally {
			// The key is always released, so the task can run again after a failure.
			currentProcessTaskList.remove(taskKey);
			// Undoes the runAs only under the same condition that applied it.
			if(isIdentityPropagationDisabled())
				UserCredentialHelper.removeRunAs();
		}
	}

	/**
	 * Automatic execution of the data sync process.
	 */
	@Override
	public final void execute(){
		log.info("executing data sync task ...");

		String taskKey = new StringBuilder(String.valueOf(getAppIdentifer())).append(DELIMITER).append(this.getTaskName()).toString();

		if (currentProcessTaskList.putIfAbsent(taskKey, TASK_TRACK_PROCESS_TYPE_AUTO) != null) {
			log.warn("exceute - "+taskKey+"is running~! - current job aborted~!");
			return ;
		}

		// Reset explicitly because this instance may have served a manual run before.
		isManualProcess = false;
		startTime = new Date();

		try{
			// Unlike forceExecute, an exception from preProcess propagates without tracking or
			// email. Failures in perform are caught inside super.execute.
			this.preProcess();

			SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT_NOW);
			currentProcessTaskList.put(taskKey,TASK_TRACK_PROCESS_TYPE_AUTO+DELIMITER
												+UserCredentialHelper.getCallerId()
												+DELIMITER
												+sdf.format(startTime));

			// Runs perform as retrieveRunAsUser, then the callbacks and logSuccess/logFailure
			// below. Those record the run-as user as the executor.
			super.execute();
		} finally {
			currentProcessTaskList.remove(taskKey);
		}
	}

	protected boolean isManualProcess() {
		if(log.isDebugEnabled())
			log.debug("isManualProcess  = "+isManualProcess);
		return isManualProcess;
	}

	/**
	 * Takes a task name, not a full key. The application identifier is prefixed the same way as in
	 * execute.
	 */
	protected boolean isTaskRunning(String task) {
		boolean isRunning = currentProcessTaskList.containsKey(new StringBuilder(String.valueOf(getAppIdentifer())).append(DELIMITER).append(task).toString());

		if(log.isDebugEnabled())
			log.debug(task+" is running: "+isRunning );

		return isRunning;
	}

	/**
	 * Hook that runs once the task is marked running, before its caller and start time are
	 * recorded.
	 */
	protected void preProcess(){};


	/**
	 * When true, forceExecute runs perform as retrieveRunAsUser. execute always switches identity
	 * through AbstractTask.
	 */
	protected boolean isIdentityPropagationDisabled() {
		return false;
	}

	@Override
	protected void logSuccess() {
		this.logSuccess(retrieveRunAsUser());
	}

	private void logSuccess(String executor) {
		endTime = new Date();
		// Duration in milliseconds, for example 2500 for a run of two and a half seconds.
		long duration = endTime.getTime() - startTime.getTime();

		String createProcessType = TASK_TRACK_PROCESS_TYPE_AUTO;

		if(isManualProcess)
			createProcessType =  TASK_TRACK_PROCESS_TYPE_MANUAL;

		// The description column holds the success email body.
		saveSchedulerTaskTrackDB(getAppIdentifer(),
				getTaskName(),
				createProcessType,
				startTime,
				duration,
				TASK_TRACK_STATUS_REF_CODE_SUCCESS,
				generateSuccessEmailNotificationContent(),
				executor);
	}

	@Override
	protected void logFailure(Exception e) {
		this.logFailure(e, retrieveRunAsUser());
	}

	private void logFailure(Exception e, String executor) {
		endTime = new Date();

		long duration = endTime.getTime() - startTime.getTime();

		String createProcessType = TASK_TRACK_PROCESS_TYPE_AUTO;

		if(isManualProcess)
			createProcessType =  TASK_TRACK_PROCESS_TYPE_MANUAL;

		// The description holds the full stack trace, the same text as the failure email.
		saveSchedulerTaskTrackDB(getAppIdentifer(),
				getTaskName(),
				createProcessType,
				startTime,
				duration,
				TASK_TRACK_STATUS_REF_CODE_FAILED, // failed
				generateUnSuccessEmailNotificationContent(e),
				executor);
	}

	/**
	 * Errors while building or sending are logged and swallowed, so a mail problem does not change
	 * the task outcome.
	 */
	protected void sendSuccessEmailNotification() {
		MailSender mailSender = this.getMailSender();
		if(mailSender == null) {
			log.warn("cannot get mailSender~!");
			return;
		}

		try {
			String emailSenderAddress = this.retrieveEmailSenderAddress();
			String adminEmailAddress = this.retrieveEmailReceiverAddress();

			if(emailSenderAddress == null || adminEmailAddress == null) {
				log.fatal("emailSenderAddress or adminEmailAddress is null~!");
				return;
			}

			SimpleMailMessage msg = new SimpleMailMessage();
			msg.setFrom(emailSenderAddress);
			msg.setTo(adminEmailAddress);

			msg.setSubject(generateSuccessEmailNotificationSubject());
			msg.setText(generateSuccessEmailNotificationContent());

			// Stays null unless setAdminCCEmailAddresses was called.
			msg.setCc(adminCCEmailAddresses);

			if(log.isDebugEnabled())
				log.debug("message is: "+ToStringBuilder.reflectionToString(msg));

			mailSender.send(msg);
		} catch (Exception e) {
			log.fatal("fail to send seccuss email notification - ", e);
		}
	}

	protected void sendUnSuccessEmailNotification(Throwable t) {
		MailSender mailSender = this.getMailSender();
		if(mailSender == null) {
			log.warn("cannot get mailSender~!");
			return;
		}

		try {
			String emailSenderAddress = this.retrieveEmailSenderAddress();
			String adminEmailAddress = this.retrieveEmailReceiverAddress();

			if(emailSenderAddress == null || adminEmailAddress == null) {
				log.fatal("emailSenderAddress or adminEmailAddress is null~!");
				return;
			}

			SimpleMailMessage msg = new SimpleMailMessage();
			msg.setFrom(emailSenderAddress);
			msg.setTo(adminEmailAddress);

			msg.setSubject(generateUnSuccessEmailNotificationSubject());
			msg.setText(generateUnSuccessEmailNotificationContent(t));

			msg.setCc(adminCCEmailAddresses);

			if(log.isDebugEnabled())
				log.debug("email content: "+msg.getText());

			mailSender.send(msg);
		} catch (Exception e) {
			log.fatal("fail to send unseccuss email notification - ", e);
		}
	}

	/**
	 * By default failures share the success subject: the task name plus the current time.
	 */
	protected String generateUnSuccessEmailNotificationSubject() {
		return this.generateSuccessEmailNotificationSubject();
	}

	protected  String generateUnSuccessEmailNotificationContent(Throwable t) {
		return StringUtil.stackToString(t);
	}

	protected String generateSuccessEmailNotificationSubject() {
		return this.getTaskName() + " - " + new Date();
	}

	protected String generateSuccessEmailNotificationContent() {
		return "Success~!";
	}


	protected String getTaskName() {
		String taskName = null;

		// Uses the @Service bean name when present, otherwise the simple class name. Renaming
		// either changes the running key and the tracked task name.
		Service service = AnnotationUtils.findAnnotation(this.getClass(), Service.class);
		if(service != null)
			taskName = service.value();

		// get class simple name if @Service is not used.
		if(StringUtil.isEmpty(taskName))
			taskName = this.getClass().getSimpleName();

		return taskName;
	}

	protected String getCurrentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
		return sdf.format(new Date());
	}

	protected String convertDateToString(String datePattern, Date date) {
		return DateUtil.convertDateToString(datePattern, date, null);
	}

	public void setAdminCCEmailAddresses(String[] adminCCEmailAddresses) {
		this.adminCCEmailAddresses = adminCCEmailAddresses;
	}

	/**
	 * bean name used to look up the task track logger in Spring context.
	 */
	private static final String BEAN_NAME_TASK_TRACK_DB_LOGGER = "schedulerTaskTrackDBLogger";

	private static final String TASK_TRACK_STATUS_REF_CODE_SUCCESS = "S";
	private static final String TASK_TRACK_STATUS_REF_CODE_FAILED = "F";

	private static final String TASK_TRACK_PROCESS_TYPE_AUTO = "A";
	private static final String TASK_TRACK_PROCESS_TYPE_MANUAL = "M";

	private static final String DELIMITER = "-";

	// <appIdentifier-taskName, processType-caller-startTime>; the process type alone while preProcess runs
	private static Map<String, String> currentProcessTaskList = new ConcurrentHashMap<String, String>();

	/**
	 * Tracking is best effort. A missing logger bean or any error is only logged and does not
	 * affect the task.
	 */
	private void saveSchedulerTaskTrackDB(String appName, String taskName, String createProcessType, Date lunchTime,
			long taskDuration, String statusRefCode, String taskDescription, String executor) {
		try {
			if (SpringApplicationContext.containsBean(BEAN_NAME_TASK_TRACK_DB_LOGGER)) {
				SchedulerTaskTrackDBLogger trackDBLogger = (SchedulerTaskTrackDBLogger) SpringApplicationContext
						.getBean(BEAN_NAME_TASK_TRACK_DB_LOGGER);
				if (trackDBLogger != null)
					trackDBLogger.logDB(appName, taskName, createProcessType, lunchTime, taskDuration, statusRefCode,
							taskDescription, executor);
			} else {
				log.warn("Cannot find "+ BEAN_NAME_TASK_TRACK_DB_LOGGER+ " in spring context, ignore task tracking ~!");
			}
		} catch (Exception e) {
			log.fatal("fail to save task track info into OSAPCOMMON.SCHEDULER_TASK_TRACK table:", e);
		}
	}

	private String getAppIdentifer() {
		return SpringApplicationContext.retrieveAppIdentifer();
	}

	/**
	 * Returns the live static map shared by every task in this class loader, not a copy.
	 */
	public static Map<String, String> getCurrentProcessTaskList() {
		return currentProcessTaskList;
	}
}
