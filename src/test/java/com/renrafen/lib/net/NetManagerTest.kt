/*
 * Runs NetManager against a loopback HttpServer. It checks that GET parameters end up in the query
 * string, that a 404 gives null from fastRequestString but a full response from request, and that
 * with no server listening both calls return null.
 */
package com.renrafen.lib.net

import android.app.Application
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetManagerTest {

    @Test
    fun getSendsParamsInQueryAndFailuresGiveNull() {
        // Port 0 lets the system choose a free port, which is read back when the base URL is
        // built.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Only the path /echo answers, with 200 and the raw query as its body. Every other path
        // gets 404 with the body "nope".
        server.createContext("/") { ex ->
            val ok = ex.requestURI.path == "/echo"
            val body = (if (ok) ex.requestURI.rawQuery else "nope").toByteArray()
            ex.sendResponseHeaders(if (ok) 200 else 404, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        val ctx = RuntimeEnvironment.getApplication()
        val net = NetManager.getInstance()
        try {
            // The parameter "skip" has a null value and must not appear in the query, as the first
            // assert expects.
            val params = Params.create("lat", "1.5", "lng", "2.5").set("skip", null)
            assertEquals("lat=1.5&lng=2.5", net.fastRequestString(ctx, "$base/echo", Method.GET, null, params))
            assertEquals("type=1", net.request(ctx, Request().setUrl("$base/echo").setParams(Params.create(mapOf("type" to "1")))).body.string())

            // For the same 404, fastRequestString returns null, while request still returns the
            // response with its code and body.
            assertNull(net.fastRequestString(ctx, "$base/missing", Method.GET, null, Params.create()))
            val notFound = net.request(ctx, Request().setUrl("$base/missing").setMethod(Method.GET))
            assertFalse(notFound.isSuccessful)
            assertEquals(404, notFound.code)
            assertEquals("nope", notFound.body.string())
        } finally {
            // A stop delay of 0 closes the listener at once, so the calls after this block find
            // nothing to connect to.
            server.stop(0)
        }
        // nothing listens any more: no answer at all
        assertNull(net.request(ctx, Request().setUrl("$base/echo")))
        assertNull(net.fastRequestString(ctx, "$base/echo", Method.GET, null, Params.create()))
    }
}
