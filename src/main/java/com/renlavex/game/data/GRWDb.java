/*
 * Plain record for one gameRecipeWhy row; ID is -1 until loaded.
 */
package com.renlavex.game.data;

public class GRWDb {

	public String title;
	public String path;
	public String agegroup;
	public String content;
	public String tipscontent;
	public String articalid;

	public int ID = -1;

}
