/*
 * Plain mutable holder pairing a key string with a value string, with no checks.
 */
package com.cyvolio.vip.swjsq;

public class KeyValue {
	public String key;
	public String value;
}
