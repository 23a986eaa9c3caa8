package com.syratec.android.wow;

/**
 * thrown on maintenance page seen
 *
 */
@SuppressWarnings("serial")
public class MaintenanceException extends Exception {

}
