/*
 * Marker request: a worker that takes one from its queue stops running.
 */
package ca.on.gov.edu.common.process;

public class StopProcessWorkingQueueRequest extends ApplicationProcessRequest {

	private static final long serialVersionUID = 5055949035518100286L;

}
