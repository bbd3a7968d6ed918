/*
 * Robolectric tests that drive the account pages, feedback, log upload and the download service
 * against the replacement server held in the inherited server field. Small helpers act on views
 * and dialogs. post talks to the server directly as another device would, so createAccount and
 * serverUser can set up and read server state without going through the app. signUp instead
 * registers through the app's own pages and leaves it signed in. Each test then compares what the
 * pages and BaseAppContext show with what serverUser reports. Asynchronous work is awaited with
 * waitFor, with settle or by stepping the paused main looper.
 */
package com.norvivel.eq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvivel.core.AppPaths;
import com.norvivel.core.BaseAppContext;
import com.norvivel.eq.bean.SimpleBackPage;
import com.norvivel.eq.service.DownloadService;
import com.norvivel.eq.service.LogUploadService;
import com.norvivel.eq.ui.FindUserActivity;
import com.norvivel.eq.ui.LoginActivity;
import com.norvivel.eq.ui.MainActivity;
import com.norvivel.eq.ui.PageNavigator;
import com.norvivel.eq.ui.RegisterActivity;
import com.norvivel.eq.ui.SimpleBackActivity;
import com.norvivel.eq.ui.fragment.FeedBackFragment;
import com.norvivel.eqpro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Account pages (register, login, find password, my info, drawer avatar), feedback, log upload, download. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTestCase {

    /**
     * The one account every test uses. PWD has seven characters, so it passes the six-character
     * minimum that the password dialog enforces.
     */
    private static final String PHONE = "13800001111";
    private static final String PWD = "secret1";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /**
     * Returns null when the field carries no error, so callers can assert either a message or
     * null.
     */
    private static String error(Activity page, int id) {
        CharSequence error = ((TextView) page.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks item which of the latest dialog's list, passing which as both position and id. settle
     * then runs the click's effects before the caller asserts. In the gender list, item 0 stores
     * sex "1" and item 1 stores "2", as the my-info tests check.
     */
    private static void pick(int which) {
        dialog().getListView().performItemClick(null, which, which);
        settle();
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Posts a form straight to the replacement server (as another device would). */
    private JSONObject post(String path, String form, String cookie) throws IOException {
        // The paths passed in carry no leading slash, so server.url() is expected to end with one.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        // Setting output turns the request into a POST. The form is written as given and not
        // encoded here, so callers encode values themselves, as with "a%40b.example".
        c.setDoOutput(true);
        if (cookie != null)
            c.setRequestProperty("Cookie", cookie);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JSONObject answer = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // Only the name=value part of Set-Cookie is kept. For example "EQSID=x; Path=/"
            // becomes "EQSID=x", which a later call can pass back as its cookie argument.
            String session = c.getHeaderField("Set-Cookie");
            if (session != null)
                answer.put("cookie", session.split(";")[0]);
            return answer;
        }
    }

    /** What the server holds for the account, as its login answer gives it; null when the password is refused. */
    private JSONObject serverUser(String phone, String pwd) throws IOException {
        return post("user/login.action", "username=" + phone + "&pwd=" + pwd, null).getJSONObject("member");
    }

    /** An account registered on another device: this app holds no session for it. */
    private void createAccount() throws IOException {
        // The code must be sent before registering, because register.action checks it against the
        // one server.sentCode reads back.
        post("user/sendCode.action", "phone=" + PHONE + "&type=1", null);
        post("user/register.action", "account=" + PHONE + "&pwd=" + PWD + "&code=" + server.sentCode(PHONE), null);
    }

    private static LoginActivity openLogin() {
        // A bare Activity is the page that calls PageNavigator.openLogin, and follow returns the
        // LoginActivity it started.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openLogin(from);
        return follow(from, LoginActivity.class);
    }

    /** Register page from the login page, as a new user reaches it. */
    private static RegisterActivity openRegister() {
        LoginActivity login = openLogin();
        tap(login, R.id.tv_register);
        return follow(login, RegisterActivity.class);
    }

    /** Asks for the SMS code on a page with et_username / btn_get_vcode and types it in. */
    private void requestCode(Activity page, String phone) {
        type(page, R.id.et_username, phone);
        tap(page, R.id.btn_get_vcode);
        // The code request goes out asynchronously, so the code is read only after the server has
        // recorded one for this phone.
        waitFor(() -> server.sentCode(phone) != null);
        type(page, R.id.et_validCode, server.sentCode(phone));
    }

    /** Registers through the register page; the app is then signed in. */
    private void signUp() {
        RegisterActivity page = openRegister();
        requestCode(page, PHONE);
        type(page, R.id.et_password, PWD);
        tap(page, R.id.btn_register);
        // Registration finishes the page once the request succeeds. The register test shows that
        // the login user is already set by then.
        waitFor(page::isFinishing);
    }

    private static MainActivity openMain() {
        MainActivity main = launch(MainActivity.class, null);
        settle();
        return main;
    }

    private static SimpleBackActivity openPage(SimpleBackPage page) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.startSimpleBackPage(from, page);
        SimpleBackActivity opened = follow(from, SimpleBackActivity.class);
        settle();
        return opened;
    }

    @Test
    public void registerWithTheSmsCodeSignsInAndTheDrawerAvatarOpensMyInfo() {
        MainActivity main = openMain();
        tap(main, R.id.iv_avatar);
        LoginActivity login = follow(main, LoginActivity.class);
        tap(login, R.id.tv_register);
        RegisterActivity page = follow(login, RegisterActivity.class);

        type(page, R.id.et_username, PHONE);
        tap(page, R.id.btn_get_vcode);
        waitFor(() -> server.sentCode(PHONE) != null);
        Button getCode = (Button) page.findViewById(R.id.btn_get_vcode);
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString(), getCode.getText().toString().startsWith("Again in "));
        // Advances the paused main looper's clock by 61 seconds so the button's countdown runs out
        // and the original label returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());
        assertEquals(page.getString(R.string.get_valid_code), getCode.getText().toString());

        type(page, R.id.et_validCode, server.sentCode(PHONE));
        type(page, R.id.et_password, PWD);
        tap(page, R.id.btn_register);
        waitFor(page::isFinishing);
        assertEquals(PHONE, BaseAppContext.getInstance().getLoginUser().getUsername());
        // Besides storing the user, sign-up must broadcast ACTION_USER_CHANGE.
        assertTrue(shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(i -> PageNavigator.ACTION_USER_CHANGE.equals(i.getAction())));
        // the login page under it closes once it shows again, signed in
        assertTrue(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());

        tap(main, R.id.iv_avatar);
        Intent next = shadowOf(main).getNextStartedActivity();
        // The default of 0 makes a missing page extra fail the check unless MY_INFO's value
        // happens to be 0.
        assertEquals(SimpleBackPage.MY_INFO.getValue(), next.getIntExtra(SimpleBackActivity.BUNDLE_KEY_PAGE, 0));
    }

    @Test
    public void qqWeChatAndSinaButtonsLogInAsThatCatalogAndAgainToTheSameAccount() {
        // The first two buttons' packages are registered as installed with the package manager.
        for (String installed : new String[]{"com.tencent.mobileqq", "com.tencent.mm"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = installed;
            shadowOf(app().getPackageManager()).installPackage(info);
        }
        // a device has its ANDROID_ID; Robolectric's has none
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c61e0b47d15");
        MainActivity main = openMain();
        int[] buttons = {R.id.ll_qq_login, R.id.ll_wx_login, R.id.ll_sina_login};
        String[] catalogs = {"qq", "wechat", "sina"};
        for (int i = 0; i < buttons.length; i++) {
            Long first = null;
            // Each button logs in twice from a signed-out state with the same ANDROID_ID. The
            // second round must return the id from the first, so the same device and catalog reach
            // the same account.
            for (int time = 0; time < 2; time++) {
                BaseAppContext.getInstance().clearLoginInfo();
                tap(main, R.id.iv_avatar);
                LoginActivity login = follow(main, LoginActivity.class);
                tap(login, buttons[i]);
                waitFor(login::isFinishing);
                assertEquals(catalogs[i] + " user", BaseAppContext.getInstance().getLoginUser().getNickname());
                Long id = BaseAppContext.getInstance().getLoginUser().getId();
                // In the first round first is null, so id is compared with itself. The second
                // round compares it with the first round's id.
                assertEquals(first == null ? id : first, id);
                first = id;
                // the drawer's avatar now opens the user's own page
                tap(main, R.id.iv_avatar);
                assertEquals(SimpleBackPage.MY_INFO.getValue(),
                        shadowOf(main).getNextStartedActivity().getIntExtra(SimpleBackActivity.BUNDLE_KEY_PAGE, 0));
            }
        }
    }

    @Test
    public void registerWithAWrongCodeShowsTheServersReason() {
        RegisterActivity page = openRegister();
        type(page, R.id.et_password, PWD);
        tap(page, R.id.btn_register);
        // An empty phone is caught on the page before any request, so the error sits on the
        // username field and no code is sent.
        assertEquals(page.getString(R.string.hint_phone), error(page, R.id.et_username));
        requestCode(page, PHONE);
        // the server's codes have six digits from 100000
        type(page, R.id.et_validCode, "000000");
        tap(page, R.id.btn_register);
        waitFor(() -> "Wrong verification code".equals(toastText()));
        assertFalse(BaseAppContext.getInstance().isLogin());
    }

    @Test
    public void loginKeepsTheSessionAndSavesTheUser() throws Exception {
        createAccount();
        LoginActivity login = openLogin();
        type(login, R.id.et_username, PHONE);
        type(login, R.id.et_password, PWD);
        tap(login, R.id.btn_login);
        waitFor(login::isFinishing);
        // The login page returns RESULT_OK to its caller when it finishes after a successful
        // sign-in.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(PHONE, BaseAppContext.getInstance().getLoginUser().getUsername());
        // The server's session cookie is stored as the "cookie" property, and later requests reuse
        // it.
        assertTrue(BaseAppContext.getInstance().getProperty("cookie").contains("EQSID="));

        // the session the app keeps is the one the server knows: a change made with it lands there
        SimpleBackActivity info = openPage(SimpleBackPage.MY_INFO);
        tap(info, R.id.rl_gender);
        // Item 1 of the gender list stores sex "2". The app's user and the server's copy must both
        // change, which proves the stored cookie is a live session.
        pick(1);
        waitFor(() -> "2".equals(BaseAppContext.getInstance().getLoginUser().getSex()));
        // serverUser logs in with a fresh session of its own, so this reads what the server
        // stored, not what the app cached.
        assertEquals("2", serverUser(PHONE, PWD).getString("sex"));
    }

    @Test
    public void loginWithAnEmptyFieldOrAWrongPasswordShowsItsMessage() throws Exception {
        createAccount();
        LoginActivity login = openLogin();
        tap(login, R.id.btn_login);
        // Fields are checked in order and each tap stops at the first empty one. The username
        // message shows before the password is checked.
        assertEquals("请输入手机号/用户名/邮箱", error(login, R.id.et_username));
        type(login, R.id.et_username, PHONE);
        tap(login, R.id.btn_login);
        assertEquals("请输入密码", error(login, R.id.et_password));

        type(login, R.id.et_password, "wrong1");
        tap(login, R.id.btn_login);
        waitFor(() -> "Wrong username or password".equals(toastText()));
        // A refused login keeps the page open and leaves no user signed in.
        assertFalse(login.isFinishing());
        assertFalse(BaseAppContext.getInstance().isLogin());
    }

    @Test
    public void findPasswordResetsItWithTheSmsCode() throws Exception {
        createAccount();
        LoginActivity login = openLogin();
        tap(login, R.id.tv_findPwd);
        FindUserActivity page = follow(login, FindUserActivity.class);
        tap(page, R.id.btn_uptUserPwd);
        // This page reports an empty phone with a toast, not with a field error as the register
        // and login pages do.
        assertEquals("请输入手机号", toastText());

        requestCode(page, PHONE);
        // The get-code button stays disabled right after a code is requested.
        assertFalse(page.findViewById(R.id.btn_get_vcode).isEnabled());
        type(page, R.id.et_password, "newpass2");
        tap(page, R.id.btn_uptUserPwd);
        waitFor(page::isFinishing);
        assertEquals("密码更新成功", toastText());
        // The old password is refused after the reset, and serverUser gives null for it.
        assertNull(serverUser(PHONE, PWD));
        assertEquals(PHONE, serverUser(PHONE, "newpass2").getString("username"));
    }

    @Test
    public void myInfoShowsTheServersCopyOfTheUser() throws Exception {
        signUp();
        // another device changes the account
        String cookie = post("user/login.action", "username=" + PHONE + "&pwd=" + PWD, null).getString("cookie");
        post("user/update.action", "sex=2&email=a%40b.example", cookie);

        MainActivity main = openMain();
        tap(main, R.id.iv_avatar);
        SimpleBackActivity info = follow(main, SimpleBackActivity.class);
        // My info fetches the server's copy, while the user saved locally at sign-up has no email.
        // So the page is awaited until the email appears.
        waitFor(() -> "a@b.example".equals(((TextView) info.findViewById(R.id.tv_email)).getText().toString()));
        assertEquals("女", ((TextView) info.findViewById(R.id.tv_gender)).getText().toString());
        assertEquals(PHONE, ((TextView) info.findViewById(R.id.tv_mobile)).getText().toString());
        // With no real name set, the page shows the phone number in that field as well.
        assertEquals(PHONE, ((TextView) info.findViewById(R.id.tv_real_name)).getText().toString());
    }

    @Test
    public void myInfoChangesGenderEmailAndPasswordOnTheServer() throws Exception {
        signUp();
        SimpleBackActivity info = openPage(SimpleBackPage.MY_INFO);

        tap(info, R.id.rl_gender);
        pick(0);
        waitFor(() -> "男".equals(((TextView) info.findViewById(R.id.tv_gender)).getText().toString()));

        tap(info, R.id.rl_email);
        AlertDialog email = dialog();
        EditText emailEdit = email.findViewById(R.id.et_name);
        confirm(email);
        settle();
        // An empty email is rejected in the dialog itself, which stays open without contacting the
        // server.
        assertEquals("请输入邮箱地址", emailEdit.getError().toString());
        assertTrue(email.isShowing());
        emailEdit.setText("me@quake.example");
        confirm(email);
        waitFor(() -> !email.isShowing());
        assertEquals("me@quake.example", ((TextView) info.findViewById(R.id.tv_email)).getText().toString());

        tap(info, R.id.tv_upt_pwd_btn);
        AlertDialog pwd = dialog();
        EditText oldPwd = pwd.findViewById(R.id.et_pass1);
        EditText newPwd = pwd.findViewById(R.id.et_pass2);
        oldPwd.setText(PWD);
        newPwd.setText("short");
        confirm(pwd);
        settle();
        // "short" has five characters, one fewer than the six-character minimum, so the dialog
        // flags the new password field.
        assertEquals("最少长度6位", newPwd.getError().toString());
        newPwd.setText("longer9");
        oldPwd.setText("wrong1");
        confirm(pwd);
        // A wrong old password passes the local check but is refused by the server. Its message is
        // toasted and the dialog stays open for another try.
        waitFor(() -> "Old password is wrong".equals(toastText()));
        assertTrue(pwd.isShowing());
        oldPwd.setText(PWD);
        confirm(pwd);
        waitFor(() -> !pwd.isShowing());

        // The server now holds the new password, sex "1" from item 0 and the email, all made
        // through the app's session.
        assertNull(serverUser(PHONE, PWD));
        JSONObject held = serverUser(PHONE, "longer9");
        assertEquals("1", held.getString("sex"));
        assertEquals("me@quake.example", held.getString("email"));
    }

    @Test
    public void newPictureFromTheGalleryIsCroppedUploadedAndShownInTheDrawer() throws Exception {
        // The avatar flows in this and the camera test run with external storage reported as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signUp();
        MainActivity main = openMain();
        ImageView drawerAvatar = (ImageView) main.findViewById(R.id.iv_avatar);
        tap(main, R.id.iv_avatar);
        SimpleBackActivity info = follow(main, SimpleBackActivity.class);
        settle();
        // no picture yet: the default avatar
        ImageView infoAvatar = (ImageView) info.findViewById(R.id.iv_avatar);
        // The avatar image is set asynchronously, so the test waits until it holds a bitmap.
        waitFor(() -> infoAvatar.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) infoAvatar.getDrawable()).getBitmap();
        Bitmap avatar = BitmapFactory.decodeResource(info.getResources(), R.drawable.default_avatar);
        // The shown bitmap and the resource may differ in size, so only the centre pixels are
        // compared.
        assertEquals(avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        tap(info, R.id.iv_avatar);
        // Item 0 of the avatar menu opens the gallery for a result, and item 1 asks for the
        // camera.
        pick(0);
        ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
        File picture = new File(app().getCacheDir(), "picked.png");
        writePicture(picture, Bitmap.CompressFormat.PNG);
        // The gallery's answer carries the picked file's Uri, which the app passes on to a crop
        // request.
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        settle();

        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(picture), crop.intent.getData());
        // The crop intent names, in its "output" extra, the file the app will read. No crop
        // activity exists here, so the test writes the cropped picture there itself.
        Uri output = crop.intent.getParcelableExtra("output");
        writePicture(new File(output.getPath()), Bitmap.CompressFormat.PNG);
        // The crop result carries no data, so the app must take the picture from the output file
        // it named.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        waitFor(() -> !BaseAppContext.getInstance().getLoginUser().getPortraitUrl().isEmpty());
        String url = BaseAppContext.getInstance().getLoginUser().getPortraitUrl();
        // The stored portrait address points under the server's portrait/ path, and the server
        // reports the same address for the account.
        assertTrue(url, url.startsWith(server.url() + "portrait/"));
        assertEquals(url, serverUser(PHONE, PWD).getString("portraitUrl"));
        settle();
        // The upload dialog must be dismissed once the upload finishes.
        assertFalse("upload dialog still shown", ShadowDialog.getLatestDialog().isShowing());
        // The drawer avatar on the main page must switch to the uploaded red picture without the
        // page being reopened.
        waitFor(() -> isRed(drawerAvatar.getDrawable()));
    }

    private static void writePicture(File file, Bitmap.CompressFormat format) throws IOException {
        // A solid red 300×300 picture. PNG is lossless, so the quality argument of 100 has no
        // effect on it.
        Bitmap red = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(format, 100, out);
        }
    }

    private static boolean isRed(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable))
            return false;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Only the centre pixel is tested, with margins so that scaling or decoding can shift pure
        // red (255, 0, 0) slightly without failing the check.
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    @Test
    public void cameraStartsOnceAfterThePermissionIsGranted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signUp();
        SimpleBackActivity info = openPage(SimpleBackPage.MY_INFO);
        tap(info, R.id.iv_avatar);
        pick(1);
        // Choosing the camera without the permission only records a CAMERA request, and no capture
        // intent is started yet.
        ShadowActivity.PermissionsRequest asked = shadowOf(info).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        assertEquals(0, cameraStarts(info));

        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // The test delivers the answer itself, with the code and permissions recorded from the
        // page's request.
        info.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        // Exactly one capture intent after the grant, which shows the camera starts once, not once
        // per attempt.
        assertEquals(1, cameraStarts(info));
    }

    private static int cameraStarts(Activity page) {
        int count = 0;
        // Drains every started activity and counts only capture intents. Because the queue is
        // emptied, a later call counts only new starts.
        for (Intent next; (next = shadowOf(page).getNextStartedActivity()) != null; )
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction()))
                count++;
        return count;
    }

    @Test
    public void feedbackReachesTheServer() {
        MainActivity main = openMain();
        tap(main, R.id.menu_item_feedback);
        SimpleBackActivity page = follow(main, SimpleBackActivity.class);
        settle();
        // The feedback menu item must open SimpleBackActivity with FeedBackFragment in its
        // container.
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FeedBackFragment);

        tap(page, R.id.btn_send);
        // Sending with empty text is refused on the page with a field error before any request.
        assertEquals(page.getString(R.string.feedback_empty), error(page, R.id.et_feedback));
        type(page, R.id.et_feedback, "The map could show plate boundaries.");
        tap(page, R.id.btn_send);
        waitFor(page::isFinishing);
        assertEquals(1, server.feedbackCount());
        assertEquals(page.getString(R.string.feedback_sent), toastText());
    }

    @Test
    public void startUploadsTheLogFileAndDeletesIt() throws Exception {
        File log = AppPaths.getCacheFile("zb.log");
        log.getParentFile().mkdirs();
        // Writes a log line into the cache file that the start screen is expected to upload.
        Files.write(log.toPath(), "12-01 10:00 list loaded\n".getBytes(StandardCharsets.UTF_8));

        // Robolectric records started services without running them. So the service is built from
        // the recorded intent and its start command is run by hand.
        Robolectric.buildActivity(AppStart.class).setup();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(LogUploadService.class.getName(), started.getComponent().getClassName());
        ServiceController<LogUploadService> service = Robolectric.buildService(LogUploadService.class, started).create().startCommand(0, 1);
        // The service stops itself after the upload. The test waits for that before checking the
        // server's count and that the log file was deleted.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals(1, server.logCount());
        assertFalse(log.exists());
    }

    /**
     * Set by bindDownload so the failing-download test can check that the service stopped itself.
     */
    private DownloadService downloadService;

    /** The system creates the download service for url and hands its binder to the connection. */
    private DownloadService.DownloadBinder bindDownload(String url, String title) {
        Intent bind = new Intent(app(), DownloadService.class)
                .putExtra(DownloadService.EXTRA_DOWNLOAD_URL, url).putExtra(DownloadService.EXTRA_TITLE, title);
        // The service is created from the bind intent itself, and its binder is registered with
        // Robolectric. PageNavigator.downloadFile's bind then connects to this instance, and the
        // test reads its state through the same binder.
        downloadService = Robolectric.buildService(DownloadService.class, bind).create().get();
        DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) downloadService.onBind(bind);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app(), DownloadService.class), binder);
        return binder;
    }

    /** A download the server can't serve ends: no notification stays, the service stops, nothing is offered. */
    @Test
    public void downloadThatFailsEndsWithoutOfferingAFile() throws Exception {
        String url = server.url() + "download/missing.apk";
        DownloadService.DownloadBinder binder = bindDownload(url, "missing.apk");

        PageNavigator.downloadFile(Robolectric.buildActivity(Activity.class).setup().get(), url, "missing.apk");
        shadowOf(Looper.getMainLooper()).idle();
        // The download runs on its own thread with real time passing, so the test polls every 20
        // ms for up to ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!binder.isDownloadFinished() && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertTrue(binder.isDownloadFinished());
        assertFalse(binder.isDownloadSuccess());
        // Lets the messages the download thread posted run. The failure must leave no notification
        // and start no install activity.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app().getSystemService(Application.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertTrue(shadowOf(downloadService).isStoppedBySelf());
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void downloadReportsProgressToTheEndAndOffersTheFile() throws Exception {
        String url = server.url() + "download/app-release.apk";
        DownloadService.DownloadBinder binder = bindDownload(url, "app-release.apk");

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.downloadFile(from, url, "app-release.apk");
        // downloadFile starts the service as well as binding it.
        assertEquals(DownloadService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        // the download runs on its own thread; its messages wait on the main looper
        long end = System.currentTimeMillis() + 10000;
        while (!binder.isDownloadSuccess() && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertTrue(binder.isDownloadSuccess());
        assertEquals(100, binder.getProgress());

        NotificationManager manager = (NotificationManager) app().getSystemService(Application.NOTIFICATION_SERVICE);
        // Runs one main-looper task at a time and stops as soon as the download counts as
        // finished. This catches the completion notification before the later messages remove it.
        while (!binder.isDownloadFinished())
            shadowOf(Looper.getMainLooper()).runOneTask();
        Notification done = shadowOf(manager).getAllNotifications().get(0);
        Intent opens = shadowOf(done.contentIntent).getSavedIntent();
        // The completion notification opens MainActivity with the extra "completed" set to "yes".
        assertEquals("yes", opens.getStringExtra("completed"));
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

        // Running the remaining messages clears the notification and starts the ACTION_VIEW
        // install of the saved file.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        byte[] apk;
        try (InputStream in = getClass().getResourceAsStream("/eqserver/download/app-release.apk")) {
            apk = in.readAllBytes();
        }
        // The saved file must match byte for byte the resource the server serves for this
        // download.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }
}
