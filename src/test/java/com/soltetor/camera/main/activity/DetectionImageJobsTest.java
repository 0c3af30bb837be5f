/*
 * Tests the alarm picture list reached from the card camera's live screen. openPictures seeds
 * fourteen detections for card.deviceNo on host.server, goes home, opens the live screen and
 * presses the alarm button, then waits until the first page of ten rows is bound; both tests start
 * from that state. rows reads the screen's private list by reflection so the tests can follow
 * which detections, by tid, are loaded, and touch sends raw motion events to views that react only
 * to touches.
 */
package com.soltetor.camera.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.haibin.calendarview.CalendarView;
import com.soltetor.camera.CameraKit;
import com.soltetor.camera.R;
import com.soltetor.camera.device.camera.activity.VideoPlayActivity;
import com.soltetor.camera.device.sound.activity.SnapshotLocalActivity;
import com.soltetor.camera.main.been.MotionDetectionVideoBean;
import com.syveren.common.util.AccountUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The card camera's alarm pictures: paging, read marks, calendar, edit and delete, the viewer. */
public class DetectionImageJobsTest extends CameraKit {
    /**
     * The picture list opened in openPictures, used by both tests.
     */
    private MotionDetectionAllImageActivity screen;
    private RecyclerView list;

    @Before
    public void openPictures() throws Exception {
        // Types alternate 1 and 2 through i % 2, and all are dated now, so they fall on today's
        // calendar day.
        for (int i = 0; i < 14; i++) host.server.addDetection(card.deviceNo, System.currentTimeMillis(), 1 + i % 2, "male");
        // The live screen's alarm button opens its camera's pictures.
        VideoPlayActivity live = openLive(VideoPlayActivity.class, tapTile(openHome(3), 1), R.id.surfaceView);
        click(live, R.id.iv_alarm);
        screen = next(live, MotionDetectionAllImageActivity.class);
        list = screen.findViewById(R.id.recyclerView);
        // Ten rows is the first page; the remaining four only arrive with the next page.
        idleUntil(() -> list.getAdapter().getItemCount() == 10);
    }

    private List<MotionDetectionVideoBean> rows() {
        // Read by field name, so renaming that field in the activity breaks these tests.
        return ReflectionHelpers.getField(screen, "motionDetectionVideolists");
    }

    private static void touch(View v, int action, float x, float y) {
        // Down and event time are the same and meta state is 0; the receiving views read only the
        // action and the coordinates.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void picturesPageMarkReadAndFollowTheCalendar() throws Exception {
        // Marked read: only the other camera's two pictures stay unread.
        idleUntil(() -> AccountUtil.getInstance().getUnreadMsg(screen).contains("\"sum\":10,"));
        View refresh = screen.findViewById(R.id.refreshLayout);
        // Scrolling to the last row and dragging up on the refresh layout asks for the next page,
        // which brings all fourteen.
        list.scrollToPosition(9);
        touch(refresh, MotionEvent.ACTION_DOWN, 100, 500);
        touch(refresh, MotionEvent.ACTION_UP, 100, 100);
        idleUntil(() -> rows().size() >= 14);
        long first = rows().get(0).getTid();
        // A pull down ends in the layout's listener (its spinner animation does not run here).
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // A refresh reloads only the first page, with the same row on top as before.
        idleUntil(() -> rows().size() == 10 && rows().get(0).getTid() == first);

        CalendarView calendar = screen.findViewById(R.id.calendar);
        Calendar day = Calendar.getInstance();
        // Today's date as yyyyMMdd, the key the calendar's scheme map is checked under once it has
        // marked today's pictures.
        String today = String.format(Locale.US, "%tY%<tm%<td", day);
        idleUntil(() -> ((Map<?, ?>) ReflectionHelpers.getField(calendar, "schemes")).containsKey(today));
        day.add(Calendar.DAY_OF_MONTH, -5);
        // A single type 3 detection five days back, so filtering to that day must leave exactly
        // one row.
        host.server.addDetection(card.deviceNo, day.getTimeInMillis(), 3, "female");
        click(screen, R.id.ly_calendar_title);
        // When five days back falls in the previous month, the opened calendar is stepped back
        // once.
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            click(screen, R.id.im_calender_previous);
        }
        pass(100);
        Calendar first1 = (Calendar) day.clone();
        first1.set(Calendar.DAY_OF_MONTH, 1);
        // Cell index in a grid of seven columns and six rows starting on Sunday: a month whose 1st
        // is a Wednesday has DAY_OF_WEEK 4, so its 10th is 4 - 1 + 10 - 1 = 12, which is row 1,
        // column 5.
        int cell = first1.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
        // The touch lands in the middle of that cell.
        touch(calendar, MotionEvent.ACTION_UP, (cell % 7 + 0.5f) * calendar.getWidth() / 7f,
                (cell / 7 + 0.5f) * calendar.getHeight() / 6f);
        idleUntil(() -> rows().size() == 1);
        // The filter label shows the chosen day as yyyy-MM-dd.
        assertEquals(String.format(Locale.US, "%tF", day), text(screen, R.id.tv_tiem_filter));
    }

    @Test
    public void picturesAreDeletedInEditModeByLongPressOrInTheViewer() throws Exception {
        // Tapping a row opens the viewer at that row's index, with its share button hidden.
        cell(list, 2, R.id.rl_item_device).performClick();
        long viewed = rows().get(2).getTid();
        Activity viewer = next(screen, SnapshotLocalActivity.class);
        assertEquals(2, viewer.getIntent().getIntExtra("EXTRA_DATA_SECONDARY", -1));
        assertFalse(viewer.findViewById(R.id.im_share).isShown());
        click(viewer, R.id.im_del);
        confirm();
        idleUntil(viewer::isFinishing);
        // Back on the list, the first page is reloaded without the deleted picture, so row 2
        // changes.
        close(screen);
        idleUntil(() -> rows().size() == 10 && rows().get(2).getTid() != viewed);

        long pressed = rows().get(0).getTid();
        // A long press asks to delete just that one picture.
        cell(list, 0, R.id.rl_item_device).performLongClick();
        confirm();
        idleUntil(() -> str(R.string.str_del_success).equals(toast())
                && rows().size() == 10 && rows().get(0).getTid() != pressed);

        List<Long> shown = new ArrayList<>();
        for (MotionDetectionVideoBean b : rows()) shown.add(b.getTid());
        // tv_right turns on edit mode; deleting with nothing selected only toasts.
        click(screen, R.id.tv_right);
        click(screen, R.id.im_delete);
        assertEquals(str(R.string.str_no_data), toast());
        click(screen, R.id.tv_selector_all);
        click(screen, R.id.im_delete);
        confirm();
        // The ten on show go; the page is then empty, so the rest load.
        idleUntil(() -> rows().size() > 0 && !screen.findViewById(R.id.ly_delete).isShown());
        // None of the ten deleted pictures may come back in the reloaded page.
        for (MotionDetectionVideoBean b : rows()) assertFalse(shown.contains(b.getTid()));
    }
}
