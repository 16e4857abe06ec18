package com.norridex.common.utils.server;

/**
 * Describes the connection to one catalog: server, catalog name, login and whether it is opened
 * for writing. The catalog pools build their pool keys from it.
 */
public class CatalogDescriptor {

	private final String server;
	private final String catalog;
	private final String user;
	private final String password;
	private final boolean writeAccess;

	public CatalogDescriptor(String server, String catalog, String user, String password, boolean writeAccess) {
		this.server = server;
		this.catalog = catalog;
		this.user = user;
		this.password = password;
		this.writeAccess = writeAccess;
	}

	public String getServer() {
		return server;
	}

	public String getCatalog() {
		return catalog;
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

	/**
	 * The password is left out.
	 */
	public String toString() {
		return "CatalogDescriptor[server=" + server + ", catalog=" + catalog + ", user=" + user + ", writeAccess=" + writeAccess + "]";
	}
}
