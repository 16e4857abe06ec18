package com.norridex.cumulus.ejp.importengine.datastore;

/**
 * One rule of a category-tree import: the pattern (e.g. "{FIELD_2}") gives a category path per
 * import line, created below a parent. The parent is either an existing category, by its ID, or,
 * when the ID is -1, the path text, which is then created from the catalog root together with the
 * pattern.
 */
public class ImportCategoryRelation {
	private String parentCategory;
	private int parentCategoryId;
	private String pattern;

	/**
	 * @param parentCategory   the parent's path (shown, and used when parentCategoryId is -1)
	 * @param parentCategoryId the parent category's ID, or -1 for none
	 * @param pattern          the category path pattern with {FIELD_n} placeholders
	 */
	public ImportCategoryRelation(final String parentCategory, final int parentCategoryId, final String pattern) {
		this.parentCategory = parentCategory;
		this.parentCategoryId = parentCategoryId;
		this.pattern = pattern;
	}

	public String getParentCategory() {
		return parentCategory;
	}

	public int getParentCategoryId() {
		return parentCategoryId;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(final String pattern) {
		this.pattern = pattern;
	}
}
