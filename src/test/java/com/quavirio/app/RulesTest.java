/*
 * Checks rules of the shared singletons with no activity running: playlist stepping in the player
 * manager, ICY metadata parsing, kept favourites applied when data loads, and station search. The
 * tests read the bundled station data through DataManager, so their counts and names come from it.
 */
package com.quavirio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quavirio.app.model.DataManager;
import com.quavirio.app.model.RadioModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Set;

import unnamed.AppPreferences;
import unnamed.PlayerManager;
import unnamed.PlayerMetadata;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void playlistWrapsRoundAndSkipsRadiosWithoutStream() throws Exception {
        ArrayList<RadioModel> list = DataManager.getInstance(app).getListData(2);
        PlayerManager manager = PlayerManager.getInstance();
        manager.setPlaylist(list);
        // From index 4, the last, a step of +1 wraps to index 0 and a step of -1 wraps back to
        // index 4.
        assertTrue(manager.setCurrentRadio(list.get(4)));
        assertEquals(list.get(0), manager.moveRadio(1));
        assertEquals(list.get(4), manager.moveRadio(-1));
        // A radio with no link is refused with false, and the current radio stays at index 4.
        assertFalse(manager.setCurrentRadio(new RadioModel(new JSONObject().put("name", "No stream"))));
        assertEquals(list.get(4), manager.getCurrentRadio());
        // The manager is process-wide, so it is released for the next test.
        manager.release();
    }

    @Test
    public void metadataBlockGivesArtistTitleAndImage() {
        // The title splits at the first " - ": A becomes the artist and B - C the title, an empty
        // StreamUrl gives null, and the trailing NUL padding is ignored. A title with no separator
        // leaves the artist null, and an empty title or an empty block parses to null.
        PlayerMetadata.TrackInfo info = PlayerMetadata.parse("StreamTitle='A - B - C';StreamUrl='';\0\0");
        assertEquals("A", info.artist);
        assertEquals("B - C", info.title);
        assertNull(info.imageUrl);
        info = PlayerMetadata.parse("StreamTitle='Live';StreamUrl='https://art.example/1.png';");
        assertEquals("Live", info.title);
        assertNull(info.artist);
        assertEquals("https://art.example/1.png", info.imageUrl);
        assertNull(PlayerMetadata.parse("StreamTitle='';"));
        assertNull(PlayerMetadata.parse(""));
    }

    @Test
    public void keptFavouritesAreMarkedWhenDataLoads() {
        // With only id 3 kept as a favourite, the list for 5 holds just that one station.
        AppPreferences.setFavorites(app, Set.of("3"));
        ArrayList<RadioModel> favorites = DataManager.getInstance(app).getListData(5);
        assertEquals(1, favorites.size());
        assertEquals("Smooth Jazz", favorites.get(0).getName());
    }

    @Test
    public void searchMatchesNameOrTagsIgnoringCase() {
        DataManager data = DataManager.getInstance(app);
        // Search matches tags as well as names regardless of case, and a query padded with spaces
        // still finds two stations.
        assertEquals("Smooth Jazz", data.searchRadios("LOUNGE").get(0).getName());
        assertEquals(2, data.searchRadios(" classic ").size());
        assertTrue(data.searchRadios("polka").isEmpty());
    }
}
