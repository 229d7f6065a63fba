/*
 * Lists the display names of phone contacts that have a phone number, each as a checkbox, and
 * saves the ticked names as new players. onCreate queries the contacts provider once, sorts the
 * names into playerNames and attaches PlayerCheckboxListAdapter. The adapter's checkboxes add and
 * remove names in selectedNames and keep the import button enabled while that list is non-empty.
 * The import button compares selectedNames against the players already in the database, saves the
 * new ones, reports how many and finishes. Only the selection survives a restart; the contact
 * names are queried again.
 */
package fi.velrivio.view.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fi.velrivio.R;
import fi.velrivio.controller.DatabaseManager;
import fi.velrivio.model.Player;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This activity allows the user to select and import players from user's phone contacts
 */
public class ImportPlayerFromContacts extends BaseActivity {
    
    private RelativeLayout mainContainer;
    private TextView headerLabel;
    private TextView hintLabel;
    private ListView contactList;
    private Button importButton;
    
    /**
     * Sorted contact names, one entry per contact, so two contacts with the same name give two
     * rows.
     */
    private List<String> playerNames = new ArrayList<String>();
    /**
     * Names ticked by the user, stored as plain strings; a row shows as checked whenever its name
     * is in here.
     */
    private List<String> selectedNames = new ArrayList<String>();
    
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        savedState.putBoolean("resumeSavedState", true);
        // The flag tells onCreate that the bundle came from here, so selectedNames is restored
        // only from such a bundle.
        savedState.putSerializable("selectedNames", (Serializable)selectedNames);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_import_players_from_contacts);
        mainContainer = (RelativeLayout) findViewById(R.id.ImportPlayerFromContactsMainContainer);
        headerLabel = (TextView) findViewById(R.id.ImportPlayerFromContactsHeaderLabel);
        hintLabel = (TextView) findViewById(R.id.ImportPlayerFromContactsHintLabel);
        contactList = (ListView) findViewById(R.id.ImportPlayerFromContactsContactList);
        importButton = (Button) findViewById(R.id.ImportPlayerFromContactsImportButton);
        
        if( (savedInstanceState != null) &&
            savedInstanceState.getBoolean("resumeSavedState", false) ) {
            
            selectedNames = (ArrayList<String>)savedInstanceState.getSerializable("selectedNames");
        }
        
        ContentResolver contentResolver = getContentResolver();
        // Restricts the query to contacts that have at least one phone number.
        final String SELECTION = Contacts.HAS_PHONE_NUMBER + "='1'";
        final String[] PROJECTION = {
                RawContacts._ID,
                Contacts.DISPLAY_NAME,
                Contacts.HAS_PHONE_NUMBER};
        Cursor cursor = contentResolver.query(Contacts.CONTENT_URI, PROJECTION, SELECTION, null, null);
        
        // An empty result shows a hint and disables import. Otherwise import stays enabled even
        // before any name is ticked, and tapping it with no selection saves nothing and just
        // finishes.
        if(cursor.getCount() > 0) {
            while(cursor.moveToNext()) {
                try {
                    // A row whose column cannot be read is skipped by the catch below, and a null
                    // name is skipped here.
                    String name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
                    if(name != null) {
                        playerNames.add(name);
                    }
                   } catch (Exception e) {
                       // Not all columns exist
                   }
            }
        } else {
            // Contact list empty
            hintLabel.setText("Your contact list is empty :/");
            importButton.setEnabled(false);
        }
        cursor.close();
        
        // Sort the player list
        Collections.sort(playerNames, String.CASE_INSENSITIVE_ORDER);
        
        contactList.setAdapter(new PlayerCheckboxListAdapter());
        
        /**
         * This button imports the selected player names as Players to the database
         */
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Player> playerList = DatabaseManager.getInstance(ImportPlayerFromContacts.this).getAllPlayers();

                
                // Save only names that are not already in the database
                int numPlayersImported = 0;
                // The comparison is exact and case-sensitive, so "bob" is saved even if "Bob"
                // exists. Each saved name joins playerList, so a name selected twice is saved once.
                for(String playerName : selectedNames) {
                    boolean saveToDb = true;
                    for(Player player : playerList) {
                        if(player.getName().equals(playerName)) {
                            saveToDb = false;
                            break;
                        }
                    }
                    if(saveToDb) {
                        numPlayersImported++;
                        Player player = new Player(playerName);
                        playerList.add(player);
                        DatabaseManager.getInstance(ImportPlayerFromContacts.this).savePlayer(player);
                    }
                }
                
                // No toast is shown when nothing new was saved, for example when every selected
                // name already exists; the activity finishes either way.
                if(numPlayersImported != 0) {
                    Toast toast = Toast.makeText(ImportPlayerFromContacts.this, 
                                                 numPlayersImported + " players imported",
                                                 Toast.LENGTH_LONG);
                    toast.show();                
                }
                finish();
                
            }
        });
    }
    
    /**
     * List adapter for populating the list of players with checkboxes
     */
    private class PlayerCheckboxListAdapter extends BaseAdapter {
        
        public PlayerCheckboxListAdapter() {
        }
        
        @Override
        public int getCount() {
            return playerNames.size();
        }
        
        @Override
        public Object getItem(int position) {
            return playerNames.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {

            // A new CheckBox is built on every call and convertView is not reused.
            CheckBox playerCheckbox = new CheckBox(ImportPlayerFromContacts.this);
            playerCheckbox.setText(playerNames.get(i));
            playerCheckbox.setTypeface(playerCheckbox.getTypeface(), Typeface.BOLD);
            playerCheckbox.setTextColor(Color.parseColor("#fffcb514"));
            
            // The checked state is set before the listener is attached, so restoring it does not
            // add the name to selectedNames a second time.
            if(selectedNames.contains(playerNames.get(i))) {
                playerCheckbox.setChecked(true);
            } else {
                playerCheckbox.setChecked(false);
            }
            
            playerCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked) {
                        // add appends even if the name is already there, for example from a
                        // duplicate contact name, and remove drops only one occurrence.
                        selectedNames.add(playerNames.get(i));
                    } else {
                        selectedNames.remove(playerNames.get(i));
                    }
                    // Import is enabled exactly when at least one name is ticked.
                    if(selectedNames.size() == 0) {
                        importButton.setEnabled(false);
                    } else {
                        importButton.setEnabled(true);
                    }
                }
            });
            
            return playerCheckbox;
        }
    }
}
