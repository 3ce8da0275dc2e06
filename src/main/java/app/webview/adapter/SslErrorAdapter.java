/*
 * An SslError subclass whose queries go to a fallback SslError rather than to its own state. The
 * constructor passes primaryError and certificate to the superclass. When no fallback is given, it
 * builds a NullSslError from the same two values, so fallback is non-null after construction.
 */
package app.webview.adapter;

import android.net.http.SslCertificate;
import android.net.http.SslError;

public class SslErrorAdapter extends SslError {

    public SslError fallback;

    public SslErrorAdapter(int primaryError, SslCertificate certificate, SslError fallback) {
        super(primaryError, certificate);
        // Example: new SslErrorAdapter(e, cert, null) gets a NullSslError. Its getPrimaryError
        // returns e and its getCertificate returns cert through the superclass, while hasError
        // answers false for every error and addError records nothing.
        if (fallback == null) {
            this.fallback = new NullSslError(primaryError, certificate);
        } else {
            this.fallback = fallback;
        }
    }

    @Override
    public boolean addError(int error) {
        if (fallback != null) {
            return fallback.addError(error);
        }
        return false;
    }

    @Override
    public SslCertificate getCertificate() {
        return fallback.getCertificate();
    }

    @Override
    public int getPrimaryError() {
        return fallback.getPrimaryError();
    }

    @Override
    public String getUrl() {
        // The URL is not taken from the fallback; this method always returns null.
        return null;
    }

    @Override
    public boolean hasError(int error) {
        return fallback.hasError(error);
    }

    /**
     * Null SslError instance
     */
    public class NullSslError extends SslError {

        public NullSslError(int primaryError, SslCertificate certificate) {
            super(primaryError, certificate);
        }

        @Override
        public boolean addError(int error) {
            return false;
        }

        @Override
        public int getPrimaryError() {
            return super.getPrimaryError();
        }

        @Override
        public String getUrl() {
            return null;
        }

        @Override
        public boolean hasError(int error) {
            return false;
        }

        @Override
        public String toString() {
            return "Null SslError instance";
        }

    }
}
