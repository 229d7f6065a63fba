/*
 * Tells the user that location services are off and offers a button that opens the system location
 * source settings screen, then closes the dialog. The context is kept in a field because the
 * listener starts the settings activity from it.
 */
package fi.velrivio.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import fi.velrivio.R;

public class LocationDisabledDialog extends Dialog {

	private Context theContext;
	
	private Button openSettingsButton;
	
	
	public LocationDisabledDialog(Context context) {
		super(context);
		
		theContext = context;
		setContentView(R.layout.dia_location_disabled);
		setTitle("Location service disabled");
		
		
		openSettingsButton = (Button) findViewById(R.id.DiaLocationDisabledSettingsButton);
		openSettingsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				theContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS ));
				// Dismissing after the settings screen is started keeps the dialog from still
				// showing when the user returns.
				dismiss();
				
			}
		});
		
	}
	
	
}
