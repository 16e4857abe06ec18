// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.FieldDefinition;

public class FieldDefinitionData extends FieldData {

    private final FieldDefinition fieldDefinition;

    public FieldDefinitionData(FieldDefinition fieldDefinition) {
        this.fieldDefinition = fieldDefinition;
    }
}
