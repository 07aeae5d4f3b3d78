/*
 * Wraps one SQLite database file holding three tables, for names, categories and recordings, with
 * insert, delete, update, query and count helpers for each table. A caller must call open(), which
 * fetches the writable database into sqliteDB, before any other method, and close() afterwards.
 * The screens in this package open and close around each short batch of work. Inserts return the
 * new row ID, or -1 when SQLite rejects the row. Deletes and updates return true only if at least
 * one row changed. Query methods hand back open cursors that the caller must close.
 */
package com.cyralio.transcription;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseAdapter {
	public static final String DATABASE_NAME="TRANSCRIPTION_DB.db";
	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on the next open, which drops all
	 * three tables together with their data.
	 */
	public static final int DATABASE_VERSION=1;
	public static final String DATABASE_TABLE1="Name";
	public static final String DATABASE_TABLE2="Category";
	public static final String DATABASE_TABLE3="Record_Informations";
	
	public static final String NAME_ID="name_id";
	public static final String NAMES="names";
	public static final String CAT_ID="category_id";
	public static final String CAT_NAME="categories";
	
	public static final String REC_NAME_ID="record_name_id";
	public static final String REC_NAME="record_name";
	public static final String REC_CAT_ID="record_category_id";
	public static final String REC_CAT="record_category";
	public static final String REC_DATE="record_date";
	public static final String REC_AUDIO="recorded_audio_path";
	public static final String REC_ID="record_id";
	public static final String UPLOAD_STATUS="upload_status";
	
	private DataBaseHelper dbHelper;
	/**
	 * Set by open(). Every data method uses it, so calling one before open() fails on null.
	 */
	private SQLiteDatabase sqliteDB;
	Context context;
	
	/**
	 * Leaves dbHelper null, so open() on such an instance throws. Only the Context constructor
	 * yields a usable adapter.
	 */
	public DatabaseAdapter(){	}
	
	public DatabaseAdapter(Context context) {
		
		this.context=context;
		// Building the helper does not touch the file. The database is opened, or created, only
		// when open() runs.
		dbHelper=new DataBaseHelper(context, DatabaseAdapter.DATABASE_NAME, null, DatabaseAdapter.DATABASE_VERSION);
	}
	
	public DatabaseAdapter open() throws SQLException{
		// Returns this so the call can be chained, as in new DatabaseAdapter(ctx).open().
		sqliteDB=dbHelper.getWritableDatabase();
		return this;
	}
	
	public void close(){
		// Closing the helper closes the database that sqliteDB refers to, so open() must be called
		// again before further use.
		dbHelper.close();
	}
	/**
	 * Puts only the names column and leaves name_id to SQLite. insertName below is the variant
	 * that sets the ID explicitly, and it is used for the seeded ID 0 row.
	 */
	public long insertNameIntoDB(NameSetterGetter aName)
	{
		ContentValues initialValuesName=new ContentValues();
		initialValuesName.put(NAMES, aName.name);
		
		return sqliteDB.insert(DATABASE_TABLE1, null, initialValuesName);
	}
	public long insertName(NameSetterGetter aName)
	{
		ContentValues initialValuesName=new ContentValues();
		initialValuesName.put(NAME_ID,aName.nameId);
		initialValuesName.put(NAMES, aName.name);
		
		return sqliteDB.insert(DATABASE_TABLE1, null, initialValuesName);
	}
	
	public boolean deleteNamefromDB(String id) 
	{
		// The ID is bound as a ? argument, so "5" matches name_id=5. A false result means no row
		// had that ID.
		return sqliteDB.delete(DATABASE_TABLE1, NAME_ID+"=?", new String[]{id}) > 0;
	}
	
	public long insertCategoryIntoDB(CategorySetterGetter aCategory)
	{
		ContentValues initialValuesCat=new ContentValues();
		initialValuesCat.put(CAT_NAME, aCategory.Cat);
		
		return sqliteDB.insert(DATABASE_TABLE2, null, initialValuesCat);
	}
	
	public long insertCategory(CategorySetterGetter aCategory)
	{
		ContentValues initialValuesCat=new ContentValues();
		// An explicit category_id lets CategoryListViewActivity seed Uncategorized with ID 0.
		initialValuesCat.put(CAT_ID,aCategory.catID);
		initialValuesCat.put(CAT_NAME, aCategory.Cat);
		
		return sqliteDB.insert(DATABASE_TABLE2, null, initialValuesCat);
	}
	public boolean deleteCategoryFromDB(String id) 
	{
		return sqliteDB.delete(DATABASE_TABLE2, CAT_ID+"=?", new String[]{id}) > 0;
	}
	
	/**
	 * record_id is not supplied, so SQLite chooses it. The returned long is that row ID, or -1 on
	 * failure.
	 */
	public long insertRecordIntoDB(RecordSetterGetter aNewRecord)
	{
		ContentValues initialValuesRec=new ContentValues();
		initialValuesRec.put(REC_NAME_ID, aNewRecord.nameId);
		initialValuesRec.put(REC_NAME, aNewRecord.recName);
		initialValuesRec.put(REC_CAT_ID, aNewRecord.categoryId);
		initialValuesRec.put(REC_CAT, aNewRecord.recCat);	
		initialValuesRec.put(REC_DATE, aNewRecord.date);
		initialValuesRec.put(REC_AUDIO, aNewRecord.audioFile);
		initialValuesRec.put(UPLOAD_STATUS, aNewRecord.uploadStatus);
		
		return sqliteDB.insert(DATABASE_TABLE3, null, initialValuesRec);
	}

	
	public boolean deleteRecordFromDB(String id) 
	{
		return sqliteDB.delete(DATABASE_TABLE3, REC_ID+"=?", new String[]{id}) > 0;
	}
	
	/**
	 * A null where clause deletes every row. The result is false when the table was already empty.
	 */
	public boolean deleteAllRecordFromDB() 
	{
		return sqliteDB.delete(DATABASE_TABLE3, null, null) > 0;
	}
	
	public boolean updateRecordFromDB(RecordSetterGetter updatableRecord) 
	{
		ContentValues args = new ContentValues();
		args.put(REC_NAME_ID, updatableRecord.nameId);
		args.put(REC_NAME, updatableRecord.recName);
		args.put(REC_CAT_ID, updatableRecord.categoryId);
		args.put(REC_CAT, updatableRecord.recCat);
		args.put(REC_DATE, updatableRecord.date);
		args.put(REC_AUDIO, updatableRecord.audioFile);
		args.put(UPLOAD_STATUS, updatableRecord.uploadStatus);
		// The ID is quoted inside the where clause, so a recordId of 7 gives record_id='7'. All
		// seven data columns are overwritten.
		return sqliteDB.update(DATABASE_TABLE3, args, REC_ID+"='"+updatableRecord.recordId+"'", null) > 0;
	}
	
	public boolean updateUploadStatusIntoDB(RecordSetterGetter updatableRecord) 
	{
		ContentValues args = new ContentValues();
		args.put(UPLOAD_STATUS, updatableRecord.uploadStatus);
		// Writes only upload_status and leaves the other columns of the matched row unchanged.
		return sqliteDB.update(DATABASE_TABLE3, args, REC_ID+"='"+updatableRecord.recordId+"'", null) > 0;
	}
	
	
	
	public Cursor getSingleName(int nameID)
	{
		// The ID is concatenated as an int, so 3 gives name_id=3. The cursor holds name_id at
		// index 0 and names at index 1.
		return sqliteDB.query(DATABASE_TABLE1,new String[] {NAME_ID,NAMES},NAME_ID+"="+nameID,null,null,null,null);
	}
	
	public Cursor getAllNames() 
	{
		return sqliteDB.query(DATABASE_TABLE1, new String[]{NAME_ID,NAMES}, null, null, null, null, null);
		}
	
	public long countNames()
	{	
		// Counts rows without building a cursor. The list screens use it to decide whether to seed
		// a default row.
		return DatabaseUtils.queryNumEntries(sqliteDB, DATABASE_TABLE1);		
	}
	
	public int get(int pos) {
		return pos;
		
	}
	
	public Cursor getSingleCat(int catID)
	{
		return sqliteDB.query(DATABASE_TABLE2,new String[] {CAT_ID,CAT_NAME},CAT_ID+"="+catID,null,null,null,null);
	}
	
	public Cursor getAllCats() 
	{
		return sqliteDB.query(DATABASE_TABLE2, new String[]{CAT_ID,CAT_NAME}, null, null, null, null, null);
		}
	
	public long countCategories()
	{	
		return DatabaseUtils.queryNumEntries(sqliteDB, DATABASE_TABLE2);		
	}
	
	public Cursor getSingleRec(int recID)
	{
		// Cursor columns come back in this order: index 0 is record_id, then record_name_id,
		// record_name, record_category_id, record_category, record_date and recorded_audio_path,
		// with upload_status at index 7.
		return sqliteDB.query(DATABASE_TABLE3,new String[] {REC_ID,REC_NAME_ID,REC_NAME,REC_CAT_ID,REC_CAT,REC_DATE, REC_AUDIO, UPLOAD_STATUS},
				REC_ID+"="+recID,null,null,null,null);
	}
	
	public Cursor getAllRecords() 
	{
		return sqliteDB.query(DATABASE_TABLE3, new String[]{REC_ID,REC_NAME_ID,REC_NAME,REC_CAT_ID,REC_CAT,REC_DATE, REC_AUDIO, UPLOAD_STATUS}, 
												null, null, null, null, null);
		}
	
	public long countRecords()
	{	
		return DatabaseUtils.queryNumEntries(sqliteDB, DATABASE_TABLE3);		
	}
	
	public class DataBaseHelper extends SQLiteOpenHelper{

		public DataBaseHelper(Context context, String databaseName,
				SQLiteDatabase.CursorFactory factory, int databaseVersion) {
			super(context,databaseName,factory,databaseVersion);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
			// An upgrade discards every stored name, category and record before calling onCreate.
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE1);
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE2);
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE3);
			onCreate(db);
		}
		
	}

}
