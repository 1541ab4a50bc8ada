/*
 * Opens SpListActivity for one category and waits for its grid. It then calls the grid's own
 * scroll listener with chosen positions to load the next page and reach the end toast, and clicks
 * a cell through to TaobaoActivity. It checks that ImageManager2 shows the placeholder, then the
 * downloaded picture, and reuses the file for a second view. After clearAllCache it shows the
 * placeholder again. It also reads FocusTask's entries.
 */
package com.valberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valberix.base.DataCleanManager;
import com.valberix.base.Focus;
import com.valberix.base.FocusTask;
import com.valberix.imgload.ImageManager2;
import com.valberix.ui.SpListActivity;
import com.valberix.ui.TaobaoActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 9-11: a category's goods page by page, the pictures and the focus feed. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

	@Test
	public void categoryGoodsLoadPageByPageToTheEnd() throws Exception {
		Intent intent = new Intent().putExtra("name", "数码").putExtra("id", "1");
		SpListActivity goods = Robolectric.buildActivity(SpListActivity.class, intent).setup().get();
		assertEquals("数码", ((TextView) goods.findViewById(R.id.goodcatename)).getText().toString());
		GridView grid = goods.findViewById(R.id.splist_grid);
		// The goods arrive from background work, so the grid has no adapter until the main looper
		// runs the result.
		Screens.until(() -> grid.getAdapter() != null);
		assertEquals(4, grid.getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("旗舰智能手机6.5英寸大屏全网通双卡双待超长续航", ((TextView) cell.findViewById(R.id.splist_title)).getText().toString());
		// Cells are half the screen width rounded up: a 321-pixel display gives 161.
		int half = (int) Math.ceil(goods.getWindowManager().getDefaultDisplay().getWidth() * 0.5);
		assertEquals(half, cell.findViewById(R.id.splist_img).getLayoutParams().width);
		assertEquals(half, cell.findViewById(R.id.splist_img).getLayoutParams().height);

		// GridView has no getter for its scroll listener, so the private field is read and called
		// directly, without any layout or touch.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(grid, "mOnScrollListener");
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// First visible 2, 2 visible, 4 in all: the last item is on screen, and two more goods are
		// then expected.
		scroll.onScroll(grid, 2, 2, 4);
		Screens.until(() -> grid.getCount() == 6);
		// The same call at the new end must bring no more goods, only the end toast.
		scroll.onScroll(grid, 4, 2, 6);
		Screens.until(() -> "已全部加载完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(6, grid.getCount());

		grid.performItemClick(null, 5, 5);
		Intent product = shadowOf(goods).getNextStartedActivity();
		assertEquals(TaobaoActivity.class.getName(), product.getComponent().getClassName());
		// Position 5 is the sixth good, and the url extra carries its item id.
		assertEquals("1006", product.getStringExtra("url"));
		goods.findViewById(R.id.backicon).performClick();
		assertTrue(goods.isFinishing());
	}

	@Test
	public void picturesAreDownloadedOnceIntoTheCacheDir() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String url = "http://www.catalog.example/pic/green.jpg";
		ImageView first = new ImageView(app);
		ImageManager2.from(app).displayImage(first, url, R.drawable.bj, 100, 100);
		assertEquals(R.drawable.bj, shadowOf(first.getDrawable()).getCreatedFromResId());
		// 64 is the width of the served picture, so this waits for the download to replace the
		// placeholder.
		Screens.until(() -> Screens.pictureWidth(first) == 64);

		ImageView again = new ImageView(app);
		ImageManager2.from(app).displayImage(again, url, R.drawable.bj, 100, 100);
		// No wait: the file from the first call exists, so the second view decodes it at once.
		assertEquals(64, Screens.pictureWidth(again));

		DataCleanManager.clearAllCache(app);
		ImageView cleared = new ImageView(app);
		ImageManager2.from(app).displayImage(cleared, url, R.drawable.bj, 100, 100);
		// clearAllCache deletes the images folder and its files, so the URL is fetched again and
		// the placeholder shows first; download recreates the folder with mkdirs.
		assertEquals(R.drawable.bj, shadowOf(cleared.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void focusFeedGivesTheServedEntriesWithFullPicturePaths() {
		List<Focus> focus = new FocusTask().downitem();
		assertEquals(2, focus.size());
		assertEquals("http://www.catalog.example/upload/thump/red.png", focus.get(0).getImgpath());
		assertEquals("双十二手机专场", focus.get(0).getTitle());
		assertEquals("http://www.shop.example/topic/phones", focus.get(0).getClickurl());
		assertEquals("冬季服装上新", focus.get(1).getTitle());
	}
}
