package com.tortetor.zapflexi;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results also go to the shared callback manager, after the base class has handled them.
    MainApplication.getCallbackManager().onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // The extras of the intent held so far are merged into the new one before it replaces it.
    intent.putExtras(this.getIntent());
    // Makes later getIntent() calls return the newest intent instead of the one that first
    // launched the activity.
    setIntent(intent);
  }

  /** Returns the name of the app's main component. */
  @Override
  protected String getMainComponentName() {
    return "ZapAssociate";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Passes null, so saved state is never restored and the screen always starts fresh after
    // recreation.
    super.onCreate(null);
  }
}
