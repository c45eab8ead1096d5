/*
 * Part of the servers' stand-in (see HallServerStandIn): the list of its endpoints. Each endpoint
 * class registers here, one line each.
 */
package standin.server;

class Endpoints {
    static void registerAll(HallServerStandIn server) {
        CatalogEndpoints.register(server);
        ReportEndpoints.register(server);
        UserEndpoints.register(server);
        FileEndpoints.register(server);
        UpdateEndpoints.register(server);
        SettingsEndpoints.register(server);
        PushEndpoints.register(server);
        OperatorEndpoints.register(server);
        RankEndpoints.register(server);
    }
}
