/*
 * Checks LiveStreamDBHandler on a Robolectric Android runtime, where the handler takes the active
 * playlist from the userID entry of the login shared preferences. Each test makes playlist 1
 * active, builds a fresh handler, writes through the handler's add and update methods, and reads
 * the rows back through its query methods. The channel test switches the playlist partway through
 * to show that stored rows belong to the playlist that was active when they were written.
 * Favourite and import-status queries instead take the playlist id as an argument.
 */
package com.dalredor.megatvsapphiretvboxapp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamCategoriesCallback;
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamsCallback;
import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel;
import com.dalredor.megatvsapphiretvboxapp.model.ImportStatusModel;
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel;
import com.dalredor.megatvsapphiretvboxapp.model.PasswordStatusDBModel;
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel;
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The content store the import fills and the screens read: rows belong to the active playlist. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveStreamDBHandlerTest {
  private Context context;
  private LiveStreamDBHandler db;

  @Before
  public void setUp() {
    context = RuntimeEnvironment.getApplication();
    // This runs before the handler is constructed. The channel test later changes the preference
    // without rebuilding the handler, so that test relies on the handler reading the playlist id
    // at query time.
    activePlaylist(1);
    db = new LiveStreamDBHandler(context);
  }

  private void activePlaylist(int id) {
    // commit() writes synchronously, so the very next handler call already sees the new playlist
    // id; apply() would finish the write in the background.
    context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit().putInt("userID", id).commit();
  }

  /**
   * Builds a live channel named after its stream id; for example, channel("2", "12", "1") gives
   * number 2, stream 12, name "Channel 12" and category 1.
   */
  private static LiveStreamsCallback channel(String num, String id, String category) {
    LiveStreamsCallback c = new LiveStreamsCallback();
    c.setNum(num);
    c.setName("Channel " + id);
    c.setStreamType("live");
    c.setStreamId(id);
    c.setCategoryId(category);
    return c;
  }

  @Test
  public void channelsAreReturnedByCategoryForTheActivePlaylistOnly() {
    List<LiveStreamsCallback> channels = new ArrayList<>();
    // Stream 12 is inserted before stream 11 although its number is higher, so the order check
    // below can't pass on insertion order alone.
    channels.add(channel("2", "12", "1"));
    channels.add(channel("1", "11", "1"));
    channels.add(channel("3", "21", "2"));
    assertTrue(db.addAllAvailableChannel(channels, "import"));

    List<LiveStreamsDBModel> news = db.getAllLiveStreasWithCategoryId("1", "live", false);
    assertEquals(2, news.size());
    // Stream 11 comes first even though it was added second; both its number 1 and its id put it
    // ahead of stream 12.
    assertEquals("11", news.get(0).getStreamId());
    // Category "0" is expected to return every live channel of the playlist: all three, across
    // categories 1 and 2.
    assertEquals(3, db.getAllLiveStreasWithCategoryId("0", "live", false).size());

    activePlaylist(2);
    // This is the same category, but with playlist 2 now active nothing is found, because the rows
    // were stored for playlist 1.
    assertEquals(0, db.getAllLiveStreasWithCategoryId("1", "live", false).size());
  }

  @Test
  public void favouritesAreAddedFoundAndRemoved() {
    FavouriteDBModel favourite = new FavouriteDBModel();
    favourite.setStreamID("11");
    favourite.setCategoryID("1");
    favourite.setName("Channel 11");
    db.addToFavourite(favourite, "live");

    assertEquals(1, db.checkFavourite("11", "1", "live", 1).size());
    // The favourite was stored as "live", so the series count for the same playlist stays 0.
    assertEquals(0, db.getFavouriteCount("series", 1));
    // Deletion takes only the stream id and the playlist, not the type.
    db.deleteFavourite("11", 1);
    assertEquals(0, db.getAllFavourites("live", 1).size());
  }

  @Test
  public void importStatusKeepsOneRowPerType() {
    db.updateImportStatus("live", "processing");
    // This is a second status for "live"; the expected row count of 2 below means it replaces the
    // first row instead of adding one.
    db.updateImportStatus("live", "downloaded");
    db.updateImportStatus("movies", "processing");

    List<ImportStatusModel> rows = db.getdateDBStatus(1);
    assertEquals(2, rows.size());
    // The first row is expected to be the live one, carrying its latest status.
    assertEquals("downloaded", rows.get(0).getStatus());
  }

  private static LiveStreamCategoriesCallback category(String id, String name) {
    LiveStreamCategoriesCallback c = new LiveStreamCategoriesCallback();
    c.setCategoryId(id);
    c.setCategoryName(name);
    return c;
  }

  @Test
  public void hiddenCategoriesLeaveTheListsButStayInTheParentalOne() {
    List<LiveStreamCategoriesCallback> categories = new ArrayList<>();
    categories.add(category("1", "News"));
    categories.add(category("2", "Adults"));
    assertTrue(db.addLiveCategories(categories, "import"));
    PasswordStatusDBModel hidden = new PasswordStatusDBModel();
    hidden.setPasswordStatusCategoryId("2");
    // Status "1" on category 2 marks that category hidden.
    hidden.setPasswordStatus("1");
    ArrayList<PasswordStatusDBModel> statuses = new ArrayList<>();
    statuses.add(hidden);
    db.addPasswordStatus(statuses);

    List<LiveStreamCategoryIdDBModel> shown = db.getAllliveCategories();
    assertEquals(1, shown.size());
    assertEquals("News", shown.get(0).getLiveStreamCategoryName());
    // The parental list still counts both categories, the hidden one included.
    assertEquals(2, db.getAllliveCategoriesForParental().size());
  }
}
