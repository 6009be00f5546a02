/*
 * Shows the stored size records as an expandable list with one group per month and that month's
 * entries inside it, and reloads the list on every resume. fillData reads the rows newest first,
 * sorts them into month buckets and builds a SimpleExpandableListAdapter whose child maps carry
 * each row id. The delete item in the context menu and a click on a child both read that id back
 * through mAdapter, so fillData must run before either of them. Adding and editing both launch
 * AddTailleActivity under Constantes.ACTIVITY_CREATE, and onActivityResult shows the returned
 * action text as a toast on success or in an alert dialog for any other non-cancel result.
 */
package com.raltalin.enceinte;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Toast;

import com.raltalin.enceinte.db.DbAdapter;
import com.raltalin.enceinte.utils.Constantes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity displaying the list of size measurements, grouped by month.
 */
public class TailleActivity extends ExpandableListActivity 
{
    /**
     * Keys shared by the group and child maps. TAILLE holds the month label in a group map and the
     * size value in a child map.
     */
    private static final String TAILLE = "NAME";
    private static final String DATE = "DATE";
    private static final String CENTIMETRE = "CENTIMETRE";
    private static final String ROWID = "ROWID";
    
    private DbAdapter mDbHelper;
    private SharedPreferences mCustomSharedPreference;
    /**
     * Rebuilt by each fillData call, so the delete and edit handlers resolve positions against the
     * list that is on screen.
     */
    private SimpleExpandableListAdapter mAdapter;
    private AlertDialog mAlert;
    
