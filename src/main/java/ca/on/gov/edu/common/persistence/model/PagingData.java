/*
 * Holds sort and paging settings and turns them into a map of query parameters. Callers fill the
 * fields through the setters and then call toMap, which builds a new map on each call.
 * totalNumberOfRecordsRequired is carried but toMap does not read it.
 */
package ca.on.gov.edu.common.persistence.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PagingData implements Serializable {

	private static final long serialVersionUID = 298973674289836263L;

	/**
	 * field name to sort by
	 */
	private String sortBy;

	/**
	 * asc. or des.
	 */
	private boolean sortAsc;

	/**
	 * do you need total number of records
	 */
	private boolean totalNumberOfRecordsRequired;

	/**
	 * records number per page
	 */
	private int numberOfRecordsPerPage = 10;

	/**
	 * the index you're reading
	 */
	private long pageIndex;

	/**
	 * converts the sorting and paging settings to query parameters.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();

		// Both sort keys are added only when a sort field is set, so sortAsc alone has no effect.
		if (sortBy != null) {
			map.put("sortBy", sortBy);
			map.put("sortAsc", sortAsc ? "ASC" : "DESC");
		}

		// A negative page size leaves out both bounds; zero keeps them, giving startIndex 1 and
		// endIndex 0.
		if (numberOfRecordsPerPage >= 0) {
			// Pages count from one and both bounds are inclusive: 10 per page at pageIndex 3 gives
			// startIndex 21 and endIndex 30.
			long startIndex = numberOfRecordsPerPage * (pageIndex - 1) + 1;
			long endIndex = numberOfRecordsPerPage * pageIndex;

			map.put("startIndex", startIndex);
			map.put("endIndex", endIndex);
		}
		return map;
	}

	public String getSortBy() {
		return sortBy;
	}

	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}

	public boolean isSortAsc() {
		return sortAsc;
	}

	public void setSortAsc(boolean sortAsc) {
		this.sortAsc = sortAsc;
	}

	public boolean isTotalNumberOfRecordsRequired() {
		return totalNumberOfRecordsRequired;
	}

	public void setTotalNumberOfRecordsRequired(boolean totalNumberOfRecordsRequired) {
		this.totalNumberOfRecordsRequired = totalNumberOfRecordsRequired;
	}

	public int getNumberOfRecordsPerPage() {
		return numberOfRecordsPerPage;
	}

	public void setNumberOfRecordsPerPage(int numberOfRecordsPerPage) {
		this.numberOfRecordsPerPage = numberOfRecordsPerPage;
	}

	public long getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(long pageIndex) {
		this.pageIndex = pageIndex;
	}
}
