package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lannetia.kisamesajgo.MenuActivity;
import com.lannetia.kisamesajgo.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Stands in for the phone's launcher and for the part of the tab host that Robolectric leaves
 * out: it starts MenuActivity as the launcher does, and runs a tab's activity as the tab host
 * would, as a child whose parent is MenuActivity. Run as the app's start with
 * mvn -B -q test -Dtest=Launcher [-Dtab=index or label].
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	/**
	 * Starts MenuActivity from the launcher's intent, with the contacts stand-in in place; background
	 * tasks run in line.
	 */
	public static MenuActivity start() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Contacts.install();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
	}

	/** Builds and shows the activity that the app started last. */
	public static Activity next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return show(intent, null);
	}

	/** The tab labels, in the order the tab host shows them. */
	public static List<String> tabLabels(MenuActivity menu) {
		List<String> labels = new ArrayList<String>();
		TabHost host = menu.getTabHost();
		for (int i = 0; i < host.getChildCount(); i++) {
			TextView title = (TextView) host.getChildAt(i).findViewById(R.id.title);
			if (title != null)
				labels.add(title.getText().toString());
		}
		return labels;
	}

	/** Switches the tab host to tab i and runs that tab's activity as its child. */
	public static Activity openTab(MenuActivity menu, int i) {
		TabHost host = menu.getTabHost();
		host.setCurrentTab(i);
		return show(shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent(), menu);
	}

	@SuppressWarnings("unchecked")
	private static Activity show(Intent intent, Activity parent) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).create();
			if (parent != null)
				shadowOf(controller.get()).setParent(parent);
			controller.start().postCreate(null).resume().visible();
			idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Delivers what the app posted to its main thread, the results of background tasks among them. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts that a screen shows, a list's rows one line each. */
	public static String screen(View view) {
		StringBuilder out = new StringBuilder();
		dump(view, out);
		return out.toString();
	}

	private static void dump(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				StringBuilder row = new StringBuilder();
				dump(adapter.getView(i, null, (ViewGroup) view), row);
				out.append("  | ").append(row.toString().trim().replace("\n", " | ")).append('\n');
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				dump(((ViewGroup) view).getChildAt(i), out);
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
	}

	@Test
	public void run() {
		MenuActivity menu = start();
		Activity ads = next();
		System.out.println("[" + ads.getClass().getSimpleName() + "]\n" + screen(ads.getWindow().getDecorView()));
		ads.findViewById(R.id.close).performClick();
		System.out.println("ads closed: " + ads.isFinishing());
		List<String> labels = tabLabels(menu);
		System.out.println("Tabs: " + String.join(" | ", labels));
		String tab = System.getProperty("tab", "0");
		int i = labels.indexOf(tab);
		Activity screen = openTab(menu, i >= 0 ? i : Integer.parseInt(tab));
		System.out.println("[" + labels.get(menu.getTabHost().getCurrentTab()) + "]\n"
				+ screen(screen.getWindow().getDecorView()));
	}
}