    private static final int DELETE_ID = Menu.FIRST;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taille_list);
        
        mDbHelper = new DbAdapter(this);
        mCustomSharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        
        // Without this registration a long press never reaches onCreateContextMenu.
        registerForContextMenu(getExpandableListView());
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
        // Reloading here picks up rows changed by AddTailleActivity and also makes the first load.
        fillData();
    }
    
    private void fillData() 
    {
        // Get all of the rows from the database and create the item list
        Cursor tailleCursor = mDbHelper.fetchAllTailleByDate("desc");

        // Retreive preference
        String lTaille = mCustomSharedPreference.getString("ENCEINTE_PREF_TAILLE", getText(R.string.centimetre).toString());
        
        // These lists are parallel: entry i of childData holds the children of group i.
        List<Map<String, String>> groupData = new ArrayList<>();
        List<List<Map<String, String>>> childData = new ArrayList<>();
        
        startManagingCursor(tailleCursor);

        // "XXXX" never equals a "MMMM yy" label, so the first row always opens a group and sets
        // children before it is used.
        String lOldGroup = "XXXX";
        List<Map<String, String>> children = null;
        Map<String, String> curChildMap;
        SimpleDateFormat lSimpleDatabase = new SimpleDateFormat(getText(R.string.database_format).toString());
        SimpleDateFormat lSimpleDate = new SimpleDateFormat(getText(R.string.dateformat).toString());
        SimpleDateFormat lCatDate = new SimpleDateFormat("MMMM yy");
        
        // fetchAllTailleByDate has already moved to the first row. With an empty table isAfterLast
        // is true at once and the adapter gets empty lists.
        while (!tailleCursor.isAfterLast()) 
        {
        	String taille = tailleCursor.getString(tailleCursor.getColumnIndexOrThrow(DbAdapter.KEY_TAILLE));
        	Date lDate;
			try {
				lDate = lSimpleDatabase.parse(tailleCursor.getString(tailleCursor.getColumnIndexOrThrow(DbAdapter.KEY_DATE)));
			}
			catch(Exception e)
			{
				// An unparsable date falls back to the current time, so that row is filed under
				// the current month.
				lDate = new Date();
			}
        	
            String lCurrentGroup = lCatDate.format(lDate);

            // A new group starts only when the label changes. Grouping therefore relies on rows of
            // the same month being adjacent in the cursor order.
            if (!lCurrentGroup.trim().equalsIgnoreCase(lOldGroup)) {
                Map<String, String> curGroupMap = new HashMap<>();
                groupData.add(curGroupMap);
                curGroupMap.put(TAILLE, lCurrentGroup);
                
                children = new ArrayList<>();
                childData.add(children);
            }

            String lDateText = lSimpleDate.format(lDate);
            String lRowID = tailleCursor.getString(tailleCursor.getColumnIndexOrThrow("_id"));

            curChildMap = new HashMap<>();
            // Inserting at index 0 reverses the descending cursor order inside each group. For
            // example, rows dated 20 March then 5 March give a March group listing 5 March first,
            // while the groups themselves stay newest first.
            children.add(0, curChildMap);
            curChildMap.put(TAILLE, taille);
            curChildMap.put(DATE, lDateText);
            // The same unit text from the preference, or its default, is stored in every child.
            curChildMap.put(CENTIMETRE, lTaille);
            // The row id travels in the child map so that delete and edit can find the database
            // record.
            curChildMap.put(ROWID, lRowID);

            lOldGroup = lCurrentGroup;
            tailleCursor.moveToNext();
        }

        // Set up the list adapter
        mAdapter = new SimpleExpandableListAdapter(
        		this, 
        		groupData,
                R.layout.poids_cat, new String[] { TAILLE }, new int[] { R.id.cattitle },
                childData, R.layout.poids_row, new String[] { TAILLE, CENTIMETRE, DATE, ROWID }, new int[] { R.id.text1, R.id.text2, R.id.text3 }
        );

        setListAdapter(mAdapter);
        // All values have already been copied into the maps, so the cursor can be released and
        // closed.
        stopManagingCursor(tailleCursor);
        tailleCursor.close();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// The result message travels in the intent action, and a result with no data or no action
    	// is ignored.
    	if (data != null && data.getAction() != null)
    	{
    		if(requestCode == Constantes.ACTIVITY_CREATE)
    		{
    			if (resultCode == Constantes.RESULT_OK)
    			{
    				Toast.makeText(this, data.getAction(), Toast.LENGTH_SHORT).show();
    				
    				// Refresh 
    				fillData();
    			}
    			else
    			{
	    			// Any code other than OK or CANCEL is shown to the user as a warning whose
	    			// text is the action.
	    			if (resultCode != Constantes.RESULT_CANCEL)
	    			{
	    				// Kept in a field so that onDestroy can dismiss the dialog.
	    				mAlert = new AlertDialog.Builder(this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(R.string.warning)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
							{
							@Override
							public void onClick(DialogInterface dialog, int whichButton)
							{
								dialog.dismiss();
							}
							}
							)
						.setMessage(data.getAction())
					    .create();
	    				
	    				mAlert.show();
	    			}
    			}
    		}
    	}
    }
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        mDbHelper.close();
        
        // Dismissing here keeps a dialog that is still showing from outliving the activity.
        if (mAlert != null)
        	mAlert.dismiss();
    }
    
    //
    // Menu
    //
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_taille, menu);
        
        return true;
    }
    
    @Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean lResult = false;
		
		switch (item.getItemId())
		{
			case R.id.addtaille:
				/*
				 * Start activity to add a new size
				 */
				Intent i = new Intent(this, AddTailleActivity.class);
				// Uses the same request code as editing, so both results go through the same
				// branch of onActivityResult.
				startActivityForResult(i, Constantes.ACTIVITY_CREATE);	
				lResult = true;
				break;
			default:
				lResult = super.onMenuItemSelected(featureId, item);
			break;
		}
		
		return lResult;
	}
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        ExpandableListView.ExpandableListContextMenuInfo lInfo = (ExpandableListView.ExpandableListContextMenuInfo)menuInfo;
        int type = ExpandableListView.getPackedPositionType(lInfo.packedPosition);
        
        // Only entries get a Delete item, and month headers get no menu items.
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
        {
        	menu.add(0, DELETE_ID, 0, R.string.delete);
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
    	boolean lResult = false;
    	
        switch (item.getItemId()) 
        {
            case DELETE_ID:
                ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo)item.getMenuInfo();
                
                int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
                int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
                
                @SuppressWarnings("unchecked")
				Map<String, String> lChild = (Map<String, String>)mAdapter.getChild(groupPos, childPos);
                mDbHelper.deleteTaille(Long.valueOf(lChild.get(ROWID)));
                // Reloading removes the deleted row, drops a month that is now empty and refreshes
                // the positions.
                fillData();
                lResult = true;
                
                break;
            default:
            	lResult = super.onContextItemSelected(item);
                break;
        }
        
        return lResult;
    }
    
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) 
    {
    	/*
		 * Start dedicated Activity to edit the size
		 */
		Intent i = new Intent(this, AddTailleActivity.class);
		
		@SuppressWarnings("unchecked")
		Map<String, String> lChild = (Map<String, String>)mAdapter.getChild(groupPosition, childPosition);
		// The "_id" extra is passed as a long so AddTailleActivity can open that row for editing.
		i.putExtra("_id", Long.valueOf(lChild.get(ROWID)));
		
		startActivityForResult(i, Constantes.ACTIVITY_CREATE);
		
        return true;
    }
}
