/*
 * Drives the personal-centre screens end to end under Robolectric, against a local HTTP server
 * that setUp starts for each test and points the app's API client at, and that tearDown stops.
 * Tests build activities directly and click list rows through clickRow. They then read the intent
 * each click started and build the next activity from it, so each screen hands the flow to the
 * next as a tap would. Server replies arrive on the app's own threads, so tests wait through
 * waitUntil, which advances the main looper while polling. Results are read back from the latest
 * toast, or from the latest alert dialog through message().
 */
package com.jalleno.cattleprinter.account;

import static com.jalleno.cattleprinter.account.AccountTestSupport.clickRow;
import static com.jalleno.cattleprinter.account.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.util.ApiServiceFactory;
import app.util.SharedPreferencesHelper;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.personal_center.AccountCancelActivity;
import com.jalleno.cattleprinter.ui.personal_center.AccountSecurityActivity;
import com.jalleno.cattleprinter.ui.personal_center.AccountSettingActivity;
import com.jalleno.cattleprinter.ui.personal_center.LoginActivity;
import com.jalleno.cattleprinter.ui.personal_center.PersonalCenterActivity;
import com.jalleno.cattleprinter.ui.personal_center.PrivacyPolicyActivity;
import com.jalleno.cattleprinter.ui.personal_center.QuestionActivity;
import com.jalleno.cattleprinter.ui.personal_center.QuestionAnswerActivity;
import com.jalleno.cattleprinter.ui.personal_center.QuestionTypeActivity;
import com.jalleno.cattleprinter.ui.personal_center.ServiceAndHelpActivity;
import com.jalleno.cattleprinter.ui.personal_center.ServiceAndSupportActivity;
import com.jalleno.cattleprinter.ui.personal_center.UserAgreementActivity;
import com.jalleno.cattleprinter.ui.personal_center.VideoIntroductionActivity;

import java.io.InputStream;
import java.time.Duration;

import locale.AppBootstrap;
import locale.LocaleContextWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import popup.AgreementDialog;
import standin.server.StandInServer;

