/*
 * Checks the shared network client against a local mock server: a GET carries its parameters as a
 * percent-encoded query string, and a POST sends them as a form body. Responses are queued in the
 * order the requests are made, and takeRequest returns the requests in that same order. Each
 * asynchronous callback is bridged into a CompletableFuture so the test can wait up to five
 * seconds for the body.
 */
package com.jd.android.network;

import org.junit.Test;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;

public class NetworkClientTest {

    /**
     * Completes the future with the response body text, or exceptionally with the I/O failure, so
     * that calling get on the future rethrows a failed call as an ExecutionException.
     */
    private static Callback into(CompletableFuture<String> result) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                result.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                result.complete(response.body().string());
            }
        };
    }

    @Test
    public void getsWithQueryAndPostsAForm() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("got"));
            server.enqueue(new MockResponse().setBody("posted"));
            String url = server.url("/echo").toString();

            CompletableFuture<String> get = new CompletableFuture<>();
            NetworkClient.getInstance().get(url, Collections.singletonMap("q", "a b"), into(get));
            assertEquals("got", get.get(5, TimeUnit.SECONDS));
            RecordedRequest request = server.takeRequest();
            assertEquals("GET", request.getMethod());
            // The space in the value a b is encoded as %20 in the query.
            assertEquals("/echo?q=a%20b", request.getPath());

            CompletableFuture<String> post = new CompletableFuture<>();
            NetworkClient.getInstance().post(url, Collections.singletonMap("body", "{}"), into(post));
            assertEquals("posted", post.get(5, TimeUnit.SECONDS));
            request = server.takeRequest();
            assertEquals("POST", request.getMethod());
            // The form value {} travels URL-encoded as %7B%7D.
            assertEquals("body=%7B%7D", request.getBody().readUtf8());
        }
    }
}
