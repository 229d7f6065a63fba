/*
 * Second step of a new game: takes the course chosen earlier from the intent extras, lists every
 * stored player as a checkbox and starts Game with the checked players. selectedPlayers is the
 * shared state: the checkbox listeners, handleMessage and the OK button all read or change it, and
 * OK is enabled only while it is non-empty. When EventManager reports an added player,
 * handleMessage appends any player whose name is not yet listed and checks it automatically. With
 * no players stored, onCreate opens the new-player dialog at once.
 */
package fi.velrivio.view.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import fi.velrivio.R;
import fi.velrivio.controller.DatabaseManager;
import fi.velrivio.controller.EventManager;
import fi.velrivio.model.Course;
import fi.velrivio.model.Player;
import fi.velrivio.view.dialog.NewPlayerDialog;

import java.util.ArrayList;
import java.util.List;

public class NewGameChoosePlayers extends BaseActivity implements EventManager.EventListener {
	private TextView headerLabel;
	private Button newPlayerButton;
	private Button importFromContactsButton;
	private ListView playerList;
	private Button okButton;
	private PlayerListAdapter playerListAdapter;
	private Course course;
	private List<Player> players;
	/**
	 * Players to be sent to Game, in the order they were checked or auto-added; it starts empty on
	 * every creation.
	 */
	private List<Player> selectedPlayers = new ArrayList<Player>();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventManager.removeEventListener(this);
		Log.v("NewGameChoosePlayers", "onDestroy");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("NewGameChoosePlayers", "onCreate");

		// The course comes from the intent extras; it stays null when there are no extras or no
		// course entry, and that value is passed on to Game unchanged.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			Log.v("onCreate", "savedInstanceState not null!");
			course = (Course) extras.getSerializable("course");
			if(course != null){
				Log.v("onCreate", "course not null");
			}
		}
		
		// Registered before the players are loaded; onDestroy removes the listener again.
		EventManager.addEventListener(this);
		players = DatabaseManager.getInstance(this).getAllPlayers();

		// Create UI.
		setContentView(R.layout.act_new_game_choose_players);
		headerLabel = (TextView) findViewById(R.id.NewGameChoosePlayersHeaderLabel);
		newPlayerButton = (Button) findViewById(R.id.NewGameChoosePlayersNewPlayerButton);
		importFromContactsButton = (Button) findViewById(R.id.NewGameChoosePlayersImportFromContacts);
		playerList = (ListView) findViewById(R.id.NewGameChoosePlayersPlayerList);
		okButton = (Button) findViewById(R.id.NewGameChoosePlayersOkButton);

		playerListAdapter = new PlayerListAdapter();
		playerList.setAdapter(playerListAdapter);

		newPlayerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewPlayerDialog newPlayerDialog = new NewPlayerDialog(
						NewGameChoosePlayers.this, false);
				newPlayerDialog.show();
			}
		});

		importFromContactsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent importPlayerFromContactsActivity = new Intent(
						v.getContext(), ImportPlayerFromContacts.class);
				startActivity(importPlayerFromContactsActivity);
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent game = new Intent(v.getContext(), Game.class);
				// Game starts at hole 1 with the chosen players and course; the cast holds because
				// selectedPlayers is created as an ArrayList, which is Serializable for the extra.
				game.putExtra("hole", 1);
				game.putExtra("players", (ArrayList<Player>)selectedPlayers);
				game.putExtra("course", course);
				startActivity(game);
				// Finishing this screen means Back from Game skips the player chooser.
				NewGameChoosePlayers.this.finish();
			}
		});

		// Nothing has been checked yet at this point, so selectedPlayers is empty here and OK
		// starts disabled.
		if (selectedPlayers.size() == 0) {
			okButton.setEnabled(false);
		} else {
			okButton.setEnabled(true);
		}

		// An empty player table opens the dialog straight away; if a databasePlayerAdded message
		// follows, handleMessage lists the new player and selects it.
		if (players.size() == 0) {
			NewPlayerDialog newPlayerDialog = new NewPlayerDialog(this, true);
			newPlayerDialog.show();
		}
	}

	@Override
	public synchronized void handleMessage(final int message) {
		Log.v("NewGameChoosePlayers", "handleMessage");
		if (message == EventManager.databasePlayerAdded) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// TODO: Find the last added Player, don't get all players.
					List<Player> currentPlayersInDatabase = DatabaseManager
							.getInstance(getApplicationContext())
							.getAllPlayers();

					// Players are matched by name only: a database player whose name already
					// appears in the list counts as old. Example: list {Ann}, database {Ann, Bob}
					// adds only Bob, and two players sharing a name show once.
					for (Player player : currentPlayersInDatabase) {
						boolean newPlayer = true;
						Log.v("NewGameChoosePlayers", "Player in database. Name: "
								+ player.getName());
						for (Player playerInList : players) {
							if (player.getName().equals(playerInList.getName())) {
								newPlayer = false;
							}
						}

						if (newPlayer) {
							Log.v("NewGameChoosePlayers", "NEW PLAYER. Name: "
									+ player.getName());
							players.add(player);
							selectedPlayers.add(player); // Automatically add new player to game.
							// Calls the overridden notifyDataSetChanged, which also enables OK now
							// that a player is selected.
							playerListAdapter.notifyDataSetChanged();
						}
					}
				}
			});
		}
	}

	private class PlayerListAdapter extends BaseAdapter {
		/**
		 * Overridden so each data refresh also syncs the OK button with selectedPlayers.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			if (selectedPlayers.size() == 0) {
				okButton.setEnabled(false);
			} else {
				okButton.setEnabled(true);
			}
		}

		@Override
		public int getCount() {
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
		public View getView(final int i, View view, ViewGroup parent) {
			// A fresh CheckBox is built for each row; the recycled view argument is not reused.
			CheckBox playerCheckbox = new CheckBox(getApplicationContext());
			playerCheckbox.setTextColor(getResources().getColor(
					R.color.TextColor));
			playerCheckbox.setTypeface(playerCheckbox.getTypeface(), Typeface.BOLD);
			playerCheckbox.setText(players.get(i).getName());

			// setChecked runs before the listener is attached, so restoring a row's state does not
			// add the player to selectedPlayers a second time.
			if (selectedPlayers.contains(players.get(i))) {
				playerCheckbox.setChecked(true);
			} else {
				playerCheckbox.setChecked(false);
			}

			playerCheckbox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton compoundButton,
								boolean isChecked) {
							// The listener captures the final position i and acts on the player at
							// that index when the box changes.
							if (isChecked) {
								selectedPlayers.add(players.get(i));
							} else {
								selectedPlayers.remove(players.get(i));
							}

							// Same enable rule as in onCreate and notifyDataSetChanged: OK is
							// usable only with at least one selected player.
							if (selectedPlayers.size() == 0) {
								okButton.setEnabled(false);
							} else {
								okButton.setEnabled(true);
							}
						}
					});

			return playerCheckbox;
		}
	}
}
