/*
 * One row of MySqlDatabase's description table: the user's name and forename.
 */
package com.solrolin.widget;

public class Identite {

	private String _name;
	private String _forename;

	public Identite(String name, String forename) {
		this._name = name;
		this._forename = forename;
	}

	public String getName() {
		return _name;
	}

	public String getForename() {
		return _forename;
	}
}
