/*
 * Fills a dialog with a course's name, review count, hole count, total par and rating disc image,
 * and lists each hole with its number, par and formatted length. The constructor looks up the
 * views after setting the layout, binds the hole list to an inner adapter built over
 * course.getHoles(), and wires the button to open the course's mobile page through DgcrAPI. The
 * adapter takes only its row count from that holes list and reads par and length back from the
 * stored course by position, so both must follow the same hole order.
 */
package fi.velrivio.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fi.velrivio.R;
import fi.velrivio.controller.DgcrAPI;
import fi.velrivio.model.Course;

import java.util.List;

public class GameCourseInfoDialog extends Dialog {

	/**
	 * Kept in a field so the inner adapter and the click listener can reach the context after
	 * construction.
	 */
	private Context theContext;
	private Course course;
	private TextView courseNameLabel;
	private TextView reviewCountLabel;
	private ImageView discImage;
	private TextView holesLabel;
	private TextView parLabel;
	private Button dgcrButton;
	private View teeColorView;
	private ListView holesList;
	private HolesListAdapter holesListAdapter;

	public GameCourseInfoDialog(Context context, Course course) {
		super(context);
		this.theContext = context;
		this.course = course;

		setContentView(R.layout.dia_game_course_info);
		setTitle("Course Information");

		courseNameLabel = (TextView) findViewById(R.id.DiaGameCourseInfoCourseName);
		reviewCountLabel = (TextView) findViewById(R.id.DiaGameCourseInfoReviewCount);
		discImage = (ImageView) findViewById(R.id.DiaGameCourseInfoDiscImage);
		holesLabel = (TextView) findViewById(R.id.DiaGameCourseInfoHoles);
		parLabel = (TextView) findViewById(R.id.DiaGameCourseInfoPar);
		dgcrButton = (Button) findViewById(R.id.DiaGameCourseInfoDGCRButton);
		teeColorView = findViewById(R.id.DiaGameCourseInfoTeeColorView);

		holesList = (ListView) findViewById(R.id.DiaGameCourseInfoHoleList);
		// The adapter's list sets how many rows appear, while getView reads each row's data from
		// the course by index.
		holesListAdapter = new HolesListAdapter(theContext,
				R.layout.w_game_course_info_hole_list_item, course.getHoles());

		courseNameLabel.setText(course.getName());
		reviewCountLabel.setText(course.getReviewCount() + " reviews");
		holesList.setAdapter(holesListAdapter);
		holesLabel.setText(course.getNumberOfHoles() + " holes");
		parLabel.setText("Par " + course.getTotalPar());

		// The rating is parsed from text; if parsing or the image lookup throws, the error is only
		// logged and the image view keeps whatever the layout gives it.
		try {
			discImage.setImageDrawable(DgcrAPI.getDiscImage(theContext,
					Double.parseDouble(course.getRating())));
		} catch (Exception e) {
			Log.e("GameCourseInfoDialog", "Unable to convert rating");
		}

		dgcrButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DgcrAPI.openMobileUrl(theContext, course);

			}
		});

	}

	private class HolesListAdapter extends ArrayAdapter {

		public HolesListAdapter(Context context, int textViewResourceId,
				List objects) {
			super(context, textViewResourceId, objects);

		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// A new row is inflated on every call and the passed-in view is not reused; with a
			// null parent, layout params on the row's root element are not applied.
			LayoutInflater inflater = (LayoutInflater) theContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View resultListItem = inflater.inflate(
					R.layout.w_game_course_info_hole_list_item, null);

			TextView holeLabel = (TextView) resultListItem
					.findViewById(R.id.GameCourseInfoHoleListItemHole);
			TextView parLabel = (TextView) resultListItem
					.findViewById(R.id.GameCourseInfoHoleListItemPar);
			TextView lengthLabel = (TextView) resultListItem
					.findViewById(R.id.GameCourseInfoHoleListItemLength);

			// Positions start at 0, so position 0 is shown as "Hole 1" and position 17 as "Hole
			// 18".
			holeLabel.setText("Hole " + (i + 1));
			parLabel.setText("Par " + course.getParForHole(i));
			lengthLabel.setText(course.getFormattedLengthForHole(theContext, i));

			return resultListItem;
		}
	}
}
