/*
 * Warns that a course cannot be edited, in a full-width dialog whose OK button dismisses it by
 * default.
 */
package fi.velrivio.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;

import fi.velrivio.R;

public class WarnAboutEditCourseDialog extends Dialog {

	private EditText playerNameText;
	private Button okButton;

	public WarnAboutEditCourseDialog(final Context c) {
		super(c);
		setContentView(R.layout.dia_cannot_edit_course);
		okButton = (Button) findViewById(R.id.DiaCannotEditCourseOkButton);
		setTitle(c.getString(R.string.dia_cannot_edit_course_header));
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();				
			}
		});
	}

	/**
	 * This replaces the default dismissing listener, so a caller's listener must call dismiss
	 * itself if the dialog should close.
	 */
	public void setOkBUttonClickListener (View.OnClickListener listener){
		okButton.setOnClickListener(listener);
		
	}

}
