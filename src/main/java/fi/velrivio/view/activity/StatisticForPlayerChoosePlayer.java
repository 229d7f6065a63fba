/*
 * Lists all players so one can be chosen for statistics. refreshPlayerList reloads the players
 * from the database into the players field and attaches a new PlayerListAdapter, which reads that
 * field for its count and rows; it runs in onCreate and again in each onResume. A tap stores the
 * chosen player in the static currentPlayer and opens StatisticsForPlayer.
 */
package fi.velrivio.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fi.velrivio.R;
import fi.velrivio.controller.DatabaseManager;
import fi.velrivio.model.Player;

import java.util.List;

public class StatisticForPlayerChoosePlayer extends BaseActivity {
	
	//----INIT GUI ELEMENTTIEN MÄÄRITTELYLLE-------------------------------------
	private RelativeLayout mainContainer;	
	private TextView headerLabel = null;
	private ListView playerList = null;
	protected List<Player> players = null;
	//---------------------------------------------------------------------------
	
	//Pelaaja, jonka tilastoja katsellaan.
	public static Player currentPlayer = null;
	
	/**
	 * Set to this activity in onCreate and used as the Context for the adapter and its inflater.
	 */
	public StatisticForPlayerChoosePlayer instance;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_statistics_for_player_choose_player);		
		
		this.instance = this;
		mainContainer = (RelativeLayout)findViewById(R.id.StatisticsForPlayerChoosePlayerMainContainer);		
		headerLabel = (TextView)findViewById(R.id.StatisticsForPlayerChoosePlayerHeaderLabel);		
		playerList = (ListView)findViewById(R.id.StatisticsForPlayerChoosePlayerPlayerList);	

		playerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {		   
				
				// The position indexes the players field, which is the list the current adapter
				// shows, since both are replaced together in refreshPlayerList.
				currentPlayer = players.get(position);
				Intent statisticsForPlayer = new Intent(view.getContext(), StatisticsForPlayer.class);
				startActivity(statisticsForPlayer);
		    }
		});
		
		refreshPlayerList();		
	}
	@Override
	public void onResume() {
		super.onResume();
		refreshPlayerList();
	}
	
	public void refreshPlayerList() {
		// Reloading on every resume lets players added or removed on other screens appear on
		// return; onResume also follows onCreate, so the first start loads twice.
		players = DatabaseManager.getInstance(this).getAllPlayers();
		//---------------List initialising-------------------------------------------
        PlayerListAdapter playerListAdapter = new PlayerListAdapter(this.instance, R.layout.w_player_list_item, players);
		playerList.setAdapter(playerListAdapter);
	}	
	
	
	//--------------------------------TYÖKALUT---------------------------------------
	//-----------------PlayerListAdapter---------------------------------------------
	private class PlayerListAdapter extends ArrayAdapter {
		 
		 public PlayerListAdapter(Context context, int textViewResourceId, List objects) {
			 super(context, textViewResourceId, objects);
		 }
		 
		 /**
		  * Count and items come from the players field, which refreshPlayerList also passes to the
		  * constructor.
		  */
		 public int getCount() {
			 return players.size();
		 }
		
		 public Object getItem(int position) {
			 return players.get(position);
		 }
		
		 public long getItemId(int position) {
			 return position;
		 }
		
		 public View getView(int position, View convertView, ViewGroup parent) {
			 	
			LayoutInflater inflater = (LayoutInflater)instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated for each position and only its name label is filled.
			View resultListItem = inflater.inflate(R.layout.w_player_list_item, null);
		
			Player player = players.get(position);
			
			TextView nameLabel = (TextView)resultListItem.findViewById(R.id.PlayerListItemPlayerName);
			nameLabel.setText(player.getName());
				
			return resultListItem;
		 }
	 }

}
