// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.FieldDefinition;

/** The request for the statistics of a field (its top entries). */
public class FieldDefinitionData extends FieldData {

    private static final long serialVersionUID = 1L;

    private final transient FieldDefinition fieldDefinition;

    public FieldDefinitionData(FieldDefinition fieldDefinition) {
        this.fieldDefinition = fieldDefinition;
    }

    FieldDefinition fieldDefinition() {
        return fieldDefinition;
    }

    @Override
    public String getDisplayString() {
        return fieldDefinition != null ? fieldDefinition.getName() : super.getDisplayString();
    }
}
