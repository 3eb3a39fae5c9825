package ca.on.gov.edu.common.process;

/**
 * define your processing logic here.
 * 
 * <pre>
 * width = 780
 * participant "ProcessServer" as server
 * participant "Worker" as worker
 * participant "Process" as process
 * participant "processMap" as map
 * 
 * server -> worker : worker start working.
 * server -> worker : send process request to worker
 * worker -> map : retrieve corresponding process
 * worker -> process : process(request)
 * alt Normal
 * else if 'process' implements SuccessListener
 * worker -> process : actionOnSucceed()
 * else runtime error
 * worker -> process : actionOnFailed()
 * fatal error
 * worker -> db : log the error and its info
 * end
 * </pre>
 * 
 * @see ProcessWorker, ProcessServer
 *
 */
public interface Process {
	/**
	 * write your process or operation logic here.
	 * 
	 * @param processRequest
	 *            the input parameter
	 */
	void process(ProcessRequest processRequest);
}
