package com.valberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** Jobs 5 and 6: the product page and the buy page. */
@RunWith(RobolectricTestRunner.class)
public class ProductPagesTest {

	@Test
	public void productPageShowsTheItemTogglesTheFavouriteAndLinksOn() throws Exception {
		TaobaoActivity product = product("1002");
		assertEquals("青春版手机 8GB+256GB", text(product, R.id.detail_title));
		assertEquals("1599.00", text(product, R.id.sp_price));
		ImageView picture = product.findViewById(R.id.sppic);
		assertEquals("http://www.catalog.example/pic/blue.jpg", picture.getTag());
		Screens.until(() -> Screens.pictureWidth(picture) == 64);

		View favourite = product.findViewById(R.id.shoucangbtnrela);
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
		assertFavourite(product("1002"), "已收藏", R.drawable.scang_start);

		product.findViewById(R.id.buybtn).performClick();
		Intent buy = shadowOf(product).getNextStartedActivity();
		assertEquals(BuyhtmlActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("taobao", buy.getStringExtra("tp"));
		assertEquals("1002", buy.getStringExtra("url"));
		product.findViewById(R.id.search_detail).performClick();
		assertEquals(SearchLoadActivity.class.getName(), shadowOf(product).getNextStartedActivity().getComponent().getClassName());
		product.findViewById(R.id.detail_back).performClick();
		assertTrue(product.isFinishing());
	}

	@Test
	public void unknownProductKeepsTheLayoutTexts() {
		TaobaoActivity product = product("9999");
		assertEquals("商品标题", text(product, R.id.detail_title));
		assertFalse(product.isFinishing());
	}

	@Test
	public void buyPageLoadsTheShopsLinkForTheItem() {
		BuyhtmlActivity buy = buy("taobao", "1002");
		WebView web = buy.findViewById(R.id.detail_webview);
		assertEquals("http://www.shop.example/buy/1002", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getUserAgentString().endsWith(";showaiPlan/1.0"));
		buy.findViewById(R.id.shuaxing).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		buy.findViewById(R.id.tbbackbtnview).performClick();
		assertTrue(buy.isFinishing());
	}

	@Test
	public void buyPageShowsNoGoodsForAnUnknownItemAndLoadsAnIndexUrlAsGiven() {
		BuyhtmlActivity unknown = buy("taobao", "9999");
		assertEquals(View.VISIBLE, unknown.findViewById(R.id.nowebview).getVisibility());
		assertEquals(View.GONE, unknown.findViewById(R.id.webtb_view).getVisibility());

		BuyhtmlActivity index = buy("index", "http://www.shop.example/topic/phones");
		assertEquals("http://www.shop.example/topic/phones", shadowOf((WebView) index.findViewById(R.id.detail_webview)).getLastLoadedUrl());
	}

	@Test
	public void pictureSizeIsCutOnlyAtASingleJpgMark() throws Exception {
		assertEquals("http://p/a.jpg", Mbsubstr.strjq("http://p/a.jpg_310x310.jpg"));
		assertEquals("http://p/a.png", Mbsubstr.strjq("http://p/a.png"));
		assertEquals("http://p/a.jpg_1.jpg_2.jpg", Mbsubstr.strjq("http://p/a.jpg_1.jpg_2.jpg"));
	}

	private static TaobaoActivity product(String id) {
		return Robolectric.buildActivity(TaobaoActivity.class, new Intent().putExtra("url", id)).setup().get();
	}

	private static BuyhtmlActivity buy(String tp, String url) {
		Intent intent = new Intent().putExtra("tp", tp).putExtra("url", url);
		return Robolectric.buildActivity(BuyhtmlActivity.class, intent).setup().get();
	}

	private static void assertFavourite(Activity product, String label, int picture) {
		assertEquals(label, text(product, R.id.cangtxt));
		ImageView icon = product.findViewById(R.id.shoucangbg);
		assertEquals(picture, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
