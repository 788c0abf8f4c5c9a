/*
 * Builds and sends the SDK's HTTP calls to one API host. Each public method fills an ordered
 * parameter map and passes it through signParams, which adds app_id, timestamp, an optional
 * advert_id and an MD5 sign. The signed map is then sent as a form body, appended as a query
 * string, or returned as a signed URL string for a web view. Every request that is sent goes
 * through okHttp, which attaches a device and version header, picks a timeout profile, enqueues
 * the call and hands the status code and raw body bytes to an MOkHttpListener, normally on the
 * main thread. One shared instance, built from the application context, holds the base
 * OkHttpClient from which the per-call clients are derived.
 */
package id.co.raltatec.android.sdk.core.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.NCryptoUtils;
import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.NNetUtils;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SupportedPlatforms;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The constructor is private, so callers reach the factory only through getInstance. Apart from
 * the context and the base client, the instance keeps no state between requests; all request data
 * lives in locals and in the maps each method builds.
 */
public class MgSdkOkHttp3RequestFactory {
    private final static String KTag = "MgSdkOkHttp3RequestFactory";
    /**
     * Has sixteen placeholders, filled in this order by constructVersionHeader. gverid receives
     * the app's integer version code and tim receives epoch seconds. Values are inserted as they
     * are, with no escaping.
     */
    private final static String KVersionHeaderTemplate = "versionName=%s; versionCode=%d; pid=%s; gver=%s; gverid=%s; loc=%s; did=%s; dmid=%s; dbid=%s; dpid=%s; osv=%s; osvid=%s; uid=%s; svr=%s; tim=%s; advid=%s";
    private final static String KVersionHeaderName = "MGSDK-Version";
    /**
     * Reported both in the version header and through the static getters, so both places stay in
     * step.
     */
    private final static String KVersionName = "2.9.1";
    private final static int KVersionCode = 84;
    /**
     * getheaders puts the whole version header string into this header as well, so both headers
     * carry the same value.
     */
    private final static String KAuthorizationHeaderName = "Authorization";

    private final static String KContentTypeHeader = "Content-Type";
    private final static String KContentTypeValue = "application/x-www-form-urlencoded";

    private final Context mContext;
    /**
     * Created lazily on the first getInstance call and then shared by every caller for the life of
     * the process.
     */
    private static MgSdkOkHttp3RequestFactory mInstance = null;

    // The system property id.co.raltatec.android.sdk.apiHost points the API at another host
    private final static String KHost = System.getProperty("id.co.raltatec.android.sdk.apiHost", "https://api.sdk.example/v1");
    /**
     * Every endpoint URL is concatenated once, at class initialisation. Changing the host property
     * after this class has loaded has no effect on these URLs.
     */
    private final static String KMgAuthenticationUrl = KHost + "/member/auth";
    private final static String KMgTokenAuthenticationUrl = KHost + "/member";
    private final static String KFbAuthenticationUrl = KHost + "/member/facebook";
    private final static String KGpAuthenticationUrl = KHost + "/member/googleplus";
    private final static String KLineAuthenticationUrl = KHost + "/member/lineChanneling";
    private final static String KMgBindFacebookUrl = KHost + "/member/bindFacebook";
    private final static String KRegistrationUrl = KHost + "/member/register";
    private final static String KServerListUrl = KHost + "/game/server/list";
    private final static String KServerSelectionUrl = KHost + "/game/server/login";
    private final static String KTopupInitiationRequestUrl = KHost + "/billing/topup/init";
    private final static String KExpressTopupRequestUrl = KHost + "/billing/topup/express";
    private final static String KBillingRatesRequestUrl = KHost + "/billing/rates";
    private final static String KClientUpdateCheckUrl = KHost + "/game/client/update";
    private final static String KPasswordResetRequestUrl = KHost + "/member/forgotpassword";
    private final static String KMgMemberProfileUrl = KHost + "/member/profile";
    private final static String KMgContactSupportUrl = KHost + "/member/support";
    private final static String KMgTopupHistoryUrl =  KHost + "/member/topupHistory";
    private final static String KMgTopupOtherWebUrl = KHost + "/billing/product/other";
    private final static String KMgFetchSupportedChannelUrl = KHost + "/billing/product/channels";
    private final static String KUpdateCredentialsUrl = KHost + "/member/credentials/update";
    private final static String KGetSecretQuestionUrl = KHost + "/member/getSecretQuestion";
    private final static String KMgBindAccountKitUrl = KHost + "/member/bindFbAccountKit";
    private final static String KAkAuthenticationUrl = KHost + "/member/fbAccountKit";
    private final static String KSupportedDialingCodeRequestUrl = KHost + "/cashout/countrycodes";
    private final static String KCashOutOperatorRequestUrl = KHost + "/cashout/operators";
    private final static String KExecuteCashOutRequestUrl = KHost + "/cashout/execute";

    private final static String KMgAppInvitesInitUrl = KHost + "/member/invite/init";
    private final static String KMgAppInvitesExecuteUrl = KHost + "/member/invite/execute";

    private final static String KMgInstallGameRequestUrl = KHost + "/game/install";
    private final static String KMgInitSdkRequestUrl = KHost + "/game/init";
    private final static String KMgNotifyRewardRequestUrl = KHost + "/game/reward";
    private final static String KMgCheckRewardAvailableRequestUrl = KHost + "/game/checkReward";
    private final static String KMgNotifyRewardSuccessRequestUrl = KHost + "/game/checkReward/success";


    /**
     * The context argument matters only on the first call, when the instance is created. Later
     * calls return the existing instance whatever context they pass.
     */
    public static MgSdkOkHttp3RequestFactory getInstance(Context context){
        if (mInstance == null){
            mInstance = new MgSdkOkHttp3RequestFactory(context);
        }

        return mInstance;
    }

