/*
 * Empty base type that every list item type of the adapter, loaders and holders extends.
 */
package com.syratec.android.common.fastlistview;

public class AbstractItem {

}
