package com.renrafen.lib.statistical.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * The user's privacy level and data-collection consent, and the dialogs that describe the terms
 * of use and the privacy policy with the app's icon, name and URLs. At level 2 and above the
 * privacy dialog asks for consent (agree or refuse). A consent belongs to the privacy version it
 * was given under; after a version change it reads as not given.
 */
public class PrivacyManager {

    /** Status given to the listeners: closed without a choice, refused, agreed. */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_REFUSED = 1;
    public static final int STATUS_AGREED = 2;

    private static final String PREFS_NAME = "renrafen_privacy";
    private static final String KEY_LEVEL = "privacy_level";
    private static final String KEY_AGREE = "privacy_agree";
    private static final String KEY_AGREE_VERSION = "privacy_agree_version";

    private static volatile PrivacyManager sInstance;

    /**
     * These settings live in memory only and must be set again in each process; only the level and
     * the consent are kept in preferences.
     */
    private int mIconRes;
    private int mNameRes;
    private int mPrivacyVersion;
    private String mPrivacyUrl;
    private String mTermsOfUse;

    private PrivacyManager() {
    }

    public static PrivacyManager getInstance() {
        if (sInstance == null) {
            synchronized (PrivacyManager.class) {
                if (sInstance == null) {
                    sInstance = new PrivacyManager();
                }
            }
        }
        return sInstance;
    }

    public PrivacyManager init(Context context) {
        // This does nothing; the settings come from the setters.
        return this;
    }

    public PrivacyManager setPrivacyLevel(Context context, int level) {
        prefs(context).edit().putInt(KEY_LEVEL, level).apply();
        return this;
    }

    public int getPrivacyLevel(Context context) {
        // The level is 0 until set, which is below 2, the level at which the privacy dialog asks
        // for consent.
        return prefs(context).getInt(KEY_LEVEL, 0);
    }

    public PrivacyManager setIconRes(int iconRes) {
        mIconRes = iconRes;
        return this;
    }

    public PrivacyManager setNameRes(int nameRes) {
        mNameRes = nameRes;
        return this;
    }

    public PrivacyManager setPrivacyVersion(int privacyVersion) {
        mPrivacyVersion = privacyVersion;
        return this;
    }

    public PrivacyManager setPrivacyUrl(String privacyUrl) {
        mPrivacyUrl = privacyUrl;
        return this;
    }

    public PrivacyManager setTermsOfUse(String termsOfUse) {
        mTermsOfUse = termsOfUse;
        return this;
    }

    public void setUserAgreeAuthorizeDataCollection(Context context, boolean agree) {
        // The consent is stored with the version set at this moment, so set the version before
        // showing the dialog.
        prefs(context).edit().putBoolean(KEY_AGREE, agree).putInt(KEY_AGREE_VERSION, mPrivacyVersion).apply();
    }

    /**
     * True only when the user refused under the current privacy version; false when they agreed
     * or never chose.
     */
    public boolean isUserRefusedAuthorizeDataCollection(Context context) {
        SharedPreferences prefs = prefs(context);
        // contains is checked first, so the default of getBoolean never decides. A refusal under
        // version 1, with version 2 now set, gives false.
        return prefs.contains(KEY_AGREE) && prefs.getInt(KEY_AGREE_VERSION, -1) == mPrivacyVersion
                && !prefs.getBoolean(KEY_AGREE, true);
    }

    /**
     * Shows the terms of use; the listener (may be null) hears onShow and, when closed,
     * onDismissed(level, STATUS_NONE).
     */
    public void showDescOfTermsDialog(Activity activity, final IPrivacyDialogListener listener) {
        // The level is read once, at show time, and onDismissed reports that level even if it
        // changes while the dialog is open.
        final int level = getPrivacyLevel(activity);
        AlertDialog dialog = builder(activity, mTermsOfUse)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(d -> {
                    if (listener != null) {
                        listener.onDismissed(level, STATUS_NONE);
                    }
                })
                .create();
        show(dialog);
        if (listener != null) {
            listener.onShow();
        }
    }

    /**
     * Shows the privacy policy. At level 2 and above it has Agree and Refuse buttons that store
     * the consent. When closed, the listener (may be null) hears onDismissed with the level and
     * the status (STATUS_AGREED, STATUS_REFUSED or STATUS_NONE).
     */
    public void showDescOfPrivacyDialog(final Activity activity, final IPrivacyDialogListener listener) {
        final int level = getPrivacyLevel(activity);
        // An array lets the button lambdas write the status. A button's handler runs before the
        // dialog dismisses, so onDismissed sees the choice.
        final int[] status = {STATUS_NONE};
        AlertDialog.Builder builder = builder(activity, mPrivacyUrl);
        // Below level 2 nothing is stored, and closing reports STATUS_NONE.
        if (level >= 2) {
            builder.setPositiveButton("Agree", (d, which) -> {
                status[0] = STATUS_AGREED;
                setUserAgreeAuthorizeDataCollection(activity, true);
            }).setNegativeButton("Refuse", (d, which) -> {
                status[0] = STATUS_REFUSED;
                setUserAgreeAuthorizeDataCollection(activity, false);
            });
        } else {
            builder.setPositiveButton(android.R.string.ok, null);
        }
        // Closing with Back or a touch outside reports STATUS_NONE and stores nothing.
        builder.setOnDismissListener(d -> {
            if (listener != null) {
                listener.onDismissed(level, status[0]);
            }
        });
        show(builder.create());
    }

    private AlertDialog.Builder builder(Activity activity, String url) {
        return new AlertDialog.Builder(activity)
                .setIcon(mIconRes)
                .setTitle(mNameRes)
                .setMessage(url);
    }

    private static void show(AlertDialog dialog) {
        dialog.show();
        // The dialog has its message view only after show, so the links are added here.
        TextView message = dialog.findViewById(android.R.id.message);
        if (message != null) {
            Linkify.addLinks(message, Linkify.WEB_URLS);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public interface IPrivacyDialogListener {
        void onShow();

        void onDismissed(int level, int status);
    }
}