    /**
     * Base client that getClient and getBillingClient derive from. Clients made with newBuilder
     * share its connection pool and dispatcher, so a fresh client per request does not open
     * separate pools.
     */
    private OkHttpClient mOkHttpClient;
    private MgSdkOkHttp3RequestFactory(Context context){
        // Only the application context is kept. Because the instance is held in a static field,
        // this stops a passed Activity from being retained.
        this.mContext=context.getApplicationContext();
        mOkHttpClient = new OkHttpClient();
    }

    public static String getVersionName(){
        return KVersionName;
    }

    public static int getVersionCode(){
        return  KVersionCode;
    }

    /**
     * Gathers SDK, app, device, OS, stored user and advertising values and formats them into the
     * header template. If any step throws, the error is logged and null is returned.
     */
    private String constructVersionHeader(){
        String retval = null;

        try {
            String versionName  = KVersionName;
            int    versionCode  = KVersionCode;
            String productId    = ManifestData.getProductId(mContext);
            String gameVersion  = NAppUtils.GetVersionName(mContext);
            int gameVersionCode = NAppUtils.GetVersionCode(mContext);

            String loc = java.util.Locale.getDefault().getCountry();

            String did = android.os.Build.MODEL;
            String dmid= android.os.Build.MANUFACTURER;
            String dbid   = android.os.Build.BRAND;
            String dpid   = android.os.Build.PRODUCT;

            // Scans the public fields of Build.VERSION_CODES for an int whose value equals the
            // running SDK level and keeps that field's name. If several fields match, the last one
            // scanned wins. If none match, osv stays null and String.format writes "null".
            String osv = null;
            for (java.lang.reflect.Field field : android.os.Build.VERSION_CODES.class.getFields()) {
                if (field.getType() == int.class && field.getInt(null) == android.os.Build.VERSION.SDK_INT) {
                    osv = field.getName();
                }
            }
            String osvid = String.valueOf(android.os.Build.VERSION.SDK_INT);

            // Either stored id may be null, for example before any login. String.format then
            // renders it as the text "null" rather than failing.
            String uid = SharedPreferencesManager.getInstance(mContext).loadLastUserId();
            String svr = SharedPreferencesManager.getInstance(mContext).loadLastServerId();

            // Converts milliseconds to whole seconds with half-up rounding. For example, 12345678
            // ms becomes 12345.678, which rounds to 12346; 12345499 ms would give 12345.
            long tim_l = NDateTimeUtils.GetCurrentDateTime();
            double tim_d = tim_l / 1000.0;
            tim_d = Math.round(tim_d);
            tim_l = (long) tim_d;
            String tim = String.valueOf(tim_l);

            String advid = SharedPreferencesManager.getInstance(mContext).loadAdvertisingId();

            // Arguments must stay in the template's order and count. The two %d slots receive
            // ints; the other slots take any value through %s.
            retval = String.format(KVersionHeaderTemplate,
                    versionName,
                    versionCode,
                    productId,
                    gameVersion,
                    gameVersionCode,
                    loc,

                    did,
                    dmid,
                    dbid,
                    dpid,

                    osv,
                    osvid,

                    uid,
                    svr,
                    tim,
                    advid
            );

        } catch (Exception e){
            // When this path is taken, retval stays null. getheaders then passes null to
            // Headers.Builder.add, which throws, so the request ends in okHttp's catch block and
            // the listener receives -1.
            NLog.e(KTag, "Failed to extract version from manifest.", e);
        }

        return retval;
    }

    /**
     * Rebuilt for every request, so tim, uid, svr and advid reflect the moment of sending rather
     * than the moment the factory was created.
     */
    private Headers getheaders(){
        String versionHeader = constructVersionHeader();
        // The form Content-Type is added to GET requests as well. OkHttp rejects a null header
        // value or one containing control or non-ASCII characters, and either case throws here.
        Headers.Builder headerBuilder = new Headers.Builder()
                .add(KContentTypeHeader, KContentTypeValue)
                .add(KVersionHeaderName, versionHeader)
                .add(KAuthorizationHeaderName, versionHeader)
                ;

        return headerBuilder.build();
    }

