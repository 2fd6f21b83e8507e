/*
 * Round-trips a nested map through the three serializers and checks the GZIP magic bytes. It also
 * checks that the default and GZIP serializers reject objects that cannot be serialized, and how
 * the template turns keys and values into bytes.
 */
package com.ralmeza.framework.redis.serializer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.ralmeza.framework.redis.ShardedJedisSentinelPoolTemplate;

public class SerializerTest {

	private static Map<String, Object> graph() {
		Map<String, Object> graph = new HashMap<String, Object>();
		graph.put("name", "bob");
		graph.put("scores", new ArrayList<Integer>(Arrays.asList(1, 2, 3)));
		// The nested copy is taken while the map holds only name and scores, so the graph is a
		// finite tree that equals can compare.
		graph.put("nested", new HashMap<String, Object>(graph));
		return graph;
	}

	@Test
	public void serializersRoundTripAnObjectGraphAndMapNullToEmptyBytes() {
		List<Serializer<Object>> serializers = Arrays.<Serializer<Object>>asList(new DefaultSerializer<Object>(),
				new GZIPSerializer<Object>(), new HessianSerializer<Object>());
		for (Serializer<Object> serializer : serializers) {
			assertEquals(graph(), serializer.deserialize(serializer.serialize(graph())));
			// null serializes to an empty array, and an empty array deserializes back to null.
			assertEquals(0, serializer.serialize(null).length);
			assertNull(serializer.deserialize(new byte[0]));
		}
		byte[] gzipped = new GZIPSerializer<Object>().serialize(graph());
		// A GZIP stream starts with 0x1f 0x8b. The cast is needed because 0x8b is above the byte
		// range.
		assertEquals(0x1f, gzipped[0]);
		assertEquals((byte) 0x8b, gzipped[1]);

		// Only the first two serializers are expected to throw IllegalArgumentException, both for
		// a bare Object and for a list that holds one.
		for (Serializer<Object> serializer : serializers.subList(0, 2)) {
			for (Object payload : new Object[] { new Object(), new ArrayList<Object>(Arrays.asList(new Object())) }) {
				try {
					serializer.serialize(payload);
					fail(serializer + " took a non-serializable payload");
				} catch (IllegalArgumentException expected) {
				}
			}
		}
	}

	@Test
	public void templateSerializesKeysAndValues() {
		// A null pool is enough here because only serialization is used.
		ShardedJedisSentinelPoolTemplate template = new ShardedJedisSentinelPoolTemplate(null);
		assertArrayEquals("user:1".getBytes(StandardCharsets.UTF_8), template.serializeKey("user:1"));
		// A Long key becomes its decimal text, so 42L gives the bytes of "42".
		assertArrayEquals("42".getBytes(StandardCharsets.UTF_8), template.serializeKey(42L));
		// A key that is neither a string nor a number comes out as DefaultSerializer bytes.
		assertEquals(graph(), new DefaultSerializer<Object>().deserialize(template.serializeKey(graph())));

		template.setSerializer(new HessianSerializer<Object>());
		assertEquals(graph(), template.deserializeValue(template.serializeValue(graph())));
	}
}
