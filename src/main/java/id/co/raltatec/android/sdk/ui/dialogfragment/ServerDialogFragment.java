/*
 * Lists the game servers for the stored token and, when one is tapped, posts that choice with the
 * same token. Both replies go through read, which logs the reason for a bad status, an unreadable
 * body or a nonzero error code, shows it in a status dialog and returns null. When read returns
 * null, the list stays as it was and the user can pick again. Only a successful selection saves
 * the server, dismisses the dialog and finishes the activity with RESULT_OK. onCreateView sets
 * mLvServer before posting the request, and showServers fills it from the reply.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SServer;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.MgBaseResponse;
import id.co.raltatec.android.sdk.core.net.response.ServerListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The product's game servers. Choosing one logs the member in to it, keeps it as the last server
 * and finishes the activity with RESULT_OK.
 */
public class ServerDialogFragment extends BaseDialogFragment {
	/**
	 * Tag for every NLog line this dialog writes; read logs each failure under it.
	 */
	private static final String KTag = "ServerDialogFragment";

	private ListView mLvServer;

	public static ServerDialogFragment newInstance(Context aContext) {
		return new ServerDialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		// The layout is found by its resource name, so renaming dialog_server or lv_server breaks
		// the lookup rather than the build.
		View view = inflateLayout(aInflater, aContainer, "dialog_server");
		mLvServer = view.findViewById(ViewUtil.getId("lv_server"));

		final Activity activity = getActivity();
		// The token is read once here and captured by both listeners, so the selection request
		// sends the same token that fetched the list.
		final String token = SharedPreferencesManager.getInstance(activity).loadMgToken();
		// The list starts empty and is filled only when this listener handles the reply.
		MgSdkOkHttp3RequestFactory.getInstance(activity).postServerListRequestPckg(token, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
			@Override
			public void OnOkComplete(int aStatusCode, byte[] aResponse) {
				ServerListResponse response = read(activity, aStatusCode, aResponse, ServerListResponse.class);
				// A failed read has already shown its reason, but a reply whose server list is
				// null leaves the list empty with no message.
				if (response != null && response.getServers() != null) {
					showServers(activity, token, response.getServers());
				}
			}
		});
		return view;
	}

	private void showServers(final Activity aActivity, final String aToken, final List<SServer> aServers) {
		// The names keep the order of aServers, so a row position indexes straight back into
		// aServers in the click handler.
		List<String> names = new ArrayList<>();
		for (SServer server : aServers) {
			names.add(server.getName());
		}
		mLvServer.setAdapter(new ArrayAdapter<>(aActivity, android.R.layout.simple_list_item_1, names));
		mLvServer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
				// For example, tapping the third row gives aPosition 2 and selects
				// aServers.get(2).
				final SServer server = aServers.get(aPosition);
				MgSdkOkHttp3RequestFactory.getInstance(aActivity).postServerSelectionRequestPckg(server.getId(), aToken, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
					@Override
					public void OnOkComplete(int aStatusCode, byte[] aResponse) {
						// Only success matters here, so the base response type is enough; on
						// failure read shows why and the list stays open.
						if (read(aActivity, aStatusCode, aResponse, MgBaseResponse.class) != null) {
							// The server is saved before the result is set and the activity
							// finishes. dismissAllowingStateLoss does not throw if the activity
							// has already saved its state.
							SharedPreferencesManager.getInstance(aActivity).saveLastServer(server);
							dismissAllowingStateLoss();
							aActivity.setResult(Activity.RESULT_OK);
							aActivity.finish();
						}
					}
				});
			}
		});
	}

	/**
	 * The answer, or null after showing why it can't be used.
	 */
	private static <T extends MgBaseResponse> T read(Activity aActivity, int aStatusCode, byte[] aResponse, Class<T> aClass) {
		// A null status means the reply may be parsed; any other value is the message to show.
		String status = SdkUtils.validateResponse(aActivity, aStatusCode, aResponse);
		T response = status == null ? MgSdkResponseParser.ToResponse(aResponse, aClass) : null;
		// There was no status problem but parsing gave null, so the body could not be read as
		// aClass.
		if (status == null && response == null) {
			status = aActivity.getString(SdkUtils.lblCantReadMessage);
		} else if (response != null && response.getError() != TError.KErrNone.Number()) {
			status = response.getMessage() != null ? response.getMessage() : aActivity.getString(SdkUtils.msgUnknownProblem);
			response = null;
		}
		if (status != null) {
			NLog.e(KTag, status);
			// The final false is passed on every failure, matching the rule that a failure leaves
			// the list open.
			SdkUtils.showStatusDialog(aActivity, status, false);
		}
		return response;
	}
}