    /**
     * Returns a new client per request with a 15000 ms connect timeout, a 20000 ms read timeout
     * and a 10000 ms write timeout. It shares the base client's pool.
     */
    private OkHttpClient getClient(){
        int conTimeout = 15000;
        NLog.d(KTag, "set connection timeout: " + conTimeout + "ms");
        return mOkHttpClient.newBuilder()
                .connectTimeout(conTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(20000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Used only for express top-up. The read timeout is 20*6000 = 120000 ms, two minutes, to allow
     * a longer server-side wait. Connect is 20000 ms and write is 10000 ms.
     */
    private OkHttpClient getBillingClient(){
        int conTimeout = 15000;
        NLog.d(KTag, "set connection timeout: " + conTimeout + "ms");
        return mOkHttpClient.newBuilder()
                .connectTimeout(20000, TimeUnit.MILLISECONDS)
                .readTimeout(20*6000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * okHttp adds a body only for POST. A GET is what Request.Builder produces when post is never
     * called.
     */
    private enum HttpMethod{
        GET,
        POST
    }

    /**
     * statusCode is the HTTP status with the raw body, including non-2xx statuses. On any failure
     * it is -1, paired with a one-byte zero array rather than null. Except for the setup-failure
     * path in okHttp, the call arrives on the main thread.
     */
    public interface MOkHttpListener {
        void OnOkComplete(int statusCode, byte[] response);
    }

    /**
     * GET path: it supplies null params, which is safe only because the form body is built solely
     * for POST.
     */
    private Call okHttp(final HttpMethod aMethod,
                        final String aUrl,
                        final String aLastUpdate,
                        final Map<String, String> aAdditionalAuthorizationParam,
                        final MOkHttpListener aListener){
        return okHttp(aMethod, aUrl, null, aLastUpdate, aAdditionalAuthorizationParam, aListener);
    }

    /**
     * Builds the request, attaches headers, chooses the client, enqueues the call and returns the
     * Call so the caller can cancel it. If anything throws before enqueueing, the listener is
     * called synchronously with -1 and null is returned.
     */
    private Call okHttp (final HttpMethod aMethod,
                         final String aUrl,
                         final Map<String, String> aParams,
                         final String aLastUpdate,
                         final Map<String, String> aAdditionalAuthorizationParam,
                         final MOkHttpListener aListener){

        Call retval = null;

        try {

            Request.Builder req = new Request.Builder();

            // A POST with null aParams would throw on entrySet and end in the catch block below.
            // Every caller passes a signed, non-null map.
            if (aMethod == HttpMethod.POST){//set body for POST
                FormBody.Builder formBody = new FormBody.Builder();
                // Fields are written in the map's insertion order, matching the order used for the
                // sign. FormBody.add rejects a null value, so a null parameter fails the whole
                // request with -1.
                for (Map.Entry<String, String> param : aParams.entrySet()) {
                    NLog.d(KTag, "params: " + param.getKey());
                    formBody.add(param.getKey(), param.getValue());
                }
                req.post(formBody.build());
            }

            // A malformed URL or a scheme other than http or https makes Request.Builder.url
            // throw. That lands in the catch block and yields -1.
            req.url(aUrl);
            req.headers(getheaders());

            final Request request = req.build();
            // The measured time includes any wait in the dispatcher queue, not only network time.
            final long startTime = System.currentTimeMillis();
            final Call call;

            // Compares references, so it matches only when the caller passed this exact constant,
            // as postExpressTopupRequestPckg does. GET URLs are rebuilt with a query string and
            // never match.
            if (aUrl == KExpressTopupRequestUrl) {
                call = getBillingClient().newCall(request);
            } else {
                call = getClient().newCall(request);
            }

            // Callbacks run on an OkHttp worker thread. That is why results are handed to the main
            // thread through mainHandler instead of calling the listener directly.
            call.enqueue(new Callback() {

                // Created once per callback object, which means once per request. It targets the
                // main looper, so the listener runs on the UI thread.
                final Handler mainHandler = new Handler(Looper.getMainLooper());

                @Override
                public void onFailure(Call call, final IOException e){
                    long endTime = System.currentTimeMillis();
                    NLog.d(KTag, "response time: " + (endTime - startTime) );
                    NLog.d(KTag, "onFailure: " + aUrl);
                    NLog.d(KTag, "IOException: " + e.toString());
                    e.printStackTrace();

                    if (aListener!=null){
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A one-byte array is sent instead of null, so listeners can read
                                // the array without a null check and must rely on the -1 code.
                                aListener.OnOkComplete(-1, new byte[1]);
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    long endTime = System.currentTimeMillis();
                    NLog.d(KTag, "response time: " + (endTime - startTime) );
                    NLog.d(KTag, "onResponse: " + aUrl);
                    NLog.d(KTag, "statusCode: " + response.code() );

                    NLog.d(KTag, "isSuccessful: " + response.isSuccessful());
                    NLog.d(KTag, "message: " + response.message());
                    NLog.d(KTag, "header: ");
                    for (Map.Entry<String, List<String>> header : response.headers().toMultimap().entrySet()) {
                        NLog.d(KTag, "  " + header.getKey() + "=" + header.getValue().toString());
                    }

                    if (aListener!=null) {
                        try {
                            final int statusc = response.code();
                            // The whole body is copied into memory here, before posting, because
                            // response.close below releases the body. The Runnable touches only
                            // the copied bytes.
                            final byte[] msg = response.body().source().readByteArray();// raw bytes, so binary responses such as images stay intact
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // If the listener throws on real data, it is called a
                                        // second time with -1. One response can therefore produce
                                        // two listener calls.
                                        aListener.OnOkComplete(statusc, msg);
                                    } catch (Exception e) {
                                        NLog.d(KTag, "Exception1: " + e.getMessage());
                                        aListener.OnOkComplete(-1, new byte[1]);
                                    }
                                }
                            });
                        }catch (Exception e){
                            // Reached when reading the body fails, for example on a dropped
                            // connection mid-stream. The listener still receives -1 on the main
                            // thread.
                            NLog.d(KTag, "Exception2: " + e.getMessage());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    aListener.OnOkComplete(-1, new byte[1]);
                                }
                            });
                        }
                    }
                    // Runs on the worker thread, possibly before the posted Runnable executes.
                    // That is safe for the listener only because the bytes were already copied.
                    response.close();
                }
            });

            // Assigned only after a successful enqueue, so a null return means the setup failed
            // and the listener has already been told.
            retval = call;

        } catch (Exception e) {
            NLog.d(KTag, "okHttpGet Exception: " + aUrl);
            NLog.d(KTag, "Exception: " + e.toString());
            e.printStackTrace();

            // Unlike the callback paths, this calls the listener on the caller's own thread,
            // before okHttp returns.
            if (aListener!=null){
                aListener.OnOkComplete(-1, new byte[1]);
            }
        }

