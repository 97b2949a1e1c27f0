/*
 * An instance initializer creates one Prometheus Jakarta MetricsServlet per facade instance, and
 * the getter exposes it for registration with a servlet container.
 */
package com.obtetro.prometheus;

import io.prometheus.client.servlet.jakarta.exporter.MetricsServlet;

public class MetricsServletFacade {

    private final MetricsServlet metricsServlet;

    {
        metricsServlet = new MetricsServlet();
    }

    public MetricsServlet getMetricsServlet() {
        return metricsServlet;
    }
}
