/*
 * Sends requests through MgSdkOkHttp3RequestFactory and checks both ends: the method, header, form
 * and MD5 sign that MockWebServer receives, and the status and bytes handed to the listener. The
 * listener writes status, body and whether it ran on the main looper into mResult, which the tests
 * poll with idleUntil.
 */
package id.co.raltatec.android.sdk.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import id.co.raltatec.android.common.NCryptoUtils;
import id.co.raltatec.android.sdk.SdkTestSupport;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;

import java.net.ServerSocket;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MgSdkOkHttp3RequestFactoryTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * Status code, response bytes, and whether the callback ran on the main thread; all stay null
	 * until the callback runs.
	 */
	private final Object[] mResult = new Object[3];

	private final MgSdkOkHttp3RequestFactory.MOkHttpListener mListener = new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
		@Override
		public void OnOkComplete(int aStatusCode, byte[] aResponse) {
			mResult[0] = aStatusCode;
			mResult[1] = aResponse;
			mResult[2] = Looper.myLooper() == Looper.getMainLooper();
		}
	};

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.reset(SharedPreferencesManager.class, MgSdkOkHttp3RequestFactory.class);
	}

	/**
	 * The sign is the MD5 of the concatenated values, then the timestamp, then the manifest's app
	 * secret.
	 */
	private String signOf(String aValues, String aTimestamp) {
		return NCryptoUtils.Md5(aValues + aTimestamp + ManifestData.getAppSecret(mContext));
	}

	@Test
	public void signedFormPostReachesServerAndAnswersOnMainThread() throws Exception {
		SdkTestSupport.SERVER.enqueue(new MockResponse().setBody("{\"error\":0}"));
		MgSdkOkHttp3RequestFactory.getInstance(mContext).postAppInviteDataRequestPckg("7", "c1", "tok", mListener);

		RecordedRequest request = SdkTestSupport.takeRequest();
		assertEquals("POST", request.getMethod());
		assertEquals("/v1/member/invite/init", request.getPath());
		assertTrue(request.getHeader("MGSDK-Version").startsWith("versionName=2.9.1; versionCode=84; pid=oceanking;"));
		HttpUrl form = HttpUrl.parse("http://x/?" + request.getBody().readUtf8());
		String timestamp = form.queryParameter("timestamp");
		// Order matters because the sign joins values in it: token tok, server 7, char c1 and
		// product oceanking give tok7c1oceanking, with app_id left out.
		assertEquals("[token, server_id, char_id, product_id, app_id, timestamp, sign]", form.queryParameterNames().toString());
		assertEquals("tok", form.queryParameter("token"));
		assertEquals("1001", form.queryParameter("app_id"));
		assertEquals(signOf("tok7c1oceanking", timestamp), form.queryParameter("sign"));

		SdkTestSupport.idleUntil(() -> mResult[0] != null);
		assertEquals(200, mResult[0]);
		assertEquals("{\"error\":0}", new String((byte[]) mResult[1], "UTF-8"));
		assertEquals(true, mResult[2]);

		// The profile page is a URL built locally, not a request; its sign covers site, product id
		// and token, here oceanking, oceanking and tok.
		Uri web = Uri.parse(MgSdkOkHttp3RequestFactory.getInstance(mContext).getUserProfileWebUrl(ManifestData.getPlatform(mContext), "tok"));
		assertTrue(web.toString().startsWith(SdkTestSupport.SERVER.url("/v1/member/profile?").toString()));
		assertEquals(signOf("oceankingoceankingtok", web.getQueryParameter("timestamp")), web.getQueryParameter("sign"));
	}

	@Test
	public void failedConnectionGivesMinusOne() throws Exception {
		// Binding port 0 and closing the socket leaves a local port with nothing listening, so the
		// connection is refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		MgSdkOkHttp3RequestFactory.getInstance(mContext).getImageRequestPckg("http://127.0.0.1:" + port + "/img.png", mListener);

		SdkTestSupport.idleUntil(() -> mResult[0] != null);
		// A failed connection reports -1 to the listener in place of an HTTP status.
		assertEquals(-1, mResult[0]);
	}
}
