/*
 * Dispatches each message to a record builder chosen by its message format type. The constructor
 * creates one builder for each of eleven registered types, all sharing the given Storage, plus a
 * plain RecordBuilderImpl as the fallback. process looks up the type and forwards all five
 * arguments unchanged.
 */
package com.pritario.bpo.rcutil.edifact.importer.recordbuilding;

import com.pritario.bpo.rcutil.edifact.importer.model.Message;
import com.pritario.bpo.rcutil.edifact.importer.status.ProcessingStatus;
import com.pritario.bpo.rcutil.edifact.importer.storage.Storage;
import com.pritario.bpo.rcutil.edifact.importer.valuerecord.ValueRecord;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageTypeSelectionRecordBuilder implements RecordBuilder {
    private static final Logger log = LoggerFactory.getLogger(MessageTypeSelectionRecordBuilder.class);
    /**
     * Keyed by the exact type string, so the lookup is case-sensitive: "invoic" would get the
     * default builder.
     */
    private final Map<String, RecordBuilder> recordBuilders = new HashMap<>();
    private final RecordBuilder defaultRecordBuilder;

    public MessageTypeSelectionRecordBuilder(Storage storage) {
        // Used for every type without a map entry.
        defaultRecordBuilder = new RecordBuilderImpl(storage);

        recordBuilders.put("UTILMD", new UtilmdRecordBuilderImpl(storage));
        recordBuilders.put("MSCONS", new MsconsRecordBuilderImpl(storage));
        recordBuilders.put("QUOTES", new QuotesRecordBuilderImpl(storage));
        recordBuilders.put("ORDERS", new OrdersRecordBuilderImpl(storage));
        recordBuilders.put("ORDRSP", new OrdrspRecordBuilderImpl(storage));
        recordBuilders.put("INVOIC", new InvoicRecordBuilderImpl(storage));
        recordBuilders.put("REMADV", new RemadvRecordBuilderImpl(storage));
        recordBuilders.put("APERAK", new AperakRecordBuilderImpl(storage));
        recordBuilders.put("COMDIS", new ComdisRecordBuilderImpl(storage));
        recordBuilders.put("PARTIN", new PartinRecordBuilderImpl(storage));
        recordBuilders.put("PRICAT", new PricatRecordBuilderImpl(storage));
    }

    @Override
    public void process(ProcessingStatus processingStatus, Message message, boolean ignoreMessage, ValueRecord messageValueRecordTree, Runnable clearer) {
        String messageType = message.getMessageDescription().getMessageFormat().getType();
        // A null type also returns null from the HashMap and so falls back to the default.
        RecordBuilder recordBuilder = recordBuilders.get(messageType);

        if (recordBuilder == null) {
            log.debug("Der Nachrichtentyp '" + messageType + "' benötigt keine Sonderbehandlung. Standard-RecordBuilderImpl wird benutzt.");
            recordBuilder = defaultRecordBuilder;
        }

        // This class adds no processing of its own; the chosen builder receives exactly the
        // arguments given here.
        recordBuilder.process(processingStatus, message, ignoreMessage, messageValueRecordTree, clearer);
    }
}
