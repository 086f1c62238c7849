/*
 * Builds the domain configuration registered under the name passed to the superclass, mapping each
 * integer key to a base URL added with an empty string as its third argument.
 */
package com.renrafen.lib.config.domain;

import com.renrafen.lib.config.DomainConfig;

public class Build4WorldDomainConfig extends DomainConfig{
    public Build4WorldDomainConfig() {
        super("Build4World");
        addDomain(0, "https://api-mediation.sample-sdk.example", "");
        addDomain(1, "https://log-mediation.sample-sdk.example", "");
        addDomain(2, "https://cfg-mediation.sample-sdk.example", "");
        addDomain(3, "https://cfg.sample-sdk.example", "");
        addDomain(4, "https://cfg.sample-sdk.example", "");
        addDomain(6, "https://w-ws.sample-sdk.example", "");
        addDomain(7, "https://aqi-wd.sample-sdk.example", "");
        addDomain(8, "https://f-loca.sample-sdk.example", "");
    }
}
