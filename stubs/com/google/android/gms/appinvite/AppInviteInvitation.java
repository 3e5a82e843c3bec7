// Stand-in for Google Play services App Invites: builds the invite intent and reads its result.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppInviteInvitation {
    private static final String PREFIX = "com.google.android.gms.appinvite.";

    public static String[] getInvitationIds(int resultCode, Intent data) {
        String[] ids = resultCode == Activity.RESULT_OK && data != null ? data.getStringArrayExtra(PREFIX + "RESULT_INVITATION_IDS") : null;
        return ids == null ? new String[0] : ids;
    }

    public static class IntentBuilder {
        private final Intent intent = new Intent(PREFIX + "ACTION_APP_INVITE");

        public IntentBuilder(CharSequence title) {
            intent.putExtra(PREFIX + "TITLE", title);
        }

        /**
         * Lengths are not checked here, unlike App Invites, which rejects over-long messages and
         * call-to-action text.
         */
        public IntentBuilder setMessage(CharSequence message) {
            intent.putExtra(PREFIX + "MESSAGE", message);
            return this;
        }

        public IntentBuilder setDeepLink(Uri link) {
            intent.putExtra(PREFIX + "DEEP_LINK", link);
            return this;
        }

        public IntentBuilder setCustomImage(Uri image) {
            intent.putExtra(PREFIX + "CUSTOM_IMAGE", image);
            return this;
        }

        public IntentBuilder setCallToActionText(CharSequence text) {
            intent.putExtra(PREFIX + "CALL_TO_ACTION", text);
            return this;
        }

        public Intent build() {
            return new Intent(intent);
        }
    }
}
