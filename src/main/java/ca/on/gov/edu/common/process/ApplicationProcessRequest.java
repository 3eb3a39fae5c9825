package ca.on.gov.edu.common.process;

/**
 * a process represents an application-related process, such as sending letter
 * ; generating letter; user checking and changing status.
 *
 */
public class ApplicationProcessRequest extends ProcessRequest {

    private static final long serialVersionUID = 8890808507802167637L;

    private Long applicationId;

    /**
     * ProcessServer routes these requests by individualId, so one individual's requests share one
     * worker and queue.
     */
    private Long individualId;

    public Long getIndividualId() {
        return individualId;
    }

    public void setIndividualId(Long individualId) {
        this.individualId = individualId;
    }

    public Long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(Long applicationId) {
        this.applicationId = applicationId;
    }

}
