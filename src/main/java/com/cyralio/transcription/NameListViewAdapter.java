/*
 * Supplies name rows to a ListView from a list owned by NameListViewActivity, so entries removed
 * here vanish from that activity's list as well. A row whose ID is above zero shows a delete view.
 * When tapped, it deletes the name from the Name table by ID, removes it from the list and calls
 * notifyDataSetChanged to redraw. The ID 0 row, Unnamed, shows no delete view. getItemId returns
 * the position.
 */
package com.cyralio.transcription;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class NameListViewAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<NameSetterGetter> mListName;
	NameListViewActivity listofNames=new NameListViewActivity();
	DatabaseAdapter dbAdaptertoDelete;
	
	
	public NameListViewAdapter(Context c,List<NameSetterGetter> listName)
	{
		mContext=c;
		mListName=listName;
	}
	
	@Override
	public int getCount()
	{
		return mListName.size();
	}
	
	@Override
	public Object getItem(int pos)
	{
		return mListName.get(pos);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
    {
        final NameSetterGetter entry = mListName.get(position);
        // Replaced on every getView. A delete handler reads the field when tapped and so gets the
        // latest instance, and all instances are made from the same context.
        dbAdaptertoDelete=new DatabaseAdapter(mContext);
        
        // Inflates rows_name only when the ListView has no recycled row to reuse.
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.rows_name, null);
        }               
      
        if(entry.getNameId()>0)
        {
            TextView tvName = convertView.findViewById(R.id.TextView01);
            tvName.setText(entry.getName());
            
            TextView delete = convertView.findViewById(R.id.TextView02);
            delete.setVisibility(View.VISIBLE);
            // The position is captured when the row is bound, and the handler reads it back at
            // click time.
            delete.setTag(position);
            
            delete.setOnClickListener(new View.OnClickListener() {
            	
                @Override
                public void onClick(View v) {
                	// Delete the tapped name from the database and the list
                	Integer index = (Integer) v.getTag();
                	int dataposition=index;
                	
                	NameSetterGetter deleteEntry=mListName.get(dataposition);               	
                	dbAdaptertoDelete.open();
                	int nameId = deleteEntry.getNameId();
    				// The ID goes in as a string, so 12 becomes "12", matching the ? argument in
    				// deleteNamefromDB.
    				dbAdaptertoDelete.deleteNamefromDB(String.valueOf(nameId));
    				dbAdaptertoDelete.close();
                                      
                    // intValue() selects remove(int). Passing the Integer would resolve to
                    // remove(Object), which does not remove by index.
                    mListName.remove(index.intValue());
                                  
                    notifyDataSetChanged();
                  
                }
            });
            
            
            
        }
        else if(entry.getNameId()==0)
        {
        	// ID 0 rows may be bound to a recycled row whose delete view was made visible for
        	// another entry, so visibility is set here on every bind.
        	TextView tvName = convertView.findViewById(R.id.TextView01);
            tvName.setText(entry.getName());
            TextView delete = convertView.findViewById(R.id.TextView02);
            
            // The default entry cannot be deleted
            delete.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

	
	
}
