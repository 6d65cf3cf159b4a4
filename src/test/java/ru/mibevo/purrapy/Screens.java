package ru.mibevo.purrapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Drives the main screen and the popups it opens for a result, as the app joins them. */
final class Screens {

	final PurrapyActivity main = Robolectric.buildActivity(PurrapyActivity.class).setup().get();
	final PurrapyApplication app = main.purrapyApplication;
	private ShadowActivity.IntentForResult last;
	List<String> items;

	/** Builds the next popup of this class the main screen opened, passing over others; null if none. */
	<T extends Activity> T next(Class<T> cls) {
		Host.idle();
		while ((last = shadowOf(main).getNextStartedActivityForResult()) != null) {
			if (last.intent.getComponent() != null && last.intent.getComponent().getClassName().equals(cls.getName())) {
				return Robolectric.buildActivity(cls, last.intent).setup().get();
			}
		}
		return null;
	}

	/** Clicks a view of the popup, which must close it, and hands its result to the main screen. */
	void click(Activity popup, int id) {
		popup.findViewById(id).performClick();
		back(popup);
	}

	void back(Activity popup) {
		assertTrue(popup.isFinishing());
		shadowOf(main).receiveResult(last.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
		Host.idle();
	}

	/** Opens the menu, lists its items and touches the one with this title (0: none). */
	AppMenuActivity menu(int title) {
		main.findViewById(R.id.appMenuButton).performClick();
		AppMenuActivity menu = next(AppMenuActivity.class);
		ListView list = menu.findViewById(R.id.listMenu);
		items = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View item = list.getChildAt(i);
			items.add(((TextView) item.findViewById(R.id.item_title)).getText().toString());
			if (title != 0 && items.get(i).equals(menu.getString(title))) {
				item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
				item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
				assertEquals(title, shadowOf(menu).getResultCode());
				back(menu);
			}
		}
		return menu;
	}

	/** Chooses the cat at this position in the cat selector the main screen opened. */
	CatSelectorActivity choose(int position) {
		CatSelectorActivity selector = next(CatSelectorActivity.class);
		ListView list = selector.findViewById(R.id.catListView);
		list.performItemClick(list.getChildAt(position), position, position);
		back(selector);
		return selector;
	}

	boolean opened() {
		Host.idle();
		return shadowOf(main).peekNextStartedActivityForResult() != null;
	}

	/** Whether the GL plane shows this cat's skin. */
	boolean shows(int catId) {
		Bitmap shown = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "renderer"), "_bitmap");
		Bitmap skin = BitmapFactory.decodeResource(app.getResources(), app.getCatById(catId).skin);
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)
				== skin.getPixel(skin.getWidth() / 2, skin.getHeight() / 2);
	}
}
