/*
 * Holds a category's integer ID and its name, set through a constructor or the setters; the
 * no-argument and name-only constructors leave catID at 0.
 */
package com.cyralio.transcription;

/**
 * Plain data holder for one category row.
 */
public class CategorySetterGetter {
	int catID;
	String Cat;

	public CategorySetterGetter() {

	}

	public CategorySetterGetter(String cat) {
		this.Cat = cat;
	}

	public CategorySetterGetter(int catID, String cat) {
		this.catID = catID;
		this.Cat = cat;
	}

	public int getCatID() {
		return catID;
	}

	public void setCatID(int catID) {
		this.catID = catID;
	}

	public String getCat() {
		return Cat;
	}

	public void setCat(String cat) {
		this.Cat = cat;
	}
}
