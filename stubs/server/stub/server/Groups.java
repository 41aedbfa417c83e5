/*
 * Part of the stand-in for the app's server (stubs/server, package stub.server), written from the app's calls alone:
 * the red-packet group rounds, opening a packet, sponsor trials, jokes and sharing.
 */
package stub.server;

import com.google.gson.JsonObject;

final class Groups {

    private Groups() {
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
