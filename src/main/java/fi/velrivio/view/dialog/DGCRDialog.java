/*
 * Shows a course's rating disc image and review count in a dialog titled with the course name,
 * with a button that opens the course's mobile page through DgcrAPI. All three views are looked up
 * right after the layout is set, so that layout must contain each of their IDs.
 */
package fi.velrivio.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import fi.velrivio.R;
import fi.velrivio.controller.DgcrAPI;
import fi.velrivio.model.Course;

public class DGCRDialog extends Dialog {

	private ImageView discImage;
	private TextView reviewCount;
	private Button openMobileSiteButton;

	/**
	 * The context is final because the button's listener captures it and uses it after the
	 * constructor returns.
	 */
	public DGCRDialog(final Context context, Course course) {
		super(context);
		setContentView(R.layout.dia_dgcr_course);
		this.setTitle(course.getName());

		discImage = (ImageView) findViewById(R.id.DGCRDialogDiscImage);
		reviewCount = (TextView) findViewById(R.id.DGCRDialogReviewCount);
		openMobileSiteButton = (Button) findViewById(R.id.DGCRDialogOpenMobileUrlButton);

		discImage.setImageDrawable(DgcrAPI.getDiscImage(context, course.getRating()));
		reviewCount.setText(course.getReviewCount() + " reviews");

		openMobileSiteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DgcrAPI.openMobileUrl(context, course);
			}
		});

	}

}
