package ca.on.gov.edu.common.process;

import ca.on.gov.edu.common.callback.ExceptionListener;
import ca.on.gov.edu.common.callback.SuccessListener;
import ca.on.gov.edu.common.security.UserCredentialAccessor;
import ca.on.gov.edu.common.util.FatalErrorDBLoggerHelper;
import ca.on.gov.edu.common.util.UserCredentialHelper;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * <pre>
 * width = 780
 * participant "ProcessServer" as server
 * participant "ProcessWorker" as ppw
 * participant "Process" as p
 * participant "ExceptionListener" as el
 * participant "SuccessListener" as sl
 * 
 * activate server
 * server -> ppw : start up worker
 * activate ppw
 * group for each worker
 * alt this process is not working
 * server -> ppw : run this worker
 * end
 * end
 * server //-x ppw : !! shutdown, server.destroy()
 * group processing
 * loop while it is still working, do
 *     ppw -> ppw : wait till gets one process request
 *     ppw -> p : process(processRequest)
 *     alt when processing fails and the process is an ExceptionListener
 *         ppw -> el : actionOnFailed(e)
 *     else when processing fails otherwise
 *         ppw -> db : log the exception information.
 *     otherwise
 *         ppw -> sl : when succeed, actionOnSucceeded()
 *     end
 * end
 * end
 * deactivate ppw
 * deactivate server
 * </pre>
 * 
 * 
 */
public class ProcessWorker implements Runnable {

	private static Log log = LogFactory.getLog(ProcessWorker.class);

	private final BlockingQueue<ProcessRequest> queue;
	private final Map<String, Process> processMap;
	public static String DEFAULT_PROCESS = "DEFAULT";
	private final int index;
	/**
	 * The flag is static, so it governs every worker in this class loader. shutdownAll stops the
	 * workers of all servers.
	 */
	private static volatile boolean onlineFlag = true;
	private boolean working = false;
	/**
	 * Guards working, which the worker thread writes and server threads read.
	 */
	private Lock workingStatusLock = new ReentrantLock();

	public ProcessWorker(int index, BlockingQueue<ProcessRequest> processQueue,
			Map<String, Process> processMap) {
		this.index = index;
		this.queue = processQueue;
		this.processMap = processMap;
	}

	public String toString() {
		return "ProcessWorker - " + index;
	}

	public void run() {
		UserCredentialAccessor userCredentialAccessor = UserCredentialHelper
				.getUserCredentialAccessor();
		try {
			if (log.isInfoEnabled())
				log.info("Worker[" + index + "] start working ...");

			// Requests run as SYSTEM. The finally block clears this even if startup fails.
			userCredentialAccessor.runAs("SYSTEM");

			setWorking(true);
			while (true) {
				// Checked before waiting, so a worker started after shutdown exits at once.
				if (!onlineFlag)
					return;

				// 线程会在这里阻塞等待一个任务到来
				ProcessRequest serviceRequest = queue.take();

				// 如果发现 停止的 beanMessage，那么直接退出当前的线程
				if (serviceRequest instanceof StopProcessWorkingQueueRequest) {
					// A stop marker ends the worker at once. Requests queued behind it are never
					// processed.
					if (log.isInfoEnabled())
						log.info("Worker[" + index
								+ "] accepted a stop request~!");
					return;
				}

				// A request taken after shutdown is discarded.
				if (!onlineFlag) // don't process the request if the server
									// is shutdown.
					break;

				// Falls back to the DEFAULT entry when the type code has no process of its own.
				Process process = retrieveProcess(serviceRequest);

				if (process == null) {
					log.warn("cannot find any process for - "
							+ ToStringBuilder
									.reflectionToString(serviceRequest));
					continue;
				}

				// 取得一个请求之后，那么就对其进行处理
				try {
					// actionOnSucceeded runs inside the same try, so an exception it throws takes
					// the failure path. Only Exception is caught, so an Error ends the worker. An
					// exception thrown by actionOnFailed also ends the worker.
					process.process(serviceRequest);

					// call post-process action (success)
					if (process instanceof SuccessListener) {
						((SuccessListener) process).actionOnSucceeded();
					}
				} catch (Exception e) {
					// call post-process action (failure)
					if (process instanceof ExceptionListener) {
						((ExceptionListener) process).actionOnFailed(e);
					} else { // just log error data.
						String requestDescription = ToStringBuilder
								.reflectionToString(serviceRequest);
						log.fatal("failed to process - " + requestDescription, e);
						// The request's reflective string is the description passed to the DB log.
						FatalErrorDBLoggerHelper.logExpToDb(requestDescription, e);
					}
				}
			}

			if (log.isInfoEnabled())
				log.info("worker[" + index + "] is quiting.");
		} catch (InterruptedException e) {
			if (log.isInfoEnabled())
				log.info("interrupted - " + e);
		} finally {
			// Runs on every exit, so status reports and restart see the worker as stopped.
			setWorking(false); // once worker terminates, setWorking false.
			userCredentialAccessor.removeRunAs();
		}
	}

	public static void shutdownAll() {
		onlineFlag = false;
	}

	public BlockingQueue<ProcessRequest> getQueue() {
		return queue;
	}

	public int getIndex() {
		return index;
	}

	public boolean isWorking() {
		workingStatusLock.lock();
		try {
			return working;
		} finally {
			workingStatusLock.unlock();
		}
	}

	public void setWorking(boolean working) {
		workingStatusLock.lock();
		try {
			this.working = working;
		} finally {
			workingStatusLock.unlock();
		}
	}

	/**
	 * find a process based on process ID
	 * 
	 * @param serviceRequest
	 * @return
	 */
	private Process retrieveProcess(ProcessRequest serviceRequest) {
		// Returns null when neither the type code nor DEFAULT has an entry.
		Process process = processMap.get(serviceRequest
				.getProcessPublishTypeCode());

		if (process == null) {
			process = processMap.get(DEFAULT_PROCESS); // try to assign one
														// default process
		}
		return process;
	}

	public static boolean isOnlineFlag() {
		return onlineFlag;
	}

	public static void setOnlineFlag(boolean onlineFlag) {
		ProcessWorker.onlineFlag = onlineFlag;
	}

	/**
	 * wrapper for status
	 *
	 */
	public static class WorkerStatus {
		private boolean working;
		private int index;

		public WorkerStatus(int index, boolean working) {
			this.index = index;
			this.working = working;
		}

		public String toString() {
			return "Worker[" + index + "] is " + (working ? "" : "not")
					+ " working now~!";
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public boolean isWorking() {
			return working;
		}

		public void setWorking(boolean working) {
			this.working = working;
		}
	}
}
