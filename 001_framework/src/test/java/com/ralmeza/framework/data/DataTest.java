/*
 * Checks two data helpers: how entity exception messages are built from a pattern and parameters,
 * and how PagedUtil converts between Spring Data pages and Paged or PagedRequest in both
 * directions.
 */
package com.ralmeza.framework.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;

import com.ralmeza.framework.data.exception.DataEntityException;
import com.ralmeza.framework.data.exception.EntityAlreadyExistException;
import com.ralmeza.framework.data.exception.UnknowEntityException;
import com.ralmeza.framework.data.support.Paged;
import com.ralmeza.framework.data.support.PagedRequest;
import com.ralmeza.framework.data.support.PagedUtil;

public class DataTest {

	@Test
	public void exceptionMessagesAreFormattedFromParams() {
		// Both %s-style and {0}-style patterns are filled with the parameter, and a message given
		// without parameters keeps its lone % unchanged.
		assertEquals("User bob exists", new EntityAlreadyExistException(String.class, "User %s exists", "bob").getMessage());
		assertEquals("plain 100%", new DataEntityException("plain 100%").getMessage());
		assertEquals("User bob not found", new UnknowEntityException(String.class, "User {0} not found", "bob").getMessage());
		// With an id but no pattern the message is null, so Throwable.toString falls back to the
		// bare class name.
		UnknowEntityException unknown = new UnknowEntityException(String.class, 42);
		assertNull(unknown.getMessage());
		assertEquals(UnknowEntityException.class.getName(), unknown.toString());
	}

	@Test
	public void pagedUtilConvertsBothWays() {
		// PageRequest.of(2, 2) with total 7 comes back as page 2, size 2 and total 7, so page
		// numbers carry over unchanged and are zero-based on both sides.
		Paged<String> paged = PagedUtil.initFrom(new PageImpl<>(Arrays.asList("a", "b"), PageRequest.of(2, 2), 7));
		assertEquals(Arrays.asList("a", "b"), paged.getContent());
		assertEquals(2, paged.getPagedRequest().getPageNumber());
		assertEquals(2, paged.getPagedRequest().getPageSize());
		assertEquals(7, paged.getTotal());

		Pageable pageable = PagedUtil.initFrom(new PagedRequest(3, 10));
		assertEquals(3, pageable.getPageNumber());
		assertEquals(10, pageable.getPageSize());
	}
}
