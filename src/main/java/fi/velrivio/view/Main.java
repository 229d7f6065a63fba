/*
 * Runs the start screen, which opens the other screens and holds static state they share. onCreate
 * stores the DatabaseManager, the vibrator and this instance in static fields and shows the
 * package's version name. It also wires six buttons: five start activities and one shows a dialog.
 * Three asset fonts are cached in static fields. The static getters load a font on first use, so
 * other screens can get it even if this onCreate has not run. The options menu exports the
 * database.
 */
package fi.velrivio.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import fi.velrivio.R;
import fi.velrivio.controller.DatabaseExportImport;
import fi.velrivio.controller.DatabaseManager;
import fi.velrivio.model.Course;
import fi.velrivio.model.CourseScore;
import fi.velrivio.model.Player;

import java.util.List;

public class Main extends Activity 
{
	private TextView versionNameLabel;
	private TextView headerLabel;
	private Button newGameButton;
	private Button resumeGameButton;
	private Button editCoursesButton;
	private Button editPlayersButton;
	private Button resultsButton;
	
	/**
	 * Shared handle created lazily, here and in onOptionsItemSelected, with
	 * DatabaseManager.getInstance.
	 */
	public static DatabaseManager dbManager;	
	public static Vibrator vibrator;
	
	/**
	 * These four static fields are shared across screens. They start null, and this class never
	 * assigns them.
	 */
	public static List<CourseScore> scoreToShow = null;
	public static List<CourseScore> scoreToResume = null;
	public static List<Player> playersToResume = null;
	public static Course courseToResume = null;
	public static Main instance;
	private Button getDC2Button;
	
	/**
	 * Font cache. onCreate reloads all three fonts each time, and the getters fill a slot only
	 * when it is null.
	 */
	private static Typeface ravieTypeface = null;
	private static Typeface abductionFont = null;
	private static Typeface chaparral = null;
	
	public static int vibrateLength = 25;
	
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// The menu comes from export_menu, and returning true lets it be shown.
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.export_menu, menu);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every menu item triggers an export, because the selected item is never checked. Success
		// and failure each show a toast, the failure is also logged, and true is returned in both
		// cases.
		try
		{
			if (dbManager == null)
			{
				dbManager = DatabaseManager.getInstance(this);
			}
			DatabaseExportImport.exportDatabase(this, dbManager);
			Toast toast = Toast.makeText(this, "Database exported", Toast.LENGTH_LONG);
			toast.show();
		}
		catch (Exception e)
		{
			Toast toast = Toast.makeText(this, "Error exporting database", Toast.LENGTH_LONG);
			toast.show();
			Log.e("", "ERROR: " + e.getMessage());
		}
		return true;
	}
	
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
                        
        // Static handle to the most recently created Main, cleared when it is destroyed.
        Main.instance = this;
        
       	if (dbManager == null)
       	{
       		dbManager = DatabaseManager.getInstance(this);
       	}
        
        versionNameLabel = (TextView) findViewById(R.id.MainVersionNameLabel);
        headerLabel = (TextView) findViewById(R.id.MainHeaderLabel);
        newGameButton = (Button) findViewById(R.id.NewGameButton);        
        resumeGameButton = (Button) findViewById(R.id.ResumeGameButton);        
        editCoursesButton = (Button) findViewById(R.id.EditCoursesButton);
        editPlayersButton = (Button) findViewById(R.id.EditPlayersButton);
        resultsButton = (Button) findViewById(R.id.ResultsButton);    
        getDC2Button = (Button) findViewById(R.id.MainGetDC2Button);
        
        // If the package lookup throws, the version label keeps its layout text.
        try 
        {
		    String versionName = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;	
		    versionNameLabel.setText("version " + versionName);
        } 
        catch (Exception e) 
        {}
        
        try
        {
        	// If lookup fails, vibrator stays null, so callers must allow for null.
        	vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        catch(Exception e){}
        
        // Each button starts its screen without finishing Main, so Back returns here.
        newGameButton.setOnClickListener(new View.OnClickListener() 
        {            
            public void onClick(View v) 
            {
                Intent newGameView = new Intent(v.getContext(), NewGame.class);
                startActivity(newGameView);
            }
        });  
        
        resumeGameButton.setOnClickListener(new View.OnClickListener() 
        {            
            public void onClick(View v) 
            {
                Intent newResumeGameView = new Intent(v.getContext(), ResumeGame.class);
                startActivity(newResumeGameView);
            }
        }); 
        
        editCoursesButton.setOnClickListener(new View.OnClickListener() 
        {            
            public void onClick(View v) 
            {
                Intent newCourseListView = new Intent(v.getContext(), CourseList.class);
                startActivity(newCourseListView);
            }
        });    
        
        editPlayersButton.setOnClickListener(new View.OnClickListener() 
        {            
            public void onClick(View v) 
            {
                Intent newPlayerListView = new Intent(v.getContext(), PlayerList.class);
                startActivity(newPlayerListView);
            }
        });   
        
        resultsButton.setOnClickListener(new View.OnClickListener() 
        {            
            public void onClick(View v) 
            {
                Intent newResultsMenuListView = new Intent(v.getContext(), ScoreboardsMenu.class);
                startActivity(newResultsMenuListView); 
            }
        });    
        
        getDC2Button.setOnClickListener(new View.OnClickListener() 
        {            
            public void onClick(View v) 
            {
                // The dialog uses this activity as its context.
                GetDC2Dialog dialog = new GetDC2Dialog(Main.this);
                dialog.show();
            }
        });   
        
        //Fonts
        ravieTypeface = Typeface.createFromAsset(getAssets(), "fonts/ravie.ttf");
		abductionFont = Typeface.createFromAsset(getAssets(), "fonts/Abduction.ttf");
		chaparral = Typeface.createFromAsset(getAssets(), "fonts/chaparral.otf");
        // The header uses the Chaparral font just loaded above, and ImportPlayerFromContacts and
        // NewGame get the same font through getChaparralTypeface.
        headerLabel.setTypeface(chaparral);
    }
      
    /**
     * Returns the cached font, or loads it from the given context's assets when the slot is still
     * null.
     */
    public static Typeface getRavieTypeface(Context context)
    {
    	if (ravieTypeface == null)
    	{
    		ravieTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/ravie.ttf");
    	}
    	return ravieTypeface;
    }
    
    public static Typeface getChaparralTypeface(Context context)
    {
    	if (chaparral == null)
    	{
    		chaparral = Typeface.createFromAsset(context.getAssets(), "fonts/chaparral.otf");
    	}
    	return chaparral;
    }
    
    public static Typeface getAbductionTypeface(Context context)
    {
    	if (abductionFont == null)
    	{
    		abductionFont = Typeface.createFromAsset(context.getAssets(), "fonts/Abduction.ttf");
    	}    	
    	return abductionFont;
    }
            
    /**
     * These lifecycle overrides only delegate to the superclass; onDestroy also clears instance.
     */
    public void onResume()
    {
    	super.onResume();
    }        
          
    public void onStop()
    {
    	super.onStop();
    }
    
    public void onDestroy()
    {
    	super.onDestroy();    	
    	// The field is cleared only if it still points to this activity. A newer Main created
    	// before this one was destroyed keeps its reference.
    	if (Main.instance == this)
    	{
    		Main.instance = null;
    	}
    }
    
    public void onStart()
    {
    	super.onStart();
    }
    
    public void onRestart()
    {
    	super.onRestart();
    }
}
