/*
 * Plain holder of device properties; buildCrashEvent reads three of them.
 */
package app.analytics.impl;

public class DeviceInfo {

    public String device;
    public String model;
    public String product;
    public String brand;
    public String osVersion;
    public String manufacturer;
}