        return retval;
    }

    /**
     * GET with no query string, as used for fetching images.
     */
    private Call okHttpGet(final String aUrl,
                           final MOkHttpListener aListener){
        return okHttpGet(aUrl, null, aListener);
    }

    /**
     * These overloads fill the unused arguments with null and end in the five-argument form, which
     * builds the query string.
     */
    private Call okHttpGet(final String aUrl,
                           final Map<String, String> aParams,
                           final MOkHttpListener aListener){
        return okHttpGet(aUrl, aParams, null, null, aListener);
    }

    private Call okHttpGet(final String aUrl,
                           final Map<String, String> aParams,
                           final String aLastUpdate,
                           final MOkHttpListener aListener){
        return okHttpGet(aUrl, aParams, aLastUpdate, null, aListener);
    }

    private Call okHttpGet(final String aUrl,
                           final Map<String, String> aParams,
                           final String aLastUpdate,
                           final Map<String, String> aAdditionalAuthorizationParam,
                           final MOkHttpListener aListener){
        String urlParam = aUrl;
        if (aParams != null) {
            // With params {a:"x y", b:"1"} the URL becomes aUrl + "?a=x+y&b=1&". The trailing & is
            // kept.
            urlParam = String.format("%s?%s", aUrl, processGetParams(aParams));
        }
        NLog.d(KTag, "okHttpGet: " + urlParam);

        return okHttp(HttpMethod.GET, urlParam, aLastUpdate, aAdditionalAuthorizationParam, aListener);
    }


    /**
     * Convenience form for the signed POST requests; the request-builder methods below all use it.
     */
    private Call okHttpPost(final String aUrl,
                           final Map<String, String> aParams,
                           final MOkHttpListener aListener){
        return okHttpPost(aUrl, aParams, null, null, aListener);
    }

    /**
     * POST keeps the URL unchanged; all parameters travel in the form body.
     */
    private Call okHttpPost(final String aUrl,
                           final Map<String, String> aParams,
                           final String aLastUpdate,
                           final Map<String, String> aAdditionalAuthorizationParam,
                           final MOkHttpListener aListener){
        NLog.d(KTag, "okHttpPost: " + aUrl);

        return okHttp(HttpMethod.POST, aUrl, aParams, aLastUpdate, aAdditionalAuthorizationParam, aListener);
    }

    /**
     * Builds the same query string as a GET but returns it as text, for a web view to open. For
     * example, base "/member/profile" with {site:"s"} gives "/member/profile?site=s&". Token and
     * sign are visible in the resulting URL.
     */
    private String getSignedUrl(final String aUrl, final LinkedHashMap<String, String> aParamList){
        String iParams  = aUrl + "?";
        iParams         += processGetParams(aParamList);
        return iParams;
    }

    /**
     * Produces "key=value&" pairs in map order, with URL-encoded values and unencoded keys. It
     * returns "" for a null or empty map.
     */
    private String processGetParams(final Map<String, String> aParamList){
        String iParams = "";

        if (aParamList != null){
            for (Map.Entry<String, String> entry : aParamList.entrySet()) {
                try {
                    String key = entry.getKey();
                    // A pair with an empty key is left out of the query. signParams still includes
                    // its value in the sign input.
                    if (!"".equals(key)) {
                        String val = entry.getValue();
                        if (val == null) {
                            // Sends the text "null". This matches how string concatenation in
                            // signParams renders a null value, so the query and the sign input
                            // agree.
                            val = "null";
                        }
                        // URLEncoder turns spaces into "+" and encodes reserved characters, so
                        // "a&b" becomes "a%26b" and cannot split a pair. UTF-8 is always
                        // available, so the catch never runs.
                        iParams += String.format("%s=%s&", key, URLEncoder.encode(val, "UTF-8"));
                    }
                } catch (UnsupportedEncodingException e) {
                }
            }
        }

        return iParams;
    }

    /**
     * Modifies the passed map in place and returns that same map, or null when given null. The map
     * must be ordered, because the sign depends on value order.
     */
    private static LinkedHashMap<String, String> signParams(final Context aContext,
                                                            final LinkedHashMap<String, String> aParams){
        LinkedHashMap<String, String> mapPtr = null;

        if (aParams != null) {
            mapPtr = aParams;

            long time_l = NDateTimeUtils.GetCurrentDateTime();
            double time_d = time_l / 1000.0;
            time_d = Math.round(time_d);
            time_l = (long) time_d;
            String time = String.valueOf(time_l);
            String plainText = "";

            // Only values are concatenated, in insertion order; keys are ignored. For
            // {username:"a", password:"b"} with no advertising id, time 12346 and secret S, the
            // input is "ab12346S". Reordering the puts in a caller changes the sign.
            for (Map.Entry<String, String> entry : mapPtr.entrySet()) {
                plainText += entry.getValue();
            }

            String advid =  SharedPreferencesManager.getInstance(aContext).loadAdvertisingId();
            // A null or empty advertising id is left out of both the map and the sign input.
            // Otherwise it is appended after the caller's values.
            if (advid != null && ! advid.isEmpty()) {
                mapPtr.put("advert_id",   advid);
                plainText += advid;
            }

            // The secret is appended to the hashed text and is never put into the map, so it is
            // not sent. app_id is sent but is not part of the hashed text.
            plainText += time;
            plainText += ManifestData.getAppSecret(aContext);
            mapPtr.put("app_id", ManifestData.getAppId(aContext));
            mapPtr.put("timestamp", time);
            // The digest from NCryptoUtils.Md5 is sent under "sign". It covers the caller's
            // values, advert_id, timestamp and secret, in that order.
            String sign = NCryptoUtils.Md5(plainText);
            mapPtr.put("sign", sign);
        }

        return mapPtr;
    }


