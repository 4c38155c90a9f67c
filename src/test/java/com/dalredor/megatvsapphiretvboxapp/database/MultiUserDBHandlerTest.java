/*
 * Adds two playlists through MultiUserDBHandler, built on the Robolectric application context,
 * then matches one by its stored fields and looks up the other's id. That id then drives the
 * checks on listing, detail lookup and deletion.
 */
package com.dalredor.megatvsapphiretvboxapp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 3: the playlists a login stores, found again by their fields, listed, and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiUserDBHandlerTest {
  @Test
  public void storesFindsListsAndDeletesPlaylists() {
    MultiUserDBHandler db = new MultiUserDBHandler(RuntimeEnvironment.getApplication());
    db.addmultiusers("Home", "alice", "secret", "", "http://127.0.0.1:8080", "api", "", "");
    db.addmultiusers("Work", "bob", "pw", "", "http://127.0.0.1:8080", "onestream_api", "", "");

    assertTrue(db.checkregistration("Home", "alice", "secret", "", "api", "http://127.0.0.1:8080"));
    // Every field must agree for a match, so the same entry with another password is not found.
    assertFalse(db.checkregistration("Home", "alice", "other", "", "api", "http://127.0.0.1:8080"));
    // The argument order differs from checkregistration: here the URL comes before the API type.
    int work = db.getAutoIdLoggedInUser("Work", "bob", "pw", "http://127.0.0.1:8080", "onestream_api", "");

    List<MultiUserDBModel> all = db.getAllUsers();
    assertEquals(2, all.size());
    // Playlists are expected back in insertion order.
    assertEquals("Home", all.get(0).getName());
    assertEquals("bob", db.getUserDetails(work).getUsername());

    db.deleteUserAPI(work);
    // After deletion the id counts 0 matches and its details are null, while the other playlist
    // remains.
    assertEquals(0, db.checkUserExists(work));
    assertNull(db.getUserDetails(work));
    assertEquals(1, db.getAllUsers().size());
  }
}
