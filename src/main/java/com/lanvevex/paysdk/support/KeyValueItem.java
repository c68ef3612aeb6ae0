/*
 * Key and value pair that KeyValueStore reads into and writes from.
 */
package com.lanvevex.paysdk.support;

public interface KeyValueItem {

    public boolean setValue(String value);

    public String getValue();

    public String getKey();
}
