/*
 * Builds the React Native package list, which holds only BluetoothPackage; each getPackages call
 * creates a new list and a new BluetoothPackage instance.
 */
package com.facebook.react;

import com.tortetor.rn.intellicar.BluetoothPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's list of linked native packages, as autolinking writes it. getPackages() returns a new
 * mutable list, so the host can append its own packages.
 */
public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public List<ReactPackage> getPackages() {
    List<ReactPackage> packages = new ArrayList<>();
    packages.add(new BluetoothPackage());
    return packages;
  }
}
