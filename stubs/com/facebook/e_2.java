// Stand-in for the sign-in SDK's callback manager (made by e_2.a.a(), fed activity results by
// a(requestCode, resultCode, data)); no sign-in runs here, so it handles no result.
package com.facebook;

import android.content.Intent;

public interface e_2 {
  boolean a(int requestCode, int resultCode, Intent data);

  class a {
    public static e_2 a() {
      return (requestCode, resultCode, data) -> false;
    }
  }
}
