/*
 * Part of the stand-in for the app's server (stubs/server, package stub.server), written from the app's calls alone:
 * shake, the sign-in gift, the bonus wall, the assistant plugins and the VIP screens.
 */
package stub.server;

import com.google.gson.JsonObject;

final class ShakeVip {

    private ShakeVip() {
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
