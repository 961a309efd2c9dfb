// Stand-in for the sign-in SDK's callback manager (made by CallbackManager.Factory.create(), fed
// activity results by onActivityResult); no sign-in runs here, so it handles no result.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
  boolean onActivityResult(int requestCode, int resultCode, Intent data);

  class Factory {
    public static CallbackManager create() {
      return (requestCode, resultCode, data) -> false;
    }
  }
}
