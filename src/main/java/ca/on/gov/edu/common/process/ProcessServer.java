package ca.on.gov.edu.common.process;

import ca.on.gov.edu.common.GlobalConfigParameterLoader;
import ca.on.gov.edu.common.LocalConfigParameterLoader;
import ca.on.gov.edu.common.process.ProcessWorker.WorkerStatus;
import ca.on.gov.edu.common.util.EnvironmentUtil;
import ca.on.gov.edu.common.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 
 * <pre>
 * width = 780
 * participant "applicationContext.xml" as beans
 * participant "worker" as worker
 * participant "ProcessServer" as server
 * participant "MessageListener" as msg
 * participant "deliverer" as sib
 * 
 * 
 * 
 * activate beans
 * beans -> server : start up processServer
 * activate server
 * server -> worker : start up workers
 * activate worker
 * group synchronized
 * alt work is still live.
 * server //-x worker : shut down! deny worker.
 * else work is not working.
 * server -> worker : start up.
 * end
 * end
 * 
 * 
 * activate sib
 * beans -> msg : start up MessageListener
 * activate msg
 * msg -> server : send process request
 * server -> worker : assign right worker to deal with this request
 * deactivate msg
 * 
 * beans -> sib : start up message deliverer
 * activate sib
 * sib -> server : send process request
 * server -> worker : assign right worker to deal with this request
 * worker->worker : processing
 * beans -> beans : shutdown
 * beans -> server : shutdown
 * server -> worker : shutdown
 * deactivate worker
 * deactivate server
 * </pre>
 * 
 * @see RequestDeliveryService
 * @see ProcessWorker
 * 
 */
public class ProcessServer implements DisposableBean, ApplicationContextAware {
	private static Log log = LogFactory.getLog(ProcessServer.class);

	private Map<String, Process> processMap;
	private int workerNumber;
	private GlobalConfigParameterLoader globalConfigParameterLoader;
	private String globalConfigParameterKeyForServerName;
	private LocalConfigParameterLoader localConfigParameterLoader;
	private String localConfigParameterKeyForWorkerNumber;
	/**
	 * Worker id to worker. It holds only the ids started on this node, and each startWorkers call
	 * replaces the whole map. It is empty until workers start.
	 */
	private Map<Integer, ProcessWorker> map = new HashMap<Integer, ProcessWorker>();
	private ApplicationContext applicationContext;

	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	@PostConstruct
	public void init() {
		// destroy clears this static flag for every worker, so it must be set again before new
		// workers start.
		ProcessWorker.setOnlineFlag(true);

		if (log.isInfoEnabled())
			log.info("workerNumber = " + getWorkerNumber());

		// A local config value overrides the injected workerNumber. Integer.parseInt throws on a
		// missing or non-numeric value, and then no worker starts.
		if (localConfigParameterLoader != null
				&& localConfigParameterKeyForWorkerNumber != null) {
			String workerNumberInLocalConfig = localConfigParameterLoader
					.getLocalConfigParameterValueMap().get(
							localConfigParameterKeyForWorkerNumber);

			if (log.isInfoEnabled())
				log.info("workerNumberInLocalConfig = "
						+ workerNumberInLocalConfig);

			setWorkerNumber(Integer.parseInt(workerNumberInLocalConfig));
		}

		startWorkers();
	}

	/**
	 * shutdown all tasks.
	 */
	public void destroy() {
		if (log.isInfoEnabled())
			log.info("shutdown all process workers~!");

		// The flag is cleared first, then a stop marker goes on each queue. A worker blocked in
		// take wakes on the marker, and a worker that takes a real request afterwards drops it.
		ProcessWorker.shutdownAll();

		for (ProcessWorker worker : map.values()) {
			try {
				worker.getQueue().put(new StopProcessWorkingQueueRequest());
			} catch (Exception e) {
				log.error(worker + " - ", e);
			}
		}
	}

	/**
	 * restart all worker.
	 */
	public synchronized void restart() {
		if (log.isInfoEnabled())
			log.info("restarting ...");

		// Refuses to restart while any worker is still running. init builds new queues and a new
		// map, so requests left in the old queues are not carried over.
		for (ProcessWorker worker : map.values()) {
			if (worker.isWorking()) {
				log.warn(worker + " is still working, abort~!");
				return;
			}
		}

		init();
	}

