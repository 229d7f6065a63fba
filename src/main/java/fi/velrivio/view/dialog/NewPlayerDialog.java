package fi.velrivio.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;

import fi.velrivio.R;
import fi.velrivio.controller.DatabaseManager;
import fi.velrivio.model.Player;

/**
 * Asks for a name and saves a new player. DatabaseManager sends databasePlayerAdded, so the
 * screens that listen list the player. firstPlayer is true when the dialog opens because no
 * player is stored yet.
 */
public class NewPlayerDialog extends Dialog {

	private EditText playerNameText;
	private Button okButton;

	public NewPlayerDialog(final Context c, boolean firstPlayer) {
		super(c);
		setContentView(R.layout.dia_new_player);
		playerNameText = (EditText) findViewById(R.id.DiaNewPlayerNameText);
		okButton = (Button) findViewById(R.id.DiaNewPlayerOkButton);
		setTitle(c.getString(firstPlayer ? R.string.new_game_add_player : R.string.player_list_new_player));
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatabaseManager.getInstance(c).savePlayer(new Player(playerNameText.getText().toString()));
				dismiss();
			}
		});
	}
}
