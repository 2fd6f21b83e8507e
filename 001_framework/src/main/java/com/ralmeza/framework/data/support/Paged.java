package com.ralmeza.framework.data.support;

import java.util.List;

/**
 * One page of content, the request that selected it and the total number of elements.
 */
public class Paged<T> {

	private final List<T> content;

	private final PagedRequest pagedRequest;

	private final long total;

	public Paged(List<T> content, PagedRequest pagedRequest, long total) {
		this.content = content;
		this.pagedRequest = pagedRequest;
		this.total = total;
	}

	public List<T> getContent() {
		return content;
	}

	public PagedRequest getPagedRequest() {
		return pagedRequest;
	}

	public long getTotal() {
		return total;
	}
}
