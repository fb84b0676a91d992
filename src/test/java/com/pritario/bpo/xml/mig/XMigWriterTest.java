package com.pritario.bpo.xml.mig;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pritario.bpo.jedilib.tools.JsonConverter;
import com.pritario.bpo.json.ahb.JAhbMessages;
import com.pritario.bpo.json.jediview.model.configuration.JvwFixture;
import com.pritario.bpo.json.jediview.model.configuration.ViewConfiguration;
import com.pritario.bpo.xml.ahb.XAhbWriter;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMigWriterTest {

    /**
     * Both writers validate against their schema while marshalling, so a schema mismatch throws.
     */
    @Test
    void exportOfBothFixtureConfigurationsValidatesAgainstTheSchemas(@TempDir File dir) throws Exception {
        for (boolean right : new boolean[]{false, true}) {
            final ViewConfiguration cfg = JvwFixture.config(right);
            final File mig = new File(dir, right + ".mig.xml"), ahb = new File(dir, right + ".ahb.xml");
            XMigWriter.toXml(JsonConverter.convert(cfg.getMessage()), mig);
            XAhbWriter.toXml(new JAhbMessages(cfg.getAhbMessages().stream().sorted().map(JsonConverter::convert).collect(Collectors.toList()), List.of()), ahb);
            assertTrue(Files.readString(mig.toPath()).contains("<name>Prüfidentifikator</name>"));
            assertTrue(Files.readString(ahb.toPath()).contains("<expression>Muss [1]"));
        }
    }
}
