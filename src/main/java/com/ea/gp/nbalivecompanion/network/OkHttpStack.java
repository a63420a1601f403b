/*
 * Adapts Volley's HttpStack interface to OkHttp. Each Volley request becomes an OkHttp request
 * with merged headers and the matching method and body. It runs synchronously on the calling
 * thread. The OkHttp response is then wrapped as an Apache HttpResponse with a status line, a
 * streamed entity and all headers.
 */
package com.ea.gp.nbalivecompanion.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley HttpStack that sends requests through OkHttp. All stacks share one OkHttpClient, and so
 * its connection pool; each request gets a copy of it with the request's own timeout for connect,
 * read and write.
 */
public class OkHttpStack implements HttpStack {

    /**
     * Built once with OkHttp's defaults; the copies made below change only the three timeouts.
     */
    private static final OkHttpClient sharedClient = new OkHttpClient();

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // getTimeoutMs gives the retry policy's current timeout, so a retried request gets the
        // longer value.
        int timeoutMs = request.getTimeoutMs();
        // OkHttp treats a timeout of 0 as no limit, so a request reporting 0 here could wait
        // forever.
        OkHttpClient client = sharedClient.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder okHttpRequestBuilder = new okhttp3.Request.Builder();
        okHttpRequestBuilder.url(request.getUrl());

        // The request's own headers first; additional headers (cache validators) win on a clash.
        Map<String, String> headers = new HashMap<>();
        headers.putAll(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header() sets rather than appends, so each name carries the single value left in the
            // map.
            okHttpRequestBuilder.header(header.getKey(), header.getValue());
        }

        // The method and body come from the Volley method constant. An unknown constant throws
        // before any network call.
        setConnectionParametersForRequest(okHttpRequestBuilder, request);

        // Blocks until the response headers arrive. An IOException from connecting or from a
        // timeout propagates to the caller.
        Response okHttpResponse = client.newCall(okHttpRequestBuilder.build()).execute();

        // parseProtocol turns OkHttp's protocol enum into the ProtocolVersion that the Apache
        // status line needs.
        StatusLine responseStatus = new BasicStatusLine(
                parseProtocol(okHttpResponse.protocol()),
                okHttpResponse.code(),
                okHttpResponse.message());
        BasicHttpResponse response = new BasicHttpResponse(responseStatus);
        // The body is not read here; the caller consumes the stream.
        response.setEntity(entityFromOkHttpResponse(okHttpResponse));

        Headers responseHeaders = okHttpResponse.headers();
        for (int i = 0, size = responseHeaders.size(); i < size; i++) {
            // addHeader keeps repeated names, so two Set-Cookie lines stay two headers.
            response.addHeader(responseHeaders.name(i), responseHeaders.value(i));
        }

        return response;
    }

    /**
     * The entity streams the body; Volley reads it to the end and then closes it, which frees the
     * connection.
     */
    private static HttpEntity entityFromOkHttpResponse(Response response) {
        BasicHttpEntity entity = new BasicHttpEntity();
        ResponseBody body = response.body();

        entity.setContent(body.byteStream());
        // contentLength is -1 when the length is unknown, for example in a chunked response, and
        // that -1 is passed on unchanged.
        entity.setContentLength(body.contentLength());
        // Null when the server sent no Content-Encoding.
        entity.setContentEncoding(response.header("Content-Encoding"));

        MediaType contentType = body.contentType();
        // A body with no media type leaves the entity's content type unset.
        if (contentType != null) {
            entity.setContentType(contentType.toString());
        }
        return entity;
    }

    /**
     * Mirrors Volley's own stack: GET, HEAD, OPTIONS and TRACE send no body; POST, PUT and PATCH
     * always send one (empty when the request has none); DELETE sends one only when getBody() is
     * not null.
     */
    @SuppressWarnings("deprecation")
    private static void setConnectionParametersForRequest(okhttp3.Request.Builder builder, Request<?> request)
            throws AuthFailureError {
        switch (request.getMethod()) {
            // This older constant uses getPostBody and getPostBodyContentType rather than getBody.
            case Request.Method.DEPRECATED_GET_OR_POST:
                // Ensure backwards compatibility: a request with a post body is a POST.
                byte[] postBody = request.getPostBody();
                // A null post body turns the request into a GET.
                if (postBody != null) {
                    builder.post(RequestBody.create(MediaType.parse(request.getPostBodyContentType()), postBody));
                } else {
                    builder.get();
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                byte[] deleteBody = request.getBody();
                if (deleteBody != null) {
                    builder.delete(createRequestBody(request, deleteBody));
                } else {
                    // method("DELETE", null) sends DELETE with no body at all, unlike the branch
                    // above.
                    builder.method("DELETE", null);
                }
                break;
            case Request.Method.POST:
                // createRequestBody puts an empty array in place of a null body, because OkHttp
                // rejects a POST without a body.
                builder.post(createRequestBody(request, request.getBody()));
                break;
            case Request.Method.PUT:
                builder.put(createRequestBody(request, request.getBody()));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case Request.Method.PATCH:
                builder.patch(createRequestBody(request, request.getBody()));
                break;
            default:
                // Reached only for a method constant not listed above.
                throw new IllegalStateException("Unknown method type.");
        }
    }

    private static RequestBody createRequestBody(Request<?> request, byte[] body) {
        // MediaType.parse returns null for a content type it cannot parse, and the body is then
        // sent without a media type.
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body != null ? body : new byte[0]);
    }

    private static ProtocolVersion parseProtocol(Protocol protocol) {
        switch (protocol) {
            case HTTP_1_0:
                return new ProtocolVersion("HTTP", 1, 0);
            case HTTP_1_1:
                return new ProtocolVersion("HTTP", 1, 1);
            case SPDY_3:
                // ProtocolVersion needs only a name and two numbers, so SPDY/3 is given as SPDY
                // 3.1.
                return new ProtocolVersion("SPDY", 3, 1);
            case HTTP_2:
            // H2_PRIOR_KNOWLEDGE is HTTP/2 started without an upgrade, so it reports the same 2.0
            // version.
            case H2_PRIOR_KNOWLEDGE:
                return new ProtocolVersion("HTTP", 2, 0);
            default:
                // Any other protocol constant is reported as HTTP/1.1.
                return new ProtocolVersion("HTTP", 1, 1);
        }
    }
}
