/*
 * Robolectric tests that start the game activity, which registers the bridge, then send it
 * messages as the native game would. Results are checked through the log tags and toasts the
 * bridge writes, and through the current access token. Each test first clears the token and the
 * startup logs, so it sees only its own calls.
 */
package com.obdenex.fbndk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.easyndk.classes.AndroidNDKHelper;
import com.facebook.AccessToken;
import com.melteza.android.oceanking.BanCaSieuThi_2dx;
import com.melteza.android.oceanking.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/**
 * Calls from the native game to the Facebook bridge, with the game started as its launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public class FBNDKManagerTest {
    private BanCaSieuThi_2dx activity;

    @Before
    public void startGame() throws Exception {
        // The token is cleared before startup so every test begins logged out unless it sets a
        // token itself.
        AccessToken.setCurrentAccessToken(null);
        activity = Robolectric.buildActivity(BanCaSieuThi_2dx.class).setup().get();
        // Startup logs are cleared so logged only matches lines from this test.
        ShadowLog.clear();
    }

    /** A message from the native game to the bridge that the activity registered. */
    private static void fromNative(String method, JSONObject prms) {
        // The message is dispatched by method name to the bridge that the activity registered.
        AndroidNDKHelper.ReceiveCppMessage(method, prms);
    }

    private static JSONObject call(String callback) throws Exception {
        // to_be_called names the native callback; replies show in the AndroidNDKHelper log as that
        // name followed by the JSON sent back.
        return new JSONObject().put("to_be_called", callback);
    }

    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // A substring match, so a message need only appear inside a log line.
            if (item.msg.contains(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void shareLinkWithPublishPermissionReachesTheShareDialog() throws Exception {
        // With publish_actions the request goes straight to the share dialog, which logs the link
        // name.
        AccessToken.setCurrentAccessToken(new AccessToken("token", Arrays.asList("public_profile", "publish_actions")));
        fromNative("shareLinkDialog", call("onShared").put("name", "Big catch").put("url", "http://example.com/catch"));

        assertTrue(logged("ShareDialog", "Big catch"));
        // Facebook's stand-in cancels every share: the game's bridge replies that it failed
        assertTrue(logged("AndroidNDKHelper", "onShared {\"successful\":\"false\"}"));
        assertEquals("Share Fail", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareLinkWithoutPublishPermissionAsksForAPublishLogin() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("token", Arrays.asList("public_profile")));
        // Without publish_actions, no share dialog opens; the bridge asks for a publish login,
        // which ends in the cancel callback here.
        fromNative("shareLinkDialog", call("onShared").put("name", "Big catch"));

        assertFalse(logged("ShareDialog", "Big catch"));
        assertTrue(logged("datnd", "loginShareFacebook"));
        assertTrue(logged("datnd", "fb cancel"));
    }

    @Test
    public void logoutLogsOutAndEchoesTheRequest() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("token", Arrays.asList("public_profile")));
        assertTrue(FBNDKManager.isLogin());
        fromNative("logout", call("onLogout"));
        // Logout must clear the current token, and the reply must echo the request unchanged.
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(FBNDKManager.isLogin());
        assertTrue(logged("AndroidNDKHelper", "onLogout {\"to_be_called\":\"onLogout\"}"));
    }

    @Test
    public void loginWhileLoggedOutAsksFacebooksLogin() throws Exception {
        // With no token, login must reach Facebook's login, which here ends in the cancel
        // callback.
        fromNative("login", call("onLogin"));
        assertTrue(logged("datnd", "fb cancel"));
    }

    @Test
    public void imageDirectoryIsInTheAppsFolder() throws Exception {
        JSONObject request = call("onDir");
        // The bridge writes the path into the same request object it was given, so the test reads
        // it back from request.
        fromNative("getImgDirToCapture", request);
        File file = new File(request.getString("path"));
        assertEquals(activity.getString(R.string.app_name), file.getParentFile().getName());
        assertTrue(file.getParentFile().isDirectory());
        // The file name must be a yyyy-MM-dd_HH-mm-ss timestamp with a .png extension, and no
        // error_code is added on success.
        assertTrue(file.getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.png"));
        assertFalse(request.has("error_code"));
        assertTrue(logged("AndroidNDKHelper", "onDir"));
    }
}
