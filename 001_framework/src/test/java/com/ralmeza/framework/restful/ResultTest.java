/*
 * Checks Result.Builder: the values it sets, which reason wins, when no reason is built at all,
 * and that building again from a reused builder leaves earlier results unchanged.
 */
package com.ralmeza.framework.restful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResultTest {

	@Test
	public void builderSetsSuccessSubjectAndReason() {
		Result result = Result.newBuilder().setSuccess(false).setSubject("payload").setReasonCode("E1")
				.setReasonDescription("broken").build();
		assertEquals(false, result.getSuccess());
		assertEquals("payload", result.getSubject());
		assertEquals("E1", result.getReason().getCode());
		assertEquals("broken", result.getReason().getDescription());

		Reason reason = new Reason();
		// A Reason set after a code replaces it, and the result holds that same instance.
		assertSame(reason, Result.newBuilder().setReasonCode("E1").setReason(reason).build().getReason());
		// A blank reason code yields no reason at all.
		assertNull(Result.newBuilder().setReasonCode(" ").setSuccess(true).build().getReason());
		assertTrue(Result.newBuilder().setSuccess(true).build().getSuccess());
		assertNull(Result.newBuilder().setReasonCode("E1").setReasonDescription("broken").clearReason().build().getReason());

		// Building twice from one builder gives separate Reason objects: changing the code to E2
		// leaves the first result's code as E1.
		Result.Builder reused = Result.newBuilder().setReasonCode("E1");
		Reason first = reused.build().getReason();
		assertEquals("E2", reused.setReasonCode("E2").build().getReason().getCode());
		assertEquals("E1", first.getCode());
	}
}
