/*
 * Lets the user pick one player's score and send it to DGCR with a username and password,
 * optionally storing those credentials. When a stored player ID other than -1 exists, the
 * constructor preselects that player's score and prefills the stored credentials; editing either
 * field or picking another player clears useExistingCredentials so the typed values are used.
 * Sending runs DgcrAPI.sendScore on a new thread with an MD5 of the password, then posts to the
 * main looper to report the result, save or clear credentials, and dismiss on success.
 */
package fi.velrivio.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import fi.velrivio.R;
import fi.velrivio.controller.DgcrAPI;
import fi.velrivio.misc.Configuration;
import fi.velrivio.misc.Tools;
import fi.velrivio.model.CourseScore;

import java.util.List;

public class SendScoreToDGCRDialog extends Dialog {

	/**
	 * True only while the fields hold the stored credentials; while true, sending reads username
	 * and password from Configuration instead of the text fields.
	 */
	private boolean useExistingCredentials = false;
	private final Context context;
	private TextView errorLabel;
	private EditText usernameText;
	private EditText passwordText;
	private CheckBox saveCredentialsCheckBox;
	private ListView playerList;
	private Button sendScoresButton;

	private List<CourseScore> courseScores;
	private PlayerListAdapter playerListAdapter;

	/**
	 * The one score that is sent; it starts as the first list entry, so the list must not be empty
	 * or get(0) throws.
	 */
	private CourseScore theCourseScore;

	public SendScoreToDGCRDialog(final Context c, List<CourseScore> courseScores) {
		super(c);

		this.context = c;
		this.courseScores = courseScores;

		setContentView(R.layout.dia_send_score_to_dgcr);
		setTitle(c.getString(R.string.dia_send_score_to_dgcr_header));
		errorLabel = (TextView) findViewById(R.id.DiaSendScoreToDGCRErrorLabel);
		usernameText = (EditText) findViewById(R.id.DiaSendScoreToDGCRUsernameText);
		passwordText = (EditText) findViewById(R.id.DiaSendScoreToDGCRPasswordText);
		saveCredentialsCheckBox = (CheckBox) findViewById(R.id.DiaSendScoreToDGCRStoreCredentialsCheckbox);
		playerList = (ListView) findViewById(R.id.DiaSendScoreToDGCRPlayerList);
		sendScoresButton = (Button) findViewById(R.id.DiaSendScoreToDGCRSendButton);

		long dgcrPlayer = Configuration.getInstance(c).getDgcrPlayerId();
		theCourseScore = courseScores.get(0);

		// -1 means no stored DGCR player; if no score matches the stored ID, the first score stays
		// selected.
		if (dgcrPlayer != -1) {
			useExistingCredentials = true;
			for (CourseScore courseScore : courseScores) {
				if (courseScore.getPlayerID() == dgcrPlayer) {
					this.theCourseScore = courseScore;
					break;
				}
			}


			// These setText calls run before the text watchers are added below, so they do not
			// reset useExistingCredentials.
			usernameText.setText(Configuration.getInstance(c).getDGCRUsername());
			passwordText.setText(Configuration.getInstance(c).getDGCRPassword());
			saveCredentialsCheckBox.setChecked(true);
		}

		playerListAdapter = new PlayerListAdapter(c, -1, courseScores);
		playerList.setAdapter(playerListAdapter);

		checkIfCredentialsAreFilled();

		// Handlers
		sendScoresButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				errorLabel.setVisibility(View.INVISIBLE);

				// The score is sent on a background thread, which hands the result back to the UI
				// thread with a Handler. Send stays disabled meanwhile.
				sendScoresButton.setEnabled(false);
				// Field values are read here on the UI thread so the worker thread never touches
				// the views.
				final String username = usernameText.getText().toString();
				final String password = passwordText.getText().toString();
				new Thread(new Runnable() {
					public void run() {
						final boolean returnValue;
						if (useExistingCredentials) {
							returnValue = DgcrAPI.sendScore(theCourseScore, Configuration.getInstance(c).getDGCRUsername(), Tools.md5(Configuration.getInstance(c).getDGCRPassword()));
						} else {
							returnValue = DgcrAPI.sendScore(theCourseScore,	username,
									Tools.md5(password));
						}

						// Result handling is posted to the main looper because it changes views;
						// on failure Send is re-enabled only if both fields are still filled.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								// if successfully
								if (returnValue) {

									Toast t = Toast.makeText(c, c
											.getString(R.string.dia_send_score_to_dgcr_score_sent_successfully),
											Toast.LENGTH_LONG);
									t.show();
								} else {
									errorLabel.setVisibility(View.VISIBLE);
									checkIfCredentialsAreFilled();
								}

								// Set remember credentials if option is checked
								if (saveCredentialsCheckBox.isChecked()) {
									Configuration.getInstance(c).saveDGCRCredentials(
											usernameText.getText().toString(),
											passwordText.getText().toString(), theCourseScore.getPlayerID());
								} else {
									Configuration.getInstance(c).saveDGCRCredentials("", "", -1);
								}

								// Sending score successfully. dismissing dialog.
								if (returnValue) {
									dismiss();
								}
							}
						});
					}
				}).start();
			}

		});

		usernameText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				useExistingCredentials = false;
				errorLabel.setVisibility(View.INVISIBLE);
				checkIfCredentialsAreFilled();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		passwordText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				useExistingCredentials = false;
				errorLabel.setVisibility(View.INVISIBLE);
				checkIfCredentialsAreFilled();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Called at construction, after every edit of either field and after a failed send, so Send is
	 * enabled only while both fields are non-empty.
	 */
	public void checkIfCredentialsAreFilled() {
		if (usernameText.getText().toString().length() > 0
				&& passwordText.getText().toString().length() > 0) {
			sendScoresButton.setEnabled(true);
		} else {
			sendScoresButton.setEnabled(false);
		}
	}

	private class PlayerListAdapter extends ArrayAdapter {

		public PlayerListAdapter(Context context, int textViewResourceId,
				List objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public int getCount() {
			// Count and items read the dialog's courseScores field directly, and the item ID is
			// just the position.
			return courseScores.size();
		}

		@Override
		public Object getItem(int position) {
			return courseScores.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			// Each row is a new RadioButton, checked when its score equals theCourseScore.
			RadioButton radioButton = new RadioButton(context);
			radioButton.setText(courseScores.get(i).getPlayer().getName());
			radioButton.setChecked(courseScores.get(i).equals(theCourseScore));

			radioButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// notifyDataSetChanged redraws every row, so after a click only the chosen
					// player's button stays checked.
					theCourseScore = courseScores.get(i);
					playerListAdapter.notifyDataSetChanged();
					useExistingCredentials = false;
				}
			});
			return radioButton;
		}
	}

}
