// Part of the back-end stand-in (see BackendServer): the paths of the Flow service.
package backend;

final class FlowRoutes {
    private FlowRoutes() {
    }

    static void install(BackendServer server) {
    }
}
