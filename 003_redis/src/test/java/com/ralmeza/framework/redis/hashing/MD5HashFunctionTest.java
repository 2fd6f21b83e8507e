/*
 * Checks that MD5HashFunction maps a key to the same node every time, that 30 keys reach all three
 * nodes, and that its main prints one node name.
 */
package com.ralmeza.framework.redis.hashing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import com.ralmeza.framework.redis.hashing.impl.MD5HashFunction;

public class MD5HashFunctionTest {

	@Test
	public void sameKeyPicksSameNodeAndKeysSpreadOverNodes() {
		HashFunction<String> hash = new MD5HashFunction<String>(Arrays.asList("a", "b", "c"));
		Set<String> picked = new HashSet<String>();
		for (int i = 0; i < 30; i++) {
			byte[] key = ("key" + i).getBytes();
			// The clone shows the result depends on the key's content, not on the array instance.
			assertEquals(hash.hash(key), hash.hash(key.clone()));
			picked.add(hash.hash(key));
		}
		assertEquals(3, picked.size());
	}

	@Test
	public void mainPrintsANode() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			MD5HashFunction.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// \R matches any line break, so this expects exactly one line such as node-2.
		assertTrue(printed.toString(), printed.toString().matches("node-\\d\\R"));
	}
}
