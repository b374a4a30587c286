/*
 * Drives HomeActivity's four tabs and its scan button as a signed-in user would, and checks each
 * tab's texts against the data the shared backend serves. home() signs in, opens the activity and
 * keeps it in the home field; tab() and the tests use that field to tap tabs and to fetch
 * fragments by their class-name tags. texts() and row() read and find views by their displayed
 * text, tap() spaces clicks a second apart on the main looper, and started() drains the queue of
 * started activities for one class. The notice test swaps RxJava's computation scheduler, and
 * resetRx undoes that after every test.
 */
package com.veltatra.manager.ui;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.veltatra.manager.AppTestCase;
import com.veltatra.manager.Bean.event.RefreshNoticeEvent;
import com.veltatra.manager.R;
import com.veltatra.manager.ui.activity.CommonWorkMenuEditActivity;
import com.veltatra.manager.ui.activity.DWebViewActivity;
import com.veltatra.manager.ui.activity.HomeActivity;
import com.veltatra.manager.ui.activity.ScanQRCodeActivity;
import com.veltatra.manager.ui.activity.UserDetailActivity;
import com.veltatra.manager.ui.activity.WatermarkCameraActivity;
import com.veltatra.manager.ui.fragment.BookFragment;
import com.veltatra.manager.ui.fragment.HomeFragment;
import com.veltatra.manager.ui.fragment.UserFragment;
import com.veltatra.manager.ui.fragment.WorkFragment;
import com.veltatra.manager.util.badge.BadgeNumberManager;
import com.veltatra.manager.util.badge.BadgeNumberManagerG63;
import com.veltatra.manager.weigit.BookSearchDialog;
import com.veltatra.manager.weigit.NotHintedNoticeDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's tabs: home and notices, work and its editing, contacts and search. */
@Config(qualifiers = "h1600dp")
public class HomeTabsTest extends AppTestCase {

    /**
     * Set by home(); tab(), tap targets and most assertions read it, so each test must call home()
     * first.
     */
    private HomeActivity home;

    /**
     * Signs in before the activity exists, so the activity starts with the login and
     * not-first-open flags already set.
     */
    private HomeActivity home(String account, String password) throws Exception {
        signIn(account, password);
        app().setNotFirstOpen();
        return home = open(HomeActivity.class);
    }

    /**
     * The fragment is looked up by a tag equal to its class name; if the tap added no fragment
     * under that tag, the lookup gives null and getView throws.
     */
    private View tab(int tabId, Class<? extends Fragment> cls) {
        tap(home.findViewById(tabId));
        return home.getSupportFragmentManager().findFragmentByTag(cls.getName()).getView();
    }

