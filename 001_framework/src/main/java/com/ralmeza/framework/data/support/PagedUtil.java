/*
 * Converts between Spring Data paging types and the Paged and PagedRequest types. A Page becomes a
 * Paged holding its content, page number, size and total, and a PagedRequest becomes a
 * PageRequest.
 */
package com.ralmeza.framework.data.support;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;

public class PagedUtil {

	public static <T> Paged<T> initFrom(Page<T> page) {
		// A null page maps to null.
		if (page == null) {
			return null;
		}
		return new Paged<T>(page.getContent(), new PagedRequest(page.getNumber(), page.getSize()),
				page.getTotalElements());
	}

	public static Pageable initFrom(PagedRequest pagedRequest) {
		return new PageRequest(pagedRequest.getPageNumber(), pagedRequest.getPageSize());
	}
}
