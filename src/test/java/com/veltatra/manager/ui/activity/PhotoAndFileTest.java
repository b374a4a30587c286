/*
 * Drives DWebViewActivity's photo, file and watermark bridge methods the way the web page calls
 * them, with PictureSelector, the camera and the file picker answered in the test. PhoneMedia is a
 * content provider registered as media; it serves the static file list as gallery items and
 * receives the camera's new photos. Each test adds files, opens the task form, calls a bridge
 * method, plays the user in the screen it starts and hands the result back. It then checks the
 * scripts the bridge sent to the page and the files the backend holds. phone() resets the shared
 * static state before each test and signs in zhangsan.
 */
package com.veltatra.manager.ui.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.utils.DoubleUtils;
import com.veltatra.manager.AppConstant;
import com.veltatra.manager.AppTestCase;
import com.veltatra.manager.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos, files and the watermark camera for web pages, through PictureSelector. */
public class PhotoAndFileTest extends AppTestCase {

    /** A stamped photo's name: name(account)-time-latitude-longitude.png */
    private static final String STAMPED = "张三\\(zhangsan\\)-\\d{14}-31_23-121_47\\.png";

    /** The phone's media store: the gallery's pictures and the camera's new photos, each a file. */
    public static class PhoneMedia extends ContentProvider {
        /**
         * Static, so it outlives a single test and phone() clears it; the file at index i-1 is
         * served as item i, so the first file added is id 1.
         */
        static final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The camera's new photo is named after the display name in the app's DCIM folder; its
            // id is the list size after adding it, so the first insert gets 1.
            File file = new File(getContext().getExternalFilesDir("DCIM"), values.getAsString("_display_name") + ".jpg");
            files.add(file);
            return serve(ContentUris.withAppendedId(uri, files.size()), file);
        }

