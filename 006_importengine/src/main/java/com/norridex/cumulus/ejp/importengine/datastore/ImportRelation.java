/*
 * Plain holder for one mapping rule: an import field pattern, a relation string, the target field
 * and a fill mode. ImportSet writes these values into a pack record one by one and rebuilds the
 * object from that record.
 */
package com.norridex.cumulus.ejp.importengine.datastore;

public class ImportRelation {
	public final static String CONDITION_IDENTIFIER = "=";
	private String importField;
	private String relation;
	private ImportField cumulusField;
	private ImportSet.FillMode fillMode;

	public ImportRelation(final String importField, final String relation, final ImportField cumulusField, final ImportSet.FillMode fillMode) {
		super();
		this.importField = importField;
		this.relation = relation;
		this.cumulusField = cumulusField;
		this.fillMode = fillMode;
	}

	public String getRelationString() {
		return relation;
	}
	public void setRelationString(final String relation) {
		this.relation = relation;
	}
	public String getImportFieldPattern() {
		return importField;
	}
	public void setImportFieldPattern(final String importField) {
		this.importField = importField;
	}
	public ImportField getCumulusField() {
		return cumulusField;
	}
	public void setCumulusField(final ImportField cumulusField) {
		this.cumulusField = cumulusField;
	}

	/**
	 * A relation counts as a condition only when its string is "=", a comparison that ignores
	 * case; a null relation string throws NullPointerException here.
	 */
	public boolean isCondition() {
		return relation.equalsIgnoreCase(CONDITION_IDENTIFIER);
	}
	public ImportSet.FillMode getFillMode() {
		return fillMode;
	}
	public void setFillMode(final ImportSet.FillMode fillMode) {
		this.fillMode = fillMode;
	}
}
