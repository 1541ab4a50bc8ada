/*
 * Builds MyActivity, AboutActivity, FeedbackActivity and CangActivity under Robolectric and clicks
 * through them. It checks the shown texts, toasts, started intents and the Cang rows kept by
 * LitePal. The helpers write cache files of an exact length and press the positive button of the
 * newest AlertDialog. They also drain the main looper and read titles from the row maps of the
 * favourites list.
 */
package com.valberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valberix.base.DataCleanManager;
import com.valberix.liteq.Cang;
import com.valberix.ui.AboutActivity;
import com.valberix.ui.CangActivity;
import com.valberix.ui.FeedbackActivity;
import com.valberix.ui.MyActivity;
import com.valberix.ui.TaobaoActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-4: the personal page, About, Feedback and Favourites. */
@RunWith(RobolectricTestRunner.class)
public class PersonalPagesTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void personalPageMeasuresAndClearsTheCacheAndOpensItsPages() throws Exception {
		// 3 * 1024 bytes is exactly 3.0 KB, shown as "3KB" once the trailing zero is stripped.
		cacheFile(3 * 1024);
		ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
		MyActivity my = controller.get();
		TextView cache = my.findViewById(R.id.cache);
		assertEquals("3KB", cache.getText().toString());
		my.findViewById(R.id.cacheclear).performClick();
		// The click clears and then measures again, so the label reads 0KB and the folder holds
		// nothing.
		assertEquals("0KB", cache.getText().toString());
		assertEquals(0, app.getCacheDir().list().length);

		my.findViewById(R.id.weixinhao).performClick();
		// The copy happens only after the dialog's positive button is pressed.
		confirm();
		assertEquals("ExampleShop", app.getSystemService(ClipboardManager.class).getText().toString());

		assertStarts(my, R.id.aboutme, AboutActivity.class);
		assertStarts(my, R.id.jianyifk, FeedbackActivity.class);
		assertStarts(my, R.id.mecang, CangActivity.class);

		// The first back press only warns with a toast; the page must stay open.
		my.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(my.isFinishing());

		controller.pause();
		// Entry 1 is expected to be the end record written by pause, right after the start record
		// from setup.
		assertEquals("onPageEnd wode", ShadowLog.getLogsForTag("StatService").get(1).msg);
	}

	@Test
	public void cacheSizeReadsInKilobytesThenMegabytes() throws Exception {
		// With no cache files, 0 bytes reads "0KB".
		assertEquals("0KB", DataCleanManager.getTotalCacheSize(app));
		cacheFile(12800);
		// 12800 / 1024 is exactly 12.5.
		assertEquals("12.5KB", DataCleanManager.getTotalCacheSize(app));
		// A second file brings the total to 1258291 bytes: 1228.8 KB, then about 1.19999 MB, which
		// rounds half-up to 1.2MB.
		cacheFile(1258291 - 12800);
		assertEquals("1.2MB", DataCleanManager.getTotalCacheSize(app));
	}

	@Test
	public void aboutPageGoesBack() {
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.backbtn).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void feedbackReachesTheShopAndShowsItsReply() throws Exception {
		Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		View result = feedback.findViewById(R.id.feedresult_view);
		// With no suggestion the click must toast and leave the result hidden.
		feedback.findViewById(R.id.sendfeedbtn).performClick();
		assertEquals("建议内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, result.getVisibility());

		((TextView) feedback.findViewById(R.id.jianyiint)).setText("希望增加夜间模式");
		((TextView) feedback.findViewById(R.id.qq_email)).setText("buyer@example.com");
		feedback.findViewById(R.id.sendfeedbtn).performClick();
		// Checked straight after the click: a request run on the main thread would already have
		// made the result visible.
		assertEquals("the shop was asked on the main thread", View.GONE, result.getVisibility());
		Screens.until(() -> result.getVisibility() == View.VISIBLE);
		String reply = ((TextView) feedback.findViewById(R.id.feedresult)).getText().toString();
		// The reply is expected to echo both fields, which shows the form arrived whole.
		assertTrue(reply, reply.contains("希望增加夜间模式") && reply.contains("buyer@example.com"));
		assertEquals(View.GONE, feedback.findViewById(R.id.resalut_view).getVisibility());
		feedback.findViewById(R.id.fkbackbtn).performClick();
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void favouritesListOpenDeleteOneAndDeleteAll() {
		save("连衣裙", "3001");
		save("羽绒服", "3002");
		CangActivity cang = Robolectric.buildActivity(CangActivity.class).setup().get();
		ListView list = cang.findViewById(R.id.canglist);
		assertEquals(2, list.getCount());
		assertEquals("连衣裙", title(list, 0));
		assertEquals("羽绒服", title(list, 1));
		// A row click opens the product page with that row's spid as the url extra.
		list.performItemClick(null, 0, 0);
		Intent product = shadowOf(cang).getNextStartedActivity();
		assertEquals(TaobaoActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("3001", product.getStringExtra("url"));

		// The long-click listener is called directly. After confirming, the page finishes and
		// starts itself again, and the next lines follow that new intent.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		confirm();
		assertTrue(cang.isFinishing());
		cang = Robolectric.buildActivity(CangActivity.class, shadowOf(cang).getNextStartedActivity()).setup().get();
		list = cang.findViewById(R.id.canglist);
		assertEquals(1, list.getCount());
		assertEquals("羽绒服", title(list, 0));

		cang.findViewById(R.id.deleall).performClick();
		confirm();
		assertEquals(0, DataSupport.count(Cang.class));
		cang = Robolectric.buildActivity(CangActivity.class, shadowOf(cang).getNextStartedActivity()).setup().get();
		// With no favourites left, the page shows a layout without the list.
		assertNull(cang.findViewById(R.id.canglist));
		cang.findViewById(R.id.cangfkbackbtn).performClick();
		assertTrue(cang.isFinishing());
	}

	private void cacheFile(long bytes) throws Exception {
		// The file is named after its size, so calls with different sizes add up rather than
		// overwrite. setLength gives the file that many bytes without writing data.
		try (RandomAccessFile file = new RandomAccessFile(new File(app.getCacheDir(), "file" + bytes), "rw")) {
			file.setLength(bytes);
		}
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the click posted to the main looper, such as a restart, before the test reads
		// results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertStarts(Activity from, int button, Class<?> page) {
		from.findViewById(button).performClick();
		// getNextStartedActivity takes the next unread started intent off the queue, so each click
		// is checked against its own start.
		assertEquals(page.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	private static void save(String title, String spid) {
		Cang cang = new Cang();
		cang.setTitle(title);
		cang.setSpid(spid);
		cang.save();
	}

	private static String title(ListView list, int position) {
		// Each row is a Map, and its title sits under the "title" key.
		return ((Map<?, ?>) list.getItemAtPosition(position)).get("title").toString();
	}
}
