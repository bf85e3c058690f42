// Local stand-in for the AVOS Cloud SDK, which no registry here serves. An object keeps its class
// name and fields, and saveInBackground keeps it in this process's store instead of the cloud.
package com.avos.avoscloud;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AVObject {
	private static final List<AVObject> SAVED = new CopyOnWriteArrayList<AVObject>();

	private final String className;
	private final Map<String, Object> fields = new ConcurrentHashMap<String, Object>();

	public AVObject(String className) {
		this.className = className;
	}

	public String getClassName() {
		return className;
	}

	public void put(String key, Object value) {
		fields.put(key, value);
	}

	public Object get(String key) {
		return fields.get(key);
	}

	public void saveInBackground() {
		SAVED.add(this);
	}

	/** The objects saved so far, in the order of their saves. */
	public static List<AVObject> savedObjects() {
		return SAVED;
	}
}
