/*
 * Holds a patient name's integer ID and the name itself, set through a constructor or the setters;
 * the no-argument and name-only constructors leave nameId at 0.
 */
package com.cyralio.transcription;

/**
 * Plain data holder for one patient name row.
 */
public class NameSetterGetter {
	int nameId;
	String name;

	public NameSetterGetter() {

	}

	public NameSetterGetter(String name) {
		this.name = name;
	}

	public NameSetterGetter(int nameId, String name) {
		this.nameId = nameId;
		this.name = name;
	}

	public int getNameId() {
		return nameId;
	}

	public void setNameId(int nameId) {
		this.nameId = nameId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
