package fi.velrivio.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fi.velrivio.R;
import fi.velrivio.controller.DatabaseManager;
import fi.velrivio.controller.EventManager;
import fi.velrivio.model.Player;

import java.util.List;

/**
 * PlayerList displays a list of all players.
 * 
 */
public class PlayerList extends BaseActivity implements EventManager.EventListener {
	/**
	 * Set just before EditPlayer is started with "edit" true. It stays set after that screen
	 * closes, until the next item tap.
	 */
	public static Player currentPlayer = null; // Static variable that can be accessed
	// from other Activities.
	// Used to edit current player.
	private ListView playerList = null;
	private Button newPlayerButton;
	private Button importFromContactsButton;
	private PlayerListAdapter playerListAdapter;
	protected List<Player> players = null;
	private RelativeLayout mainContainer;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventManager.removeEventListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventManager.addEventListener(this);
		setContentView(R.layout.act_player_list);
		mainContainer = (RelativeLayout) findViewById(R.id.PlayerListMainContainer);

		// Wire up visual components.
		newPlayerButton = (Button) findViewById(R.id.NewPlayerButton);
		importFromContactsButton = (Button) findViewById(R.id.PlayerListImportFromContacts);
		playerList = (ListView) findViewById(R.id.PlayerList);

		// Start create new player activity when "Add new player" button is clicked.
		newPlayerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent newPlayerEdit = new Intent(v.getContext(), EditPlayer.class);
				startActivity(newPlayerEdit);
			}
		});

		// Start import from contacts activity when "Import from contacts"
		// button is clicked.
		importFromContactsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent importFromContacts = new Intent(v.getContext(), ImportPlayerFromContacts.class);
				startActivity(importFromContacts);
			}
		});

		// Start current player activity when a player is clicked.
		playerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				currentPlayer = (players.get(i));
				Intent newPlayerEdit = new Intent(view.getContext(), EditPlayer.class);
				newPlayerEdit.putExtra("edit", true);
				startActivity(newPlayerEdit);
			}
		});

		// onResume runs after onCreate, so the list loads twice on start. The onResume call picks
		// up changes made in EditPlayer.
		refreshPlayerList();

		// Create the context menu for the list when user clicks and holds.
		registerForContextMenu(playerList);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshPlayerList();
	}

	/**
	 * Refresh list of players.
	 */
	public void refreshPlayerList() {
		// Replaces both the list and the adapter, so the adapter's backing list is the same object
		// as players.
		players = DatabaseManager.getInstance(this).getAllPlayers();
		playerListAdapter = new PlayerListAdapter(this, R.layout.w_player_list_item, players);
		playerList.setAdapter(playerListAdapter);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.PlayerList) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// info.position indexes players, the list the adapter reads.
			Player player = players.get(info.position);
			menu.setHeaderTitle(player.getName());
			// The item id is never checked when it is chosen, so any context item here deletes the
			// player.
			menu.add(0, 0, 0, "Delete");
		}
	}

	/**
	 * onContextItemSelected is here to use context menu (press and hold)
	 * for player items. 
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Handle context menu when user clicks and selects items
		// from the list. 
		AdapterView.AdapterContextMenuInfo info = 
				(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Player p = players.get(info.position);
		// The row leaves the list before the player is deleted from the database. players may be a
		// newer list than the adapter's (see handleMessage), so it loses the player too.
		playerListAdapter.remove(p);
		players.remove(p);
		playerListAdapter.notifyDataSetChanged();

		DatabaseManager.getInstance(this).deletePlayer(p);
	 	return true;
	}

	@Override
	public synchronized void handleMessage(int message) {
		if (message == EventManager.databasePlayerAdded) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The adapter reads the players field, so assigning to it and notifying on the
					// UI thread refreshes the list.
					players = DatabaseManager.getInstance(PlayerList.this).getAllPlayers();
					playerListAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * The PlayerListAdapter is used by the ListView to display its data.
	 * In this case it inflates an XML layout for each item and fills
	 * it with values.
	 * 
	 */
	private class PlayerListAdapter extends ArrayAdapter {
		public PlayerListAdapter(Context context, int textViewResourceId, List objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public int getCount() {
			// The counts come from the players field, not from the list handed to super.
			return players.size();
		}

		@Override
		public Object getItem(int i) {
			return players.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup parentView) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated for every position and the recycled view is ignored.
			View resultListItem = inflater.inflate(R.layout.w_player_list_item, null);

			Player player = players.get(i);

			// Fill the list item placeholders with values.
			TextView nameLabel = (TextView) resultListItem.findViewById(R.id.PlayerListItemPlayerName);
			nameLabel.setText(player.getName());

			return resultListItem;
		}
	}
}
