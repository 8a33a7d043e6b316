// Part of the back-end stand-in (see BackendServer): the paths of the Roam service.
package backend;

final class RoamRoutes {
    private RoamRoutes() {
    }

    static void install(BackendServer server) {
    }
}
