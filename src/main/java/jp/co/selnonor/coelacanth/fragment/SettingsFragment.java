/*
 * Inflates the preference screen and answers taps by key. Five keys start their activity with a
 * slide-in transition. Any other key, the private mode switch among them, goes to the base class.
 */
package jp.co.selnonor.coelacanth.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import jp.co.selnonor.coelacanth.activity.AccountSettingsActivity;
import jp.co.selnonor.coelacanth.activity.ContactUsActivity;
import jp.co.selnonor.coelacanth.activity.MediaSyncActivity;
import jp.co.selnonor.coelacanth.activity.PrivacyPolicyActivity;
import jp.co.selnonor.coelacanth.activity.TermsActivity;

import me.rrow.merrow.R;

/**
 * Settings list. The "private_mode" switch is stored in the default preferences, where
 * SettingsActivity listens for it; every other entry opens its screen with the user values that
 * SettingsActivity handed on as arguments.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        Intent intent;
        switch (preference.getKey()) {
            case "account_settings":
                intent = new Intent(getActivity(), AccountSettingsActivity.class);
                // Account settings receive every argument as extras, which
                // AccountSettingsActivityTest imitates with the user name, email, icon, cover and
                // media id.
                intent.putExtras(getArguments());
                break;
            case "contact_us":
                intent = new Intent(getActivity(), ContactUsActivity.class);
                // Contact us receives only the name and email; either is null if the arguments
                // lack it.
                intent.putExtra("user_name", getArguments().getString("user_name"));
                intent.putExtra("user_email", getArguments().getString("user_email"));
                break;
            case "media_sync":
                intent = new Intent(getActivity(), MediaSyncActivity.class);
                break;
            case "privacy_policy":
                intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
                break;
            case "terms":
                intent = new Intent(getActivity(), TermsActivity.class);
                break;
            default:
                // Unlisted keys go to the base handler and start no activity.
                return super.onPreferenceTreeClick(preference);
        }
        startActivity(intent);
        // Called right after startActivity, so the new screen slides up from the bottom while this
        // one fades out.
        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, android.R.anim.fade_out);
        return true;
    }
}
