/*
 * Checks that the metrics servlet serves the default Prometheus registry as text, using a counter
 * the test registers and removes itself.
 */
package com.obtetro.prometheus;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtetro.JettyTestServer;

import io.prometheus.client.CollectorRegistry;
import io.prometheus.client.Counter;

import org.junit.jupiter.api.Test;

class MetricsServletFacadeTest {

    @Test
    void servesTheDefaultRegistryAsPrometheusText() throws Exception {
        Counter counter = Counter.build("obtetro_test_requests_total", "Requests seen by the test.").register();
        // The counter holds a double, so 3 increments are shown as "3.0".
        counter.inc(3);
        try (JettyTestServer server = JettyTestServer.serving("/metrics", new MetricsServletFacade().getMetricsServlet())) {
            String body = server.get("/metrics").body();
            assertTrue(body.contains("# TYPE obtetro_test_requests_total counter"), body);
            assertTrue(body.contains("obtetro_test_requests_total 3.0"), body);
        } finally {
            // Unregistering leaves the JVM-wide default registry clean; registering the same name
            // again without this would fail.
            CollectorRegistry.defaultRegistry.unregister(counter);
        }
    }
}
