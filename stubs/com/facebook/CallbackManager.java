package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's callback manager: no Facebook activity runs here, so no result
 * ever comes back for it to dispatch.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
