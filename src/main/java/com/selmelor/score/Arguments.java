/*
 * Carries one request's parameters; only the fields its action reads get set.
 */
package com.selmelor.score;

final class Arguments {
	public boolean topList;
	
	public long uid;
	public String name;
	public int level;
	public int score;
	
	public int start;
	public int end;
	
	public Arguments(boolean isTopList) {
		topList = isTopList;
	}
}
