package stubs.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the Twitter sign-in service, which is not part of this project: it only asks for a
 * screen name. OK answers RESULT_OK with the name in EXTRA_SCREEN_NAME; Cancel or Back answers
 * RESULT_CANCELED.
 */
public class TwitterSignInActivity extends Activity {

  public static final String EXTRA_SCREEN_NAME = "screen_name";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setResult(RESULT_CANCELED);

    final EditText screenName = new EditText(this);
    screenName.setHint("Twitter screen name");
    screenName.setSingleLine(true);

    Button ok = new Button(this);
    ok.setText(android.R.string.ok);
    ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent data = new Intent();
        data.putExtra(EXTRA_SCREEN_NAME, screenName.getText().toString().trim());
        setResult(RESULT_OK, data);
        finish();
      }
    });

    Button cancel = new Button(this);
    cancel.setText(android.R.string.cancel);
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.addView(screenName);
    layout.addView(ok);
    layout.addView(cancel);
    setContentView(layout);
  }
}
