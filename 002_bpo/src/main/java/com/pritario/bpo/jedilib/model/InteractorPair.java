/*
 * Holds a sender and recipient pair fixed at construction; hasSender and hasRecipient treat a null
 * or empty string alike as absent.
 */
package com.pritario.bpo.jedilib.model;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class InteractorPair {

    private final String sender;
    private final String recipient;

    public boolean hasSender() {
        return sender != null && !sender.isEmpty();
    }

    public boolean hasRecipient() {
        return recipient != null && !recipient.isEmpty();
    }
}
