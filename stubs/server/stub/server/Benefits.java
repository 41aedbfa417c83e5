/*
 * Part of the stand-in for the app's server (stubs/server, package stub.server), written from the app's calls alone:
 * the QR-code directory (benefits): browsing, reading, publishing and one's own posts.
 */
package stub.server;

import com.google.gson.JsonObject;

final class Benefits {

    private Benefits() {
    }

    /** This area's part of the server's memory (kept in State; per-user facts may go in State.User). */
    static final class Data {
        Data(JsonObject seed) {
        }
    }

    /** Adds this area's endpoints to StubServer's routes. */
    static void routes() {
    }
}
