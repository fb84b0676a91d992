/*
 * Wraps an AHB message model from the shared library and adds a link to the Message it belongs to.
 * Gson does not store that link, and validateJsonInstance sets it again after loading.
 * hasChangedValues compares two instances by their AHB values while ignoring some entries. equals
 * extends the inherited comparison with the linked message.
 */
package com.pritario.bpo.json.jediview.model;

import com.pritario.bpo.jedilib.model.AbstractAhbMessage;
import com.pritario.bpo.jedilib.model.AhbValue;
import com.pritario.bpo.jedilib.model.InteractorPair;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.json.ahb.status.JAhbStatusEnum;

import de.miroria.tools.Objects;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class AhbMessage extends AbstractAhbMessage<AhbMessage> {

    /**
     * Marked transient, so Gson neither writes nor reads it. It stays null until
     * validateJsonInstance is called, which ViewConfiguration does for each of its AHB messages
     * after loading.
     */
    private transient Message message;

    public AhbMessage(Message.Type type, String checkIdentifier, String bdewAhbVersion) {
        super(type, checkIdentifier, bdewAhbVersion);
    }

    public AhbMessage(Message.Type type, String checkIdentifier, String bdewAhbVersion, Date release,
            List<InteractorPair> interactorPairs) {
        super(type, checkIdentifier, bdewAhbVersion, release, interactorPairs);
    }

    /**
     * Called from ViewConfiguration.validateJsonInstance with that configuration's message; it
     * only stores the reference.
     */
    public void validateJsonInstance(Message message) {
        this.message = message;
    }

    /**
     * Unterscheiden sich die Werte dieser und der anderen AhbMessage, ohne die Werte unter UNH*S009*0057
     * und ohne die Werte mit Status None?
     */
    public boolean hasChangedValues(AhbMessage that) {
        // Copies are taken so the filtering below works on private sets and not on whatever
        // getValues returns.
        Set<AhbValue> thisSet = new HashSet<>(this.getValues());
        Set<AhbValue> thatSet = new HashSet<>(that.getValues());
        // Matching entries are first collected into a separate set and then removed, rather than
        // removed while the stream walks the same set.
        thisSet.removeAll(thisSet.parallelStream().filter(v -> Utils.contains(Utils.toString(v.getMigPath()), "UNH*S009*0057")).collect(Collectors.toSet()));
        thatSet.removeAll(thatSet.parallelStream().filter(v -> Utils.contains(Utils.toString(v.getMigPath()), "UNH*S009*0057")).collect(Collectors.toSet()));
        // Values whose impState is None are dropped the same way.
        thisSet.removeAll(thisSet.parallelStream().filter(v -> v.getImpState().equals(JAhbStatusEnum.None)).collect(Collectors.toSet()));
        thatSet.removeAll(thatSet.parallelStream().filter(v -> v.getImpState().equals(JAhbStatusEnum.None)).collect(Collectors.toSet()));
        // TreeSets judge membership by AhbValue's compareTo rather than equals, so two values that
        // compare as 0 count as the same. Example: this holds a and b, and that holds a, b and a
        // value c with status None. After filtering both sets are {a, b}, each contains the other,
        // and the method returns false.
        Set<AhbValue> thisTreeSet = new TreeSet<>(thisSet);
        Set<AhbValue> thatTreeSet = new TreeSet<>(thatSet);
        return !(thisTreeSet.containsAll(thatTreeSet) && thatTreeSet.containsAll(thisTreeSet));
    }

    @Override
    public boolean equals(Object o) {
        // Also requires the other object to be an AhbMessage whose linked message is equal by
        // Objects.equal. Before validateJsonInstance both links are null.
        return super.equals(o) && o instanceof AhbMessage && Objects.equal(getMessage(), ((AhbMessage) o).getMessage());
    }

    public Message getMessage() {
        return message;
    }

}
