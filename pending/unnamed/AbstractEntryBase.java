package unnamed;

/**
 * Adds nothing to IdValidator. Subclasses inherit its behaviour unchanged.
 */
public abstract class AbstractEntryBase extends IdValidator {}
