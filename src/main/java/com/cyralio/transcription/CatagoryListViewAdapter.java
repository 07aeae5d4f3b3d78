/*
 * Feeds a ListView with category rows taken from a list that CategoryListViewActivity owns, so
 * removing an entry here also shrinks that activity's list. Rows whose ID is above zero get a
 * visible delete view. Tapping it removes the category from the Category table by ID, drops it
 * from the list and redraws. The ID 0 row keeps its delete view hidden. Item IDs are just
 * positions.
 */
package com.cyralio.transcription;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class CatagoryListViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<CategorySetterGetter> mListCategory;
	NameListViewActivity listofNames = new NameListViewActivity();
	DatabaseAdapter dbAdaptertoDelete;

	public CatagoryListViewAdapter(Context c,
			List<CategorySetterGetter> listCategory) {
		mContext = c;
		mListCategory = listCategory;
	}

	@Override
	public int getCount() {
		return mListCategory.size();
	}

	@Override
	public Object getItem(int pos) {
		return mListCategory.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CategorySetterGetter entry = mListCategory.get(position);
		// A fresh DatabaseAdapter is stored on every getView call. Delete handlers read this field
		// when clicked, so they get the latest instance, and every instance is built from the same
		// context.
		dbAdaptertoDelete = new DatabaseAdapter(mContext);
		
		
		// Reuses a recycled row when the ListView offers one, and inflates only when none exists.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.rows_category,null);
		}

		if (entry.getCatID() > 0) {
			TextView tvName = convertView
					.findViewById(R.id.TextViewCatName);
			tvName.setText(entry.getCat());

			TextView delete = convertView
					.findViewById(R.id.TextViewCatdel);
			delete.setVisibility(View.VISIBLE);
			// The tag records the row's position at bind time, and the click handler reads it back
			// to find the entry.
			delete.setTag(position);

			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Delete the tapped category from the database and the list
					Integer index = (Integer) v.getTag();
					int dataposition = index;
					
					CategorySetterGetter deleteEntry = mListCategory.get(dataposition);
					dbAdaptertoDelete.open();
					//get the ID of the entry
					int catId = deleteEntry.getCatID();
					dbAdaptertoDelete.deleteCategoryFromDB(String.valueOf(catId));
					dbAdaptertoDelete.close();
					
					// intValue() selects List.remove(int). Passing the Integer would call
					// remove(Object), which looks for an equal element instead of removing by
					// index.
					mListCategory.remove(index.intValue());
					
					notifyDataSetChanged();

				}
			});

		} else if (entry.getCatID()==0) {
			// The ID 0 row is the Uncategorized default seeded by CategoryListViewActivity.
			// INVISIBLE hides its delete view but keeps its space in the row, which matters
			// because recycled rows may arrive with it visible.
			TextView tvName = convertView.findViewById(R.id.TextViewCatName);
			tvName.setText(entry.getCat());
			TextView delete = convertView.findViewById(R.id.TextViewCatdel);
			delete.setVisibility(View.INVISIBLE);
			
		}
		
		return convertView;
	}
}
