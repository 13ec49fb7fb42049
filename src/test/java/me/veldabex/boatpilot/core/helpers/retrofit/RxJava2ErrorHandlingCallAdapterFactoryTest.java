/*
 * Checks RxJava2ErrorHandlingCallAdapterFactory with BoatpilotApiErrorParser against a real local
 * HTTP server. Each test builds a server that answers every request with one status and JSON body,
 * points a Retrofit client at it, and reads the error its Completable or Single ends with. A 400
 * with an "error" field must become an ApiError carrying that message and the code; a 401 with a
 * "detail" field must become an AuthorizationError.
 */
package me.veldabex.boatpilot.core.helpers.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import me.veldabex.boatpilot.core.domain.BoatpilotApiErrorParser;
import me.veldabex.boatpilot.core.domain.entity.ApiError;
import me.veldabex.boatpilot.core.domain.entity.AuthorizationError;

import org.junit.After;
import org.junit.Test;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.POST;

public class RxJava2ErrorHandlingCallAdapterFactoryTest {

    interface Api {
        @GET("profile")
        Single<String> profile();

        @POST("buy")
        Completable buy();
    }

    private HttpServer server;

    private Api api(int code, String body) throws Exception {
        // Port 0 lets the OS choose a free port, read back for the base URL; the field is kept so
        // @After can stop the server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The body length has to be sent with the headers before the body is written.
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return new Retrofit.Builder()
                .baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2ErrorHandlingCallAdapterFactory.create(new BoatpilotApiErrorParser()))
                .build()
                .create(Api.class);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void serverErrorMessageReachesCompletableSubscriber() throws Exception {
        // Completable.blockingGet returns the error the call ended with, or null had it completed.
        Throwable error = api(400, "{\"error\":\"Not enough points\"}").buy().blockingGet();
        assertEquals(ApiError.class, error.getClass());
        assertEquals("Not enough points", error.getMessage());
        assertEquals(400, ((ApiError) error).getCode());
    }

    @Test
    public void unauthorizedSingleFailsWithAuthorizationError() throws Exception {
        // test().await() waits for the Single to end; errors() then holds its failure.
        Throwable error = api(401, "{\"detail\":\"Invalid token\"}").profile().test().await().errors().get(0);
        assertTrue(error instanceof AuthorizationError);
        assertEquals("Invalid token", error.getMessage());
    }
}