	// ==================== internal methods==========================
	/**
	 * initialize all worker threads.
	 */
	private void startWorkers() {
		String appName = null;

		// Without an appName bean, threads keep default names.
		if (applicationContext.containsBean("appName")) {
			appName = (String) applicationContext.getBean("appName");
		}

		int index = 0;
		int step = 1;

		// Worker ids are spread across nodes. processServers is a comma-separated list of
		// bracketed node names. This node's position in the list is its first id, and the list
		// length is the step.
		if (globalConfigParameterLoader != null
				&& globalConfigParameterKeyForServerName != null) {
			String processServers = globalConfigParameterLoader
					.getGlobalConfigParameterValueMap().get(
							globalConfigParameterKeyForServerName);

			if (log.isInfoEnabled())
				log.info("processServers = " + processServers);

			boolean isMatched = false;
			String nodeName = EnvironmentUtil.getNodeName();

			if (!StringUtil.isEmpty(processServers)) {
				String[] nodes = processServers.split(",");
				step = nodes.length;

				for (int i = 0; i < step; i++) {
					String node = StringUtil.trim(nodes[i]);

					if (log.isDebugEnabled())
						log.debug("node = " + node + ", nodeName = " + nodeName);

					// Matching ignores case and needs the brackets, for example [node1].
					if (node.equalsIgnoreCase("[" + nodeName + "]")) {
						index = i;
						isMatched = true;
						break;
					}
				}
			}

			// An empty list, an unlisted node or missing global config starts no workers and
			// leaves map as it was.
			if (!isMatched) {
				log.error("cannot find matched node [" + nodeName + "] in "
						+ processServers);
				return;
			}
		} else {
			log.error("globalConfigParameterLoader and globalConfigParameterKeyForServerName cannot be null~!");
			return;
		}

		Map<Integer, ProcessWorker> workerMap = new HashMap<Integer, ProcessWorker>();

		int workerNumber = getWorkerNumber();

		// Example: with the list [a],[b],[c] and workerNumber 7, node b gets ids 1 and 4, and node
		// c gets 2 and 5.
		for (int i = index; i < workerNumber; i += step) {
			// The queue is unbounded, so put never waits for space.
			BlockingQueue<ProcessRequest> requests = new LinkedBlockingDeque<ProcessRequest>();
			ProcessWorker worker = new ProcessWorker(i, requests, processMap);

			workerMap.put(i, worker);

			if (log.isDebugEnabled())
				log.debug(i + " - " + worker);
		}

		this.map = workerMap;

		for (Entry<Integer, ProcessWorker> entry : map.entrySet()) {
			Integer id = entry.getKey();
			ProcessWorker worker = entry.getValue();

			String threadName = "";

			if (StringUtil.isEmpty(appName))
				threadName = null;
			else
				threadName = appName + " - " + "Worker[" + id + "]";

			if (!worker.isWorking()) {
				Thread thread;

				if (threadName == null)
					thread = new Thread(worker);
				else
					thread = new Thread(worker, threadName);

				thread.start();
			}
		}
	}

	/**
	 * assign the processRequest to the process workers.
	 * 
	 * @param processRequest
	 */
	public void proceed(ProcessRequest processRequest) {
		if (log.isDebugEnabled())
			log.debug("proceed - "
					+ ToStringBuilder.reflectionToString(processRequest));

		// workerNumber is read on every call, so changing it changes which worker id a request
		// maps to.
		int workerNumber = getWorkerNumber();
		dispatchRequest(processRequest, workerNumber);
	}

	private void dispatchRequest(ProcessRequest processRequest, int workerNumber) {
		ProcessWorker worker = findWorker(processRequest, workerNumber);

		// A request with no id, or one whose id belongs to another node's worker, is dropped here
		// with only a debug log.
		if (worker == null) {
			if (log.isDebugEnabled())
				log.debug("cannot not find any worker for "
						+ ToStringBuilder.reflectionToString(processRequest));
			return;
		}

		try {
			// Each worker handles its queue in arrival order.
			worker.getQueue().put(processRequest);
		} catch (InterruptedException e) {
			log.error("dispatchRequest - ", e);
		}
	}

	/**
	 * find the worker according to the ID set in the process request.
	 * 
	 * @param request
	 * @return
	 */
	protected ProcessWorker findWorker(ProcessRequest request, int workerNumber) {
		Long id;

		// Application requests route by individualId and all others by processPublishId. Requests
		// with the same id therefore always share a worker.
		if (request instanceof ApplicationProcessRequest) {
			id = ((ApplicationProcessRequest) request).getIndividualId();
		} else {
			id = request.getProcessPublishId();
		}

		if (id == null) {
			log.error("id is null in the request - "
					+ ToStringBuilder.reflectionToString(request));
			return null;
		}

		if (map == null) {
			log.error("cached worker map is null, please check the settings ~!");
			return null;
		}

		// Example: id 17 with 5 workers maps to worker 2. A negative id gives a negative remainder
		// and finds no worker. Zero workers throws ArithmeticException.
		int index = (int) (id % workerNumber);

		return map.get(index);
	}

	/**
	 * retrieve all worker statuses.
	 * 
	 * @return
	 */
	public List<WorkerStatus> retrieveWorkerStatuses() {
		List<WorkerStatus> statuses = new ArrayList<WorkerStatus>();

		// Snapshot of each worker's state at the time of the call.
		for (ProcessWorker worker : map.values()) {
			statuses.add(new WorkerStatus(worker.getIndex(), worker.isWorking()));
		}

		return statuses;
	}

	// ***************** setter & getter***************/
	public int getWorkerNumber() {
		return workerNumber;
	}

	public void setWorkerNumber(int workerNumber) {
		this.workerNumber = workerNumber;
	}

	public GlobalConfigParameterLoader getGlobalConfigParameterLoader() {
		return globalConfigParameterLoader;
	}

	public void setGlobalConfigParameterLoader(
			GlobalConfigParameterLoader globalConfigParameterLoader) {
		this.globalConfigParameterLoader = globalConfigParameterLoader;
	}

	public String getGlobalConfigParameterKeyForServerName() {
		return globalConfigParameterKeyForServerName;
	}

	public void setGlobalConfigParameterKeyForServerName(
			String globalConfigParameterKeyForServerName) {
		this.globalConfigParameterKeyForServerName = globalConfigParameterKeyForServerName;
	}

	public LocalConfigParameterLoader getLocalConfigParameterLoader() {
		return localConfigParameterLoader;
	}

	public void setLocalConfigParameterLoader(
			LocalConfigParameterLoader localConfigParameterLoader) {
		this.localConfigParameterLoader = localConfigParameterLoader;
	}

	public String getLocalConfigParameterKeyForWorkerNumber() {
		return localConfigParameterKeyForWorkerNumber;
	}

	public void setLocalConfigParameterKeyForWorkerNumber(
			String localConfigParameterKeyForWorkerNumber) {
		this.localConfigParameterKeyForWorkerNumber = localConfigParameterKeyForWorkerNumber;
	}

	public Map<String, Process> getProcessMap() {
		return processMap;
	}

	public void setProcessMap(Map<String, Process> processMap) {
		this.processMap = processMap;
	}
}
