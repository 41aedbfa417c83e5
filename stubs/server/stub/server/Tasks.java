/*
 * Part of the stand-in for the app's server (stubs/server, package stub.server), written from the app's calls alone:
 * tasks: the list, a task's detail, proof submission and the user's applications.
 */
package stub.server;

import com.google.gson.JsonObject;

final class Tasks {

    private Tasks() {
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