        private Uri serve(Uri item, File file) {
            // The supplier opens a fresh stream on every read, so readers get whatever the file
            // holds at that time, including a photo written after the insert.
            shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(item, () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    throw new UncheckedIOException(e);
                }
            });
            return item;
        }

        /** The gallery reads its pictures in pages: all of them are on the first. */
        @Override
        public Cursor query(Uri uri, String[] cols, Bundle args, CancellationSignal signal) {
            String limit = args == null ? null : args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT);
            // A request with no limit, or whose limit text ends in " 0", gets every row; any other
            // gets an empty cursor, so all pictures show on the first page only.
            return limit == null || limit.endsWith(" 0") ? query(uri, cols, null, null, null) : new MatrixCursor(cols);
        }

        @Override
        public Cursor query(Uri uri, String[] cols, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(cols);
            String id = uri.getLastPathSegment();
            for (int i = 1; i <= files.size(); i++) {
                File f = files.get(i - 1);
                // Only existing files are listed, and nothing for thumbnail paths. A numeric last
                // segment picks one item: a query on .../2 returns only files.get(1). A collection
                // path lists them all.
                if (f.exists() && !uri.getPath().contains("thumb") && (!id.matches("\\d+") || id.equals("" + i))) {
                    // Every listed row is also served under the images URI with its id, so the app
                    // can open what it read.
                    serve(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i), f);
                    cursor.newRow().add("_id", i).add("_data", f.getPath()).add("mime_type", "image/jpeg")
                            .add("_display_name", f.getName()).add("_size", f.length()).add("bucket_display_name", "Camera");
                }
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is ever removed or changed; both calls report 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void phone() throws Exception {
        PhoneMedia.files.clear();
        // Registers the provider under the authority media for this test's resolver.
        Robolectric.buildContentProvider(PhoneMedia.class).create("media");
        // A resolvable capture intent lets the app start the phone's camera; without it, no app
        // answers ACTION_IMAGE_CAPTURE.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.phone.camera";
        camera.activityInfo.name = "com.phone.camera.CameraActivity";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // granted with READ_EXTERNAL_STORAGE to an app that targets API < 33, as PictureSelector asks
        shadowOf(app()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        // PictureSelector's last tap time outlives the test that made it; the clock does not
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.set(null, 0L);
        // 31.23 and 121.47 appear in STAMPED as 31_23 and 121_47.
        simulateLocation(31.23, 121.47);
        // The account 张三(zhangsan) is the name at the start of STAMPED.
        signIn("zhangsan", "Zs123456");
    }

    @Test
    public void formPhotosAreStampedCompressedUploadedAndReturned() throws Exception {
        picture(new File(app().getExternalFilesDir("Pictures"), "IMG_1.jpg"), 640, 480);
        picture(new File(app().getExternalFilesDir("Pictures"), "IMG_2.jpg"), 320, 240);
        DWebViewActivity web = page();

        // Picking one picture with no callback: the result arrives as a getSelectedFiles2 script
        // whose filename carries the stamp.
        call(web, "launchPictureSelector2", "1", null);
        answer(web, gallery -> pick(gallery, 0));
        waitFor(() -> scripts(web).contains("getSelectedFiles2"));
        assertTrue(scripts(web).matches("(?s).*\"filename\":\"" + STAMPED + "\".*"));

        // Taking a photo with callback cb1: the page gets an upload-success script and a cb1 reply
        // with base64 data.
        call(web, "launchTakePicture", "1", "cb1");
        shoot(web);
        waitFor(() -> scripts(web).contains("pictureUploadSuccess1"));
        assertTrue(scripts(web).contains("cb1({\"code\":0,\"data\":\"{\"base64\""));
        // The upload keeps the stamped name but is under 100 KB.
        assertTrue(((String) uploaded(1).get("name")).matches(STAMPED));
        assertTrue((int) uploaded(1).get("size") < 100 * 1024); // Luban's copy, not the stamped PNG
        assertTrue(scripts(web).contains(returned(1)));

        // Picking two pictures at once; the cb2 reply lists the ids in upload order, the older
        // (returned(2)) first.
        call(web, "launchMultiplePictureSelector", null, "cb2");
        pick(openNext(), 0, 1);
        waitFor(() -> scripts(web).contains("cb2("));
        assertTrue(scripts(web).matches("(?s).*cb2\\(.*" + returned(2) + ".*" + returned(1) + ".*"));

        // Photo options come as JSON text: type 1 with marking and compression on.
        call(web, "taskSelectImgEventSync", "{\"type\":\"1\",\"isMark\":\"1\",\"isCompression\":\"1\"}", "cb3");
        shoot(web);
        waitFor(() -> scripts(web).contains("cb3("));
        byte[] stamped = backend.fileBytes((String) uploaded(1).get("id"));
        // A PNG file's bytes 1 to 3 are the ASCII letters PNG.
        assertEquals("PNG", new String(stamped, 1, 3));
    }

    @Test
    public void editorImageIsUploadedAndItsLinkGoesToThePage() throws Exception {
        picture(new File(app().getExternalFilesDir("Pictures"), "IMG_1.jpg"), 640, 480);
        DWebViewActivity web = page();
        call(web, "launchEditorPictureSelector", null, null);
        answer(web, gallery -> pick(gallery, 0));
        waitFor(() -> scripts(web).contains("getEditorSelectedFiles"));
        assertEquals("editor", uploaded(1).get("kind"));
        // The page gets a link built from the upload's id.
        assertTrue(scripts(web).contains("download/" + uploaded(1).get("id")));
    }

    @Test
    public void anyFileIsUploadedAndTheResultGoesToThePage() throws Exception {
        File doc = document();
        DWebViewActivity web = page();
        call(web, "taskSelectFilesEventSync", null, "cb1");
        // The same document is chosen twice: first as media item 1 for the sync call, then as a
        // file URI for the async one.
        choose(web, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1));
        waitFor(() -> scripts(web).contains("cb1("));
        call(web, "taskSelectFilesEvent", null, null);
        choose(web, Uri.fromFile(doc));
        waitFor(() -> scripts(web).contains("getTaskSelectedFiles"));
        // Both uploads keep the name and exact bytes; each reaches the page by its id.
        for (int n = 1; n <= 2; n++) {
            assertEquals("report.pdf", uploaded(n).get("name"));
            assertEquals("%PDF-1.4 report", new String(backend.fileBytes((String) uploaded(n).get("id"))));
            assertTrue(scripts(web).contains(returned(n)));
        }
        // The local copy under the cache's pick folder is removed after uploading.
        assertFalse(new File(app().getCacheDir(), "pick/report.pdf").exists());
    }

    @Test
    public void failedFileUploadIsToldAndItsCopyRemoved() throws Exception {
        document();
        DWebViewActivity web = page();
        call(web, "taskSelectFilesEventSync", null, "cb1");
        backend.failNext(500);
        // With a 500 reply, a toast tells of it and cb1 never gets a reply.
        choose(web, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1));
        waitFor(() -> "服务器错误(500)".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(scripts(web).contains("cb1("));
        assertFalse(new File(app().getCacheDir(), "pick/report.pdf").exists());
        // an unsuccessful reply is told the same way
        call(web, "taskSelectFilesEventSync", null, "cb2");
        // A reply with status 200 that the backend marks unsuccessful is shown with the same
        // toast, and the loading view closes.
        backend.failNext(200);
        choose(web, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1));
        waitFor(() -> "服务器错误(200)".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loadingShown());
        assertFalse(new File(app().getCacheDir(), "pick/report.pdf").exists());
    }

    @Test
    public void undecodablePictureEndsItsUploadWithoutALoadingView() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as a phone, which decodes no such data
        File broken = new File(app().getExternalFilesDir("Pictures"), "IMG_1.jpg");
        Files.write(broken.toPath(), new byte[8 * 1024]); // bigger than the gallery's smallest
        // Added to the gallery directly, with no picture written, so its bytes stay undecodable.
        PhoneMedia.files.add(broken);
        DWebViewActivity web = page();
        call(web, "launchMultiplePictureSelector", null, "cb1");
        pick(openNext(), 0);
        waitFor(() -> "获取图片失败".equals(ShadowToast.getTextOfLatestToast()));
        // Time passes before the check, so a loading view that closes late still fails the
        // assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(loadingShown());

        ShadowToast.reset();
        // Same failure through the single-photo call, with marking on and compression off.
        call(web, "taskSelectImgEventSync", "{\"type\":\"2\",\"isMark\":\"1\",\"isCompression\":\"0\"}", "cb2");
        pick(openNext(), 0);
        waitFor(() -> "获取图片失败".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(loadingShown());
    }

    @Test
    public void watermarkCameraTakesPreviewsAndDeletesPhotos() throws Exception {
        WatermarkCameraActivity types = open(WatermarkCameraActivity.class);
        RecyclerView list = types.findViewById(R.id.recycler_view);
        // The camera's types list shows three entries, and tapping the first opens its album.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("巡检", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        list.getChildAt(0).performClick();
        WatermarkCameraDetailActivity album = openNext();
        tap(album, R.id.tv_take_picture);
        // The album starts a capture screen, the camera fills it in, and the result goes back to
        // the album.
        answer(album, this::shoot);
        File dir = new File(AppConstant.SDCard.getWatermarkCameraDir("patrol", "zhangsan"));
        // The new photo is saved under the type and account in the album folder, with a stamped
        // name.
        waitFor(() -> dir.list().length == 1);
        assertTrue(dir.list()[0].matches(STAMPED));
        RecyclerView grid = album.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getChildCount() == 1);
        // Tapping a photo shows the preview, and tapping the preview hides it.
        grid.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, album.findViewById(R.id.iv_preview).getVisibility());
        tap(album, R.id.iv_preview);
        assertEquals(View.GONE, album.findViewById(R.id.iv_preview).getVisibility());
        tap(album, R.id.tv_right_title);
        tap(album, R.id.tv_delete);
        // Deleting with nothing checked only toasts.
        assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());
        grid.getChildAt(0).findViewById(R.id.tvCheck).performClick();
        tap(album, R.id.tv_delete);
        // After checking the photo, delete asks for confirmation; confirming removes both the file
        // and the grid item.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        assertEquals(0, dir.list().length);
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void albumPhotoReachesThePageInTheSyncThenTheAsyncForm() throws Exception {
        // The photo lives in the patrol album folder for zhangsan.
        File photo = new File(AppConstant.SDCard.getWatermarkCameraDir("patrol", "zhangsan"), "album.png");
        // Under 50 KB: Luban hands the album photo itself back, and it must stay in the album.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DWebViewActivity web = page();
        // Confirming with nothing checked toasts, then the user leaves; cb0 must never be
        // answered.
        call(web, "launchWaterMarkPictureSelectorSync", "patrol", "cb0");
        answer(web, picker -> {
            tap(picker, R.id.tv_sure);
            assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());
            picker.finish(); // the user leaves without a photo
        });
        call(web, "launchWaterMarkPictureSelector", "patrol", null);
        // The async form answers with onWaterMarkPictureSelectedResult.
        answer(web, this::choosePhoto);
        waitFor(() -> scripts(web).contains("onWaterMarkPictureSelectedResult"));
        assertFalse(scripts(web).contains("cb0("));
        call(web, "launchWaterMarkPictureSelectorSync", "patrol", "cb1");
        answer(web, this::choosePhoto);
        waitFor(() -> scripts(web).contains("cb1("));
        // The cb1 reply holds the newest and the second newest upload ids.
        assertTrue(scripts(web).contains(returned(1)));
        assertTrue(scripts(web).contains(returned(2)));
        // a failed upload ends the loading view too
        backend.failNext(500);
        call(web, "launchWaterMarkPictureSelector", "patrol", null);
        answer(web, this::choosePhoto);
        waitFor(() -> "服务器错误(500)".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loadingShown());
        assertEquals("album.png", uploaded(1).get("name"));
        assertTrue(photo.exists());
    }

    // ---- the phone and the page ----

    private DWebViewActivity page() {
        // Every test uses the task form page.
        return open(new Intent(app(), DWebViewActivity.class).putExtra("EXTRA_KEY_PAGE", "task/form"));
    }

    /** The page calls a bridge method a moment after the last one. */
    private void call(DWebViewActivity web, String method, String data, String callback) throws Exception {
        // A second of main-looper time passes first, so app debounces don't drop calls that come
        // close together.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Android's org.json drops a key whose value is null, so a null data or callback leaves
        // that key out of the JSON.
        web.mWebView.call(method, new JSONObject().put("data", data).put("_dscbstub", callback).toString());
    }

    private static String scripts(DWebViewActivity web) {
        // Backslashes are stripped, so an escaped quote \" in the scripts compares as a plain
        // quote, which returned() and STAMPED expect.
        return String.join("\n", web.mWebView.getBridgeScripts()).replace("\\", "");
    }

    /** How the page sees the stand-in's n-th newest file. */
    private static String returned(int n) {
        // Gives the text "id":"<id>" as it appears in the scripts once backslashes are stripped.
        return "\"id\":\"" + uploaded(n).get("id") + "\"";
    }

    /** The stand-in's n-th newest file. */
    private static Map<String, Object> uploaded(int n) {
        List<Map<String, Object>> files = backend.files();
        // n=1 is the last file the backend holds, n=2 the one before; asking past the start
        // throws.
        return files.get(files.size() - n);
    }

    /** Opens the screen that the activity started for a result, lets the user act, hands the result back. */
    private void answer(Activity from, Consumer<Activity> user) {
        // The next started intent is opened as a real activity; the same intent is given back to
        // receiveResult, so it matches the request the host made.
        Intent intent = nextStarted();
        Activity screen = open(intent);
        user.accept(screen);
        // Waits for the user action to finish the screen, so its result code and data are set
        // before they are read.
        waitFor(screen::isFinishing);
        shadowOf(from).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The camera app takes a photo into the picture the activity asked for. */
    private void shoot(Activity host) {
        // The capture request's output URI ends in the id that insert gave; id minus one indexes
        // the file to write.
        waitFor(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        IntentForResult capture = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 400x300 JPEG is written there, and the result is RESULT_OK with no data, the photo
        // being already at the output URI.
        picture(PhoneMedia.files.get((int) ContentUris.parseId(output) - 1), 400, 300);
        shadowOf(host).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    /** A document on the phone, also served as the media store's first item. */
    private File document() throws IOException {
        // Written to the app's files folder and added to the media list; with the list cleared in
        // phone(), it is item 1.
        File doc = new File(app().getFilesDir(), "report.pdf");
        Files.write(doc.toPath(), "%PDF-1.4 report".getBytes());
        PhoneMedia.files.add(doc);
        return doc;
    }

    /** The phone's file picker returns the document. */
    private void choose(Activity web, Uri doc) {
        // The request must be ACTION_GET_CONTENT; the chosen URI comes back as the result's data.
        waitFor(() -> shadowOf(web).peekNextStartedActivityForResult() != null);
        IntentForResult picker = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(web).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(doc));
    }

    private void choosePhoto(Activity picker) {
        RecyclerView grid = picker.findViewById(R.id.recycler_view);
        // Waits for two cells, then checks the second one (index 1) and confirms.
        waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(1).findViewById(R.id.tvCheck).performClick();
        tap(picker, R.id.tv_sure);
    }

    /** The user taps the view a moment after the last tap. */
    private static void tap(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
    }

    /** In PictureSelector's gallery, the user checks the pictures at these places and confirms. */
    private void pick(Activity gallery, int... cells) {
        // Ids are looked up by name in the gallery's resources; a missing name gives 0.
        ViewGroup grid = gallery.findViewById(id(gallery, "recycler"));
        // Cells are offset by one: cells {0, 1} wait for more than 2 children, then check children
        // 1 and 2. The last cell must be the largest.
        waitFor(() -> grid.getChildCount() > cells[cells.length - 1] + 1);
        for (int cell : cells) {
            grid.getChildAt(cell + 1).findViewById(id(gallery, "btnCheck")).performClick();
        }
        gallery.findViewById(id(gallery, "ps_complete_select")).performClick();
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** A JPEG photo saved by the phone; a new file in the gallery. */
    private static void picture(File file, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid color is painted before the JPEG is written at quality 90.
        bitmap.eraseColor(0xff3366aa);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // A file written again, as shoot does with the camera's inserted file, is not added twice,
        // so ids stay tied to list positions.
        if (!PhoneMedia.files.contains(file)) {
            PhoneMedia.files.add(file);
        }
    }
}
