package com.norridex.common.utils.server;

/**
 * Describes the connection to several catalogs of one server, given either by ID
 * ({@link #MODE_IDS}) or by name ({@link #MODE_NAMES}).
 */
public class CatalogsDescriptor {

	/** The catalogs are given by name; {@link #getCatalogIDs()} is null. */
	public static final int MODE_NAMES = 0;

	/** The catalogs are given by ID; {@link #getCatalogNames()} is null. */
	public static final int MODE_IDS = 1;

	private final String server;
	private final int mode;
	private final int[] catalogIDs;
	private final String[] catalogNames;
	private final String user;
	private final String password;
	private final boolean writeAccess;

	/**
	 * Catalogs given by name.
	 */
	public CatalogsDescriptor(String server, String[] catalogNames, String user, String password, boolean writeAccess) {
		this(server, MODE_NAMES, null, catalogNames, user, password, writeAccess);
	}

	/**
	 * Catalogs given by ID.
	 */
	public CatalogsDescriptor(String server, int[] catalogIDs, String user, String password, boolean writeAccess) {
		this(server, MODE_IDS, catalogIDs, null, user, password, writeAccess);
	}

	private CatalogsDescriptor(String server, int mode, int[] catalogIDs, String[] catalogNames, String user, String password, boolean writeAccess) {
		this.server = server;
		this.mode = mode;
		this.catalogIDs = catalogIDs;
		this.catalogNames = catalogNames;
		this.user = user;
		this.password = password;
		this.writeAccess = writeAccess;
	}

	public String getServer() {
		return server;
	}

	/**
	 * {@link #MODE_IDS} or {@link #MODE_NAMES}.
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * The array itself, not a copy: the providers sort it in place when they build a pool key.
	 */
	public int[] getCatalogIDs() {
		return catalogIDs;
	}

	/**
	 * The array itself, not a copy: the providers sort it in place when they build a pool key.
	 */
	public String[] getCatalogNames() {
		return catalogNames;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public boolean writeAccess() {
		return writeAccess;
	}
}
