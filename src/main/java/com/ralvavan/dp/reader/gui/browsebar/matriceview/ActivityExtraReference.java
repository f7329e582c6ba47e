package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands an object that can't go in an Intent to the next activity of the same process.
 */
public class ActivityExtraReference {

	private static final ActivityExtraReference INSTANCE = new ActivityExtraReference();

	private Map<Class<?>, Object> _extras = new HashMap<Class<?>, Object>();

	public static ActivityExtraReference getInstance() {
		return INSTANCE;
	}

	public synchronized void putExtra(Class<?> targetActivity, Object value) {
		_extras.put(targetActivity, value);
	}

	/**
	 * @return the object handed to the activity, or null; the reference is dropped
	 */
	public synchronized Object removeExtra(Class<?> targetActivity) {
		return _extras.remove(targetActivity);
	}
}