/** Issue 11: sign-in, account, language, service, help and agreements against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

    /**
     * Eleven-digit number used as the account. Once logged in, the centre shows its last four
     * digits, and the tip keeps the first three and last four with four stars between them.
     */
    private static final String PHONE = "13812345678";

    /**
     * A new instance per test from setUp; tests ask it for the code it issued to a phone and
     * whether an account exists.
     */
    private StandInServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * A new server for each test, so codes and accounts one test creates are held by a server the
     * next test no longer uses.
     */
    @Before
    public void setUp() throws Exception {
        server = AccountTestSupport.startServer();
    }

    /**
     * Clearing the URL properties and the cached API service makes the next test build its service
     * against its own server, not this stopped one.
     */
    @After
    public void tearDown() {
        AccountTestSupport.stopServer(server);
    }

    @Test
    public void signInChecksItsInputsThenLogsIn() throws Exception {
        // A fresh centre shows the logged-out label; row 4 then opens login for a result, which
        // the test hands back to the centre later.
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertEquals(app.getString(R.string.click_login), center.loginText.getText().toString());
        clickRow(center.findViewById(R.id.listView), 4);
        ShadowActivity.IntentForResult toLogin = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        TextView getCode = login.getCodeView;
        View loginButton = login.findViewById(R.id.btn_login);
        // Ten digits keep get-code disabled and eleven enable it; a five-digit code keeps the
        // login button disabled.
        login.phoneNumberInput.setText("1381234567");
        assertFalse(getCode.isEnabled());
        login.phoneNumberInput.setText(PHONE);
        assertTrue(getCode.isEnabled());
        login.verifyCodeInput.setText("12345");
        assertFalse(loginButton.isEnabled());

        // The code request runs off the main thread; the success toast marks its reply, after
        // which the server holds the code it issued for the phone.
        getCode.performClick();
        waitUntil("the code is sent", () -> app.getString(R.string.captcha_send_success).equals(ShadowToast.getTextOfLatestToast()));
        String code = server.captchaFor(PHONE);
        assertNotNull(code);
        // Counting down: an 11-digit phone does not enable get-code again until the end.
        login.phoneNumberInput.setText(PHONE);
        assertFalse(getCode.isEnabled());
        // Moving the looper's clock on by 61 s runs out the countdown; get-code is enabled again
        // and shows the retrieve label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());
        assertEquals(app.getString(R.string.captcha_retrieve), getCode.getText().toString());

        login.verifyCodeInput.setText(code);
        assertTrue(loginButton.isEnabled());
        // The agreement box is unticked: the agreement dialog comes first; leaving it logs nobody in.
        loginButton.performClick();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement instanceof AgreementDialog);
        // Exit closes the dialog and leaves the box unticked; a second login click shows the
        // dialog again, and Enter ticks the box and goes on to log in.
        agreement.findViewById(R.id.btn_exit).performClick();
        assertFalse(agreement.isShowing());
        assertFalse(login.privacyCheckBox.isChecked());
        loginButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
        assertTrue(login.privacyCheckBox.isChecked());

        // Finishing marks success: the server then knows the phone, the number is saved under
        // sp_phone_number, and the result code is RESULT_OK.
        waitUntil("logged in", login::isFinishing);
        assertTrue(server.isKnown(PHONE));
        assertEquals(PHONE, SharedPreferencesHelper.getValue(app, "sp_phone_number", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Robolectric does not pass a result back by itself, so the test hands the login's result
        // to the centre. The name label then uses the last four digits and the tip uses the masked
        // number.
        shadowOf(center).receiveResult(toLogin.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        assertEquals(app.getString(R.string.user_name, "5678"), center.loginText.getText().toString());
        assertEquals("138****5678", center.loginTipText.getText().toString());
        // A logged-in header is disabled, so tapping it no longer opens login.
        assertFalse(center.loginLayout.isEnabled());
    }

    @Test
    public void eachServerErrorShowsItsMessage() throws Exception {
        // Four failed logins on one screen, one for each error message; none of them finishes the
        // screen or creates the account.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.privacyCheckBox.setChecked(true);
        login.phoneNumberInput.setText(PHONE);
        // A zero lifetime makes each issued code expire at once, so sending the real code later
        // gets the expired message.
        server.setCaptchaLifetimeMillis(0);
        login.getCodeView.performClick();
        waitUntil("the code is sent", () -> app.getString(R.string.captcha_send_success).equals(ShadowToast.getTextOfLatestToast()));
        String code = server.captchaFor(PHONE);

        // Any six digits other than the issued code give the general failure; if the issued code
        // is all zeros, 000001 is sent so the guess cannot match.
        logIn(login, PHONE, code.equals("000000") ? "000001" : "000000", R.string.login_fail);
        logIn(login, PHONE, code, R.string.captcha_expired);
        // A letter in the phone or in the code gives the matching format message.
        logIn(login, "1381234567x", "123456", R.string.phone_number_format_error);
        logIn(login, PHONE, "12345x", R.string.captcha_format_error);
        assertFalse(login.isFinishing());
        assertFalse(server.isKnown(PHONE));
    }

    /**
     * Fills both fields, clicks login, waits for an alert whose message is the expected one, then
     * dismisses it so the next call cannot match a dialog left over from this one.
     */
    private void logIn(LoginActivity login, String phone, String code, int expectedMessage) throws Exception {
        login.phoneNumberInput.setText(phone);
        login.verifyCodeInput.setText(code);
        login.findViewById(R.id.btn_login).performClick();
        String expected = app.getString(expectedMessage);
        waitUntil(expected, () -> expected.equals(message()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    @Test
    public void queryOfAnUnknownPhoneSignsOut() throws Exception {
        // The phone is stored locally but unknown to the server, so opening the centre queries it
        // and signs out. Reading back with "x" as the default shows the key was set to empty, not
        // removed.
        SharedPreferencesHelper.putValue(app, "sp_phone_number", PHONE);
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        waitUntil("the relogin notice", () -> app.getString(R.string.relogin_tip).equals(message()));
        assertEquals("", SharedPreferencesHelper.getValue(app, "sp_phone_number", "x"));
        assertEquals(app.getString(R.string.click_login), center.loginText.getText().toString());
        assertTrue(center.loginLayout.isEnabled());
        // The notice's positive button opens login for a result; idle runs the click's posted work
        // before the started intent is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(center).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void accountSettingsSignOutAndDeleteAccount() throws Exception {
        // The account is created directly through the API client with synchronous execute calls,
        // so the screens start from an account the server knows.
        ApiServiceFactory.getService().sendCaptcha(PHONE).execute();
        ApiServiceFactory.getService().loginByPhone(PHONE, server.captchaFor(PHONE)).execute();
        assertTrue(server.isKnown(PHONE));
        SharedPreferencesHelper.putValue(app, "sp_phone_number", PHONE);
        ActivityController<PersonalCenterActivity> centerController = Robolectric.buildActivity(PersonalCenterActivity.class).setup();
        PersonalCenterActivity center = centerController.get();

        // With a phone stored, row 4 opens account settings with the number as the phoneNumber
        // extra, not login.
        clickRow(center.findViewById(R.id.listView), 4);
        Intent toSettings = shadowOf(center).getNextStartedActivity();
        assertEquals(PHONE, toSettings.getStringExtra("phoneNumber"));
        AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class, toSettings).setup().get();

        settings.findViewById(R.id.btn_exit_login).performClick();
        assertEquals("", SharedPreferencesHelper.getValue(app, "sp_phone_number", "x"));
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(PersonalCenterActivity.class.getName(), back.getComponent().getClassName());
        // newIntent hands the settings screen's return intent to the existing centre, which then
        // shows the logged-out label again.
        centerController.newIntent(back);
        assertEquals(app.getString(R.string.click_login), center.loginText.getText().toString());

        // The settings screen is reused after sign-out: its row 0 opens account security, whose
        // row 0 opens account cancel with the phone passed on.
        clickRow(settings.findViewById(R.id.listView), 0);
        AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        clickRow(security.findViewById(R.id.listView), 0);
        Intent toCancel = shadowOf(security).getNextStartedActivity();
        assertEquals(PHONE, toCancel.getStringExtra("phoneNumber"));
        AccountCancelActivity cancel = Robolectric.buildActivity(AccountCancelActivity.class, toCancel).setup().get();

        // Deleting removes the account on the server and returns to the centre; a second delete
        // then gets the not-exist message in an alert.
        cancel.findViewById(R.id.btn_account_cancel).performClick();
        waitUntil("the account is deleted", () -> app.getString(R.string.account_cancel_successful).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.isKnown(PHONE));
        assertEquals(PersonalCenterActivity.class.getName(), shadowOf(cancel).getNextStartedActivity().getComponent().getClassName());
        cancel.findViewById(R.id.btn_account_cancel).performClick();
        waitUntil("a second delete finds no account", () -> app.getString(R.string.account_not_exist).equals(message()));
    }

    @Test
    public void languageSwitchRelabelsAndPicksTheAgreementPages() throws Exception {
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        ListView list = center.findViewById(R.id.listView);
        // For each language, row 1 opens a chooser where item 0 is Chinese and item 1 English. The
        // saved language, title, row names and login label must then equal strings read through a
        // context wrapped for that tag.
        for (String tag : new String[]{"zh", "en"}) {
            clickRow(list, 1);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem("zh".equals(tag) ? 0 : 1);
            shadowOf(Looper.getMainLooper()).idle();
            Context localized = LocaleContextWrapper.wrap(app, tag);
            assertEquals(tag, AppBootstrap.getInstance(app).getLanguage());
            assertEquals(localized.getString(R.string.personal_center), center.titleView.getText().toString());
            assertEquals(localized.getResources().getStringArray(R.array.personal_center_names)[2], center.itemNames[2].toString());
            assertEquals(localized.getString(R.string.click_login), center.loginText.getText().toString());

            // The agreement pages load an asset chosen by language, the plain name for zh and an
            // _english suffix for en. read() >= 0 shows the asset exists and holds at least one
            // byte.
            String suffix = "zh".equals(tag) ? ".html" : "_english.html";
            PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
            assertEquals("file:///android_asset/privacy_policy" + suffix, shadowOf(privacy.webView).getLastLoadedUrl());
            UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
            assertEquals("file:///android_asset/user_agreement" + suffix, shadowOf(agreement.webView).getLastLoadedUrl());
            assertTrue(app.getAssets().open("user_agreement" + suffix).read() >= 0);
        }
        // The loop ends on en, so the centre's title no longer equals the Chinese one.
        assertNotEquals(LocaleContextWrapper.wrap(app, "zh").getString(R.string.personal_center), center.titleView.getText().toString());
    }

    @Test
    public void serviceAndSupportRowsAndAgreementLinks() throws Exception {
        ServiceAndSupportActivity support = Robolectric.buildActivity(ServiceAndSupportActivity.class).setup().get();
        // The first info value must read 1.0.0.
        assertEquals("1.0.0", support.infoValues[0]);
        ListView list = support.findViewById(R.id.listView);
        String[] targets = {"https://vendor.example", "https://vendor.example/pages/contact", "tel:15550100000"};
        // Rows 1 to 3 map to targets[row - 1]: rows 1 and 2 open a page with ACTION_VIEW, and row
        // 3 dials with ACTION_DIAL.
        for (int row = 1; row <= 3; row++) {
            clickRow(list, row);
            Intent started = shadowOf(support).getNextStartedActivity();
            assertEquals(row == 3 ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, started.getAction());
            assertEquals(targets[row - 1], started.getDataString());
        }
        TextView links = support.findViewById(R.id.privacyTextView);
        Spanned text = (Spanned) links.getText();
        // The terms text holds two clickable spans. The one starting where the user-agreement
        // string starts must open the agreement page and the other the privacy page, so the order
        // of the spans does not matter.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        Class<?>[] pages = {UserAgreementActivity.class, PrivacyPolicyActivity.class};
        for (ClickableSpan span : spans) {
            span.onClick(links);
            int which = text.getSpanStart(span) == text.toString().indexOf(app.getString(R.string.user_agreement)) ? 0 : 1;
            assertEquals(pages[which].getName(), shadowOf(support).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void serviceAndHelpVideosFaqAndHotline() throws Exception {
        ServiceAndHelpActivity help = Robolectric.buildActivity(ServiceAndHelpActivity.class).setup().get();
        ListView list = help.findViewById(R.id.listView);
        // Row 0 opens the videos, where row 1 opens a web page; help's row 2 dials the hotline.
        clickRow(list, 0);
        VideoIntroductionActivity videos = Robolectric.buildActivity(VideoIntroductionActivity.class,
                shadowOf(help).getNextStartedActivity()).setup().get();
        clickRow(videos.findViewById(R.id.listView), 1);
        assertEquals("https://vendor.example", shadowOf(videos).getNextStartedActivity().getDataString());
        clickRow(list, 2);
        assertEquals("tel:15550100000", shadowOf(help).getNextStartedActivity().getDataString());

        // Row 1 leads through the question types; type row 1 lists 11 questions under a title
        // built from that type's name.
        clickRow(list, 1);
        QuestionTypeActivity types = Robolectric.buildActivity(QuestionTypeActivity.class,
                shadowOf(help).getNextStartedActivity()).setup().get();
        clickRow(types.findViewById(R.id.listView), 1);
        QuestionActivity questions = Robolectric.buildActivity(QuestionActivity.class,
                shadowOf(types).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.question_type, "LPP2170"),
                ((TextView) questions.findViewById(R.id.tv_title)).getText().toString());
        ListView questionList = questions.findViewById(R.id.listView);
        assertEquals(11, questionList.getAdapter().getCount());
        // Row 6 opens question 6. Its page fills the answers at tv_answer0 and tv_answer2, leaves
        // ll_answer2 visible and hides ll_answer3.
        clickRow(questionList, 6);
        QuestionAnswerActivity answer = Robolectric.buildActivity(QuestionAnswerActivity.class,
                shadowOf(questions).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.question6), text(answer, R.id.tv_question));
        assertEquals(app.getString(R.string.question6_answer1), text(answer, R.id.tv_answer0));
        assertEquals(app.getString(R.string.question6_answer3_x1200), text(answer, R.id.tv_answer2));
        assertEquals(View.GONE, answer.findViewById(R.id.ll_answer3).getVisibility());
        assertEquals(View.VISIBLE, answer.findViewById(R.id.ll_answer2).getVisibility());

        // Row 3 shows the QR code dialog, an AgreementDialog; its negative button closes it.
        clickRow(list, 3);
        Dialog qrCode = ShadowDialog.getLatestDialog();
        assertTrue(qrCode instanceof AgreementDialog && qrCode.isShowing());
        qrCode.findViewById(R.id.negativeButton).performClick();
        assertFalse(qrCode.isShowing());
        // Save: the QR code goes into the gallery as a JPEG in DCIM.
        Robolectric.buildContentProvider(AccountTestSupport.MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
        // With the provider registered under MediaStore's authority, the app's insert and image
        // write go to SQLite rows and cache files, so the saved image can be read back.
        clickRow(list, 3);
        qrCode = ShadowDialog.getLatestDialog();
        qrCode.findViewById(R.id.positiveButton).performClick();
        assertFalse(qrCode.isShowing());
        assertEquals(app.getString(R.string.image_save_successful), ShadowToast.getTextOfLatestToast());
        ContentResolver resolver = app.getContentResolver();
        // The query must return exactly one row: an IMG_ name with eight digits, an underscore,
        // six digits and .jpg, the JPEG mime type, and DCIM as its relative path.
        try (Cursor saved = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, saved.getCount());
            saved.moveToFirst();
            assertTrue(saved.getString(saved.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)).matches("IMG_\\d{8}_\\d{6}\\.jpg"));
            assertEquals("image/jpeg", saved.getString(saved.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)));
            assertEquals(Environment.DIRECTORY_DCIM, saved.getString(saved.getColumnIndexOrThrow(MediaStore.Images.Media.RELATIVE_PATH)));
            Uri image = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getLong(saved.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
            // Decoding the stored file shows real image data was written; it must be 240 pixels
            // wide.
            try (InputStream in = resolver.openInputStream(image)) {
                assertEquals(240, BitmapFactory.decodeStream(in).getWidth());
            }
        }
    }

    /**
     * Returns the text of a TextView in the given activity as a String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the message of the latest alert dialog, or "" when none is showing, so a wait keeps
     * polling until the expected dialog appears rather than matching one already dismissed.
     */
    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }
}
