package com.zalralor.helpers;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.app_9953.R;
import com.zalralor.config.ThemeManager;

/**
 * Builds the small views that several screens share.
 */
public class ViewBuilder {

  private ViewBuilder() {}

  /**
   * A small information text in the additional content colour.
   */
  public static void infoText(TextView textView, String text, boolean small) {
    textView.setText(text);
    textView.setTextSize(12);
    textView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
  }

  /**
   * A button filled with the given colour, with a readable text.
   */
  public static void buttonStyle(Button button, boolean outlined, int color) {
    button.setBackgroundTintList(ColorStateList.valueOf(color));
    button.setTextColor(Color.WHITE);
  }

  /**
   * A checkbox and a text whose privacy-policy words carry the given span.
   */
  public static View buildAgreementLayout(Activity activity, ClickableSpan privacyPolicySpan) {
    LinearLayout layout = new LinearLayout(activity);
    layout.setOrientation(LinearLayout.HORIZONTAL);
    layout.setGravity(Gravity.CENTER_VERTICAL);
    int padding = Utils.pix(10);
    layout.setPadding(padding, 0, padding, 0);

    CheckBox checkBox = new CheckBox(activity);
    layout.addView(checkBox);

    String policy = activity.getString(R.string.privacy_policy);
    String text = activity.getString(R.string.agreement_text, policy);
    SpannableString spannable = new SpannableString(text);
    int start = text.indexOf(policy);
    spannable.setSpan(privacyPolicySpan, start, start + policy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    TextView textView = new TextView(activity);
    textView.setText(spannable);
    textView.setMovementMethod(LinkMovementMethod.getInstance());
    layout.addView(textView);
    return layout;
  }

  public static CheckBox getAgreementCheckBox(View agreementLayout) {
    return (CheckBox) ((LinearLayout) agreementLayout).getChildAt(0);
  }

  /**
   * Adds a font icon (the text of the string resource) to the toolbar: a LinearLayout whose first
   * child is the TextView icon_toolbar_button.
   */
  public static View addFontIconToToolBar(View toolbar, int stringRes) {
    LinearLayout button = new LinearLayout(toolbar.getContext());
    button.setGravity(Gravity.CENTER);
    TextView icon = new TextView(toolbar.getContext());
    icon.setId(R.id.icon_toolbar_button);
    icon.setText(stringRes);
    icon.setTextSize(20);
    icon.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
    int padding = Utils.pix(12);
    icon.setPadding(padding, 0, padding, 0);
    button.addView(icon);
    ((LinearLayout) toolbar).addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    return button;
  }
}
