package com.pritario.bpo.jedilib.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pritario.bpo.json.jediview.model.configuration.ViewConfiguration;

import java.util.List;

import org.junit.jupiter.api.Test;

class AbstractConfigurationTest {

    @Test
    void keyHoldsVersionReleaseAndActivationDateAndSurvivesJson() {
        ViewConfiguration conf = new ViewConfiguration(TestMessages.left(), List.of());
        assertEquals("UTILMDD11AS1120230401", conf.getKey());
        String json = conf.toGsonString().replaceFirst("(\"release\":(\"[^\"]*\"))", "$1,\"activationDate\":$2");
        ViewConfiguration read = ViewConfiguration.ViewConfigurationJsonizer.INSTANCE.fromGsonString(json);
        assertEquals("UTILMDD11AS112023040120230401", read.getKey());
        Node<?> ms = read.getMessage().getNodeByPath("[SG0__0][SG2__0][NAD__0][3035__0][MS]");
        assertEquals("[SG0__0][SG2__0][NAD__0][3035__0]", ms.getParent().getMigPath());
    }
}
