/*
 * Starts two redis-server masters and one redis-sentinel that monitors them as shard0 and shard1,
 * all on free loopback ports, then tests ShardedJedisSentinelPool and its template against them.
 * startRedis runs once before the tests and stopRedis once after. They share the process list and
 * the temp directory. The first test checks that keys round-trip, reach both masters and give
 * their connections back. The second checks that a killed connection is not handed out again when
 * the pool holds only one.
 */
package com.ralmeza.framework.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisSentinelPool;
import redis.clients.jedis.exceptions.JedisConnectionException;

/**
 * Runs against two real redis-server masters and a redis-sentinel that monitors them, all started
 * here on free loopback ports.
 */
public class ShardedJedisSentinelPoolTest {

	/**
	 * Every process started by start, so that stopRedis can destroy each one and wait for it to
	 * exit.
	 */
	private static final List<Process> processes = new ArrayList<Process>();

	private static final int[] masterPorts = new int[2];

	private static int sentinelPort;

	private static File dir;

	@BeforeClass
	public static void startRedis() throws Exception {
		// The temp directory is the servers' working directory and also holds sentinel.conf. With
		// --save "" the servers take no snapshots.
		dir = Files.createTempDirectory("redis").toFile();
		StringBuilder sentinelConf = new StringBuilder();
		for (int i = 0; i < masterPorts.length; i++) {
			masterPorts[i] = freePort();
			start("redis-server", "--port", String.valueOf(masterPorts[i]), "--bind", "127.0.0.1", "--save", "",
					"--dir", dir.getPath());
			// One monitor line per master, named shard0 and shard1, with a quorum of 1 so the
			// single sentinel is enough.
			sentinelConf.append("sentinel monitor shard").append(i).append(" 127.0.0.1 ").append(masterPorts[i])
					.append(" 1\n");
		}
		sentinelPort = freePort();
		File conf = new File(dir, "sentinel.conf");
		// The config has to exist before redis-sentinel starts, because the sentinel is given it
		// as its only argument.
		Files.write(conf.toPath(), ("bind 127.0.0.1\nport " + sentinelPort + "\n" + sentinelConf).getBytes());
		start("redis-sentinel", conf.getPath());
		// No test runs until all three processes answer PING.
		for (int port : new int[] { masterPorts[0], masterPorts[1], sentinelPort }) {
			awaitPing(port);
		}
	}

	@AfterClass
	public static void stopRedis() throws InterruptedException {
		for (Process process : processes) {
			process.destroy();
			process.waitFor();
		}
		// The directory is deleted last because File.delete fails on a directory that still has
		// files in it.
		for (File file : dir.listFiles()) {
			file.delete();
		}
		dir.delete();
	}

	@Test
	public void keysAreShardedOverTheMastersAndReadBackThroughTheirShard() {
		// The shard names must match the names in the sentinel monitor lines.
		ShardedJedisSentinelPool pool = new ShardedJedisSentinelPool(new String[] { "shard0", "shard1" },
				new String[] { "127.0.0.1:" + sentinelPort });
		ShardedJedisSentinelPoolTemplate template = new ShardedJedisSentinelPoolTemplate(pool);
		try {
			Set<Integer> usedPorts = new HashSet<Integer>();
			for (int i = 0; i < 20; i++) {
				String key = "key" + i;
				String value = "value" + i;
				template.run(key, jedis -> jedis.set(key, value));
				assertEquals(value, template.run(key, jedis -> jedis.get(key)));

				// serializeKey yields the bytes the pool shards on. Zero active connections shows
				// the template returned each connection after run.
				JedisSentinelPool shard = pool.getJedisSentinelPool(template.serializeKey(key));
				assertEquals(0, shard.getNumActive());
				// Reading straight from the master the sentinel reports proves the key was stored
				// there. Over 20 keys, both master ports should turn up.
				int port = shard.getCurrentHostMaster().getPort();
				usedPorts.add(port);
				try (Jedis master = new Jedis("127.0.0.1", port)) {
					assertEquals(value, master.get(key));
				}
			}
			assertEquals(2, usedPorts.size());
		} finally {
			pool.destroy();
		}
	}

	@Test
	public void aBrokenConnectionIsNotHandedOutAgain() {
		// With maxTotal 1 the second run must reuse the single slot, so it would fail if the
		// broken connection were pooled again.
		GenericObjectPoolConfig config = new GenericObjectPoolConfig();
		config.setMaxTotal(1);
		ShardedJedisSentinelPool pool = new ShardedJedisSentinelPool(new String[] { "shard0" },
				new String[] { "127.0.0.1:" + sentinelPort }, config);
		ShardedJedisSentinelPoolTemplate template = new ShardedJedisSentinelPoolTemplate(pool);
		try {
			try {
				template.run("key", jedis -> {
					// CLIENT KILL on this connection's own local address closes it on the server
					// side, so the ping throws JedisConnectionException.
					jedis.clientKill("127.0.0.1:" + jedis.getClient().getSocket().getLocalPort());
					return jedis.ping();
				});
				fail("the killed connection answered");
			} catch (JedisConnectionException expected) {
			}
			assertEquals("PONG", template.run("key", jedis -> jedis.ping()));
		} finally {
			pool.destroy();
		}
	}

	/**
	 * Output is merged and discarded so that a full pipe never blocks the server.
	 */
	private static void start(String... command) throws IOException {
		processes.add(new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start());
	}

	/**
	 * Port 0 lets the OS pick a free port. The socket is closed again before redis binds to that
	 * port.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Up to 100 tries 100 ms apart, about 10 seconds. A wrong reply raises AssertionError, which
	 * this catch does not swallow, so it fails at once.
	 */
	private static void awaitPing(int port) throws InterruptedException {
		for (int attempt = 0; attempt < 100; attempt++) {
			try (Jedis jedis = new Jedis("127.0.0.1", port)) {
				assertTrue("PONG".equals(jedis.ping()));
				return;
			} catch (RuntimeException notYet) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("redis on port " + port + " did not answer");
	}
}