//<editor-fold desc="Authentication">

    /**
     * MG token authentication request
     * @param aMgToken
     * @param aListener
     * @return
     */
    public Call postMgTokenAuthenticationRequestPckg(final String aMgToken, final MOkHttpListener aListener){
        // Exchanges a stored token for a session. The token is the only caller value covered by
        // the sign.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("token", aMgToken);
        // sign params
        params = signParams(mContext, params);
        NLog.d(KTag, "postReadCount: " + KMgTokenAuthenticationUrl);
        return okHttpPost(KMgTokenAuthenticationUrl, params, aListener);

    }
    /**
     * MG authentication request (authenticate username and password)
     * @param aUsername
     * @param aPassword
     * @param aListener
     * @return
     */
    public Call postMgAuthenticationRequestPckg(final String aUsername,
                                           final String aPassword,
                                           final MOkHttpListener aListener){
        // Username and then password form the start of the sign input; swapping these puts changes
        // the sign.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("username", aUsername);
        params.put("password", aPassword);
        // sign params
        params = signParams(mContext, params);

        return okHttpPost(KMgAuthenticationUrl, params, aListener);
    }

    /**
     * Facebook authentication request
     * @param aAccessToken
     * @param aListener
     * @return
     */
    public Call postFbAuthenticationRequestPckg(final String aAccessToken, final MOkHttpListener aListener){

        // Sends the third-party access token together with this app's product id as ref_product.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("access_token", aAccessToken);
        params.put("ref_product", ManifestData.getProductId(mContext));
        // sign params
        params = signParams(mContext, params);
        return okHttpPost(KFbAuthenticationUrl, params, aListener);
    }

    public Call postGpAuthenticationRequestPckg(final String aAccessToken, final MOkHttpListener aListener){

        // Same parameters and order as the Facebook request; only the endpoint differs.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("access_token", aAccessToken);
        params.put("ref_product", ManifestData.getProductId(mContext));
        // sign params
        params = signParams(mContext, params);
        return okHttpPost(KGpAuthenticationUrl, params, aListener);
    }

    public Call postLineAuthenticationRequestPckg(final String aAccessToken, final MOkHttpListener aListener){

        // Same parameters and order as the Facebook request; only the endpoint differs.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("access_token", aAccessToken);
        params.put("ref_product", ManifestData.getProductId(mContext));
        // sign params
        params = signParams(mContext, params);
        return okHttpPost(KLineAuthenticationUrl, params, aListener);
    }


