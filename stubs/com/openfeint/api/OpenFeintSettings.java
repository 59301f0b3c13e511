// Stand-in for the OpenFeint SDK here: keeps the settings that OpenFeint.initialize logs.
package com.openfeint.api;

import java.util.Map;

public class OpenFeintSettings {

	final String name;
	final String appId;
	final Map<String, Object> settings;

	public OpenFeintSettings(String name, String productKey, String productSecret, String appId, Map<String, Object> settings) {
		this.name = name;
		this.appId = appId;
		this.settings = settings;
	}
}
