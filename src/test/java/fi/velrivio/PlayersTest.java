/*
 * Covers the player screens: listing, adding, renaming and deleting players, and importing players
 * from the contacts through a stub provider. The first test keeps the list screen's controller so
 * it can pause and resume it. It also checks that deleting a player removes that player's rounds.
 * names() reads the list as shown, in row order, so the expected strings also fix the order of the
 * rows.
 */
package fi.velrivio;

import static org.junit.Assert.*;

import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import fi.velrivio.model.Course;
import fi.velrivio.model.Player;
import fi.velrivio.stubs.ContactsProvider;
import fi.velrivio.view.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PlayersTest extends AppTest {

	/**
	 * Joins the names of the rows the list currently holds as child views, each followed by ';'.
	 */
	private static String names(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			s.append(text(list.getChildAt(i), R.id.PlayerListItemPlayerName)).append(";");
		}
		return s.toString();
	}

	@Test
	public void editPlayersListsAddsRenamesAndDeletesWithTheirRounds() throws Exception {
		player("Bob");
		Player cecil = player("Cecil");
		Course course = course("Oak", 3);
		round(course, cecil, "Tue Mar 05 14:07:09 GMT 2013", 4);
		Main main = start(Main.class);
		tap(main, R.id.MainEditPlayersButton);
		// The list screen is built from the intent Main started, rather than through opened(), so
		// the controller is at hand for the pause and resume below.
		ActivityController<PlayerList> controller = Robolectric.buildActivity(PlayerList.class,
				org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup();
		PlayerList players = controller.get();
		assertEquals("Bob;Cecil;", names(list(players, R.id.PlayerList)));

		tap(players, R.id.NewPlayerButton);
		EditPlayer edit = opened(players, EditPlayer.class);
		((EditText) edit.findViewById(R.id.EditPlayerName)).setText("Anna");
		tap(edit, R.id.EditPlayerSaveButton);
		// Saving closes the editor, and the list shows Anna first without a pause and resume.
		assertTrue(edit.isFinishing());
		assertEquals("Anna;Bob;Cecil;", names(list(players, R.id.PlayerList)));

		tapItem(list(players, R.id.PlayerList), 1);
		edit = opened(players, EditPlayer.class);
		assertEquals("Bob", text(edit, R.id.EditPlayerName));
		((EditText) edit.findViewById(R.id.EditPlayerName)).setText("Bert");
		tap(edit, R.id.EditPlayerSaveButton);
		flush();
		// The renamed player is checked after the list screen goes through pause and resume.
		controller.pause().resume();
		assertEquals("Anna;Bert;Cecil;", names(list(players, R.id.PlayerList)));

		// Row 2 is Cecil. Deleting him also deletes his only round, leaving no course scores at
		// all.
		longPress(list(players, R.id.PlayerList), 2, "Delete");
		flush();
		assertEquals("Anna;Bert;", names(list(players, R.id.PlayerList)));
		assertEquals(2, db().getAllPlayers().size());
		assertEquals(0, db().getAllCourseScores().size());
		assertEquals(0, db().getAllCourseScoresForCourseID(course.getId()).size());

		// A player added while the list is shown can be deleted from it at once.
		player("Dora");
		assertEquals("Anna;Bert;Dora;", names(list(players, R.id.PlayerList)));
		longPress(list(players, R.id.PlayerList), 2, "Delete");
		flush();
		assertEquals("Anna;Bert;", names(list(players, R.id.PlayerList)));
	}

	@Test
	public void importFromContactsAddsTickedNewNamesAndSaysWhenThereAreNone() throws Exception {
		// Contacts come from the stub provider registered under the contacts authority; Bob is
		// already a player.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		player("Bob");
		PlayerList players = start(PlayerList.class);
		tap(players, R.id.PlayerListImportFromContacts);
		ImportPlayerFromContacts contacts = opened(players, ImportPlayerFromContacts.class);
		ListView list = list(contacts, R.id.ImportPlayerFromContactsContactList);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("anna", ((CheckBox) list.getChildAt(0)).getText().toString());
		assertEquals("Bob", ((CheckBox) list.getChildAt(1)).getText().toString());
		assertEquals("Matti Meikäläinen", ((CheckBox) list.getChildAt(2)).getText().toString());
		// Ticking anna and Bob imports only anna, as Bob is already stored: the toast counts 1 and
		// the store holds 2 players.
		list.getChildAt(0).performClick();
		list.getChildAt(1).performClick();
		tap(contacts, R.id.ImportPlayerFromContactsImportButton);
		assertEquals("1 players imported", ShadowToast.getTextOfLatestToast());
		assertTrue(contacts.isFinishing());
		assertEquals(2, db().getAllPlayers().size());
		assertTrue(names(list(players, R.id.PlayerList)).contains("anna;"));

		// With every contact deleted, the screen shows the empty hint and disables Import.
		RuntimeEnvironment.getApplication().getContentResolver().delete(ContactsContract.Contacts.CONTENT_URI, null, null);
		tap(players, R.id.PlayerListImportFromContacts);
		contacts = opened(players, ImportPlayerFromContacts.class);
		assertEquals("Your contact list is empty :/", text(contacts, R.id.ImportPlayerFromContactsHintLabel));
		assertFalse(contacts.findViewById(R.id.ImportPlayerFromContactsImportButton).isEnabled());
	}
}
