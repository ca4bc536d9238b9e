/*
 * Drives the live-room create and edit forms through their UI under Robolectric, with the app
 * pointed at the server it logged in to. It then reads the saved room back through that server's
 * API to check what the form sent. Shared helpers lay out list rows, pick album pictures and wait
 * for their uploads, and walk the two-level user picker. Each test first logs in, grants camera
 * and storage permissions and makes a fresh tag. Rooms are found again by searching for that tag,
 * which keeps this run's rooms apart from rooms already on the server.
 */
package com.zalvarel.ui;

import static com.zalvarel.AppTestSupport.app;
import static com.zalvarel.AppTestSupport.idleUntil;
import static com.zalvarel.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.zalvarel.AppTestSupport;
import com.zalvarel.R;
import com.zalvarel.net.Constant;
import com.zalvarel.ui.activities.ContentClassificationActivity;
import com.zalvarel.ui.activities.CreateOrEditLiveActivity;
import com.zalvarel.ui.activities.CreateOrEditLiveActivityBack;
import com.zalvarel.ui.activities.MyLiveActivity;
import com.zalvarel.ui.activities.SelecteUserActivity;
import com.zalvarel.util.MySpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Creating and editing a live, picking its users and labels: the form and its pickers against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CreateLiveTest {
    /**
     * Eight characters of a random UUID, put in titles so that roomTitled's keyword search finds
     * only this test's room.
     */
    private String tag;

    @Before
    public void logIn() {
        AppTestSupport.logIn("13800000001", "Zw123456");
        // Points the app's API base at the address stored at login, so the form's requests reach
        // the same server that the helpers query.
        Constant.API_URL = MySpUtils.getH5Apiurl(app());
        // Granted up front so the picture dialog's actions go straight to their pickers; one test
        // later denies the camera to see the other path.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tag = UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * Laying the list out at 1080 by 20000 pixels gives it room to bind every row the tests use;
     * findViewHolderForAdapterPosition returns null for a position that has no bound holder.
     */
    static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Counts the adapter's data rather than the laid-out children, so the count is right even
     * before any layout pass.
     */
    static int rows(RecyclerView rv) {
        return ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size();
    }

    /**
     * Idling the main looper after the tap runs the work the click posted, such as showing a
     * dialog, before the caller inspects it.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * ShadowToast keeps the newest toast's text until it is reset, so this can return a toast from
     * an earlier step if no new one replaced it.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A small JPEG picked from the album: the picker's result carries its Uri. */
    private static void pickFromAlbum(Activity a, String name) throws Exception {
        pickFromAlbum(a, name, () -> { });
    }

    /** The same, with what the user does while the picture uploads. */
    private static void pickFromAlbum(Activity a, String name, Runnable meanwhile) throws Exception {
        // Writes a real 64 by 48 JPEG into the app's files directory, so the form has an actual
        // image to read and upload.
        File f = new File(app().getFilesDir(), name);
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Precondition: the caller has just opened the picture dialog, and its album action is
        // tapped here.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.tv_album).performClick();
        // The album tap must start an ACTION_PICK activity, and that intent is reused to deliver
        // the result.
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Taken before the result is delivered, so that uploaded can tell when a new upload has
        // reached the server.
        int before = server().uploadCount();
        // Returns the file's Uri as if the user chose it in the album, which starts the upload.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // Runs the caller's extra action while the upload is still under way, before waiting for
        // it.
        meanwhile.run();
        uploaded(before);
    }

    /**
     * Waits in two stages. First the server must count more uploads than before, for example 4
     * when before was 3. Then the form must have handled the reply.
     */
    private static void uploaded(int before) throws Exception {
        idleUntil("the upload", () -> server().uploadCount() > before);
        // The form hides its loading dialog when the answer comes, then takes the file's path from it.
        idleUntil("the upload's answer", () -> ShadowDialog.getLatestDialog() instanceof com.zalvarel.ui.dialog.LoadingDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        // The short pause and the final idle let the main thread run any further work from the
        // reply before the caller goes on.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Picks the given names on SelecteUserActivity (departments opened to their users) and confirms. */
    private static SelecteUserActivity pickUsers(Activity form, String... names) {
        // Precondition: the form has just started the user picker, and its intent carries whatever
        // the form passed.
        Intent i = shadowOf(form).getNextStartedActivity();
        SelecteUserActivity s = Robolectric.buildActivity(SelecteUserActivity.class, i).setup().get();
        // The first level lists departments, and the second lists the users of the department
        // opened last.
        RecyclerView one = s.findViewById(R.id.rv_Leve_one);
        RecyclerView two = s.findViewById(R.id.rv_Leve_two);
        // The first level holds the departments once loaded, and again after each "all" reloads it.
        java.util.function.BooleanSupplier departments = () -> rows(one) > 0
                && ((com.zalvarel.net.entity.OrgUserResp.MapBean.UsersBeanX) ((BaseQuickAdapter<?, ?>) one.getAdapter()).getData().get(0)).isIs_dept();
        // Waits for the first load before looking for any name.
        idleUntil("the organisation", departments);
        for (String name : names) {
            // Each name starts from the top level, so a department opened for the previous name
            // does not hide the others.
            s.findViewById(R.id.tv_all).performClick();
            idleUntil("the organisation", departments);
            boolean found = false;
            // Stops after the department where the name was found; every department visited, found
            // or not, is followed by a return to the top and a wait.
            for (int d = 0; d < rows(one) && !found; d++) {
                // The second level is read straight after this tap with no idle, so the
                // department's users must be listed at once.
                row(one, d).findViewById(R.id.tv_next).performClick();
                for (int u = 0; u < rows(two); u++) {
                    View r = row(two, u);
                    if (name.equals(((TextView) r.findViewById(R.id.tv_name)).getText().toString())) {
                        // Ticks the user; only the first row with a matching name in a department
                        // is taken.
                        r.findViewById(R.id.iv_selected).performClick();
                        found = true;
                        break;
                    }
                }
                s.findViewById(R.id.tv_all).performClick();
                idleUntil("the organisation", departments);
            }
            // Fails with the missing name as its message when no department lists that name.
            assertTrue(name, found);
        }
        // Confirms the picks; the asserts after each call check that the form shows them.
        s.findViewById(R.id.tv_ok).performClick();
        return s;
    }

    @Test
    public void createSendsTheFormAndTheRoomShowsInTheWaitingList() throws Exception {
        // Fills in every field, adds a cover and one detail picture, creates the room, then checks
        // each field of the saved room on the server.
        CreateOrEditLiveActivity a = Robolectric.buildActivity(CreateOrEditLiveActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edt_title)).setText(tag + " 新直播");
        ((EditText) a.findViewById(R.id.edt_description)).setText("简介");
        // The saved room is later expected to have classify PC, and this tap is the only layout
        // choice the test makes.
        click(a, R.id.iv_heng);

        // Duration wheel: position 2 reads as 90 minutes on the form and is saved as duration 90.
        click(a, R.id.ll_live_shichang);
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((NumberPicker) wheel.findViewById(R.id.wheel_picker)).setValue(2);
        wheel.findViewById(R.id.tv_ok).performClick();
        assertEquals("90分钟", ((TextView) a.findViewById(R.id.tv_shichang)).getText().toString());
        // Definition wheel: position 2 is saved as definition 3.
        click(a, R.id.ll_live_qingxidu);
        wheel = ShadowDialog.getLatestDialog();
        ((NumberPicker) wheel.findViewById(R.id.wheel_picker)).setValue(2);
        wheel.findViewById(R.id.tv_ok).performClick();

        // Two days ahead keeps the start in the future on whatever day the test runs; Calendar
        // months count from 0, hence the +1 for the month wheel.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 2);
        click(a, R.id.ll_live_start_time);
        Dialog date = ShadowDialog.getLatestDialog();
        ((NumberPicker) date.findViewById(R.id.np_year)).setValue(when.get(Calendar.YEAR));
        ((NumberPicker) date.findViewById(R.id.np_month)).setValue(when.get(Calendar.MONTH) + 1);
        ((NumberPicker) date.findViewById(R.id.np_day)).setValue(when.get(Calendar.DAY_OF_MONTH));
        ((NumberPicker) date.findViewById(R.id.np_hour)).setValue(10);
        ((NumberPicker) date.findViewById(R.id.np_minute)).setValue(30);
        date.findViewById(R.id.tv_sure).performClick();
        // %tF formats the calendar as yyyy-MM-dd, so start is that date followed by the picked
        // 10:30.
        String start = String.format("%tF 10:30", when);
        assertEquals(start, ((TextView) a.findViewById(R.id.tv_time)).getText().toString());

        // The anchor takes one name and the comperes take two, which are shown joined by a
        // semicolon.
        click(a, R.id.ll_anchor);
        pickUsers(a, "李娜");
        assertEquals("李娜", ((TextView) a.findViewById(R.id.tv_anchor_name)).getText().toString());
        click(a, R.id.ll_selected_compere);
        pickUsers(a, "张伟", "王芳");
        assertEquals("张伟;王芳", ((TextView) a.findViewById(R.id.tv_compere_name)).getText().toString());

        // The label grid loads asynchronously; the second cell is tapped, and its name is read
        // afterwards for comparison.
        click(a, R.id.ll_content_classification);
        Intent ccIntent = shadowOf(a).getNextStartedActivity();
        ContentClassificationActivity cc = Robolectric.buildActivity(ContentClassificationActivity.class, ccIntent).setup().get();
        RecyclerView grid = cc.findViewById(R.id.rv_right);
        idleUntil("the labels", () -> rows(grid) > 1);
        row(grid, 1).performClick();
        String labelName = ((TextView) row(grid, 1).findViewById(R.id.tv_content_name)).getText().toString();
        // Finishing the picker is enough for the form to show the label chosen there.
        cc.finish();
        assertEquals(labelName, ((TextView) a.findViewById(R.id.tv_selected_leiber)).getText().toString());

        // The first pick becomes the cover; tapping row 0 of the file list, which is then only the
        // add tile, adds a detail picture.
        click(a, R.id.tv_add_pic);
        pickFromAlbum(a, "cover.jpg");
        RecyclerView files = a.findViewById(R.id.rv_file);
        row(files, 0).performClick();
        pickFromAlbum(a, "detail.jpg");
        // Two rows means the detail picture plus the add tile, which is why detailFigure holds a
        // single URL.
        assertEquals(2, rows(files));

        // Creation is confirmed by the success toast, a start of MyLiveActivity and the form
        // finishing.
        click(a, R.id.tv_create);
        idleUntil("the room to be created", () -> "创建成功".equals(toast()));
        assertEquals(MyLiveActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // The saved room is read back by its tag; startTime comes back in milliseconds and is
        // formatted to the minute for comparison.
        JsonObject room = roomTitled(tag);
        assertEquals(tag + " 新直播", room.get("title").getAsString());
        assertEquals("简介", room.get("description").getAsString());
        assertEquals("PC", room.get("classify").getAsString());
        assertEquals(90, room.get("duration").getAsInt());
        assertEquals(3, room.get("definition").getAsInt());
        assertEquals(start, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(room.get("startTime").getAsLong())));
        assertEquals("lina", room.getAsJsonObject("anchorUser").get("username").getAsString());
        assertEquals(2, room.getAsJsonArray("comperes").size());
        assertEquals(labelName, room.getAsJsonObject("label").get("labelStr").getAsString());
        // The cover must be saved as the uploaded file's path on the server, not as the local
        // file.
        assertTrue(room.get("coverPlot").getAsString().contains("/files/upload/"));
        assertEquals(1, room.get("detailFigure").getAsString().split(",").length);
    }

    /**
     * Field checks run in order: a missing title is reported first, then a missing cover, and
     * neither one waits for a server reply.
     */
    @Test
    public void formChecksItsFieldsAndAsksForTheCamera() throws Exception {
        CreateOrEditLiveActivity a = Robolectric.buildActivity(CreateOrEditLiveActivity.class).setup().get();
        click(a, R.id.tv_create);
        assertEquals("直播标题不能为空", toast());
        ((EditText) a.findViewById(R.id.edt_title)).setText(tag);
        click(a, R.id.tv_create);
        assertEquals("请上传封面图", toast());

        click(a, R.id.tv_sample_shu);
        assertEquals("竖屏直播", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());

        RecyclerView files = a.findViewById(R.id.rv_file);
        // Adds nine detail pictures, each through the add tile, which stays the last row.
        for (int i = 0; i < 9; i++) {
            row(files, rows(files) - 1).performClick();
            pickFromAlbum(a, "detail" + i + ".jpg");
        }
        // Cleared so that the next assertion can only see a toast from the tenth tap.
        ShadowToast.reset();
        row(files, rows(files) - 1).performClick();
        // A tenth tap on the add tile shows the nine-picture limit instead of opening the picker.
        assertEquals("最多只能选9张", toast());

        // With the camera denied, the dialog's open action sends the user to the app's details
        // settings.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        click(a, R.id.tv_add_pic);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_open).performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void coverFromTheCameraIsUploaded() throws Exception {
        // A camera app, and the media store row it fills with the photo it takes.
        android.content.ComponentName camera = new android.content.ComponentName("com.example.camera", "com.example.camera.Capture");
        // Without a matching activity the capture intent would not resolve; the filter declares
        // ACTION_IMAGE_CAPTURE in the default category.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(camera);
        android.content.IntentFilter capture = new android.content.IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(camera, capture);
        File photo = new File(app().getFilesDir(), "photo.jpg");
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Set before the provider is created, because MediaRows returns this path from every
        // query.
        MediaRows.photo = photo.getAbsolutePath();
        Robolectric.setupContentProvider(MediaRows.class, android.provider.MediaStore.AUTHORITY);

        CreateOrEditLiveActivity a = Robolectric.buildActivity(CreateOrEditLiveActivity.class).setup().get();
        click(a, R.id.tv_add_pic);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        Intent take = shadowOf(a).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
        int before = server().uploadCount();
        // The result carries no data, so the photo's path is expected to come from the media store
        // rows that MediaRows serves.
        shadowOf(a).receiveResult(take, Activity.RESULT_OK, null);
        idleUntil("the upload", () -> server().uploadCount() > before);
        // The test expects iv_bg_dianji to be hidden once the cover has been taken and uploaded.
        assertEquals(View.GONE, a.findViewById(R.id.iv_bg_dianji).getVisibility());
    }

    @Test
    public void coverStaysTheCoverWhenTheAddTileIsTappedWhileItUploads() throws Exception {
        // The add tile is tapped while the cover uploads, and the upload must still end up as the
        // cover, as coverPlot shows after creating.
        CreateOrEditLiveActivity a = Robolectric.buildActivity(CreateOrEditLiveActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edt_title)).setText(tag + " 封面");
        click(a, R.id.tv_add_pic);
        RecyclerView files = a.findViewById(R.id.rv_file);
        pickFromAlbum(a, "cover.jpg", () -> row(files, 0).performClick());
        click(a, R.id.tv_create);
        idleUntil("the room to be created", () -> "创建成功".equals(toast()));
        assertTrue(roomTitled(tag).get("coverPlot").getAsString().contains("/files/upload/"));
    }

    @Test
    public void olderFormTakesTheCameraCoverAndSavesAnEditedRoomAsLoaded() throws Exception {
        // Creates a room through the API with a cover, two detail pictures, a compere and fixed
        // options, then edits it in CreateOrEditLiveActivityBack.
        String a = "http://127.0.0.1:8866/files/a.jpg", b = "http://127.0.0.1:8866/files/b.jpg";
        // Keys and values alternate, so the array's length must be even; the loop below reads them
        // in pairs.
        String[] fields = {"title", tag, "coverPlot", "http://127.0.0.1:8866/files/c.jpg", "anchor", "102", "classify", "PC",
                "duration", "90", "definition", "3", "startTime", "2099-01-02 09:30:00", "detailFigure", a + "," + b + ",",
                "type", "2", "password", "1234", "playback", "0", "subscription", "0",
                "compere", "{\"objStr\":\"103\",\"objs\":[{\"id\":103}]}"};
        okhttp3.FormBody.Builder f = new okhttp3.FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) f.add(fields[i], fields[i + 1]);
        // The room belongs to the logged-in user, and its id opens the older form in edit mode
        // through live_id.
        String id = MyLivesTest.call("/live/service/createLiveRoom", f.build()).getAsJsonObject("obj").get("id").getAsString();
        CreateOrEditLiveActivityBack form = Robolectric.buildActivity(CreateOrEditLiveActivityBack.class,
                new Intent(app(), CreateOrEditLiveActivityBack.class).putExtra("live_id", id)).setup().get();
        // The title appearing in the field shows that the detail has loaded and filled the form.
        idleUntil("the room's detail", () -> tag.equals(((EditText) form.findViewById(R.id.edt_title)).getText().toString()));
        row(form.findViewById(R.id.rv_file), 0).findViewById(R.id.tv_delete).performClick(); // b, the newest tile

        // The camera app writes its photo into the file it was handed.
        click(form, R.id.tv_add_pic);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        Intent take = shadowOf(form).getNextStartedActivity();
        // The photo is written at photo.jpeg in external storage before the result comes back,
        // which is where this form is expected to read it from.
        try (FileOutputStream out = new FileOutputStream(new File(android.os.Environment.getExternalStorageDirectory(), "photo.jpeg"))) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        int before = server().uploadCount();
        // The result carries no data, so the upload can only start from the file already in place.
        shadowOf(form).receiveResult(take, Activity.RESULT_OK, null);
        uploaded(before);
        // Saving must keep every field loaded from the server except the replaced cover and the
        // deleted picture.
        click(form, R.id.tv_create);
        idleUntil("the save", () -> "编辑成功".equals(toast()));
        JsonObject room = MyLivesTest.call("/live/service/getLiveRoom?id=" + id, null).getAsJsonObject("obj");
        assertTrue(room.get("coverPlot").getAsString().contains("/files/upload/"));
        // b is gone and a keeps its trailing comma, the same format the room was created with.
        assertEquals(a + ",", room.get("detailFigure").getAsString());
        // Joined into one string so that a single assertion shows every field at once; the two
        // usernames belong to the ids sent as anchor and compere.
        assertEquals("90 3 PC 2 1234 0 0 lina wangfang", room.get("duration") + " " + room.get("definition") + " "
                + room.get("classify").getAsString() + " " + room.get("type") + " " + room.get("password").getAsString() + " "
                + room.get("playback") + " " + room.get("subscription") + " "
                + room.getAsJsonObject("anchorUser").get("username").getAsString() + " "
                + room.getAsJsonArray("comperes").get(0).getAsJsonObject().get("username").getAsString());
        // The start loaded as 09:30:00 is saved back at the same minute.
        assertEquals("2099-01-02 09:30", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(new java.util.Date(room.get("startTime").getAsLong())));
    }

    /** The media store as the camera leaves it: a new row whose data is the photo's file. */
    public static class MediaRows extends android.content.ContentProvider {
        /**
         * Set by the test before setupContentProvider; it is static because Robolectric creates
         * the provider instance itself.
         */
        static String photo;

        @Override
        public boolean onCreate() {
            // Nothing to set up; true reports that the provider started.
            return true;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            // Every insert answers with row 1 under the Uri it was given.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query, whatever its selection or projection, gets one row whose DATA column
            // holds photo.
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{android.provider.MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{photo});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is reported as a JPEG.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // delete and update change nothing and report 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The detail of the logged-in user's one open room whose title holds the tag, as the server holds it. */
    static JsonObject roomTitled(String tag) throws Exception {
        // Lists rooms with status 1 whose keyword matches the tag, and exactly one must match, so
        // the tag has to be unique among them.
        JsonObject list = MyLivesTest.call("/live/service/getLiveRoomList?status=1&keyword=" + tag, null).getAsJsonObject("map");
        assertEquals(1, list.get("totalCount").getAsInt());
        // The list gives the id; the full record comes from getLiveRoom.
        String id = list.getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        return MyLivesTest.call("/live/service/getLiveRoom?id=" + id, null).getAsJsonObject("obj");
    }
}
