/*
 * Opens TaobaoActivity and BuyhtmlActivity with an item id in the url extra. It checks that both
 * fetch in the background before filling their views or loading the WebView. The product helper
 * compares the count of "Json" log lines before and after create, then waits for a new line.
 * Mbsubstr.strjq is checked to cut a picture URL at a single .jpg mark.
 */
package com.valberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valberix.liteq.Cang;
import com.valberix.net.Mbsubstr;
import com.valberix.ui.BuyhtmlActivity;
import com.valberix.ui.SearchLoadActivity;
import com.valberix.ui.TaobaoActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Jobs 5 and 6: the product page and the buy page. */
@RunWith(RobolectricTestRunner.class)
public class ProductPagesTest {

	@Test
	public void productPageShowsTheItemTogglesTheFavouriteAndLinksOn() throws Exception {
		// 1002 is an item the server answers for; 9999 below gets no goods.
		TaobaoActivity product = product("1002");
		assertEquals("青春版手机 8GB+256GB", text(product, R.id.detail_title));
		assertEquals("1599.00", text(product, R.id.sp_price));
		ImageView picture = product.findViewById(R.id.sppic);
		assertEquals("http://www.catalog.example/pic/blue.jpg", picture.getTag());
		// Waits until the downloaded 64-pixel picture replaces the placeholder.
		Screens.until(() -> Screens.pictureWidth(picture) == 64);

		View favourite = product.findViewById(R.id.shoucangbtnrela);
		// Each click toggles: the first saves one Cang row with the shown title and the id, and
		// the second deletes it.
		favourite.performClick();
		List<Cang> saved = DataSupport.findAll(Cang.class);
		assertEquals(1, saved.size());
		assertEquals("青春版手机 8GB+256GB", saved.get(0).getTitle());
		assertEquals("1002", saved.get(0).getSpid());
		assertFavourite(product, "已收藏", R.drawable.scang_start);
		favourite.performClick();
		assertEquals(0, DataSupport.count(Cang.class));
		assertFavourite(product, "未收藏", R.drawable.scang);
		favourite.performClick();
		// A fresh page for the same id finds the saved row and opens in the saved state.
		assertFavourite(product("1002"), "已收藏", R.drawable.scang_start);

		product.findViewById(R.id.buybtn).performClick();
		Intent buy = shadowOf(product).getNextStartedActivity();
		assertEquals(BuyhtmlActivity.class.getName(), buy.getComponent().getClassName());
		// With tp "taobao" the url extra is an item id; the other buy test passes "index" with a
		// full URL.
		assertEquals("taobao", buy.getStringExtra("tp"));
		assertEquals("1002", buy.getStringExtra("url"));
		product.findViewById(R.id.search_detail).performClick();
		assertEquals(SearchLoadActivity.class.getName(), shadowOf(product).getNextStartedActivity().getComponent().getClassName());
		product.findViewById(R.id.detail_back).performClick();
		assertTrue(product.isFinishing());
	}

	@Test
	public void unknownProductKeepsTheLayoutTexts() throws Exception {
		TaobaoActivity product = product("9999");
		// With no such item, the layout's default title stays and the page stays open.
		assertEquals("商品标题", text(product, R.id.detail_title));
		assertFalse(product.isFinishing());
	}

	@Test
	public void buyPageLoadsTheShopsLinkForTheItem() throws Exception {
		ActivityController<BuyhtmlActivity> opening = Robolectric.buildActivity(BuyhtmlActivity.class,
				new Intent().putExtra("tp", "taobao").putExtra("url", "1002")).create();
		WebView web = opening.get().findViewById(R.id.detail_webview);
		// Only create has run; any loaded URL here would mean the lookup ran inside onCreate.
		assertNull("the shop was asked on the main thread", shadowOf(web).getLastLoadedUrl());
		BuyhtmlActivity buy = opening.start().resume().visible().get();
		Screens.until(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("http://www.shop.example/buy/1002", shadowOf(web).getLastLoadedUrl());
		// The page appends its own suffix to the WebView's user agent.
		assertTrue(web.getSettings().getUserAgentString().endsWith(";showaiPlan/1.0"));
		buy.findViewById(R.id.shuaxing).performClick();
		// The refresh button reloads the WebView exactly once.
		assertEquals(1, shadowOf(web).getReloadInvocations());
		buy.findViewById(R.id.tbbackbtnview).performClick();
		assertTrue(buy.isFinishing());
	}

	@Test
	public void buyPageShowsNoGoodsForAnUnknownItemAndLoadsAnIndexUrlAsGiven() throws Exception {
		BuyhtmlActivity unknown = buy("taobao", "9999");
		// For an unknown item the no-goods view shows and the web view's container is hidden.
		assertEquals(View.VISIBLE, unknown.findViewById(R.id.nowebview).getVisibility());
		assertEquals(View.GONE, unknown.findViewById(R.id.webtb_view).getVisibility());

		BuyhtmlActivity index = buy("index", "http://www.shop.example/topic/phones");
		assertEquals("http://www.shop.example/topic/phones", shadowOf((WebView) index.findViewById(R.id.detail_webview)).getLastLoadedUrl());
	}

	@Test
	public void pictureSizeIsCutOnlyAtASingleJpgMark() throws Exception {
		// The _310x310.jpg tail after the first .jpg is dropped.
		assertEquals("http://p/a.jpg", Mbsubstr.strjq("http://p/a.jpg_310x310.jpg"));
		assertEquals("http://p/a.png", Mbsubstr.strjq("http://p/a.png"));
		// With three .jpg marks the URL is left as given.
		assertEquals("http://p/a.jpg_1.jpg_2.jpg", Mbsubstr.strjq("http://p/a.jpg_1.jpg_2.jpg"));
	}

	/** Opens the page and waits for the shop's answer, which must not come within onCreate (the main thread). */
	private static TaobaoActivity product(String id) throws InterruptedException {
		// Count of "Json" lines before create; any rise during create would mean the fetch ran on
		// the main thread.
		int answers = ShadowLog.getLogsForTag("Json").size();
		ActivityController<TaobaoActivity> opening = Robolectric.buildActivity(TaobaoActivity.class, new Intent().putExtra("url", id)).create();
		assertEquals("the shop was asked on the main thread", answers, ShadowLog.getLogsForTag("Json").size());
		opening.start().resume().visible();
		Screens.until(() -> ShadowLog.getLogsForTag("Json").size() > answers);
		return opening.get();
	}

	private static BuyhtmlActivity buy(String tp, String url) throws InterruptedException {
		Intent intent = new Intent().putExtra("tp", tp).putExtra("url", url);
		BuyhtmlActivity buy = Robolectric.buildActivity(BuyhtmlActivity.class, intent).setup().get();
		WebView web = buy.findViewById(R.id.detail_webview);
		// Either outcome ends the wait: a loaded page or the no-goods view.
		Screens.until(() -> shadowOf(web).getLastLoadedUrl() != null || buy.findViewById(R.id.nowebview).getVisibility() == View.VISIBLE);
		return buy;
	}

	private static void assertFavourite(Activity product, String label, int picture) {
		assertEquals(label, text(product, R.id.cangtxt));
		ImageView icon = product.findViewById(R.id.shoucangbg);
		// getCreatedFromResId tells which drawable resource the icon was set from.
		assertEquals(picture, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
