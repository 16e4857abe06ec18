// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.utils;

public class FieldFormulaFunctions {

    public static class FunctionDescriptor {

        private String functionHelp;
        private String functionSignature;

        public String getFunctionHelp() {
            return functionHelp;
        }

        public String getFunctionSignature() {
            return functionSignature;
        }
    }
}
