package com.rennenia.applib.recom;

/**
 * A stored auto recom action, as sent in the report.
 */
public class Action {
	public int method;
	public String action;
	public String appPackage;

	public Action(int method, String action, String appPackage) {
		this.method = method;
		this.action = action;
		this.appPackage = appPackage;
	}
}
