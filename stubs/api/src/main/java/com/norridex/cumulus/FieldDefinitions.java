// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import java.util.List;

/** The field definitions of a layout (the project only passes the object on). */
public class FieldDefinitions {

    private final List<FieldDefinition> definitions;

    FieldDefinitions(List<FieldDefinition> definitions) {
        this.definitions = definitions;
    }

    @Override
    public String toString() {
        return definitions.toString();
    }
}
