/*
 * Immutable pair of a page number and a page size; the constructor stores both values as given and
 * checks neither range.
 */
package com.ralmeza.framework.data.support;

/**
 * Zero-based page number and page size.
 */
public class PagedRequest {

	private final int pageNumber;

	private final int pageSize;

	public PagedRequest(int pageNumber, int pageSize) {
		this.pageNumber = pageNumber;
		this.pageSize = pageSize;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public int getPageSize() {
		return pageSize;
	}
}
