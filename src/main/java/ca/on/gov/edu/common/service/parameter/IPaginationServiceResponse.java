/*
 * Paging contract for responses: the total record count across all pages, the current page's
 * results and the last-access time.
 */
package ca.on.gov.edu.common.service.parameter;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

public interface IPaginationServiceResponse extends Serializable {

	 long getNumberOfTotalRecords();

	 void setNumberOfTotalRecords(long numberOfTotalRecords);

	Collection getResults();
	
	Date getLastAccessTime();

}
