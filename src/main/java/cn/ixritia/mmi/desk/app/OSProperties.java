/*
 * Plain holder for device and app version values; AppContext fills the first two.
 */
package cn.ixritia.mmi.desk.app;

public class OSProperties {
	public String osVersion;
	public int appVersion;
	public String IMEI;
}
