/*
 * Drives the live-room form's user picker and label picker under Robolectric against the server at
 * the app's stored API address, with a freshly logged-in form built before each test. Each picker
 * is reached the way a user reaches it: a click on the form's opener row, then the picker is built
 * from the intent the form started, so the choices land back on that same form. Asynchronous loads
 * are awaited with idleUntil on row counts or toasts, and small helpers wrap the repeated clicks.
 * The label tests rely on choices and server state carried between several openings of the picker
 * within one test.
 */
package com.zalvarel.ui;

import static com.zalvarel.AppTestSupport.app;
import static com.zalvarel.AppTestSupport.idleUntil;
import static com.zalvarel.ui.CreateLiveTest.row;
import static com.zalvarel.ui.CreateLiveTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalvarel.AppTestSupport;
import com.zalvarel.R;
import com.zalvarel.net.Constant;
import com.zalvarel.ui.activities.ContentClassificationActivity;
import com.zalvarel.ui.activities.CreateOrEditLiveActivity;
import com.zalvarel.ui.activities.SelecteUserActivity;
import com.zalvarel.ui.activities.SelecteUserActivity1;
import com.zalvarel.util.MySpUtils;

import java.time.Duration;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

/** The user picker's tree, search and limits; the label picker's personal labels. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    /**
     * The form every picker is opened from and writes its choice back to; it is rebuilt before
     * each test, so choices from one test are not seen by the next.
     */
    private CreateOrEditLiveActivity form;

    @Before
    public void openForm() {
        // Login and the API address are set before the activity is built, so anything the form
        // loads on creation already uses them.
        AppTestSupport.logIn("13800000001", "Zw123456");
        // The label failure test points this elsewhere and restores it with this same call.
        Constant.API_URL = MySpUtils.getH5Apiurl(app());
        form = Robolectric.buildActivity(CreateOrEditLiveActivity.class).setup().get();
    }

    /**
     * Clicks the given opener on the form, then builds the picker from the intent the form
     * started, so it gets whatever extras the form put there (the anchor and host openers give
     * different titles and limits). Returns once the first level shows at least one department.
     */
    private SelecteUserActivity picker(int opener) {
        form.findViewById(opener).performClick();
        SelecteUserActivity s = Robolectric.buildActivity(SelecteUserActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        RecyclerView one = s.findViewById(R.id.rv_Leve_one);
        idleUntil("the organisation", () -> rows(one) > 0);
        return s;
    }

    /**
     * The reset comes first, so a null result means the OK click showed no toast at all rather
     * than an earlier one being read back.
     */
    private static String toastAfterOk(SelecteUserActivity s) {
        ShadowToast.reset();
        s.findViewById(R.id.tv_ok).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Ticks the department rows (all their users) whose names are given. */
    private static void tickDepartments(SelecteUserActivity s, String... names) {
        RecyclerView one = s.findViewById(R.id.rv_Leve_one);
        // Checks every first-level row and clicks the tick box of each row whose name matches; a
        // name given twice clicks the same row twice.
        for (int i = 0; i < rows(one); i++) {
            View r = row(one, i);
            String name = ((TextView) r.findViewById(R.id.tv_name)).getText().toString();
            for (String n : names) if (n.equals(name)) r.findViewById(R.id.iv_checked).performClick();
        }
    }

    @Test
    public void userPickerShowsTheTreeSearchesAndKeepsItsLimits() {
        // The anchor opener gives the single-choice picker; the same activity class serves the
        // hosts further down.
        SelecteUserActivity s = picker(R.id.ll_anchor);
        assertEquals("请选择主播", ((TextView) s.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView one = s.findViewById(R.id.rv_Leve_one);
        RecyclerView two = s.findViewById(R.id.rv_Leve_two);
        assertEquals("内科", ((TextView) row(one, 0).findViewById(R.id.tv_name)).getText().toString());
        // Opening the first department shows the second level with that department's two users in
        // order.
        row(one, 0).findViewById(R.id.tv_next).performClick();
        assertEquals(View.VISIBLE, two.getVisibility());
        assertEquals("张伟", ((TextView) row(two, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("李娜", ((TextView) row(two, 1).findViewById(R.id.tv_name)).getText().toString());

        EditText search = s.findViewById(R.id.edt_serach);
        // Kept so the wait below can tell a reloaded list from the one already shown: both have
        // three rows, so only a new first object proves the reload happened.
        Object shown = ((BaseQuickAdapter<?, ?>) one.getAdapter()).getData().get(0);
        s.findViewById(R.id.tv_all).performClick(); // back to the first level, which reloads unfiltered
        idleUntil("the first level", () -> rows(one) == 3 && ((BaseQuickAdapter<?, ?>) one.getAdapter()).getData().get(0) != shown);
        // Searching by a user's name narrows the first level to the one department that contains
        // that user.
        search.setText("王芳");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil("the search", () -> rows(one) == 1);
        assertEquals("外科", ((TextView) row(one, 0).findViewById(R.id.tv_name)).getText().toString());

        // OK with nothing ticked shows the prompt to choose an anchor or host.
        assertEquals("请选择主播或者主持人", toastAfterOk(s));
        // An empty search brings back all three departments before ticking.
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil("the whole tree", () -> rows(one) == 3);
        // Ticking a whole department picks its two users, more than the anchor allows, so OK shows
        // the one-person limit toast and the picker stays open.
        tickDepartments(s, "内科");
        assertEquals("主播只能选一人", toastAfterOk(s));
        assertFalse(s.isFinishing());

        // The host opener on the same form allows many users; ticking all three departments
        // chooses everyone.
        SelecteUserActivity hosts = picker(R.id.ll_selected_compere);
        assertEquals("请选择主持人", ((TextView) hosts.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView hostsOne = hosts.findViewById(R.id.rv_Leve_one);
        tickDepartments(hosts, "内科", "外科", "宣传科");
        // Opening 内科 and ticking its two users once more keeps each of them chosen once.
        row(hostsOne, 0).findViewById(R.id.tv_next).performClick();
        RecyclerView hostsTwo = hosts.findViewById(R.id.rv_Leve_two);
        row(hostsTwo, 0).findViewById(R.id.iv_selected).performClick();
        row(hostsTwo, 1).findViewById(R.id.iv_selected).performClick();
        // Four is the number of distinct users across the three departments, so the repeated ticks
        // added no duplicates.
        assertEquals("已选择4人", ((TextView) hosts.findViewById(R.id.tv_selecte_size)).getText().toString());
        // A null toast means OK accepted the choice; the picker finishes and the form shows the
        // hosts joined by semicolons in department order.
        assertEquals(null, toastAfterOk(hosts));
        assertTrue(hosts.isFinishing());
        assertEquals("张伟;李娜;王芳;刘洋", ((TextView) form.findViewById(R.id.tv_compere_name)).getText().toString());
    }

    @Test
    public void searchWithADepartmentOpenLeavesItsMembersAndTheOlderPickerListsThem() {
        // The department is opened before searching, so the second level already holds that
        // department's members when the first level gets filtered.
        SelecteUserActivity s = picker(R.id.ll_anchor);
        RecyclerView one = s.findViewById(R.id.rv_Leve_one);
        RecyclerView two = s.findViewById(R.id.rv_Leve_two);
        row(one, 0).findViewById(R.id.tv_next).performClick();
        EditText search = s.findViewById(R.id.edt_serach);
        search.setText("王芳");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil("the search", () -> rows(one) == 1);
        // Ticks the second member of the opened department even though the filtered first level no
        // longer lists it. One user is within the anchor limit, so OK succeeds and the form shows
        // that name.
        row(two, 1).findViewById(R.id.iv_selected).performClick();
        assertEquals(null, toastAfterOk(s));
        assertEquals("李娜", ((TextView) form.findViewById(R.id.tv_anchor_name)).getText().toString());

        // The older picker is built straight from an explicit intent carrying userType, not
        // through the form.
        SelecteUserActivity1 older = Robolectric.buildActivity(SelecteUserActivity1.class,
                new Intent(app(), SelecteUserActivity1.class).putExtra("userType", "2")).setup().get();
        RecyclerView titles = older.findViewById(R.id.rv_title);
        // It lists the same three departments, and opening the first one fills rv_user with its
        // two users.
        idleUntil("the departments", () -> rows(titles) == 3);
        row(titles, 0).findViewById(R.id.tv_next).performClick();
        RecyclerView members = older.findViewById(R.id.rv_user);
        assertEquals(2, rows(members));
        assertEquals("张伟", ((TextView) row(members, 0).findViewById(R.id.tv_name)).getText().toString());
    }

    /** The soft keyboard opening and closing: the window's visible height shrinks, then grows back. */
    private static void typeOnKeyboard(Activity a, EditText field, String text) {
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        Display d = ShadowDisplay.getDefaultDisplay();
        int h = d.getHeight();
        View decor = a.getWindow().getDecorView();
        // A layout pass at full height first, so listeners see the normal height before it drops.
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        // Shrinking the reported display height by 800 pixels and dispatching a layout stands for
        // the keyboard opening; the text is set while it is open.
        display.setHeight(h - 800);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        field.setText(text);
        // Restoring the height and dispatching again stands for the keyboard closing, after which
        // the test waits for the typed label to be saved.
        display.setHeight(h);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    /**
     * Opens the label picker from the form's content-classification row and builds it from the
     * form's started intent, so its choices write back to this form.
     */
    private ContentClassificationActivity labels() {
        form.findViewById(R.id.ll_content_classification).performClick();
        return Robolectric.buildActivity(ContentClassificationActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
    }

    private static String name(View cell) {
        return ((TextView) cell.findViewById(R.id.tv_content_name)).getText().toString();
    }

    @Test
    public void labelPickerShowsAFailedLoadAndKeepsEachChosenLabelOnce() {
        Constant.API_URL = "http://127.0.0.1:9"; // nothing answers there
        ContentClassificationActivity cc = labels();
        // The failed request ends in the error toast, and the loading dialog must not be left
        // showing.
        idleUntil("the failed load", () -> "接口异常".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        cc.finish();

        // The real address is restored before the picker is opened again.
        Constant.API_URL = MySpUtils.getH5Apiurl(app());
        cc = labels();
        RecyclerView grid = cc.findViewById(R.id.rv_right);
        RecyclerView types = cc.findViewById(R.id.rv_left);
        // Picks the second label of the second type, then the second label of the first type,
        // building the comma-joined text the form is expected to show.
        idleUntil("the label types", () -> rows(types) == 2);
        row(types, 1).performClick();
        row(grid, 1).performClick();
        String chosenBefore = name(row(grid, 1));
        row(types, 0).performClick();
        row(grid, 1).performClick();
        chosenBefore += "," + name(row(grid, 1));
        cc.finish();
        // Opened again with those two chosen: the first type tapped twice, then a third label.
        cc = labels();
        RecyclerView left = cc.findViewById(R.id.rv_left);
        RecyclerView grid2 = cc.findViewById(R.id.rv_right);
        idleUntil("the label types", () -> rows(left) == 2);
        // Tapping the first type twice must leave the grid on that type with the earlier choices
        // kept; the third cell's label is then appended after them.
        row(left, 0).performClick();
        row(left, 0).performClick();
        row(grid2, 2).performClick();
        TextView chosen = form.findViewById(R.id.tv_selected_leiber);
        // The earlier two names plus the new one, so reopening lost nothing and added nothing
        // twice.
        assertEquals(chosenBefore + "," + name(row(grid2, 2)), chosen.getText().toString());
        // A long press puts the grid into edit mode and leaves the choice as it is.
        View cell = row(grid2, 3);
        // A long press is a down event, the main looper advanced past the system long-press
        // timeout plus 300 ms, then an up event with the same down time.
        long t = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 300));
        cell.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Still three names, so the long press did not toggle the fourth cell.
        assertEquals(3, chosen.getText().toString().split(",").length);
    }

    @Test
    public void personalLabelIsSavedChosenAndDeleted() throws Exception {
        // A random six-character suffix makes the name unique per run, so the server checks below
        // find only this label.
        String name = "标签" + UUID.randomUUID().toString().substring(0, 6);
        form.findViewById(R.id.ll_content_classification).performClick();
        ContentClassificationActivity cc = Robolectric.buildActivity(ContentClassificationActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        RecyclerView left = cc.findViewById(R.id.rv_left);
        RecyclerView grid = cc.findViewById(R.id.rv_right);
        idleUntil("the label types", () -> rows(left) == 2);
        assertEquals(4, rows(grid)); // 科室 and its three labels, no add cell
        row(left, 1).performClick();
        assertEquals(4, rows(grid)); // 主题, two labels, the add cell

        // In the second type the fourth cell is the add cell; typing with the keyboard opening and
        // closing saves the label, which then takes the fourth row and pushes the add cell to the
        // fifth.
        typeOnKeyboard(cc, row(grid, 3).findViewById(R.id.edt_add_item), name);
        idleUntil("the label to be saved", () -> rows(grid) == 5
                && name.equals(((TextView) row(grid, 3).findViewById(R.id.tv_content_name)).getText().toString()));
        // Confirms the label reached the server through the same list query the test later polls.
        assertTrue(MyLivesTest.call("/label/getLabelList?type=%E7%9B%B4%E6%92%AD", null).toString().contains(name));

        row(grid, 3).performClick();
        assertEquals(name, ((TextView) form.findViewById(R.id.tv_selected_leiber)).getText().toString());

        // Deleting asks for confirmation; after it the grid is back to four rows and the form's
        // choice is cleared.
        row(grid, 3).findViewById(R.id.tv_delected).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ensure).performClick();
        assertEquals(4, rows(grid));
        assertEquals("", ((TextView) form.findViewById(R.id.tv_selected_leiber)).getText().toString());
        // The server removal is polled, not assumed; the IOException is rethrown as an
        // AssertionError because the lambda cannot throw a checked exception.
        idleUntil("the label to be removed", () -> {
            try {
                return !MyLivesTest.call("/label/getLabelList?type=%E7%9B%B4%E6%92%AD", null).toString().contains(name);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }
}
