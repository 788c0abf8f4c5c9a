/*
 * A server entry from the server list answer. Its long id is stored as text by saveLastServer.
 */
package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * A game server of the product.
 */
public class SServer {
	@SerializedName("id")
	private long mId;

	@SerializedName("name")
	private String mName;

	public long getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}
}
