/*
 * Extends a data definition with an ordered list of SimpleDefinition components, which every
 * constructor creates so that it is not null after construction. The list-taking constructor
 * copies its argument, while getSimpleDefinitions hands out the live list, so changes made through
 * it affect this object.
 */
package com.pritario.bpo.rcutil.edifact.bdewconfig;

import java.util.ArrayList;
import java.util.List;

public class CompositeDefinition extends DataDefinition {

    private List<SimpleDefinition> simpleDefinitions = null;

    /**
     * Gson calls this no-argument constructor when it reads a composite through Deserializers, so
     * a JSON object without simpleDefinitions still ends up with an empty list.
     */
    public CompositeDefinition() {
        super();
        createEmpyDefinitions();
    }

    public CompositeDefinition(boolean mandatory, int repeat, String code) {
        super(mandatory, repeat, code);
        createEmpyDefinitions();
    }

    public CompositeDefinition(boolean mandatory, int repeat, String code,
                                List<SimpleDefinition> simpleDefinitions) {
        super(mandatory, repeat, code);
        createAndFillDefinitions(simpleDefinitions);
    }

    private void createEmpyDefinitions() {
        simpleDefinitions = new ArrayList<>();
    }

    private void createAndFillDefinitions(List<SimpleDefinition> simpleDefinitions) {
        this.simpleDefinitions = new ArrayList<>(simpleDefinitions.size());
        this.simpleDefinitions.addAll(simpleDefinitions);
    }

    /**
     * Refills the existing list in place; passing the list returned by getSimpleDefinitions
     * empties it, because clear runs before addAll.
     */
    public CompositeDefinition setSimpleDefinitions(List<SimpleDefinition> simpleDefinitions) {
        this.simpleDefinitions.clear();
        this.simpleDefinitions.addAll(simpleDefinitions);
        return this;
    }

    public CompositeDefinition addSimpleDefinition(SimpleDefinition simpleDefinition) {
        this.simpleDefinitions.add(simpleDefinition);
        return this;
    }

    public CompositeDefinition removeSimpleDefinition(SimpleDefinition simpleDefinition) {
        this.simpleDefinitions.remove(simpleDefinition);
        return this;
    }

    public List<SimpleDefinition> getSimpleDefinitions() {
        return this.simpleDefinitions;
    }

    @Override
    public String toString() {
        return "CompositeDefinition(simpleDefinitions=" + this.getSimpleDefinitions() + ")";
    }
}
