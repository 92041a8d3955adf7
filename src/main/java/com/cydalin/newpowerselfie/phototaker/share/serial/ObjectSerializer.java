/*
 * Serializes an object into memory with ObjectOutputStream and returns those bytes as one
 * unwrapped Base64 line.
 */
package com.cydalin.newpowerselfie.phototaker.share.serial;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Writes an object as a Base64 string of its Java serialization.
 */
public class ObjectSerializer {
	public static String serialize(Serializable object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		// Closing flushes the buffered data before the bytes are read.
		out.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}
}
