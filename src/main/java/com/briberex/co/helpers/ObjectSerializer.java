/*
 * Turns a Serializable into a single-line Base64 string through Java serialization, and
 * deserialize turns it back. Both report failure as IOException.
 */
package com.briberex.co.helpers;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable into a Base64 String that SharedPreferences keeps, and back.
 */
public class ObjectSerializer {

	public static String serialize(Serializable obj) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(obj);
		out.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	public static Object deserialize(String str) throws IOException {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
			Object obj = in.readObject();
			in.close();
			return obj;
		} catch (ClassNotFoundException | IllegalArgumentException e) {
			// Bad Base64 makes decode throw IllegalArgumentException, and an unknown class throws
			// ClassNotFoundException. Both become IOException, so callers such as Utils.getConfig
			// catch a single type.
			throw new IOException(e);
		}
	}
}
