/*
 * Lists the device's contact names as checkboxes and saves the checked ones as new players, then
 * closes. onCreate reads every contact display name into playerNames and sorts it. A list adapter
 * draws one checkbox per name and keeps selectedNames in step with the ticks. The import button
 * compares selectedNames with the stored players and saves the missing ones through
 * DatabaseManager. selectedNames is written to the saved-instance bundle, so ticks survive when
 * the activity is recreated.
 */
package fi.velrivio.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fi.velrivio.R;
import fi.velrivio.controller.DatabaseManager;
import fi.velrivio.model.Player;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImportPlayerFromContacts extends Activity 
{
	private TextView headerLabel;
	private TextView hintLabel;
	private ListView contactList;
	private Button importButton;
	
	/**
	 * Sorted contact names. The adapter reads rows from this list by position, so it must be
	 * filled and sorted before the adapter is set.
	 */
	private List<String> playerNames = new ArrayList<String>();
	/**
	 * Names the user has ticked. getView reads it to draw each checkbox's state, the checkbox
	 * listener edits it, and the import button reads it.
	 */
	private List<String> selectedNames = new ArrayList<String>();
	
	public void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);
		// The flag tells onCreate that the bundle holds a selection to restore.
		state.putBoolean("resumeSavedState", true);
		state.putSerializable("selectedNames", (Serializable) selectedNames);	
	}
	
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_player_from_contacts);
		
		headerLabel = (TextView) findViewById(R.id.ImportPlayerFromContactsHeaderLabel);
		hintLabel = (TextView) findViewById(R.id.ImportPlayerFromContactsHintLabel);
		contactList = (ListView) findViewById(R.id.ImportPlayerFromContactsContactList);
		importButton = (Button) findViewById(R.id.ImportPlayerFromContactsImportButton);
		
		if (savedInstanceState != null && savedInstanceState.getBoolean("resumeSavedState", false))
		{
			// The restored selection replaces the empty list before the adapter is attached, so
			// the first rows drawn already show the restored ticks.
			selectedNames = (ArrayList<String>) savedInstanceState.getSerializable("selectedNames");
		}
		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);		
		if(cur.getCount() > 0) 
		{
			while (cur.moveToNext())
			{
				// A row whose name can't be read is skipped without ending the loop, and null
				// names are left out, so playerNames holds only readable, non-null names.
				try
				{
					String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					if (name != null)
					{
						playerNames.add(name);					
					}
				}
				catch(Exception e){}				
			}
		}
		else
		{
			hintLabel.setText("Your contact list is empty :/");
			importButton.setEnabled(false);
		}
		cur.close();
		
		// Case-insensitive order keeps, for example, "anna", "Bob", "carl" together instead of
		// putting every capitalised name first.
		Collections.sort(playerNames, String.CASE_INSENSITIVE_ORDER);
		contactList.setAdapter(new PlayerCheckboxListAdapter());	
		
		importButton.setOnClickListener(new View.OnClickListener() 
		{            
            public void onClick(View v) 
            {
            	// Players are loaded once before the loop and each saved name joins them, so a name
            	// selected twice is saved once. Matching is exact and case-sensitive, so "anna" is
            	// imported even if "Anna" exists.
            	List<Player> players = DatabaseManager.getInstance(ImportPlayerFromContacts.this).getAllPlayers();
            	int numPlayersImported = 0;
            	boolean isNew;
            	for(String name : selectedNames)
            	{
            		isNew = true;
            		for(Player existingPlayer : players)
            		{
            			if (existingPlayer.getName().equals(name))
            			{
            				isNew = false;
            				break;
            			}
            		}        		            		
            		
            		if (isNew)
            		{
            			numPlayersImported++;
            			Player player = new Player(name);
            			players.add(player);
                		DatabaseManager.getInstance(ImportPlayerFromContacts.this).savePlayer(player);
            		}                		                    		
            	}
            	// A toast appears only when something was saved, but the screen closes either way.
            	if (numPlayersImported != 0)
            	{
            		Toast toast = Toast.makeText(ImportPlayerFromContacts.this, numPlayersImported + " players imported", Toast.LENGTH_LONG);
                	toast.show();
            	}            	
            	finish();
            }
		});  
		
		headerLabel.setTypeface(Main.getChaparralTypeface(this));
    }
	
	private class PlayerCheckboxListAdapter extends BaseAdapter
	{    
	    public int getCount() {
	        return playerNames.size();
	    }
	
	    public Object getItem(int i) {
	        return playerNames.get(i);
	    }
	
	    public long getItemId(int i) {
	        return i;
	    }
	
	    /**
	     * A new CheckBox is built for every row and the recycled view is ignored. setChecked runs
	     * before the listener is attached, so restoring a row's tick does not add the name again.
	     */
	    public View getView(final int i, View view, ViewGroup viewgroup) {
	    	final CheckBox playerCheckbox = new CheckBox(ImportPlayerFromContacts.this);
	    	
	    	playerCheckbox.setText(playerNames.get(i));	
	    	playerCheckbox.setTypeface(playerCheckbox.getTypeface(), Typeface.BOLD);	   
	    	playerCheckbox.setTextColor(Color.parseColor("#fffcb514"));
	    	if (selectedNames.contains(playerNames.get(i)))
	    	{
	    		playerCheckbox.setChecked(true);
	    	}
	    	else
	    	{
	    		playerCheckbox.setChecked(false);
	    	}
	    	
	    	playerCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{			
				public void onCheckedChanged(CompoundButton playerCheckbox, boolean isChecked) 
				{
					// Two contacts with the same name give two rows, and ticking both adds the
					// name twice. Unticking one removes only one copy.
					if (isChecked)
					{
						selectedNames.add(playerNames.get(i));
					}
					else
					{
						selectedNames.remove(playerNames.get(i));
					}
					// The import button is enabled only while at least one name is selected.
					if (selectedNames.size() == 0)
					{
						importButton.setEnabled(false);
					}
					else
					{
						importButton.setEnabled(true);
					}					
				}
			});
	        return playerCheckbox;
	    }
	}	
}
