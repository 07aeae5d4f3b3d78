/*
 * Holds one recording's fields: ids, name, category, date, audio file, type and upload status.
 * Neither constructor sets type, so it stays 0 until setType is called; the shorter constructor
 * also leaves recordId at 0. Two compare methods return -1, 0 or 1, ordering records by record id
 * or by type.
 */
package com.cyralio.transcription;

public class RecordSetterGetter {
	int recordId;
	int nameId;
	int categoryId;
	String recName;
	String recCat;
	String date;
	String audioFile;
	int type;
	int uploadStatus;
	
	public RecordSetterGetter() {
		
	}
	
	public RecordSetterGetter(int recId, int nameId, int catId, String name, String cat, String date,String audiofl, int uploadStatus) {
		this.recordId = recId;
		this.nameId = nameId;
		this.categoryId = catId;
		this.recName = name;
		this.recCat = cat;
		this.date = date;
		this.audioFile = audiofl;
		this.uploadStatus = uploadStatus;
	}
	
	/**
	 * Used when no record id is known yet; recordId stays 0 until setRecordId is called.
	 */
	public RecordSetterGetter(int nameId, int catId, String name, String cat, String date,String audiofl, int uploadStatus)
	{
		this.nameId = nameId;
		this.categoryId = catId;
		this.recName = name;
		this.recCat = cat;
		this.date = date;
		this.audioFile = audiofl;
		this.uploadStatus = uploadStatus;
	}
	
	public int getRecordId() {
		return recordId;
	}
	
	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}
	
	public int getNameId() {
		return nameId;
	}
	
	public void setNameId(int nameId) {
		this.nameId = nameId;
	}
	public int getCategoryId() {
		return categoryId;
	}
	
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	
	public String getName() {
		return recName;
	}
	
	public void setName(String name) {
		this.recName = name;
	}
	
	public String getCategory() {
		return recCat;
	}
	
	public void setCategory(String category) {
		this.recCat = category;
	}
	
	public String getDate() {
		return date;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public String getAudioFile() {
		return audioFile;
	}
	
	public void setAudioFile(String audioFile) {
		this.audioFile = audioFile;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public int getUploadStatus() {
		return uploadStatus;
	}
	
	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}
	
	// Orders by record id, highest first
	public int compareToRecordId( RecordSetterGetter Rec ) {
		// For ids 5 and 9, 5 < 9 gives 1, so the record with id 9 comes first; equal ids give 0.
		int res = 0;
		if( recordId < Rec.recordId )
			res = 1;
		if( recordId > Rec.recordId )
			res = -1;
		return res;
	}
	public int compareToType( RecordSetterGetter Rec ) {
		// Ascending order: for types 2 and 1 the result is 1, so type 1 comes first; equal types
		// give 0.
		int res = 0;
		if( type < Rec.type )
			res = -1;
		if( type > Rec.type )
			res = 1;
		return res;
	}

}