//</editor-fold>

    /**
     * Registration request
     * @return
     */
    public Call postRegistrationRequestPckg(final String aUsername, final String aPassword, final String aEmail, final MOkHttpListener aListener){
        // The fields are sent as given. A null argument fails the request with -1 through
        // FormBody.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("username", aUsername);
        params.put("password", aPassword);
        params.put("email", aEmail);
        params.put("ref_product", ManifestData.getProductId(mContext));
        // sign params
        params = signParams(mContext, params);
        return okHttpPost(KRegistrationUrl, params, aListener);
    }

    /**
     * Server list request
     * @param aToken
     * @param aListener
     * @return
     */
    public Call postServerListRequestPckg(final String aToken, final MOkHttpListener aListener){
        // product_id is put before token, and that order is fixed into the sign.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("product_id", ManifestData.getProductId(mContext));
        params.put("token", aToken);

        // sign params
        params = signParams(mContext, params);

        return okHttpPost(KServerListUrl, params, aListener);
    }

    /**
     * Server selection request
     * @param aServerId
     * @param aToken
     * @param aListener
     * @return
     */
    public Call postServerSelectionRequestPckg(final long aServerId, final String aToken, final MOkHttpListener aListener){
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The numeric server id is sent as its decimal string, for example 42 becomes "42".
        params.put("server_id", String.valueOf(aServerId));
        params.put("product_id", ManifestData.getProductId(mContext));
        params.put("token", aToken);

        // sign params
        params = signParams(mContext, params);

        return okHttpPost(KServerSelectionUrl, params, aListener);
    }

    /**
     * Client update check request.
     * @param aListener
     * @return
     */
    public Call postClientUpdateCheckRequestPckg(final MOkHttpListener aListener){
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // platform is always sent as "1". version is the app's integer version code, not the SDK
        // version.
        params.put("platform", String.valueOf(1));
        params.put("version", String.valueOf(NAppUtils.GetVersionCode(mContext)));
        params.put("product_id", ManifestData.getProductId(mContext));

        // sign params
        params = signParams(mContext, params);

        return okHttpPost(KClientUpdateCheckUrl, params, aListener);
    }

    /**
     * Password reset request. Secret question id and answer are sent only when given.
     * @param aListener
     * @return
     */
    public Call postPasswordResetRequestPckg(final String aEmail, final String aSecretQuestionId, final String aAnswer, final MOkHttpListener aListener){
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        params.put("email", aEmail);
        params.put("product_id", ManifestData.getProductId(mContext));
        // When question id or answer is null, the key is left out entirely, so it is absent from
        // both the body and the sign input.
        if (aSecretQuestionId != null) {
            params.put("question_id", aSecretQuestionId);
        }
        if (aAnswer != null) {
            params.put("question_answer", aAnswer);
        }

        // sign params
        params = signParams(mContext, params);

        return okHttpPost(KPasswordResetRequestUrl, params, aListener);
    }


    /**
     * Topup initiation request
     * @param aServerId
     * @param aPaymentChannelId
     * @param aToken
     * @return
     */
    public Call postTopupInitiationRequestPckg(final long aServerId, final short aPaymentChannelId, final String aToken, final int aValue, final String aSku, final String aOtherParam, final MOkHttpListener aListener){

        // ip_address is sent only when NNetUtils returns one.
        String ipAddress = NNetUtils.GetIpAddress();

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("product_id", ManifestData.getProductId(mContext));
        params.put("server_id", String.valueOf(aServerId));
        params.put("channel_id", String.valueOf(aPaymentChannelId));
        params.put("token", aToken);
        if (ipAddress != null) {
            params.put("ip_address", ipAddress);
        }
        // aValue is sent under rate_id as a decimal string.
        params.put("rate_id", String.valueOf(aValue));
        if (aSku != null){
            params.put("sku", aSku);
        }
        if (aOtherParam != null) {
            params.put("params", aOtherParam);
        }

        // sign params
        params = signParams(mContext, params);
        return okHttpPost(KTopupInitiationRequestUrl, params, aListener);
    }

    /**
     * Express topup request
     * @param aTxnId
     * @param aVoucherSerialNo
     * @param aVoucherPin
     * @param aReference
     * @param aToken
     * @param aListener
     * @return
     */
    public Call postExpressTopupRequestPckg(final String aTxnId,
                                            final String aVoucherSerialNo,
                                            final String aVoucherPin,
                                            final String aReference,
                                            final String aToken,
                                            final MOkHttpListener aListener){
        // Only txn_id and token are required. Serial number, pin and reference are added only when
        // non-null, so their presence changes the sign input.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("txn_id", aTxnId);
        if (aVoucherSerialNo!= null) {
            params.put("sno", aVoucherSerialNo);
        }
        if (aVoucherPin != null) {
            params.put("pin", aVoucherPin);
        }
        if (aReference != null) {
            params.put("reference", aReference);
        }
        params.put("token", aToken);

        params = signParams(mContext, params);

        // Passing this exact constant is what makes okHttp choose the billing client with the
        // two-minute read timeout.
        return okHttpPost(KExpressTopupRequestUrl, params, aListener);
    }

    /**
     * get billing rates request
     * @param aPaymentChannelId
     * @param aToken
     * @return
     */
    public Call getBillingRates(final short aPaymentChannelId, final String aToken, final String aSku, final String aOtherParam, final MOkHttpListener aListener){

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("product_id", ManifestData.getProductId(mContext));
        // A channel id of 0 means "not given", so channel_id is left out of the request.
        if (aPaymentChannelId != 0) {
            params.put("channel_id", String.valueOf(aPaymentChannelId));
        }
        params.put("token", aToken);
        if (aSku != null){
            params.put("sku", aSku);
        }
        if (aOtherParam != null) {
            params.put("params", aOtherParam);
        }

        // sign params
        params = signParams(mContext, params);

        return okHttpPost(KBillingRatesRequestUrl, params, aListener);
    }

    /**
     * Get user profile webview URL
     * @param platform
     * @param token
     * @return
     */
    public String getUserProfileWebUrl(final SupportedPlatforms.Platform platform,
                                       final String token){
        // Signs the parameters and returns a URL string instead of sending anything; the caller
        // opens it in a web view.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("site", platform.getKey());
        params.put("product_id", ManifestData.getProductId(mContext));
        params.put("token", token);
        params = signParams(mContext, params);

        return getSignedUrl(KMgMemberProfileUrl, params);
    }

    public String getContactSupportWebUrl(final SupportedPlatforms.Platform platform,
                                       final String token){
        // Same parameters and order as the profile URL; only the base URL differs.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("site", platform.getKey());
        params.put("product_id", ManifestData.getProductId(mContext));
        params.put("token", token);
        params = signParams(mContext, params);

        return getSignedUrl(KMgContactSupportUrl, params);
    }

    /**
     * Topup history web URL request
     * @param aToken
     * @return
     */
    public String getTopupHistoryWebUrl(final SupportedPlatforms.Platform platform,
                                        final String aToken){
        // Same parameters and order as the profile URL; only the base URL differs.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("site", platform.getKey());
        params.put("product_id", ManifestData.getProductId(mContext));
        params.put("token", aToken);
        params = signParams(mContext, params);

        return getSignedUrl(KMgTopupHistoryUrl, params);
    }

    public Call getTopupOtherWebUrl(final Context aContext,
                                    final SupportedPlatforms.Platform platform,
                                    final long aServerId,
                                    final String aToken,
                                    final String aSku,
                                    final String aOtherParam,
                                    final int amount,
                                    final int charLevel,
                                    final MOkHttpListener aListener){

        // Sends a POST and returns a Call rather than a URL. product_id is read from the passed
        // context, while signing uses the factory's own context.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("site", platform.getKey());
        params.put("product_id", ManifestData.getProductId(aContext));
        params.put("server_id", String.valueOf(aServerId));
        params.put("token", aToken);
        // char_level and amount are sent only when positive, so 0 or a negative value leaves them
        // out.
        if (charLevel > 0) {
            params.put("char_level", String.valueOf(charLevel));
        }
        if (amount > 0) {
            params.put("amount", String.valueOf(amount));
        }
        if (aSku != null){
            params.put("sku", aSku);
        }
        if (aOtherParam != null) {
            params.put("params", aOtherParam);
        }
        // sign params
        params = signParams(mContext, params);

        return okHttpPost(KMgTopupOtherWebUrl, params, aListener);
    }

    public Call postUpdateCredentialsRequestPckg(final String aUsername, final String aPassword, final String aEmail, final String aToken, final MOkHttpListener aListener) {
        // Username, password, email and token are all required here, since a null value fails the
        // form body.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("username", aUsername);
        params.put("password", aPassword);
        params.put("email", aEmail);
        params.put("token", aToken);
        // sign params
        params = signParams(mContext, params);

        return okHttpPost(KUpdateCredentialsUrl, params, aListener);
    }

    public Call postUpdateLineCredentialsRequestPckg(final String aUsername, final String aEmail, final String aToken, final MOkHttpListener aListener) {
        // Same endpoint as postUpdateCredentialsRequestPckg, but with no password and
        // change_password set to the text "false".
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("username", aUsername);
        params.put("email", aEmail);
        params.put("token", aToken);
        params.put("change_password", String.valueOf(false));
        // sign params
        params = signParams(mContext, params);

        return okHttpPost(KUpdateCredentialsUrl, params, aListener);
    }

    public Call postSecretQuestionPckg(final MOkHttpListener aListener) {
        // The map starts empty, so the sign input is just the optional advertising id, the
        // timestamp and the secret.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // sign params
        params = signParams(mContext, params);

        return okHttpPost(KGetSecretQuestionUrl, params, aListener);
    }

    public Call postSupportedChannelsPckg(final SupportedPlatforms.Platform platform, final long aServerId, final String aToken, final String aSku, final String aOtherParam, final int amount, final String market, Map<String, String> criterias, final MOkHttpListener aListener) {
        // platform is always "android". site comes from the passed Platform.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("site", platform.getKey());
        params.put("platform", "android");
        params.put("product_id", ManifestData.getProductId(mContext));
        if (amount > 0) {
            params.put("amount", String.valueOf(amount));
        }
        // From the optional criterias map, only the "level" and "description" entries are read;
        // "level" is sent under the key criteria. Other entries are ignored.
        if (criterias != null && criterias.size() > 0) {
            String criteria = criterias.get("level");
            String description = criterias.get("description");
            if (criteria != null) {
                params.put("criteria", criteria);
            }
            if (description != null) {
                params.put("description", description);
            }
        }
        params.put("token", aToken);
        if (aSku != null){
            params.put("sku", aSku);
        }
        if (aOtherParam != null) {
            params.put("params", aOtherParam);
        }
        // A null or empty market is left out. server_id is added last, so it is the final caller
        // value in the sign input.
        if (market != null && market.length() > 0) {
            params.put("market", market);
        }
        params.put("server_id", String.valueOf(aServerId));
        params = signParams(mContext, params);
        return okHttpPost(KMgFetchSupportedChannelUrl, params, aListener);
    }

    public Call getBindFacebookRequestPckg(final String aAccessToken, final String aToken, final MOkHttpListener aListener){

        // Sent as a GET, so the access token, product, session token and sign all travel in the
        // URL's query string.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("access_token", aAccessToken);
        params.put("ref_product", ManifestData.getProductId(mContext));
        params.put("token", aToken);
        params = signParams(mContext, params);
        return okHttpGet(KMgBindFacebookUrl, params, aListener);
    }

    public Call getBindFbAccountKitRequestPckg(final String aAuthorizationCode, final String aMethod, final String aToken, final MOkHttpListener aListener){

        // Also a GET, with every signed parameter in the query string, in insertion order.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("authorization_code", aAuthorizationCode);
        params.put("ref_product", ManifestData.getProductId(mContext));
        params.put("method", aMethod);
        params.put("token", aToken);
        params = signParams(mContext, params);
        return okHttpGet(KMgBindAccountKitUrl, params, aListener);
    }

    public Call postLoginAccountKitRequestPckg(final String aAuthorizationCode, final String aMethod, final MOkHttpListener aListener){

        // Login counterpart of the bind request; it is sent as a POST and carries no session
        // token.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("authorization_code", aAuthorizationCode);
        params.put("ref_product", ManifestData.getProductId(mContext));
        params.put("method", aMethod);
        params = signParams(mContext, params);
        return okHttpPost(KAkAuthenticationUrl, params, aListener);
    }

    public Call postSupportedDialingCodePckg(final String aToken, final MOkHttpListener aListener){
        // Requests the supported dialing codes for this product.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("product_id", ManifestData.getProductId(mContext));
        params.put("token", aToken);
        params = signParams(mContext, params);
        return okHttpPost(KSupportedDialingCodeRequestUrl, params, aListener);
    }

    public Call postCashOutOperatorPckg(final String aToken, final String aDialingCode, final String aPhoneNumber,final MOkHttpListener aListener){
        // Dialing code and phone number go before the token in the sign input.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("product_id", ManifestData.getProductId(mContext));
        params.put("dialing_code", aDialingCode);
        params.put("phone", aPhoneNumber);
        params.put("token", aToken);
        params = signParams(mContext, params);
        return okHttpPost(KCashOutOperatorRequestUrl, params, aListener);
    }

    public Call postCheckCashOutRatePckg(final String aToken, final String aSku, final MOkHttpListener aListener){
        // Posts to the same operator endpoint as postCashOutOperatorPckg, but carries sku in place
        // of the dialing code and phone.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("product_id", ManifestData.getProductId(mContext));
        params.put("sku", aSku);
        params.put("token", aToken);
        params = signParams(mContext, params);
        return okHttpPost(KCashOutOperatorRequestUrl, params, aListener);
    }

    public Call postExecuteCashOutRequestPckg(final long aServerId, final String aToken, final String aDialingCode,
                                              final String aPhoneNumber, final String aTransactionId,
                                              final String aSku, final MOkHttpListener aListener){
        // As in top-up initiation, ip_address is included only when one is found.
        String ipAddress = NNetUtils.GetIpAddress();

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("product_id", ManifestData.getProductId(mContext));
        params.put("server_id", String.valueOf(aServerId));
        params.put("token", aToken);
        if (ipAddress != null) {
            params.put("ip_address", ipAddress);
        }

        params.put("dialing_code", aDialingCode);
        params.put("phone", aPhoneNumber);
        params.put("dev_txn_id", aTransactionId);
        params.put("sku", aSku);

        // sign params
        params = signParams(mContext, params);
        return okHttpPost(KExecuteCashOutRequestUrl, params, aListener);
    }

    public Call postRegisterAppInviteEventRequestPckg(final String aServerId, final String aCharId,
                                                      final String aPromoCode, final String aToken, final String aSerialNumber,
                                                      final MOkHttpListener aListener) {

        // char_id and serial_number are sent only when non-empty. The promo code is sent under
        // inviter_id.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("token", aToken);
        params.put("server_id", aServerId);
        if (aCharId != null && !aCharId.isEmpty()) {
            params.put("char_id", aCharId);
        }
        params.put("inviter_id", aPromoCode);
        if (aSerialNumber != null && !aSerialNumber.isEmpty()) {
            params.put("serial_number", aSerialNumber);
        }
        params.put("product_id", ManifestData.getProductId(mContext));

        // sign params
        params = signParams(mContext, params);

        return okHttpPost(KMgAppInvitesExecuteUrl, params, aListener);
    }

    public Call postAppInviteDataRequestPckg(final String aServerId, final String aCharId,
                                                      final String aToken,
                                                      final MOkHttpListener aListener) {

        // Same shape as the invite-execute request, minus inviter and serial number, sent to the
        // init endpoint.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("token", aToken);
        params.put("server_id", aServerId);
        if (aCharId != null && !aCharId.isEmpty()) {
            params.put("char_id", aCharId);
        }
        params.put("product_id", ManifestData.getProductId(mContext));

        // sign params
        params = signParams(mContext, params);

        return okHttpPost(KMgAppInvitesInitUrl, params, aListener);
    }

    public Call postMgInstallDataRequestPckg(final String installCampaign,
                                             final String installSource,
                                             final String deviceModel,
                                             final String deviceManufacturer,
                                             final String deviceBrand,
                                             final String deviceProduct,
                                             final int    osVersionCode,
                                             final String osVersionName,
                                             final MOkHttpListener aListener){

        // A missing or empty campaign or source is reported as "organic". Empty device fields are
        // left out.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        if (installCampaign != null && !installCampaign.isEmpty())
            params.put("ref_campaign", installCampaign);
        else
            params.put("ref_campaign", "organic");

        if (installSource != null && !installSource.isEmpty())
            params.put("ref_source", installSource);
        else
            params.put("ref_source", "organic");

        params.put("ref_product", ManifestData.getProductId(mContext));

        if (deviceModel != null && !deviceModel.isEmpty())
            params.put("device_model", deviceModel);

        if (deviceManufacturer != null && !deviceManufacturer.isEmpty())
            params.put("device_manufacturer", deviceManufacturer);

        if (deviceBrand != null && !deviceBrand.isEmpty())
            params.put("device_brand", deviceBrand);

        if (deviceProduct != null && !deviceProduct.isEmpty())
            params.put("device_product", deviceProduct);

        params.put("os_version_code", String.valueOf(osVersionCode));
        // String.valueOf turns a null name into the text "null", so os_version_name is always
        // present.
        params.put("os_version_name", String.valueOf(osVersionName));

        // sign params
        params = signParams(mContext, params);

        return okHttpPost(KMgInstallGameRequestUrl, params, aListener);
    }

    public Call postMgInitializationRequestPckg(final MOkHttpListener aListener){

        // The lightest signed request: ref_product is the only caller value.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("ref_product", ManifestData.getProductId(mContext));

        // sign params
        params = signParams(mContext, params);

        return okHttpPost(KMgInitSdkRequestUrl, params, aListener);
    }

    public Call postNotifyRewardRequestPckg(final String aServerId,
                                            final String aCharId,
                                            final String aToken,
                                            final String aRewardType,
                                            final String aParams,
                                            final MOkHttpListener aListener) {

        // params and char_id are sent only when non-empty. type is always sent and is the last
        // caller value in the sign input.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        params.put("token", aToken);
        params.put("server_id", aServerId);

        if (aCharId != null && !aCharId.isEmpty()) {
            params.put("char_id", aCharId);
        }

        if (aParams != null && !aParams.isEmpty()) {
            params.put("params", aParams);
        }

        params.put("ref_product", ManifestData.getProductId(mContext));
        params.put("type", aRewardType);

        // sign params
        params = signParams(mContext, params);

        return okHttpPost(KMgNotifyRewardRequestUrl, params, aListener);
    }

    public Call postCheckRewardAvailableRequestPckg(final String aServerId,
                                            final String aCharId,
                                            final String aToken,
                                            final String aRewardType,
                                            final MOkHttpListener aListener) {

        // Same fields as the notify request, without the free-form params, sent to the
        // availability endpoint.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        params.put("token", aToken);
        params.put("server_id", aServerId);

        if (aCharId != null && !aCharId.isEmpty()) {
            params.put("char_id", aCharId);
        }

        params.put("ref_product", ManifestData.getProductId(mContext));
        params.put("type", aRewardType);

        // sign params
        params = signParams(mContext, params);

        return okHttpPost(KMgCheckRewardAvailableRequestUrl, params, aListener);
    }

    public Call postNotifyRewardSuccessRequestPckg(final String aServerId,
                                                    final String aCharId,
                                                    final String aToken,
                                                    final String aRewardType,
                                                    final String aRewardId,
                                                    final MOkHttpListener aListener) {

        // Adds reward_id after type, so it is the final caller value covered by the sign.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        params.put("token", aToken);
        params.put("server_id", aServerId);

        if (aCharId != null && !aCharId.isEmpty()) {
            params.put("char_id", aCharId);
        }

        params.put("ref_product", ManifestData.getProductId(mContext));
        params.put("type", aRewardType);
        params.put("reward_id", aRewardId);
        // sign params
        params = signParams(mContext, params);

        return okHttpPost(KMgNotifyRewardSuccessRequestUrl, params, aListener);
    }

    /**
     * Get image asset request
     * @param aListener
     * @return
     */
    public Call getImageRequestPckg(final String aUrl, final MOkHttpListener aListener) {
        // Fetches any absolute URL with the SDK headers attached and no signing. The body is
        // passed back as raw bytes, so image data arrives intact.
        return okHttpGet(aUrl, aListener);
    }


}
