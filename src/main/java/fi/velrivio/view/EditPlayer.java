/*
 * Creates a new player or renames one picked in PlayerList, saving through DatabaseManager and
 * closing on Save. The player comes from the static PlayerList.currentPlayer when the intent has
 * edit=true; otherwise a new Player is made.
 */
package fi.velrivio.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fi.velrivio.R;
import fi.velrivio.controller.DatabaseManager;
import fi.velrivio.model.Player;

public class EditPlayer extends Activity {

	private Player player = null;
	private boolean editMode = false;
	private TextView headerLabel;
	private EditText nameText;
	private RelativeLayout mainContainer;
	private Button saveButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.edit_player);
		mainContainer = (RelativeLayout) findViewById(R.id.EditPlayerMainContainer);
		headerLabel = (TextView) findViewById(R.id.EditPlayerHeaderLabel);
		saveButton = (Button) findViewById(R.id.SaveButton);
		nameText = (EditText) findViewById(R.id.PlayerName);
		headerLabel.setTypeface(Main.getChaparralTypeface(this));
		Bundle extras = getIntent().getExtras();

		if(extras != null && extras.getBoolean("edit")) {
			// If this is called with edit, we are modifying a player.
			this.player = PlayerList.currentPlayer;
		}
		
		// editMode follows whether a player was found, so an edit extra with a null currentPlayer
		// still creates a new player.
		if(this.player != null) {
			((EditText) findViewById(R.id.PlayerName)).setText(this.player.getName());
			editMode = true;
		} else {
			
			// In this case, we are creating a new player.
			this.player = new Player();
		}
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In edit mode only the stored player's name is updated; otherwise the new player
				// is inserted.
				player.setName(nameText.getText().toString());
				if(editMode) {
					DatabaseManager.getInstance(EditPlayer.this).updatePlayerName(player);
				} else {
					DatabaseManager.getInstance(EditPlayer.this).savePlayer(player);					
				}
				finish();
			}
		});

	}
	
}
