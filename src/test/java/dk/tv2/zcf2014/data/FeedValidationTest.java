/*
 * Checks the static feed validators of Show, Comedian, Venue and Info on small JSON arrays that
 * Gson parses into the feed classes. An empty array passes. A null feed, a null item, or an item
 * without the values its validator requires fails. A venue needs id, created and published. A show
 * with only id, created, changed and published still fails.
 */
package dk.tv2.zcf2014.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

public class FeedValidationTest {

    private static <T> T parse(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    @Test
    public void aNullFeedOrAnItemWithoutItsRequiredValuesIsRefused() {
        assertTrue(Show.validateShowFeed(new Show[0]));
        assertFalse(Comedian.validateComedianFeed(null));
        assertFalse(Comedian.validateComedianFeed(parse("[{\"created\": \"1\", \"changed\": \"1\", \"published\": 1}]", Comedian[].class)));
        // The same comedian fails with changed left out, so a comedian needs changed as well as
        // id, created and published.
        assertFalse(Comedian.validateComedianFeed(parse("[{\"id\": 1, \"created\": \"1\", \"published\": 1}]", Comedian[].class)));
        assertFalse(Venue.validateVenueFeed(parse("[{\"id\": 1, \"created\": \"1\"}]", Venue[].class)));
        assertTrue(Venue.validateVenueFeed(parse("[{\"id\": 1, \"created\": \"1\", \"published\": 1}]", Venue[].class)));
        assertFalse(Show.validateShowFeed(parse("[{\"id\": 1, \"created\": 1, \"changed\": 1, \"published\": 1}]", Show[].class)));
        assertFalse(Info.validateInfoFeed(parse("[{\"id\": 1, \"changed\": 1, \"published\": 1}]", Info[].class)));
        // A null element inside the array fails too, not only a null array.
        assertFalse(Info.validateInfoFeed(parse("[null]", Info[].class)));
    }
}
