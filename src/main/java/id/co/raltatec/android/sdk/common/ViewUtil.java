/*
 * Resolves Android resource ids by name against the SDK resources R class. It passes that class to
 * the lookup helpers inherited from NResUtils, so callers supply only a name, plus a Context for
 * layouts.
 */
package id.co.raltatec.android.sdk.common;

import android.content.Context;

import id.co.raltatec.android.common.NResUtils;
import id.co.raltatec.android.sdk.resources.R;

public class ViewUtil extends NResUtils {

    /**
     * Every lookup in this class resolves names against this one class.
     */
    private static final Class<?> mResourceClass = R.class;

    public static int getId(String resourceName) {
        return getId(mResourceClass, resourceName);
    }

    /**
     * When the manifest yields a platform, the lookup is tried with exceptions swallowed and a
     * nonzero id is returned at once. Otherwise, or on zero or an exception, the same lookup runs
     * again with no catch, so an exception there reaches the caller.
     */
    public static int getLayoutId(Context context, String resourceName) {
        // Get platform resource id first
        SupportedPlatforms.Platform platform = ManifestData.getPlatform(context);
        int resourceId = 0;

        if (platform != null) {
            try {
                resourceId = getLayoutId(mResourceClass, resourceName);
            } catch (Exception e) {
            }

            if (resourceId != 0) {
                return resourceId;
            }
        }

        // Use base resource id instead
        resourceId = getLayoutId(mResourceClass, resourceName);
        return resourceId;
    }

    public static int getDrawableId(String resourceName) {
        return getDrawableId(mResourceClass, resourceName);
    }

    /**
     * There is no dedicated helper for anim or raw, so the generic lookup is given the resource
     * type name.
     */
    public static int getAnimId(String resourceName) {
        return getResourceId(mResourceClass, "anim", resourceName);
    }

    public static int getRawId(String resourceName) {
        return getResourceId(mResourceClass, "raw", resourceName);
    }

    public static int getStringId(String resourceName) {
        return getStringId(mResourceClass, resourceName);
    }

    public static int getColorId(String resourceName) {
        return getColorId(mResourceClass, resourceName);
    }
}
