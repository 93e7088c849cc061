/*
 * Starts the library's Sample activity with Robolectric and checks several things. It pins the
 * numeric and float adapters' counts and texts, how many items a drag moves, clamping versus
 * wrapping depending on the cyclic flag, and RunInOtherThread's message delivery and quit. The
 * drag helper feeds synthetic touch events straight into dispatchTouchEvent.
 */
package kankan.wheel.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import kankan.wheel.R;
import kankan.wheel.widget.adapters.FloatNumericWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/** The wheel library's Sample and adapters (job 19) and the wheel's rules. */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    @Test
    public void sampleShowsItsWheelAndFloatAdapterGivesItsItems() {
        Sample sample = Robolectric.buildActivity(Sample.class).setup().get();
        WheelView wheel = sample.findViewById(R.id.wheelview);
        NumericWheelAdapter adapter = (NumericWheelAdapter) wheel.getViewAdapter();
        // Sample's adapter runs from 1 to 10, so index 9 is "10" and index 10 is out of range and
        // gives null.
        assertEquals(10, adapter.getItemsCount());
        assertEquals("1", adapter.getItemText(0));
        assertEquals("10", adapter.getItemText(9));
        assertNull(adapter.getItemText(10));
        // setup() has laid the wheel out; the bitmap below and the drag distances both need a
        // non-zero height.
        assertTrue(wheel.isShown() && wheel.getHeight() > 0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888));
        // the second pass binds the item views it drew first
        wheel.draw(canvas);
        wheel.draw(canvas);
        assertEquals("1", ((TextView) adapter.getItem(0, null, null)).getText().toString());

        FloatNumericWheelAdapter floats = new FloatNumericWheelAdapter(sample, 0f, 1f, 0.25f);
        // From 0 to 1 in steps of 0.25 gives (1-0)/0.25+1 = 5 items, and item 3 is 0.75.
        assertEquals(5, floats.getItemsCount());
        assertEquals("0.75", floats.getItemText(3));
        assertEquals("1.0", floats.getItemText(4));
        assertNull(floats.getItemText(5));
        assertNull(floats.getItem(-1, null, null));
        FloatNumericWheelAdapter tenths = new FloatNumericWheelAdapter(sample, 0f, 1f, 0.1f);
        // 0.1f is not exact in binary, so the expected count of 11 and texts such as "0.9" pin
        // that this error does not show in the items.
        assertEquals(11, tenths.getItemsCount());
        assertEquals("0.0", tenths.getItemText(0));
        assertEquals("0.9", tenths.getItemText(9));
        assertEquals("1.0", tenths.getItemText(10));
    }

    @Test
    public void dragMovesOneItemPerItemHeightAndStopsAtTheEndsUnlessCyclic() {
        Sample sample = Robolectric.buildActivity(Sample.class).setup().get();
        WheelView wheel = sample.findViewById(R.id.wheelview);
        List<String> changes = new ArrayList<String>();
        wheel.addChangingListener((w, oldValue, newValue) -> changes.add(oldValue + ">" + newValue));
        // Drag distances are counted in fifths of the wheel's height, which the test takes as one
        // item's height.
        int item = wheel.getHeight() / 5;

        drag(wheel, -2 * item);
        assertEquals(2, wheel.getCurrentItem());
        // The listener fires once per item passed, not once per drag.
        assertEquals("[0>1, 1>2]", changes.toString());
        drag(wheel, 5 * item);
        // Dragging five items down from 2 stops at the first item while the wheel is not cyclic.
        assertEquals(0, wheel.getCurrentItem());
        // An index outside 0..9 is ignored when not cyclic, so the current item stays 0.
        wheel.setCurrentItem(-1);
        assertEquals(0, wheel.getCurrentItem());

        wheel.setCyclic(true);
        drag(wheel, item);
        // Once cyclic, one item down from 0 wraps to the last index, 9.
        assertEquals(9, wheel.getCurrentItem());
        wheel.setCurrentItem(12);
        // 12 wraps to 12 mod 10 = 2.
        assertEquals(2, wheel.getCurrentItem());
    }

    @Test
    public void runInOtherThreadTakesMessagesAndQuitsRightAfterStart() throws Exception {
        // Capacity 1: a second message would make add throw, so exactly one delivery is expected.
        BlockingQueue<Integer> received = new ArrayBlockingQueue<Integer>(1);
        RunInOtherThread worker = new RunInOtherThread() {
            @Override
            public void onReceiveMessage(int message) {
                received.add(message);
            }
        };
        worker.start();
        worker.sendMessage(7);
        assertEquals(Integer.valueOf(7), received.poll(5, TimeUnit.SECONDS));

        RunInOtherThread idle = new RunInOtherThread();
        idle.start();
        Thread thread = idle.getThread();
        idle.quit(true);
        // The thread is checked right after quit(true) returns, which pins that quit(true) waits
        // for the thread to end.
        assertFalse(thread.isAlive());
        worker.quit(true);
    }

    /**
     * Presses at the centre, moves ten times by a tenth of dy each, then lifts at the full offset.
     * For dy = -2*item each move is -0.2*item, and a negative dy (finger moving up) raises the
     * current item.
     */
    private static void drag(WheelView wheel, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
