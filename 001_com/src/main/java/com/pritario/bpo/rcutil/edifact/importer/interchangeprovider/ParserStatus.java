/*
 * Immutable holder of a parse stage; the Stage enum has no constants, so only null fits.
 */
package com.pritario.bpo.rcutil.edifact.importer.interchangeprovider;

class ParserStatus {
    
    enum Stage {
    
    }
    
    public ParserStatus(Stage stage) {
        this.stage = stage;
    }
    
    private final Stage stage;

    public Stage getStage() {
        return stage;
    }
    
}
