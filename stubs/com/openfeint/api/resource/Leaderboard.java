// Stand-in for the OpenFeint SDK here: names a leaderboard whose best score Score keeps in memory.
package com.openfeint.api.resource;

public class Leaderboard {

	final String id;

	public Leaderboard(String id) {
		this.id = id;
	}
}
