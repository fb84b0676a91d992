/*
 * Shared base for groups and segments, the two kinds of group children, holding their common
 * string fields. Its bez serves as the path id and also decides the concrete class when JSON is
 * read.
 */
package com.pritario.bpo.json.mig;

public abstract class JMigGroupChild<C extends JMigItem<?>> extends JMigItem<C> {

    private final String bez;
    private final String stdSt;
    private final String bdewSt;
    private final String bdewMaxWdh;
    private final String name;

    @Override
    public String getPathId() {
        return getBez();
    }

    public String getBez() {
        return this.bez;
    }
    public String getStdSt() {
        return this.stdSt;
    }
    public String getBdewSt() {
        return this.bdewSt;
    }
    public String getBdewMaxWdh() {
        return this.bdewMaxWdh;
    }
    public String getName() {
        return this.name;
    }

    /**
     * All fields are final and set only here; Gson fills them reflectively when reading, without
     * calling this constructor.
     */
    public JMigGroupChild(final String bez, final String stdSt, final String bdewSt, final String bdewMaxWdh,
                          final String name) {

        this.bez = bez;
        this.stdSt = stdSt;
        this.bdewSt = bdewSt;
        this.bdewMaxWdh = bdewMaxWdh;
        this.name = name;
    }
}
