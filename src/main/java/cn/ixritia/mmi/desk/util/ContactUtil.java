/*
 * An empty class with no fields or methods, so nothing in it runs.
 */
package cn.ixritia.mmi.desk.util;

public class ContactUtil {
}
