/*
 * Message model that can keep a linked message instance and decide whether its values changed
 * against another message of the same kind. The value comparison ignores certain paths and states
 * and works on ordered copies.
 */
package com.pritario.bpo.json.jediview.model;

import com.pritario.bpo.jedilib.model.AbstractAhbMessage;
import com.pritario.bpo.jedilib.model.AhbValue;
import com.pritario.bpo.jedilib.model.InteractorPair;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.json.ahb.status.JAhbStatusEnum;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import lombok.Getter;

public class AhbMessage extends AbstractAhbMessage<AhbMessage> {

    /**
     * Excluded from Java serialization because it is transient.
     */
    @Getter
    private transient Message message;

    @SuppressWarnings("unused")
    public AhbMessage(Message.Type type, String checkIdentifier, String bdewAhbVersion) {
        super(type, checkIdentifier, bdewAhbVersion);
    }

    public AhbMessage(Message.Type type, String checkIdentifier, String bdewAhbVersion,
                      Date release, List<InteractorPair> interactorPairs) {
        super(type, checkIdentifier, bdewAhbVersion, release, interactorPairs);
    }

    /**
     * Only stores the given message and performs no checks.
     */
    public void validateJsonInstance(Message message) {
        this.message = message;
    }

    /**
     * Works on copies, so neither message's own value list is changed by the filtering below.
     */
    public boolean hasChangedValues(AhbMessage that) {
        Set<AhbValue> thisSet = new HashSet<>(this.getValues());
        Set<AhbValue> thatSet = new HashSet<>(that.getValues());
        // Values under UNH*S009*0057 and values with state None are not compared
        thisSet.removeAll(thisSet.parallelStream()
                .filter(v -> Utils.contains(Utils.toString(v.getMigPath()), "UNH*S009*0057"))
                .collect(Collectors.toSet()));
        thatSet.removeAll(thatSet.parallelStream()
                .filter(v -> Utils.contains(Utils.toString(v.getMigPath()), "UNH*S009*0057"))
                .collect(Collectors.toSet()));
        // Every value's import state must be non-null, or this filter throws.
        thisSet.removeAll(thisSet.parallelStream()
                .filter(v -> v.getImpState().equals(JAhbStatusEnum.None))
                .collect(Collectors.toSet()));
        thatSet.removeAll(thatSet.parallelStream()
                .filter(v -> v.getImpState().equals(JAhbStatusEnum.None))
                .collect(Collectors.toSet()));
        // The TreeSet copies compare values by their natural ordering, so values that order as
        // equal count as the same value.
        Set<AhbValue> thisTreeSet = new TreeSet<>(thisSet);
        Set<AhbValue> thatTreeSet = new TreeSet<>(thatSet);
        // Returns true as soon as either side holds a value the other lacks, for example one extra
        // value on either side.
        return !(thisTreeSet.containsAll(thatTreeSet) && thatTreeSet.containsAll(thisTreeSet));
    }

    @Override
    public boolean equals(Object o) {
        // getMessage() may be null on either instance.
        return super.equals(o) && o instanceof AhbMessage && Objects.equals(getMessage(), ((AhbMessage) o).getMessage());
    }
}
