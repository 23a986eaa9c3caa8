/*
 * Exception family for failed character downloads, whose subclasses tell server, network,
 * missing-character and maintenance failures apart. The wrapping constructors keep the original
 * exception as the cause.
 */
package com.syratec.android.wow;

public class CharDownloadException extends Exception {
    
    public CharDownloadException() {
        super();
    }

    public CharDownloadException(Exception ex) {
        super(ex);
    }

    public static class ServerException extends CharDownloadException {
        public ServerException(Exception ex) {
            super(ex);
        }
    }

    public static class NetworkException extends CharDownloadException {
        public NetworkException(Exception ex) {
            super(ex);
        }
    }

    /**
     * Carries no cause, since only the no-argument constructor exists.
     */
    public static class NoCharacterException extends CharDownloadException {}

    public static class MaintenanceException extends CharDownloadException {
    }
}
