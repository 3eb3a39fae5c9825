/*
 * Base request for paged queries. It keeps page size, page index, sort column, sort direction and
 * the total-count flag in one PagingData object and exposes them as flat properties, which is how
 * it meets IPaginationServiceRequest.
 */
package ca.on.gov.edu.common.service.parameter;

import ca.on.gov.edu.common.persistence.model.PagingData;

public class AbstractPaginationServiceRequest extends AbstractServiceRequest
		implements IPaginationServiceRequest {

	private static final long serialVersionUID = -7238900128037338905L;
	
	/**
	 * Created eagerly so the delegating accessors never meet null. getPagingData returns this same
	 * object, so changes made through it show in the flat properties and the other way round.
	 */
	private PagingData pagingData = new PagingData();

	public PagingData getPagingData() {
		return pagingData;
	}
	
	public int getNumberOfRecordsPerPage() {
		return pagingData.getNumberOfRecordsPerPage();
	}

	public long getPageIndex() {
		return pagingData.getPageIndex();
	}
	
	public String getSortBy() {
		return pagingData.getSortBy();
	}

	public boolean isSortAsc() {
		return pagingData.isSortAsc();
	}
	
	public boolean isTotalNumberOfRecordsRequired() {
		return pagingData.isTotalNumberOfRecordsRequired();
	}

	public void setNumberOfRecordsPerPage(int numberOfRecordsPerPage) {
		pagingData.setNumberOfRecordsPerPage(numberOfRecordsPerPage);
	}

	public void setPageIndex(long pageIndex) {
		pagingData.setPageIndex(pageIndex);
	}

	public void setSortAsc(boolean sortAsc) {
		pagingData.setSortAsc(sortAsc);
	}

	public void setSortBy(String sortBy) {
		pagingData.setSortBy(sortBy);
	}

	public void setTotalNumberOfRecordsRequired(
			boolean totalNumberOfRecordsRequired) {
		pagingData.setTotalNumberOfRecordsRequired(totalNumberOfRecordsRequired);
	}
	
	
}
