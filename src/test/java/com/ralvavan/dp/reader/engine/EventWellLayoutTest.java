/*
 * Tests the order in which EventWellLayout offers a horizontal drag to its receivers. It also
 * tests how a scroll passes to the next receiver when one runs out of room, a tab pager's fling
 * after another pager leaves the window, and that a deactivated well delivers nothing. Receiver
 * writes every call it gets into one shared log. Each test therefore compares the log with the
 * expected sequence of begin, scroll and end calls. The well is the shared instance for a bare
 * activity, fetched before each test and released after it.
 */
package com.ralvavan.dp.reader.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.SnapView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Dispatch rules of the event well: priority, catching, hand-over at a limit, deactivation. */
@RunWith(RobolectricTestRunner.class)
public class EventWellLayoutTest {

	/**
	 * Shared by all receivers of a test, so the log also records the order of calls between them.
	 */
	private final List<String> _log = new ArrayList<String>();
	private EventWellLayout _well;

	/** Catches horizontal scrolls when asked to, and moves until its limit is reached. */
	private class Receiver implements ITouchEventWell {
		final String _name;
		final boolean _catches;
		/**
		 * Room left before the receiver reports its limit; it is decremented on each horizontal
		 * scroll.
		 */
		int _room;

		Receiver(String name, boolean catches, int room) {
			_name = name;
			_catches = catches;
			_room = room;
		}

		/**
		 * Only this method and beginGesture depend on _catches; the other methods answer the same
		 * whatever the receiver is set to.
		 */
		public boolean isHandledScroll(GestureType type, GestureDirection direction) {
			return _catches;
		}

		public boolean isContainsGesture(Constants.Point p) {
			return true;
		}

		/**
		 * Only horizontal scrolls are logged and can be caught; any other gesture type is refused.
		 */
		public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point p) {
			if (type == GestureType.ScrollHorizontal) {
				_log.add(_name + " begin " + direction);
				return _catches;
			}
			return false;
		}

		public boolean endGesture(GestureType type, GestureDirection direction) {
			_log.add(_name + " end");
			return true;
		}

		public boolean scale(float f, float x, float y) {
			return false;
		}

		public boolean scrollHorizontal(MotionEvent e2, float distanceX) {
			_log.add(_name + " scroll");
			// Post-decrement: with a room of 1, the first scroll returns true and the second
			// returns false, which marks the limit.
			return _room-- > 0;
		}

		public boolean scrollVertical(MotionEvent e2, float distanceY) {
			return true;
		}

		public boolean fling(float vx, float vy) {
			return false;
		}
	}

	@Before
	public void setUp() {
		_well = EventWellLayout.getInstance(Robolectric.buildActivity(Activity.class).get());
	}

	@After
	public void tearDown() {
		// Releases the shared instance fetched in setUp.
		EventWellLayout.releaseInstance();
	}

	/** The finger moves left from x 500 in slow steps of 40 px, then lifts. */
	private void dragLeft(int steps) {
		// Moves are 200 ms apart, so the drag is slow: with 2 steps the finger goes from x 500 to
		// 460 and 420, then lifts at 420.
		_well.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 100, 0));
		for (int i = 1; i <= steps; i++) {
			_well.onTouchEvent(MotionEvent.obtain(0, i * 200, MotionEvent.ACTION_MOVE, 500 - 40 * i, 100, 0));
		}
		_well.onTouchEvent(MotionEvent.obtain(0, steps * 200 + 200, MotionEvent.ACTION_UP, 500 - 40 * steps, 100, 0));
	}

	@Test
	public void latestReceiverIsAskedFirstAndTheLastOneAfterAll() {
		// The pager is added as the last receiver, and the others are added in the usual way. The
		// log shows the element, added most recently, asked first, then the page, then the pager.
		// Only the pager catches, so it alone gets the two scrolls and the end.
		_well.addViewLastToReceiveEvents(new Receiver("pager", true, 9));
		_well.addViewToReceiveEvents(new Receiver("page", false, 9));
		_well.addViewToReceiveEvents(new Receiver("element", false, 9));
		dragLeft(2);
		assertEquals("[element begin Left, page begin Left, pager begin Left, pager scroll, pager scroll, pager end]", _log.toString());
	}

	@Test
	public void scrollGoesOnToTheNextReceiverAtTheLimit() {
		_well.addViewLastToReceiveEvents(new Receiver("pager", true, 9));
		// The page catches but has a room of 1. Its second scroll returns false, so the well ends
		// the page and begins the pager. The same move is then given to the pager, which is why
		// three moves log four scrolls.
		_well.addViewToReceiveEvents(new Receiver("page", true, 1));
		dragLeft(3);
		assertEquals("[page begin Left, page scroll, page scroll, page end, pager begin Left, pager scroll, pager scroll, pager end]", _log.toString());
	}

	@Test
	public void tabPagerTakenOutOfTheWindowNoLongerHoldsBackAFling() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The first pager is set as content, then replaced by the second one below; idling the
		// main looper processes that change.
		Pager removed = new Pager(activity, AVEDocument.NavigationModeType.TAB);
		activity.setContentView(removed);
		// its snap view leaves screen 2, and the empty pager has nowhere to switch to
		snapView(removed).snapToScreen(3);
		Pager shown = new Pager(activity, AVEDocument.NavigationModeType.TAB);
		activity.setContentView(shown);
		shadowOf(Looper.getMainLooper()).idle();
		// The gesture is begun on the shown pager's snap view, and a leftward fling on its well
		// must be handled while the removed pager remains as it was left.
		snapView(shown).beginGesture(GestureType.ScrollHorizontal, GestureDirection.Left, null);
		assertTrue(shown.getPagerLayoutEventWell().fling(-1000, 0));
	}

	private static SnapView snapView(Pager pager) {
		// Takes the snap view as child 1 of the pager's layout, so this lookup depends on the
		// order of that layout's children.
		return (SnapView) ((ViewGroup) pager.getPagerLayoutEventWell().getNewLayout()).getChildAt(1);
	}

	@Test
	public void inactiveWellSwallowsTheGesture() {
		_well.addViewToReceiveEvents(new Receiver("page", true, 9));
		// The well is deactivated for the whole drag and reactivated only afterwards. The empty
		// log shows that no receiver was even asked to begin.
		_well.deactivate();
		dragLeft(2);
		_well.activate();
		assertEquals("[]", _log.toString());
	}
}
