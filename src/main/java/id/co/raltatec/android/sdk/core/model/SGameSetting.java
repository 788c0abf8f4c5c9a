/*
 * Holds one product's invite-completion flag as a plain mutable record; Gson maps its two fields
 * to the JSON keys product_id and done_invites when it serializes or parses an instance.
 */
package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

public class SGameSetting {
	@SerializedName("product_id")
	private String mProductId;
	
	@SerializedName("done_invites")
	private boolean mDoneInvites;
	
	public SGameSetting(String aProductId, boolean aDoneInvites) {
		mProductId = aProductId;
		mDoneInvites = aDoneInvites;
	}
	
	public String getProductId() {
		return mProductId;
	}
	
	public void setmProductId(String aProductId) {
		mProductId = aProductId;
	}
	
	public boolean hasDoneInvites() {
		return mDoneInvites;
	}
	
	public void setDoneInvites(boolean aDoneInvites) {
		mDoneInvites = aDoneInvites;
	}
}
