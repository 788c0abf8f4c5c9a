/*
 * Adds the servers list to the base answer fields. The list is null when the answer has no servers
 * key.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SServer;

import java.util.List;

/**
 * The server list answer.
 */
public class ServerListResponse extends MgBaseResponse {
	@SerializedName("servers")
	private List<SServer> mServers;

	public List<SServer> getServers() {
		return mServers;
	}
}
