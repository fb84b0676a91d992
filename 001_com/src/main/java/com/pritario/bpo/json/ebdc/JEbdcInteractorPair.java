package com.pritario.bpo.json.ebdc;

import com.pritario.bpo.jedilib.model.InteractorPair;

/**
 * Sender and recipient role of a check identifier in the EBD JSON.
 */
public class JEbdcInteractorPair extends InteractorPair {

    public JEbdcInteractorPair(String sender, String recipient) {
        super(sender, recipient);
    }
}
