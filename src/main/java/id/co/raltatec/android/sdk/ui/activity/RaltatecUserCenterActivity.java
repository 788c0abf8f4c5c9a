/*
 * Full-screen, title-less activity with a transparent window, whose layout and view IDs are
 * resolved by name at runtime. It reads an optional character ID from the intent and passes it,
 * with the drawer layout, to the user center fragment found in that layout. It opens the drawer
 * from the start edge just before the first draw. Back presses and activity results go to the
 * fragment first.
 */
package id.co.raltatec.android.sdk.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.ui.fragment.UserCenterFragment;

public class RaltatecUserCenterActivity extends FragmentActivity {
    // Debug
    public static final String KTag = "RaltatecUserCenterActivity";

    // Activity data
    private String mCharId;

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private UserCenterFragment mUserCenterFragment;

    /**
     * Resolved once when the class loads and shared by every instance.
     */
    private static final int mDrawerId = ViewUtil.getId("drawer_layout");
    private static final int mNavigationDrawer = ViewUtil.getId("navigation_drawer");
    private DrawerLayout mDrawerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        int activityUserCenterLayoutId = ViewUtil.getLayoutId(this, "activity_user_center");
		setContentView(activityUserCenterLayoutId);

        // The window itself paints no background.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        // Make full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        					 WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Set data
        Intent intent = getIntent();
        // The character ID stays null when there are no extras or the key is missing, and it is
        // passed to the fragment as null.
        if (intent != null && intent.getExtras() != null) {
            mCharId = intent.getStringExtra("id.co.raltatec.android.sdk.usercenter.characterId");
        }

        mDrawerLayout = (DrawerLayout) findViewById(mDrawerId);

        // The fragment must be declared in the layout under navigation_drawer, because the next
        // call uses it without a null check.
        mUserCenterFragment = (UserCenterFragment)getSupportFragmentManager().findFragmentById(mNavigationDrawer);
        
        // Deal with drawers
        mUserCenterFragment.setUp(mNavigationDrawer,
                      mDrawerLayout,
                      mCharId);

        // Open user center drawer once the layout is about to be drawn
        mDrawerLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            // The listener removes itself first, so the drawer opens once and not on every redraw.
            // Returning true lets the current draw go ahead.
            @Override
            public boolean onPreDraw() {
                if (mDrawerLayout != null) {
                    ViewTreeObserver vto = mDrawerLayout.getViewTreeObserver();
                    if (vto != null) {
                        vto.removeOnPreDrawListener(this);
                    }
                }
                
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
            }
        });
    }
    
	@Override
	protected void onResume() {
		super.onResume();
	}
	
    @Override
    public void onBackPressed() {
        // An open drawer is closed first; only a back press with the drawer closed reaches the
        // default handling.
        if (mUserCenterFragment.isDrawerOpen()) {
            mUserCenterFragment.closeDrawer();
        } else {
        	super.onBackPressed();
        }
    }

	@Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		// The fragment gets the result before super runs, so it sees results for requests made
		// through this activity.
		mUserCenterFragment.onActivityResult(aRequestCode, aResultCode, aData);
		super.onActivityResult(aRequestCode, aResultCode, aData);
    }

}
