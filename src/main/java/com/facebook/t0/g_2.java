package com.facebook.t0;

import com.tortetor.rn.intellicar.BluetoothPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's list of linked native packages, as autolinking writes it. c() returns a new mutable
 * list, so the host can append its own packages.
 */
public class g_2 {
  public g_2(t reactNativeHost) {
  }

  public List<u> c() {
    List<u> packages = new ArrayList<>();
    packages.add(new BluetoothPackage());
    return packages;
  }
}
