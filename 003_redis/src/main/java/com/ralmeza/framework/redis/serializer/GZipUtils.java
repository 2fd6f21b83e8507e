/*
 * Compresses a byte array into gzip format in memory and reverses it; input that is not valid gzip
 * makes decompress throw an IOException.
 */
package com.ralmeza.framework.redis.serializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The gzip step of {@link GZIPSerializer}.
 */
public final class GZipUtils {

	private GZipUtils() {
	}

	public static byte[] compress(byte[] data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the gzip stream writes the trailer, so toByteArray is called only after the try
		// block ends.
		try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
			gzip.write(data);
		}
		return bytes.toByteArray();
	}

	public static byte[] decompress(byte[] data) throws IOException {
		try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
			return gzip.readAllBytes();
		}
	}
}
