/*
 * Drives the app's first screens against the stub server and prints what each one shows to
 * standard output. start runs the steps in a fixed order, and the server is stopped in the finally
 * block even if a step throws. Each activity is built by Robolectric from the Intent that the
 * previous screen asked to start, because Robolectric only records that request. show and collect
 * turn an activity's view tree into the printed lines.
 */
package com.mz.zhaiyong;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mz.zhaiyong.activity.MainActivity;
import com.mz.zhaiyong.activity.SelectCommunity;
import com.mz.zhaiyong.activity.WelcomeActivity;
import com.mz.zhaiyong.pub.Utils;

import stubserver.StubServer;

/**
 * The start (README, "Start"): starts the server of stubs/server, which sets zhaiyong.server, launches
 * WelcomeActivity under Robolectric and prints what the first screens show: SelectCommunity on the first run,
 * then, once a community is picked and stored, MainActivity with its three tabs. Not a test (its name does not
 * end in Test); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		try {
			System.out.println("server of stubs/server: zhaiyong.server=" + System.getProperty("zhaiyong.server"));

			Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			// Takes the Intent that the welcome screen asked to start and removes it from the
			// record, so the later call after the pick reads only what the selection screen
			// started.
			Intent first = shadowOf(welcome).getNextStartedActivity();
			SelectCommunity select = Robolectric.buildActivity(SelectCommunity.class, first).setup().get();
			// Waits until the location lookup has reached the server log, then settles so that its
			// reply and any pictures are on screen before the texts are read.
			Support.waitFor(() -> !Support.requests(server, "api/getVillageForCoordinate").isEmpty());
			Support.settle();
			show("First run: " + first.getComponent().getShortClassName(), select);

			// 选第一个小区（列表有下拉刷新的表头，第一行是 1）
			ListView list = (ListView) select.findViewById(R.id.lv_communitycontent);
			// Position 1 with row id 0 and no view.
			list.performItemClick(null, 1, 0);
			// Null when picking a community starts nothing, and then it is printed as "nothing".
			Intent opened = shadowOf(select).getNextStartedActivity();
			System.out.println("\nPicked and stored: " + Utils.getXiaoQuName(select) + " (id " + Utils.getXiaoQuId(select)
					+ "); SelectCommunity opens " + (opened == null ? "nothing" : opened.getComponent().getShortClassName()));

			// A second welcome screen now finds the stored community, so the Intent it starts is
			// the one that MainActivity is built from.
			welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			Intent later = shadowOf(welcome).getNextStartedActivity();
			MainActivity main = Robolectric.buildActivity(MainActivity.class, later).setup().get();
			Support.settle();
			show("Next run: " + later.getComponent().getShortClassName(), main);
			// Robolectric's TabHost keeps each tab's Intent but starts no tab activity: start the shown tab's here
			int[] tabs = { R.id.radio_button0, R.id.radio_button1, R.id.radio_button3 };
			// Clicking a tab button switches the current tab; the activity behind that tab's
			// Intent is then built and printed.
			for (int id : tabs) {
				main.findViewById(id).performClick();
				Intent content = AccountTest.tabIntent(main.getTabHost());
				// asSubclass throws ClassCastException if the Intent names a class that is not an
				// Activity.
				Class<? extends Activity> c = Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class);
				Activity tab = Robolectric.buildActivity(c, content).setup().get();
				Support.settle();
				show("Tab " + main.getTabHost().getCurrentTabTag() + " \"" + ((TextView) main.findViewById(id)).getText()
						+ "\": " + tab.getClass().getSimpleName(), tab);
			}
		} finally {
			server.stop();
		}
	}

	/**
	 * Texts are gathered depth-first from the window's decor view, so they print in layout order
	 * under the title.
	 */
	private static void show(String title, Activity a) {
		List<String> texts = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), texts);
		System.out.println("\n== " + title + " ==");
		for (String t : texts) {
			System.out.println("  " + t);
		}
	}

	/** The texts a user sees: shown TextViews (an empty field shows its hint in brackets). */
	private static void collect(View v, List<String> out) {
		// isShown is false when this view or any ancestor is hidden, so returning here skips a
		// whole hidden branch.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String s = t.getText().toString().trim();
			// A field holding only spaces counts as empty after trim; an empty field with the hint
			// "Phone" prints "[Phone]".
			if (s.isEmpty() && t.getHint() != null) {
				s = "[" + t.getHint() + "]";
			}
			if (!s.isEmpty()) {
				// Newlines become spaces so that each view prints as exactly one line.
				out.add(s.replace('\n', ' '));
			}
		}
		// Only containers recurse, and their children are visited in index order.
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