    /** The texts shown under the view, in order. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A view that is GONE or INVISIBLE adds nothing, and neither does its subtree, so items
        // the app hides rather than removes also drop out of the result.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        // The instanceof test in the loop condition skips leaves; the walk is depth-first in child
        // order, so the list follows layout order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** The list row under root that shows the text. */
    private static View row(View root, String text) {
        // On a match it climbs until the parent is a RecyclerView, which makes the result the
        // whole item view; the text must sit inside a RecyclerView item.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            while (!(root.getParent() instanceof RecyclerView)) root = (View) root.getParent();
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = row(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** A tap a second after the last, as the app ignores quicker ones. */
    private static void tap(View v) {
        // A second of main-looper time passes first; performClick returns true only when a click
        // listener ran, so a view that ignores clicks fails the test.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(v.performClick());
        shadowOf(getMainLooper()).idle();
    }

    /** The activity of the class the app starts (soon: permission checks answer later), passing over others. */
    private Intent started(Class<?> cls) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains every started intent queued so far and keeps the last one for the class;
            // intents for other classes are thrown away, and waitFor repeats this until one
            // matches.
            for (Intent i; (i = nextStarted()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @After
    public void resetRx() {
        // Undoes the computation-scheduler handler installed by the notice test, so later tests
        // run on real schedulers.
        RxJavaPlugins.reset();
    }

    @Test
    public void tabsSwitchScanAndDoubleBackLeaves() throws Exception {
        home("zhangsan", "Zs123456");
        // Kept parallel with shown below: tabs[i] should show the fragment at shown[i].
        int[] tabs = {R.id.tab_work, R.id.tab_book, R.id.tab_user, R.id.tab_home};
        List<Class<?>> shown = Arrays.asList(WorkFragment.class, BookFragment.class, UserFragment.class, HomeFragment.class);
        for (int i = 0; i < tabs.length; i++) {
            tap(home.findViewById(tabs[i]));
            for (int j = 0; j < tabs.length; j++) {
                // After tapping tab i, only tab i is selected.
                assertEquals(i == j, home.findViewById(tabs[j]).isSelected());
                Fragment f = home.getSupportFragmentManager().findFragmentByTag(shown.get(j).getName());
                // Only tab i's fragment is visible; a tab never opened has no fragment and counts
                // as not visible.
                assertEquals(i == j, f != null && f.isVisible());
            }
        }
        tap(home.findViewById(R.id.tab_scan));
        started(ScanQRCodeActivity.class);
        // Time passes before the first back press; the two presses that follow have no idle
        // between them, so the second lands right after the first.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次应用退到后台", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(home).isTaskMovedToBack());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(home).isTaskMovedToBack());
    }

    @Test
    public void homeTabShowsAppsNoticesCountsAndReloads() throws Exception {
        // a maker whose launcher badge is the number of a notification
        Object maker = ReflectionHelpers.getStaticField(BadgeNumberManager.class, "IMPL");
        // A static field keeps its value across tests in one JVM; nulling it drops whatever an
        // earlier test left there.
        ReflectionHelpers.setStaticField(BadgeNumberManagerG63.class, "notificationManager", null);
        // The inner ImplG63 class is built by reflection and put into IMPL; the finally block puts
        // the saved maker back, even when an assertion fails.
        ReflectionHelpers.setStaticField(BadgeNumberManager.class, "IMPL",
                ReflectionHelpers.callConstructor(Class.forName(BadgeNumberManager.class.getName() + "$ImplG63")));
        try {
            backend.addNotice("停电通知", 1);
            home("zhangsan", "Zs123456");
            View tab = home.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName()).getView();
            // Waits for an app, a notice and a count, so the apps, notices and messages have all
            // loaded before the snapshot below.
            waitFor(() -> texts(tab).contains("工作日志") && texts(tab).contains("停电通知") && texts(tab).contains("3"));
            List<String> texts = texts(tab);
            assertEquals(Arrays.asList("常用应用", "扫一扫", "工作日志", "巡检任务", "水印相机", "更多", "公告", "停电通知"),
                    texts.subList(0, 8));
            // The message counts are read relative to their heading, so rows added above it don't
            // shift the pairs. With this data the five counts after the to-do total add up to it:
            // 1+1+1+3+0 = 6.
            int messages = texts.indexOf("我的消息");
            assertEquals(Arrays.asList("待办事项", "6", "巡检任务", "1", "报警信息", "1", "维修工单", "1", "任务工单", "3",
                    "其他消息", "0", "待阅事项", "1", "已办事项"), texts.subList(messages + 1, messages + 16));
            // The badge's notification carries 6, the same as the to-do count above.
            assertEquals(6, shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().get(0).number);
            ViewFlipper flipper = tab.findViewById(R.id.view_flipper);
            assertTrue(flipper.isFlipping());

            // Each new notice is added before its reload; the first reload is a pull-to-refresh,
            // the second a posted RefreshNoticeEvent.
            backend.addNotice("停水通知", 1);
            ((SmartRefreshLayout) tab.findViewById(R.id.refresh_layout)).autoRefresh();
            waitFor(() -> texts(tab).contains("停水通知"));
            backend.addNotice("演练通知", 1);
            EventBus.getDefault().post(new RefreshNoticeEvent());
            waitFor(() -> texts(tab).contains("演练通知"));
            // Lets the flipper rebuild before its pages are counted.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            ViewFlipper pages = tab.findViewById(R.id.view_flipper);
            Set<String> titles = new HashSet<>();
            // Set.add returns false for a title already seen, so two reloads must not leave any
            // notice on two pages.
            for (int i = 0; i < pages.getChildCount(); i++) {
                assertTrue(titles.add(((TextView) pages.getChildAt(i).findViewById(R.id.tv_title_1)).getText().toString()));
            }
        } finally {
            ReflectionHelpers.setStaticField(BadgeNumberManager.class, "IMPL", maker);
        }
    }

    @Test
    public void newNoticesAreSignedAndAlertedEveryMinute() throws Exception {
        // Routes RxJava's computation scheduler to a TestScheduler, so minute timers on it fire
        // only when advanceTimeBy moves this clock.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Every sound reports a 1000 ms duration and no preparation delay; each player's shadow is
        // stored in creation order, so sounds.get(0) is the first alert.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        String urgent = backend.addNotice("台风撤离通知", 4);
        home("zhangsan", "Zs123456");
        settle();
        // Before the first minute is up, the urgent notice is not yet signed for the id 1001.
        assertFalse(backend.noticeSigned(urgent, "1001"));
        // Sixty seconds on the test clock triggers one check, which shows the dialog and then
        // signs the notice.
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NotHintedNoticeDialog);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(texts(first.findViewById(R.id.recycler_view)).contains("台风撤离通知"));
        waitFor(() -> backend.noticeSigned(urgent, "1001"));
        ShadowVibrator vibrator = shadowOf(app().getSystemService(Vibrator.class));
        assertTrue(vibrator.isVibrating());
        // the most urgent notice is very important: the alert lasts 10 s
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(vibrator.isCancelled());
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
        // The one more second brings the total to 10 s: the vibration stops and the sound player
        // reaches END.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(vibrator.isCancelled());
        assertEquals(ShadowMediaPlayer.State.END, sounds.get(0).getState());

        // the next minute's notice replaces the open dialog and is not silenced by its closing
        String next = backend.addNotice("封路通知", 4);
        // A second minute, with a second urgent notice, opens a new dialog; the first must close
        // while vibration and a second sound are running.
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        waitFor(() -> ShadowDialog.getLatestDialog() != first);
        Dialog second = ShadowDialog.getLatestDialog();
        settle();
        assertFalse(first.isShowing());
        assertTrue(vibrator.isVibrating());
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(1).getState());
        // Tapping the new notice's row opens the web page for notice/detail with that notice's id
        // and closes the dialog.
        tap(row(second.findViewById(R.id.recycler_view), "封路通知"));
        Intent page = started(DWebViewActivity.class);
        assertEquals("notice/detail", page.getStringExtra("EXTRA_KEY_PAGE"));
        assertEquals(next, page.getStringExtra("EXTRA_KEY_ID"));
        assertFalse(second.isShowing());
    }

    @Test
    public void workTabGroupsFiltersAndOpens() throws Exception {
        home("zhangsan", "Zs123456");
        View tab = tab(R.id.tab_work, WorkFragment.class);
        // 通知公告 is the last entry of the full grid, so waiting for it means the whole list has
        // loaded.
        waitFor(() -> texts(tab).contains("通知公告"));
        assertEquals(Arrays.asList("日常工作", "工作日志", "待办工作", "已办工作", "巡检维保", "巡检任务", "维保工单", "水印相机",
                "预防性试验", "安全管理", "报警信息", "报平安", "通知公告"), texts(tab.findViewById(R.id.recycler_view)));
        EditText search = tab.findViewById(R.id.cet_search);
        search.setText("巡检");
        // The filter applies as the text changes; a match keeps its group heading too, so the
        // result is the heading plus one app.
        waitFor(() -> texts(tab.findViewById(R.id.recycler_view)).equals(Arrays.asList("巡检维保", "巡检任务")));
        search.setText("");
        waitFor(() -> texts(tab).contains("通知公告"));
        // Each app opens its own target: a web page keyed jkWorkLog, the watermark camera, and the
        // QR scanner.
        tap(row(tab, "工作日志"));
        assertEquals("jkWorkLog", started(DWebViewActivity.class).getStringExtra("EXTRA_KEY_PAGE"));
        tap(row(tab, "水印相机"));
        started(WatermarkCameraActivity.class);
        tap(row(tab, "预防性试验"));
        started(ScanQRCodeActivity.class);
    }

    @Test
    public void workSearchKeepsOnlyTheGroupsThatMatch() throws Exception {
        home("zhangsan", "Zs123456");
        View tab = tab(R.id.tab_work, WorkFragment.class);
        View grid = tab.findViewById(R.id.recycler_view);
        waitFor(() -> texts(tab).contains("通知公告"));
        EditText search = tab.findViewById(R.id.cet_search);
        search.setText("报");
        // 安全管理 stays although it lacks the keyword, because apps under it match.
        waitFor(() -> texts(grid).equals(Arrays.asList("安全管理", "报警信息", "报平安")));
        // Spaces around the keyword are ignored: this gives the same result as the bare keyword.
        search.setText(" 工作 ");
        waitFor(() -> texts(grid).equals(Arrays.asList("日常工作", "工作日志", "待办工作", "已办工作")));
        // When nothing matches, no heading is left either.
        search.setText("无此应用");
        waitFor(() -> texts(grid).isEmpty());
        search.setText("  ");
        // Text with only spaces works like an empty search and brings back all 13 texts of the
        // full grid.
        waitFor(() -> texts(grid).size() == 13);
    }

    @Test
    public void editedCommonAppsAreSavedAndShown() throws Exception {
        home("lisi", "Ls123456");
        View work = tab(R.id.tab_work, WorkFragment.class);
        waitFor(() -> texts(work).contains("通知公告"));
        tap(work.findViewById(R.id.tv_edit));
        CommonWorkMenuEditActivity edit = open(started(CommonWorkMenuEditActivity.class));
        View common = edit.findViewById(R.id.recycler_view_common);
        View all = edit.findViewById(R.id.recycler_view_all);
        // This account starts with two common apps; both lists must be filled before the edit
        // taps.
        waitFor(() -> texts(common).equals(Arrays.asList("巡检任务", "维保工单")) && texts(all).contains("通知公告"));
        // The action icon removes an app from the common list or adds one from the full list; here
        // 巡检任务 leaves and 报平安 joins after 维保工单.
        tap(row(common, "巡检任务").findViewById(R.id.iv_action));
        tap(row(all, "报平安").findViewById(R.id.iv_action));
        waitFor(() -> texts(common).equals(Arrays.asList("维保工单", "报平安")));
        tap(edit.findViewById(R.id.tv_save));
        // Saving sends two app ids for account 1002 to the backend.
        waitFor(() -> backend.commonApps("1002").equals(Arrays.asList("m05", "m09")));
        View tab = tab(R.id.tab_home, HomeFragment.class);
        // The home tab then shows the new common apps between scan and more.
        waitFor(() -> texts(tab).subList(0, 5).equals(Arrays.asList("常用应用", "扫一扫", "维保工单", "报平安", "更多")));
        assertTrue(edit.isFinishing());
    }

    /** Taps until the contacts title reads dept: the tab ignores taps while members load. */
    private static void enter(View v, TextView title, String dept) {
        waitFor(() -> {
            // A tap is sent only while the title still differs, so the tap that takes effect is
            // not followed by extra ones.
            if (!title.getText().toString().equals(dept)) v.performClick();
            return title.getText().toString().equals(dept);
        });
    }

    @Test
    public void contactsWalkTheTreeAndPageMembers() throws Exception {
        home("zhangsan", "Zs123456");
        View tab = tab(R.id.tab_book, BookFragment.class);
        TextView title = tab.findViewById(R.id.tv_current_dept_title);
        View depts = tab.findViewById(R.id.recycler_view_dept);
        View members = tab.findViewById(R.id.recycler_view_user);
        waitFor(() -> texts(depts).equals(Arrays.asList("总部", "外协单位")));
        // Each level needs its reply before the next tap, hence enter and waitFor between steps.
        enter(row(depts, "总部"), title, "总部");
        waitFor(() -> texts(depts).equals(Arrays.asList("运维部", "巡检部", "安全监管部")));
        enter(row(depts, "巡检部"), title, "巡检部");
        // The first member page holds 10 people; this department also has one sub-department.
        waitFor(() -> texts(members).size() == 10);
        assertEquals(Arrays.asList("巡检一组"), texts(depts));
        SmartRefreshLayout refresh = tab.findViewById(R.id.refresh_layout);
        // Loading more brings the total to 12; the next call returns false because the list
        // already holds everyone.
        assertTrue(refresh.autoLoadMore());
        waitFor(() -> texts(members).size() == 12);
        assertFalse(refresh.autoLoadMore());
        // Back goes up one level at a time to the root title 组织列表; tv_return_home further down
        // jumps there directly and empties the member list.
        enter(tab.findViewById(R.id.iv_back), title, "总部");
        enter(tab.findViewById(R.id.iv_back), title, "组织列表");
        waitFor(() -> texts(depts).equals(Arrays.asList("总部", "外协单位")));
        enter(row(depts, "总部"), title, "总部");
        waitFor(() -> texts(depts).contains("运维部"));
        enter(row(depts, "运维部"), title, "运维部");
        waitFor(() -> texts(members).equals(Arrays.asList("张三", "赵六")));
        tap(row(members, "赵六"));
        assertEquals("1004", started(UserDetailActivity.class).getStringExtra("EXTRA_KEY_USERID"));
        enter(tab.findViewById(R.id.tv_return_home), title, "组织列表");
        waitFor(() -> texts(depts).equals(Arrays.asList("总部", "外协单位")) && texts(members).isEmpty());
    }

    @Test
    public void memberPagingRetriesAFailedPageAndRefreshStartsOver() throws Exception {
        home("zhangsan", "Zs123456");
        View tab = tab(R.id.tab_book, BookFragment.class);
        TextView title = tab.findViewById(R.id.tv_current_dept_title);
        View depts = tab.findViewById(R.id.recycler_view_dept);
        RecyclerView members = tab.findViewById(R.id.recycler_view_user);
        SmartRefreshLayout refresh = tab.findViewById(R.id.refresh_layout);
        waitFor(() -> texts(depts).contains("总部"));
        enter(row(depts, "总部"), title, "总部");
        waitFor(() -> texts(depts).contains("巡检部"));
        enter(row(depts, "巡检部"), title, "巡检部");
        waitFor(() -> members.getAdapter().getItemCount() == 10);
        // The next backend reply is a 500, so the first load-more fails.
        backend.failNext(500);
        assertTrue(refresh.autoLoadMore());
        // the failed page is asked for again, not skipped
        waitFor(refresh::autoLoadMore);
        // Retries are started until one runs, then 12 people show: the failed page was asked
        // again, not skipped.
        waitFor(() -> members.getAdapter().getItemCount() == 12);
        // Twelve distinct names means no page was added twice.
        assertEquals(12, new HashSet<>(texts(members)).size());
        // Refresh starts over from the first page of 10, and paging works again from there.
        assertTrue(refresh.autoRefresh());
        waitFor(() -> members.getAdapter().getItemCount() == 10);
        assertTrue(refresh.autoLoadMore());
        waitFor(() -> members.getAdapter().getItemCount() == 12);
    }

    @Test
    public void contactSearchFindsDepartmentsAndPeople() throws Exception {
        home("zhangsan", "Zs123456");
        View tab = tab(R.id.tab_book, BookFragment.class);
        waitFor(() -> texts(tab.findViewById(R.id.recycler_view_dept)).contains("总部"));
        tap(tab.findViewById(R.id.tv_search));
        Dialog search = ShadowDialog.getLatestDialog();
        assertTrue(search instanceof BookSearchDialog);
        View results = search.findViewById(R.id.recycler_view);
        ((EditText) search.findViewById(R.id.cet_search)).setText("巡检");
        ((EditText) search.findViewById(R.id.cet_search)).setText("");
        // Typing a keyword and then clearing it leaves two requests open; the clear must win.
        settle(); // the reply for the cleared keyword comes too late
        // The late reply for the keyword must not fill the list after the clear.
        assertTrue(texts(results).isEmpty());
        ((EditText) search.findViewById(R.id.cet_search)).setText("巡检");
        waitFor(() -> texts(results).contains("巡检员11"));
        // Departments are listed before people.
        assertEquals(Arrays.asList("巡检部", "巡检一组", "巡检员01"), texts(results).subList(0, 3));
        // Picking a department closes the dialog and opens it in the contacts tab, where it lists
        // its single member.
        tap(row(results, "巡检一组"));
        assertFalse(search.isShowing());
        waitFor(() -> texts(tab.findViewById(R.id.recycler_view_user)).equals(Arrays.asList("孙七")));
        assertEquals("巡检一组", ((TextView) tab.findViewById(R.id.tv_current_dept_title)).getText().toString());
        tap(tab.findViewById(R.id.tv_search));
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.cet_search)).setText("赵六");
        // A person's name finds just that person, and tapping the row opens their detail page with
        // their id.
        waitFor(() -> texts(again.findViewById(R.id.recycler_view)).equals(Arrays.asList("赵六")));
        tap(row(again.findViewById(R.id.recycler_view), "赵六"));
        assertEquals("1004", started(UserDetailActivity.class).getStringExtra("EXTRA_KEY_USERID"));
    }
}
