package com.soltetor.camera.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.haibin.calendarview.CalendarView;
import com.soltetor.camera.AppHost;
import com.soltetor.camera.CameraKit;
import com.soltetor.camera.R;
import com.soltetor.camera.device.camera.activity.VideoPlayActivity;
import com.soltetor.camera.device.sound.activity.SnapshotLocalActivity;
import com.soltetor.camera.main.been.MotionDetectionVideoBean;
import com.syveren.common.util.AccountUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import standin.server.StandInServer;

/** The card camera's alarm pictures: paging, read marks, calendar, edit and delete, the viewer. */
@RunWith(RobolectricTestRunner.class)
public class DetectionImageJobsTest {
    private AppHost host;
    private StandInServer.DeviceInfo card;
    private ActivityController<MotionDetectionAllImageActivity> controller;
    private MotionDetectionAllImageActivity screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
        host = AppHost.start();
        card = host.server.seededDevices().get(1);
        long now = System.currentTimeMillis();
        for (int i = 0; i < 12; i++) host.server.addDetection(card.deviceNo, now, 1 + i % 2, "male");
        // The live screen's alarm button opens the pictures of its camera.
        ActivityController<?> home = CameraKit.openHome();
        ActivityController<VideoPlayActivity> live = Robolectric.buildActivity(VideoPlayActivity.class,
                CameraKit.tapTile((MainActivity) home.get(), 1)).setup();
        live.get().findViewById(R.id.iv_alarm).performClick();
        Intent intent = shadowOf(live.get()).getNextStartedActivity();
        live.pause().stop().destroy();
        home.pause().stop().destroy();
        controller = Robolectric.buildActivity(MotionDetectionAllImageActivity.class, intent).setup();
        screen = controller.get();
        list = screen.findViewById(R.id.recyclerView);
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 10);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        host.stop();
    }

    private List<MotionDetectionVideoBean> rows() {
        return ReflectionHelpers.getField(screen, "motionDetectionVideolists");
    }

    private View item(int position) {
        list.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rl_item_device);
    }

    private void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void picturesPageMarkReadAndFollowTheCalendar() throws Exception {
        String unread = AccountUtil.getInstance().getUnreadMsg(screen);
        assertTrue(unread, unread.contains("\"sum\":10,"));
        View refresh = screen.findViewById(R.id.refreshLayout);
        list.scrollToPosition(9);
        drag(refresh, 500, 100);
        AppHost.idleUntil(() -> rows().size() >= 12);
        long first = rows().get(0).getTid();
        // A pull down: its spinner animation never runs here, so the layout's listener is called as it would be.
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        AppHost.idleUntil(() -> rows().size() == 10 && rows().get(0).getTid() == first);

        assertFalse(screen.findViewById(R.id.ly_device_filter).isEnabled());
        assertEquals(card.deviceNo, ((com.soltetor.camera.device.sound.model.DeviceDetailVo)
                screen.getIntent().getSerializableExtra("EXTRA_DATA")).getDeviceNo());
        CalendarView calendar = screen.findViewById(R.id.calendar);
        Calendar day = Calendar.getInstance();
        String today = String.format(Locale.US, "%tY%<tm%<td", day);
        AppHost.idleUntil(() -> ((Map<?, ?>) ReflectionHelpers.getField(calendar, "schemes")).containsKey(today));
        // A picture five days back: pick that day in the calendar.
        day.add(Calendar.DAY_OF_MONTH, -5);
        host.server.addDetection(card.deviceNo, day.getTimeInMillis(), 3, "female");
        screen.findViewById(R.id.ly_calendar_title).performClick();
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            screen.findViewById(R.id.im_calender_previous).performClick();
        }
        CameraKit.pass(100);
        Calendar first1 = (Calendar) day.clone();
        first1.set(Calendar.DAY_OF_MONTH, 1);
        int cell = first1.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
        float w = calendar.getWidth() / 7f, h = calendar.getHeight() / 6f;
        long t = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, (cell % 7 + 0.5f) * w, (cell / 7 + 0.5f) * h, 0));
        AppHost.idleUntil(() -> rows().size() == 1);
        assertEquals(String.format(Locale.US, "%tF", day), ((TextView) screen.findViewById(R.id.tv_tiem_filter)).getText().toString());
    }

    @Test
    public void picturesAreDeletedInEditModeOrByLongPressAndOpenInTheViewer() throws Exception {
        item(2).performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(SnapshotLocalActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(2, viewer.getIntExtra("EXTRA_DATA_SECONDARY", -1));
        assertEquals(1, viewer.getIntExtra("JUMP_ACTIVITY_TYPE", 0));

        long pressed = rows().get(0).getTid();
        item(0).performLongClick();
        CameraKit.confirm();
        AppHost.idleUntil(() -> screen.getString(R.string.str_del_success).equals(AppHost.latestToast())
                && rows().size() == 10 && rows().get(0).getTid() != pressed);

        List<Long> shown = new java.util.ArrayList<>();
        for (MotionDetectionVideoBean b : rows()) shown.add(b.getTid());
        screen.findViewById(R.id.tv_right).performClick();
        screen.findViewById(R.id.im_delete).performClick();
        assertEquals(screen.getString(R.string.str_no_data), AppHost.latestToast());
        screen.findViewById(R.id.tv_selector_all).performClick();
        screen.findViewById(R.id.im_delete).performClick();
        CameraKit.confirm();
        // The ten on show go; the page is empty, so the rest load.
        AppHost.idleUntil(() -> rows().size() > 0 && rows().size() < 10 && !screen.findViewById(R.id.ly_delete).isShown());
        for (MotionDetectionVideoBean b : rows()) assertFalse(shown.contains(b.getTid()));
    }
}
