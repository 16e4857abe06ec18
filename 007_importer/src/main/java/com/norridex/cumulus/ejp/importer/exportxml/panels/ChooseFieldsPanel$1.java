/*
 * Declares an empty package-private class with no fields, methods or behavior.
 */
package com.norridex.cumulus.ejp.importer.exportxml.panels;

class ChooseFieldsPanel$1 {}
