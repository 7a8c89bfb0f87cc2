/*
 * Immutable options carrying an optional callback for extra QR data. The Builder's add() sets the
 * callback, and build() copies it into the final field.
 */
package com.netease.mpay.oversea.scan;

public class ScannerOptions {

    public static final class Builder {

        private ScannerExtQrCodeCallback scannerExtQrCodeCallback;

        /**
         * Calling add again replaces the earlier callback, and build() without add leaves the
         * callback null.
         */
        public Builder add(ScannerExtQrCodeCallback scannerExtQrCodeCallback) {
            this.scannerExtQrCodeCallback = scannerExtQrCodeCallback;
            return this;
        }

        public ScannerOptions build(){
            return new ScannerOptions(scannerExtQrCodeCallback);
        }
    }
    public interface ScannerExtQrCodeCallback{
        void onFetchQrCode(String data);
    }

    public final ScannerExtQrCodeCallback scannerExtQrCodeCallback;

    private ScannerOptions(ScannerExtQrCodeCallback scannerExtQrCodeCallback) {
        this.scannerExtQrCodeCallback = scannerExtQrCodeCallback;
    }
}
