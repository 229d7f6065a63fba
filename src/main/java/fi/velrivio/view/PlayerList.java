/*
 * Shows the players stored in the database as a list and lets the user add one, import from
 * contacts, edit a tapped player or delete one through a long-press menu. The list and its adapter
 * are rebuilt from DatabaseManager in onCreate and again in every onResume, so changes made in
 * EditPlayer show up on return. A tapped player reaches EditPlayer through the static
 * currentPlayer field together with an "edit" extra set to true. The adapter reads the activity's
 * players field rather than keeping its own copy, so players and the adapter are always replaced
 * together.
 */
package fi.velrivio.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import fi.velrivio.R;
import fi.velrivio.controller.DatabaseManager;
import fi.velrivio.model.Player;

import java.util.List;

public class PlayerList extends Activity {

	/**
	 * Holds the player chosen for editing; in this class it is only assigned when a list row is
	 * tapped, so the new-player button leaves any earlier value in place.
	 */
	public static Player currentPlayer = null;

	private Button newPlayerButton;
	private Button importFromContactsButton;
	private TextView headerLabel;
    private ListView playerList = null;

    private PlayerListAdapter playerListAdapter;
    
    /**
     * Same list object the adapter was built with, so adapter removals and players.size() stay in
     * step.
     */
    protected List<Player> players = null;

	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.player_list);
		
		headerLabel = (TextView) findViewById(R.id.PlayerListHeaderLabel);
		newPlayerButton = (Button) findViewById(R.id.NewPlayerButton);
		importFromContactsButton = (Button) findViewById(R.id.PlayerListImportFromContacts);
		playerList = (ListView) findViewById(R.id.PlayerList);
		
		newPlayerButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{				
				Intent newPlayerEdit = new Intent(view.getContext(), EditPlayer.class);
			
				startActivity(newPlayerEdit);
			}
		});
		
		importFromContactsButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{				
				Intent importFromContacts = new Intent(view.getContext(), ImportPlayerFromContacts.class);
			
				startActivity(importFromContacts);
			}
		});
		
		playerList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View view, int position, long row) {
				// The list position indexes players directly because the adapter maps each
				// position to players.get(position).
				currentPlayer = players.get(position);
								
				Intent newPlayerEdit = new Intent(view.getContext(), EditPlayer.class);
				
				// Marks the edit case; the new-player button starts EditPlayer without this extra.
				newPlayerEdit.putExtra("edit", true);
				
				startActivity(newPlayerEdit);
			}
		});
		
		headerLabel.setTypeface(Main.getChaparralTypeface(this));
		
		// The list is first built here and rebuilt again in onResume, which follows onCreate.
		refreshPlayerList();
				
		registerForContextMenu(playerList);
	}
	
	public void onResume()
	{
		super.onResume();
		
		refreshPlayerList();
	}

	/**
	 * Loads a fresh list from the database and swaps in a new adapter, replacing both the players
	 * reference and the adapter so they never point at different lists.
	 */
	public void refreshPlayerList() {
				
		DatabaseManager.getInstance(this);
		
		players = DatabaseManager.getInstance(this).getAllPlayers();
		
		playerListAdapter = new PlayerListAdapter(this, R.layout.player_list_item, players); 
		
		playerList.setAdapter(playerListAdapter);
		
	}
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      // Only the player list registers for this menu, so the menu info's position is a row index
      // into players.
      if (v.getId() == R.id.PlayerList) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Player player = players.get(info.position);

        menu.setHeaderTitle(player.getName());

        menu.add(Menu.NONE, 0, 0, "Delete");
      }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	
	  // Only one item (Delete) is ever added, so every selection here is handled as a delete
	  // without checking the item id.
	  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
      Player player = players.get(info.position);

      // ArrayAdapter.remove acts on the list it was built with, which is players, so the row
      // disappears before the database delete runs; the next refresh reloads whatever the database
      // then holds.
      playerListAdapter.remove(player);
      
      playerListAdapter.notifyDataSetChanged();
      
      DatabaseManager.getInstance(this).deletePlayer(player);
    	
      return true;
    }

	
	
	/**
	 * Custom adapter for list:ing of Players
	 * 
	 */
	private class PlayerListAdapter extends ArrayAdapter {
		public PlayerListAdapter(Context context, int textViewResourceId, List objects) {
			super(context, textViewResourceId, objects);
		}
		
		public int getCount() {
			// Counts come from players rather than the adapter's own storage, so both must refer
			// to the same list.
			return players.size();
		}
		
		public Object getItem(int position) {
			return players.get(position);
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Inflates a new row on every call, ignoring convertView, and fills in only the player's
		 * name.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View resultListItem = null;
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			resultListItem = inflater.inflate(R.layout.player_list_item, null);
			
			Player player = players.get(position);
			
			TextView nameLabel = (TextView) resultListItem.findViewById(R.id.PlayerListItemPlayerName);
			
			nameLabel.setText(player.getName());

			return resultListItem;
		}
	}

		
}
