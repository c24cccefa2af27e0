/*
 * Opens this app's privacy policy in WebActivity, at a URL built from a base address followed by
 * "/" and the app id.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.content.Intent;

import com.zalralor.app_9953.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.Providers;
import com.zalralor.devpackage.WebActivity;

public class PolicyAgreementHelper {

  public static void openPrivacyPolicyArticle(Activity activity){
    String certType = PreferenceManager.get().getString(PreferenceManager.PREFERENCE_CERT_TYPE);

    // The stored cert type wins; the bundled resource applies only when none is stored or the
    // stored value is empty.
    if(Utils.isEmpty(certType)){
      certType = activity.getResources().getString(R.string.cert_type);
    }

    String termUrl = Strings.build(new String[]{Providers.MORO_PRIVACY_URL , "/" , ConfigManager.get().getAppId()});

    // "whitelabel" replaces the default base address but keeps the "/appId" suffix.
    if("whitelabel".equals(certType)){
      termUrl = Strings.build(new String[]{"http://apps.example/home/privacy", "/" , ConfigManager.get().getAppId()});
    }

    final Intent intent = new Intent(activity, WebActivity.class);
    intent.putExtra("url", termUrl);
    activity.startActivity(intent);
  }

}
