// Part of the back-end stand-in (see BackendServer): the paths of the Hall service.
package backend;

final class HallRoutes {
    private HallRoutes() {
    }

    static void install(BackendServer server) {
    }
}
