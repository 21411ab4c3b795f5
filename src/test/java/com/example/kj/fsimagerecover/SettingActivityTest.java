/*
 * Checks the settings screen: the version header, the rows of its ListView and what each row
 * opens, the CALL_PHONE permission flow behind joinPhone, and sending feedback to the local
 * AppServer. touch clicks a row by position, and Support.started reads the intents the activity
 * started. The WebView screens are launched directly to check which local asset each one loads.
 */
package com.example.kj.fsimagerecover;

import static com.example.kj.fsimagerecover.Support.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.kj.fsimagerecover.public_obj.DeviceIdUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static SettingActivity launch() {
        return Support.launch(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
    }

    /**
     * Clicks a row with a null view, using the position as the id as well; row 0 is not exercised
     * by these tests.
     */
    private static void touch(SettingActivity activity, int position) {
        ListView list = activity.findViewById(R.id.list_setting_id);
        list.performItemClick(null, position, position);
    }

    @Test
    public void headerShowsTheVersionAndBackCloses() {
        SettingActivity activity = launch();
        // The header joins the app name with the version string "1.0".
        assertEquals("万能图片恢复 版本:1.0", ((TextView) activity.findViewById(R.id.version_id)).getText().toString());
        activity.findViewById(R.id.back_btn_id).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void machineCodeDialogCopiesTheDeviceId() {
        SettingActivity activity = launch();
        touch(activity, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The id must be non-empty and must come out the same on a second call, so the dialog and
        // the server both see one stable value.
        String id = DeviceIdUtil.getDeviceId(activity);
        assertFalse(id.isEmpty());
        assertEquals(id, DeviceIdUtil.getDeviceId(activity));
        assertEquals(id, ((TextView) dialog.findViewById(R.id.device_text_id)).getText().toString());
        // The copy button puts the id into the system clipboard as the first item of the primary
        // clip.
        dialog.findViewById(R.id.device_btn_id).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rowsOpenQqFeedbackHelpAndPrivacy() {
        // With checkActivities on, the QQ intent from row 2 cannot resolve and the hint toast is
        // shown.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SettingActivity activity = launch();
        touch(activity, 2);
        assertEquals("请检查是否安装QQ", ShadowToast.getTextOfLatestToast());
        Class<?>[] opened = {FeedbackActivity.class, HelpActivity.class, PrivateActivity.class};
        // Rows 3, 4 and 5 open FeedbackActivity, HelpActivity and PrivateActivity, in that order.
        for (int i = 0; i < 3; i++) {
            touch(activity, i + 3);
            assertEquals(opened[i].getName(), started(activity).getComponent().getClassName());
        }
        PrivateActivity privacy = Support.launch(PrivateActivity.class, new Intent(activity, PrivateActivity.class));
        WebView web = privacy.findViewById(R.id.private_web);
        // The privacy and help screens share the private_web view id and differ only in the asset
        // page they load.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/android_asset/information_mz.html"));
        HelpActivity help = Support.launch(HelpActivity.class, new Intent(activity, HelpActivity.class));
        assertTrue(shadowOf((WebView) help.findViewById(R.id.private_web)).getLastLoadedUrl().endsWith("/android_asset/help.html"));
    }

    @Test
    public void joinPhoneAsksForCallPermissionThenCalls() throws Exception {
        SettingActivity activity = launch();
        // joinPhone asks for CALL_PHONE; the results below are fed back with request code 1.
        activity.joinPhone();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A denied result shows the hint toast instead of starting a call.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请允许拨号权限后再试", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Other intents started earlier are passed over until one with ACTION_CALL appears.
        Intent call = started(activity, Intent.ACTION_CALL);
        assertEquals("tel:000-00000000", call.getDataString());
    }

    @Test
    public void feedbackRefusesEmptyTextAndSendsTheMessageWithTheDeviceId() throws Exception {
        // The server is stopped in finally, so a failed assertion does not leave it running under
        // later tests.
        server.AppServer server = Support.server("1.0", null);
        try {
            FeedbackActivity activity = Support.launch(FeedbackActivity.class, new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
            // Empty text is refused with a toast, and the single entry checked later shows that
            // nothing was posted for it.
            activity.findViewById(R.id.send_btn).performClick();
            assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
            ((TextView) activity.findViewById(R.id.feedback_text)).setText("扫描很慢 & 卡");
            activity.findViewById(R.id.send_btn).performClick();
            // The activity finishes once the send succeeds, which is what the wait watches for.
            Support.waitFor(activity::isFinishing);
            assertEquals("感谢您的反馈!", ShadowToast.getTextOfLatestToast());
            assertEquals(1, server.feedback.size());
            // Each stored entry is an array with the device id at index 0 and the message at index
            // 1.
            assertEquals(DeviceIdUtil.getDeviceId(activity), server.feedback.get(0)[0]);
            assertEquals("扫描很慢 & 卡", server.feedback.get(0)[1]);
        } finally {
            server.stop();
        }
    }
}
