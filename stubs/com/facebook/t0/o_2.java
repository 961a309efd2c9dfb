// Stand-in for React Native's ReactApplication: a() gives the application's host.
package com.facebook.t0;

public interface o_2 {
  t a();
}
