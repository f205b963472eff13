/*
 * Posts JSON objects over plain HTTP and returns the parsed JSON reply. It can add a signed token
 * to the request and check one in the response through an RsaCipher. All calls share one
 * HttpClient and run one at a time under the instance lock, and after a transport error the client
 * is discarded and rebuilt. Non-2xx statuses, an "error" key in the reply, failed token checks and
 * JSON parse errors all surface as IOException or its subclass HttpResponseException.
 */
package mobi.mivino.vega.api;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHttpClient
{
    private HttpClient client;
    /**
     * Null when the no-argument constructor is used, so postJson then needs absolute URIs.
     */
    private URI baseUri;
    private mobi.mivino.vega.util.RsaCipher signer;
    
    public JsonHttpClient() {
        this.client = this.createClient();
    }
    
    /**
     * Builds a client with a 15 s connect timeout, a 30 s read timeout, 8 KB socket buffers and no
     * redirect following, with only the http scheme on port 80 registered. The user agent comes
     * from the http.agent system property when it is set.
     */
    private HttpClient createClient() {
        String apiUa = System.getProperty("http.agent");
        if (apiUa == null) {
            apiUa = "JSON (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        }
        final BasicHttpParams params = new BasicHttpParams();
        // Pooled connections are not probed before reuse; a dead one shows up as an execute error,
        // which sends postJson into its client restart.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpProtocolParams.setUserAgent(params, apiUa);
        HttpClientParams.setRedirecting(params, false);
        final SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        final ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(params, registry);
        return new DefaultHttpClient(connManager, params);
    }
    
    public JsonHttpClient(final String host, final int port, final String path) throws IOException {
        this.client = this.createClient();
        try {
            // Relative paths passed to request or postJson later resolve against this base; a
            // malformed host or path becomes an IOException prefixed "url error:".
            this.baseUri = new URI("http", "", host, port, path, "", "");
        }
        catch (URISyntaxException e) {
            throw new IOException("url error: " + e.getMessage());
        }
    }
    
    public JsonHttpClient setSigner(final mobi.mivino.vega.util.RsaCipher cipher) {
        // Returns this for chaining; without a signer, the sign and verify flags have no effect.
        this.signer = cipher;
        return this;
    }
    
    public JSONObject request(final String path, final JSONObject req, final boolean sign, final boolean verify) throws IOException {
        try {
            // The path is parsed as is and, when a base URI exists, may be relative.
            return this.postJson(new URI(path), req, sign, verify);
        }
        catch (URISyntaxException e) {
            throw new IOException("url error: " + e.getMessage());
        }
    }
    
    public JSONObject postJson(final URI uri, final JSONObject req, final boolean sign, final boolean verify) throws IOException {
        final URI target = (this.baseUri != null) ? this.baseUri.resolve(uri) : uri;
        final HttpPost request = new HttpPost(target);
        request.setHeader("Accept", "application/json");
        request.setHeader("Accept-Encoding", "gzip, identity");
        request.setHeader("Content-Type", "application/json");
        try {
            if (sign && this.signer != null) {
                // Signing requires an "action" key, whose value is passed to makeToken. An
                // existing "magic" is kept; otherwise one is put into req itself, so the caller's
                // object changes.
                if (!req.has("action")) {
                    throw new IOException("err.action");
                }
                if (!req.has("magic")) {
                    final String action = req.getString("action");
                    req.put("magic", this.signer.makeToken(action));
                }
            }
            // The entity is built once and reused by every attempt below.
            request.setEntity(new StringEntity(req.toString(), "UTF-8"));
            HttpResponse response = null;
            int status = 200;
            // A 400 response is retried once
            for (int i = 0; i < 2; ++i) {
                // The lock serializes execution and client replacement across threads; wait needs
                // the lock and gives it up while it pauses for up to 2 s.
                synchronized (this) {
                    try {
                        response = this.client.execute(request);
                    }
                    catch (ClientProtocolException e) {
                        // Protocol errors propagate without a client restart.
                        throw e;
                    }
                    catch (Exception ex) {
                        Log.d("vega", "http execution failed, restart http client", ex);
                        try {
                            this.client.getConnectionManager().shutdown();
                            this.wait(2000L);
                        }
                        catch (Exception ex2) {}
                        // The rebuilt client gets one more execute; if that also fails, the
                        // exception leaves postJson.
                        this.client = this.createClient();
                        response = this.client.execute(request);
                    }
                }
                status = response.getStatusLine().getStatusCode();
                if (status != 400) {
                    break;
                }
                // Read off, so the refused answer's connection goes back to the pool.
                EntityUtils.consume(response.getEntity());
            }
            // For example, two 400 replies leave status at 400 and fail here, while a first 404
            // leaves the loop at once and also fails here.
            if (status < 200 || status >= 300) {
                EntityUtils.consume(response.getEntity());
                throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
            }
            final HttpEntity entity = response.getEntity();
            if (entity == null) {
                throw new IOException("err.empty");
            }
            InputStream content = entity.getContent();
            final Header encoding = entity.getContentEncoding();
            // Only a Content-Encoding of gzip, in any letter case, is decompressed; identity or a
            // missing header is read as is.
            if (encoding != null && encoding.getValue().equalsIgnoreCase("gzip")) {
                content = new GZIPInputStream(content);
            }
            JSONObject resp;
            try {
                resp = this.readJson(content);
            }
            catch (OutOfMemoryError err) {
                throw new IOException("err.no.memory");
            }
            finally {
                // Finishes the entity even when parsing fails, releasing the connection.
                entity.consumeContent();
            }
            if (resp.has("error")) {
                // A reply with an "error" key fails, using that key's value as the message.
                throw new IOException(resp.optString("error", "err.unknown"));
            }
            if (verify && this.signer != null) {
                if (!resp.has("action")) {
                    throw new IOException("err.action");
                }
                if (!resp.has("magic")) {
                    throw new IOException("err.magic");
                }
                // The token is checked against the request's action, not the response's; the
                // response only has to carry an action key.
                final String action = req.getString("action");
                final String magic = resp.getString("magic");
                if (!this.signer.verify(magic, action)) {
                    throw new IOException("err.magic");
                }
            }
            return resp;
        }
        catch (JSONException e) {
            // Malformed JSON in the reply, or a failed getString lookup, becomes an IOException.
            throw new IOException(e.getMessage());
        }
    }
    
    /**
     * A null stream gives an empty object; otherwise the whole body is read as UTF-8 in 8 KB
     * chunks and parsed, so an empty body throws JSONException. The reader is closed either way.
     */
    private JSONObject readJson(final InputStream is) throws IOException, JSONException {
        final JSONObject obj;
        if (is == null) {
            obj = new JSONObject();
        }
        else {
            final InputStreamReader r = new InputStreamReader(is, "UTF-8");
            final StringBuilder sb = new StringBuilder(8192);
            try {
                final char[] cbuf = new char[8192];
                int n;
                while ((n = r.read(cbuf)) != -1) {
                    sb.append(cbuf, 0, n);
                }
            }
            finally {
                r.close();
            }
            final String str = sb.toString();
            obj = new JSONObject(str);
        }
        return obj;
    }
}
