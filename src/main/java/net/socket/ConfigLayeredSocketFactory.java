/*
 * connectSocket opens a plain connection through the delegate, then layers TLS over it with a
 * socket factory built from the module config. Unconnected sockets also come from the delegate.
 * isSecure answers true for every socket, so HttpClient treats each connection made here as
 * secure.
 */
package net.socket;

import android.content.Context;

import com.mpaas.isec.api.ModuleConfig;

import net.ralmero.SslFactory;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocketFactory;

/**
 * An HttpClient socket factory whose TLS layer follows a module's TLS settings; plain connections go through the
 * wrapped factory.
 */
public class ConfigLayeredSocketFactory implements LayeredSocketFactory {
    public final ModuleConfig config;
    public final LayeredSocketFactory delegate;
    public final Context context;

    public ConfigLayeredSocketFactory(ModuleConfig config, LayeredSocketFactory delegate, Context context) {
        this.config = config;
        this.delegate = delegate;
        this.context = context;
    }

    public SSLSocketFactory sslSocketFactory() throws IOException {
        try {
            // SslFactory is initialised with this factory's context only when it has no context
            // yet, before any socket factory is built.
            if (SslFactory.context == null) {
                SslFactory.init(context);
            }
            SSLSocketFactory sslSocketFactory = SslFactory.createSocketFactory(config);
            // A null factory becomes an exception whose message asks for SSL to be enabled.
            if (sslSocketFactory == null) {
                throw new IllegalAccessException("ssl is not enabled,please enable ssl first!!");
            }
            return sslSocketFactory;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        return SslFactory.wrapSocket(sslSocketFactory(), socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return delegate.createSocket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params)
            throws IOException {
        Socket plain = delegate.connectSocket(sock, host, port, localAddress, localPort, params);
        // TLS is layered over the freshly connected plain socket, with autoClose passed as true.
        return createSocket(plain, host, port, true);
    }

    @Override
    public boolean isSecure(Socket sock) {
        return true;
    }
}
