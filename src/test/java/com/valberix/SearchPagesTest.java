/*
 * Opens SearchLoadActivity and SearchActivity, waits for their background lookups, and checks the
 * hot-key list, the result grid, the no-result view and the intents to the next page.
 * assertSearches drains the main looper and then requires exactly one SearchActivity start. A
 * search fired both by a click and by the event it leads to therefore fails. Mbsubstr.subStr is
 * checked to cut by bytes without splitting a character.
 */
package com.valberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valberix.net.Mbsubstr;
import com.valberix.ui.SearchActivity;
import com.valberix.ui.SearchLoadActivity;
import com.valberix.ui.TaobaoActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 and 8: the search entry and the search results. */
@RunWith(RobolectricTestRunner.class)
public class SearchPagesTest {

	@Test
	public void searchEntryListsHotKeysAndSearchesATypedKey() throws Exception {
		ActivityController<SearchLoadActivity> controller = Robolectric.buildActivity(SearchLoadActivity.class).create();
		SearchLoadActivity entry = controller.get();
		ListView hot = entry.findViewById(R.id.searchlist);
		// The adapter is still null after create, so the hot keys were not fetched in onCreate.
		assertNull("the shop was asked on the main thread", hot.getAdapter());
		controller.start().resume().visible();
		Screens.until(() -> hot.getCount() == 3);
		// Rows are Maps with a "tag" key; position 2 is the third hot key.
		assertEquals("运动鞋", ((Map<?, ?>) hot.getItemAtPosition(2)).get("tag"));
		hot.performItemClick(null, 2, 2);
		assertSearches(entry, "运动鞋");

		EditText key = entry.findViewById(R.id.search_text);
		controller.windowFocusChanged(true);
		key.requestFocus();
		key.setText("背包");
		entry.findViewById(R.id.s_searchbtn).performClick();
		assertSearches(entry, "背包");
		// The button, the Enter key and the IME search action must each start exactly one result
		// screen.
		key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertSearches(entry, "背包");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertSearches(entry, "背包");

		// An empty key must toast and start nothing.
		key.setText("");
		entry.findViewById(R.id.s_searchbtn).performClick();
		assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(entry).getNextStartedActivity());
		entry.findViewById(R.id.search_back).performClick();
		assertTrue(entry.isFinishing());
		controller.pause();
		// Entry 1 is expected to be the end record written by pause under the page name
		// "searchload".
		assertEquals("onPageEnd searchload", ShadowLog.getLogsForTag("StatService").get(1).msg);
	}

	@Test
	public void searchResultsShowTheMatchesAndOpenOne() throws Exception {
		ActivityController<SearchActivity> controller = search("手机");
		SearchActivity results = controller.get();
		assertEquals("搜索手机的结果", ((TextView) results.findViewById(R.id.search_key)).getText().toString());
		View grid = results.findViewById(R.id.goodsearview);
		// The grid becomes visible only once the results arrive from the background.
		Screens.until(() -> grid.getVisibility() == View.VISIBLE);
		GridView goods = results.findViewById(R.id.searchgood);
		assertEquals(3, goods.getCount());
		Map<?, ?> first = (Map<?, ?>) goods.getItemAtPosition(0);
		assertEquals("旗舰智能手机6.5英寸大屏全网通双卡双待超长续航", first.get("title"));
		assertEquals("1999.00", first.get("price"));
		// Children exist only after layout, so this waits before reading the first cell's picture
		// tag.
		Screens.until(() -> goods.getChildCount() > 0);
		ImageView picture = goods.getChildAt(0).findViewById(R.id.goodsp_img);
		assertEquals("http://www.catalog.example/pic/red.jpg", picture.getTag());

		// Position 1 is the second result; its map values travel to the product page as extras.
		goods.performItemClick(null, 1, 1);
		Intent product = shadowOf(results).getNextStartedActivity();
		assertEquals(TaobaoActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("1002", product.getStringExtra("url"));
		assertEquals("青春版手机8GB+256GB", product.getStringExtra("title"));
		assertEquals("1599.00", product.getStringExtra("price"));
		assertEquals("http://www.catalog.example/pic/blue.jpg", product.getStringExtra("picimg"));
		controller.pause();
		assertEquals("onPageEnd searchresult", ShadowLog.getLogsForTag("StatService").get(1).msg);
	}

	@Test
	public void searchWithoutMatchesShowsTheNoResultView() throws Exception {
		View none = search("潜水艇").get().findViewById(R.id.nosearchview);
		Screens.until(() -> none.getVisibility() == View.VISIBLE);
	}

	@Test
	public void aKeyWithASpaceReachesTheShopWhole() throws Exception {
		// The space must not split or cut the key: only one good matches the whole phrase.
		GridView goods = search("手机 8GB").get().findViewById(R.id.searchgood);
		Screens.until(() -> goods.getCount() == 1);
	}

	@Test
	public void titlesAreCutToWholeCharactersWithinTheByteLimit() throws Exception {
		// null gives an empty string.
		assertEquals("", Mbsubstr.subStr(null, 5));
		// Each of these characters counts as two bytes: 搜索手 is 6 bytes, and adding 机 would make 8,
		// over 7.
		assertEquals("搜索手", Mbsubstr.subStr("搜索手机", 7));
		// 手机 is 4 bytes, within 5, so it stays whole.
		assertEquals("手机", Mbsubstr.subStr("手机", 5));
	}

	private static ActivityController<SearchActivity> search(String key) {
		return Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("key", key)).setup();
	}

	/** One search opens one result screen, also once the events it leads to are handled. */
	private static void assertSearches(Activity from, String key) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent search = shadowOf(from).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(key, search.getStringExtra("key"));
		// A second start here means one search fired twice.
		assertNull("a second result screen opened", shadowOf(from).getNextStartedActivity());
	}
}
