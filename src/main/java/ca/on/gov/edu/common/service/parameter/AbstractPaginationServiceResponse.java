/*
 * Base response for paged results. It stores the total record count across all pages beside the
 * current page's results, which each subclass supplies through getResults.
 */
package ca.on.gov.edu.common.service.parameter;

import java.util.Collection;

public abstract class AbstractPaginationServiceResponse extends
		AbstractServiceResponse implements IPaginationServiceResponse {

	private static final long serialVersionUID = -6600660547459069090L;

	/**
	 * Stays 0 until a caller sets it.
	 */
	private long numberOfTotalRecords;

	public long getNumberOfTotalRecords() {
		return numberOfTotalRecords;
	}

	public void setNumberOfTotalRecords(long numberOfTotalRecords) {
		this.numberOfTotalRecords = numberOfTotalRecords;
	}

	public abstract Collection getResults();

}
