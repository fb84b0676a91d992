/*
 * Carries one row of decision data in one of two shapes. The five-argument constructor fills code,
 * description, state, expression and conditions. The ten-argument one fills a numbered test step
 * with a code, result, cluster and description for each of the Yes and No outcomes. Fields of the
 * shape not chosen stay null, so their getters return null.
 */
package com.pritario.bpo.json.ebdc;

import java.util.List;

public class JEbdcItem {
    private String code;
    private String description;
    private String state;
    private String expression;
    /**
     * Held as given and not copied, so later changes the caller makes to the list show through
     * getConditions.
     */
    private List<String> conditions;

    public JEbdcItem(String code, String description, String state, String expression, List<String> conditions) {
        this.code = code;
        this.description = description;
        this.state = state;
        this.expression = expression;
        this.conditions = conditions;
    }


    private String nr;
    private String teststep;
    /**
     * Cluster values here are raw strings; JEbdcPruefschritt.getCluster can turn such text into a
     * JEbdcClusterEnum.
     */
    private String codeYes;
    private String resultYes;
    private String clusterYes;
    private String descriptionYes;
    private String codeNo;
    private String resultNo;
    private String clusterNo;
    private String descriptionNo;

    public JEbdcItem(String nr, String teststep, String codeYes, String resultYes, String clusterYes, String descriptionYes, String codeNo, String resultNo, String clusterNo, String descriptionNo) {
        this.nr = nr;
        this.teststep = teststep;
        this.codeYes = codeYes;
        this.resultYes = resultYes;
        this.clusterYes = clusterYes;
        this.descriptionYes = descriptionYes;
        this.codeNo = codeNo;
        this.resultNo = resultNo;
        this.clusterNo = clusterNo;
        this.descriptionNo = descriptionNo;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getExpression() {
        return expression;
    }

    public List<String> getConditions() {
        return conditions;
    }

    public String getNr() {
        return nr;
    }

    public String getTeststep() {
        return teststep;
    }

    public String getCodeYes() {
        return codeYes;
    }

    public String getResultYes() {
        return resultYes;
    }

    public String getClusterYes() {
        return clusterYes;
    }

    public String getDescriptionYes() {
        return descriptionYes;
    }

    public String getCodeNo() {
        return codeNo;
    }

    public String getResultNo() {
        return resultNo;
    }

    public String getClusterNo() {
        return clusterNo;
    }

    public String getDescriptionNo() {
        return descriptionNo;
    }
}
