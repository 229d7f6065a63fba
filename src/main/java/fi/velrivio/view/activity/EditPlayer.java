/*
 * Shows a one-field form for a player's name. It is opened either to edit the player held in
 * PlayerList.currentPlayer or to create a new player. The save button writes the name through
 * DatabaseManager and closes the screen.
 */
package fi.velrivio.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import fi.velrivio.R;
import fi.velrivio.controller.DatabaseManager;
import fi.velrivio.model.Player;

public class EditPlayer extends BaseActivity {

	private Button saveButton;
	private EditText nameText;
	private Player player = null;
	private boolean editMode = false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_edit_player);
		
		saveButton = (Button) findViewById(R.id.EditPlayerSaveButton);
		nameText = (EditText) findViewById(R.id.EditPlayerName);
		
		Bundle extras = this.getIntent().getExtras();
		// Only an intent whose "edit" extra is true takes PlayerList.currentPlayer. With no
		// extras, or with a null current player, a new Player is made and later saved as new.
		if (extras != null && extras.getBoolean("edit")) {
			player = PlayerList.currentPlayer;
		} 
		
		if (player != null) {
			nameText.setText(player.getName());
			editMode = true;
		} else {
			player = new Player();
		}
		
		saveButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				player.setName(nameText.getText().toString());
				// editMode chooses between updating the existing player's name and inserting a new
				// player.
				if (editMode) {
					DatabaseManager.getInstance(EditPlayer.this).updatePlayerName(player);
				} else {
					DatabaseManager.getInstance(EditPlayer.this).savePlayer(player);	
				}
				EditPlayer.this.finish();
			}
			
		});
	}
}
