package com.norridex.cumulus.modules;

/**
 * The registry of the native modules, the third registry RegistryManager hands out next to the
 * general and the server console EJP registries. Like them it is a singleton, created when the
 * class loads. Nothing registers native modules yet, so it holds no entries.
 */
public final class ModuleRegistry {

  /** The singleton instance for the class. */
  static private final ModuleRegistry instance = new ModuleRegistry();

  /** Private, so the static field holds the only instance. */
  private ModuleRegistry() {
    super();
  }

  /** @return the singleton instance for the class. */
  static public ModuleRegistry getInstance() {
    return instance;
  }

}
