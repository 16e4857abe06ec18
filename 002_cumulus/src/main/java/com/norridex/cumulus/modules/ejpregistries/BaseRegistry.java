package com.norridex.cumulus.modules.ejpregistries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * A HashSet backs the registry, so registering an equal EJP twice keeps one entry and iteration
 * order is unspecified.
 */
public class BaseRegistry {

  /** A set of objects. */
  protected Set registry = new HashSet(10);

  /** Adds an EJP to the registry. */
  protected void register(BaseEJP generalEJP) {
    registry.add(generalEJP);
  }

  /** Removes an EJP from the registry. */
  protected void unregister(BaseEJP generalEJP) {
    registry.remove(generalEJP);
  }

  /** @return a copy of the list of the registered EJPs. */
  public Collection getRegisteredEJPs() {
    // Returns a fresh list so callers can iterate or modify it without touching the registry.
    return new ArrayList(registry);
  }

}
